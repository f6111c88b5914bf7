/*
 * Polls every device held by AppState over TCP until stopped: run starts a new checker thread
 * every checkTimeout milliseconds, and each round submits one socket task per device to a fresh
 * fixed pool. A task connects, sends "getdata", reads a count line and that many widget lines, and
 * marks the shared Device valid or invalid. When the round ends, valid devices get their new
 * widget lists and the UI thread is asked to redraw the adapter. startCheck launches the loop and
 * stopCheck ends it, waiting until run has left the loop.
 */
package info.prilevan.network.appstate;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import info.prilevan.network.Constants;
import info.prilevan.network.DeviceControlArrayAdapter;
import info.prilevan.network.LastWidgetManualChangeInformer;
import info.prilevan.network.R;
import info.prilevan.network.scan.DeviceRequestResult;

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

public class CheckerThread extends Thread {
    private static final String TAG = "CheckerThread";
    private Activity activity;
    private DeviceControlArrayAdapter adapter;
    private int checkTimeout;
    private int port;

    public CheckerThread(Activity parent, DeviceControlArrayAdapter adapter) {
        this.activity = parent;
        this.adapter = adapter;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // The preference holds seconds as text, so "1.5" becomes 1500 ms; non-numeric text throws
        // NumberFormatException here. The value is both the polling period and the socket read
        // timeout.
        this.checkTimeout = (int)(Float.valueOf(
                prefs.getString(
                        this.activity.getResources().getString(R.string.scan_time_delay),
                        this.activity.getResources().getString(R.string.scan_time_delay_default)
                )
        ) * 1000.0);

        // The port is also stored as text; non-numeric text throws NumberFormatException and the
        // constructor fails.
        this.port = Integer.valueOf(
                prefs.getString(
                        this.activity.getResources().getString(R.string.port),
                        this.activity.getResources().getString(R.string.port_default)
                )
        );
    }

    /**
     * Volatile so that flags written by startCheck or stopCheck on another thread are seen by the
     * polling loop.
     */
    private volatile boolean abortCheck;
    private volatile boolean isCheckerThreadStopped;

    @Override
    public void run() {
        // Rounds are started on a fixed period whether or not the previous one has finished, so
        // rounds overlap if one takes longer than checkTimeout.
        while (!abortCheck) {
            Thread checker = new Thread(new Runnable() {
                @Override
                public void run() {
                    checkAgain();
                }
            });
            checker.start();
            try {
                Thread.sleep(checkTimeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Tells stopCheck the loop is over; checker threads already started may still be running.
        isCheckerThreadStopped = true;
    }

    /**
     * Thread.start works once per object, so calling startCheck twice on the same instance throws
     * IllegalThreadStateException. The flags are reset before start so run sees them cleared.
     */
    public synchronized void startCheck() {
        this.abortCheck = false;
        isCheckerThreadStopped = false;
        Log.d(TAG, "Checker thread started");
        start();
    }

    private void checkAgain() {
        List<Device> devices = AppState.getInstance().getDevices();

        long nanoTimeStart = System.nanoTime();

        // Each round builds and shuts down its own pool.
        ExecutorService es = Executors.newFixedThreadPool(Constants.MAX_THREADS_TOTAL);
        List<Future<DeviceRequestResult>> futures = new ArrayList<Future<DeviceRequestResult>>();

        for (Device device : devices) {
            Future<DeviceRequestResult> future = checkDevice(es, device, port);
            futures.add(future);
        }

        try {
            // no new tasks; lets the pool threads finish and awaitTermination return early
            es.shutdown();
            // Waits one TIMEOUT per full batch of MAX_THREADS_TOTAL devices plus one more, using
            // integer division: 25 devices over 10 threads gives 2 + 1 = 3 TIMEOUTs. The return
            // value is ignored; f.get below blocks on any task still running.
            es.awaitTermination(devices.size() / Constants.MAX_THREADS_TOTAL * Constants.TIMEOUT + Constants.TIMEOUT,
                    TimeUnit.MILLISECONDS);
            for (Future<DeviceRequestResult> f : futures) {
                // Validity is read from the shared Device that the task updated, not from the
                // result object.
                if (f.get().getDevice().isValid()) {
                    updateDeviceWidgets(f.get().getDevice(), f.get().getWidgets());
                }
            }
            // Widgets are already stored by this point; the redraw happens only when this round
            // started later than the last manual widget change reported by
            // LastWidgetManualChangeInformer.
            if (nanoTimeStart > LastWidgetManualChangeInformer.getInstance().getLastWidgetChangeTime()) {
                // notifyDataSetChanged has to run on the UI thread, so it is posted there.
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage());
        } catch (InterruptedException exc) {
            exc.printStackTrace();
            Log.d(TAG, exc.getMessage());
        }
    }

    private Future<DeviceRequestResult> checkDevice(ExecutorService es, final Device device, final int port) {
        return es.submit(new Callable<DeviceRequestResult>() {
            @Override
            public DeviceRequestResult call() {
                // Starts with an empty widget list; on failure the result is returned with
                // whatever was collected, and the Device is marked invalid.
                DeviceRequestResult result = new DeviceRequestResult(device);
                Socket socketClient = new Socket();
                try {
                    // Connect uses TIMEOUT; reads below use checkTimeout.
                    socketClient.connect(new InetSocketAddress(device.getIpAddressString(), port), Constants.TIMEOUT);

                    socketClient.setSoTimeout(checkTimeout);
                    // Valid as soon as the connection succeeds; any later exception while talking
                    // to the device sets it back to false.
                    device.setValid(true);

                    Log.d(TAG, device.getIpAddressString() + ": connected to " + port);
                    ArrayList<Widget> widgets = result.getWidgets();

                    InputStream in = socketClient.getInputStream();
                    OutputStream out = socketClient.getOutputStream();
                    out.write("getdata\n".getBytes("UTF-8"));
                    out.flush();
                    Scanner sc = new Scanner(new BufferedInputStream(in));
                    if (sc.hasNextLine()) {
                        // first line: "<label>:<widget count>", then one line per widget
                        int widgetsCount = Integer.valueOf(sc.nextLine().split(":")[1]);
                        while (widgetsCount > 0) {
                            // If the stream ends before the announced count, nextLine throws
                            // NoSuchElementException and the device becomes invalid. Lines that do
                            // not parse are skipped but still counted.
                            Widget inputWidget = Widget.parseString(sc.nextLine());
                            if (inputWidget != null) {
                                widgets.add(inputWidget);
                            }
                            widgetsCount--;
                        }
                    }

                    out.close();
                    in.close();
                } catch (Exception ex) {
                    device.setValid(false);
                } finally {
                    try {
                        // Runs on every path so the socket is released even after a failure.
                        socketClient.close();
                    } catch (IOException e) { }
                }
                return result;
            }
        });
    }

    private void updateDeviceWidgets(Device device, ArrayList<Widget> widgets) {
        // Replaces the whole list; the same ArrayList built by the task becomes the Device's list.
        device.setWidgets(widgets);
    }

    /**
     * Returns only once run has set isCheckerThreadStopped; until then it spins on the calling
     * thread while holding this object's monitor.
     */
    public synchronized void stopCheck() {
        this.abortCheck = true;
        while (!getCheckerThreadStopped()) { }
        Log.d(TAG, "Checker thread stopped");
    }

    public synchronized boolean getCheckerThreadStopped() {
        return isCheckerThreadStopped;
    }
}
