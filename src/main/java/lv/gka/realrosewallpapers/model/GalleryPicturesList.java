package lv.gka.realrosewallpapers.model;

import org.simpleframework.xml.Root;

/**
 * One <image> entry of GalleryData's list.
 */
@Root(name = "image", strict = false)
public class GalleryPicturesList {
}
