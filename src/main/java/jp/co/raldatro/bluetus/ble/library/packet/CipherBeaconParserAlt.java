/*
 * Handles the 22-byte frame variant. After the checksum gate it decrypts bytes 6–21 and confirms a
 * fixed three-byte signature in the plaintext. It then fills the shared packet with id, channel,
 * power and battery state, plus one content block chosen by a type code. Here the whole device id
 * comes from the decrypted data.
 */
package jp.co.raldatro.bluetus.ble.library.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class CipherBeaconParserAlt extends DateFormatter {

    public static boolean matches(byte[] header) {
        if (header.length != 22) { return false; }
        ByteBuffer buffer = ByteBuffer.wrap(header, 0, 2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // This is a little-endian read, so byte 0 must be 0x0B and byte 1 must be 0x01.
        return buffer.getShort() == 0x010B;
    }

    private static final byte[] signature = new byte[] { (byte) 0x9C, (byte) 0xDC, (byte) 0x6B };

    public CipherBeaconParserAlt(byte[] key, String cipherName) {
        super(key, cipherName);
    }

    public final BeaconPacket parse(byte[] bytes) {
        if (bytes[4] != 0x00 || (0xFF & bytes[2]) != checksum(bytes, 2)) {
            return null;
        }

        // The low 7 bits of byte 5 select which decoder runs; the top bit is the low-battery flag.
        int type = bytes[5] & 0x7F;
        // Unknown types are rejected before any decryption work.
        if (type != 0x01 && type != 0x04 && type != 0x05 && type != 0x06) {
            return null;
        }

        byte[] encrypted = Arrays.copyOfRange(bytes, 6, 22);
        byte[] decrypted = decrypt(encrypted);
        if (decrypted == null) {
            return null;
        }
        
        if (Arrays.equals(signature, Arrays.copyOfRange(decrypted, 13, 16))) {
            int id = -1;
            try {
                // Decrypted bytes 10–12 form the id number, and decrypted byte 9 becomes its
                // two-hex-digit prefix in the device id.
                id = Integer.parseInt(BeaconPacket.bytesToHex(Arrays.copyOfRange(decrypted, 10, 13)), 16);
            } catch (NumberFormatException e) {
                return null;
            }

            packet.reset();

            int advChannel = -1;
            // Any other value in the low nibble leaves advChannel at -1, which fill writes as "".
            switch (bytes[3] & 0x0F) {
                case 0x01: advChannel = 37; break;
                case 0x02: advChannel = 38; break;
                case 0x03: advChannel = 39; break;
            }

            packet.setDeviceId(String.format("%02X%06d", decrypted[9], id));
            packet.setAdvChannel(advChannel);
            packet.setTxPowerIndex((byte) ((bytes[3] & 0xF0) >> 4));

            // Shifting the signed byte keeps its sign bits, so masking with 0x01 isolates bit 7;
            // for example, 0x85 gives true and type 5.
            boolean lowBattery = ((bytes[5] >> 7) & 0x01) == 0x01;
            packet.setLowBattery(lowBattery);

            // The first nine decrypted bytes go to whichever decoder the type selects.
            byte[] contents = Arrays.copyOfRange(decrypted, 0, 9);

            switch (type) {
                case 1: decodeLocation(contents); break;
                case 4: decodeTimestamp(contents); break;
                case 5: decodeUrl(contents); break;
                case 6: decodeRawData(contents); break;
            }

            return packet;
        }

        return null;
    }
}
