/*
 * Stand-in for the robot car, a device that is not rebuilt. It does what the app expects of the car on
 * the LAN: it announces itself with "xq" to UDP port 22001 of the controller about once a second, takes
 * the handshake 00 00 and the command frames CD EB D7 02 cmd speed on UDP port 20001 and prints what it
 * got, sends its battery voltage to where the handshake came from about once a second, and serves a
 * placeholder camera stream over HTTP on port 8080 at /stream (decoding it is a renderer's work).
 *
 * Alone: java stubs/car/standin/Car.java [controller address, 127.0.0.1] [voltage, 11.1] [stream type, video/webm]
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Car {

    public static final int ANNOUNCE_PORT = 22001;
    public static final int COMMAND_PORT = 20001;
    public static final int STREAM_PORT = 8080;
    /** The start of a WebM file: the stream is a placeholder, not video. */
    private static final byte[] STREAM_BODY = {0x1a, 0x45, (byte) 0xdf, (byte) 0xa3};
    /** What the command bytes f, b, c, d, s ask for. */
    private static final String[] COMMANDS = {"forward", "back", "circle left", "circle right", "stop"};

    private final InetAddress controller;
    private final float voltage;
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final Timer timer = new Timer("car", true);
    private DatagramSocket socket;
    private HttpServer server;
    private volatile SocketAddress controlledBy;

    public Car(InetAddress controller, float voltage) {
        this.controller = controller;
        this.voltage = voltage;
    }

    public static void main(String[] args) throws Exception {
        Car car = new Car(InetAddress.getByName(args.length > 0 ? args[0] : "127.0.0.1"),
                args.length > 1 ? Float.parseFloat(args[1]) : 11.1f);
        car.start();
        car.serveStream(args.length > 2 ? args[2] : "video/webm");
        Thread.currentThread().join();
    }

    /** Starts announcing, taking commands and, once it has a controller, sending telemetry. */
    public void start() throws IOException {
        socket = new DatagramSocket(COMMAND_PORT);
        Thread receiver = new Thread(this::receive, "car commands");
        receiver.setDaemon(true);
        receiver.start();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                tick();
            }
        }, 0, 1000);
    }

    /** Serves the camera stream with this content type. */
    public void serveStream(String contentType) throws IOException {
        server = HttpServer.create(new InetSocketAddress(STREAM_PORT), 0);
        server.createContext("/stream", exchange -> {
            URI uri = exchange.getRequestURI();
            say("GET " + uri.getRawPath() + "?" + uri.getRawQuery()
                    + " User-Agent: " + exchange.getRequestHeaders().getFirst("User-Agent"));
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, STREAM_BODY.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(STREAM_BODY);
            }
        });
        server.start();
    }

    public void stop() {
        timer.cancel();
        if (socket != null) {
            socket.close();
        }
        if (server != null) {
            server.stop(0);
        }
    }

    /** Each line that the car printed. */
    public List<String> heard() {
        return heard;
    }

    private void say(String line) {
        heard.add(line);
        System.out.println("car: " + line);
    }

    private void tick() {
        try {
            byte[] announce = {'x', 'q'};
            socket.send(new DatagramPacket(announce, announce.length, controller, ANNOUNCE_PORT));
            SocketAddress to = controlledBy;
            if (to != null) {
                ByteBuffer frame = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
                frame.put(new byte[] {(byte) 0xcd, (byte) 0xeb, (byte) 0xd7, 0x10}).putFloat(16, voltage);
                socket.send(new DatagramPacket(frame.array(), frame.capacity(), to));
            }
        } catch (IOException e) {
            say("not sent: " + e);
        }
    }

    private void receive() {
        byte[] buffer = new byte[64];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
            while (true) {
                socket.receive(packet);
                int length = packet.getLength();
                if (length == 2 && buffer[0] == 0 && buffer[1] == 0) {
                    controlledBy = packet.getSocketAddress();
                    say("handshake from " + controlledBy);
                } else if (length == 6 && buffer[0] == (byte) 0xcd && buffer[1] == (byte) 0xeb
                        && buffer[2] == (byte) 0xd7 && buffer[3] == 0x02) {
                    say(command(buffer[4], buffer[5]));
                } else {
                    say("unknown datagram of " + length + " bytes");
                }
            }
        } catch (IOException closed) {
            // stop() closed the socket.
        }
    }

    private static String command(byte command, byte speed) {
        int at = "fbcds".indexOf(command);
        if (at >= 0) {
            return COMMANDS[at] + " " + (speed & 0xff);
        }
        return command == 'P' && speed == 'D' ? "power off" : "unknown command " + command + " " + speed;
    }
}
