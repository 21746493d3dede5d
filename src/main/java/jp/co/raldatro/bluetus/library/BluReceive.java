/*
 * Scans for nearby classic Bluetooth devices through the Android adapter and turns the names of
 * matching beacons into string arrays handed to a subclass. The constructor registers a broadcast
 * receiver. searchStart or startDiscovery then begin discovery and post a delayed handler message
 * that ends the search on timeout. Each found device name is checked for a tag and an end marker,
 * hex-decoded, checksummed, partly AES-decrypted with the configured key, and parsed into shared
 * instance fields: name, coordinates, message, TxPower, free data and error state.
 * analysisBluetusMsg resets and fills those fields, and disCoveredMsgCreate then copies them into
 * a new array for discoveredMsg, so the two must run in that order for each device. A search ends
 * when the requested count is reached or the timer fires, and either way searchStop is called;
 * releaseBluReceive unregisters the receiver.
 */
package jp.co.raldatro.bluetus.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Subclasses supply searchStop and discoveredMsg. Both are invoked from onReceive or
 * handleMessage, so they run on the threads that deliver those callbacks.
 */
public abstract class BluReceive {

	/** Log	*/
	private static final String TAG = "bluetus.libyrary";
	private static final boolean _DEBUG_ = false;

	//***************************************************************
	// 定数宣言
	//***************************************************************
	/** 無線接続可能フラグ（無決定） */
	public static final int ENON = 0;
	/** 無線接続可能フラグ（有決定） */
	public static final int EINFODATA = -1;
	/** 検索開始　成功 */
	public static final int SERARCH_START_SUCESS = 0;

	/** 検索開始　パラメータエラー */
	public static final int SERARCH_START_PARAMETER_ERROR = -1;

	/** 検索開始　失敗（Bluetooth動作異常） */
	public static final int SERARCH_START_FALSE = -2;
	
	//------------------------------------------------------
	// コールバック用
	//------------------------------------------------------
	/** discoveredMsg検索結果（緯度） */
	public static final int KEY_FOR_LATITUDE = 0;
	/** discoveredMsg検索結果（経度） */
	public static final int KEY_FOR_LONGITUDE = 1;
	/** discoveredMsg検索結果（ビーコンメッセージ） */
	public static final int KEY_FOR_SHORTURL = 2;
	/** discoveredMsg検索結果（RSSI） */
	public static final int KEY_FOR_RSSI = 3;
	/** discoveredMsg検索結果（受信日時） */
	public static final int KEY_FOR_TIME = 4;
	/** discoveredMsg検索結果（端末名） */
	public static final int KEY_FOR_TERNAME = 5;
	/** discoveredMsg検索結果（端末アドレス） */
	public static final int KEY_FOR_ADDRESS = 6;
	/** discoveredMsg検索結果（TxPower） */
	public static final int KEY_FOR_TXPOWER = 7;
	/** discoveredMsg検索結果（全体の検索結果数） */
	public static final int KEY_FOR_SEARCHRESULT = 8;
	/** discoveredMsg検索結果（エラー情報） */
	public static final int KEY_FOR_ERROR = 9;
	/** discoveredMsg検索結果（URL）*/
	public static final int KEY_FOR_URL = 10;
	/** discoveredMsg検索結果（Id）*/
	public static final int KEY_FOR_ID = 11;
	/** discoveredMsg検索結果（自由追記データ）*/
	private static final int KEY_FOR_FREE_DATA = 13;
	/** discoveredMsg検索結果（インデックス）*/
	private static final int KEY_FOR_INDEX = 14;
	//------------------------------------------------------
	// Manufacturer specific data（Bluetus用）
	//------------------------------------------------------
	/** 企業コードのタイプ */
	private static final int INFO_MSG_MAKERCODE_COMPANYIDTYPE = 19;
	/** 端末稼働状況のタイプ */
	private static final int INFO_MSG_INDEX_COMPANYIDTYPE = 22;
	/** ID(1) */
	private static final int INFO_MSG_ID1 = 0;
	/** ID(2) */
	private static final int INFO_MSG_ID2 = 1;
	/** CheckSum */
	private static final int INFO_MSG_CHECK_SUM = 2;
	/** 送信パワーレベル */
	private static final int INFO_MSG_TXPOWER = 3;
	/** パターンコード */
	private static final int INFO_MSG_PATTERN_CODE = 4;
	/** 電文Format */
	private static final int INFO_MSG_FORMAT_CODE = 5;
	/** 端末稼働状況 */
	private static final int INFO_MSG_INDEX = 25;
	//------------------------------------------------------
	// 端末名
	//------------------------------------------------------
	/** Bluetus用調査IDの識別（ホーム無線向け） */
	private static final String DISCERNMENT_ID_BLU300 = "BLU300-";
	/** Bluetus用調査IDの識別(クラウド無線向け) */
	private static final String DISCERNMENT_ID_BLU310 = "BLU310-";
	//------------------------------------------------------
	// Manufacturer specific dataの企業ID
	//------------------------------------------------------
	private static final String FORMAT_COMPANY_ID = "0b01";
	//------------------------------------------------------
	// ID
	//------------------------------------------------------
	/** 電波側端末企業ID 3byte */
	private static final String GENERAL_MAKERCODE_MSG_ID = "9cdc6b";
	//------------------------------------------------------
	// 電文Format
	//------------------------------------------------------
	/** Bluetusビーコン用電文IDの定義 */
	private static final int BLUETUS_FORMAT_ID_1 = 0x01;
	/** Bluetusビーコン用電文IDの定義 */
	private static final int BLUETUS_FORMAT_ID_2 = 0x02;
	/** Bluetusビーコン用電文IDの定義 */
	private static final int BLUETUS_FORMAT_NON = 0x00;
	/** Bluetusビーコンのパターンコード */
	private static final int PATTERN_CODE_L = 0x00;
	/** Bluetusビーコンの電文ID */
	private static final String FORMAT_INFO_MSG_ID = "BZ";
	//------------------------------------------------------
	// Key
	//------------------------------------------------------
	/** Bluetusビーコン用Key文字列サイズ */
	private static final int DECODE_KEY_SIZE = 32;
	//--------------------------------------------------------------------------------
	// その他
	//--------------------------------------------------------------------------------
	private static final String FORMAT_TAG_SECURE = "#BLZ#";
	/**
	 * The payload must be followed by this marker, at name index 70 for format 1 names and at
	 * index 64 for format 2 names.
	 */
	private static final String FORMAT_TAG_END = "#";
	/**
	 * getVersion returns this value unchanged.
	 */
	private static final String LIBRARY_VERSION = "2.1.1.0";
	
