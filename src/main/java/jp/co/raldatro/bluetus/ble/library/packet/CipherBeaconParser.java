/*
 * Validates and decrypts one 25-byte frame, then loads the shared packet with device id, transmit
 * power, location and URL. matches is a cheap pre-check on the length and on the first two bytes
 * read big-endian. parse then checks byte 4, the checksum and a device-id echo inside the
 * ciphertext.
 */
package jp.co.raldatro.bluetus.ble.library.packet;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class CipherBeaconParser extends DateFormatter {

    public static boolean matches(byte[] header) {
        if (header.length != 25) { return false; }
        ByteBuffer buffer = ByteBuffer.wrap(header, 0, 2);
        return buffer.getShort() == 0x425A;
    }

    public CipherBeaconParser(byte[] key, String cipherName) {
        super(key, cipherName);
    }

    /**
     * Expects a 25-byte frame that has already passed matches, because shorter input throws
     * here. The same packet instance is returned on every call.
     */
    public final BeaconPacket parse(byte[] bytes) {
        // Byte 4 must be zero, and byte 2 must equal the sum of every other byte masked to 8 bits.
        if (bytes[4] != 0x00 || (0xFF & bytes[2]) != checksum(bytes, 2)) {
            return null;
        }

        byte[] encrypted = Arrays.copyOfRange(bytes, 9, 25);
        byte[] decrypted = decrypt(encrypted);
        if (decrypted == null) {
            return null;
        }

        byte[] deviceIdA = Arrays.copyOfRange(bytes, 6, 9);
        byte[] deviceIdB = Arrays.copyOfRange(decrypted, 13, 16);
        // The clear id in bytes 6–8 must reappear in decrypted bytes 13–15, so a frame decrypted
        // with the wrong key is rejected.
        if (Arrays.equals(deviceIdA, deviceIdB)) {
            int id = -1;
            try {
                id = Integer.parseInt(BeaconPacket.bytesToHex(deviceIdB), 16);
            } catch (NumberFormatException e) {
                return null;
            }
            packet.reset();
            // Byte 5 prints as two hex digits and the three id bytes as a six-digit decimal, so
            // 0x12 with 00 01 2C gives 12000300.
            packet.setDeviceId(String.format("%02X%06d", bytes[5], id));
            packet.setTxPowerIndex((byte) ((0xF0 & bytes[3]) >> 4));
            decodeLocation(decrypted);
            decodeUrl(Arrays.copyOfRange(decrypted, 8, 13));
            return packet;
        }
        return null;
    }
}
