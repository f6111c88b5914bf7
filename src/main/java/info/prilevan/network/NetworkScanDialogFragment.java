/*
 * A dialog fragment that shows a progress bar while the local network is scanned and passes the
 * result to a ScanCompletionListener. onCreateDialog reads the port setting and builds the dialog.
 * onResume, which runs after it, hands the progress bar, the port and this fragment to a new
 * NetworkScanningTask for an IP range from NetworkUtils. The task reports back through
 * deviceListLocated, which forwards either the list or an error and then closes the dialog.
 */
package info.prilevan.network;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import info.prilevan.network.appstate.Device;
import info.prilevan.network.scan.NetworkScanningTask;
import info.prilevan.network.scan.NetworkUtils;

import java.util.List;

/**
 * Dialog containing the data about the local network scan
 */
public class NetworkScanDialogFragment extends DialogFragment implements LocatedDeviceListObserver {

    private ProgressBar progressBar;
    private NetworkScanningTask task;
    private int port;
    /**
     * Set only by the one-argument constructor and not saved in the arguments bundle, so a
     * fragment recreated through the empty constructor has a null listener.
     */
    private ScanCompletionListener listener;

    public NetworkScanDialogFragment() {
    }

    public NetworkScanDialogFragment(ScanCompletionListener listener)
    {
        this.listener=listener;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(getContext());
        // Integer.valueOf throws NumberFormatException if the stored port string is not a number.
        port=Integer.valueOf(prefs.getString(getContext().getResources().getString(R.string.port), getContext().getResources().getString(R.string.port_default)));
        AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(getContext());
        dialogBuilder.setNegativeButton(getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // task is still null if the button is pressed before onResume has created one.
                if(null != task) {
                    task.cancel(true);
                }
                dialog.dismiss();
            }
        });
        View mainView= LayoutInflater.from(getContext()).inflate(R.layout.scan_layout,null);
        progressBar=(ProgressBar)mainView.findViewById(R.id.progressBar);
        dialogBuilder.setView(mainView);
        dialogBuilder.setTitle(getText(R.string.scanning));
        return dialogBuilder.create();
    }

    /**
     * Launch the scan task asynchronously when onResume
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // A new task is created on every resume, so returning to the dialog starts a fresh scan;
        // the one started before is cancelled, so only the new one reports.
        if(null != this.task) {
            this.task.cancel(true);
        }
        final NetworkScanningTask task=new NetworkScanningTask(progressBar,port,this);
        this.task=task;
        // A null range means no scan is started and the dialog closes at once.
        final String[] ipRange=NetworkUtils.prepareIpRange(getContext(),listener);
        if(ipRange != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    task.execute(ipRange);
                }
            });
        } else {
            dismiss();
        }
    }

    @Override
    public void deviceListLocated(List<Device> list) {
        // With no listener, the result is dropped and the dialog is left open.
        if(listener != null) {
            if (list != null) {
                listener.onScanSuccessful(list);
            } else {
                listener.onScanError("Error scanning the devices");
            }
            dismiss();
        }
    }
}
