/*
 * Rechecks every device in the list that AppState returns, in parallel, and refreshes the widgets
 * of the devices that still answer. Each device gets one pooled task that connects on the
 * configured port, marks the device valid or invalid, sends getdata and parses the reply into a
 * result object. run then waits for the tasks and copies widgets onto valid devices only. The
 * listener is called from this background thread, not from the UI thread.
 */
package info.prilevan.network.scan;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import info.prilevan.network.Constants;
import info.prilevan.network.R;
import info.prilevan.network.appstate.AppState;
import info.prilevan.network.appstate.Device;
import info.prilevan.network.appstate.Widget;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class DeviceListRefreshThread extends Thread {
    private static final String TAG = "DeviceListRefreshThread";
    private DeviceListRefreshedListener listener;
    private int port;
    private int checkTimeout;

    public DeviceListRefreshThread(Context context, DeviceListRefreshedListener listener) {
        this.listener = listener;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The delay preference is a string in seconds and may be fractional, so "1.5" becomes 1500
        // ms. The cast drops any fraction of a millisecond.
        checkTimeout = (int)(Float.valueOf(prefs.getString(context.getResources().getString(R.string.scan_time_delay),
                context.getResources().getString(R.string.scan_time_delay_default))) * 1000.0);
        port = Integer.valueOf(prefs.getString(context.getResources().getString(R.string.port),
                context.getResources().getString(R.string.port_default)));
    }

    @Override
    public void run() {
        List<Device> devices = AppState.getInstance().getDevices();
        ExecutorService es = Executors.newFixedThreadPool(Constants.MAX_THREADS_TOTAL);
        List<Future<DeviceRequestResult>> futures = new ArrayList<Future<DeviceRequestResult>>();
        for (Device device : devices) {
            futures.add(checkDevice(es, device, port));
        }
        try {
            // no new tasks; lets the pool threads finish and awaitTermination return early
            es.shutdown();
            // Integer division over batches of 20 devices at 4 s each, plus 4 s. For example, 45
            // devices give at most 45/20*4+4 = 12 s.
            es.awaitTermination(devices.size()/Constants.MAX_THREADS_TOTAL*4 + 4, TimeUnit.SECONDS);
            // get blocks until each task has finished, so this loop waits for all devices even if
            // awaitTermination timed out. Each task catches every Exception itself.
            for (Future<DeviceRequestResult> f : futures) {
                if (f.get().getDevice().isValid()) {
                    // Only devices that answered get new widgets, and an invalid device keeps its
                    // previous widget list.
                    f.get().getDevice().setWidgets(f.get().getWidgets());
                }
            }
            if (listener != null) {
                listener.onDeviceListRefreshed();
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage());
            listener.onError();
        } catch (InterruptedException exc) {
            exc.printStackTrace();
            Log.d(TAG, exc.getMessage());
            listener.onError();
        }

    }


    /**
     * The device object comes from AppState and is changed in place by a pool thread through
     * setValid.
     */
    private Future<DeviceRequestResult> checkDevice(ExecutorService es, final Device device, final int port) {
        return es.submit(new Callable<DeviceRequestResult>() {
            public DeviceRequestResult call() {
                DeviceRequestResult result = new DeviceRequestResult(device);
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(device.getIpAddressString(), port), Constants.TIMEOUT);
                    socket.setSoTimeout(checkTimeout);
                    // The device counts as valid once the connection succeeds, and any later
                    // exception in this block turns it back to invalid.
                    device.setValid(true);
                    Log.d(TAG, device.getIpAddressString() + ": connected to " + port);
                    ArrayList<Widget> widgetList = result.getWidgets();
                    InputStream is = socket.getInputStream();
                    OutputStream os = socket.getOutputStream();
                    os.write("getdata\n".getBytes("UTF-8"));
                    os.flush();
                    Scanner scanner = new Scanner(new BufferedInputStream(is));
                    // If no first line arrives at all, the device stays valid and its result has
                    // an empty widget list.
                    if(scanner.hasNextLine()) {
                        // The first line must hold a colon followed by the widget count. A line
                        // "n:3" yields 3 further lines to parse, while a missing colon or a
                        // non-number throws and marks the device invalid.
                        int widgetCount = Integer.valueOf(scanner.nextLine().split(":")[1]);
                        while (widgetCount > 0) {
                            // No input check guards this read. A reply shorter than the announced
                            // count, or one cut off by the read timeout, makes nextLine throw
                            // NoSuchElementException and marks the device invalid.
                            Widget widget = Widget.parseString(scanner.nextLine());
                            if (widget != null) {
                                widgetList.add(widget);
                            }
                            widgetCount--;
                        }
                    }
                    os.close();
                    is.close();
                } catch (Exception ex) {
                    device.setValid(false);
                } finally {
                    try {
                        socket.close();
                    } catch (IOException ex) {
                        // close failures are ignored
                    }
                }
                return result;
            }
        });
    }
}
