/*
 * Shows a shop's stamp card and coupon list, adds a stamp after a GPS or Bluetooth beacon presence
 * check, and exchanges points for coupons. onCreate reads the item, the point count and the
 * settings from the intent, builds the views in setView, then marks used and exchangeable coupons,
 * starts the location check and sorts each image into setList (up to date) or downloadList (to
 * fetch). run() downloads the downloadList images on a worker thread and then starts GetXmlTask
 * when url is set; both report to the handler field, arg1 1 for an image and 0 for a server reply.
 * Every request rewrites the shared fields url, postData, xmlTag and downloadList before it starts
 * a thread, so a new request must set all of them first. onDestroy writes the points, coupon
 * records and member type back to TopActivity's static fields.
 */
package com.drasavan.ra_54_kyoya.screens;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.drasavan.ra_54_kyoya.Bluetus;
import com.drasavan.ra_54_kyoya.BluetusLE;
import com.drasavan.ra_54_kyoya.DBHelper;
import com.drasavan.ra_54_kyoya.FileManager;
import com.drasavan.ra_54_kyoya.OnBluetusListener;
import com.drasavan.ra_54_kyoya.OnCustomScrollListener;
import com.drasavan.ra_54_kyoya.R;
import com.drasavan.ra_54_kyoya.SendServer;
import com.drasavan.ra_54_kyoya.TopActivity;
import com.drasavan.ra_54_kyoya.UpdateImages;
import com.drasavan.ra_54_kyoya.xmlclass.BluetusParams;
import com.drasavan.ra_54_kyoya.xmlclass.BluetusValues;
import com.drasavan.ra_54_kyoya.xmlclass.ChangePoint;
import com.drasavan.ra_54_kyoya.xmlclass.CouponMember;
import com.drasavan.ra_54_kyoya.xmlclass.Coupons;
import com.drasavan.ra_54_kyoya.xmlclass.Items;
import com.drasavan.ra_54_kyoya.xmlclass.MemberType;
import com.drasavan.ra_54_kyoya.xmlclass.UseCoupon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 特典情報画面
 */
public class PointActivity extends Activity implements View.OnClickListener, Runnable, LocationListener, OnCustomScrollListener, OnBluetusListener {

	/**
	 * Shared progress dialog shown while a coupon exchange or a rank-up image load is pending; the
	 * handler dismisses it on a reply, and run() dismisses it when there is no connection.
	 */
	private ProgressDialog Dialog;
	
	//コンテントビュー以下タグ
	private LinearLayout[] linear_coupon_list;	//クーポンレイアウトリスト
	/**
	 * These per-coupon arrays are all indexed by coupon position and are created in setView only
	 * when a coupon list exists; otherwise they stay null, and chkUseCoupon and chkChangeCoupon
	 * then skip their work.
	 */
	private ScrollView[] scroll_list;			//クーポンスクロールリスト

	/** label of SdkLevel */
	private static final int VERSION_SDK_INT_LOLLIPOP = 21;
    private static final int DELAY_MILLIS_UPDATE_LIST = 10;
    /** ログ出力のタグ */
    private static final String TAG = PointActivity.class.getSimpleName();
    /** RequestCodeです */
    private static final int REQUEST_ENABLE_BT = 1;
    /** RequestCodeです */
    private static final int REQUEST_PERMISSION_BT = 2;
    
    private AudioManager audioManager;				//サウンド用
    private SoundPool soundPool;					//サウンドプール
    /**
     * Sound IDs from SoundPool.load in onResume are valid only for the pool created there; onPause
     * releases that pool, so each resume loads them again.
     */
    private int stampSoundNormal;					//通常スタンプ音
    private int stampSoundRankup;					//ランクアップスタンプ音
    /**
     * stampOk and stampNg are played when the location check finishes, chosen by is_location.
     */
    private int stampOk;							//正常処理
    private int stampNg;							//失敗
    private int changeCoupon;						//交換

	//リソース関連
	private final int COUPONMARGIN = 50;		//クーポン横マージン値
	
	/**
	 * Margin budget for the stamp grid; setView divides it across the cells of a row, and
	 * setImageView subtracts it from the coupon scroll height.
	 */
	private final int TBLMARGIN = 40;		//ポイントテーブルマージン値
	
	/**
	 * NUMBER_1 is reused as the view id of each coupon title and of the rank text, so that sibling
	 * views can be placed BELOW it inside their own RelativeLayout; NUMBER_999 is the id of the
	 * point count text.
	 */
	private final int NUMBER_1 = 1;
	private final int NUMBER_999 = 999;
	
	//スタンプ画像
	private Bitmap sBmp;
	
	//フラグ
	private boolean CHANGE = false;			//即時交換
	/**
	 * Set when coupon_used_type is "1"; chkUseCoupon then shows the USED overlay for coupons whose
	 * record has change_flg 1.
	 */
	private boolean USED = false;			//使用済表示
	/**
	 * Set when location_device_type is "1": presence is checked by beacon instead of GPS, and
	 * manual mode is switched off.
	 */
	private boolean DEVICE = false;			//デバイスチェック

	//ArrayList
	private ArrayList<ImageParameter> downloadList = new ArrayList<ImageParameter>();
	/**
	 * Images whose chkUpd_date mode is -2 need no download and are applied directly on the UI
	 * thread in onCreate; all others go to downloadList for run().
	 */
	private ArrayList<ImageParameter> setList = new ArrayList<ImageParameter>();

	//前画面から受け取る
	private Items item;
	/**
	 * Index 0 and 1 are parsed as latitude and longitude and index 2 as the radius in meters that
	 * a fix must fall inside; "0" at index 2 turns manual mode on.
	 */
	private String[] gp;
	/**
	 * Raised by one on each stamp tap before the server answers, lowered again when the server
	 * rejects the stamp, and replaced by the server's value after an exchange.
	 */
	private int userPoint;
	/**
	 * Settings map passed as "pp"; only its coupon_change_type, coupon_used_type and
	 * location_device_type values are read, and only "1" turns a flag on.
	 */
	private HashMap<String, String> point_params;
	
	/**
	 * Same object as TopActivity.member_type; the handler updates it in place from a rank reply,
	 * and onDestroy stores it back.
	 */
	private MemberType member_type;						//マイカード情報
	
	/**
	 * lc frames are cycled once a second while the check runs (cnt % 3); lcOk or lcNg frames then
	 * alternate in the result animation (cnt % 2).
	 */
	private int[] lc = {R.drawable.lc1, R.drawable.lc2, R.drawable.lc3};	//照会アイコンリスト
	private int[] lcOk = {R.drawable.lc_ok1, R.drawable.lc_ok2};
	private int[] lcNg = {R.drawable.lc_ng1, R.drawable.lc_ng2};
	
	//ロケーションチェック
	private boolean is_location = false;
	/**
	 * Tick counter shared by both animation runnables; the check runnable resets it to 0 before
	 * the result animation starts.
	 */
	private int cnt = 0;
	/**
	 * Counts GPS fixes inside the radius or beacon sightings at or above the strength; the check
	 * passes once it reaches locationCheckCnt.
	 */
	private int hit = 0;
	
	/**
	 * Handler and runnable pairs for the check and result animations; onDestroy removes any
	 * pending callbacks.
	 */
	private Handler mCheckHandler;
	private Runnable mCheckRunnable;
	private Handler mResultHandler;
	private Runnable mResultRunnable;
	
	/**
	 * Assigned only by getLocation or getLocationProcess; dispatchKeyEvent and onDestroy test it
	 * for null.
	 */
	private LocationManager mLocationManager;
	/**
	 * Endpoint of the next GetXmlTask; run() leaves it unsent when null, so setting it to null
	 * makes a thread only download images.
	 */
	private String url;
	/**
	 * Date part of the server time from the first request; onClick compares it with the date
	 * stored in the local DB.
	 */
	private String nowDate;
	private SendServer send;
	/**
	 * Checks local image files against an update date (chkUpd_date) and downloads them (getImage);
	 * a mode of -2 means no download is needed.
	 */
	private UpdateImages ui;
	private FileManager fileManager;
	/**
	 * Form fields of the next server request, rebuilt by each request before its thread starts.
	 */
	private HashMap<String, String>	postData = new HashMap<String, String>();
	/**
	 * Keys to read from the server reply; SendServer.setMember returns them filled in, and the
	 * handler decides what kind of reply it got by which keys are present.
	 */
	private HashMap<String, String> xmlTag = new HashMap<String, String>();

	/**
	 * Exchange records taken over from TopActivity; successful exchanges are appended and written
	 * back in onDestroy.
	 */
	private List<UseCoupon> useCoupons = new ArrayList<UseCoupon>();	//利用済みクーポンリスト
	private UseCoupon useCoupon;						//利用済みクーポンリスト単数
	
    //画面レイアウト用
    private RelativeLayout wrap;
    /**
     * Height set in setView to 7% of the display height.
     */
    private LinearLayout title_bar;									//レイアウト：タイトルバー
    
    //ポイントエリア以下
    private RelativeLayout point_area;											//レイアウト：ポイントエリア
    
    /**
     * Created only when the member has a sub_cd; hidden if its image cannot be loaded.
     */
    private ImageView member_card;
    /**
     * Created only when the item has points; it overlays the whole point area with the check
     * animation.
     */
    private ImageView img_check;												//照会アイコン
    /**
     * One spinner per coupon, swapped for the coupon image in setImageView.
     */
    private ProgressBar[] loading;
    
    /**
     * Visible until the stamp image is set; stamp taps are refused while it shows.
     */
    private ProgressBar stampLoad;
    
    /**
     * iv holds the coupon images, point_list the stamp cells, one per point of the card.
     */
    private ImageView[] iv;														//イメージ
    private ImageView[] point_list;												//ポイントイメージリスト
    
    /**
     * Label that lets the user exchange a coupon; onClick opens the exchange dialog only while it
     * is visible.
     */
    private TextView[] txt_use_list;		//利用可能
    /**
     * Shows the exchange number of a coupon already exchanged but not yet used.
     */
    private TextView[] txt_use_num_list;	//利用番号
    /**
     * Large USED overlay for coupons marked as used.
     */
    private TextView[] txt_used_list;		//使用済
    /**
     * Required-points text, hidden while a use label or a use number is shown.
     */
    private TextView[] txt_change_point_list;
    
    /**
     * Created only when the item has points and the member has a sub_cd.
     */
    private TextView txtMemberRank;
    private TextView txtNowPoint;
    
    //利用済みID保持
    private int useIdx;
    
    /**
     * BluetusLE is used from API 21 up, Bluetus below it; only the one chosen in onCreate is
     * created.
     */
    private BluetusLE bluetusLE;
    /**
     * Candidate beacons from the "bluetus_params" extra; the first one sighted supplies the check
     * settings.
     */
    private List<BluetusValues> bluetusValues;
    private Bluetus bluetus;
    /**
     * Minimum RSSI a sighting needs to count as a hit; 0 until a configured beacon is matched.
     */
    private int strength = 0;
    /**
     * Check length in one-second ticks and the hits needed to pass; the defaults apply to GPS
     * mode, and a matched beacon overrides both.
     */
    private int locationTimeout = 30;
    private int locationCheckCnt = 2;
    /**
     * Once true, the matched beacon's settings stay fixed for the rest of the check.
     */
    private boolean bluetusDiscovery = false;
    /**
     * True only during onCreate, so that chkChangeCoupon does not show its exchange dialog on
     * first display.
     */
    private boolean isInit = true;									//初期化中フラグ
    /**
     * Manual mode: no location check and no tap handler on the point area.
     */
    private boolean isManual = false;								//ロケーションチェック無し
    /**
     * False while a stamp request is in flight, which blocks repeated taps; it is set back to true
     * after the reply or when the connection fails.
     */
    private boolean	isStampTap = true;								//スタンプタップフラグ
    /**
     * ID of the matched beacon; sent with a stamp request when the multiple-point setting is "1".
     */
    private String deviceId = "";
    /**
     * True between onStop and onStart; a stamp tap is refused while it is set.
     */
    private boolean isStop = false;
    
