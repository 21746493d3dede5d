/*
 * Base class that turns raw BLE advertisements into string field arrays for subclasses. The
 * constructor validates the 32-character key, builds two cipher parsers from it, and, when BLE is
 * supported, picks a scanner by Android version. The scanner reports each advertisement to
 * peripheralListener, which tries the Alt parser and then the plain one and hands the filled
 * fields to the abstract discoveredMsg. BluetoothStateMonitor supplies state changes and the
 * permission check that startLeScan consults. After releaseBleReceive stops the scanner and
 * disposes the monitor, the instance is not meant to be used again.
 */
package jp.co.raldatro.bluetus.ble.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import jp.co.raldatro.bluetus.ble.library.packet.BeaconPacket;
import jp.co.raldatro.bluetus.ble.library.packet.CipherBeaconParser;
import jp.co.raldatro.bluetus.ble.library.packet.CipherBeaconParserAlt;
import jp.co.raldatro.bluetus.ble.library.scan.BleScanner;
import jp.co.raldatro.bluetus.ble.library.scan.LegacyScanner;
import jp.co.raldatro.bluetus.ble.library.scan.LollipopScanner;
import jp.co.raldatro.bluetus.ble.library.scan.ScanErrorListener;
import jp.co.raldatro.bluetus.ble.library.state.BluetoothStateMonitor;
import jp.co.raldatro.bluetus.ble.library.type.BluetoothState;
import jp.co.raldatro.bluetus.ble.library.type.ScanFailedReason;
import jp.co.raldatro.bluetus.ble.library.type.ScanMode;

/**
 * BLE受信を管理するクラス。
 * <p>不要になった際は{@link #releaseBleReceive()}で解放すること。</p>
 */
public abstract class BleReceive {
    /**
     * Forwards monitor callbacks to the overridable onUpdateBluetoothState. It is attached only by
     * the handler post in the constructor, so no state event arrives during construction.
     */
    private BluetoothStateMonitor.StateListener stateListener = new BluetoothStateMonitor.StateListener() {
        @Override
        public void onUpdateBluetoothState(BluetoothState state) {
            BleReceive.this.onUpdateBluetoothState(state);
        }
    };

    // 端末によって算出されたRSSI
    public static final int KEY_FOR_RSSI = 1;

    /** 受信日時 (Java.util.Date) */
    public static final int KEY_FOR_RECEIVED_TIME = 2;

    // AdvのChannel
    public static final int KEY_FOR_ADV_CHANNEL = 3;

    /** TxPowerのビーコン用インデックス (Integer) */
    public static final int KEY_FOR_TX_POWER_INDEX = 4;

    // 電池がLowかどうか (Boolean)
    public static final int KEY_FOR_LOW_BATTERY = 5;

    // エラーステータス (Integer)
    public static final int KEY_FOR_ERROR_STATUS = 6;

    // 緯度 (double)
    public static final int KEY_FOR_LATITUDE = 7;

    // 経度 (double)
    public static final int KEY_FOR_LONGITUDE = 8;

    // WEB用URL (String)
    public static final int KEY_FOR_URL = 9;

    // 本体時刻 (Java.util.Date)
    public static final int KEY_FOR_LOCAL_TIME = 10;

    /** 稼働時間 [h] (Integer) */
    public static final int KEY_FOR_ELAPSED_HOUR = 11;

    /** 電池電圧 (Double) */
    public static final int KEY_FOR_BATTERY_VOLTAGE = 12;

    // アドバタイズ回数 (Integer)
    public static final int KEY_FOR_ADV_COUNT = 13;

    // 独自定義データ (byte[])
    public static final int KEY_FOR_FREE_BYTES = 14;

    public static final int ENON = 0;

    /**
     * The deprecated keys keep their old numbers. Values 5 and 7 equal KEY_FOR_LOW_BATTERY and
     * KEY_FOR_LATITUDE, so reading an array by either name indexes the same slot.
     */
    @Deprecated
    public static final int KEY_FOR_TXPOWER = 5;

    @Deprecated
    public static final int KEY_FOR_ERROR = 7;

    /**
     * Values 15 and 16 lie above every current key and still fit inside the 17-slot array built in
     * peripheralListener.
     */
    @Deprecated
    public static final int KEY_FOR_ADDRESS = 16;

    @Deprecated
    public static final int KEY_FOR_TIME = 15;

