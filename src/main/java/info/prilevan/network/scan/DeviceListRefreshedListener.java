/*
 * Callback pair a refresh thread uses to report completion or failure.
 */
package info.prilevan.network.scan;

public interface DeviceListRefreshedListener {
    void onDeviceListRefreshed();
    void onError();
}