    //ランクアップフラグ
    private boolean rankupFlg = false;
    
    /**
     * Order matters: setView must build the per-coupon arrays before chkUseCoupon, chkCouponMember
     * and chkChangeCoupon read them, and img_check must exist before the location branches hide or
     * animate it.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {

        // Number of image slots: one per coupon, plus the stamp card when the item has points,
        // plus the member card when there is a sub_cd. With 3 coupons, points and a member that is
        // 5: indexes 0 to 2 are coupons, 3 is the stamp card and 4 the member card.
        int cntAll = 0;

        super.onCreate(savedInstanceState);

        // The layout must be set before setView looks up wrap, title_bar, point_area and
        // coupon_area.
        setContentView(R.layout.activity_point);

        // Created once and reused by every request that shows a loading message.
        Dialog = new ProgressDialog(this);

        //サウンドマネージャ
        audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);

        //アイテム取得
        item = (Items)getIntent().getSerializableExtra("items");
        
        //GPS取得
        gp = getIntent().getStringArrayExtra("gp");
        
        //ポイント取得
        userPoint = getIntent().getIntExtra("point", 0);
        // Raw cast of the "pp" extra; the null checks below allow it to be missing.
        point_params = (HashMap<String, String>)getIntent().getSerializableExtra("pp");
        
        //トップクラスから引き継ぎ(利用済みクーポン)
        if(TopActivity.member.getUse_coupon() != null)
			useCoupons = TopActivity.member.getUse_coupon();
        
        //会員情報
        if(TopActivity.member_type != null)
        	member_type = TopActivity.member_type;

        //手動で特典GET
        if(gp != null && gp[2].equals("0"))
        	isManual = true;
        
        //即時交換チェック
        if(point_params != null && point_params.get("coupon_change_type") != null && point_params.get("coupon_change_type").equals("1"))
        	CHANGE = true;
        
        //使用済表示チェック
        if(point_params != null && point_params.get("coupon_used_type") != null && point_params.get("coupon_used_type").equals("1"))
        	USED = true;
        
        //デバイスチェック
        if(point_params != null && point_params.get("location_device_type") != null && point_params.get("location_device_type").equals("1")) {
        	// Device mode: the beacon list is taken from the intent, and manual mode is cancelled
        	// so a presence check always runs.
        	DEVICE = true;
        	
        	// The extra is read twice, once for the null test and once for its values.
        	if((BluetusParams)getIntent().getSerializableExtra("bluetus_params") != null)
				bluetusValues = ((BluetusParams)getIntent().getSerializableExtra("bluetus_params")).getBluetus_values();
        	
        	//デバイスチェック時は手動モードを無効にする
        	if(isManual)
    	    	isManual = false;
        }
        
        // send is only handed to UpdateImages; server replies go through new SendServer objects in
        // GetXmlTask.
        send = new SendServer();
        
    	//画像照合処理
    	ui = new UpdateImages(this, send);
    	
		//ファイルマネージャ
		fileManager = new FileManager(this);
		
        //コンテントビュー作成
        setView();

        //利用済みチェック
        chkUseCoupon();
        
        //会員用クーポンチェック
        chkCouponMember();
        
        //交換済みチェック
        chkChangeCoupon();
        
		//GPSチェック
		if(item.getPoint() != null) {
			// Beacon mode. Below API 21 it uses Bluetus; otherwise it uses BluetusLE, which needs
			// the fine location permission from API 23 on. Each path either starts the scan and
			// the check animation, asks for Bluetooth to be turned on (answered in
			// onActivityResult under code 1), or hides the check icon when Bluetooth is not
			// supported.
			if (DEVICE) {
				// SDK level 21 is Lollipop, the switch point between the two scanner classes.
				if (Build.VERSION.SDK_INT < VERSION_SDK_INT_LOLLIPOP) {
					// Both scanner classes take the same string resource as a key.
					bluetus = new Bluetus(this, getString(R.string.bluetus_key));
					// No check is started on the unsupported path, so is_location stays false and
					// stamp taps are refused.
					if (bluetus.chkSupportBluetooth()) {
						//Bluetoothが有効か確認
						if (bluetus.chkEnableBluetooth()) {
							//有効になっていたら検索開始
							bluetus.startBluts();
							//チェック開始
							setLocationCheckHandler();
						} else {
							//セットアップ画面起動
							Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							// The scan and the check start in onActivityResult once the user turns
							// Bluetooth on.
							startActivityForResult(intent, REQUEST_ENABLE_BT);
						}
					} else {
						//Bluetooth非対応の場合はチェックアイコンを非表示
						img_check.setVisibility(View.GONE);
					}
				} else {
					// BluetusLE path; the fine location permission is checked only from API 23,
					// where it is granted at runtime.
					bluetusLE = new BluetusLE(this, getString(R.string.bluetus_key));
					// From API 23 the permission must already be granted before the scan can
					// start.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// With the permission granted, support and enabled state are checked next,
						// as on the other paths.
						if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
							if (bluetusLE.chkSupportBluetooth()) {
								//Bluetoothが有効か確認
								if (bluetusLE.chkEnableBluetooth()) {
									//有効になっていたら検索開始
									bluetusLE.startBluts();
									//チェック開始
									setLocationCheckHandler();
								} else {
									//セットアップ画面起動
									Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
									// Same request code as the classic path, so onActivityResult
									// restarts whichever scanner applies to the SDK level.
									startActivityForResult(intent, REQUEST_ENABLE_BT);
								}
							} else {
								//Bluetooth非対応の場合はチェックアイコンを非表示
								img_check.setVisibility(View.GONE);
							}
						} else {
							//パーミッションの許可を求めるダイアログを表示する
							if (ActivityCompat.shouldShowRequestPermissionRationale(PointActivity.this, ACCESS_FINE_LOCATION)) {
								// Request code 3: onRequestPermissionsResult then starts the BLE scan.
								ActivityCompat.requestPermissions(PointActivity.this, new String[]{ACCESS_FINE_LOCATION}, 3);
							} else {
								// Both branches send the same request; the answer arrives in
								// onRequestPermissionsResult under code 3.
								ActivityCompat.requestPermissions(PointActivity.this, new String[]{ACCESS_FINE_LOCATION}, 3);
							}
						}
					} else {
						//SDKバージョンが [MarshMallow] 未満なら、BLEが対応しているか確認
						if (bluetusLE.chkSupportBluetooth()) {
							//Bluetoothが有効か確認
							if (bluetusLE.chkEnableBluetooth()) {
								//有効になっていたら検索開始
								bluetusLE.startBluts();
								//チェック開始
								setLocationCheckHandler();
							} else {
								//セットアップ画面起動
								Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
								// Below API 23 no runtime permission is needed, so only the
								// Bluetooth state is checked.
								startActivityForResult(intent, REQUEST_ENABLE_BT);
							}
						} else {
							//Bluetooth非対応の場合はチェックアイコンを非表示
							img_check.setVisibility(View.GONE);
						}
					}
				}
			} else if (!isManual) {
				// GPS mode: getLocation may ask for the permission first, chkGpsService(false)
				// offers the settings screen when GPS is off, and the check animation starts at
				// once, counting whatever fixes arrive.
				getLocation();
				//GPSが終了状態の場合
				chkGpsService(false);
				//チェック開始
				setLocationCheckHandler();
			}
		}
        
        // The stamp card takes one slot whenever the item has points.
        if(item.getPoint() != null)
        	cntAll++;
        
        //会員用
        if(member_type != null && member_type.getSub_cd() != null)
        	cntAll++;
        
        //クーポン情報
        int cnt = 0;
        
        // New-type coupons are counted only when the item has points; old-type coupons are counted
        // whenever there is no new-type block.
        if(item.getNew_coupons() != null && item.getNew_coupons().getCoupon_list().getCoupons() != null && item.getPoint() != null) {
        	cnt = item.getNew_coupons().getCoupon_list().getCoupons().size();
        	cntAll += cnt;
        } else if(item.getNew_coupons() == null && item.getCoupons() != null) {
        	cnt = item.getCoupons().size();
        	cntAll += cnt;
        }
        
        //画像アップデートチェック
        String url = null;
        // Per-slot values, reset on each pass so that a slot matching no rule keeps null values.
        String fileNm = null;
		String upd_date = null;
		String coupon_range = null;
		String coupon_threshold = null;
		boolean stampFlg = false;
		boolean memberFlg = false;
        
        // Each slot takes a coupon image when its index is inside the coupon list, the stamp image
        // when the index equals the coupon count, and the member image when it is past that; a
        // later match overwrites an earlier one.
        for(int i=0;i<cntAll;i++) {
        	
			//初期化
			url = null;
			fileNm = null;
			upd_date = null;
			coupon_range = null;
			coupon_threshold = null;
			stampFlg = false;
			memberFlg = false;
        	
        	// New-type coupons carry a member tier rule (range and threshold) used later by
        	// setCoupon.
        	if(item.getNew_coupons() != null && item.getNew_coupons().getCoupon_list().getCoupons() != null) {
        		//新タイプ
				if(i < item.getNew_coupons().getCoupon_list().getCoupons().size()) {
        			url = item.getNew_coupons().getCoupon_list().getCoupons().get(i).getCoupon_img_url();
					fileNm = fileManager.getImageFileName(url);
					upd_date = item.getNew_coupons().getCoupon_list().getCoupons().get(i).getUpd_date();
					// The coupon_member list is read with the same index as the coupon list, so
					// the two must line up one to one.
					coupon_range = item.getNew_coupons().getCoupon_members().getCoupon_member().get(i).getUse_range();
					coupon_threshold = item.getNew_coupons().getCoupon_members().getCoupon_member().get(i).getThreshold();
        		}
        	} else if(item.getNew_coupons() == null && item.getCoupons() != null){
        		//旧タイプ
        		if(i < item.getCoupons().size()) {
        			// Old-type coupons have no tier rule, so range and threshold stay null and
        			// setImageView skips the tier test.
        			url = item.getCoupons().get(i).getCoupon_img_url();
					fileNm = fileManager.getImageFileName(url);
					upd_date = item.getCoupons().get(i).getUpd_date();
					coupon_range = null;
					coupon_threshold = null;
        		}
        	}
        	
        	// The stamp slot also applies when there are no coupons at all, where index 0 becomes
        	// the stamp card.
        	if(item.getPoint() != null) {
        		//スタンプ用
        		if(item.getNew_coupons() != null && (item.getNew_coupons().getCoupon_list().getCoupons() == null || i == item.getNew_coupons().getCoupon_list().getCoupons().size())) {
        			//新タイプ(クーポンリストがnullか最後の要素ならスタンプカード)
        			url = item.getStamp_img_url();
					fileNm = fileManager.getImageFileName(url);
        			upd_date = item.getUpd_date();
        			stampFlg = true;
        		} else if(item.getNew_coupons() == null && (item.getCoupons() == null || i == item.getCoupons().size())) {
        			//旧タイプ(クーポンが無いか最後の要素ならスタンプカード)
        			url = item.getStamp_img_url();
					fileNm = fileManager.getImageFileName(url);
        			upd_date = item.getUpd_date();
        			stampFlg = true;
        		}
        	}
        	
        	//会員用
        	if(member_type != null && member_type.getSub_cd() != null) {
        		//新タイプ・旧タイプ
				if((item.getNew_coupons() != null && ((item.getNew_coupons().getCoupon_list().getCoupons() == null && item.getPoint() == null) || (item.getNew_coupons().getCoupon_list().getCoupons() != null && i > item.getNew_coupons().getCoupon_list().getCoupons().size())))
						|| (item.getNew_coupons() == null && ((item.getCoupons() == null && item.getPoint() == null) || (item.getCoupons() != null && i > item.getCoupons().size())))) {
        			// The member slot also applies at index 0 when the item has neither coupons
        			// nor points.
        			url = member_type.getMember_img_url();
					fileNm = fileManager.getImageFileName(url);
        			upd_date = member_type.getUpd_date();
        			memberFlg = true;
				}
        	}
        	
			// Compares upd_date with the local file; -2 means the file is current, and any other
			// mode is passed to getImage to say how to fetch it.
			int mode = ui.chkUpd_date(upd_date, fileNm);
			
        	// One parameter object per slot carries everything setImageView needs, whether the
        	// image is applied now or after a download.
        	ImageParameter param = new ImageParameter();
        	param.idx = i;
        	param.fileNm = fileNm;
    		param.url = url;
    		param.upd_date = upd_date;
    		param.mode = mode;
    		param.stampFlg = stampFlg;
    		param.memberFlg = memberFlg;
    		param.coupon_range = coupon_range;
    		param.coupon_threshold = coupon_threshold;
        
    		// The two lists do not overlap, so every slot is either downloaded by run() or set
    		// directly below.
    		if(mode != -2)
    			downloadList.add(param);
    		
    		//ダウンロード不要の画像用
    		if(mode == -2)
    			setList.add(param);
        }
        
    	//送信用データ
		postData.put("a", getString(R.string.a));
		// The first request run() sends asks for the server date: xmlTag holds only "nowdate", and
		// the url is the date endpoint, so the handler fills nowDate from the reply.
		postData.put("b", getString(R.string.b));
		
		//現在時間取得用データ
		xmlTag.put("nowdate", "");
		
		//現在時間取得
		this.url = getString(R.string.xml_point_now_date);
        
        //ダウンロード不要の画像をセット
        if(setList.size() != 0)
        	for(int i=0;i<setList.size();i++)
        		setImageView(setList.get(i));
        
        //動的イメージアップデートスレッド
        new Thread(this).start();

        // From here on, chkChangeCoupon may show its "can exchange" dialog.
        isInit = false;
	}
    
	/**
	 * The sound pool is rebuilt on every resume because onPause releases it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		//SoundPool
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		// Loading is asynchronous; calling play before a sound has loaded plays nothing.
		stampSoundNormal = soundPool.load(this, R.raw.stamp_sound_normal, 1);
		stampSoundRankup = soundPool.load(this, R.raw.stamp_sound_rankup, 1);
		changeCoupon = soundPool.load(this, R.raw.change_coupon, 1);
		stampOk = soundPool.load(this, R.raw.stamp_ok, 1);
		stampNg = soundPool.load(this, R.raw.stamp_ng, 1);
		
        //GoogleAnalytics用
        Tracker tracker = EasyTracker.getInstance(this);
        // The screen name is the screen label joined with the shop name.
        tracker.set(Fields.SCREEN_NAME, getString(R.string.screen_point) + item.getName());
        tracker.send(MapBuilder.createAppView().build());
	}
    
	@Override
	protected void onPause() {
		// Releasing here makes the sound IDs invalid until the next onResume.
		super.onPause();

		//SoundPool
    	soundPool.release();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// onClick refuses stamp taps while the activity is stopped.
		isStop = false;
	}
    
	@Override
	protected void onStop() {
		super.onStop();
		
		// Lets a tap that arrives after onStop show the "app stopped" message instead of stamping.
		isStop = true;
	}
	
    /**
     * Tears down the scan, the bitmap, the location listener and the pending animations, then
     * hands the points, the coupon records and the member type back to TopActivity so the calling
     * screen shows the values changed here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
		// Only the scanner matching the SDK level was created, so only that one is destroyed.
		if (DEVICE) {
			if (Build.VERSION.SDK_INT < VERSION_SDK_INT_LOLLIPOP) {
				if (bluetus != null) {
					bluetus.setDestroyBluetooth();
					bluetus = null;
				}
			} else {
				if (bluetusLE != null) {
					bluetusLE.setDestroyBluetooth();
					bluetusLE = null;
				}
			}
		}

        //スタンプ画像開放
        if(sBmp != null){
        	// The stamp bitmap is shared by every stamp cell, so it is recycled only here, at the
        	// end.
        	sBmp.recycle();
        	sBmp = null;
        }
        
    	// Stops fixes that would otherwise keep arriving at this listener.
    	if(mLocationManager != null)
    		mLocationManager.removeUpdates(this);

    	// Removes any pending tick so no runnable touches views after destroy.
    	if(mCheckHandler != null)
        	mCheckHandler.removeCallbacks(mCheckRunnable);
        
        if(mResultHandler != null)
        	mResultHandler.removeCallbacks(mResultRunnable);
        
        //トップクラスへ引き継ぎ(処理して来た値を利用)
        if(TopActivity.member != null) {
        	// The point total is stored as a string, as the member object expects.
        	TopActivity.member.setPoint(String.valueOf(userPoint));
	        if(useCoupons != null)
        		TopActivity.member.setUse_coupon(useCoupons);
	        
	        //ランクアップしていた場合
	        if(member_type != null)
	        	TopActivity.member_type = member_type;
        }
    }
    
    /**
     * Handles two kinds of click: a tap on the point area adds a stamp, and a click on a coupon
     * detail text (tagged with its coupon index) opens the exchange dialog.
     */
    @Override
	public void onClick(View v) {
    	// msg stays null while every check passes; any message set here stops the stamp.
    	String title = null;
		String msg = null;
    	if(v.getId() == R.id.point_area) {
    		
    		// A tap is refused until the location check has passed and while the stamp image is
    		// still loading.
    		if(is_location == false || stampLoad.getVisibility() == View.VISIBLE) {
        		title = getString(R.string.msg_check);
				msg = getString(R.string.msg_err_point_stamp);
    		}
    		
        	//日付取得
        	DBHelper dbhelper = new DBHelper(this);
        	// Filled from the local DB only when the tap can go ahead; the stamp step below reads
        	// its first row.
        	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        	boolean rankup = false;
        	
        	// Row "1" from the local DB holds the stored id, point and date; its date is compared
        	// with the server date fetched at start.
        	if(msg == null) {
	        	list = dbhelper.selectPoint("1");
	        	
	        	//日付取得
	        	String db_date = list.get(0).get("date");
	        	//ランクアップチェック
	        	if(db_date.equals(nowDate))
	        		if(item.getNew_coupons() != null)
	        			rankup = true;
        	}
        	
        	//有効期限チェック
        	if(item.getEvent_date_from() != null) {
				if(item.getEvent_date_to() != null)
					;
		    }
        	
        	//アプリ稼働チェック
        	if(msg == null && isStop) {
        		// Checked last so that an earlier error message is kept.
        		title = getString(R.string.msg_check);
				msg = getString(R.string.msg_err_point_app_stop);
        	}
        	
        	//エラーがあれば処理しない(要精査)
        	if(msg != null)
        		createDialogCheck(title, msg);
        	
        	// isStampTap blocks a second tap until the handler or run() sets it back after the
        	// reply.
        	if(msg == null && isStampTap) {
        		//スタンプタップ連打防止
    			isStampTap = false;
        		
	        	//ポイント加算
	        	userPoint++;
	        	
	        	//ポイント登録処理
	        	HashMap<String, String> datas = new HashMap<String, String>();
	        	// An empty id means no stored row yet, so the row is inserted instead of updated.
	        	datas.put("id", list.get(0).get("id"));
	        	datas.put("point", String.valueOf(userPoint));
	        	datas.put("date", nowDate);
	        	
	        	// The local point is written before the server answers; a rejected stamp lowers
	        	// userPoint in the handler.
	        	if(list.get(0).get("id").equals(""))
	        		dbhelper.insertPoint(datas);
	        	else
	        		dbhelper.updatePoint(datas);
	            
	        	//DBクローズ処理
	        	dbhelper.close();
	        	
				// Clearing the list makes run() skip image downloads and send only the stamp
				// request.
				downloadList.clear();
	                            
	        	//ポイント以下の更新
				postData.clear();
				// Fields c and d carry the first line of a stored text file named by resource c
				// and the new point count; a and b are fixed resource strings.
				postData.put("a", getString(R.string.a));
				postData.put("b", getString(R.string.b));
	            postData.put("c", fileManager.getStringToText(getString(R.string.c)).get(0));
	            postData.put("d", String.valueOf(userPoint));

		        //iBeacon取得時にのみポイント取りこぼし回避
		        if(TopActivity.mymakeapp != null && TopActivity.mymakeapp.getAcquire_multiple_points_for_bluetooth() != null && TopActivity.mymakeapp.getAcquire_multiple_points_for_bluetooth().equals("1") && !deviceId.equals(""))
		            postData.put("e", deviceId);
		        else
		        	postData.put("e", "");

	            //会員用
	            xmlTag.clear();
	            // The reply keys decide how the handler reads it: point, push_stamp and event_date
	            // mark a stamp reply, and the member keys are added only for members so a rank
	            // change can be seen.
	            xmlTag.put("point", "");
	            xmlTag.put("push_stamp", "");
	            xmlTag.put("event_date", "");
	        	if(member_type != null && member_type.getSub_cd() != null) {
	    			xmlTag.put("upd_date","");
	    			xmlTag.put("sub_cd","");
	    			xmlTag.put("type_name","");
	    			xmlTag.put("threshold","");
	    			xmlTag.put("member_img_url","");
	        	}
				
	        	// Assigned before the thread starts, because run() reads url when it finishes
	        	// downloading.
	        	url = getString(R.string.xml_point_send_point);
				
				// The thread finds downloadList empty and goes straight to GetXmlTask.
				new Thread(this).start();
	        	
	    		//アナリティクス用(カテゴリ（画面名）、アクション（イベントの種類）、ラベル（イベントの情報）、値)
	            EasyTracker tracker = EasyTracker.getInstance(this);
	            // Logs a point-get event with the shop screen as its category.
	            tracker.send(MapBuilder
					    .createEvent(getString(R.string.screen_point) + item.getName(),	// Event category (required)
					    		getString(R.string.action_get_point),							// Event action (required)
					                null,     					// Event label
					                null)       				// Event value
					    .build());
        	}
    	} else if(v.getTag() != null) {
			// The tag is the coupon index set in setView; it is kept in useIdx so the handler can
			// hide that coupon's use label after a successful exchange.
			useIdx = Integer.parseInt(v.getTag().toString());
			
			//利用が有効になっていたらダイアログ表示
			if(txt_use_list[useIdx].getVisibility() == View.VISIBLE) {
				
				//クーポンNo.
        		int coupon_no = -1;
				
        		// The coupon number comes from the same list setView used, so the index matches;
        		// it stays -1 if neither list exists.
        		if(item.getNew_coupons() != null && item.getNew_coupons().getCoupon_list().getCoupons() != null)
        			coupon_no = Integer.parseInt(item.getNew_coupons().getCoupon_list().getCoupons().get(useIdx).getCoupon_no());
        		else if(item.getNew_coupons() == null && item.getCoupons() != null)
        			coupon_no = Integer.parseInt(item.getCoupons().get(useIdx).getCoupon_no());
        		
        		// The dialog starts the exchange request only when confirmed.
        		createDialogChkChange(coupon_no);
			}
		}
	}

