package lv.gka.realrosewallpapers.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * All four elements are required by default, so a vote missing any of them fails to parse.
 */
@Root(name = "vote", strict = false)
public class VoteItem {

	@Element(name = "score")
	private String score;

	@Element(name = "image_id")
	private String image_id;

	@Element(name = "sub_id")
	private String sub_id;

	@Element(name = "action")
	private String action;

	/**
	 * getTitle and setTitle read and write the score field.
	 */
	public String getTitle() {
		return score;
	}

	public void setTitle(String score) {
		this.score = score;
	}

	/**
	 * getLink and setLink read and write the image_id field.
	 */
	public String getLink() {
		return image_id;
	}

	public void setLink(String image_id) {
		this.image_id = image_id;
	}

	public String getSub_id() {
		return sub_id;
	}

	public void setSub_id(String sub_id) {
		this.sub_id = sub_id;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

}
