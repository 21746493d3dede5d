/*
 * Power versus latency choice applied through setScanMode.
 */
package jp.co.raldatro.bluetus.ble.library.type;

public enum ScanMode
{
    LowPower,
    Balanced,
    LowLatency,
}
