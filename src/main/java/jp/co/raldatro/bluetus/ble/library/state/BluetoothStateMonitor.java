/*
 * Tracks whether Bluetooth is unsupported, off or on, and caches whether a location permission is
 * granted. The constructor registers a receiver for adapter state broadcasts, then reads the
 * current state once. Broadcasts and direct updateState calls both pass through the same change
 * check, so the listener hears only actual transitions. dispose unregisters the receiver and
 * resets the state to Unknown.
 */
package jp.co.raldatro.bluetus.ble.library.state;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import jp.co.raldatro.bluetus.ble.library.type.BluetoothState;

/**
 * Bluetoothの状態を監視し続けるクラス
 *
 */
public final class BluetoothStateMonitor
{
    private Context context;
    /**
     * Starts as Unknown and is returned to Unknown only by dispose.
     */
    private BluetoothState state;
    private BroadcastReceiver receiver;

    /**
     * 状態の監視ステータス
     *
     */
    public interface StateListener
    {
        void onUpdateBluetoothState(BluetoothState state);
    }

    private StateListener listener;
    private boolean locationPermitted = false;

    public BluetoothStateMonitor(Context context)
    {
        this.context = context;
        state = BluetoothState.Unknown;

        // 状態を受け取るレシーバをセットする
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    Bundle b = intent.getExtras();
                    int extra = b.getInt(BluetoothAdapter.EXTRA_STATE);
                    // Every state other than STATE_ON counts as off, so STATE_TURNING_ON and
                    // STATE_TURNING_OFF both report PoweredOff. A missing extra reads as 0, which
                    // is also not STATE_ON.
                    if (extra != BluetoothAdapter.STATE_ON) {
                        // STATE_ON以外はすべてPoweredOffにまとめる
                        updateState(BluetoothState.PoweredOff);
                    } else {
                        updateState(BluetoothState.PoweredOn);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(receiver, filter);

        // 位置情報取得が許可されているかを確認する
        refreshLocationPermission();

        BluetoothManager manager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        // This stays NotSupported when there is no BluetoothManager or no adapter.
        BluetoothState newState = BluetoothState.NotSupported;

        if (manager != null)
        {
            BluetoothAdapter adapter = manager.getAdapter();
            if (adapter != null)
            {
                // BLEが使えるかを確認する
                if (!isBleSupported())
                {
                    newState = BluetoothState.NotSupported;
                }
                else
                {
                    // Bluetoothが使える場合はON/OFFを確認する
                    newState = adapter.isEnabled() ? BluetoothState.PoweredOn : BluetoothState.PoweredOff;
                }
            }
        }

        // No listener can be set yet inside the constructor, so this only moves the state from
        // Unknown to the detected value.
        updateState(newState);
    }

    /**
     * 現在のBluetoothの状態を返す
     * @return
     */
    public BluetoothState getState()
    {
        return state;
    }

    /**
     * ACCESS_COARSE_LOCATION または ACCESS_FINE_LOCATION の許可があるかを再確認する
     */
    public void refreshLocationPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Either the coarse or the fine grant is enough.
            locationPermitted = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED));
        }
        else {
            // Below M, permissions are granted at install time, so they are treated as granted
            // here.
            locationPermitted = true;  // M未満は常にtrue
        }
    }

    /**
     * Bluetoothの状態を通知するリスナーを登録
     * @param listener
     */
    public void setListener(StateListener listener)
    {
        this.listener = listener;
        if (listener != null)
        {
            // A new listener immediately receives the current state, even if it is Unknown, so
            // callers need not also call getState.
            listener.onUpdateBluetoothState(state);
        }
    }

    /**
     * 状態を更新して変化ありならリスナーを呼び出す
     * @param newState
     */
    public void updateState(BluetoothState newState)
    {
        // Equal states are ignored. For example, TURNING_OFF followed by OFF maps to PoweredOff
        // twice but produces a single callback.
        if (state == newState)
        {
            // 変化なし
            return;
        }
        state = newState;
        if (listener != null)
        {
            listener.onUpdateBluetoothState(newState);
        }
    }

    /**
     * 位置情報の許可があるかをかえす
     * @return
     */
    public boolean hasLocationPermission()
    {
        // This cached value changes only in refreshLocationPermission, so call that again after
        // the user answers a permission request.
        return locationPermitted;
    }

    public void dispose()
    {
        // The state is reset without notifying the listener, and the listener stays registered.
        state = BluetoothState.Unknown;
        if (receiver != null)
        {
            context.unregisterReceiver(receiver);
            // Clearing the field makes a second dispose do nothing instead of unregistering again.
            receiver = null;
        }
    }

    /**
     * デバイスがBLEをサポートしているかを確認
     *
     * @return 利用できるならtrue
     */
    public boolean isBleSupported()
    {
        // Without a context, BLE is reported as unavailable.
        if (context == null)
        {
            return false;
        }

        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
}
