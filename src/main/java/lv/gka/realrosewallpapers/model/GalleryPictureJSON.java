/*
 * Data holder that Gson fills from the server's JSON, one instance per photo.
 */
package lv.gka.realrosewallpapers.model;

import java.io.Serializable;

/**
 * One photo as the server's JSON gives it. Serializable, because it is passed in an Intent.
 */
public class GalleryPictureJSON implements Serializable {

    private String id;
    private String name;
    /**
     * Gson, built here with no naming policy, matches fields by name, so these underscored names
     * must equal the JSON keys.
     */
    private String photo_src;
    private String source_table;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto_src() {
        return photo_src;
    }

    /**
     * The one setter; the tests use it to point a photo at another URL.
     */
    public void setPhoto_src(String photo_src) {
        this.photo_src = photo_src;
    }

    public String getSource_table() {
        return source_table;
    }
}
