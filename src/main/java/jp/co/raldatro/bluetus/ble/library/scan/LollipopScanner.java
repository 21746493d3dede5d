/*
 * Scans through BluetoothLeScanner with no filters. The stored ScanMode is turned into
 * ScanSettings, and each result is forwarded to the peripheral listener with its RSSI and raw
 * advertisement bytes. Numeric failure codes are mapped onto ScanFailedReason for the error
 * listener.
 */
package jp.co.raldatro.bluetus.ble.library.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import java.util.ArrayList;

import jp.co.raldatro.bluetus.ble.library.type.ScanFailedReason;

/**
 * BluetoothLeScanner によるスキャン
 *
 */
public final class LollipopScanner extends BleScanner
{
    public LollipopScanner(BluetoothAdapter adapter, PeripheralListener peripheralListener)
    {
        super(adapter, peripheralListener);
    }

    /**
     * スキャンを開始・停止する
     * @param yesOrNo
     */
    @Override
    public final void setScanning(boolean yesOrNo)
    {
        // getBluetoothLeScanner returns null when Bluetooth is off. In that case both starting and
        // stopping return silently, and no error is reported.
        BluetoothLeScanner s = adapter.getBluetoothLeScanner();
        if (s == null)
        {
            // may be Bluetooth is OFF
            return;
        }

        if (yesOrNo)
        {
            // The default covers any unmatched value. For example, LowPower becomes
            // SCAN_MODE_LOW_POWER, while LowLatency (the base-class default) becomes
            // SCAN_MODE_LOW_LATENCY.
            int scanMode = ScanSettings.SCAN_MODE_BALANCED;
            switch (this.scanMode)
            {
                case LowPower:
                    scanMode = ScanSettings.SCAN_MODE_LOW_POWER;
                    break;
                case Balanced:
                    scanMode = ScanSettings.SCAN_MODE_BALANCED;
                    break;
                case LowLatency:
                    scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
                    break;
            }
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(scanMode)
                    .build();

            // An empty filter list means every advertising device in range is reported.
            s.startScan(new ArrayList<ScanFilter>(), settings, scanCallback);
        }
        else
        {
            // stopScan must receive the same callback object used for startScan, so the callback
            // is kept as a field.
            s.stopScan(scanCallback);
        }
    }

    private ScanCallback scanCallback = new ScanCallback()
    {
        @Override
        public void onScanResult(int callbackType, ScanResult result)
        {
            super.onScanResult(callbackType, result);

            BluetoothDevice device = result.getDevice();
            int rssi = result.getRssi();
            // This is null after stop, so results that arrive late are dropped.
            if (peripheralListener != null)
            {
                peripheralListener.onFoundPeripheral(device, rssi, result.getScanRecord().getBytes());
            }
        }

        @Override
        public void onScanFailed(int errorCode)
        {
            super.onScanFailed(errorCode);
            if (errorListener != null)
            {
                // エラーコードを変換して通知
                ScanFailedReason reason = ScanFailedReason.Unknown;
                // Any code not listed below keeps the Unknown reason, e.g. a code added in a later
                // platform level.
                switch (errorCode)
                {
                    case ScanCallback.SCAN_FAILED_ALREADY_STARTED:
                        reason = ScanFailedReason.AlreadyStarted;
                        break;
                    case ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                        reason = ScanFailedReason.ApplicationRegistrationFailed;
                        break;
                    case ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED:
                        reason = ScanFailedReason.FeatureUnsupported;
                        break;
                    case ScanCallback.SCAN_FAILED_INTERNAL_ERROR:
                        reason = ScanFailedReason.InternalError;
                        break;
                }
                // Reported directly from the callback, without posting to a handler.
                errorListener.onHappenScanningError(reason);
            }
        }
    };

}
