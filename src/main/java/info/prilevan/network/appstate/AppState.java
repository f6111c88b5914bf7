package info.prilevan.network.appstate;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app's current device list, which the checker and refresh threads poll.
 */
public class AppState {

    private static AppState instance;

    private volatile List<Device> devices = new ArrayList<Device>();

    private AppState() {
    }

    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public List<Device> getDevices() {
        return devices;
    }

    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }
}
