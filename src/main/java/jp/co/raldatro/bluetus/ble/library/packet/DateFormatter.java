/*
 * Serves as the base of both cipher parsers and owns the key, the cipher transformation name and
 * the single BeaconPacket that each parser instance refills. Subclasses check frames with
 * checksum, turn ciphertext into plaintext with decrypt, and then call one or more decode*
 * methods. Each decode* method switches on its slot group in the packet before storing values. One
 * static date formatter is shared by decodeTimestamp and by any caller of create.
 */
package jp.co.raldatro.bluetus.ble.library.packet;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DateFormatter {

    private static final SimpleDateFormat dateFormat;
    static {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     * Adds the bytes as signed values and keeps the low 8 bits, skipping the checksum byte itself.
     * For example, {0x01, 0x02, X, 0x03} with index 2 gives 6, and {0x01, (byte) 0xFF} gives 0.
     */
    protected static int checksum(byte[] bytes, int index) {
        int sum = 0;
        for (int i = 0; i < bytes.length; ++i) {
            if (i != index) { sum += bytes[i]; }
        }
        return sum & 0xFF;
    }

    public static SimpleDateFormat create() {
        return dateFormat;
    }

    private String keyAlgorithm;
    private byte[] key;
    private String cipherName;
    protected BeaconPacket packet;

    public DateFormatter(byte[] key, String cipherName) {
        packet = new BeaconPacket();
        this.key = key;
        this.cipherName = cipherName;
        // The first three characters of the transformation name serve as the key algorithm, so
        // "AES/ECB/NoPadding" yields "AES"; a name shorter than three characters throws here.
        this.keyAlgorithm = cipherName.substring(0, 3);
    }

    /**
     * Builds a fresh Cipher on every call, so no cipher state carries between frames. Any of the
     * caught setup or decryption failures returns null, which both parsers treat as a rejected
     * frame.
     */
    protected final byte[] decrypt(byte[] contents) {
        SecretKeySpec keySpec = new SecretKeySpec(key, keyAlgorithm);

        try {
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return cipher.doFinal(contents);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected final void decodeLocation(byte[] contents) {
        packet.enableLocation(true);
        ByteBuffer buffer = ByteBuffer.wrap(contents, 0, 8);
        buffer.position(0);
        int latitude = buffer.getInt();
        int longitude = buffer.getInt();
        // Coordinates are signed big-endian millionths of a degree, so 35681236 becomes 35.681236.
        // Out-of-range values flag the packet instead and leave both coordinates at the 0.0 set by
        // reset.
        if (latitude > 90000000 || latitude < -90000000 || longitude > 180000000 || longitude < -180000000) {
            packet.markInvalid(-1);
        } else {
            packet.setLocation((latitude / 1e6), (longitude / 1e6));
        }
    }

    protected final void decodeTimestamp(byte[] contents) {
        packet.enableTimestamp(true);
        // The 9-byte layout is: year minus 2000, month, day, hour, minute, a 2-byte unsigned
        // elapsed-hours count, one battery-voltage byte and one advert-count byte.
        ByteBuffer buffer = ByteBuffer.wrap(contents, 0, 9);
        buffer.position(0);
        int year = 2000 + (0xFF & buffer.get());
        int month = 0xFF & buffer.get();
        int day = 0xFF & buffer.get();
        int hour = 0xFF & buffer.get();
        int min = 0xFF & buffer.get();
        Date date = null;
        try {
            date = dateFormat.parse(String.format("%4d-%2d-%2d %2d:%2d:00.000", year, month, day, hour, min));
        } catch (ParseException e) {
            // If parsing fails, date stays null and fill writes "" for the time.
            e.printStackTrace();
        }
        // Masking makes the two-byte count unsigned, so 0xFF 0xFF reads as 65535 rather than -1.
        int elapsedHours = 0xFFFF & buffer.getShort();
        double batteryVoltage = (0xFF & buffer.get());
        // Scales the byte linearly to 0–3.6: 255 gives 3.6 and 128 gives about 1.807.
        batteryVoltage = batteryVoltage * 3.6 / 0xFF;
        int advCount = 0xFF & buffer.get();

        packet.setLocalTime(date);
        packet.setElapsedHours(elapsedHours);
        packet.setBatteryVoltage(batteryVoltage);
        packet.setAdvCount(advCount);
    }

    protected final void decodeUrl(byte[] contents) {
        packet.enableUrl(true);
        // Decodes with the platform default charset, and trim also drops zero bytes, so a short
        // URL padded with 0x00 comes out without the padding.
        String url = new String(contents).trim();
        packet.setUrl(url);
    }

    protected final void decodeRawData(byte[] contents) {
        packet.enableRawData(true);
        packet.setRawData(contents);
    }
}
