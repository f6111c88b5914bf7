/*
 * Shows the given devices in a list and keeps one background checker thread running against that
 * list's adapter. Each new list builds a fresh adapter and replaces the checker, stopping the
 * previous checker first. Pausing or destroying the fragment stops the checker and waits for it to
 * end.
 */
package info.prilevan.network.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;

import info.prilevan.network.DeviceControlArrayAdapter;
import info.prilevan.network.R;
import info.prilevan.network.appstate.CheckerThread;
import info.prilevan.network.appstate.Device;

import java.util.List;

public class ControlFragment extends ListFragment {
    private static final String TAG = "ControlFragment";
    private CheckerThread checkerThread;

    private DeviceControlArrayAdapter currentAdapter;
    private int port;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getActivity().getString(R.string.no_devices));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The port is kept as a string preference and parsed here, so a non-numeric value makes
        // Integer.valueOf throw a NumberFormatException.
        port = Integer.valueOf(prefs.getString(getContext().getResources().getString(R.string.port),
                getContext().getResources().getString(R.string.port_default)));
    }

    /**
     * A null list is ignored, which leaves the current adapter and checker in place.
     */
    public void setDeviceList(List<Device> deviceList) {
        if (deviceList != null) {
            currentAdapter = new DeviceControlArrayAdapter(getActivity(), deviceList);
            setListAdapter(currentAdapter);
            // The old checker is only told to stop and is not joined, so it may still be finishing
            // while the new one starts.
            if(checkerThread != null && ! checkerThread.getCheckerThreadStopped()) {
                checkerThread.stopCheck();
            }
            checkerThread = new CheckerThread(getActivity(), currentAdapter);
            checkerThread.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(checkerThread != null) {
            checkerThread.stopCheck();
            // join blocks the UI thread until the checker's run method returns.
            try {
                checkerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(checkerThread != null && ! checkerThread.getCheckerThreadStopped()) {
            checkerThread.stopCheck();
            try {
                checkerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
