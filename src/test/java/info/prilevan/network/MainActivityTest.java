package info.prilevan.network;

import static info.prilevan.network.AppTestSupport.context;
import static info.prilevan.network.AppTestSupport.device;
import static info.prilevan.network.AppTestSupport.row;
import static info.prilevan.network.AppTestSupport.saveDevices;
import static info.prilevan.network.AppTestSupport.usePreferences;
import static info.prilevan.network.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import info.prilevan.network.fragments.ControlFragment;
import info.prilevan.network.scan.NetworkUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as its launcher activity: `mvn -q test -Dtest=MainActivityTest`.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void startShowsSavedDevicesInBothListsAndTheMenu() throws Exception {
        usePreferences(5000, "0.5", "127.0.0.2", "127.0.0.3");
        saveDevices(device("Kitchen", "127.0.0.2"), device(null, "127.0.0.3"));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        ListView terminalList = (ListView) activity.findViewById(R.id.devicesListView);
        waitFor("terminal rows", 2000, () -> row(terminalList, 1) != null);
        assertEquals("Kitchen", ((TextView) row(terminalList, 0).findViewById(R.id.deviceTextView)).getText().toString());
        assertEquals("127.0.0.3", ((TextView) row(terminalList, 1).findViewById(R.id.deviceTextView)).getText().toString());

        // Nothing listens there, so both control rows show the offline text.
        ControlFragment control = (ControlFragment) activity.getSupportFragmentManager().findFragmentById(R.id.controlFragment);
        ListView controlList = control.getListView();
        waitFor("control rows", 2000, () -> row(controlList, 1) != null);
        assertEquals(2, controlList.getAdapter().getCount());
        assertEquals(context().getString(R.string.device_offline),
                ((TextView) row(controlList, 1).getChildAt(0)).getText().toString());

        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        assertEquals(3, menu.size());
        assertEquals(context().getString(R.string.scan), menu.getItem(0).getTitle());
        assertEquals(context().getString(R.string.refresh), menu.getItem(1).getTitle());
        assertEquals(context().getString(R.string.settings), menu.getItem(2).getTitle());
    }

    @Test
    public void settingsHoldTheFourPreferencesAndSetTheScanStart() {
        usePreferences(5000, "0.5", "127.0.0.2", "127.0.0.3");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.action_settings);
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        assertEquals(4, settings.getPreferenceScreen().getPreferenceCount());
        for (int key : new int[] {R.string.port, R.string.scan_time_delay, R.string.start_ip, R.string.end_ip}) {
            assertEquals(EditTextPreference.class, settings.findPreference(context().getString(key)).getClass());
        }
        ((EditTextPreference) settings.findPreference(context().getString(R.string.start_ip))).setText("127.0.0.250");
        ((EditTextPreference) settings.findPreference(context().getString(R.string.end_ip))).setText("127.0.1.1");

        String[] range = NetworkUtils.prepareIpRange(settings, null);
        assertEquals("127.0.0.250", range[0]);
        assertEquals(8, range.length);
        assertEquals("127.0.1.1", range[7]);

        // Back from Settings, the main screen is built again so that it reads the new values.
        MainActivity before = controller.get();
        shadowOf(before).receiveResult(started, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(before, controller.get());
    }
}