	//***************************************************************
	// 変数宣言
	//***************************************************************
	/** Context */
	private Context mContext = null;
	/** BroadcastReceiverをフィルターするためのフィルター */
	private IntentFilter mFilter = null;
	/** 検出したBluetus数 */
	private int mBluetusCount;
	/** 検索回数（タイムアウト判定用） */
	private int mBluetusDiscoverCnt = 0;
	/** 動作用 */
	private BluetoothAdapter mBluetoothAdapter;
	/** 検出する最大数 */
	private int mBluetusSettingCount;
	/** 復号化キー */
	private String mDecKey = "00000000000000000000000000000000";

	/** エラー状態格納変数0:正常、-1:位置情報：読み取り不可*/
	private String mErrorStatus = "0";
	
	//***************************************************************
	// 変数宣言
	//***************************************************************
	/** ターミナル情報 */
	private String mTerNameInfo = "";
	/** 緯度情報 */
	private String mLatitudeInfo = "";
	/** 緯度情報の符号 */
	private String mLatitudeMark = "";
	/** 緯度情報の小数点 */
	private String mLatitudePoint = "";
	/** 経度情報 */
	private String mLongitudeInfo = "";
	/** 経度情報の符号 */
	private String mLongitudeMark = "";
	/** 経度情報の小数点 */
	private String mLongitudePoint = "";
	/** TxPValue */
	private byte mTxPower = 0;
	/** メッセージ */
	private String mURLInfo = "";
	/** 暗号文字列格納領域 */
	private String mSecurityMsg = "";
	/** 自由追加データを格納する */
	private String mFreeData = "";

	//**************************************************************
	// メソッド定義
	//***************************************************************
	public abstract void searchStop();
	/**
	 * Receives one array of 14 strings for each accepted device, filled by index using the
	 * KEY_FOR_ constants. searchStop is called once a search ends, by count or by timeout.
	 */
	public abstract void discoveredMsg(String[] setMsg);
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param key
	 */
	public BluReceive(Context context, String key) {
		//------------------------------------------------------
		// インスタンス保管
		//------------------------------------------------------
		mContext = context;
		//------------------------------------------------------
		// 暗号化キー
		//------------------------------------------------------
		if (key.length() == DECODE_KEY_SIZE) {
			// A key of any other length is ignored and the field's initial value stays in use. The
			// key must not be null because length() is called on it. It is treated as 32 hex
			// characters, since the decrypt paths hex-decode it and copy 16 bytes.
			mDecKey = key;
		}
		//------------------------------------------------------
		// イベント登録処理
		//------------------------------------------------------
		createReceiver();
		//------------------------------------------------------
		// Bluetooth
		//------------------------------------------------------
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();			
	}
	
