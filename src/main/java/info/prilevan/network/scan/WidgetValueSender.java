package info.prilevan.network.scan;

import info.prilevan.network.Constants;
import info.prilevan.network.appstate.WidgetValueChangedListener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends each widget change to the device at ip:port on a new connection, without reading a reply.
 */
public class WidgetValueSender implements WidgetValueChangedListener {
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    private final String ip;
    private final int port;
    private final int timeout;

    public WidgetValueSender(String ip, int port, int timeout) {
        this.ip = ip;
        this.port = port;
        this.timeout = timeout;
    }

    @Override
    public void updateWidgetValue(final String newWidgetValueString) {
        // Widget changes arrive on the UI thread, which may not do network I/O; one sender thread
        // sends them in the order they were made.
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(ip, port), timeout);
                    socket.setSoTimeout(Constants.TIMEOUT);
                    OutputStream os = socket.getOutputStream();
                    os.write(newWidgetValueString.getBytes("UTF-8"));
                    os.flush();
                    os.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        socket.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }
}
