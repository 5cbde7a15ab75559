/*
 * Holds one parsed vote: its score, image id, submitter id and action, all kept as raw strings
 * with plain getters and setters.
 */
package lv.gka.realrosewallpapers.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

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

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getImage_id() {
		return image_id;
	}

	public void setImage_id(String image_id) {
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
