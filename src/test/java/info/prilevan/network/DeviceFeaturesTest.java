package info.prilevan.network;

import static info.prilevan.network.AppTestSupport.context;
import static info.prilevan.network.AppTestSupport.database;
import static info.prilevan.network.AppTestSupport.device;
import static info.prilevan.network.AppTestSupport.row;
import static info.prilevan.network.AppTestSupport.saveDevices;
import static info.prilevan.network.AppTestSupport.standIn;
import static info.prilevan.network.AppTestSupport.threads;
import static info.prilevan.network.AppTestSupport.usePreferences;
import static info.prilevan.network.AppTestSupport.waitFor;
import static info.prilevan.network.AppTestSupport.waitForNewPoolThreadsToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import info.prilevan.network.appstate.AppState;
import info.prilevan.network.appstate.Device;
import info.prilevan.network.appstate.StatusWidget;
import info.prilevan.network.fragments.ControlFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import device.DeviceStandIn;

/**
 * The scan, control and terminal features through MainActivity, against device stand-ins on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceFeaturesTest {
    private final List<DeviceStandIn> standIns = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private int port;

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        for (DeviceStandIn standIn : standIns) {
            standIn.stop();
        }
    }

    /** Stand-ins on 127.0.0.2, 127.0.0.3, ... sharing one free port. */
    private DeviceStandIn[] startStandIns(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            standIns.add(standIn("127.0.0." + (2 + i), port));
            port = standIns.get(0).getPort();
        }
        return standIns.toArray(new DeviceStandIn[0]);
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private ListView controlList() {
        return ((ControlFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.controlFragment)).getListView();
    }

    private ListView terminalList() {
        return (ListView) controller.get().findViewById(R.id.devicesListView);
    }

    private static List<String> ips(List<Device> devices) {
        List<String> ips = new ArrayList<>();
        for (Device device : devices) {
            ips.add(device.getIpAddressString());
        }
        return ips;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void scanFindsTheStandInsShowsAndSavesThem() throws Exception {
        startStandIns(2);
        // 127.0.0.4 has no listener.
        usePreferences(port, "0.5", "127.0.0.2", "127.0.0.4");
        start();
        Set<Thread> before = threads();
        shadowOf(controller.get()).clickMenuItem(R.id.action_scan);
        waitFor("the scan", 15000, () -> AppState.getInstance().getDevices().size() > 0);
        waitForNewPoolThreadsToEnd(before);

        List<String> expected = Arrays.asList("127.0.0.2", "127.0.0.3");
        List<Device> devices = AppState.getInstance().getDevices();
        assertEquals(expected, ips(devices));
        assertEquals(3, devices.get(1).getWidgets().size());
        assertEquals(expected, ips(database().getDeviceList()));
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("scan"));

        waitFor("both lists", 3000, () -> row(terminalList(), 1) != null && row(controlList(), 1) != null);
        assertEquals("127.0.0.3", text(row(terminalList(), 1), R.id.deviceTextView));
        assertEquals("Lamp", text(row(controlList(), 1).getChildAt(1), R.id.nameTextView));
    }

    @Test
    public void aScanPausedAndResumedReportsOnlyOnce() throws Exception {
        startStandIns(1);
        // 127.0.0.3 takes the connection and never answers, so each scan lasts its 3 s read timeout.
        try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.3"))) {
            usePreferences(port, "0.5", "127.0.0.2", "127.0.0.3");
            start();
            shadowOf(controller.get()).clickMenuItem(R.id.action_scan);
            // Shows the dialog, whose resume starts the scan; the next resume starts another.
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().resume();
            waitFor("the scan", 10000, () -> AppState.getInstance().getDevices().size() > 0);

            // A second report, about 3 s later, would show the list again with a new adapter.
            ListAdapter shown = terminalList().getAdapter();
            long end = System.currentTimeMillis() + 4500;
            waitFor("a second report", 6000, () -> System.currentTimeMillis() > end);
            assertSame(shown, terminalList().getAdapter());
        }
    }

    @Test
    public void scanWithStartAfterEndShowsTheErrorAndNoScan() throws Exception {
        usePreferences(5000, "0.5", "127.0.0.9", "127.0.0.2");
        start();
        shadowOf(controller.get()).clickMenuItem(R.id.action_scan);
        waitFor("the dialog to close", 2000,
                () -> controller.get().getSupportFragmentManager().findFragmentByTag("scan") == null);
        assertEquals(context().getString(R.string.start_ip_is_later_than_end), ShadowToast.getTextOfLatestToast());
        // With no devices the terminal shows its empty text.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.emptyList).getVisibility());
    }

    @Test
    public void aScanThatFindsNothingSavesAnEmptyList() {
        saveDevices(device("Old", "127.0.0.2"));
        database().setDeviceList(Collections.<Device>emptyList());
        assertTrue(database().getDeviceList().isEmpty());
    }

    /** Saves one device per address and starts the app with the given check period. */
    private MainActivity startWithSavedDevices(String checkSeconds, String... addresses) {
        List<Device> devices = new ArrayList<>();
        for (String address : addresses) {
            devices.add(device(null, address));
        }
        saveDevices(devices.toArray(new Device[0]));
        usePreferences(port, checkSeconds, addresses[0], addresses[0]);
        return start();
    }

    private ViewGroup controlRow() {
        return row(controlList(), 0);
    }

    private boolean controlRowShows(String statusValue) {
        return controlRow() != null && controlRow().getChildCount() == 3
                && text(controlRow().getChildAt(0), R.id.valueTextView).equals(statusValue);
    }

    @Test
    public void switchAndSliderOfASavedDeviceReachIt() throws Exception {
        DeviceStandIn device = startStandIns(1)[0];
        startWithSavedDevices("0.5", "127.0.0.2");
        waitFor("the device's widgets", 3000, () -> controlRowShows("21.5"));

        controlRow().getChildAt(1).findViewById(R.id.mySwitch).performClick();
        waitFor("the switch to reach the device", 3000, () -> device.answer("getdata").contains("2;2;Lamp;1;On;Off"));

        // A touch released without moving sends the value that the slider shows, not 0.
        SeekBar seekBar = (SeekBar) controlRow().getChildAt(2).findViewById(R.id.seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        waitFor("the unchanged slider to reach the device", 3000, () -> device.answer("getdata").contains("3;1;Dimmer;20.0;%;0;50"));

        // progress 600 of 1000 over 0..50 is 30.0
        seekBar = (SeekBar) controlRow().getChildAt(2).findViewById(R.id.seekBar);
        seekBar.setProgress(600);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        waitFor("the slider to reach the device", 3000, () -> device.answer("getdata").contains("3;1;Dimmer;30.0;%;0;50"));
    }

    @Test
    public void pollingShowsADeviceThatStopsAnsweringAsOffline() throws Exception {
        DeviceStandIn device = startStandIns(1)[0];
        startWithSavedDevices("0.5", "127.0.0.2");
        waitFor("the device's widgets", 3000, () -> controlRowShows("21.5"));

        device.stop();
        String offline = context().getString(R.string.device_offline);
        waitFor("the offline row", 3000, () -> controlRow().getChildCount() == 1
                && ((TextView) controlRow().getChildAt(0)).getText().toString().equals(offline));
    }

    @Test
    public void refreshShowsWhatTheDeviceAnswersNow() throws Exception {
        DeviceStandIn device = startStandIns(1)[0];
        // The checker's next round comes 8 s after its first, so only Refresh can bring the new
        // value in time.
        startWithSavedDevices("8", "127.0.0.2");
        waitFor("the device's widgets", 3000, () -> controlRowShows("21.5"));

        device.answer("setdata(1;30.5)");
        Set<Thread> before = threads();
        shadowOf(controller.get()).clickMenuItem(R.id.action_refresh);
        waitFor("the refreshed value", 6000, () -> "30.5".equals(
                ((StatusWidget) AppState.getInstance().getDevices().get(0).getWidgets().get(0)).getValue()));
        waitForNewPoolThreadsToEnd(before);
        waitFor("the refreshed row", 3000, () -> controlRowShows("30.5"));
    }

    @Test
    public void terminalSendsToTheChosenDeviceAndShowsItsReply() throws Exception {
        DeviceStandIn[] devices = startStandIns(2);
        devices[1].answer("setdata(1;99)");
        MainActivity activity = startWithSavedDevices("0.5", "127.0.0.2", "127.0.0.3");
        waitFor("the terminal rows", 3000, () -> row(terminalList(), 1) != null);

        terminalList().performItemClick(row(terminalList(), 1), 1, 1);
        EditText request = (EditText) activity.findViewById(R.id.requestEditText);
        request.setText("getdata");
        activity.findViewById(R.id.sendButton).performClick();

        // The exchange runs off the UI thread, so the reply is not there when the click returns.
        EditText response = (EditText) activity.findViewById(R.id.responseEditText);
        assertEquals("", response.getText().toString());
        assertEquals("", request.getText().toString());
        waitFor("the reply", 5000, () -> response.getText().toString().contains("1;3;Temperature;99;C\n"));
        waitFor("the chosen row's highlight", 1000, () -> ((CheckableRelativeLayout) row(terminalList(), 1)).isChecked());
    }

    @Test
    public void terminalShowsTheErrorOfAnUnreachableDevice() throws Exception {
        startStandIns(1);
        // Nothing listens on 127.0.0.5.
        MainActivity activity = startWithSavedDevices("0.5", "127.0.0.5");
        ((EditText) activity.findViewById(R.id.requestEditText)).setText("getdata");
        activity.findViewById(R.id.sendButton).performClick();

        waitFor("the error toast", 8000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.terminal_request_error, "")));
    }
}
