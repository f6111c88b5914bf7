package info.prilevan.network;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;

import info.prilevan.network.appstate.DatabaseConstants;
import info.prilevan.network.appstate.Device;
import info.prilevan.network.appstate.DeviceListDBHelper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import device.DeviceStandIn;

/**
 * Preferences on loopback, saved devices, stand-ins and bounded waits for the Robolectric tests.
 */
class AppTestSupport {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Every test points the app at 127.0.0.x before it starts. */
    static void usePreferences(int port, String checkSeconds, String startIp, String endIp) {
        Context context = context();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.port), String.valueOf(port))
                .putString(context.getString(R.string.scan_time_delay), checkSeconds)
                .putString(context.getString(R.string.start_ip), startIp)
                .putString(context.getString(R.string.end_ip), endIp)
                .commit();
    }

    static DeviceListDBHelper database() {
        return new DeviceListDBHelper(context(), DatabaseConstants.DATABASE_NAME, null,
                DatabaseConstants.DATABASE_VERSION);
    }

    static Device device(String name, String ip) {
        Device device = new Device();
        device.setName(name);
        device.setIpAddressString(ip);
        return device;
    }

    static void saveDevices(Device... devices) {
        DeviceListDBHelper database = database();
        database.setDeviceList(Arrays.asList(devices));
        database.close();
    }

    static DeviceStandIn standIn(String address, int port) throws Exception {
        DeviceStandIn standIn = new DeviceStandIn(address, port, "stubs/widgets.txt");
        standIn.start();
        return standIn;
    }

    /** Runs the main looper, with its frames, until the condition holds or the time is up. */
    static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static Set<Thread> threads() {
        return new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    /** Pool threads started since the snapshot must end: a pool that is never shut down keeps them. */
    static void waitForNewPoolThreadsToEnd(Set<Thread> before) throws Exception {
        Set<Thread> started = threads();
        started.removeAll(before);
        waitFor("the pool threads to end", 3000, () -> started.stream().noneMatch(
                thread -> thread.isAlive() && thread.getName().startsWith("pool-")));
    }

    /** The row that the list shows at the position, or null before it is laid out. */
    static ViewGroup row(ListView list, int position) {
        return (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
