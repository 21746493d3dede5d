/*
 * A shop's waiting-list screen: it polls the server every 30 seconds, redraws the current status
 * and lets the user register or cancel a place in line. onCreate fills the fixed request fields in
 * postData from the Items extra and TopActivity.member, and onResume starts polling. Each
 * successful GetCurrentDataTask result goes into mymakeapp_saved, which setView draws and the
 * reserve button reads. The button stops polling, then opens doCancel, or opens doReservation
 * directly or after a Bluetooth proximity scan whose callback is bluetusReceive. Both dialogs post
 * through ExecuteReservationTask, and most outcomes restart polling through taskBoot.
 */
package com.drasavan.ra_54_kyoya.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.drasavan.ra_54_kyoya.Bluetus;
import com.drasavan.ra_54_kyoya.BluetusLE;
import com.drasavan.ra_54_kyoya.FileManager;
import com.drasavan.ra_54_kyoya.OnBluetusListener;
import com.drasavan.ra_54_kyoya.R;
import com.drasavan.ra_54_kyoya.SendServer;
import com.drasavan.ra_54_kyoya.TopActivity;
import com.drasavan.ra_54_kyoya.xmlclass.Items;
import com.drasavan.ra_54_kyoya.xmlclass.MyMakeApp;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives the scanners' callbacks: bluetusReceive for each detection and bluetusStop when
 * detection ends.
 */
public class ReserveActivity extends Activity implements OnBluetusListener{

	/**
	 * API level 21 (Lollipop) is the dividing line: below it the Bluetus scanner is used, at or
	 * above it BluetusLE, here and in onDestroy and bluetusReceive.
	 */
	private static final int VERSION_SDK_INT_LOLLIPOP = 21;

	private final String TAG = "ReserveActivity";
	
	/**
	 * One progress dialog is used both for the proximity wait and for the reservation request.
	 * onPause dismisses it and sets it to null; only the button handler recreates it, and
	 * ExecuteReservationTask shows it only when it is not null.
	 */
	private ProgressDialog Dialog;
	private Items item;

    /**
     * Request body shared by both server tasks. Keys "a" to "d" are set once in onCreate; "e", "f"
     * and "g" are overwritten before each ExecuteReservationTask, with "1" plus name and party
     * size for registration or "2" plus blanks for cancellation.
     */
    private HashMap<String, String> postData = new HashMap<String, String>();
	/**
	 * Written by both tasks from background threads and reset to null at the start of each
	 * request, so it holds only the latest response.
	 */
	private MyMakeApp mymakeapp;
	/**
	 * Only a poll response whose result is "1" is copied here. setView, the button handler and the
	 * Bluetus code all read this copy, so a failed poll leaves the last good state in place.
	 */
	private MyMakeApp mymakeapp_saved;
	
	private FileManager filemanager;// ファイルマネージャ

	/**
	 * The poll timer is cancelled and recreated by taskKill and taskBoot; the proximity timer is
	 * started by the button and cleared on a match, a timeout or onDestroy.
	 */
	private Timer timerRedraw;
    private Timer timerBluetus;
	
	/********* Bluetus用 **********/
	private Bluetus bluetus;
	private BluetusLE bluetusLE;	// for Android5.0(LollipopAPI21)
	/**
	 * Both counters are reset to 0 on every button press. cnt grows once per timeout tick; hit
	 * grows in bluetusReceive for each matching, strong-enough detection.
	 */
	private int cnt=0;				// タイムアウトカウンター
	private int hit=0;				// デバイス検出カウンター
	private String deviceId="";		// 予約機器のID
	/**
	 * The defaults of 30 and 2 apply only until bluetusCheckInit overwrites them with the server's
	 * bluetus params.
	 */
	private int strength=0;			// 検出電波強度(dBm)
	private int locationTimeout=30;	// チェック間隔(秒)
	private int locationCheckCnt=2;	// チェック回数
	// 受付結果として表示するタイトルとメッセージ
	private String executeTitle="";
    private String executeMessage="";