	/**
	 * イベントレシーバーを作成する。
	 */
	private void createReceiver() {
		//------------------------------------------------------
		// イベントを登録
		//------------------------------------------------------
		if (mFilter == null) {
			// mReceiver and mHandler are field initializers, so they already exist when the
			// constructor reaches this call. Only ACTION_FOUND is acted on in onReceive.
			mFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);				
			mFilter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
			// Registration is guarded by mFilter, so repeated calls register only once.
			// releaseBluReceive clears mFilter, which makes the next search register again.
			mContext.registerReceiver(mReceiver, mFilter);
		}
	}
	
	/**
	 * バージョン情報を返す。
	 * @return
	 */
	public String getVersion() {
		return LIBRARY_VERSION;
	}
	
	/**
	 * サーチスタート
	 * @param searchTime 呼び出し時間
	 * @param detectCount　検出数
	 * @return
	 */
	public boolean searchStart(int searchTime, int detectCount) {
		//------------------------------------------------------
		// 制約チェック
		//------------------------------------------------------
		if (searchTime > 10) {
			// Valid input is searchTime 1 to 10 and detectCount 1 to 255. Any other value returns
			// false before the adapter or the timer is touched.
			return false;	
		}			
		if (searchTime <= 0) {
			return false;
		}			
		if (detectCount > 255) {
			return false;
		}			
		if (detectCount <= 0) {
			return false;
		}
		//------------------------------------------------------
		// レシーバが未作成の場合、作成
		//------------------------------------------------------
		if (mFilter == null) {
			// Recreates the receiver after releaseBluReceive, so the object can be reused.
			createReceiver();
		}
		//------------------------------------------------------
		// スタート
		//------------------------------------------------------
		mHandler.removeMessages(0);
		//------------------------------------------------------
		// 呼び出し回数
		//------------------------------------------------------
		mBluetusCount = 0;
		// mBluetusCount is reset to 0 here. The receiver stops accepting devices once the count
		// reaches this limit.
		mBluetusSettingCount = detectCount;
		//------------------------------------------------------
		// Bluetooth機能呼び出し
		//------------------------------------------------------
		doInquiry();
		//------------------------------------------------------
		// スレッド終了時間を制御させる
		//------------------------------------------------------
		Message msg = new Message();
        // The timeout message carries a snapshot of mBluetusDiscoverCnt. handleMessage acts only
        // if the counter is unchanged, so a message that outlives an already finished search does
        // nothing.
        msg.arg1 = mBluetusDiscoverCnt;
        msg.what = 0;
		// The delay is 1280 ms per unit of searchTime; for example, searchTime 10 gives 12800 ms.
		// After valid parameters this method returns true whatever the adapter reports.
		mHandler.sendMessageDelayed(msg, 64 * 20 * searchTime);
		return true;
	}
	/**
	 * 
	 * @param searchTime
	 * @param detectCount
	 * @return	0：SUCCESS -1:Parameter error -2:False(Bluetooth connect fail)
	 */
	public int startDiscovery(int searchTime, int detectCount) {
		//------------------------------------------------------
		// 制約チェック
		//------------------------------------------------------
		if (searchTime > 10) {
			// These are the same range checks as in searchStart, reported as
			// SERARCH_START_PARAMETER_ERROR instead of false.
			return SERARCH_START_PARAMETER_ERROR;
		}			
		if (searchTime <= 0) {
			return SERARCH_START_PARAMETER_ERROR;
		}			
		if (detectCount > 255) {
			return SERARCH_START_PARAMETER_ERROR;
		}			
		if (detectCount <= 0) {
			return SERARCH_START_PARAMETER_ERROR;
		}
		//------------------------------------------------------
		// レシーバが未作成の場合、作成
		//------------------------------------------------------
		if (mFilter == null) {
			createReceiver();
		}
		//------------------------------------------------------
		// スタート
		//------------------------------------------------------
		mHandler.removeMessages(0);
		//------------------------------------------------------
		// 呼び出し回数
		//------------------------------------------------------
		mBluetusCount = 0;
		mBluetusSettingCount = detectCount;
		//------------------------------------------------------
		// Bluetooth機能呼び出し
		//------------------------------------------------------
		if(mBluetoothAdapter.startDiscovery()==false){
			// When the adapter refuses to start, no timeout is posted, but the count fields have
			// already been reset.
			return SERARCH_START_FALSE;
		}

		//------------------------------------------------------
		// スレッド終了時間を制御させる
		//------------------------------------------------------
		Message msg = new Message();
        msg.arg1 = mBluetusDiscoverCnt;
        msg.what = 0;
		// Uses the same 1280 ms per unit delay as searchStart; for example, searchTime 3 gives
		// 3840 ms.
		mHandler.sendMessageDelayed(msg, 64 * 20 * searchTime);
		return SERARCH_START_SUCESS;
	}
	/**
	 * Bluetoothの検索を停止する。
	 * @return
	 */
	public boolean stopDiscovery() {
		//------------------------------------------------------
		// SearchStop
		//------------------------------------------------------
		mHandler.removeMessages(0);
		//------------------------------------------------------
		// Bluetoothをストップ
		//------------------------------------------------------
		return mBluetoothAdapter.cancelDiscovery();
	}
	/**
	 * Reciever電文構造体作成
	 * @param intent
	 */
	private void disCoveredMsgCreate(Intent intent) {
		//------------------------------------------------------
		// デバイス情報を取得
		//------------------------------------------------------
		BluetoothDevice DeviceInfo = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		//------------------------------------------------------
		// 格納領域を作成
		//------------------------------------------------------
		String decodeMsg[] = null;
			// Slots 0 to 11 and 13 are filled below; slot 12 is not written.
			decodeMsg = new String[14];		

		//------------------------------------------------------
		// 緯度
		//------------------------------------------------------
		if ("".equals(mLatitudeMark)) {
			// An empty mark means the coordinates were not parsed or were out of range, so an
			// empty string is reported instead of a lone ".". For example, mark "+", info "35" and
			// point "681236" give "+35.681236".
			decodeMsg[KEY_FOR_LATITUDE] = "";
		} else {
			decodeMsg[KEY_FOR_LATITUDE] = mLatitudeMark + mLatitudeInfo + "." + mLatitudePoint;
		}
		//------------------------------------------------------
		// 経度
		//------------------------------------------------------
		if ("".equals(mLongitudeMark)) {
			decodeMsg[KEY_FOR_LONGITUDE] = "";
		} else {
			decodeMsg[KEY_FOR_LONGITUDE] = mLongitudeMark + mLongitudeInfo + "." + mLongitudePoint;
		}
		//------------------------------------------------------
		// メッセージ
		//------------------------------------------------------
		decodeMsg[KEY_FOR_SHORTURL] = mURLInfo;
		// The short-URL slot and the URL slot carry the same decoded message.
		decodeMsg[KEY_FOR_URL] = mURLInfo;
		//------------------------------------------------------
		// RSSI
		//------------------------------------------------------
		int intRssi = 0;
		// getShortExtra returns the supplied default when the extra is absent, so Short.MIN_VALUE
		// marks "no RSSI". That case also sets the error status to "-1".
		intRssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
		if (intRssi == Short.MIN_VALUE) {
			// データがない場合
			decodeMsg[KEY_FOR_RSSI] = "";
			mErrorStatus = "-1";
		} else {
			//　データがある場合
			decodeMsg[KEY_FOR_RSSI] = String.valueOf(intRssi);
		}
		//------------------------------------------------------
		// Time 
		//------------------------------------------------------
		Calendar calTime = Calendar.getInstance();
		// Hour, minute and second are not zero-padded; for example, 09:05:03 gives "9時5分3秒".
		decodeMsg[KEY_FOR_TIME] = calTime.get(Calendar.HOUR_OF_DAY) + "時" 
				+ calTime.get(Calendar.MINUTE) + "分" 
				+ calTime.get(Calendar.SECOND) + "秒";
		//==========================================================================================
		// Bluetus用
		//==========================================================================================
			//------------------------------------------------------
			// 接続情報1
			//------------------------------------------------------
			decodeMsg[KEY_FOR_TERNAME] = mTerNameInfo;

			// This runs only after a successful analysis has set mTerNameInfo to the first 15 name
			// characters. Characters 7 to 14 are its last eight.
			String strId = mTerNameInfo.substring(7, 7+8);
			decodeMsg[KEY_FOR_ID] = strId;
			//------------------------------------------------------
			// 接続情報2
			//------------------------------------------------------
			decodeMsg[KEY_FOR_ADDRESS] = DeviceInfo.getAddress();
			//------------------------------------------------------
			// TxPower
			//------------------------------------------------------
			decodeMsg[KEY_FOR_TXPOWER] = String.valueOf(mTxPower);
			//------------------------------------------------------
			// カウント情報 これはBluetooth用
			//------------------------------------------------------
			decodeMsg[KEY_FOR_SEARCHRESULT] = String.valueOf(mBluetusCount);
			// Only decodeFormat06 sets free data; every other path leaves it "" after the reset in
			// analysisBluetusMsg.
			decodeMsg[KEY_FOR_FREE_DATA] = mFreeData;
			// The value is "0" unless the RSSI was missing or the decoded coordinates were out of
			// range.
			decodeMsg[KEY_FOR_ERROR] = mErrorStatus;
		//------------------------------------------------------
		// 検索結果を取得させる
		//------------------------------------------------------
		discoveredMsg(decodeMsg);
	}
	/**
	 * 内蔵されたBluetoothの検索処理を開始する。
	 */
	private void doInquiry() {
		// Cancelling first restarts any discovery that is already running. The return values of
		// both calls are ignored.
		mBluetoothAdapter.cancelDiscovery();
		mBluetoothAdapter.startDiscovery();
	}
	/**
	 * 検索を停止する。
	 */
	private void cancelInquiry() {
		//------------------------------------------------------
		// カウント
		//------------------------------------------------------
		mBluetusDiscoverCnt++;
		//------------------------------------------------------
		// 検索ストップ
		//------------------------------------------------------
		mBluetoothAdapter.cancelDiscovery();
		//------------------------------------------------------
		// 終了通知
		//------------------------------------------------------
		searchStop();	
	}
	/**
	 * レシーバーを解除し検索を停止する<br>
	 * 必ず呼び出すこと
	 */
	public void releaseBluReceive() {
		// Only IllegalArgumentException is caught. Android throws it from unregisterReceiver when
		// the receiver is not registered, for example on a second release, and the remaining steps
		// are then skipped.
		try {
			//------------------------------------------------------
			// Serach Stop
			//------------------------------------------------------
			mHandler.removeMessages(0);
			mContext.unregisterReceiver(mReceiver);
			// Clearing the filter lets searchStart or startDiscovery register the receiver again.
			mFilter = null;
			//------------------------------------------------------
			// Bluetooth Stop
			//------------------------------------------------------
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.cancelDiscovery();			
			}
		} catch (IllegalArgumentException e) {}
	}
   /**
    * 16進数のString形式をbyte型に変換する。
    * @param strInfo
    * @return
    */
	private byte[] toByteInformation(String strInfo)	 {
		
		//変換結果格納
		byte[] byteInfor = new byte[strInfo.length() / 2];

		// Buf is replaced by getBytes on the next line. Hex digits are ASCII, so each character
		// maps to one byte.
		byte[] Buf = new byte[strInfo.length()];

		Buf = strInfo.getBytes();

		try {
			for (int bi = 0; bi < (strInfo.length() / 2); bi++) {

				// Each character pair becomes one byte, high nibble first; for example, "4f" gives
				// 0x4f. An odd trailing character is ignored because the length is halved with
				// integer division.
				byteInfor[bi] = (byte) (((toByteDecode(Buf[bi * 2])) << 4) | toByteDecode(Buf[bi * 2 + 1]));
			}
		} catch (Exception e) {
			// If any step throws, every output byte is reset to 0.
			for (int bi = 0; bi < (strInfo.length() / 2); bi++) {
				byteInfor[bi] = 0;
			}
		}

		return byteInfor;
	}

	/**
	 * 16進数の1文字を数値のbyteに変換する。
	 * ※16進数文字以外の場合は0を返す
	 */
	private byte toByteDecode(byte byt) {

		byte cngByt = 0;
 
		// For '0' to '9' (0x30 to 0x39), the low nibble is the digit value.
		if (byt >= 0x30 && byt <= 0x39) {

			cngByt = (byte) (byt & 0x0f);

		} else if (byt >= 0x41 && byt <= 0x46) {

			// For 'A' to 'F', the low nibble is 1 to 6, so adding 9 gives 10 to 15; for example,
			// 'C' (0x43) gives 3 + 9 = 12.
			cngByt = (byte) ((byt & 0x0f) + 9);

		} else if (byt >= 0x61 && byt <= 0x66) {

			// Lowercase 'a' to 'f' share the same low nibbles as uppercase, so the same +9
			// applies.
			cngByt = (byte) ((byt & 0x0f) + 9);
		}

		// Any other character decodes as 0; for example, "g1" yields 0x01.
		return cngByt;
	}

	
	/**
	 * ContextからBluetoothイベントが送られてくるのでここで処理をする。
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The device is read before the action is checked, since only ACTION_FOUND is handled.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            	
            	// Devices without a name are skipped because the whole payload is carried in the
            	// name string.
            	if (device.getName() == null) {
                	return;
            	}
				//======================================================
				// Bluetus電文の場合、処理を行う
				//======================================================
        		if (analysisBluetusMsg(device.getName(), device.getAddress())== false) {
        			// Names that fail any format, checksum, decryption or ID check produce no
        			// callback and do not count toward the limit.
        			return;
        		}
        		//------------------------------------------------------
        		// 指定量だけ拾うまで待つ
        		//------------------------------------------------------
        		if (mBluetusCount >= mBluetusSettingCount) {
        			// Once the limit is reached, further devices are ignored, even if discovery
        			// has not fully stopped yet.
        			return;
        		}
        		// The count is incremented before the array is built, so KEY_FOR_SEARCHRESULT is
        		// "1" for the first accepted device.
        		mBluetusCount++;
				// Reads the fields that analysisBluetusMsg has just filled for this same device.
				disCoveredMsgCreate(intent);
        		//------------------------------------------------------
        		// サーチの終了条件の発動
        		//------------------------------------------------------
        		if (mBluetusCount >= mBluetusSettingCount) {
        			//------------------------------------------------------
        			// SearchStop
        			//------------------------------------------------------
        			mHandler.removeMessages(0);
        			//------------------------------------------------------
        			// 検索処理を終了
        			//------------------------------------------------------
        			cancelInquiry();
        		}
            } else if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
            }

        }
    };
    /**
     * 最大検索時間を取得するためのHandler
     */
	private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// A mismatch means cancelInquiry already ran for this search, either at the count
        	// limit or from an earlier timeout.
        	if (msg.arg1 == mBluetusDiscoverCnt) {
        		// On timeout, cancelInquiry increments the counter, cancels discovery and calls
        		// searchStop, even if fewer devices than requested were found.
        		cancelInquiry();
        	}
		}

    };

	/**
	 * 
	 * @param Name
	 * @param Address
	 * @return
	 */
	private boolean analysisBluetusMsg(String Name, String Address) {

		
		//------------------------------------------------------
		// 一旦初期化行（Discovered Msgがおかしい場合処理をしないようにする。
		//------------------------------------------------------
		mTerNameInfo = "";
		// All parsed fields are cleared first, so values from a previously accepted device cannot
		// leak into this one. For example, free data left by a format 06 beacon is cleared here.
		mLatitudeInfo = "";
		mLatitudeMark = "";
		mLatitudePoint = "";
		mLongitudeInfo = "";
		mLongitudeMark = "";
		mLongitudePoint = "";
		mTxPower = 0;
		mURLInfo = "";
		mSecurityMsg = "";
		mFreeData = "";
		mErrorStatus = "0";
		
		//------------------------------------------------------
		// Bluetusタグの取得
		//------------------------------------------------------
		String tag = "";
    	try {
    		// Characters 15 to 19 must be the secure tag. A name shorter than 20 characters throws
    		// here, the tag stays empty, and the name is rejected.
    		tag = Name.substring(15, 20);
    	} catch (Exception e){}

		//------------------------------------------------------
		// Bluetus用かを確認
		//------------------------------------------------------
		if (!FORMAT_TAG_SECURE.equals(tag)) {
			return false;
		}

		//------------------------------------------------------
		// 解析の振り分け
		//------------------------------------------------------
		boolean result = false;
    	try {
    		// Any exception thrown while parsing, such as a substring past the end of a short name
    		// or a non-numeric ID, is swallowed and reported as false.
    		int formatID  = getFormatType(Name);

    		switch (formatID) {
    		case BLUETUS_FORMAT_ID_1:
    			result = analysisFormat(Name, Address);
    			break;
    		case BLUETUS_FORMAT_ID_2:
    			result = analysisCompanyIDFormat(Name, Address);
    			break;
   			// Unrecognized format bytes leave result false, so the device is ignored.
   			default:
   				break;
    		}
    	} catch (Exception e) {}

		return result;	
	}
	/**
	 * Bluetusの電文のタイプを判別する
	 * @param Name
	 * @return
	 */
	private int getFormatType(String Name) {
		
		// The tag is read again here so this method can stand on its own. The next four
		// characters, 20 to 23, hold the two format bytes as hex.
		String tag = Name.substring(15, 15+5);
		String formatID = Name.substring(20, 20 + 4);

		//------------------------------------------------------
		// Bluetus用かを確認
		//------------------------------------------------------
		if (!FORMAT_TAG_SECURE.equals(tag)) {
			return BLUETUS_FORMAT_NON;
		}
		
		//------------------------------------------------------
		// 電文IDの確認
		//------------------------------------------------------
		byte[] BinFormatID = new byte[2];
    	// toByteInformation returns a new 2-byte array, which replaces the one allocated above.
    	BinFormatID = toByteInformation(formatID);			
    	
    	//------------------------------------------------------
    	// 確認
    	//------------------------------------------------------
    	byte[] statsID = new byte[2];
    	statsID[0] = BinFormatID[0];
    	statsID[1] = BinFormatID[1];
    	// The two bytes are read as characters; if they spell "BZ", the name is format 1.
    	String strBinFormat = new String(statsID);
    	if (FORMAT_INFO_MSG_ID.equals(strBinFormat)) {
    		return BLUETUS_FORMAT_ID_1;
    	}
    	// The byte pair 0x0b 0x01 selects format 2. analysisCompanyIDFormat checks the same pair
    	// again against FORMAT_COMPANY_ID.
    	if (BinFormatID[0] == 0x0b && BinFormatID[1] == 0x01) {
    		return BLUETUS_FORMAT_ID_2;
    	}
    	//------------------------------------------------------
    	// 返す
    	//------------------------------------------------------
    	return BLUETUS_FORMAT_NON;
	}
	
	/**
	 * Parses a format 2 name: a 15-character terminal name, the tag, 44 hex characters (22 bytes)
	 * at 20 to 63, and "#" at index 64. A shorter name throws here, and the caller turns that into
	 * false.
	 */
	private boolean analysisCompanyIDFormat(String strInfor, String strBAddress) {
		
		//------------------------------------------------------
		// 取得
		//------------------------------------------------------
		String terName = strInfor.substring(0, 15);
		String tag = strInfor.substring(15, 20);
		mSecurityMsg = strInfor.substring(20, 64);
		String endTag = strInfor.substring(64, 65);

		//------------------------------------------------------
		// Bluetus用かを確認
		//------------------------------------------------------
		int id1 = 0;
		int id3 = 0;
		// The prefixes are searched for anywhere in the whole name, not only at its start.
		id1 = strInfor.indexOf(DISCERNMENT_ID_BLU300);
		id3 = strInfor.indexOf(DISCERNMENT_ID_BLU310);				
		
		if (id1 == - 1 && id3 == -1) {
			return false;
		}
		
		if (!FORMAT_TAG_SECURE.equals(tag)) {
			return false;
		}
		//------------------------------------------------------
		// エンドチェック
		//------------------------------------------------------
		if (!FORMAT_TAG_END.equals(endTag)) {
			return false;
		}

		//------------------------------------------------------
		// 復号化用バイナリ
		//------------------------------------------------------
		byte[] extInfo = toByteInformation(mSecurityMsg);
		//------------------------------------------------------
		// 企業チェック
		//------------------------------------------------------

		StringBuffer buffer = new StringBuffer();
		// %02x formats a byte as its unsigned two-digit hex value, so 0x0b prints as "0b".
		buffer.append(String.format("%02x", extInfo[0]));
		buffer.append(String.format("%02x", extInfo[1]));

		if (!FORMAT_COMPANY_ID.equals(buffer.toString())) {
			return false;
		}
		//------------------------------------------------------
		// パターンチェック
		//------------------------------------------------------
		if (extInfo[INFO_MSG_PATTERN_CODE] != PATTERN_CODE_L) {
			// Only pattern code 0 is accepted.
			return false;
		}
		//------------------------------------------------------
		// チェックサムの確認
		//------------------------------------------------------
		byte cheackSum = extInfo[INFO_MSG_CHECK_SUM];
		// The stored checksum is saved, then zeroed in the array so that it adds nothing to the
		// sum.
		extInfo[INFO_MSG_CHECK_SUM] = 0x00;
		byte wkByteSum = 0;
		int cs = 0;
		// Sums bytes 0 to 21 in a byte, which wraps modulo 256; for example, 0x80 + 0x90 = 0x110
		// keeps 0x10.
		for (cs = 0; cs < 22; cs++) {
			wkByteSum += extInfo[cs];
		}
		// The XOR uses the pattern code, which the check above requires to be 0, so the sum passes
		// through unchanged.
		wkByteSum = (byte) (wkByteSum ^ extInfo[INFO_MSG_PATTERN_CODE]);
		if (cheackSum != wkByteSum) {
			return false;
		}
		//------------------------------------------------------
		// 復号化
		//------------------------------------------------------
		byte[] byteSecurity = decodeForCompanyIDFormat(extInfo);
		
		StringBuffer makerBuffer = new StringBuffer();
		// Decrypted bytes 19 to 21 must form the expected three-byte maker code, formatted as six
		// hex digits.
		makerBuffer.append(String.format("%02x", byteSecurity[INFO_MSG_MAKERCODE_COMPANYIDTYPE]));
		makerBuffer.append(String.format("%02x", byteSecurity[INFO_MSG_MAKERCODE_COMPANYIDTYPE + 1]));
		makerBuffer.append(String.format("%02x", byteSecurity[INFO_MSG_MAKERCODE_COMPANYIDTYPE + 2]));
		if (!GENERAL_MAKERCODE_MSG_ID.equals(makerBuffer.toString())) {
			return false;
		}
		//------------------------------------------------------
		// 成功よりデータ格納
		//------------------------------------------------------
		mTxPower = (byte) ((extInfo[INFO_MSG_TXPOWER] & 0xf0) >> 4);
		//------------------------------------------------------
		// 端末情報は復号化データではないのでそのまま表示
		//------------------------------------------------------
		mTerNameInfo = terName;
		//------------------------------------------------------
		// フォーマットを確認
		//------------------------------------------------------
		byte indexCode = (byte) (extInfo[INFO_MSG_FORMAT_CODE] & 0x7f);
		//------------------------------------------------------
		// 9byteのデータのみを切取る
		//------------------------------------------------------
		byte[] realByev = new byte[9];
		// Bytes 6 to 14 are the first nine bytes of the decrypted block, and they hold the
		// format-specific content.
		System.arraycopy(byteSecurity, 6, realByev, 0, 9);
		//------------------------------------------------------
		// フォーマット別に解析
		//------------------------------------------------------
		switch (indexCode) {
		// The code comes from byte 5 with its top bit cleared; for example, 0x85 becomes 0x05 and
		// selects decodeFormat05. Other codes parse nothing further but still return true. TxPower
		// is the high nibble of byte 3; for example, 0xA3 gives 10.
		case 0x01: 
			decodeFormat01(realByev);
			break;
		case 0x05: 
			decodeFormat05(realByev);
			break;
		case 0x06: 
			decodeFormat06(realByev);
			break;
		default:
			break;
		}

		//------------------------------------------------------
		// 正常処理
		//------------------------------------------------------
		return true;	
	}
	
	/**
	 * Parses a format 1 name: 50 hex characters (25 bytes) at 20 to 69 and "#" at index 70. The
	 * name must be at least 71 characters long, or a substring throws.
	 */
	private boolean analysisFormat(String strInfor, String strBAddress) {

		//------------------------------------------------------
		// 取得
		//------------------------------------------------------
		String terName = strInfor.substring(0, 15);
		String tag = strInfor.substring(15, 20);
		mSecurityMsg = strInfor.substring(20, 70);
		String endTag = strInfor.substring(70, 71);

		//------------------------------------------------------
		// Bluetus用かを確認
		//------------------------------------------------------
		int id1 = 0;
		int id3 = 0;
		id1 = strInfor.indexOf(DISCERNMENT_ID_BLU300);
		id3 = strInfor.indexOf(DISCERNMENT_ID_BLU310);				
		
		if (id1 == - 1 && id3 == -1) {
			return false;
		}
		if (!FORMAT_TAG_SECURE.equals(tag)) {
			return false;
		}
		//------------------------------------------------------
		// エンドチェック
		//------------------------------------------------------
		if (!FORMAT_TAG_END.equals(endTag)) {
			return false;
		}

		//------------------------------------------------------
		// 復号化用バイナリ
		//------------------------------------------------------
		byte[] extInfo = toByteInformation(mSecurityMsg);
		//------------------------------------------------------
		// ID
		//------------------------------------------------------
		byte[] statsID = new byte[2];
		// The first two payload bytes must spell "BZ", which repeats the getFormatType test on the
		// same bytes.
		statsID[INFO_MSG_ID1] = extInfo[INFO_MSG_ID1];
		statsID[INFO_MSG_ID2] = extInfo[INFO_MSG_ID2];
		String strBinFormat = new String(statsID);
		if (!FORMAT_INFO_MSG_ID.equals(strBinFormat)) {
			return false;
		}
		//------------------------------------------------------
		// パターンチェック
		//------------------------------------------------------
		if (extInfo[INFO_MSG_PATTERN_CODE] != PATTERN_CODE_L) {
			return false;
		}
		//------------------------------------------------------
		// チェックサムの確認
		//------------------------------------------------------
		byte cheackSum = extInfo[INFO_MSG_CHECK_SUM];
		// As in format 2, the checksum byte is saved and then zeroed before summing.
		extInfo[INFO_MSG_CHECK_SUM] = 0x00;
		byte wkByteSum = 0;
		int cs = 0;
		// Sums bytes 0 to 24 with byte wraparound. The following XOR with the zero pattern code
		// leaves the sum unchanged.
		for (cs = 0; cs < 25; cs++) {
			wkByteSum += extInfo[cs];
		}
		wkByteSum = (byte) (wkByteSum ^ extInfo[INFO_MSG_PATTERN_CODE]);
		if (cheackSum != wkByteSum) {
			return false;
		}
		//------------------------------------------------------
		// 復号化
		//------------------------------------------------------
		byte[] byteSecurity = decodeSecurMsg(extInfo);

		//------------------------------------------------------
		// 端末名のIDと復号化したIDの照合
		//------------------------------------------------------
		byte[] cheackID = new byte[3];
		// Decrypted bytes 22 to 24 are read big-endian and must equal the decimal number in name
		// characters 9 to 14. For example, bytes 00 30 39 give 12345, which matches "012345".
		// Non-digits make Integer.valueOf throw, and the device is rejected.
		System.arraycopy(byteSecurity, 22, cheackID, 0, 3);
		int cID = toIntByteBuf(cheackID);
		String intID = strInfor.substring(9, 9+6);
		if (cID != Integer.valueOf(intID)) {
			return false;	
		}
		//------------------------------------------------------
		// 成功よりデータ格納
		//------------------------------------------------------
		mTxPower = (byte) ((extInfo[INFO_MSG_TXPOWER] & 0xf0) >> 4);
		//------------------------------------------------------
		// 端末情報
		//------------------------------------------------------
		mTerNameInfo = terName;
		
		//------------------------------------------------------
		// 緯度
		//------------------------------------------------------
		byte LatitudeData[] = new byte[4];
		// Decrypted bytes 9 to 12 hold a signed big-endian latitude. It is displayed as the value
		// divided by 1,000,000 with six decimals.
		System.arraycopy(byteSecurity, 9, LatitudeData, 0, 4);
		int Information = toIntByteBuf(LatitudeData);
		int AddTemp1 = Information;
		//------------------------------------------------------
		// 経度
		//------------------------------------------------------
		byte LongitudeData[] = new byte[4];
		System.arraycopy(byteSecurity, 13, LongitudeData, 0, 4);
		Information = toIntByteBuf(LongitudeData);
		int AddTemp2 = Information;
		// Both values must be within ±90,000,000 and ±180,000,000. Otherwise the coordinates stay
		// empty and the error status becomes "-1".
		if ((AddTemp1 <= 90000000 && AddTemp1 >= -90000000) &&
				(AddTemp2 <= 180000000 && AddTemp2 >= -180000000)) {
			//------------------------------------------------------
			// 緯度
			//------------------------------------------------------
			getLatitudePosMark(AddTemp1);
			//------------------------------------------------------
			// 経度
			//------------------------------------------------------
			getLongitudePosMark(AddTemp2);
		} else {
			mLatitudeInfo = "";
			mLatitudeMark = "";
			mLatitudePoint = "";
			mLongitudeInfo = "";
			mLongitudeMark = "";
			mLongitudePoint = "";
			mErrorStatus = "-1";
		}
		//------------------------------------------------------
		// メッセージ
		//------------------------------------------------------
		byte UrlData[] = new byte[5];
		// Decrypted bytes 17 to 21 hold the message. toStringURL keeps the bytes up to the first
		// zero.
		System.arraycopy(byteSecurity, 17, UrlData, 0, 5);
		//------------------------------------------------------
		// バイトデータを文字列に変換
		//------------------------------------------------------
		mURLInfo = toStringURL(UrlData);
		//------------------------------------------------------
		// 正常処理
		//------------------------------------------------------
		return true;

	}

	/**
	 * グローバルに入っている復号化データを表示用に変換します。
	 * @param temp
	 * @return
	 */
	private void getLongitudePosMark(int temp){
		mLongitudeInfo = "";
		mLongitudeMark = "";
		mLongitudePoint = "";

		// The sign is stored separately and temp is made positive, so division and remainder give
		// non-negative parts.
		if (temp >= 0) {
			mLongitudeMark = "+";
		} else {
			mLongitudeMark = "-";
			temp = temp * -1;
		}
		
		if (temp != 0) {
			// For example, -139767125 gives mark "-", whole part "139" and fraction "767125".
			int temp2 = temp / 1000000;
			int temp3 = temp % 1000000;
			mLongitudeInfo = String.valueOf(temp2);
			mLongitudePoint = String.valueOf(temp3);
			//小数点以下が6桁に満たない場合、先頭に0を付け足す
			int amari = 6 - mLongitudePoint.length();
			// Pads the fraction to six digits; for example, 35000123 has remainder 123, which
			// becomes "000123".
			for(int i = 0; i < amari; i++) { 
				mLongitudePoint = "0" + mLongitudePoint;
			}
		} else {
			// Zero yields "+" (from the branch above), "0" and "000000".
			mLongitudeInfo = "0";
			mLongitudePoint = "000000";			
		}
	}
	/**
	 * グローバルに入っている復号化データを表示用に変換します。
	 * @param temp
	 * @return
	 */
	private void getLatitudePosMark(int temp){
		mLatitudeInfo = "";
		mLatitudeMark = "";
		mLatitudePoint = "";

		// Same sign handling as getLongitudePosMark; for example, -35681236 gives "-".
		if (temp >= 0) {
			mLatitudeMark = "+";
		} else {
			mLatitudeMark = "-";
			temp = temp * -1;
		}

		if (temp != 0) {
			// For example, 35681236 gives "35" and "681236", which disCoveredMsgCreate joins as
			// "+35.681236".
			int temp2 = temp / 1000000;
			int temp3 = temp % 1000000;
			mLatitudeInfo = String.valueOf(temp2);
			mLatitudePoint = String.valueOf(temp3);
			//小数点以下が6桁に満たない場合、先頭に0を付け足す
			int amari = 6 - mLatitudePoint.length();
			// Pads the fraction to six digits, so a remainder of 5 becomes "000005".
			for(int i = 0; i < amari; i++) { 
				mLatitudePoint = "0" + mLatitudePoint;
			}
		} else {
			mLatitudeInfo = "0";
			mLatitudePoint = "000000";			
		}
	}

	/**
	 *　format 01
	 * @param decodeData
	 */
	private void decodeFormat01(byte[] decodeData) {
		//------------------------------------------------------
		// 緯度
		//------------------------------------------------------
		byte LatitudeData[] = new byte[4];
		// Bytes 0 to 3 of the 9-byte slice hold the latitude and bytes 4 to 7 the longitude; byte
		// 8 is not read.
		System.arraycopy(decodeData, 0, LatitudeData, 0, 4);
		int Information = toIntByteBuf(LatitudeData);
		int AddTemp1 = Information;
		//------------------------------------------------------
		// 経度
		//------------------------------------------------------
		byte LongitudeData[] = new byte[4];
		System.arraycopy(decodeData, 4, LongitudeData, 0, 4);
		Information = toIntByteBuf(LongitudeData);
		int AddTemp2 = Information;
		// Same range check as analysisFormat, applied to the values decoded from the slice.
		if ((AddTemp1 <= 90000000 && AddTemp1 >= -90000000) &&
				(AddTemp2 <= 180000000 && AddTemp2 >= -180000000)) {
			//------------------------------------------------------
			// 緯度
			//------------------------------------------------------
			getLatitudePosMark(AddTemp1);
			//------------------------------------------------------
			// 経度
			//------------------------------------------------------
			getLongitudePosMark(AddTemp2);
		} else {
			mLatitudeInfo = "";
			mLatitudeMark = "";
			mLatitudePoint = "";
			mLongitudeInfo = "";
			mLongitudeMark = "";
			mLongitudePoint = "";
			// String.valueOf(-1) gives "-1", the same error value used elsewhere.
			mErrorStatus = String.valueOf(-1);
		}
	}
	
	/**
	 * Format 05
	 * @param decodeData
	 */
	private void decodeFormat05(byte[] decodeData) {

		//------------------------------------------------------
		// メッセージのバイトカウント
		//------------------------------------------------------
		String strMsg = "";
		int Count = 0;
		// Counts the bytes before the first zero, from 0 to 9.
		Count = getStringCountFormat05(decodeData);
		if (Count > 0) {
			List<Byte> listString = new ArrayList<Byte>(0);
			for (int i = 0; i < 9; i++) {
				if (decodeData[i] != (byte) 0x00) {
					// Bytes are signed, so values of 0x80 and above are negative and also fail
					// this printable-ASCII test.
					if (decodeData[i] < 0x20 || decodeData[i] > 0x7e) {
						// With Count set to 0, the array below is empty and the message becomes
						// "".
						Count = 0;// 表示できない文字を含む場合はメッセージなしとする
						break;
					}
					listString.add(decodeData[i]);
				} else {
					break;
				}
			}
			// When every counted byte is printable, Count equals the number of bytes collected, so
			// each slot is filled.
			byte[] byteString = new byte[Count];
			Iterator<Byte> iterator = listString.iterator();

			for (int am = 0; am < byteString.length; am++) {
				if (iterator.hasNext()) {
					byteString[am] = iterator.next();
				}
			}
			// For example, the bytes 'H', 'i', 0 give "Hi".
			strMsg = new String(byteString);
		}
		mURLInfo = strMsg;
	}
	
	/**
	 *format 06
	 *@param decodeData
	 */
	private void decodeFormat06(byte[] decodeData) {
		// Writes all nine bytes as 18 lowercase hex characters, zeros included; for example, a
		// slice starting 0x0A 0xFF gives "0aff…".
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < 9; i++) {
			buffer.append(String.format("%02x", decodeData[i]));
		}
		//------------------------------------------------------
		// そのまま表示
		//------------------------------------------------------
		mFreeData = buffer.toString();
	}
	
	/**
	 * 復号化
	 * @param inforData
	 * @return
	 */
	private byte[] decodeSecurMsg(byte[] inforData) {
		//------------------------------------------------------
		// カウンタ部抽出
		//------------------------------------------------------
		byte CntLow = inforData[9 - 4];
		byte CntHigh = inforData[9 - 3];
		//------------------------------------------------------
		// 暗号Key抽出
		//------------------------------------------------------
		byte[] bKey = new byte[16];
		// The first 16 bytes of the hex-decoded key become the AES key. Any non-hex key characters
		// decode as 0 nibbles.
		System.arraycopy(toByteInformation(mDecKey), 0, bKey, 0, 16);
		//------------------------------------------------------
		// 復号化
		//------------------------------------------------------
		byte[] encBuf = new byte[16];
		// Payload bytes 9 to 24 form one 16-byte block. The first nine bytes are not encrypted.
		System.arraycopy(inforData, 9, encBuf, 0, 16);
		byte[] decBuf = decodeInfo(encBuf, bKey);
		//------------------------------------------------------
		// データ合体
		//------------------------------------------------------
		byte[] decodeInformation = new byte[INFO_MSG_INDEX];
		// Joins the 9 plain bytes and the 16 decrypted bytes into a 25-byte array
		// (INFO_MSG_INDEX), so later offsets index the full payload.
		System.arraycopy(inforData, 0, decodeInformation, 0, 9);
		System.arraycopy(decBuf, 0, decodeInformation, 9, 16);
		//------------------------------------------------------
		// 復号化データ返却
		//------------------------------------------------------
		return decodeInformation;
	}

	/**
	 * 復号化
	 * @param inforData
	 * @return
	 */
	private byte[] decodeForCompanyIDFormat(byte[] inforData) {
		//------------------------------------------------------
		// カウンタ部抽出
		//------------------------------------------------------
		byte CntLow = inforData[9 - 4];
		byte CntHigh = inforData[9 - 3];
		//------------------------------------------------------
		// 暗号Key抽出
		//------------------------------------------------------
		byte[] bKey = new byte[16];
		// Same key derivation as decodeSecurMsg.
		System.arraycopy(toByteInformation(mDecKey), 0, bKey, 0, 16);
		//------------------------------------------------------
		// 復号化
		//------------------------------------------------------
		byte[] encBuf = new byte[16];
		// For format 2, the encrypted block starts at byte 6, so bytes 6 to 21 are decrypted.
		System.arraycopy(inforData, 6, encBuf, 0, 16);
		byte[] decBuf = decodeInfo(encBuf, bKey);
		//------------------------------------------------------
		// データ合体
		//------------------------------------------------------
		byte[] decodeInformation = new byte[INFO_MSG_INDEX_COMPANYIDTYPE];
		// Joins the 6 plain bytes and the 16 decrypted bytes into a 22-byte array, so maker code
		// offsets 19 to 21 fall in the decrypted part.
		System.arraycopy(inforData, 0, decodeInformation, 0, 6);
		System.arraycopy(decBuf, 0, decodeInformation, 6, 16);
		//------------------------------------------------------
		// 復号化データ返却
		//------------------------------------------------------
		return decodeInformation;
	}

	/**
	 * データを復号化する。
	 * @param encDecode 16byte
	 * @param key
	 * @return
	 */
	private byte[] decodeInfo(byte[] encDecode, byte[] key) {
		
		//------------------------------------------------------
		// 変数宣言
		//------------------------------------------------------
		byte[] decodeData = null;
		Cipher cipher = null;
		// A 16-byte key gives AES-128.
		SecretKeySpec secKey = new SecretKeySpec(key, "AES");

		//========================================================
		// AES復号化処理
		//========================================================
		try {
			// ECB without padding decrypts the single 16-byte block on its own, and the input must
			// be exactly one block.
			cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, secKey);
			decodeData = cipher.doFinal(encDecode);
		} catch (NoSuchAlgorithmException e) {
			// On any of the caught exceptions, the stack trace is printed and null is returned.
			// Callers then index the result, and analysisBluetusMsg catches what that throws.
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		//------------------------------------------------------
		// 復号化データ返却
		//------------------------------------------------------
		return decodeData;
	}

	/**
	 * ビッグエンディアンのバイナリデータをint型データに変換する。
	 * @param byteBuf
	 * @return
	 */
	private int toIntByteBuf(byte[] byteBuf){
		int DecodeDataInt = 0;
		// Byte i is shifted left by 8 × (length − 1 − i), which makes it big-endian. For example,
		// 01 02 03 gives 0x010203 = 66051, and FF FF FF FF gives -1.
		for(int i = 0; i < byteBuf.length; i++) {
			// 符号なしの値としてバイト単位でint型データへ変換しながら、byte型の配列数分ループ
			DecodeDataInt = DecodeDataInt | ((byteBuf[i] & 0xFF) << (8 * (byteBuf.length - 1) - i * 8));
		}
		return DecodeDataInt;
	}
	/**
 	 * メッセージをバイトデータから文字列に変換するメソッド
	 * @param byteBuf
	 */
	private String toStringURL(byte[] byteBuf){
		// メッセージ用に保存している5byteのうちNULLまでのバイト数をカウントする
		String strMsg = "";
		int Count = 0;

		// Counts at most five bytes, stopping at the first zero; for example, 'a', 'b', 0 gives
		// "ab".
		for (int i = 0; i < 5; i++) {
			if (byteBuf[i] != (byte) 0x00) {
				Count++;
			} else {
				break;
			}
		}

		// With no bytes before the first zero, an empty message is returned.
		if (Count > 0) {
			byte[] byteString = new byte[Count];
			System.arraycopy(byteBuf, 0, byteString, 0, Count);
			strMsg = new String(byteString);
		} else {
			strMsg = "";
		}
		return strMsg;
	}

	/**
	 * Code 05のメッセージの文字数を数える。
	 * 9byteの先頭からNULLまでのバイト数を返す。
	 * @param byteBuf
	 */
	private int getStringCountFormat05(byte[] byteBuf){
		//------------------------------------------------------
		// メッセージ用に保存している9byteのうちNULLまでをカウントする
		//------------------------------------------------------
		int Count = 0;
		// Stops at the first zero byte; if all nine bytes are non-zero, the result is 9.
		for (int i = 0; i < 9; i++) {
			if (byteBuf[i] != (byte) 0x00) {
				Count ++;
			} else {
				break;
			}
		}
		return Count;
	}
}
