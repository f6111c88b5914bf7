package info.prilevan.network;

import info.prilevan.network.appstate.Device;

import java.util.List;

/**
 * Interface for entities that expect to be noticed when the local
 * network scan has finished
 */
public interface LocatedDeviceListObserver {
    /**
     * callback function for the observed entity to tell
     * that the located list of device has been updated
     * @param list the new list of device
     */
    void deviceListLocated(List<Device> list);
}
