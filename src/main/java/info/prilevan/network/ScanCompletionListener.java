package info.prilevan.network;

import info.prilevan.network.appstate.Device;

import java.util.List;

/**
 * callback interface for entities to be warned
 * on the result of the local network scan
 */
public interface ScanCompletionListener {
    /**
     * called when the scan is completed
     * @param devices list of devices found
     */
    void onScanSuccessful(List<Device> devices);

    /**
     * called when the scan fails
     * @param message the reason of the error
     */
    void onScanError(String message);
}
