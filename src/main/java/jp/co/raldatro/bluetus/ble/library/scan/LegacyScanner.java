/*
 * Scans through the adapter's older startLeScan call and passes each result straight to the
 * peripheral listener. The stored scan mode is never read here. A start failure is reported as
 * Unknown through a posted Runnable.
 */
package jp.co.raldatro.bluetus.ble.library.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import jp.co.raldatro.bluetus.ble.library.type.ScanFailedReason;

/**
 * BluetoothAdapter.startLeScan によるスキャン
 *
 */
public final class LegacyScanner extends BleScanner
{
    private Handler handler;

    public LegacyScanner(BluetoothAdapter adapter, PeripheralListener peripheralListener)
    {
        super(adapter, peripheralListener);
        // A Handler built without a Looper argument binds to the calling thread's looper, so the
        // constructor must run on a thread that has one.
        handler = new Handler();
    }

    // スキャン
    @Override
    public final void setScanning(boolean yesOrNo)
    {
        if (yesOrNo)
        {
            // startLeScan returns false when the scan cannot start. The error is posted to the
            // handler, so the error listener runs later rather than inside setScanning.
            if (!adapter.startLeScan(leScanCallback))
            {
                if (errorListener != null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            errorListener.onHappenScanningError(ScanFailedReason.Unknown);
                        }
                    });
                }
            }
        }
        else
        {
            // Stopping needs the same callback instance that was passed at start, which is why the
            // callback is kept in a field.
            adapter.stopLeScan(leScanCallback);
        }
    }

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback()
    {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
        {
            // The listener is null after stop, so results delivered during shutdown are ignored.
            if (peripheralListener != null)
            {
                peripheralListener.onFoundPeripheral(device, rssi, scanRecord);
            }
        }
    };
}
