package info.prilevan.network;

import android.content.Context;
import android.widget.ArrayAdapter;

import info.prilevan.network.appstate.Device;

import java.util.List;

/**
 * One checkable row per device, showing Device.toString(): the name, else the IP.
 */
public class DeviceTerminalArrayAdapter extends ArrayAdapter<Device> {

    public DeviceTerminalArrayAdapter(Context context, List<Device> objects) {
        super(context, R.layout.terminal_row, R.id.deviceTextView, objects);
    }
}