    public static final int EINFODATA = -1;

    /** ID (String) */
    public static final int KEY_FOR_ID = 0;

    /**
     * Both parsers get the same key bytes and the same shifted string. Only the scanner can stay
     * null: that happens when BLE is unsupported.
     */
    private CipherBeaconParser beaconParser;
    private CipherBeaconParserAlt beaconParserAlt;
    private BleScanner scanner = null;
    private BluetoothStateMonitor stateMonitor;
    private Handler handler;

    /**
     * @param context このアプリケーションのコンテキスト。
     * @param appkey 復号キー (32文字)
     */
    public BleReceive(Context context, String appkey) {
        // Checks run in order (context, then null key, then key length), so a null context is
        // reported even when the key is also bad.
        if (context == null) {
            throw new IllegalArgumentException("context is null.");
        }

        if (appkey == null) {
            throw new IllegalArgumentException("decryptKey is null.");
        }

        // For example, a 31-character key throws "decryptKey is wrong length(31).".
        if (appkey.length() != 32) {
            throw new IllegalArgumentException(String.format(
                    "decryptKey is wrong length(%d).", appkey.length()));
        }

        // The literal is shifted down one code point per character by shiftChars before it reaches
        // both parsers.
        String decal = "BFT0FDC0OpQbeejoh";
        decal = shiftChars(decal);
        // The 32-character key is converted with a requested length of 16.
        byte[] key = BeaconPacket.convert(appkey, 16);

        beaconParser = new CipherBeaconParser(key, decal);
        beaconParserAlt = new CipherBeaconParserAlt(key, decal);

        stateMonitor = new BluetoothStateMonitor(context);

        // When BLE is unsupported, no scanner is built. startLeScan then returns false, and
        // setScanMode and stopLeScan do nothing.
        if (stateMonitor.isBleSupported()) {
            BluetoothManager manager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
            final BluetoothAdapter adapter = manager.getAdapter();

            // peripheralListener is already set here because instance field initializers run
            // before the constructor body, whatever their position in the class.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Android 5.0以上
                scanner = new LollipopScanner(adapter, peripheralListener);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Android 4.3以上、Android 5.0未満
                scanner = new LegacyScanner(adapter, peripheralListener);
            }

            // Scan errors reach the overridable onScanFailed, which BluetusReceiver turns into
            // onFailToStartScanning.
            scanner.setErrorListener(new ScanErrorListener() {
                @Override
                public void onHappenScanningError(ScanFailedReason reason) {
                    onScanFailed(reason);
                }
            });
        }

        // A no-argument Handler binds to the constructing thread's Looper, so that thread must
        // have one.
        handler = new Handler();

