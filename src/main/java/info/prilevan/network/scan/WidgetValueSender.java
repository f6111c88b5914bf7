package info.prilevan.network.scan;

import info.prilevan.network.appstate.WidgetValueChangedListener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends each widget change to the device at ip:port on a new connection, without reading a reply.
 */
public class WidgetValueSender implements WidgetValueChangedListener {
    private final String ip;
    private final int port;
    private final int timeout;

    public WidgetValueSender(String ip, int port, int timeout) {
        this.ip = ip;
        this.port = port;
        this.timeout = timeout;
    }

    @Override
    public void updateWidgetValue(String newWidgetValueString) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ip, port), timeout);
            socket.setSoTimeout(3000);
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
}
