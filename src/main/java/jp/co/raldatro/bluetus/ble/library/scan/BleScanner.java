/*
 * Base for BLE scanners. It holds the adapter, the listener for found devices, the chosen scan
 * mode and an optional error listener. Subclasses read these fields when setScanning starts or
 * stops a scan.
 */
package jp.co.raldatro.bluetus.ble.library.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import jp.co.raldatro.bluetus.ble.library.type.ScanMode;

/**
 * デバイススキャン管理
 *
 */
public abstract class BleScanner
{
    protected BluetoothAdapter adapter;
    protected PeripheralListener peripheralListener;
    /**
     * This mode is used unless setScanMode is called before the scan starts.
     */
    protected ScanMode scanMode = ScanMode.LowLatency;
    protected ScanErrorListener errorListener = null;

    /**
     * スキャンして見つかったら通知を受け取るリスナーインターフェイス
     *
     */
    public interface PeripheralListener
    {
        void onFoundPeripheral(BluetoothDevice device, int rssi, byte[] scanRecord);
    }

    public BleScanner(BluetoothAdapter adapter, PeripheralListener peripheralListener)
    {
        this.adapter = adapter;
        this.peripheralListener = peripheralListener;
    }

    public final void stop()
    {
        // The listener is cleared first, so results that arrive late are dropped by the
        // subclasses' null checks. The adapter is cleared last because setScanning still needs it,
        // which means the scanner cannot be restarted after stop.
        peripheralListener = null;
        this.setScanning(false);
        adapter = null;
    }

    public final void setErrorListener(ScanErrorListener listener)
    {
        errorListener = listener;
    }

    /**
     * スキャンを開始・停止する
     * @param yesOrNo
     */
    public abstract void setScanning(boolean yesOrNo);

    /**
     * スキャンモードを設定
     * @param mode
     */
    public final void setScanMode(ScanMode mode)
    {
        // Takes effect at the next setScanning(true). A scan already running keeps its settings.
        scanMode = mode;
    }
}
