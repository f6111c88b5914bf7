/*
 * Probes a list of IP addresses on one port in parallel and returns a Device for each address that
 * accepts a connection. doInBackground submits one portIsOpen task per address to a fixed pool,
 * waits, and keeps only the results marked open. onPostExecute then hands that list, or null after
 * a wait failure, to the observer on the UI thread. Each Device found already holds the widgets it
 * reported for getdata.
 */
package info.prilevan.network.scan;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import info.prilevan.network.Constants;
import info.prilevan.network.LocatedDeviceListObserver;
import info.prilevan.network.ScanResult;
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

public class NetworkScanningTask extends AsyncTask<String, Integer, List<Device>> {

    private static final String TAG = "NetworkScanningTask";
    private ProgressBar progressBar;
    private LocatedDeviceListObserver observer;
    private int port;

    public NetworkScanningTask(ProgressBar progressBar, int port, LocatedDeviceListObserver observer) {
        this.progressBar = progressBar;
        this.observer = observer;
        this.port = port;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        progressBar.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(List<Device> devices) {
        super.onPostExecute(devices);
        // The observer receives null when the background work failed.
        if(observer != null) {
            observer.deviceListLocated(devices);
        }
    }

    @Override
    public List<Device> doInBackground(String... addresses) {
        List<Device> deviceList;
        ExecutorService es = Executors.newFixedThreadPool(Constants.MAX_THREADS_TOTAL);
        List<Future<ScanResult>> futures = new ArrayList<>();
        for (String address : addresses) {
            futures.add(portIsOpen(es, address, port, Constants.TIMEOUT));
        }
        try {
            deviceList = new ArrayList<>();
            // no new tasks; lets the pool threads finish and awaitTermination return early
            es.shutdown();
            // Waits at most 3 s per batch of 20 addresses plus 3 s. For example, 254 addresses give
            // 254/20*3000+3000 = 39000 ms.
            es.awaitTermination(addresses.length/Constants.MAX_THREADS_TOTAL*Constants.TIMEOUT+Constants.TIMEOUT,
                    TimeUnit.MILLISECONDS);
            // The list follows the input address order, because the futures are read in submission
            // order. get blocks until each probe has ended.
            for (Future<ScanResult> f : futures) {
                if(f.get().isOpen()) {
                    deviceList.add(f.get().getDevice());
                }
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage());
            // Null tells the observer that the scan as a whole failed, unlike an empty list, which
            // means no address answered.
            deviceList = null;
        } catch (InterruptedException exc) {
            exc.printStackTrace();
            Log.d(TAG, exc.getMessage());
            deviceList = null;
        }
        return deviceList;
    }

    /**
     * Static, so it can be used with any executor. The result is open and carries a device only if
     * the connect and the whole getdata exchange finish without an exception. Otherwise it is
     * closed and carries no device.
     */
    public static Future<ScanResult> portIsOpen(ExecutorService es, final String ip, final int port, final int timeout) {
        return es.submit(new Callable<ScanResult>() {
            public ScanResult call() {
                ScanResult result;
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(ip, port), timeout);
                    // The read timeout always uses Constants.TIMEOUT, whatever connect timeout was
                    // passed in.
                    socket.setSoTimeout(Constants.TIMEOUT);
                    Log.d(TAG, ip + ": Port in use: " + port);
                    Device device = new Device();
                    // A WidgetValueSender built with the same address, port and timeout is
                    // registered as the device's widget value listener.
                    device.appendWidgetValueChangedListener(new WidgetValueSender(ip, port, timeout));
                    device.setIpAddressString(ip);
                    ArrayList<Widget> widgetList = new ArrayList<>();
                    device.setWidgets(widgetList);
                    InputStream is = socket.getInputStream();
                    OutputStream os = socket.getOutputStream();
                    os.write("getdata\n".getBytes("UTF-8"));
                    os.flush();
                    Scanner scanner = new Scanner(new BufferedInputStream(is));
                    if (scanner.hasNextLine()) {
                        // For a first line such as "n:2" the loop reads up to 2 more lines. A
                        // missing colon or a non-number throws, and the address then counts as not
                        // open.
                        int widgetCount = Integer.valueOf(scanner.nextLine().split(":")[1]);
                        // The hasNext guard stops early on a short or timed-out reply and keeps
                        // the widgets parsed so far. Lines that Widget.parseString rejects still
                        // use up the count.
                        while (scanner.hasNext() && widgetCount > 0) {
                            Widget widget = Widget.parseString(scanner.nextLine());
                            if (widget != null) {
                                widgetList.add(widget);
                            }
                            widgetCount--;
                        }
                    }
                    os.close();
                    is.close();
                    result = new ScanResult(port, true, device);
                } catch (Exception ex) {
                    Log.d(TAG, ip + ": Port " + port + " not in Use");
                    result = new ScanResult(port, false, null);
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
