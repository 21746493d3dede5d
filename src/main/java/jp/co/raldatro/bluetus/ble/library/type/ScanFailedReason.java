/*
 * Scan failure causes sent to ScanErrorListener. Unknown covers unmapped failures.
 */
package jp.co.raldatro.bluetus.ble.library.type;

/**
 * スキャン失敗を表す
 *
 */
public enum ScanFailedReason
{
    AlreadyStarted,
    ApplicationRegistrationFailed,
    FeatureUnsupported,
    InternalError,
    Unknown,
}
