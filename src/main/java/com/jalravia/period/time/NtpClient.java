package com.jalravia.period.time;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * One-shot SNTP client. The getters hold meaningful values only after requestTime has returned
 * true.
 */
public class NtpClient {

    private long roundTripDelay;
    private long elapsedAtSync;
    private long ntpTime;

    public boolean requestTime(String host, int timeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // The timeout is in milliseconds and bounds the receive. A lost reply throws, and the
            // method returns false.
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[NTP_MESSAGE_LENGTH];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);

            /** 设置第一个字节 */

            buffer[0] = LI_NO_WARNING | VERSION_3 | MODE_CLIENT;

            // Wall-clock send time. elapsedRealtime measures the round trip, so a clock change
            // during the request does not skew it.
            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();

            // The server echoes this transmit timestamp back as the originate timestamp.
            writeTimestamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);

            socket.send(request);

            // read the response
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            // The reply overwrites the request in the same buffer.
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            // The receive time is the send time plus monotonic elapsed time, not a second
            // wall-clock read.
            long responseTime = requestTime + (responseTicks - requestTicks);

            // extract the results
            long originateTime = readTimestamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimestamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimestamp(buffer, TRANSMIT_TIME_OFFSET);
            // Offset is ((T2-T1)+(T3-T4))/2. Example: T1=1000, T2=1600, T3=1610, T4=1220 gives
            // (600+390)/2=495, so ntpTime=1220+495=1715.
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            ntpTime = responseTime + clockOffset;
            elapsedAtSync = responseTicks;
            // Round trip minus server processing time: (1220-1000)-(1610-1600)=210 ms.
            roundTripDelay = (responseTicks - requestTicks) - (transmitTime - receiveTime);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return true;
    }

    public long getTime() {
        return ntpTime;
    }

    public long getElapsedAtSync() {
        return elapsedAtSync;
    }

    public long getRoundTripDelay() {
        return roundTripDelay;
    }

    // number of seconds between Jan 1, 1900 and Jan 1, 1970
    // 70 years plus 17 leap days
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    // leap second indicator
    private static final int LI_NONE = 0x00; // no seconds

    private static final int LI_NO_WARNING = LI_NONE;

    // version identifier
    private static final int VERSION_3 = 0x18; // version 3

    // mode
    private static final int MODE_CLIENT = 0x03; // client mode


    // port number
    private static final int NTP_PORT = 123;

    // number of bytes in an NTP request/response
    private static final int NTP_MESSAGE_LENGTH = 48;

    // defines several offsets in a parsed NTP packet
    // buffer byte index = offset of NTP integer seconds + offset of bytes in
    // integer seconds
    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;

    /*NTP packet
     0                   1                   2                   3
     0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     |LI | VN  |Mode |    Stratum    |     Poll      |   Precision   |
     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     |                            Root Delay                         |
     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     |                         Root Dispersion                       |
     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     |                          Reference ID                         |
     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     |                     Reference Timestamp (64)                  |
     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     |                      Origin Timestamp (64)                    |
     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     |                      Receive Timestamp (64)                   |
     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     |                      Transmit Timestamp (64)                  |
     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     |                 Key Identifier (optional) (32)                |
     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     |                                                               |
     |                 Message Digest (optional) (128)               |
     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     *
     * */

    /**
     * Return an unsigned 32-bit integer value in network (big-endian) byte
     * order. {@code IMPORTANT: long is signed}
     *
     * @param buffer the buffer
     * @param offset offset of the first (most significant) byte
     * @return the value
     */
    private long readUnsignedInt(byte[] buffer, int offset) {
        // Java bytes are signed, so 0xF0 reads as -16.
        int b0 = buffer[offset];
        int b1 = buffer[offset + 1];
        int b2 = buffer[offset + 2];
        int b3 = buffer[offset + 3];

        // convert signed bytes to unsigned values
        if ((b0 & 0x80) == 0x80) {
            // (-16 & 0x7f) + 0x80 = 0x70 + 0x80 = 240, which is the unsigned value.
            b0 = (b0 & 0x7f) + 0x80;
        }
        if ((b1 & 0x80) == 0x80) {
            b1 = (b1 & 0x7f) + 0x80;
        }
        if ((b2 & 0x80) == 0x80) {
            b2 = (b2 & 0x7f) + 0x80;
        }
        if ((b3 & 0x80) == 0x80) {
            b3 = (b3 & 0x7f) + 0x80;
        }

        // The bytes are shifted as long so that values of 2^31 and above stay positive.
        return ((long) b0 << 24) + ((long) b1 << 16) + ((long) b2 << 8) + b3;
    }

    /**
     * Read the NTP timestamp at the given offset in the buffer and return it as
     * a system time (milliseconds since January 1, 1970).
     */
    private long readTimestamp(byte[] buffer, int offset) {
        // NTP seconds count from 1900. Subtracting 25567 days, which is 2208988800 s, gives Unix
        // seconds.
        long seconds = readUnsignedInt(buffer, offset) - OFFSET_1900_TO_1970;
        long fraction = readUnsignedInt(buffer, offset + 4);
        // The fraction is in units of 2^-32 s; for example, 0x80000000 gives 500 ms.
        return (seconds * 1000 + (fraction * 1000) / 0x100000000L);
    }

    private void writeTimestamp(byte[] buffer, int offset, long time) {
        // consider offset for number of seconds
        // between Jan 1, 1900 and Jan 1, 1970
        long seconds = time / 1000;
        // For example, time 1234 gives seconds 1 and milliseconds 234.
        long milliseconds = time - seconds * 1000;
        seconds += OFFSET_1900_TO_1970;

        // write seconds in big endian format
        buffer[offset++] = (byte) (seconds >> 24);
        buffer[offset++] = (byte) (seconds >> 16);
        buffer[offset++] = (byte) (seconds >> 8);
        // Each byte cast keeps the low 8 bits of its shifted value.
        buffer[offset++] = (byte) (seconds >> 0);

        // Converts milliseconds to 2^-32 s units: 500 gives 0x80000000.
        long fraction = milliseconds * 0x100000000L / 1000;
        // write fraction in big endian format
        buffer[offset++] = (byte) (fraction >> 24);
        buffer[offset++] = (byte) (fraction >> 16);
        buffer[offset++] = (byte) (fraction >> 8);
        // low order bits should be random data
        buffer[offset++] = (byte) (Math.random() * 255.0);
    }

}
