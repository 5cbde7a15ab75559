/*
 * Schedules and cancels the repeating alarm that broadcasts to BackgroundProcess, based on the
 * interval and automatic-change preferences. Every start command cancels any existing alarm and
 * then sets it again, so each start applies the current settings. Destroying the service cancels
 * the alarm. A status text describing the service is saved to preferences.
 */
package lv.gka.realrosewallpapers.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;

import lv.gka.realrosewallpapers.util.UrlManager;

public class BackgroundService extends Service {

    public BackgroundProcess alarm;
    private String mWallpaperRepeatInterval = "";
    private int mTimerRepeatInterval;
    private boolean mFlagSetWallpaperAutomatically = false;

    public SharedPreferences pPref;

    public BackgroundService(){}

    @Override
    public void onCreate() {
        PowerManager pMgr = (PowerManager) getSystemService(POWER_SERVICE);
        pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, UrlManager.APPLOGTAG);
        alarm = new BackgroundProcess();
        pPref  = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        handleStart(intent, startId);
    }

    /**
     * START_NOT_STICKY means the system does not recreate the service after killing it. An alarm
     * that is already set keeps firing regardless.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleStart(intent, startId);
        return START_NOT_STICKY;
    }

    /**
     * Always cancels and then reschedules, so the previous schedule never outlives a start.
     */
    private void handleStart(Intent intent, int startId) {
        CancelAlarm(this);
        SetAlarm(this);
    }

    @Override
    public void onDestroy() {
        CancelAlarm(this);
    }

    //Set Alarm Method
    public void SetAlarm(Context context) {
        mWallpaperRepeatInterval = pPref.getString("wlp_set_interval", "");
        mFlagSetWallpaperAutomatically = pPref.getBoolean("set_wlp_automatically_flag", false);

        if (mFlagSetWallpaperAutomatically == false) {
            // If Auto Refresh is off, cancel the service and exit
            CancelAlarm(context);
        } else {

            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

            // The first trigger is the top of the current hour, moved to 8:00 today for daily and
            // weekly intervals. A trigger time already in the past makes the alarm fire right
            // away.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            // An unknown or empty interval value falls back to daily at 8:00. The intervals in ms
            // are 3600000 for an hour, 86400000 for a day and 604800000 for a week, all within int
            // range.
            if (mWallpaperRepeatInterval.equals("evday")) {
                // every day
                cal.set(Calendar.HOUR_OF_DAY, 8);
                mTimerRepeatInterval = (int) AlarmManager.INTERVAL_DAY;
            } else if (mWallpaperRepeatInterval.equals("evhour")) {
                // every hour
                mTimerRepeatInterval = (int) AlarmManager.INTERVAL_HOUR;
            } else if (mWallpaperRepeatInterval.equals("evweek")) {
                // every week
                cal.set(Calendar.HOUR_OF_DAY, 8);
                mTimerRepeatInterval = (int) (AlarmManager.INTERVAL_DAY * 7);
            } else {
                // default:
                cal.set(Calendar.HOUR_OF_DAY, 8);
                mTimerRepeatInterval = (int) AlarmManager.INTERVAL_DAY;
            }

            int year = cal.get(Calendar.YEAR);
            // Calendar months are 0-based, hence the +1. The status text fields are not
            // zero-padded.
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DATE);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int min = cal.get(Calendar.MINUTE);
            int sec = cal.get(Calendar.SECOND);
            int ms = cal.get(Calendar.MILLISECOND);
            pPref.edit().putString("BCKSERVICESTS", "Service started (" + year + "-" + month + "-"
                    + day + " " + hour + ":" + min + ":" + sec + ")").commit();

            // Request code 0 and an Intent naming BackgroundProcess make this the same
            // PendingIntent that CancelAlarm builds, so cancel can match it.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                    new Intent(context, BackgroundProcess.class), 0);
            am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), mTimerRepeatInterval, pi);
        }
    }

    //Cancel Alarm Method
    public void CancelAlarm(Context context) {
        ArrayList<String> services = new ArrayList<>();
        // This string must match BackgroundProcess's package and class name. Otherwise the built
        // Intent no longer matches the scheduled one and the alarm is not cancelled.
        services.add("lv.gka.realrosewallpapers.service.BackgroundProcess");

        for (String service:services) {
            Intent intent = new Intent().setClassName(context, service);
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(sender);
        }
        // Written on every cancel, including the one that runs before rescheduling; SetAlarm then
        // overwrites it when it schedules.
        pPref.edit().putString("BCKSERVICESTS", "Service stopped").commit();
    }
}
