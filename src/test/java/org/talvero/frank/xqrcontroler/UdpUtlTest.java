/*
 * Sends hand-made telemetry datagrams to port 10001, the first port given to Udp_init of a UdpUtl
 * of its own. It checks that the UdpUtl joins a split frame, starts over at a header, stores the
 * voltage in PowerData and reports the link up.
 */
package org.talvero.frank.xqrcontroler;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** The telemetry framing: CD EB D7, a length byte, then the payload, whose bytes 12..15 are the voltage. */
public class UdpUtlTest extends AppTestBase {

    /**
     * The length byte 0x10 gives 16 payload bytes, so the voltage fills the last four.
     */
    private static final byte[] HEADER = {(byte) 0xcd, (byte) 0xeb, (byte) 0xd7, 0x10};
    /** Payload bytes 12..15: 11.1f, little-endian. */
    private static final byte[] VOLTAGE = {(byte) 0x9a, (byte) 0x99, 0x31, 0x41};

    private final UdpUtl udp = new UdpUtl();

    @Test
    public void joinsAFrameSplitOverTwoDatagramsAndReportsTheLinkUp() throws Exception {
        // The first datagram carries 8 payload bytes and the second the other 8: four zeros, then
        // the voltage.
        receive(concat(HEADER, new byte[8]), concat(new byte[4], VOLTAGE));
        await(() -> XQRControlerApplication.PowerData == 11.1f, "the voltage of the split frame");
        await(() -> CONNECTED_TOAST.equals(ShadowToast.getTextOfLatestToast()), "the link reported up");
    }

    @Test
    public void restartsTheFrameAtAHeader() throws Exception {
        // The second header drops the 3 bytes before it; 12 zeros and the voltage then fill its 16
        // bytes.
        receive(concat(HEADER, new byte[] {1, 2, 3}, HEADER, new byte[12], VOLTAGE));
        await(() -> XQRControlerApplication.PowerData == 11.1f, "the voltage of the restarted frame");
        assertEquals(true, XQRControlerApplication.ConnectStatus);
    }

    @After
    public void closeReceiver() {
        // JUnit runs this before the base class's @After.
        udp.Dispose();
    }

    private void receive(byte[]... datagrams) throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        udp.Udp_init((XQRControlerApplication) activity.getApplication(), 10001, 20001, loopback);
        udp.DoReceive();
        try (DatagramSocket sender = new DatagramSocket()) {
            for (byte[] datagram : datagrams) {
                sender.send(new DatagramPacket(datagram, datagram.length, loopback, 10001));
            }
        }
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
