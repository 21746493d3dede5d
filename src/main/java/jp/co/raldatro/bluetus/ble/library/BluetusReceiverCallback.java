/*
 * Receives the events BluetusReceiver forwards: decoded beacons, failures to start scanning, and
 * Bluetooth state changes.
 */
package jp.co.raldatro.bluetus.ble.library;

import android.util.SparseArray;

import java.util.Date;

import jp.co.raldatro.bluetus.ble.library.type.BluetoothState;
import jp.co.raldatro.bluetus.ble.library.type.ScanFailedReason;

public interface BluetusReceiverCallback {
    /**
     * key is the beacon ID from slot KEY_FOR_ID.
     */
    void onDiscoverBluetus(BluetusReceiver receiver, String key, int rssi, Date receivedTime, SparseArray<Object> packet);
    void onFailToStartScanning(BluetusReceiver receiver, ScanFailedReason reason);
    void onUpdateBluetoothState(BluetusReceiver receiver, BluetoothState state);
}
