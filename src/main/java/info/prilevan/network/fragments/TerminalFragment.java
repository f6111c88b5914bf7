/*
 * Lets the user pick one discovered device and send it a free-text request over TCP, showing the
 * reply in a read-only field. The device list comes in through setDeviceList and is kept so a
 * rebuilt view can show it again, and tapping a row changes the target device. Each send runs on
 * its own short-lived thread, which connects, writes the request, reads lines until input ends and
 * posts the text or an error toast back to the UI thread.
 */
package info.prilevan.network.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import info.prilevan.network.DeviceTerminalArrayAdapter;
import info.prilevan.network.R;
import info.prilevan.network.appstate.Device;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Scanner;

public class TerminalFragment extends Fragment {


    private Button sendButton;

    private ListView deviceListView;
    private EditText requestEditText;
    private EditText responseEditText;

    /**
     * Target of the next send. It is set to the first device when a list is shown and replaced on
     * each row tap.
     */
    private Device currentDevice;

    private int port;

    private List<Device> deviceList;

    private TextView emptyTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.terminal_fragment, container, false);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        port = Integer.valueOf(prefs.getString(getContext().getResources().getString(R.string.port),
                getContext().getResources().getString(R.string.port_default)));

        deviceListView = (ListView) v.findViewById(R.id.devicesListView);
        emptyTextView = (TextView) v.findViewById(R.id.emptyList);
        requestEditText = (EditText) v.findViewById(R.id.requestEditText);
        responseEditText = (EditText) v.findViewById(R.id.responseEditText);
        // Without a key listener the field cannot be typed into, while setText can still fill it
        // with replies.
        responseEditText.setKeyListener(null);

        sendButton = (Button) v.findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentDevice != null) {
                    final String request = requestEditText.getText().toString();
                    if(request.length() > 0) {
                        responseEditText.setText("");
                        // The address is read on the UI thread before the worker starts, so a
                        // later row tap does not change where this request goes.
                        final String ipAddress = currentDevice.getIpAddressString();
                        // The exchange runs off the UI thread, which may not do network I/O; its
                        // reply or error is posted back to the reply field.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Socket socket = new Socket();
                                try {
                                    // Connecting may take up to 5 s, and reads then give up after
                                    // 3 s of silence.
                                    socket.connect(new InetSocketAddress(ipAddress, port), 5000);
                                    socket.setSoTimeout(3000);
                                    InputStream is = socket.getInputStream();
                                    OutputStream os = socket.getOutputStream();
                                    os.write(request.getBytes("UTF-8"));
                                    os.flush();
                                    final StringBuilder sb = new StringBuilder();
                                    Scanner scanner = new Scanner(new BufferedInputStream(is));
                                    // Scanner treats the read timeout like end of input. The loop
                                    // therefore ends when the peer closes or after 3 s without
                                    // data, and the text received so far is shown. Trailing lines
                                    // that hold only whitespace fail hasNext and are left out.
                                    while (scanner.hasNext()) {
                                        sb.append(scanner.nextLine()).append('\n');
                                    }
                                    responseEditText.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            responseEditText.setText(sb.toString());
                                        }
                                    });
                                } catch (final Exception ex) {
                                    responseEditText.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), getString(R.string.terminal_request_error, ex.getMessage()),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });
                                } finally {
                                    try {
                                        socket.close();
                                    } catch (IOException ex) {
                                        // close failures are ignored
                                    }
                                }
                            }
                        }).start();
                    }
                }
                // The input is cleared on every click, even when nothing was sent because no
                // device was set or the text was empty.
                requestEditText.setText("");
            }
        });

        // deviceList is non-null here only if initListView ran on an earlier view, for example
        // when the view is destroyed and rebuilt.
        if(deviceList != null && deviceList.size() > 0) {
            initListView(deviceList);
        } else {
            showEmpty();
        }

        deviceListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentDevice = (Device) parent.getAdapter().getItem(position);
            }
        });

        return v;
    }

    /**
     * Needs the views from onCreateView. It shows the list, hides the empty text and makes row 0
     * both the send target and the checked row, so an immediate send goes to the first device.
     */
    private void initListView(List<Device> deviceList) {
        this.deviceList = deviceList;
        DeviceTerminalArrayAdapter adapter = new DeviceTerminalArrayAdapter(getActivity(), deviceList);
        deviceListView.setAdapter(adapter);
        currentDevice = deviceList.get(0);
        deviceListView.setVisibility(View.VISIBLE);
        emptyTextView.setVisibility(View.GONE);
        // Row 0 is checked while the list is in multiple-choice mode. The list is then left in
        // single-choice mode, so a tap checks one row at a time.
        deviceListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        deviceListView.setItemChecked(0, true);
        deviceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    /**
     * A null or empty list only swaps the visible views and leaves currentDevice and the stored
     * list unchanged.
     */
    public void setDeviceList(List<Device> deviceList) {
        if(deviceList != null) {
            if(deviceList.size() > 0) {
                initListView(deviceList);
                
            } else {
                showEmpty();
            }
        } else {
            showEmpty();
        }
    }

    private void showEmpty() {
        emptyTextView.setVisibility(View.VISIBLE);
        deviceListView.setVisibility(View.GONE);
    }
}
