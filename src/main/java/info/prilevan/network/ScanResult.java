package info.prilevan.network;

import info.prilevan.network.appstate.Device;

/**
 * Outcome of probing one address: whether the device port answered and, if so, the device read
 * from it.
 */
public class ScanResult {
    private int port;
    private boolean open;
    private Device device;

    public ScanResult(int port, boolean open, Device device) {
        this.port = port;
        this.open = open;
        this.device = device;
    }

    public boolean isOpen() {
        return open;
    }

    public Device getDevice() {
        return device;
    }
}
