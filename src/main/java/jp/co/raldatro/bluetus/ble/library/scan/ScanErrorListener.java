package jp.co.raldatro.bluetus.ble.library.scan;

import jp.co.raldatro.bluetus.ble.library.type.ScanFailedReason;

/**
 * Receives the reason a scanner could not start or continue scanning.
 */
public interface ScanErrorListener
{
    /**
     * 何らかの理由でスキャンに失敗
     * @param reason
     */
    void onHappenScanningError(ScanFailedReason reason);
}
