/*
 * Stand-in for a network device, for runs and tests only: no real device is at hand here.
 * It answers the app's plain TCP text protocol from widgets read out of a text file:
 *   getdata            -> "widgets:<N>" and N lines "id;type;name;value;..." (Widget.parseString's form)
 *   setdata(id;value)  -> sets that widget's value, no reply
 *   anything else      -> one line saying that the command is unknown
 * One request per connection: it ends at a newline, or when no more bytes come for a short moment.
 * Run: java stubs/device/DeviceStandIn.java <address> <port> <widgets file>
 */
package device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceStandIn {
    private static final Pattern SETDATA = Pattern.compile("setdata\\((\\d+);([^)]*)\\)");
    private static final int QUIET_MILLIS = 300;

    private final List<String[]> widgets = new ArrayList<>();
    private final ServerSocket server;

    public DeviceStandIn(String address, int port, String widgetsFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(widgetsFile), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                widgets.add(line.trim().split(";"));
            }
        }
        server = new ServerSocket(port, 50, InetAddress.getByName(address));
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void start() {
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    String request = readRequest(socket);
                    System.out.println(server.getInetAddress().getHostAddress() + " got: " + request);
                    socket.getOutputStream().write(answer(request).getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    // closed by stop(), or the client went away
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        server.close();
    }

    /** The reply to one request, from the current widget state. */
    public synchronized String answer(String request) {
        String command = request.trim();
        if (command.equals("getdata")) {
            StringBuilder reply = new StringBuilder("widgets:").append(widgets.size()).append('\n');
            for (String[] widget : widgets) {
                reply.append(String.join(";", widget)).append('\n');
            }
            return reply.toString();
        }
        Matcher setdata = SETDATA.matcher(command);
        if (setdata.matches()) {
            for (String[] widget : widgets) {
                if (widget[0].equals(setdata.group(1))) {
                    widget[3] = setdata.group(2);
                }
            }
            return "";
        }
        return "unknown command: " + command + "\n";
    }

    private static String readRequest(Socket socket) throws IOException {
        socket.setSoTimeout(QUIET_MILLIS);
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
                bytes.write(b);
            }
        } catch (SocketTimeoutException e) {
            // the terminal sends no newline: a quiet moment ends its request
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        DeviceStandIn device = new DeviceStandIn(args[0], Integer.parseInt(args[1]), args[2]);
        System.out.println("device stand-in on " + args[0] + ":" + device.getPort());
        device.start();
        // the acceptor is a daemon thread, so the main thread keeps the process alive
        while (true) {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
