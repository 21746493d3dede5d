/*
 * Concrete BleReceive that converts each string field array into typed values in a SparseArray. It
 * forwards that map, scan failures and Bluetooth state changes to an optional
 * BluetusReceiverCallback. With no callback set, discoveries are dropped before any parsing.
 * Setting a callback reports the current Bluetooth state to it at once. Release clears the
 * callback before the base resources are freed.
 */
package jp.co.raldatro.bluetus.ble.library;

import android.content.Context;
import android.util.SparseArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.raldatro.bluetus.ble.library.packet.BeaconPacket;
import jp.co.raldatro.bluetus.ble.library.packet.DateFormatter;
import jp.co.raldatro.bluetus.ble.library.type.BluetoothState;
import jp.co.raldatro.bluetus.ble.library.type.ScanFailedReason;

/**
 * BLE受信を行い、BLEサービスのイベントを通知するクラス。
 */
public class BluetusReceiver extends BleReceive {
    /**
     * A single SimpleDateFormat is shared by every instance, both for parsing fields and for
     * formatDate.
     */
    private static final SimpleDateFormat dateFormat = DateFormatter.create();
    private BluetusReceiverCallback callback;

    /**
     * @param context このアプリケーションのコンテキスト。
     * @param appkey 復号キー (32文字)
     */
    public BluetusReceiver(Context context, String appkey) {
        this(context, appkey, null);
    }

    /**
     * @param context このアプリケーションのコンテキスト。
     * @param appkey 復号キー (32文字)
     * @param callback コールバックを受け取る先
     */
    public BluetusReceiver(Context context, String appkey, BluetusReceiverCallback callback) {
        super(context, appkey);
        // The field is assigned after super() returns; the base constructor posts its state
        // listener, so no state event reaches this class first.
        this.callback = callback;
    }

    public static String formatDate(Date date) {
        return dateFormat.format(date);
    }

    @Override
    protected void discoveredMsg(String[] tmplist) {
        if (callback == null) {
            return;
        }

        SparseArray<Object> result = new SparseArray<>();

        String id = tmplist[KEY_FOR_ID];
        result.put(KEY_FOR_ID, id);

        // RSSI, tx power index and error status are parsed without a guard, so a non-numeric value
        // throws NumberFormatException out of this method.
        int rssi = Integer.parseInt(tmplist[KEY_FOR_RSSI]);
        result.put(KEY_FOR_RSSI, rssi);

        Date time;

        try {
            time = dateFormat.parse(tmplist[KEY_FOR_RECEIVED_TIME]);
        } catch (ParseException e) {
            // An unparseable received time is replaced with the current clock, so the callback
            // always gets a non-null time.
            time = new Date(System.currentTimeMillis());
        }

        result.put(KEY_FOR_RECEIVED_TIME, time);

        // Only "1" sets true; any other value leaves the key absent rather than false.
        if (tmplist[KEY_FOR_LOW_BATTERY].equals("1")) {
            result.put(KEY_FOR_LOW_BATTERY, true);
        }

        result.put(KEY_FOR_TX_POWER_INDEX, Integer.parseInt(tmplist[KEY_FOR_TX_POWER_INDEX]));

        // An empty channel string leaves the key absent, which BluetusInfoStorage.update treats as
        // removal.
        if (!tmplist[KEY_FOR_ADV_CHANNEL].equals("")) {
            result.put(KEY_FOR_ADV_CHANNEL, Integer.parseInt(tmplist[KEY_FOR_ADV_CHANNEL]));
        }

        result.put(KEY_FOR_ERROR_STATUS, Integer.parseInt(tmplist[KEY_FOR_ERROR_STATUS]));

        if (tmplist[KEY_FOR_LATITUDE].length() != 0) {
            double lat = Double.parseDouble(tmplist[KEY_FOR_LATITUDE]);
            result.put(KEY_FOR_LATITUDE, lat);
        }

        if (tmplist[KEY_FOR_LONGITUDE].length() != 0) {
            double lon = Double.parseDouble(tmplist[KEY_FOR_LONGITUDE]);
            result.put(KEY_FOR_LONGITUDE, lon);
        }

        if (tmplist[KEY_FOR_URL].length() != 0) {
            result.put(KEY_FOR_URL, tmplist[KEY_FOR_URL]);
        }

        // A local time that fails to parse is silently left out, so update keeps the previous
        // local-time group.
        try {
            Date ltv = dateFormat.parse(tmplist[KEY_FOR_LOCAL_TIME]);
            result.put(KEY_FOR_LOCAL_TIME, ltv);
        } catch (ParseException e) {

        }

        if (tmplist[KEY_FOR_ELAPSED_HOUR].length() != 0) {
            int eh = Integer.parseInt(tmplist[KEY_FOR_ELAPSED_HOUR]);
            result.put(KEY_FOR_ELAPSED_HOUR, eh);
        }

        if (tmplist[KEY_FOR_BATTERY_VOLTAGE].length() != 0) {
            double bat = Double.parseDouble(tmplist[KEY_FOR_BATTERY_VOLTAGE]);
            result.put(KEY_FOR_BATTERY_VOLTAGE, bat);
        }

        if (tmplist[KEY_FOR_ADV_COUNT].length() != 0) {
            int ac = Integer.parseInt(tmplist[KEY_FOR_ADV_COUNT]);
            result.put(KEY_FOR_ADV_COUNT, ac);
        }

        int len = tmplist[KEY_FOR_FREE_BYTES].length();

        if (len != 0) {
            // The byte length is half the string length; for example, an 8-character field gives 4
            // bytes.
            byte[] fb = BeaconPacket.convert(tmplist[KEY_FOR_FREE_BYTES], len / 2);
            result.put(KEY_FOR_FREE_BYTES, fb);
        }

        // The id, RSSI and time are passed both as arguments and inside result.
        callback.onDiscoverBluetus(this, id, rssi, time, result);
    }

    @Override
    protected void onScanFailed(ScanFailedReason reason) {
        if (callback == null) {
            return;
        }

        callback.onFailToStartScanning(this, reason);
    }

    @Override
    protected void onUpdateBluetoothState(BluetoothState state) {
        if (callback == null) {
            return;
        }

        callback.onUpdateBluetoothState(this, state);
    }

    @Override
    public void releaseBleReceive() {
        // Clearing the callback first means the state report inside setCallback finds it null, so
        // no event fires during release.
        setCallback(null);
        super.releaseBleReceive();
    }

    public void requestToUpdateBluetoothState() {
        onUpdateBluetoothState(getBluetoothState());
    }

    public void setCallback(BluetusReceiverCallback callback) {
        this.callback = callback;
        // Pushes the current state immediately, so a newly attached callback does not wait for the
        // next change.
        requestToUpdateBluetoothState();
    }
}
