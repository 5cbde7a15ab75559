package lv.gka.realrosewallpapers.model;

import org.simpleframework.xml.Root;

/**
 * One <image> entry of UserVotes' list.
 */
@Root(name = "image", strict = false)
public class UserRatedPictures {
}
