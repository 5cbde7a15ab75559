/*
 * Runs the automatic wallpaper change end to end under Robolectric. Preference edits start
 * BackgroundService, which arms or cancels a repeating alarm aimed at BackgroundProcess. Firing
 * that alarm then sets a photo from the server as the wallpaper. Each test starts from the fresh
 * application's default preferences and alarm manager. Robolectric only records a startService
 * call and never runs the service, so runStartedServices drains those records and runs them by
 * hand.
 */
package lv.gka.realrosewallpapers;

import static lv.gka.realrosewallpapers.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

import lv.gka.realrosewallpapers.activity.GalleryActivity;
import lv.gka.realrosewallpapers.activity.SettingsActivity;
import lv.gka.realrosewallpapers.service.BackgroundProcess;
import lv.gka.realrosewallpapers.service.BackgroundService;

/**
 * Settings, the alarm that BackgroundService arms, and BackgroundProcess, which the alarm wakes.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundChangeTest {

    private Application app;
    private SharedPreferences prefs;
    private AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        TestSupport.useServer();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void theSettingsItemOpensTheSettings() {
        // setup() takes the activity through create, start and resume, so its options menu exists
        // for clickMenuItem.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        shadowOf(gallery).clickMenuItem(R.id.settings);
        // The click only records the intent; getNextStartedActivity reads what was asked to start.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachChangeStartsTheServiceWhichArmsOrCancelsTheAlarm() throws Exception {
        // setup() also runs onCreate, which registers the activity as the preference listener that
        // the steps below rely on.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListPreference) settings.findPreference("wlp_set_interval")).setValue("evhour");
        // setValue persists "evhour", which fires the listener and queues a start of
        // BackgroundService. It runs now, so the queue is empty before the switch changes.
        runStartedServices();
        CheckBoxPreference automatic =
                (CheckBoxPreference) settings.findPreference("set_wlp_automatically_flag");

        // With the switch on and the interval already "evhour", the service arms an alarm
        // repeating every hour.
        automatic.setChecked(true);
        runStartedServices();
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        // The alarm's PendingIntent must name BackgroundProcess, the receiver the alarm wakes.
        assertEquals(BackgroundProcess.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Only the text up to and including the opening bracket is checked.
        assertTrue(prefs.getString("BCKSERVICESTS", "").startsWith("Service started ("));

        automatic.setChecked(false);
        runStartedServices();
        // Switching off must remove the alarm itself, not just change the status text.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals("Service stopped", prefs.getString("BCKSERVICESTS", ""));
    }

    @Test
    public void setAlarmRepeatsHourlyOnTheHourOrDailyAndWeeklyAtEight() {
        // Created but never started, so SetAlarm is called directly and no preference listener
        // takes part.
        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().get();
        prefs.edit().putBoolean("set_wlp_automatically_flag", true).commit();
        // The empty interval checks the fallback, which repeats daily like "evday".
        String[] intervals = {"evhour", "evday", "evweek", ""};
        long[] repeats = {AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY * 7, AlarmManager.INTERVAL_DAY};
        for (int i = 0; i < intervals.length; i++) {
            prefs.edit().putString("wlp_set_interval", intervals[i]).commit();
            // now is read just before SetAlarm, so the expected hour and date match the alarm's
            // start.
            Calendar now = Calendar.getInstance();
            service.SetAlarm(service);

            // getNextScheduledAlarm takes the alarm off the shadow's list, so each pass reads the
            // alarm that pass armed.
            ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
            assertEquals(intervals[i], repeats[i], alarm.getIntervalMs());
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(alarm.getTriggerAtMs());
            // Hourly alarms start at the current hour with minute 0, so a run at 14:37 expects
            // 14:00. The others start at 8:00. All of them start on today's date.
            assertEquals(i == 0 ? now.get(Calendar.HOUR_OF_DAY) : 8, start.get(Calendar.HOUR_OF_DAY));
            assertEquals(0, start.get(Calendar.MINUTE));
            assertEquals(now.get(Calendar.DATE), start.get(Calendar.DATE));
        }
    }

    @Test
    public void theAlarmSetsARandomPhotoAsTheWallpaper() throws Exception {
        // Written before the service starts, so the service reads them when it arms the alarm.
        prefs.edit().putBoolean("set_wlp_automatically_flag", true)
                .putString("wlp_set_interval", "evday").commit();
        // startCommand runs the service as an ordinary start would, arming the daily alarm.
        Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);

        // fireAlarm delivers the alarm's PendingIntent at once, waking BackgroundProcess without
        // waiting a day.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        WallpaperManager wm = WallpaperManager.getInstance(app);
        // The change does not finish within fireAlarm, so the test waits for a system wallpaper
        // bitmap to appear.
        waitFor(() -> shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        // LASTCHANGEDWP must read as a word, a space, text containing "Rose", a space and a
        // bracketed number:number, for example "Saved Red Rose (9:30)".
        assertTrue(prefs.getString("LASTCHANGEDWP", ""),
                prefs.getString("LASTCHANGEDWP", "").matches("\\w+ .*Rose.* \\(\\d+:\\d+\\)"));
    }

    @Test
    public void withTheSwitchOffTheWallpaperStays() throws Exception {
        // Nothing turns the switch on in this test, so BackgroundProcess runs with it off.
        app.sendBroadcast(new Intent(app, BackgroundProcess.class));

        // BackgroundProcess writes LASTCHANGEDWP even with the switch off, which shows that it
        // ran. settle then lets any further work end before the test checks that no wallpaper was
        // set.
        waitFor(() -> prefs.contains("LASTCHANGEDWP"));
        TestSupport.settle();
        assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    /**
     * Settles first so the starts requested by listener callbacks are recorded. Each recorded
     * start must then be BackgroundService, and each is run in order with its own intent until
     * none is left.
     */
    private void runStartedServices() throws InterruptedException {
        TestSupport.settle();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1);
        }
    }
}
