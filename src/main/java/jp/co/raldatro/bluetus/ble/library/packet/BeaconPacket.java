/*
 * Collects the values one parser call decodes from a beacon frame and turns them into a row of
 * strings. The expected order is reset, then the setters and enable* switches, then fill with a
 * caller-owned buffer. fill also stamps the current clock time and the receiving-device name into
 * the row. Static helpers convert bytes to upper-case hex, hex back to a fixed-length byte array,
 * and a length-prefixed advertisement into the payload of its 0xFF-typed structure.
 */
package jp.co.raldatro.bluetus.ble.library.packet;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds one decoded beacon reading and renders it as a 17-slot text row through fill. The has*
 * flags decide which groups of slots are filled.
 */
public class BeaconPacket {
    /**
     * Parsers store the high nibble of frame byte 3 here, so the value stays within 0–15.
     */
    private byte txPowerIndex;
    private double latitude;
    private double longitude;
    private int advChannel;
    private String deviceId;
    private boolean lowBattery;
    private byte[] rawData;
    /**
     * Zero means valid; decodeLocation sets -1 through markInvalid for out-of-range coordinates.
     * Slot 6 always shows this value, and any nonzero value blanks the coordinate slots.
     */
    private int errorStatus;

    private Date localTime;
    private int elapsedHours;
    private double batteryVoltage;
    private int advCount;
    private String url;

    /**
     * Each flag opens one slot group in fill: location 7–8, URL 9, timestamp 10–13 and raw data
     * 14. reset clears all four before each reuse.
     */
    private boolean hasLocation;
    private boolean hasTimestamp;
    private boolean hasRawData;
    private boolean hasUrl;

    private SimpleDateFormat dateFormat;