	/**
	 * This is a zero-based index into the party-size list, so the displayed count is selected + 1.
	 * It keeps its value for as long as this screen exists.
	 */
	private int selected =0; //人数選択ダイアログで選択された位置
	private String actionName = ""; //Analytics送信用のアクション名
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve);
		
		this.Dialog = new ProgressDialog(this);
		filemanager = new FileManager(this);
		
		Intent intent = getIntent();
		// Every colour and name read later assumes this extra is present and not null.
		this.item = (Items) intent.getSerializableExtra("items");
		
		// タイトルバー設定
		int title_height = (int)(filemanager.getDisplayHeight() * 0.07);
        // The title bar is 7% of the display height, for example (int)(1920 * 0.07) = 134 px.
        RelativeLayout.LayoutParams TitleparamsMain = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, title_height);
		LinearLayout taitleBar = (LinearLayout)findViewById(R.id.title_bar);
		taitleBar.setLayoutParams(TitleparamsMain);
		// Color.parseColor throws IllegalArgumentException for a colour string it cannot parse, so
		// bad item colours stop the screen here.
		taitleBar.setBackgroundColor(Color.parseColor(this.item.getTitle_bg_color()));
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(this.item.getName());
		title.setTextColor(Color.parseColor(this.item.getTitle_color()));
		title.setMaxLines(1);

        //店名用ボーダーライン用
        int borderColor = Color.parseColor(this.item.getColor());
        GradientDrawable gradientDrawable = new GradientDrawable();
        // A 2 px stroke in the text colour. The negative insets on left, top and right push those
        // edges outside the view, so only the bottom edge shows as an underline.
        gradientDrawable.setStroke(2, borderColor);
        TextView shopname = (TextView) findViewById(R.id.reserve_shopname);
        shopname.setText(this.item.getShop_name());
        shopname.setTextColor(borderColor);
        // View.setBackground needs API 16, so older devices get the shop name without the
        // underline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {gradientDrawable});
            layerDrawable.setLayerInset(0, -2, -2, -2  , 0);
            shopname.setBackground(layerDrawable);
        }
		
		// 引数のセット
		this.postData.put("a",getString(R.string.a));
		this.postData.put("b",getString(R.string.b));
		this.postData.put("c",this.item.getShop_no());
		// The member code stays empty unless a member exists and has a non-empty code.
		String member_cd="";
		if (TopActivity.member != null){
			if (TopActivity.member.getCd()!=null && !TopActivity.member.getCd().equals("")){
				member_cd=TopActivity.member.getCd();
			}
		}
		this.postData.put("d",member_cd);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Screen views are tracked under the reserve screen name followed by the item name, so
		// each shop is counted separately.
		Tracker t = EasyTracker.getInstance(this);
		t.set("&cd", getString(R.string.screen_reserve)+this.item.getName());
		t.send(MapBuilder.createAppView().build());
		
		// 予約状況のチェック
		this.taskReboot();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Polling stops while the screen is hidden. The proximity timer and scanner are not
		// touched here.
		taskKill();
		
		if (this.Dialog!=null){
			if (this.Dialog.isShowing()){
				this.Dialog.dismiss();
			}
			this.Dialog=null;
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// A proximity check still waiting for its timeout ends with the screen.
		if (this.timerBluetus!=null){
			this.timerBluetus.cancel();		// Bluetusタイマー停止
			this.timerBluetus=null;
		}
		// The release uses the same API-level test that chose which scanner to create.
		if (Build.VERSION.SDK_INT < VERSION_SDK_INT_LOLLIPOP){
			if (this.bluetus!=null){
				this.bluetus.setDestroyBluetooth();
				this.bluetus = null;
			}
		}else{
			if (this.bluetusLE!=null){
				this.bluetusLE.setDestroyBluetooth();
				this.bluetusLE = null;
			}
		}
	}
	
	/**
	 * Does nothing when no poll timer is running, so it can be called freely before starting a new
	 * one.
	 */
	private void taskKill(){
		if (this.timerRedraw!=null){
			this.timerRedraw.cancel();
			this.timerRedraw=null;
		}
    	Log.i(TAG,"taskKill()");
	}
	
	private void taskBoot(){
		taskKill();	// 動いているタイマーは止めてから（1つだけにする）
		this.timerRedraw = new Timer();
		// The first poll runs after 500 ms and then every 30000 ms. The timer thread hands each
		// run to the UI thread because AsyncTask.execute must be called from the main thread.
		this.timerRedraw.schedule(new TimerTask(){
			public void run() {
				runOnUiThread(new Runnable(){
					public void run(){
						new GetCurrentDataTask().execute();
					}
				});
			}
		},500,30000);
    	Log.i(TAG,"taskBoot()");
	}
	
	/**
	 * Restarts polling from a clean state; onResume uses this.
	 */
	private void taskReboot(){
		taskKill();
    	taskBoot();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// After the system Bluetooth-enable request returns OK, any old scanner is released and
		// the button is clicked programmatically, which builds a new scanner and checks again
		// whether Bluetooth is on.
		if (resultCode==Activity.RESULT_OK){
			// Bluetoothが有効になったので、ボタンの処理(検出・Dialog表示・タイムアウト)をやり直す
			if (this.bluetus != null){
				this.bluetus.setDestroyBluetooth();
			}
			if (this.bluetusLE != null){
				this.bluetusLE.setDestroyBluetooth();
			}
			findViewById(R.id.btn_reservation).performClick();
		}
	}
	
	/**
	 * Plain message box whose single button only closes it.
	 */
	private void freeAlert(String title, String message, String button){
		new AlertDialog.Builder(ReserveActivity.this)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(button, null)
		.show();
	}
	
	/**
	 * Blutus受信イベントが発生した時に実行
	 */
	@Override
	public void bluetusReceive(String[] param){
		
		// The two scanners place values at different array indexes, so on API 21 and above the
		// values are read again with the BluetusLE keys.
		String rssi = param[Bluetus.KEY_FOR_RSSI];
		String found_time = param[Bluetus.KEY_FOR_TIME];
		String blutus_id = param[Bluetus.KEY_FOR_ID];
		String error = param[Bluetus.KEY_FOR_ERROR];
		if (Build.VERSION.SDK_INT >= VERSION_SDK_INT_LOLLIPOP){
			rssi=param[BluetusLE.KEY_FOR_RSSI];
			found_time=param[BluetusLE.KEY_FOR_RECEIVED_TIME];
			blutus_id=param[BluetusLE.KEY_FOR_ID];			// bluetusDevice
			error=param[BluetusLE.KEY_FOR_ERROR_STATUS];
		}
		Log.d("bluetus","RSSI:"+rssi);
		Log.d("bluetus","発見時刻:"+found_time);
		Log.d("bluetus","BlutusID:"+blutus_id);
		Log.d("bluetus","エラー情報:"+error);
		Log.d("bluetus",this.deviceId+"でチェック");
		// 予約機器と同じ場合のみカウントする
		if (blutus_id.equals(this.deviceId)){
			// 指定電波強度以上の場合のみHITとする
			if (Integer.parseInt(rssi) >= this.strength){
				this.hit++;
				Log.d("bluetus","HIT"+this.hit+"回");
			}
		}
		Log.d("bluetus","------------------------------------------------------------");

        Log.d("mymakeapp", "ブルータスチェック中");
		// Without saved bluetus params there is nothing to compare against, so the timer, scanners
		// and progress dialog are released without a reservation and without restarting polling.
		if (this.mymakeapp_saved == null || this.mymakeapp_saved.getBluetus_params() == null){
			if (this.timerBluetus!=null){
				this.timerBluetus.cancel();		// Bluetusタイマー停止
				this.timerBluetus=null;
			}
			if (this.bluetus != null){
				this.bluetus.stopBluts();
				this.bluetus.setDestroyBluetooth();
				this.bluetus = null;
			}
			if (this.bluetusLE != null){
				this.bluetusLE.stopBluts();
				this.bluetusLE.setDestroyBluetooth();
				this.bluetusLE = null;
			}
			if (this.Dialog!=null){
				if (this.Dialog.isShowing()==true){
					this.Dialog.dismiss();
				}
			}
		}
		else if (this.mymakeapp_saved.getBluetus_params().getBluetus_device_id().equals(blutus_id))
        {
			// The timeout timer is stopped first so the no-reception alert cannot follow after the
			// registration dialog has opened.
			if (this.timerBluetus!=null){
				this.timerBluetus.cancel();		// Bluetusタイマー停止
				this.timerBluetus=null;
			}
			if (this.bluetus != null){
				this.bluetus.stopBluts();
				this.bluetus.setDestroyBluetooth();
				this.bluetus = null;
			}
			if (this.bluetusLE != null){
				this.bluetusLE.stopBluts();
				this.bluetusLE.setDestroyBluetooth();
				this.bluetusLE = null;
			}

			if (this.Dialog!=null){
				if (this.Dialog.isShowing()==true){
					this.Dialog.dismiss();
				}
			}

			/*** ここでサーバーに受付をするメソッドを呼び出す ***/
			doReservation();
		}
	}
	
	/**
	 * Bluetusの初期設定
	 */
	private void bluetusCheckInit(){
		// Copies the server's proximity settings into fields. Integer.parseInt throws
		// NumberFormatException if any of these strings is not a number.
		if (this.mymakeapp_saved != null){
			if (this.mymakeapp_saved.getBluetus_params() != null){
				this.deviceId = this.mymakeapp_saved.getBluetus_params().getBluetus_device_id();
				this.strength = Integer.parseInt(this.mymakeapp_saved.getBluetus_params().getBluetus_strength());
				this.locationTimeout = Integer.parseInt(this.mymakeapp_saved.getBluetus_params().getBluetus_timeout());
				this.locationCheckCnt = Integer.parseInt(this.mymakeapp_saved.getBluetus_params().getBluetus_check_count());

				Log.i(TAG, "Bluetus初期化");
                Log.d("bluetus",
                        "機器:" + this.deviceId +
                        "でチェック、電波強度:" + this.strength +
                        "、チェック回数:" + this.locationCheckCnt +
                        "、タイムアウト:" + this.locationTimeout
                );
			}
		}
	}
	
	/**
	 * 画面描画
	 */
	private void setView(){		
		// リソース
		RelativeLayout box_wrap = (RelativeLayout)findViewById(R.id.rel_root_parent);

		LinearLayout box_description = (LinearLayout)findViewById(R.id.box_description);
		TextView txt_description = (TextView)findViewById(R.id.reserve_description);
		
		LinearLayout box_numbers = (LinearLayout)findViewById(R.id.box_reservation_number);
		TextView label_nums = (TextView)findViewById(R.id.label_now_reservation);
		TextView number_nums = (TextView)findViewById(R.id.number_reservation);
		TextView unit_nums = (TextView)findViewById(R.id.unit_reservation);
		
		LinearLayout box_wait_time = (LinearLayout)findViewById(R.id.box_reservation_wait);
		TextView label_wait = (TextView)findViewById(R.id.label_wait);
		TextView number_wait = (TextView)findViewById(R.id.number_wait);
		TextView unit_wait = (TextView)findViewById(R.id.unit_wait);
		
		LinearLayout box_receive_time = (LinearLayout)findViewById(R.id.box_reservation_receive);
		TextView label_receive = (TextView)findViewById(R.id.label_open_close);
		TextView open = (TextView)findViewById(R.id.open);
		TextView zen_go = (TextView)findViewById(R.id.to_the);
		TextView close =(TextView)findViewById(R.id.close);
		
		LinearLayout box_description_rear = (LinearLayout)findViewById(R.id.box_notice);
		TextView txt_description_rear = (TextView)findViewById(R.id.reserve_notice);
		
		LinearLayout box_button_wrap = (LinearLayout)findViewById(R.id.btn_wrap);
		Button reserve_btn = (Button)findViewById(R.id.btn_reservation);

		// ブロック幅の指定
		int body_height = (int)(filemanager.getDisplayHeight() * 0.2);
        RelativeLayout.LayoutParams paramsMain = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,body_height);
		// The top block sits below the shop name; the bottom notice block is held between the
		// contents and the button.
		paramsMain.addRule(RelativeLayout.BELOW,R.id.box_shopname);
		paramsMain.setMargins(0,10,0,0);
		box_description.setLayoutParams(paramsMain);
		
		RelativeLayout.LayoutParams paramsRear = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,body_height);
		paramsRear.addRule(RelativeLayout.BELOW,R.id.box_contents);
		paramsRear.addRule(RelativeLayout.ABOVE,R.id.btn_wrap);
		paramsRear.setMargins(0, 10, 0, 10);
		box_description_rear.setLayoutParams(paramsRear);
		box_description_rear.setGravity(Gravity.BOTTOM);
		
		// 背景
		int def = Color.parseColor(this.item.getBg_color());
		box_wrap.setBackgroundColor(def);
		box_description.setBackgroundColor(def);
		box_numbers.setBackgroundColor(def);
		box_wait_time.setBackgroundColor(def);
		box_receive_time.setBackgroundColor(def);
		box_description_rear.setBackgroundColor(def);
		
		// 文字色
		def = Color.parseColor(this.item.getColor());
		txt_description.setTextColor(def);
		label_nums.setTextColor(def);
		unit_nums.setTextColor(def);
		label_wait.setTextColor(def);
		unit_wait.setTextColor(def);
		label_receive.setTextColor(def);
		zen_go.setTextColor(def);
		int strong = Color.parseColor(this.item.getStrong_color());
		number_nums.setTextColor(strong);
		number_wait.setTextColor(strong);
		open.setTextColor(strong);
		close.setTextColor(strong);
		txt_description_rear.setTextColor(strong);
		reserve_btn.setTextColor(Color.WHITE);
		reserve_btn.setBackgroundColor(strong);
		
		// Status 1 shows only the message. Status 2 shows the group count, wait time and a
		// register button. Status 3 shows the user's own turn and wait with a cancel button.
		// Status 4 shows the guide message with a cancel button. Status 5 shows opening and
		// closing times. Any other value leaves the previous visibility unchanged.
		int wait_status = Integer.parseInt(this.mymakeapp_saved.getWait_status());
		switch (wait_status){
		case 1:	// 空席案内
			// サイズ等の編集
			txt_description.setText(this.filemanager.removeCR(this.mymakeapp_saved.getMsg_none()));
			// 表示対象のリソース
			box_description.setVisibility(View.VISIBLE);
			box_numbers.setVisibility(View.GONE);
			box_wait_time.setVisibility(View.GONE);
			box_receive_time.setVisibility(View.GONE);
			box_description_rear.setVisibility(View.GONE);
			box_button_wrap.setVisibility(View.GONE);
			break;
			
		case 2:	// 予約
			// サイズ等の編集
			txt_description.setText(this.filemanager.removeCR(this.mymakeapp_saved.getMsg_wait()));		// 案内見出し

			number_nums.setText(this.mymakeapp_saved.getWait_group_count());							// 組数

			unit_nums.setText(getText(R.string.reservation_unit_reserve));								// 単位(組)

			number_wait.setText(this.mymakeapp_saved.getWait_time());									// 予約待ち時間
			unit_wait.setText(getText(R.string.reservation_unit_minutes));								// 単位(分)

			txt_description_rear.setText(this.filemanager.removeCR(this.mymakeapp_saved.getMsg_notice()));	// 注意表紙

			reserve_btn.setText(getText(R.string.btn_reservation_regist));								//ボタンに[受付登録]を表示
			// 表示対象のリソース
			box_description.setVisibility(View.VISIBLE);
			box_numbers.setVisibility(View.VISIBLE);
			label_nums.setVisibility(View.GONE);
			box_wait_time.setVisibility(View.VISIBLE);
			box_receive_time.setVisibility(View.GONE);
			box_description_rear.setVisibility(View.VISIBLE);
			box_button_wrap.setVisibility(View.VISIBLE);
			break;

		case 3:	// 予約済み
			// The resource string is a format pattern; the waiting group count is placed into it.
			label_nums.setText(String.format(getString(R.string.reservation_label_now_reservation), mymakeapp_saved.getWait_group_count()));	// ○組予約中の表示

			number_nums.setText(this.mymakeapp_saved.getMy_turn());							// 自分の順番

			unit_nums.setText(getText(R.string.reservation_unit_oder));						// 単位(順番)

			number_wait.setText(this.mymakeapp_saved.getMy_wait_time());					// 待ち時間
			unit_wait.setText(getText(R.string.reservation_unit_minutes));					// 単位(分)

			txt_description_rear.setText(this.filemanager.removeCR(this.mymakeapp_saved.getMsg_notice()));		// 注意表示

			reserve_btn.setText(getText(R.string.btn_reservation_cancel));					// ボタンの表示(受付取消)

			// 表示対象のリソース
			box_description.setVisibility(View.GONE);
			box_numbers.setVisibility(View.VISIBLE);
			label_nums.setVisibility(View.VISIBLE);
			box_wait_time.setVisibility(View.VISIBLE);
			box_receive_time.setVisibility(View.GONE);
			box_description_rear.setVisibility(View.VISIBLE);
			box_button_wrap.setVisibility(View.VISIBLE);
			break;
			
		case 4:	// 呼出し中
			// サイズ等の編集
			txt_description.setText(this.filemanager.removeCR(this.mymakeapp_saved.getMsg_guide()));		// 案内見出し

			reserve_btn.setText(getText(R.string.btn_reservation_cancel));								//ボタンに[受付削除]を表示
			// 表示対象のリソース
			box_description.setVisibility(View.VISIBLE);
			box_numbers.setVisibility(View.GONE);
			label_nums.setVisibility(View.GONE);
			box_wait_time.setVisibility(View.GONE);
			box_receive_time.setVisibility(View.GONE);
			box_description_rear.setVisibility(View.GONE);
			box_button_wrap.setVisibility(View.VISIBLE);
			break;
			
		case 5:	// 受付案内
			// サイズ等の編集
			txt_description.setText(this.filemanager.removeCR(this.mymakeapp_saved.getMsg_after()));	// 案内見出し

			open.setText(this.mymakeapp_saved.getOpening());											// 開店時間

			close.setText(this.mymakeapp_saved.getClosing());											// 閉店時間

			// 表示対象のリソース
			box_description.setVisibility(View.VISIBLE);
			box_numbers.setVisibility(View.GONE);
			label_nums.setVisibility(View.GONE);
			box_wait_time.setVisibility(View.GONE);
			box_receive_time.setVisibility(View.VISIBLE);
			box_description_rear.setVisibility(View.GONE);
			box_button_wrap.setVisibility(View.GONE);
			break;
		}
		
		reserve_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Polling stops so the screen does not redraw during the flow. Each later path
				// that should resume it calls taskBoot.
				taskKill();
				// The status is read again at click time from the last saved poll, which can
				// differ from the status when the listener was installed.
				int wait_status = Integer.parseInt(mymakeapp_saved.getWait_status());
				switch(wait_status){
				case 2:	// 予約中
					// ブルートス機器存在チェック
					if ((mymakeapp_saved.getIs_bluetus() != null) && mymakeapp_saved.getIs_bluetus().equals("1")==true){
						// Androidバージョン別対応
						if (Build.VERSION.SDK_INT < VERSION_SDK_INT_LOLLIPOP){
							bluetus=new Bluetus(ReserveActivity.this, getString(R.string.bluetus_key));
							cnt=0;
							hit=0;
							if (bluetus.chkSupportBluetooth()==true){
								// 有効になっている場合は検出を開始
								if (bluetus.chkEnableBluetooth()){
									bluetus.startBluts();
									// Dialog表示にする
									if (Dialog!=null){
										if (Dialog.isShowing()){
											Dialog.dismiss();
										}
									}else{
										Dialog = new ProgressDialog(ReserveActivity.this);
									}
									Dialog.setMessage(getText(R.string.bluetus_confirm));
									Dialog.setCancelable(false);
									Dialog.show();

									bluetusCheckInit();		// 初期設定
									// The timeout is in seconds and is converted to ms. With
									// timeout "30" and check count "2", ticks come at 30, 60 and
									// 90 s; at 90 s cnt is 3 > 2, so the scan gives up after
									// (count + 1) × timeout.
									final int checkCount = Integer.parseInt(mymakeapp_saved.getBluetus_params().getBluetus_check_count());
									final long timeout = Long.parseLong(mymakeapp_saved.getBluetus_params().getBluetus_timeout()) * 1000;
									timerBluetus = new Timer();
									timerBluetus.schedule(new TimerTask() {
										public void run() {
											cnt++;
											if (cnt > checkCount){	// タイムアウト処理
												// The timer is cancelled on its own thread so no
												// more ticks arrive. The UI-thread block then
												// releases the scanner, hides the dialog, shows the
												// server's no-reception message and resumes polling.
												timerBluetus.cancel();
												timerBluetus = null;
												runOnUiThread(new Runnable() {
													public void run() {
														if (timerBluetus!=null){
															timerBluetus.cancel();		// Bluetusタイマー停止
															timerBluetus=null;
														}
														if (bluetus != null){
															bluetus.stopBluts();
															bluetus.setDestroyBluetooth();
															bluetus = null;
														}
														if (Dialog!=null){
															if (Dialog.isShowing()==true){
																Dialog.dismiss();
															}
														}
														freeAlert(getString(R.string.msg_check), mymakeapp_saved.getNo_reception_bluetus_msg(), getString(R.string.btn_ok));
														taskBoot();
													}
												});
											}
										}
									}, timeout, timeout);
								}else{
									// When Bluetooth is off, the system enable prompt is shown and
									// onActivityResult retries the click.
									Intent btOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
									startActivityForResult(btOn,Bluetus.REQUEST_ENABLE_BT);
								}
							}
						}else{
							// Android5.0以降(Lollipop)API21以降
							bluetusLE=new BluetusLE(ReserveActivity.this, getString(R.string.bluetus_key));
							cnt=0;
							hit=0;
							if (bluetusLE.chkSupportBluetooth()==true){
								// 有効になっている場合は検出を開始
								if (bluetusLE.chkEnableBluetooth()==true){
									bluetusLE.startBluts();
									// Dialog表示にする
									if (Dialog!=null){
										if (Dialog.isShowing()){
											Dialog.dismiss();
										}
									}else{
										Dialog = new ProgressDialog(ReserveActivity.this);
									}
									Dialog.setMessage(getText(R.string.bluetus_confirm));
									Dialog.setCancelable(false);
									Dialog.show();

									bluetusCheckInit();		// 初期設定
									final int checkCount = Integer.parseInt(mymakeapp_saved.getBluetus_params().getBluetus_check_count());
									final long timeout = Long.parseLong(mymakeapp_saved.getBluetus_params().getBluetus_timeout()) * 1000;
									timerBluetus = new Timer();
									timerBluetus.schedule(new TimerTask() {
										public void run() {
											cnt++;
											if (cnt > checkCount){	// タイムアウト処理
												timerBluetus.cancel();
												timerBluetus = null;
												runOnUiThread(new Runnable() {
													public void run() {
														if (timerBluetus!=null){
															timerBluetus.cancel();		// Bluetusタイマー停止
															timerBluetus=null;
														}
														if (bluetusLE != null){
															bluetusLE.stopBluts();
															bluetusLE.setDestroyBluetooth();
															bluetusLE = null;
														}
														if (Dialog!=null){
															if (Dialog.isShowing()==true){
																Dialog.dismiss();
															}
														}
														freeAlert(getString(R.string.msg_check), mymakeapp_saved.getNo_reception_bluetus_msg(), getString(R.string.btn_ok));
														taskBoot();
													}
												});
											}
										}
									}, timeout, timeout);
								}else{
									Intent btOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
									startActivityForResult(btOn,BluetusLE.REQUEST_ENABLE_BT);
								}
							}
						}
					}else{
						// Shops without the proximity check go straight to the registration
						// dialog.
						doReservation();

					}
					break;
				// Status 3 (reserved) and status 4 (being called) both lead to the cancellation
				// dialog.
				case 3:
				case 4:
					doCancel();
					break;
				}
			}
		});
	}

	/**
	 * 受付登録ダイアログ(初期表示)
	 */
	private void doReservation() {
        View view = LayoutInflater.from(ReserveActivity.this).inflate(R.layout.dialog_reservation, (ViewGroup)findViewById(R.id.dialog_reservation_top));

		LinearLayout box_background = (LinearLayout) view.findViewById(R.id.box_background);
		TextView name = (TextView) view.findViewById(R.id.label_name);
		TextView count = (TextView) view.findViewById(R.id.label_count);
		TextView unit = (TextView) view.findViewById(R.id.unit_reservation);
		Button cancel = (Button) view.findViewById(R.id.btn_cancel);
		Button set = (Button) view.findViewById(R.id.btn_set);
		final TextView number_reservation = (TextView)view.findViewById(R.id.number_reservation);
		final EditText edit_name = (EditText)view.findViewById(R.id.edit_name);
		ImageButton openDialog = (ImageButton)view.findViewById(R.id.open_dialog);

		box_background.setBackgroundColor(Color.parseColor(this.item.getBg_color()));
		cancel.setBackgroundColor(Color.parseColor(this.item.getColor()));
		set.setBackgroundColor(Color.parseColor(this.item.getStrong_color()));

		name.setTextColor(Color.parseColor(this.item.getColor()));
		count.setTextColor(Color.parseColor(this.item.getColor()));
		unit.setTextColor(Color.parseColor(this.item.getColor()));
		number_reservation.setTextColor(Color.parseColor(this.item.getStrong_color()));

		cancel.setTextColor(Color.WHITE);
		set.setTextColor(Color.WHITE);

		// 人数のセット
		number_reservation.setText(String.valueOf(this.selected + 1));

		// 保存したファイルから名前を表示
		if (filemanager.fileExists(getString(R.string.reservation_def_name))) {
			edit_name.setText(this.filemanager.getStringToText(getString(R.string.reservation_def_name)).get(0));
		}

		// The dialog's buttons are part of the inflated view, not dialog buttons, so each handler
		// closes it through alert.dismiss.
		final AlertDialog alert = new AlertDialog.Builder(this)
				.setView(view)
				.show();

		// ダイアログ上に予約人数ボタン(人数選択)
		openDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the choices "1" up to possible_count; for example, 4 gives
				// {"1","2","3","4"}. parseInt throws if the value is not numeric.
				int possible_count = Integer.parseInt(mymakeapp_saved.getPossible_count());
				String[] choices = new String[possible_count];
				for (int i=0; i<possible_count; i++) {
					choices[i] = String.valueOf(i + 1);
				}
				// シングル選択のダイアログを作成
				new AlertDialog.Builder(ReserveActivity.this)
						.setSingleChoiceItems(choices, selected, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// リストアイテムがクリックされた
								selected = which;
							}
						})
						.setPositiveButton(getText(R.string.btn_set), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								number_reservation.setText(String.valueOf(selected + 1));
							}
						})
						.setNegativeButton(getText(R.string.btn_cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//キャンセルの場合はそのまま
							}
						})
						.show();
			}
		});

		/** 受付登録ダイアログのSELECT処理 **/
		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText edit_name = (EditText) view.findViewById(R.id.edit_name);
				TextView number_reservation = (TextView) view.findViewById(R.id.number_reservation);
				// An empty name or one longer than 20 chars (21 rejected, 20 accepted) shows an
				// alert and resumes polling. The registration dialog stays open so the user can
				// correct the name.
				if (edit_name.getText().toString().equals("")) {
					freeAlert(getString(R.string.reservation_title_name), getString(R.string.reservation_err_name_must), getString(R.string.btn_close));
					taskBoot();
				} else if (edit_name.getText().toString().length() > 20) {
					freeAlert(getString(R.string.reservation_title_name), getString(R.string.reservation_err_name_length), getString(R.string.btn_close));
					taskBoot();
				} else {
					// The name is saved before confirmation, so it is pre-filled next time even if
					// the user answers No.
					filemanager.setStringToText(edit_name.getText().toString(), getString(R.string.reservation_def_name));

					new AlertDialog.Builder(ReserveActivity.this)
							.setTitle(getText(R.string.reservation_title_reserve))
							.setMessage(getText(R.string.reservation_msg_reserve))
							.setPositiveButton(getText(R.string.btn_yes), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The party size is sent as the displayed text, which is
									// always selected + 1.
									postData.put("e", "1");
									postData.put("f", edit_name.getText().toString());
									postData.put("g", number_reservation.getText().toString());
									// These fields are stored for ExecuteReservationTask, which
									// uses them in its analytics event and result alert.
									actionName = getString(R.string.action_regist_reserve);
									executeTitle = getString(R.string.reservation_title_reserve);
									executeMessage = getString(R.string.reservation_msg_reserved);
									new ExecuteReservationTask().execute();
									// The registration dialog closes only when Yes is chosen; No
									// leaves it open.
									alert.dismiss();
								}
							})
							.setNegativeButton(getText(R.string.btn_no), null)
							.show();
				}
			}
		});

		/** 受付登録ダイアログのCANCEL処理 **/
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing without registering resumes the polling that the button stopped.
				alert.dismiss();
				taskBoot();
			}
		});
	}

	/**
	 * 受付取消ダイアログ
	 */
	private void doCancel() {
		new AlertDialog.Builder(this)
				.setTitle(getText(R.string.reservation_title_cancel))
				.setMessage(getText(R.string.reservation_msg_cancel))
				.setPositiveButton(getText(R.string.btn_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancellation sends "2" and clears the name and count left over from any
						// earlier registration.
						postData.put("e", "2");
						postData.put("f", "");
						postData.put("g", "");
						// actionNameをセット
						actionName = getString(R.string.action_cancel_reserve);
						executeTitle = getString(R.string.reservation_title_cancel);
						executeMessage = getString(R.string.reservation_msg_canceled);
						new ExecuteReservationTask().execute();
					}
				})
				.setNegativeButton(getText(R.string.btn_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Declining the cancellation resumes polling.
						taskBoot();
					}
				})
				.show();
	}
	
	/**
	 * 電波検出終了時
	 */
	@Override
	public void bluetusStop(){
	}

	/**
	 * 受付実行
	 */
	private class ExecuteReservationTask extends AsyncTask<Void, Void,String[]> {
		@Override
		protected void onPreExecute(){
			// The loading dialog appears only if Dialog was not cleared by onPause.
			if (Dialog !=null){
				if (Dialog.isShowing()){
					Dialog.dismiss();
				}
				Dialog.setMessage("Now Loading");
				Dialog.setCancelable(false);
				Dialog.show();
			}
		}

		@Override
		protected String[] doInBackground(Void... arg0) {
			// If accessPoint is empty no request is made, mymakeapp stays null and the error path
			// below runs.
			mymakeapp = null;
			if (!TopActivity.accessPoint.equals("")){
				SendServer getXmlData = new SendServer(ReserveActivity.this, getString(R.string.xml_send_reserve),postData);
				mymakeapp = getXmlData.getGenericXml();
			}
			// 取得データが存在するかチェック
			if (mymakeapp != null) {
				if (mymakeapp.getResult()!=null){
					// Only "1" counts as success. Any other result, or no answer, shows an error below.
					if (mymakeapp.getResult().equals("1")){
						// An analytics event is sent with the screen-plus-item category and the
						// action chosen by the dialog that started this task.
						Tracker t = EasyTracker.getInstance(ReserveActivity.this);
						t.send(MapBuilder
								.createEvent(getString(R.string.screen_reserve)+item.getName(),	// カテゴリの設定
										actionName,								// アクション
										null,
										null)
								.build());
						// The alert and the polling restart must run on the UI thread. The next
						// poll then redraws the new status.
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								freeAlert(executeTitle, executeMessage, getString(R.string.btn_ok));
								taskBoot();
							}
						});
						return null;
					}
				}
			}
			// The request failed: the user is told, and polling, stopped by the button, starts again.
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					freeAlert(executeTitle, getString(R.string.general_msg_error), getString(R.string.btn_ok));
					taskBoot();
				}
			});
			return null;
		}
		@Override
		protected void onPostExecute(String[] result) {
			// Closes the loading dialog shown in onPreExecute. The returned array is always null
			// and is not used.
			if (Dialog !=null){
				if (Dialog.isShowing()){
					Dialog.dismiss();
				}
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * リアルタイム案内(自動リロード)
	 */
	private class GetCurrentDataTask extends AsyncTask<Void, Void,String[]> {
		@Override
		protected void onPreExecute(){
			
		}

		@Override
		protected String[] doInBackground(Void... arg0) {
			// Shares mymakeapp with ExecuteReservationTask; it is reset here so that a failed
			// request cannot leave an old response behind.
			mymakeapp = null;
			if (!TopActivity.accessPoint.equals("")){
				SendServer getXmlData = new SendServer(ReserveActivity.this, getString(R.string.xml_receive_reserve),postData);
				mymakeapp = getXmlData.getGenericXml();
			}

			// 取得データが存在するかチェック
			if (mymakeapp != null) {
				if (mymakeapp.getResult()!=null){
					if (mymakeapp.getResult().equals("1")){
						// Only a result of "1" replaces the saved state and triggers a redraw;
						// null, empty or other results keep the current screen.
						mymakeapp_saved = mymakeapp;
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								setView();
							}
						});
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
		}
	}
}
