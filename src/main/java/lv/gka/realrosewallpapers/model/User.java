/*
 * Wraps a Context so it can read the device's Android ID from secure settings and use it as the
 * user identifier.
 */
package lv.gka.realrosewallpapers.model;

import android.content.Context;
import android.provider.Settings;

public class User {

    private Context mCtx;
    private String UserID = "NA";

    /**
     * Reads the ID again on every call, so the NA default is replaced on first use. It needs a
     * non-null context.
     */
    public String getUserID() {
        UserID = Settings.Secure.getString(mCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UserID;
    }

    public User(Context ctx) {
        this.mCtx = ctx;
    }

}