        // リスナーの登録はハンドラ経由で後から行う
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Deferring setListener until the posted task runs lets subclass constructors
                // finish first. For example, BluetusReceiver assigns its callback only after
                // super() returns, so the first state update always finds that field set.
                stateMonitor.setListener(stateListener);
            }
        });
    }

    /**
     * Subtracts one from each character code and appends it to a new string. For example, "bcd"
     * becomes "abc", and an empty input gives an empty result.
     */
    private static String shiftChars(String str) {
        String result = "";

        for (int i = 0; i < str.length(); ++i) {
            result += (char) (str.charAt(i) - 1);
        }

        return result;
    }

    /**
     * ビーコンから読んだTxPowerを真値に変換します。
     * @param txPowerIndex TxPowerのビーコン用インデックス
     * @return TxPowerの真値
     */
    public static int convertToTxPower(int txPowerIndex) {
        // Starts at 0 so that index 1 and any unmapped index fall to the default. Traced: 0 gives
        // 4, 3 gives -8, 7 gives -30, and both 1 and 9 give 0.
        int txPower = 0;

        switch (txPowerIndex) {
        case 0:
            txPower = 4;
            break;
        case 2:
            txPower = -4;
            break;
        case 3:
            txPower = -8;
            break;
        case 4:
            txPower = -12;
            break;
        case 5:
            txPower = -16;
            break;
        case 6:
            txPower = -20;
            break;
        case 7:
            txPower = -30;
            break;
        default:
            break;
        }

        return txPower;
    }

    /**
     * ビーコンから読んだTxPowerを真値に変換します。
     * @param txPowerIndex TxPowerのビーコン用インデックス
     * @return TxPowerの真値
     * @throws NumberFormatException txPowerIndexの解析に失敗しました。
     */
    public static int convertToTxPower(String txPowerIndex) throws NumberFormatException {
        // Integer.parseInt throws NumberFormatException for text such as "a" or for null, before
        // any mapping happens.
        return convertToTxPower(Integer.parseInt(txPowerIndex));
    }

    public static String getVersion() {
        return "2.6.1.0";
    }

    /**
     * BLEが利用可能であるか確認します。
     * @return true:使用可能, false:使用不可能
     */
    public boolean checkBleLibrary(){
        return  stateMonitor.isBleSupported();
    }

    /**
     * このアプリケーションが必要とするランタイムパーミッションの状態を確認します。
     * @return true:許可されている, false:許可されていない
     */
    public boolean checkRuntimePermission() {
        // Refreshes the monitor's cached permission before reading it, so a grant or revoke made
        // since the last check is seen.
        stateMonitor.refreshLocationPermission();
        return stateMonitor.hasLocationPermission();
    }

    /**
     * Receives the 17-slot string array from peripheralListener, indexed by the KEY_FOR_*
     * constants.
     */
    protected abstract void discoveredMsg(String[] strings);

    /**
     * Bluetoothの状態を取得します。
     */
    public BluetoothState getBluetoothState() {
        return stateMonitor.getState();
    }

    /**
     * スキャンの開始に失敗したことを受け取ります。
     * <p>関連：{@link #onUpdateBluetoothState(BluetoothState)}</p>
     */
    protected void onScanFailed(ScanFailedReason reason) {

    }

    /**
     * Bluetoothの有効状態が変化したことを受け取ります。
     */
    protected void onUpdateBluetoothState(BluetoothState state) {

    }

    /**
     * リソースを解放します。
     * <p>このインスタンスは解放後に利用できません。</p>
     */
    public void releaseBleReceive() {
        // The listener is nulled and the scanner is stopped and dropped, which makes later
        // startLeScan calls return false. The monitor is disposed but its field is kept.
        peripheralListener = null;

        if (scanner != null) {
            scanner.stop();
            scanner = null;
        }

        if (stateMonitor != null) {
            stateMonitor.dispose();
        }
    }

    /**
     * ビーコンの受信モードを変更します。
     */
    public void setScanMode(ScanMode mode) {
        if (scanner != null) {
            scanner.setScanMode(mode);
        }
    }

    /**
     * ビーコンのスキャンを開始します。
     * @return true:成功した, false:失敗した
     */
    public boolean startLeScan() {
        // Each failing check returns false without any callback: no scanner, missing location
        // permission, or Bluetooth not PoweredOn. Scanning starts only after all three checks
        // pass.
        if (scanner == null) {
            return false;
        }

        if (!checkRuntimePermission()) {
            return false;
        }

        if (stateMonitor.getState() != BluetoothState.PoweredOn) {
            return false;
        }

        scanner.setScanning(true);

        return true;
    }

    /**
     * ビーコンのスキャンを終了します。
     */
    public void stopLeScan() {
        if (scanner == null) {
            return;
        }

        // If Bluetooth is not PoweredOn, the method returns without calling setScanning(false).
        if (stateMonitor.getState() != BluetoothState.PoweredOn) {
            return;
        }

        scanner.setScanning(false);
    }

    private BleScanner.PeripheralListener peripheralListener = new BleScanner.PeripheralListener() {
        @Override
        public void onFoundPeripheral(BluetoothDevice device, int rssi, byte[] adv) {
            // Normalises the advertisement to 255 bytes; a null result means the advertisement is
            // dropped.
            byte[] data = BeaconPacket.convert(adv, 255);

            if (data == null) {
                return;
            }

            BeaconPacket packet = null;

            // The Alt format is tested first, so data matching both formats is parsed only by the
            // Alt parser. Data matching neither, or a parse that returns null, is dropped without
            // notice.
            if (CipherBeaconParserAlt.matches(data)) {
                packet = beaconParserAlt.parse(data);
            } else if (CipherBeaconParser.matches(data)) {
                packet = beaconParser.parse(data);
            }

            if (packet == null) {
                return;
            }

            // 17 slots cover indexes 0 through 16, the highest key constant defined above.
            String[] fields = new String[17];
            packet.fill(fields, rssi, device.getAddress());

            discoveredMsg(fields);
        }
    };
}
