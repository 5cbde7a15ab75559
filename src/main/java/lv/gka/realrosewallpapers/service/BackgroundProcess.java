/*
 * Handles the wallpaper alarm broadcast. Each time one arrives, it injects a Retrofit instance,
 * asks the server for a random picture and downloads it with Glide. When automatic changes are
 * enabled in preferences, it hands the bitmap to a wallpaper-setting task. The network and image
 * callbacks run asynchronously and read the Context, preferences, time fields and status text that
 * onReceive stores, so onReceive must run first. It also holds a builder for an inbox-style
 * notification that lists scheduled items, with optional sound and lights.
 */
package lv.gka.realrosewallpapers.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import javax.inject.Inject;

import lv.gka.realrosewallpapers.App;
import lv.gka.realrosewallpapers.R;
import lv.gka.realrosewallpapers.activity.GalleryActivity;
import lv.gka.realrosewallpapers.asynctasks.ChangeWallpaperBck;
import lv.gka.realrosewallpapers.model.GalleryPictureJSON;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class BackgroundProcess extends BroadcastReceiver {

    public Context mCtx;
    private String mStatusMsg = null;
    private String mPlaySoundOnSheduleMode = null;
    /**
     * Hour and minute captured in onReceive; they stamp the label of the last changed wallpaper.
     */
    private int checkHour = 0;
    private int checkMin = 0;
    private RetrofitClient mRetrofitClient;
    /**
     * Replaced by a time-derived id each time a notification is shown.
     */
    private int mNotificationId = 1;

    public SharedPreferences prefs;

    // Dependency Injection via Dagger 2
    @Inject
    Retrofit retrofit;

    /**
     * Stores the context and preferences before anything else, because both asynchronous callbacks
     * read these fields later.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        mCtx = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(mCtx);

        App app = (App) context.getApplicationContext();
        // Injection has to come before the next line, since the retrofit field stays unset until
        // it runs and create would fail.
        app.getNetComponent().inject(this);

        mRetrofitClient = retrofit.create(RetrofitClient.class);

        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        checkMin = calendar.get(Calendar.MINUTE);
        // Calendar.HOUR is the 12-hour value 0–11, so a broadcast at 14:05 records checkHour 2 and
        // checkMin 5.
        checkHour = calendar.get(Calendar.HOUR);

        // Get Random photo from the Server
        getRandomWallpaperFromServer();

        // The request is asynchronous, so this line runs before the response arrives and the
        // callbacks append to this text.
        mStatusMsg = "Start at " + checkHour + ":" + checkMin;
    }

    // Load wallpaper bitmap from the given URL
    public void loadPicture(String photoUrl, final String vName) {
        // Glide fetches and decodes the URL asynchronously. If loading fails, it shows the
        // placeholder drawable and calls onLoadFailed instead of onResourceReady.
        Glide.with(mCtx)
                .load(photoUrl)
                .asBitmap()
                .thumbnail(0.5f)
                .error(R.drawable.placeholder)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap>
                            glideAnimation) {
                        // The wallpaper is replaced only when the automatic-change preference is
                        // on. ChangeWallpaperBck receives the decoded bitmap and runs as a
                        // separate task.
                        if (prefs.getBoolean("set_wlp_automatically_flag", false) == true) {
                            new ChangeWallpaperBck(mCtx, resource).execute();
                        }
                        mStatusMsg = mStatusMsg + " WP Changed";
                        // The label is saved even when the wallpaper was not applied. For example,
                        // the name Red Rose at 14:05 is stored as Red Rose (2:5). commit writes
                        // synchronously.
                        prefs.edit().putString("LASTCHANGEDWP", vName + " (" + checkHour + ":" + checkMin + ")").commit();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        mStatusMsg = mStatusMsg + " WP onLoadFailed";
                    }

                });
    }


    /**
     * Requests one random picture. A new random int goes into cache_id on every call, so
     * successive request URLs differ.
     */
    private void getRandomWallpaperFromServer() {
        Random rand = new Random();
        int n = rand.nextInt();
        Call<GalleryPictureJSON> call = mRetrofitClient.getRandomWallpaper("rnddata", "YOUR_API_KEY", n);
        call.enqueue(new Callback<GalleryPictureJSON>() {
            @Override
            public void onResponse(Call<GalleryPictureJSON> call, Response<GalleryPictureJSON> response) {
                GalleryPictureJSON photoData = response.body();
                // An unsuccessful response is dropped silently: no picture is loaded and the
                // status text stays unchanged.
                if (response.isSuccessful()) {
                    // A null body, name or source throws here and the exception is swallowed, so
                    // such a response also ends without loading anything.
                    try {
                        String photoUrl = photoData.getPhoto_src().trim();
                        String vName = photoData.getName().trim();
                        BackgroundProcess.this.loadPicture(photoUrl, vName);
                    } catch (Exception ex) {

                    }
                }
            }

            @Override
            public void onFailure(Call<GalleryPictureJSON> call, Throwable t) {
                // Runs on a network or conversion error. Only the in-memory status text records
                // the failure.
                mStatusMsg = mStatusMsg + " Error. Can not read data.";

            }
        });
    }


    /**
     * Builds an inbox notification from tvItemsList, where each map supplies NAME, STARTTIME and
     * AFTERMIN as strings. The list must be non-null, because its size is read outside any try
     * block.
     */
    private void showNotification(Context ctx, String noteTitle, String noteAction,
                                  boolean SoundFlag, String m_GroupCode, String curDate,
                                  ArrayList<HashMap> tvItemsList, int cnt_items) {

        Boolean soundEnabled = prefs.getBoolean("otherringtone", false);

        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(ctx);

        try {
            // An empty list makes get(0) throw; the exception is caught, so the notification is
            // still built.
            HashMap tmpItem = tvItemsList.get(0);
            String tmpAfterMin = (String) tmpItem.get("AFTERMIN");
            String tmpName = (String) tmpItem.get("NAME");
            String msg = ctx.getResources().getString(R.string.after) + tmpAfterMin + " " + tmpName;
        } catch (Exception e) {
        }
        mBuilder.setContentTitle(noteTitle);
        mBuilder.setContentText(ctx.getResources().getString(R.string.after));
        mBuilder.setTicker(noteTitle);
        mBuilder.setSmallIcon(R.drawable.placeholder);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.placeholder));

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        inboxStyle.setSummaryText(ctx.getResources().getString(R.string.after));
        // The badge number is the full item count, including items whose lines fail to render.
        mBuilder.setNumber(tvItemsList.size());
        inboxStyle.setBigContentTitle(ctx.getResources().getString(R.string.after));

        String tmpName = "";
        String tmpAfterMin = "";
        String tmpDuration = "";
        String tmpStartTimeShow = "";
        for (int i = 0; i < tvItemsList.size(); i++) {
            try {
                // Each item adds a bold name line, then a line with its lower-cased AFTERMIN and
                // start time. A missing AFTERMIN throws after the name line has been added, so
                // only that item's second line is skipped.
                HashMap tmpItem = tvItemsList.get(i);
                tmpName = (String) tmpItem.get("NAME");
                tmpStartTimeShow = (String) tmpItem.get("STARTTIME");
                tmpAfterMin = (String) tmpItem.get("AFTERMIN");
                tmpDuration = (String) tmpItem.get("DURATION");
                inboxStyle.addLine(Html.fromHtml("<b>" + tmpName + "</b> "));
                inboxStyle.addLine(Html.fromHtml(ctx.getResources().getString(R.string.after) + " "
                        + tmpAfterMin.toLowerCase().trim() + " - " + tmpStartTimeShow));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mBuilder.setStyle(inboxStyle);
        mBuilder.setAutoCancel(true);
        mBuilder.setLights(0xFF0000FF, 500, 500);

        long[] vibrate = {500, 500, 500, 500, 500, 500};

        // Sound is considered only when SoundFlag is set. The mode string then gates it by time:
        // sound2 at any hour, sound1 from 7:00 to 22:59, and sound17_23 from 17:00 to 22:59. The
        // otherringtone preference must also be on.
        if  (SoundFlag) {
            if ((mPlaySoundOnSheduleMode.equals("sound2"))
                    || (mPlaySoundOnSheduleMode.equals("sound1") && (isHourBetween(7, 22)))
                    || (mPlaySoundOnSheduleMode.equals("sound17_23") && (isHourBetween(17, 22)))) {
                if (soundEnabled) {
                    mBuilder.setDefaults(Notification.DEFAULT_SOUND);
                    if (soundEnabled) {
                        String ringTone = prefs.getString("tvshedulesound_ringtone", "");

                        try {
                            mBuilder.setSound(Uri.parse(ringTone));
                        } catch (Exception e) {
                        }
                    }
                }
            }
            mBuilder.setLights(0xFFFF0000, 3000, 3000);
            mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        }

        // Tapping the notification opens GalleryActivity in a cleared task and passes it the date,
        // the group code and a NoSounds flag.
        Intent resultIntent = new Intent(mCtx, GalleryActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        resultIntent.putExtra("FilterDate", curDate);
        resultIntent.putExtra("FlagSounds", "NoSounds");
        resultIntent.putExtra("BeforeInterval", m_GroupCode);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras each time.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app's earlier notifications are removed first, so at most one notification from this
        // method stays visible.
        mNotificationManager.cancelAll();
        mNotificationId = createNotificationID();
        mNotificationManager.notify(mNotificationId, mBuilder.build());
    }

    /**
     * Both bounds are inclusive on the 24-hour clock, so (7, 22) is true from 7:00 through 22:59.
     */
    private static boolean isHourBetween(int hourStart, int hourEnd) {
        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        int checkHour = calendar.get(Calendar.HOUR_OF_DAY);
        if (checkHour <= hourEnd && checkHour >= hourStart)
            return true;
        return false;
    }

    /**
     * Packs day, hour, minute and second into an 8-digit number. The largest value, 31235959,
     * still fits in an int, and a leading zero only shortens the number, e.g. 05093012 parses to
     * 5093012. Two calls within the same second return the same id.
     */
    public int createNotificationID() {
        Date now = new Date();
        int notificationId = Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(now));
        return notificationId;
    }

}