	/**
	 * Each fix inside the radius counts one hit. With gp[2] = "100", a fix 80.4 m away gives
	 * (int)80 < 100 and counts; one exactly 100 m away does not.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
		// The target point is parsed from the gp strings on every fix.
		LatLng point1 = new LatLng(Double.parseDouble(gp[0]), Double.parseDouble(gp[1]));
		LatLng point2 = new LatLng(location.getLatitude(), location.getLongitude());
		float d = getTwoPoints(point1, point2);
		
		// The distance is truncated to whole meters before the comparison.
		if(Integer.parseInt(gp[2]) > (int)d)
			hit++;
		
		//ロケーションチェック中
		Log.d("mymakeapp","ロケーションチェック中");

	}
	
	/**
	 * Provider changes are not acted on; GPS state is read directly through chkGpsService and
	 * dispatchKeyEvent.
	 */
	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
	
	/**
	 * Code 1 (REQUEST_ENABLE_BT) is the location permission asked by getLocation for GPS mode;
	 * code 3 is the beacon-mode request from onCreate.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_ENABLE_BT:
				// 認証要求の結果チェック
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// With the permission granted, fixes start counting toward the check that is
					// already running.
					getLocationProcess();
				} else {
					// On refusal only a message is shown; no fixes arrive, so the check times out
					// and fails.
					new AlertDialog.Builder(this).setMessage(getText(R.string.msg_gps_permission)).setPositiveButton(
							getText(R.string.btn_close), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {}
							}).show();
				}
				// Each case ends here so the beacon case is not run for a GPS answer.
				break;
			// Requested by the device (beacon) branch of onCreate.
			case 3:
				// 認証要求の結果チェック
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					//BLEが対応しているか確認
					if (bluetusLE.chkSupportBluetooth()) {
						//BLEが有効になっていたら検索開始
						if (bluetusLE.chkEnableBluetooth()) {
							// The beacon scan and the check animation start only now, once the
							// permission is in place.
							bluetusLE.startBluts();
							setLocationCheckHandler();
						} else {
							//セットアップ画面起動
							Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							//アクティビティ起動
							startActivityForResult(intent, REQUEST_ENABLE_BT);
						}
					} else {
						// Without BLE support the check never starts, so stamp taps stay refused.
						img_check.setVisibility(View.GONE);
					}
				} else {
					// Refusal leaves the scan unstarted and shows the permission message.
					new AlertDialog.Builder(this).setMessage(getText(R.string.msg_gps_permission)).setPositiveButton(
							getText(R.string.btn_close), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {}
							}).show();
				}
				break;
			// Any other request code is ignored.
			default:
				// 何もしない
		}
	}

	/**
	 * ロケーションの権限取得
	 */
    private void getLocation() {
    	
		// Stored so onDestroy and the check runnable can remove updates later.
		mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

		// Runtime permission exists only from API 23; below it, updates start at once.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				getLocationProcess();
			} else {
				//パーミッションの許可を求めるダイアログを表示
				if(ActivityCompat.shouldShowRequestPermissionRationale(PointActivity.this, ACCESS_FINE_LOCATION)) {
					// Both branches make the same request; the answer arrives under code 1 in
					// onRequestPermissionsResult.
					ActivityCompat.requestPermissions(PointActivity.this, new String[]{ACCESS_FINE_LOCATION}, REQUEST_ENABLE_BT);
				} else {
					ActivityCompat.requestPermissions(PointActivity.this, new String[]{ACCESS_FINE_LOCATION}, REQUEST_ENABLE_BT);
				}
			}
		} else {
			// Below API 23 the permission is granted at install time.
			getLocationProcess();
		}
    }
	
    /**
     * ロケーション取得処理
     */
    private void getLocationProcess() {
    	
    	// Registers this activity for every enabled provider with no minimum time or distance, so
    	// every fix counts until the check runnable removes updates.
    	mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = mLocationManager.getProviders(true);

		// Checked again here because this method is also reached from the permission callback.
		if(ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			for (String provider : providers)
				mLocationManager.requestLocationUpdates(provider, 0, 0, this);
		}
    }
    
	/**
	 * Runs on a worker thread. Without a connection it cancels the pending stamp (lowering
	 * userPoint again) or exchange and reports an error; otherwise it downloads each queued image,
	 * posts each one to the handler, and finally starts GetXmlTask when url is set.
	 */
	public void run() {
		
		//ネットに繋がっていないと画像DLを出来ないようにする
		if(fileManager.isConnect() == false) {
			//送信待ちのスタンプ・交換は取り消して通信エラーを表示
			if(!isStampTap || Dialog.isShowing())
				runOnUiThread(new Runnable() {
					// Runs on the UI thread because it touches the point field, the dialog and the
					// alert.
					public void run() {
						if(!isStampTap) {
							// Undoes the optimistic increment made by the tap.
							userPoint--; //取消
							isStampTap = true;
						}
						// Closes the loading dialog of a pending exchange.
						if(Dialog.isShowing())
							Dialog.dismiss();
						createDialogCheck(getString(R.string.msg_check), getString(R.string.http_connect_err));
					}
				});
			// Nothing is sent, and url stays set for the next thread.
			return;
		}
		
	    //画像・ボタン処理
		if(downloadList.size() != 0) {
			for(int i=0;i<downloadList.size();i++) {
				
				// The mode is passed both as a string and as an int, as getImage expects.
				int mode = downloadList.get(i).mode;
				boolean result = ui.getImage(String.valueOf(mode), downloadList.get(i).fileNm, downloadList.get(i).url, downloadList.get(i).upd_date, mode);
				// chk turns false only when a rank-up image fails to load.
				boolean chk = true;
				
				//ランクアップ画像の取得に失敗した場合は演出を行わない
				if(rankupFlg && !result) {
					// A failed rank-up image cancels the rank-up animation, but the image is still
					// posted so setImageView can hide the card.
					chk = false;
					rankupFlg = false;
				}

				// Clears the loading dialog that the rank-up reply showed.
				if(!chk && Dialog.isShowing())
    				Dialog.dismiss();
				
				// arg1 1 tells the handler this message carries an ImageParameter.
				Message message = Message.obtain();
				message.arg1 = 1;
				message.obj = downloadList.get(i);
				handler.sendMessage(message);
			}
		}

		//xml処理
		if(url != null)
			new GetXmlTask().execute();
	}
	
	/**
	 * Applies one image to its view by kind: a member card resizes the point area around a 2:1
	 * card, a stamp image fills the stamp cells, and a coupon image is scaled into its coupon
	 * block and gets its tier rule applied.
	 */
	private void setImageView(ImageParameter param) {
		
        Bitmap bmp;
		Bitmap resizedBmp;
        
		// Zero until the chosen branch measures the display.
		int dispW = 0;
		int imageHeight = 0;

		if(param.memberFlg) {
			//マイカードイメージをセット
			bmp = fileManager.getBitmapToPng(param.fileNm);
			
			if(bmp != null) {
				dispW = fileManager.getDisplayWidth();
				// The card is scaled to the full display width at half that height; a width of
				// 1080 gives 1080 by 540.
				int dispH = (int)(Math.floor(dispW / (double)2));
				
				resizedBmp = Bitmap.createScaledBitmap(bmp, dispW, dispH, false);
				
				//画像高を比率で取得
				imageHeight = fileManager.getImageHeight(resizedBmp, fileManager.getDisplayWidth());
				
				// The point area takes the card's measured height, replacing the 30% height set in
				// setView.
				RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(dispW, imageHeight);
				param2.addRule(RelativeLayout.BELOW, R.id.title_bar);
				param2.addRule(RelativeLayout.CENTER_HORIZONTAL);
				point_area.setLayoutParams(param2);
				
				param2 = new RelativeLayout.LayoutParams(dispW, imageHeight);
				param2.addRule(RelativeLayout.CENTER_IN_PARENT);
				member_card.setLayoutParams(param2);
				
				member_card.setImageBitmap(resizedBmp);
				
				// The rank name comes from the current member type, so after a rank change it
				// shows the new name.
				txtMemberRank.setText(member_type.getType_name());
			} else {
				//マイカード情報取得失敗
				member_card.setVisibility(View.GONE);
				// Only the card is hidden; the rest of the point area stays as set up in setView.
				return;
			}
			
		}

		// The stamp bitmap is kept in sBmp and shared by every cell; flg true means a full card
		// shows as the start of the next one.
		if(param.stampFlg) {
			//スタンプイメージをセット(過度にリサイズしない)
			stampLoad.setVisibility(View.GONE);
			// sBmp can be null here, and setStampImage then leaves every cell empty.
			sBmp = fileManager.getBitmapToPng(param.fileNm);
			setStampImage(true);
		}
		// Coupon image: falls back to the bundled coupon drawable when the file cannot be decoded.
		if(!param.stampFlg && !param.memberFlg) {
			bmp = fileManager.getBitmapToPng(param.fileNm);
			
			//画像エラー時に対応
			if(bmp == null)
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.coupon);
			
			// Width minus the coupon margin; on a 1080-wide display that is 1030, and the 2:1
			// height below is 515.
			dispW = fileManager.getDisplayWidth();
			dispW -= (COUPONMARGIN);
			
			//画像高を比率で取得
			imageHeight = fileManager.getImageHeight(bmp, dispW);
			
			// The coupon block is 2:1 like the member card, whatever the image's own ratio.
			int dispH = (int)(Math.floor(dispW / (double)2));
			
			resizedBmp = Bitmap.createScaledBitmap(bmp, dispW, dispH, false);
			
			// Vertical margins of 20 separate the coupon blocks.
			LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(dispW, dispH);
			param2.setMargins(0, 20, 0, 20);
			linear_coupon_list[param.idx].setLayoutParams(param2);

			RelativeLayout.LayoutParams rparam2 = new RelativeLayout.LayoutParams(dispW, dispH);
			// The spinner is replaced by the image once it is ready.
			loading[param.idx].setVisibility(View.GONE);
    		iv[param.idx].setVisibility(View.VISIBLE);
			iv[param.idx].setLayoutParams(rparam2);
			iv[param.idx].setImageBitmap(resizedBmp);
			
			// The detail scroll is inset 50 on each side and shortened by 140; with width 1030 and
			// image height 600 it becomes 930 by 460.
			rparam2 = new RelativeLayout.LayoutParams(dispW - COUPONMARGIN * 2, imageHeight - (COUPONMARGIN * 2 + TBLMARGIN));
			rparam2.addRule(RelativeLayout.BELOW, NUMBER_1);
			rparam2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// Half a margin of space sits below the title.
			rparam2.setMargins(0, COUPONMARGIN / 2, 0, 0);
			scroll_list[param.idx].setLayoutParams(rparam2);
			
			rparam2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rparam2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rparam2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			//会員用クーポンの表示判定
			if(param.coupon_threshold != null && param.coupon_range != null) {
				// Only shows a coupon that passes the tier rule; a coupon that fails keeps the
				// visibility chkCouponMember gave it.
				if(setCoupon(Integer.parseInt(param.coupon_threshold), Integer.parseInt(param.coupon_range)))
					linear_coupon_list[param.idx].setVisibility(View.VISIBLE);
			}
		}
	}
	
	//会員用クーポンの表示判定
	private boolean setCoupon(int coupon_threshold, int coupon_range) {
		
		// Returns whether the member's threshold meets the coupon's rule.
		boolean chk = false;
		
		//会員の閾値
		int point = 0;
		// The member threshold is parsed from its string; a missing type or threshold counts as 0.
		if(member_type != null && member_type.getThreshold() != null)
			point = Integer.parseInt(member_type.getThreshold());

		// Range codes: -1 means the member threshold is at most the coupon's, 0 means always
		// shown, 1 means at least, and 2 means equal. Any other code hides the coupon. A member
		// with no member type or no threshold is treated as 0.
		if(coupon_range == -1) {
			//以下の場合だけ通過させる
			if(point <= coupon_threshold)
				chk = true;
		} else if(coupon_range == 0) {
			//常に通過させる
			chk = true;
		} else if(coupon_range == 1) {
			//以上の場合だけ通過させる
			if(point >= coupon_threshold)
				chk = true;
		} else if(coupon_range == 2) {
			//と同じ場合だけ通過させる
			if(point == coupon_threshold)
				chk = true;
		}
		
		// Example: member threshold 300 and coupon threshold 200 pass with range 1 (300 >= 200)
		// and fail with range -1 or 2.
		return chk;
	}
	
	//会員用クーポンチェック
	private void chkCouponMember() {
		
		//旧タイプはパス
		if(item.getNew_coupons() == null)
			return;
        
		//会員用クーポンチェック
		List<CouponMember> coupon_members = item.getNew_coupons().getCoupon_members().getCoupon_member();
		// Each coupon block is shown or hidden by the tier rule at the same index.
		if(coupon_members != null) {
			boolean chk = false;
			// Runs only for new-type coupons, the only ones with tier rules.
			for(int i=0;i<coupon_members.size();i++) {
				// Threshold and range are parsed as ints, so each must be a numeric string.
				chk = setCoupon(Integer.parseInt(coupon_members.get(i).getThreshold()), Integer.parseInt(coupon_members.get(i).getUse_range()));

				//表示チェック(利用番号表示中は常に表示)
				if(!chk && txt_use_num_list[i].getVisibility() != View.VISIBLE)
					linear_coupon_list[i].setVisibility(View.GONE);
				else
					linear_coupon_list[i].setVisibility(View.VISIBLE);
			}
		}
	}
	
