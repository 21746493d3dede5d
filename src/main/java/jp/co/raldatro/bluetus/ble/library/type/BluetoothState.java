package jp.co.raldatro.bluetus.ble.library.type;

/**
 * Bluetooth状態を表す
 *
 */
public enum BluetoothState
{
    /** 状態なし */
    Unknown,

    /** サポートなし（BLE非対応） */
    NotSupported,

    /** 電源OFF */
    PoweredOff,

    /** 電源ON */
    PoweredOn,
}
