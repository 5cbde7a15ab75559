/*
 * Maps an XML response rooted at response to its list of image entries through Simple XML.
 * strict=false lets the parser skip any element not mapped here.
 */
package lv.gka.realrosewallpapers.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "response", strict=false)
public class GalleryData {

    /**
     * Reads every image element under data/images straight into the list, with no separate wrapper
     * element for the list itself.
     */
    @ElementList(inline = true, name = "image")
    @Path("data/images")
    private List<GalleryPicturesList> galleryPicturesList;

    public List<GalleryPicturesList> getGalleryPicturesList() {
        return galleryPicturesList;
    }

    
}