    public BeaconPacket() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        reset();
    }

    /**
     * Negative sentinels (-1 for advChannel, elapsedHours, batteryVoltage and advCount) make fill leave
     * those slots empty. Parsers call this before filling the packet because one instance is
     * reused for every parse.
     */
    public final void reset() {
        txPowerIndex = 0x00;
        latitude = 0.0;
        longitude = 0.0;
        localTime = null;
        elapsedHours = -1;
        batteryVoltage = -1.0;
        advCount = -1;
        url = "";
        advChannel = -1;
        rawData = null;
        lowBattery = false;
        deviceId = "";
        errorStatus = 0;

        hasLocation = false;
        hasTimestamp = false;
        hasRawData = false;
        hasUrl = false;
    }

    public final void setTxPowerIndex(byte txPowerIndex) {
        this.txPowerIndex = txPowerIndex;
    }

    public final void setBatteryVoltage(double value) {
        this.batteryVoltage = value;
    }

    public final void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public final void setAdvChannel(int value) {
        this.advChannel = value;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final void setLocalTime(Date localTime) {
        this.localTime = localTime;
    }

    public final void setLowBattery(boolean lowBattery) {
        this.lowBattery = lowBattery;
    }

    public final void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public final void markInvalid(int errorStatus) {
        this.errorStatus = errorStatus;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setElapsedHours(int elapsedHours) {
        this.elapsedHours = elapsedHours;
    }

    public final void setAdvCount(int advCount) {
        this.advCount = advCount;
    }

    public final void enableLocation(boolean enable) {
        this.hasLocation = enable;
    }

    public final void enableTimestamp(boolean enable) {
        this.hasTimestamp = enable;
    }

    public final void enableRawData(boolean enable) {
        this.hasRawData = enable;
    }

    public final void enableUrl(boolean enable) {
        this.hasUrl = enable;
    }

    /**
     * Writes every slot 0–16 on each call, so the buffer needs at least 17 entries and no value
     * from an earlier row survives; the same array is returned. An rssi outside -128..127 becomes
     * empty, so 200 gives "" and -70 gives "-70".
     */
    public final String[] fill(String[] buffer, int rssi, String device) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());

        buffer[0] = deviceId;
        buffer[1] = (rssi < Byte.MIN_VALUE || rssi > Byte.MAX_VALUE) ? "" : String.valueOf(rssi);
        buffer[2] = dateFormat.format(now.getTime());
        buffer[3] = (advChannel < 0) ? "" : String.valueOf(advChannel);
        buffer[4] = String.valueOf(txPowerIndex);
        buffer[5] = lowBattery ? "1" : "";
        buffer[6] = String.valueOf(errorStatus);

        // The fields are not zero-padded, so 9:05:03 renders as 9時5分3秒; this uses the same clock
        // reading as slot 2.
        buffer[15] = String.format("%d時%d分%d秒", now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
        buffer[16] = device;

        if (hasLocation) {
            // A nonzero error status means the decoded coordinates were out of range, so the latitude
            // and longitude slots are left blank.
            if (errorStatus != 0) {
                buffer[7] = "";
                buffer[8] = "";
            } else {
                // The %+ flag forces a sign, so 35.681236 prints as +35.681236.
                buffer[7] = String.format("%+.6f", latitude);
                buffer[8] = String.format("%+.6f", longitude);
            }
        } else {
            buffer[7] = "";
            buffer[8] = "";
        }

        if (hasUrl) {
            buffer[9] = url;
        } else {
            buffer[9] = "";
        }

        if (hasRawData) {
            buffer[14] = bytesToHex(rawData);
        } else {
            buffer[14] = "";
        }

        if (hasTimestamp) {
            buffer[10] = localTime == null ? "" : dateFormat.format(localTime);
            buffer[11] = (elapsedHours < 0) ? "" : String.valueOf(elapsedHours);
            buffer[12] = batteryVoltage < 0 ? "" : String.format("%.6f", batteryVoltage);
            buffer[13] = (advCount < 0) ? "" : String.valueOf(advCount);
        } else {
            buffer[10] = "";
            buffer[11] = "";
            buffer[12] = "";
            buffer[13] = "";
        }
        return buffer;
    }

    /**
     * Writes two upper-case hex digits per byte, negatives included, so {0x0A, (byte) 0xFF} gives
     * 0AFF, and null gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) { return ""; }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * Reads two characters per byte into a zero-filled array of desiredLength, so "0A1B" with
     * length 4 gives {0x0A, 0x1B, 0, 0}. An odd-length string or one longer than twice
     * desiredLength throws IndexOutOfBoundsException, and a non-hex digit throws
     * NumberFormatException.
     */
    public static byte[] convert(String hex, int desiredLength) throws NumberFormatException, IndexOutOfBoundsException, IllegalArgumentException {
        if (desiredLength <= 0) { throw new IllegalArgumentException("desiredLength <= 0"); }

        byte[] bytes = new byte[desiredLength];
        for (int i = 0; i < hex.length(); i += 2) {
            char c1 = hex.charAt(i);
            char c2 = hex.charAt(i + 1);
            int byteVal = (Integer.parseInt(String.valueOf(c1), 16) << 4) + Integer.parseInt(String.valueOf(c2), 16);
            bytes[i / 2] = (byte) byteVal;
        }
        return bytes;
    }

    // Walks length-prefixed structures and returns the payload of the first one whose type byte is 0xFF.
    public static byte[] convert(byte[] data, int offset) {
        try {
            int len = -1;

            for (int i = 0; i < data.length; ++i) {
                if(len < 0) {
                    len = data[i] & 0xFF;
                    // A zero length byte ends the walk and the method returns null.
                    if(len == 0) { break; }
                } else {
                    if(0xFF == (data[i] & 0xFF)) {
                        // The length counts the type byte plus the payload, so the payload runs
                        // from i + 1 up to i + len: {0x03, 0xFF, 0xAA, 0xBB} returns {0xAA, 0xBB}.
                        return Arrays.copyOfRange(data, i + 1, i + len);
                    }

                    // Skips the rest of a non-matching structure; with the loop's ++i the index
                    // lands on the next length byte, so a type at index 1 with len 3 moves i to 3,
                    // then to 4.
                    i += --len;
                    len = -1;
                }
            }
        } catch(IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return null;
    }
}