// ##############################################################################
// ############################### コンテントビュー #############################
// ##############################################################################
	
	private void setView() {
		
		// Builds the title bar, the point area (stamp grid, labels and check icon) and one block
		// per coupon, and fills the view arrays the other methods index by coupon or point.
		RelativeLayout.LayoutParams param;
		
        wrap = (RelativeLayout)findViewById(R.id.wrap);
        // Colors come from the item as strings that Color.parseColor must accept.
        wrap.setBackgroundColor(Color.parseColor(item.getBg_color()));
        
        int dispW, dispH;
        
        //タイトル以下
        int headerH = (int)(fileManager.getDisplayHeight() * 0.07);
        // The title bar gets 7% of the display height.
        param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerH);
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        title_bar = (LinearLayout)findViewById(R.id.title_bar);
        title_bar.setLayoutParams(param);
        title_bar.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));
        
        //店舗名
        TextView title = (TextView)findViewById(R.id.title);
        title.setText(item.getName());
        title.setTextColor(Color.parseColor(item.getTitle_color()));
        title.setMaxLines(1);
        
        // The point area starts at 30% of the display height; a member card image later resizes
        // it.
        dispW = fileManager.getDisplayWidth();
        dispH = (int)(fileManager.getDisplayHeight() * 0.3);									//dispH * 0.3は暫定値(要微調整)
        param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dispH);
        param.addRule(RelativeLayout.BELOW, R.id.title_bar);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        point_area = (RelativeLayout)findViewById(R.id.point_area);
        point_area.setLayoutParams(param);
        // Stamp taps are wired only when the item has points and manual mode is off.
        if(item.getPoint() != null && !isManual)
        	point_area.setOnClickListener(this);

        //会員用
        if(member_type != null && member_type.getSub_cd() != null) {					//会員登録してある場合
        	// The card view is added first, so the stamp grid and labels are drawn over it.
        	member_card = new ImageView(this);
        	point_area.addView(member_card);
		} else {
			//未登録の場合は背景を灰色に
			point_area.setBackgroundColor(Color.parseColor("#aaaaaa"));
		}
        
        //ポイント部分
        param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        // Vertical container for the stamp rows, centered in the point area.
        LinearLayout pointArea = new LinearLayout(this);
        pointArea.setOrientation(LinearLayout.VERTICAL);
        pointArea.setLayoutParams(param);
        point_area.addView(pointArea);
        
        param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        //ポイントエリアから設定
        LayoutInflater lf = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        if(item.getPoint() != null) {
        	// The spinner shows until setImageView applies the stamp image.
        	stampLoad = (ProgressBar)lf.inflate(R.layout.loading, null);
        	stampLoad.setLayoutParams(param);
        	point_area.addView(stampLoad);

            //ポイント描写用
            LinearLayout[] pointArea2 = null;
            
            // The card size is the item's point value, one cell per point.
            int point = Integer.parseInt(item.getPoint());
        	
            // Stamps per row; a card of 10 is laid out as two rows of 5.
            int point_class = point;
        	
            //POINT10は5個ずつの2行
            if(point == 10)
            	point_class = point / 2;
            
            // Integer division runs before the value is widened: 40 / (5 * 2) = 4 and 40 / (3 * 2)
            // = 6, so the margin per side falls as rows get longer.
            double tblmarginLen = TBLMARGIN / (point_class * 2);
            // Example with a 1080 by 1920 display and 5 per row: dispH 576 gives 384 - 8 = 376; 5
            // * 384 = 1920 is too wide, so 576 / 2 - 8 = 280; 5 * 288 = 1440 is still too wide, so
            // 1080 / 5 - 8 = 208.
            double stiLen = (double)dispH / 1.5 - tblmarginLen * 2;
            
        	//スタンプサイズ調整 及び横はみ出し対応
            if((stiLen + tblmarginLen * 2) * point_class > dispW)
            	stiLen = dispH / 2 - tblmarginLen * 2;
            
        	if((stiLen + tblmarginLen * 2) * point_class > dispW)
        		stiLen = dispW / point_class - tblmarginLen * 2;
            
        	// One image view per point; setStampImage fills them in order.
        	point_list = new ImageView[point];
            for(int i=0;i<point;i++) {
            	
            	//先頭と5ポイント区切りの場合
            	if(i == 0 || (point == 10 && i % 5 == 0)) {
            		LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            		pointArea2 = new LinearLayout[1];
					pointArea2[0] = new LinearLayout(this);
					pointArea2[0].setLayoutParams(lparam);
					pointArea2[0].setOrientation(LinearLayout.HORIZONTAL);
					pointArea.addView(pointArea2[0]);
            	}
            	
            	// Square cell with the computed side and equal margins on all four sides.
            	LinearLayout.LayoutParams pointParam = new LinearLayout.LayoutParams((int)stiLen, (int)stiLen);
            	pointParam.setMargins((int)tblmarginLen, (int)tblmarginLen, (int)tblmarginLen, (int)tblmarginLen);
            	
            	RelativeLayout pointChild = new RelativeLayout(this);
	            // Translucent white cell background.
	            pointChild.setBackgroundColor(Color.parseColor("#99ffffff"));
            	pointChild.setLayoutParams(pointParam);
            	pointArea2[0].addView(pointChild);
            	
                // The cell number sits under the stamp, at 80% of the cell.
                RelativeLayout.LayoutParams childParam = new RelativeLayout.LayoutParams((int)(stiLen * 0.8), (int)(stiLen * 0.8));
                childParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                
                TextView num = new TextView(this);
                num.setText(String.valueOf(i + NUMBER_1));
                
                num.setTextColor(Color.parseColor("#aaaaaa"));
                // The text size is 30% of the number label's side, taken as sp.
                num.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(stiLen * 0.8 * 0.3));
                num.setGravity(Gravity.CENTER);
                num.setLayoutParams(childParam);
                pointChild.addView(num);
                
                // The stamp image covers 95% of the cell, hiding the number once stamped.
                RelativeLayout.LayoutParams sParam = new RelativeLayout.LayoutParams((int)(stiLen * 0.95), (int)(stiLen * 0.95));
                sParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                ImageView s = new ImageView(this);
                s.setLayoutParams(sParam);
                point_list[i] = s;
                pointChild.addView(point_list[i]);
            }
            
            //会員タイプ表示
            if(member_type != null && member_type.getSub_cd() != null) {
	            // Rank label in the top right corner of the point area.
	            param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	            param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	            
				txtMemberRank = new TextView(this);
				txtMemberRank.setTextColor(Color.parseColor("#000000"));
				txtMemberRank.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				txtMemberRank.setLayoutParams(param);
				point_area.addView(txtMemberRank);
            }
            
            //ポイント数表示
            param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            
			txtNowPoint = new TextView(this);
			// Gives the point count text a fixed id.
			txtNowPoint.setId(NUMBER_999);
			txtNowPoint.setTextColor(Color.parseColor("#000000"));
			txtNowPoint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			txtNowPoint.setLayoutParams(param);
			point_area.addView(txtNowPoint);
            
            //会員番号(number)表示
            param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            
            //NULLチェック
            String number = "";
            // An unset member code shows as an empty number.
            if(TopActivity.member.getCd() != null)
        		number = TopActivity.member.getCd();
            
			TextView memberNo = new TextView(this);
			memberNo.setText(getString(R.string.point_card_no) + number);
			memberNo.setTextColor(Color.parseColor("#000000"));
			memberNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			memberNo.setLayoutParams(param);
			point_area.addView(memberNo);

            // Same height as the point area, so the check icon covers it completely.
            param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dispH);	//ポイントエリア同様に座標をセットしておく
            param.addRule(RelativeLayout.CENTER_IN_PARENT);
			img_check = new ImageView(this);
			img_check.setImageResource(lc[0]);
			img_check.setLayoutParams(param);
			point_area.addView(img_check);
			
			// Manual mode runs no check, so the icon would never change.
			if(isManual)
				img_check.setVisibility(View.GONE);
        }
        
        //クーポンエリア
        LinearLayout coupon_area = (LinearLayout)findViewById(R.id.coupon_area);
        
        // The exchange-point list comes from the same block as the coupons, and both are read with
        // the same index.
        List<Coupons> coupons = null;
        List<ChangePoint> change_points = null;
        
        if(item.getNew_coupons() != null && item.getNew_coupons().getCoupon_list().getCoupons() != null) {
        	coupons = item.getNew_coupons().getCoupon_list().getCoupons();
			change_points = item.getNew_coupons().getCoupon_changes().getChangepoint();
        } else if(item.getCoupons() != null) {
        	coupons = item.getCoupons();
			change_points = item.getCoupon_changes().getChangepoint();
        }
        
        if(coupons != null) {
	   		//ローディング部品設置
        	loading = new ProgressBar[coupons.size()];
	   		iv = new ImageView[coupons.size()];						//店舗情報画像
	   		linear_coupon_list = new LinearLayout[coupons.size()];
	   		scroll_list = new ScrollView[coupons.size()];
	   		txt_use_list = new TextView[coupons.size()];
	   		txt_use_num_list = new TextView[coupons.size()];
	   		txt_used_list = new TextView[coupons.size()];
	   		txt_change_point_list = new TextView[coupons.size()];
	   		
	   		for(int i=0;i<coupons.size();i++) {
	   			
	   			// Each block is the display width less the coupon margin.
	   			LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(dispW - COUPONMARGIN, LayoutParams.WRAP_CONTENT);
	   			lparam.setMargins(0, 20, 0, 50);
	   			
	   			//レイアウト作成
	   			LinearLayout child = new LinearLayout(this);
	   			// The tag holds the coupon index.
	   			child.setTag(String.valueOf(i));
	   			child.setOrientation(LinearLayout.VERTICAL);
	   			child.setLayoutParams(lparam);
	   			linear_coupon_list[i] = child;
	   			
	   			//会員登録済みの場合は会員用クーポンの判定まで非表示(判定は新タイプのみ)
	   			if(item.getNew_coupons() != null && member_type != null && member_type.getSub_cd() != null)
	   				linear_coupon_list[i].setVisibility(View.GONE);
	   			
		   		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	   			
		   		RelativeLayout coupon = new RelativeLayout(this);
		   		coupon.setLayoutParams(param2);
		   		child.addView(coupon);
				
				/** ローディング部品設置 */
	  	       	param2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	  	        param2.addRule(RelativeLayout.CENTER_IN_PARENT);
	  	        loading[i] = (ProgressBar)lf.inflate(R.layout.loading, null);
	  	        loading[i].setLayoutParams(param2);
	  	        coupon.addView(loading[i]);

	   			iv[i] = new ImageView(this);
	   			iv[i].setVisibility(View.GONE);
	   			coupon.addView(iv[i]);
				
				//クーポンタイトル
				param2 = new RelativeLayout.LayoutParams(dispW - COUPONMARGIN * 2, LayoutParams.WRAP_CONTENT);
	   			param2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	   			param2.addRule(RelativeLayout.CENTER_HORIZONTAL);
				param2.setMargins(0, COUPONMARGIN / 2, 0, 0);

			   	TextView coupon_title = new TextView(this);
			   	// Every title gets the same id, but each sits in its own RelativeLayout, so BELOW
			   	// NUMBER_1 resolves inside that coupon only.
			   	coupon_title.setId(NUMBER_1);
			   	coupon_title.setTextColor(Color.parseColor(item.getColor()));
			   	coupon_title.setText(coupons.get(i).getTitle());
			   	coupon_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_large));
			   	coupon_title.setLayoutParams(param2);
			   	coupon.addView(coupon_title);
			   	
	   			//クーポン詳細
	   			param2 = new RelativeLayout.LayoutParams(dispW - COUPONMARGIN * 2, LayoutParams.MATCH_PARENT);
	   			// The detail scroll sits below the title; setImageView later gives it a fixed
	   			// size.
	   			param2.addRule(RelativeLayout.BELOW, NUMBER_1);
	   			param2.addRule(RelativeLayout.CENTER_HORIZONTAL);
				param2.setMargins(0, COUPONMARGIN / 2, 0, 0);

	   			ScrollView scroll = new ScrollView(this);
	   			scroll.setTag(String.valueOf(i));
	   			scroll.setLayoutParams(param2);
	   			// The bottom padding of 60 keeps the last text line above the labels at the
	   			// block's bottom.
	   			scroll.setPadding(5, 0, 5, 60);
	   			scroll.setFillViewport(true);
	   			scroll_list[i] = scroll;
	   			coupon.addView(scroll_list[i]);

			   	param2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			   	TextView coupon_detail = new TextView(this);
			   	coupon_detail.setTextColor(Color.parseColor(item.getColor()));
			   	coupon_detail.setTag(String.valueOf(i));
			   	// Line breaks are cleaned with removeCR before display.
			   	coupon_detail.setText(fileManager.removeCR(coupons.get(i).getDetail()));
			   	coupon_detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_small));
			   	coupon_detail.setLayoutParams(param2);
			   	// Only the detail text is clickable; its tag leads onClick to the exchange dialog.
			   	coupon_detail.setOnClickListener(this);
			   	scroll.addView(coupon_detail);

	   		    //交換ポイントを表示
	   			param2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	   			param2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	   			param2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	   			// The left margin lines the point label up with the scroll inset.
	   			param2.setMargins(TBLMARGIN / 2 + COUPONMARGIN / 2, 0, 0, 0);
			   	
			    TextView change_point = new TextView(this);
			    change_point.setTextColor(Color.parseColor(item.getColor()));
			    // The text shows the required points for this coupon.
			    change_point.setText("交換ポイント数:" + change_points.get(i).getPoint() + "pt");
			    change_point.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_normal));
			    change_point.setPadding(5, 0, 5, TBLMARGIN / 2);
			    change_point.setLayoutParams(param2);
			    txt_change_point_list[i] = change_point;
			    coupon.addView(txt_change_point_list[i]);
			    
				//利用可能
				param2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				param2.addRule(RelativeLayout.BELOW, 2);
				param2.setMargins(0, 0, 30, 0);
				
				// Hidden until chkChangeCoupon finds enough points; that method also moves it to
				// the bottom right.
				TextView txtUse = new TextView(this);
				txtUse.setTextColor(Color.parseColor("#ff0000"));
				txtUse.setText("このクーポンを利用する【" + change_points.get(i).getPoint() + "pt】");
				txtUse.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_normal));
				txtUse.setLayoutParams(param2);
				txtUse.setVisibility(View.GONE);
				txt_use_list[i] = txtUse;
				coupon.addView(txt_use_list[i]);
				
				//利用番号
				param2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				param2.addRule(RelativeLayout.BELOW, 2);
				param2.setMargins(0, 0, 30, 0);
				
				// Empty and hidden until chkUseCoupon finds an exchange record for this coupon.
				TextView txtNum = new TextView(this);
				txtNum.setTextColor(Color.parseColor(item.getColor()));
				txtNum.setText("");
				txtNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_normal));
				txtNum.setLayoutParams(param2);
				txtNum.setVisibility(View.GONE);
				txt_use_num_list[i] = txtNum;
				coupon.addView(txt_use_num_list[i]);
				
				//使用済
				param2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				param2.addRule(RelativeLayout.CENTER_IN_PARENT);
				
				// Translucent red USED text centered over the coupon.
				TextView txtUs = new TextView(this);
				txtUs.setTextColor(Color.parseColor("#55ff0000"));
				txtUs.setText("USED");
				txtUs.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
				txtUs.setLayoutParams(param2);
				txtUs.setVisibility(View.GONE);
				txt_used_list[i] = txtUs;
				coupon.addView(txt_used_list[i]);
				
		        // Blocks are added in list order, so the view order matches the coupon index.
		        coupon_area.addView(linear_coupon_list[i]);
			}
        }
	}
	
	/**
	 * スタンプイメージセット
	 * @param flg trueの場合は区切りのポイントを次のカードとして表示
	 */
	private void setStampImage(boolean flg) {
		
		// Splits userPoint into a card number and the stamps on that card, then shows one stamp
		// image per filled cell and clears the rest.
		int listLen = point_list.length;
		
		//スタンプ5個のカードの例
		//0～4pt, 5pt → 1枚目, 6～9pt, 10pt → 2枚目
		int cardNo = userPoint / listLen + 1;
		int stampPoint = userPoint % listLen;
		// With 5 cells and 10 points, flg false shows card 2 as full; flg true shows card 3 as
		// empty.
		if(!flg && stampPoint == 0) {
			cardNo--;
			stampPoint = listLen;
		}

        // The label shows the total points and the current card number.
        txtNowPoint.setText(userPoint + "ポイント(現在" + cardNo + "枚目)");

        //スタンプセット
        for(int i=0;i<listLen;i++) {
			
			// Every cell is cleared first, so a lower point count also removes stamps.
			point_list[i].setImageBitmap(null);
			if(stampPoint > i)
        		point_list[i].setImageBitmap(sBmp);
        }
 	}
	
	/**
	 * Matches every exchange record against every coupon by coupon number: change_flg 0 shows the
	 * use number in place of the required points, and change_flg 1 shows the USED overlay when
	 * USED is set.
	 */
	private void chkUseCoupon() {
		
		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		param2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		//利用番号チェック
		if(txt_use_num_list != null) {
			
			// Runs only when setView built the coupon arrays.
			for(int i=0;i<txt_use_num_list.length;i++) {
				if(useCoupons != null)
					for(int j=0;j<useCoupons.size();j++) {
						// Records with an empty or null coupon number are skipped.
						if(useCoupons.get(j).getCoupon_no() != null && !useCoupons.get(j).getCoupon_no().equals("")) {
							
							int coupon_no = -1;
							
							// The coupon number is taken from whichever coupon list setView used
							// for this index.
							if(item.getNew_coupons() != null)
								coupon_no = Integer.parseInt(item.getNew_coupons().getCoupon_list().getCoupons().get(i).getCoupon_no());
							else
								coupon_no = Integer.parseInt(item.getCoupons().get(i).getCoupon_no());
							
							// Exchanged but not yet used: the use number moves to the bottom
							// right.
							if(Integer.parseInt(useCoupons.get(j).getCoupon_no()) == coupon_no && Integer.parseInt(useCoupons.get(j).getChange_flg()) == 0) {
								
								txt_use_num_list[i].setText("利用番号：" + useCoupons.get(j).getChange_no());
								txt_use_num_list[i].setPadding(0, 0, 10, 10);
								txt_use_num_list[i].setLayoutParams(param2);
								txt_use_num_list[i].setVisibility(View.VISIBLE);
								
								//利用番号表示時は交換ポイント表記消去
								txt_change_point_list[i].setVisibility(View.GONE);
							}
							
							// A used record replaces the use number with the USED overlay.
							if(USED && Integer.parseInt(useCoupons.get(j).getCoupon_no()) == coupon_no && Integer.parseInt(useCoupons.get(j).getChange_flg()) == 1) {
								//使用済表示
								txt_use_num_list[i].setVisibility(View.GONE);
								txt_used_list[i].setVisibility(View.VISIBLE);
								// Stops scanning records for this coupon once it is marked used.
								break;
							}
						}
					}
			}
		}
	}
	
	/**
	 * Shows the use label on each visible coupon the current points can pay for, hides it when
	 * they no longer can, and shows the required points when neither a label nor a use number is
	 * shown.
	 */
	private void chkChangeCoupon() {
		
		String alert = null;
		
		//交換済みチェック
		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		param2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				
		//利用番号チェック
		if(txt_use_num_list != null) {
			
			for(int i=0;i<txt_use_num_list.length;i++) {
				
				// Picked per coupon from the same block as the coupons.
				List<ChangePoint> change_points = null;
				
				//新タイプ用対応
				if(item.getNew_coupons() != null && item.getNew_coupons().getCoupon_changes() != null)
					change_points = item.getNew_coupons().getCoupon_changes().getChangepoint();
				else if(item.getCoupon_changes() != null)
					change_points = item.getCoupon_changes().getChangepoint();
				
				// Example: 12 points against a required "10" passes; the label appears only if no
				// label, use number or USED overlay shows yet and the block is visible.
				if(userPoint >= Integer.parseInt(change_points.get(i).getPoint())) {
					//利用可能番号の表示が無い場合のみに発動
					if(txt_use_list[i].getVisibility() == View.GONE && txt_use_num_list[i].getVisibility() == View.GONE && txt_used_list[i].getVisibility() == View.GONE && linear_coupon_list[i].getVisibility() == View.VISIBLE) {
						txt_use_list[i].setPadding(0, 0, 10, 10);
						txt_use_list[i].setLayoutParams(param2);
						txt_use_list[i].setVisibility(View.VISIBLE);
						
						//交換ポイント非表示
						txt_change_point_list[i].setVisibility(View.GONE);
							
						// Any new label triggers a single dialog after the loop, except during
						// onCreate.
						alert = "クーポンと交換できます。";
					}
				} else {
					// Points can drop after an exchange, so an earlier label is removed.
					if(txt_use_list[i].getVisibility() == View.VISIBLE)
						txt_use_list[i].setVisibility(View.GONE);
				}
				
				// With no label and no use number, the required-points text comes back.
				if(txt_use_num_list[i].getVisibility() == View.GONE && txt_use_list[i].getVisibility() == View.GONE)
					txt_change_point_list[i].setVisibility(View.VISIBLE);
			}
		}
		
		//アラートの場合はダイアログを表示
		if(alert != null && !isInit)
			createDialogCheck(getString(R.string.msg_check), alert);
	}
	/**
	 * Distance in meters between two points; distanceBetween writes it to the first result slot.
	 */
	private float getTwoPoints(LatLng start, LatLng end) {
		float[] distance=new float[3];
		Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, distance);
		return distance[0];
	}
	
	/**
	 * Ticks once a second on the main thread, cycling the check icon. It ends when hit reaches
	 * locationCheckCnt or cnt reaches locationTimeout (2 hits or 30 ticks by default), then stops
	 * the source, plays the OK or NG sound and starts the result animation.
	 */
	private void setLocationCheckHandler() {
		
    	mCheckHandler = new Handler();
        mCheckRunnable = new Runnable() {
            public void run() {
                //走らせる処理
            	img_check.setImageResource(lc[cnt % 3]);
                // The next tick is queued before the end test, and removeCallbacks below cancels
                // it when the check ends.
                mCheckHandler.postDelayed(this, 1000); //1000msec後に実行
				cnt++;
				
				// Only a pass sets is_location; a timeout leaves it false, and taps stay refused.
				if(hit >= locationCheckCnt)
					is_location = true; //判定OK
				
				//演出終了時にロケーションリスナー停止
				if(hit >= locationCheckCnt || cnt >= locationTimeout) {
					// Stops whichever source fed hit.
					if (DEVICE) {
						if (Build.VERSION.SDK_INT < VERSION_SDK_INT_LOLLIPOP) {
							bluetus.stopBluts();
						} else {
							bluetusLE.stopBluts();
						}
					} else {
						mLocationManager.removeUpdates(PointActivity.this);
					}
					// Cancels the tick queued above.
					mCheckHandler.removeCallbacks(mCheckRunnable);				//終了させる
					// The result animation counts from 0 on the shared cnt.
					cnt = 0;											//２回目のアニメーションのための初期化
					// The result animation reads is_location to pick its icons.
					setLocationResultHandler();							//判定アニメーション呼び出し（内部でフラグを判断し、表示判断を行う）
					
					// The NG sound is the default and is replaced on a pass.
					int stsId = stampNg;
					if(is_location == true)
						stsId = stampOk;
					
					//サウンド設定チェック(マナーモードの場合何もしない)
    		        if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
    		        	soundPool.play(stsId, 1.0F, 1.0F, 0, 0, 1.0F);
    		        }
					
					Log.d("mymakeapp","チェックアニメーション終了");
				}
				
				Log.d("mymakeapp","チェックアニメーション中");
            }
        };
        mCheckHandler.post(mCheckRunnable);
	}
	
	/**
	 * Shows two result frames one second apart (cnt 0 then 1), then fades the icon out over 4000
	 * ms on a pass or 8000 ms on a failure.
	 */
	private void setLocationResultHandler() {
		
    	mResultHandler = new Handler();
        mResultRunnable = new Runnable() {
            public void run() {
            	
            	// The frame follows cnt; is_location picks the OK or NG set.
            	int iconId = lcNg[cnt % 2];
            	
            	if(is_location == true)
            		iconId = lcOk[cnt % 2];
            	
            	//走らせる処理
            	img_check.setImageResource(iconId);
            	
            	// On the second frame it stops and fades instead of queueing another.
            	if(cnt >= 1) {
                    mResultHandler.removeCallbacks(mResultRunnable);	//終了させる

                	// The failure icon stays longer than the success icon.
                	int tuMill = 8000;
                	if(is_location)
                		tuMill = 4000;
                	
                	//アニメーション終了
                	fadeOut(img_check, tuMill);
                	
                	Log.d("mymakeapp","結果アニメーション終了");
                	
                } else {
                	// Queues the second frame.
                	mResultHandler.postDelayed(this, 1000); //1000msec後に実行
                }

            	// Counts frames for the end test above.
            	cnt++;

            	Log.d("mymakeapp","結果アニメーション中");
            }
        };
        mResultHandler.post(mResultRunnable);
	}
	
    /**
     * In GPS mode the back key either finishes at once when GPS is off, or offers to switch GPS
     * off first; other keys and beacon mode fall through to the default.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		
    	// Only the key-down event is handled, so one press is not handled twice.
    	if(event.getAction() == KeyEvent.ACTION_DOWN) {
			switch(event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Skipped in beacon mode or before any location manager exists.
				if(!DEVICE && mLocationManager != null) {
		    		if(!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
		    			//GPSが起動していない場合はそのまま終了
		    			finish();
		    			return true;
					}
					// With GPS on, the dialog's cancel button still finishes the screen.
					chkGpsService(true);
					return true;
				}
			}
		}

		return super.dispatchKeyEvent(event);
    }

	/**
	 * Request code for the location settings screen: 0 when offering to switch GPS off (back key),
	 * 1 when asking to switch it on; onActivityResult reads it back.
	 */
	private int rCode;
    private void chkGpsService(final boolean flg) {
	   	
    	// Prompts only when GPS is in the state named by flg: on when leaving, off when starting.
    	if(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == flg) {
    		rCode = 0;
 		   	String msg = getString(R.string.msg_gps_end);
 		   	if(!flg) {
 		   		rCode = 1;
 		   		msg = getString(R.string.msg_gps_start);
 		   	}
 		   	new AlertDialog.Builder(this)
 		   	.setMessage(msg)
 		   	.setPositiveButton(getText(R.string.msg_gps_setting), 
 		   		new DialogInterface.OnClickListener() {
 		    		@Override
 		    		public void onClick(DialogInterface dialog, int which) {
 		    			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
 		    			startActivityForResult(intent, rCode);
 		    		}
 		   		}
 		   	)
 		   	.setNegativeButton(getText(R.string.btn_cancel), 
 		   		new DialogInterface.OnClickListener() {
 		    		@Override
 		    		public void onClick(DialogInterface dialog, int which) {
 		    			// On leaving, cancel still finishes; on starting, cancel just closes the
 		    			// dialog.
 		    			if(flg) finish();
 		   			}
 		   	})
 		   	.show();
    	}
	}
    
	/**
	 * アラートダイアログを表示
	 * @param title 表示するタイトル
	 * @param msg 表示するメッセージ
	 */
	private void createDialogCheck(String title, String msg) {
		
		// Plain alert with one OK button that only closes it.
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(msg)
		.setPositiveButton(getText(R.string.btn_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		})
		.show();
	}

	/**
	 * Confirms an exchange; on yes it shows the loading dialog and sends the coupon number to the
	 * exchange endpoint, whose reply the handler reads by its coupon_no key.
	 */
	private void createDialogChkChange(final int coupon_no) {

		// The CHANGE setting switches both texts to the immediate-exchange wording.
		int msgId1 = R.string.msg_point_change_chk_title;
		int msgId2 = R.string.msg_point_change_chk_detail;
		if(CHANGE) {
			msgId1 = R.string.msg_point_change_chk_immediately_title;
			msgId2 = R.string.msg_point_change_chk_immediately;
		}
		
		new AlertDialog.Builder(this)
		.setTitle(getString(msgId1))
		.setMessage(msgId2)
		.setPositiveButton(getText(R.string.btn_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// An earlier dialog is closed before the loading message is shown.
				if(Dialog.isShowing())
    				Dialog.dismiss();
		        Dialog.setMessage("Now Loading");
		        Dialog.setCancelable(false);
		        Dialog.show();

				int motoCouponID = coupon_no;
		  	    
		  	    // Clearing the list makes run() send only the exchange request.
		  	    downloadList.clear();
		              
		  	   	//交換用パラメータ
		  	   	postData.clear();
				postData.put("a", getString(R.string.a));
				postData.put("b", getString(R.string.b));
		  	   	postData.put("c", fileManager.getStringToText(getString(R.string.c)).get(0));
		  	   	// Field d carries the coupon number instead of a point count.
		  	   	postData.put("d", String.valueOf(motoCouponID));
		  	   	
				xmlTag.clear();
				// These keys mark an exchange reply for the handler.
				xmlTag.put("exchange_date", "");
				xmlTag.put("coupon_no", "");
				xmlTag.put("change_no", "");
				xmlTag.put("point", "");
				xmlTag.put("change_flg", "");
			
		  	   	// Assigned before the thread starts, since run() reads url at its end.
		  	   	url = getString(R.string.xml_point_send_coupon_no);
				
				// The thread skips downloads and starts GetXmlTask.
				new Thread(PointActivity.this).start();
				
				//アナリティクス用(カテゴリ（画面名）、アクション（イベントの種類）、ラベル（イベントの情報）、値)
	            EasyTracker tracker = EasyTracker.getInstance(PointActivity.this);
	            tracker.send(MapBuilder
					    .createEvent(getString(R.string.screen_point) + item.getName(),	// Event category (required)
					                String.format(getString(R.string.action_used_coupon), String.valueOf(motoCouponID)),	// Event action (required)
					                null,     					// Event label
					                null)       				// Event value
					    .build());
			}
		})
		.setNegativeButton(getText(R.string.btn_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		})
		.show();
	}

    /**
     * Request code 1 covers both the Bluetooth enable prompt and the GPS-on settings screen; code
     * 0, which equals RESULT_CANCELED, is the GPS-off settings screen opened from the back key.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Coming back without a result from the GPS-on screen retries getLocation.
		if(requestCode == 1 && resultCode == RESULT_CANCELED) {
			//GPSチェック(ユーザーが設定を変更しなかった場合を想定)
			getLocation();
		}
		
		// Returning from the GPS-off settings screen ends this screen.
		if(requestCode == RESULT_CANCELED && resultCode == RESULT_CANCELED) {
			//GPS終了の設定画面から戻った場合は画面を終了
			this.finish();
		}
		
		// Bluetooth was turned on: the scanner for this SDK level starts, along with the check.
		if(requestCode == 1 && resultCode == RESULT_OK){
			//Bluetoothが有効になっていたら検索開始
			if (Build.VERSION.SDK_INT < VERSION_SDK_INT_LOLLIPOP) {
				if (bluetus.chkEnableBluetooth()) {
					bluetus.startBluts();//検索開始
					setLocationCheckHandler();
				}
			} else {
				if (bluetusLE.chkEnableBluetooth()) {
					bluetusLE.startBluts();//検索開始
					setLocationCheckHandler();
				}
			}
		}
	}

    /**
     * Fades a view from opaque to clear; views that are null or GONE are skipped, and a negative
     * time is replaced by 1000 ms.
     */
    private void fadeOut(View pobj, long milisecond) {
    	//フェードアウト用メソッド
        
    	if(pobj == null || pobj.getVisibility() == View.GONE)
        	return;

    	if(milisecond < 0)
    		milisecond = 1000;
 
        // Any earlier animation is cleared before the new one starts.
        pobj.setAnimation(null);
        
    	AlphaAnimation anime = new AlphaAnimation(1F, 0F);

        anime.setDuration(milisecond);
        // fillAfter keeps the view transparent once the fade ends; the view still keeps its place
        // in the layout.
        anime.setFillAfter(true);
 
        pobj.startAnimation(anime);
    }

	/**
	 * Always reports that no scrolling is possible.
	 */
	@Override
	public boolean canScroll(int direction) {
		return false;
	}
	
	/*****************************************************
	//===コンテンツ取得用クラス
	/*****************************************************/
	
	private class GetXmlTask extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Sends postData to url off the UI thread, takes back xmlTag filled from the reply, and
		 * posts arg1 0 so the handler reads it.
		 */
		@Override
        protected Void doInBackground(Void... params) {
			
			SendServer gxt = new SendServer(url, postData);
			xmlTag = gxt.setMember(xmlTag);
			
  	       	Message message = Message.obtain();
  	       	message.arg1 = 0;
  	       	handler.sendMessage(message);
  	       	
			return null;
		}
	}

	/**
	 * Everything setImageView needs for one image slot: the slot index, file name, URL, update
	 * date, download mode, kind flags and the coupon tier rule.
	 */
	private class ImageParameter {
		private int idx;
	   	private String fileNm;
	   	private String url;
	   	private String upd_date;
	   	private int mode;
	   	private boolean stampFlg;
	   	private boolean memberFlg;
	   	private String coupon_range;
		private String coupon_threshold;
	}
	
    /**
     * Created on the thread that builds the activity, so handleMessage runs on the UI thread and
     * may touch views. arg1 1 carries a downloaded image; arg1 0 means xmlTag holds a server
     * reply.
     */
    private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {

			String title;
			String msg;

			// The image is applied first; a pending rank-up then rechecks the coupons and plays
			// its animation.
			if(message.arg1 == 1) {
				ImageParameter param = (ImageParameter) message.obj;
				setImageView(param);
				
				//ランクアップ演出
				if(rankupFlg) {
					// Cleared at once so the animation plays only for this image.
					rankupFlg = false;
					
					//クーポンテキストが変更されている可能性が有るので再チェック
					chkCouponMember();
					
					//交換ポイントが変更されている可能性が有るので再チェック
					chkChangeCoupon();
					
					// Closes the loading dialog shown when the rank change arrived.
					if(Dialog.isShowing())
						Dialog.dismiss();
					
					int dispH, dispW;
			        dispW = fileManager.getDisplayWidth();
			        dispH = fileManager.getDisplayHeight();
			        int margin = 30;
			        
			        // The rank-up panel is 90% of the display width, with a height kept to the
			        // background image's ratio.
			        Bitmap resizedBmp = fileManager.getResizeResource(R.drawable.rankup_back, dispW, dispH);
			        int rW = (int)(dispW * 0.9);
					// The panel height follows the background image at the panel width.
					int rH = fileManager.getImageHeight(resizedBmp, rW);
					
			        RelativeLayout.LayoutParams rankupParam = new RelativeLayout.LayoutParams(rW, rH);
			        rankupParam.addRule(RelativeLayout.CENTER_IN_PARENT);

			        RelativeLayout rankup = new RelativeLayout(PointActivity.this);
			        rankup.setBackgroundDrawable(new BitmapDrawable(resizedBmp));
			        rankup.setLayoutParams(rankupParam);
			        
			        RelativeLayout subrankup;
			        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			        param2.addRule(RelativeLayout.CENTER_IN_PARENT);
			        subrankup = new RelativeLayout(PointActivity.this);
			        subrankup.setLayoutParams(param2);
			        rankup.addView(subrankup);
			        
			        RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			        textParam.setMargins(0, 0, 0, margin);
			        textParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			        textParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			        TextView rank = new TextView(PointActivity.this);
			        rank.setId(NUMBER_1);
			        rank.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((rW) * 0.08));
			        // The new rank name is shown above the rank-up text.
			        rank.setText(member_type.getType_name());
			        rank.setTextColor(Color.parseColor("#000000"));
			        rank.setLayoutParams(textParam);
			        subrankup.addView(rank);
			        
			        RelativeLayout.LayoutParams textParam2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			        textParam2.addRule(RelativeLayout.BELOW, NUMBER_1);
			        textParam2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			        TextView rankup2 = new TextView(PointActivity.this);
			        rankup2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((rW) * 0.05));
			        rankup2.setText("にランクアップしました！");
			        rankup2.setTextColor(Color.parseColor("#000000"));
			        rankup2.setLayoutParams(textParam2);
			        subrankup.addView(rankup2);
			        
			        // Added over the point area and faded out over 5 seconds.
			        point_area.addView(rankup);
			        
			        //フェードアウト効果処理
			        fadeOut(rankup, 5000);
			        
			        //サウンド設定チェック(マナーモードの場合何もしない)
	    	        if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
	    	        	// The rank-up sound plays only in normal ringer mode.
	    	        	soundPool.play(stampSoundRankup, 1.0F, 1.0F, 0, 0, 1.0F);
	    	        }
				}
			}
			
			// The reply type is found by which keys xmlTag holds, since each request filled it
			// with its own keys; one stamp reply can run both the stamp block and the rank block
			// below.
			if(message.arg1 == 0) {
				
				//スタンプ処理
				if(xmlTag.containsKey("point") && xmlTag.containsKey("push_stamp") && xmlTag.containsKey("event_date")) {
					
					//スタンプ処理
					if(xmlTag.get("push_stamp").equals("1") && (xmlTag.get("event_date").equals("1") || xmlTag.get("event_date").equals("-1"))) {
						//スタンプイメージセット
						setStampImage(false);
						
						//交換済みチェック
						chkChangeCoupon();
						
					} else if(xmlTag.get("push_stamp").equals("1") && item.getNew_coupons() == null) {
						//スタンプイメージセット
						setStampImage(false);
						
						//交換済みチェック
						chkChangeCoupon();
						
					} else if(xmlTag.get("push_stamp").equals("2")) {
						//時間外エラー
						userPoint--; //取消
	            		
						// push_stamp "2" means outside opening hours: the point is taken back and
						// taps are allowed again.
						title = getString(R.string.msg_check);
						msg = getString(R.string.msg_err_point_off_hours);
	            		
						createDialogCheck(title, msg);
						isStampTap = true;
						return;
					} else {
	            		
						// Any other reply takes the point back; event_date "0" gives the
						// out-of-period message, otherwise the already-stamped message.
						userPoint--; //取消
	            		
						title = getString(R.string.msg_check);
						msg = getString(R.string.msg_err_point_stamp_already);
						if(xmlTag.get("event_date").equals("0")) {
							title = getString(R.string.msg_check);
							msg = getString(R.string.msg_err_point_stamp_date);
						}
						
						createDialogCheck(title, msg);
						isStampTap = true;
						return;
					}
					
					//スタンプ音再生(マナーモードでない時)
	    	        if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
	    	        	// Vibration and stamp sound happen only in normal ringer mode.
	    	        	setVibrator(100);
	    	        	soundPool.play(stampSoundNormal, 1.0F, 1.0F, 0, 0, 1.0F);
	    	        }
					
					// Reached only on an accepted stamp; the rejection branches above return after
					// setting it themselves.
					isStampTap = true;
				}
				
				//現在時間取得
				if(xmlTag.containsKey("nowdate")) {
					// Only the part before the first space is kept, which onClick compares with
					// the stored date.
					nowDate = xmlTag.get("nowdate").split(" ")[0];
				}
					
				//交換処理
				if(xmlTag.containsKey("coupon_no")) {
					
					//ダイアログが表示されている場合は消去
					if(Dialog.isShowing())
						Dialog.dismiss();
					
					//有効期限チェック
					if(xmlTag.get("exchange_date").equals("0")) {
						// exchange_date "0" means the exchange period is over; the message shows
						// the period with dashes turned into slashes.
						createDialogCheck(getString(R.string.msg_check), getString(R.string.msg_err_point_coupon_date) + System.getProperty("line.separator") + "期間：" + item.getExchange_date_from().replaceAll("-", "/") + "～" + item.getExchange_date_to().replaceAll("-", "/"));
						return;
					} else {
						//POINTが足りなくて交換できない場合
						if(xmlTag.get("change_no").equals("-1")) {
							// change_no "-1" means the points were not enough for the exchange.
							createDialogCheck(getString(R.string.msg_check), getString(R.string.msg_err_point_change));
							return;
						} else {
							//交換処理成功
							useCoupon = new UseCoupon();
					        useCoupon.setCoupon_no(xmlTag.get("coupon_no"));
					        useCoupon.setChange_no(xmlTag.get("change_no"));
					        useCoupon.setChange_flg(xmlTag.get("change_flg"));
					        useCoupons.add(useCoupon);

							// The server's remaining point total replaces the local count.
							userPoint = Integer.parseInt(xmlTag.get("point"));

							//クーポンチェック
							chkUseCoupon();
							
							//スタンプイメージセット
							setStampImage(true);
							
							//交換クーポンのみ交換済みチェック
				    		txt_use_list[useIdx].setVisibility(View.GONE);
							
							// The default message names the coupon and its use number; CHANGE
							// swaps in the immediate-exchange texts.
							title = getString(R.string.msg_point_change_title);
							msg = "クーポンNo." + xmlTag.get("coupon_no") + "を取得しました！\n【利用番号：" + xmlTag.get("change_no") + "】";
							if(CHANGE) {
								title = getString(R.string.msg_point_change_immediately_title);
								msg = getString(R.string.msg_point_change_immediately_detail);
							}
							
							//サウンド設定チェック(マナーモードの場合何もしない)
			    	        if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
								soundPool.play(changeCoupon, 1.0F, 1.0F, 0, 0, 1.0F);
			    	        }
							
							createDialogCheck(title, msg);
						}
					}
				}
				
				//ランク昇格アニメーション
				if(xmlTag.containsKey("sub_cd") && xmlTag.get("sub_cd") != null && !xmlTag.get("sub_cd").equals("")) {
					
					// It is a rank change only when the member had a type and the new sub_cd
					// differs from the old one.
					boolean isRankup = false;
					if(member_type != null && !member_type.getSub_cd().equals(xmlTag.get("sub_cd")))
						isRankup = true;
					
			        // The member type is updated in place, which also changes TopActivity's shared
			        // object.
			        member_type.setUpd_date(xmlTag.get("upd_date"));
			        member_type.setSub_cd(xmlTag.get("sub_cd"));
			        member_type.setType_name(xmlTag.get("type_name"));
			        member_type.setThreshold(xmlTag.get("threshold"));
			        member_type.setMember_img_url(xmlTag.get("member_img_url"));
					
					//画像アップデートチェック
		        	String url = "";
		        	String fileNm = "";
		        	String upd_date = "";
		        	
					url = member_type.getMember_img_url();
					fileNm = fileManager.getImageFileName(url);
					upd_date = member_type.getUpd_date();

					// The member card image is checked against its new update date.
					int mode = ui.chkUpd_date(upd_date, fileNm);
					boolean memberFlg = false;
					
					//画像の更新が必要な場合かランクが変わった場合のみ実行する
					if(mode != -2 || isRankup) {
		
						boolean stampFlg = false;
						
						// The loading dialog is prepared every time but shown only for a rank
						// change.
						if(Dialog.isShowing())
		    				Dialog.dismiss();
		            	Dialog.setMessage("Now Loading");
		            	Dialog.setCancelable(false);
		    			if(isRankup)
		    				Dialog.show();

		    			// Slot index 0 and range "0" are placeholders; only memberFlg steers
		    			// setImageView here.
		    			ImageParameter param = new ImageParameter();
						param.idx = 0;
						param.fileNm = fileNm;
	    				param.url = url;
	    				param.upd_date = upd_date;
	    				param.mode = mode;
	    				param.stampFlg = stampFlg;
	    				memberFlg = true;
	    				param.memberFlg = memberFlg;
	    				param.coupon_range = "0";
	    				param.coupon_threshold = "0";
	    				
	    				// With url null, the new thread downloads the card image and sends
	    				// nothing.
	    				PointActivity.this.url = null;
	    					
						postData.clear();
						xmlTag.clear();
	    		    	downloadList.clear();
	    		    	downloadList.add(param);
	    		    	
	    		    	// rankupFlg is set before the thread starts, so run() and the handler can
	    		    	// see it.
	    		    	rankupFlg = isRankup;	//画像だけの更新では演出しない
	    		    	
						//動的イメージアップデートスレッド
	    		    	new Thread(PointActivity.this).start();
	    			}
				}
			}
		}
	};
	
    
	/*****************************************************
	//===Bluetus
	/*****************************************************/
	@Override
	public void bluetusStop() {
	}
	
	/**
	 * Reads the beacon ID, RSSI, time and error fields, whose positions in datas depend on the SDK
	 * level; a sighting of the matched beacon at or above the strength adds one hit.
	 */
	@Override
	public void bluetusReceive(String[] datas) {
		//ここにBluetusExplorerの場合のデータを取得するプログラムを記述
		String rssi = datas[3];
		String receivedTime = datas[4];
		String errorInfo = datas[9];
		String id = datas[11];

		// The LE scanner reports the fields in a different order.
		if(Build.VERSION.SDK_INT >= VERSION_SDK_INT_LOLLIPOP) {
			rssi = datas[1];
			receivedTime = datas[2];
			errorInfo = datas[6];
			id = datas[0];
		}

		Log.d("bluetus", "RSSI:" + rssi);
		Log.d("bluetus", "発見時刻:" + receivedTime);
		Log.d("bluetus", "BlutusID:" + id);
		Log.d("bluetus", "エラー情報:" + errorInfo);
		
		//前処理
		bluetusCheckInit(id);
		// deviceId stays empty until a configured beacon has been sighted.
		Log.d("bluetus", deviceId + "でチェック");
		
		//ヒットチェック
		if(id.equals(deviceId) && Integer.parseInt(rssi) >= strength) {
			// The check runnable compares hit with locationCheckCnt on its next tick.
			hit++;
			Log.d("bluetus", "HIT" + hit + "回");
		}
		
		Log.d("bluetus", "------------------------------------------------------------");
		Log.d("mymakeapp", "ブルータスチェック中");
	}

	/**
	 * The first sighting of any configured beacon fixes the ID, strength, timeout and hit count;
	 * sightings of other configured beacons after that are ignored.
	 */
	private void bluetusCheckInit(String id) {
		
		// Runs only while no beacon has been matched and a beacon list exists.
		if(!bluetusDiscovery && bluetusValues != null) {	//その後の更新を行わない
			for(BluetusValues value : bluetusValues) {
				if(id.equals(value.getBluetus_device_id())) {
					// Settings come from the beacon's config and are parsed as ints.
					deviceId = value.getBluetus_device_id();
					strength = Integer.parseInt(value.getBluetus_strength());
					locationTimeout = Integer.parseInt(value.getBluetus_timeout());
					locationCheckCnt = Integer.parseInt(value.getBluetus_check_count());
					// Setting the flag stops later sightings from changing these settings.
					bluetusDiscovery = true;
					Log.d("bluetus", "\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606");
					Log.d("bluetus", "初期化【" + deviceId + "でチェック: 電波強度:" + strength + " チェック回数:" + locationCheckCnt + " タイムアウト:" + locationTimeout + "】");
					Log.d("bluetus", "\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606");
				}
			}
		}
	}
	
	/**
     * バイブレーション
     * @param n ：ミリ秒
     */
	private void setVibrator(int n){
		//Vibratorの初期化
		Vibrator myVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		//時間を指定して振動開始
		myVibrator.vibrate(n);
	}
}
