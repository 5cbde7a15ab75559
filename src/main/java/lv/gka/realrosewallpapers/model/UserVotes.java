/*
 * Maps an XML response to the list of images a user has rated, using Simple XML. Elements not
 * mapped here are ignored.
 */
package lv.gka.realrosewallpapers.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "response", strict=false)
public class UserVotes {

    /**
     * Collects each image element under data/images directly, without a list wrapper element.
     */
    @ElementList(inline = true, name = "image")
    @Path("data/images")
    private List<UserRatedPictures> userRatedPicturesList;

    public List<UserRatedPictures> getUserRatedPicturesList() {
        return userRatedPicturesList;
    }

}
