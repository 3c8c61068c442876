// Stands in for an NTP server: answers SNTP client requests on this machine's loopback address with its own clock.
package localserver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class NtpResponder implements Runnable {

    /** Seconds from 1900-01-01 (NTP's epoch) to 1970-01-01. */
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    private final DatagramSocket socket;

    private NtpResponder(DatagramSocket socket) {
        this.socket = socket;
    }

    /** Binds the loopback address on the port (123 for the app's NtpClient) and answers until stop(). */
    public static NtpResponder start(int port) throws SocketException {
        NtpResponder responder = new NtpResponder(
                new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)));
        Thread thread = new Thread(responder, "ntp-responder");
        thread.setDaemon(true);
        thread.start();
        return responder;
    }

    public void stop() {
        socket.close();
    }

    @Override
    public void run() {
        byte[] request = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(request, request.length);
                socket.receive(packet);
                long receiveTime = System.currentTimeMillis();
                // Only client requests (mode 3) are answered.
                if (packet.getLength() < 48 || (request[0] & 0x07) != 3) {
                    continue;
                }
                byte[] reply = new byte[48];
                reply[0] = (byte) ((request[0] & 0x38) | 4); // no leap warning, the client's version, mode 4 (server)
                reply[1] = 1;                                  // stratum 1: its own reference clock
                reply[2] = request[2];                         // poll interval as asked
                reply[3] = (byte) -20;                         // precision about 1 microsecond
                reply[12] = 'L';
                reply[13] = 'O';
                reply[14] = 'C';
                reply[15] = 'L';
                writeTimestamp(reply, 16, receiveTime);        // reference time
                System.arraycopy(request, 40, reply, 24, 8);   // originate = the client's transmit time
                writeTimestamp(reply, 32, receiveTime);
                writeTimestamp(reply, 40, System.currentTimeMillis());
                socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void writeTimestamp(byte[] buffer, int offset, long millis) {
        long seconds = millis / 1000 + OFFSET_1900_TO_1970;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
            buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }
}
