/*
 * Pairs a device with the widget list read from it during one refresh. The list starts empty, and
 * callers fill it through the reference the getter returns.
 */
package info.prilevan.network.scan;

import info.prilevan.network.appstate.Device;
import info.prilevan.network.appstate.Widget;

import java.util.ArrayList;

public class DeviceRequestResult {
    private Device device;
    private ArrayList<Widget> widgets;

    public DeviceRequestResult(Device device) {
        this.device = device;
        widgets = new ArrayList<Widget>();
    }

    public Device getDevice() {
        return device;
    }

    public ArrayList<Widget> getWidgets() {
        return widgets;
    }
}
