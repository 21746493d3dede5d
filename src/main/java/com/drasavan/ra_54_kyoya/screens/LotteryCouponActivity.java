/*
 * Shows a lottery coupon event: a title bar and a two-button footer coloured from the Items passed
 * in the intent, with a WebView between them filled from an asset HTML template. onCreate starts a
 * background thread, this class's run(), that downloads the event and coupon images and then
 * messages handler, which builds the page on the main thread through setWebView.
 * GetCurrentDataTask asks the server for held coupons and lottery eligibility and shows or hides
 * the two buttons. DoLotteryTask posts a draw, plays the result dialogs and then refreshes again.
 * The tasks share mymakeapp, postData and the silentMode and isCannotLottery flags, and postData
 * is filled before the first task runs.
 */
package com.drasavan.ra_54_kyoya.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.drasavan.ra_54_kyoya.FileManager;
import com.drasavan.ra_54_kyoya.R;
import com.drasavan.ra_54_kyoya.SendServer;
import com.drasavan.ra_54_kyoya.TopActivity;
import com.drasavan.ra_54_kyoya.UpdateImages;
import com.drasavan.ra_54_kyoya.xmlclass.Coupon;
import com.drasavan.ra_54_kyoya.xmlclass.Items;
import com.drasavan.ra_54_kyoya.xmlclass.MyMakeApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Implements Runnable so the activity itself is the body of the image-download thread started in
 * onCreate.
 */
public class LotteryCouponActivity extends FragmentActivity implements Runnable {

	
	/**
	 * Latest server reply; each task nulls it at the start of doInBackground and replaces it, so
	 * it holds whatever the last finished request wrote.
	 */
	private MyMakeApp mymakeapp;
	/**
	 * Copy of the lottery reply that survives the refresh started right after a draw, which clears
	 * mymakeapp; the delayed coupon dialog reads this copy.
	 */
	private MyMakeApp mymakeapp_sub;
	private Items item;
	private FileManager filemanager;
	/**
	 * One loading dialog shared by onCreate, setWebView and GetCurrentDataTask.
	 */
	private ProgressDialog Dialog;
	private WebView webview;
	private SendServer sendServer;
	private UpdateImages updateImages;
	/**
	 * Form fields for both server calls: a and b from string resources, c the member code, d the
	 * event number; missing values are sent as empty strings.
	 */
	private HashMap<String, String> postData = new HashMap<String, String>();
	private DialogFragment lotteryDialog;
	private DialogFragment couponDialog;
	/**
	 * Set by a -2 or -3 reply so later refreshes keep the lottery button hidden; only a reply of 1
	 * sets it back to false.
	 */
	private boolean isCannotLottery = false;
	/**
	 * Read by GetCurrentDataTask to skip its loading dialog; onCreate sets it, handler clears it
	 * once the page is built, -2 and -3 replies set it again and a reply of 1 clears it.
	 */
	private boolean silentMode = false; //ダイアログを表示しない時などを指定するためのフラグ
	/**
	 * Maps the keys "get" and "miss" to SoundPool sample ids; null until the first onResume.
	 */
	private HashMap<String, Integer> soundId = null;
	private SoundPool soundPool = null;
	private MediaPlayer mediaPlayer = null;
	/**
	 * Marks the gallery launch so onActivityResult ignores any other result.
	 */
	private final int REQUEST_CODE = 2468;
	private long DELAY_0ms = 0L;
	private long DELAY_1000ms = 1000L;
	/**
	 * Time the lottery animation dialog stays up before the coupon result replaces it.
	 */
	private long DELAY_8000ms = 8000L;
	private AudioManager audioManager = null;
	
	/* onCreate
	/*--------------------------------------------*/
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		//コンテントビューセット
		setContentView(R.layout.activity_lottery_coupon);


		// Every later step reads item, so the intent must carry a non-null "items" extra.
		item = (Items)getIntent().getSerializableExtra("items");
		Dialog = new ProgressDialog(LotteryCouponActivity.this);
		// Built in code rather than in the layout, and added to the parent below between the title
		// bar and the buttons.
		webview = new WebView(getApplicationContext());
		filemanager = new FileManager(getApplicationContext());
		sendServer = new SendServer();
		updateImages = new UpdateImages(getApplicationContext(), sendServer);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		// 画面の高さ
		int pt = (int)(filemanager.getDisplayHeight()*0.07);
		
		//タイトルの設定
		RelativeLayout.LayoutParams layoutParamsTitleBox = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, pt);
		// Title bar and footer share the height pt, 7% of the display height; on a 1920-pixel-high
		// screen that is (int)134.4 = 134 pixels.
		LinearLayout title_bar = (LinearLayout)findViewById(R.id.title_bar);
		title_bar.setLayoutParams(layoutParamsTitleBox);
		// Color.parseColor throws IllegalArgumentException on a malformed string, so
		// title_bg_color and title_color must be valid colours such as #rrggbb.
		title_bar.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(item.getName());
		title.setTextColor(Color.parseColor(item.getTitle_color()));
		title.setMaxLines(1);
		
		//下部ボタンエリアのセット
		LinearLayout box_buttons = (LinearLayout)findViewById(R.id.box_buttons);
		RelativeLayout.LayoutParams layoutParamsButtonBox = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, pt);
		layoutParamsButtonBox.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		box_buttons.setLayoutParams(layoutParamsButtonBox);
		box_buttons.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));
		
		TextView btn_lottery = (TextView)findViewById(R.id.btn_lottery);
		TextView btn_gallery = (TextView)findViewById(R.id.btn_gallery);
		btn_lottery.setTextColor(Color.parseColor(item.getTitle_color()));
		btn_gallery.setTextColor(Color.parseColor(item.getTitle_color()));
		LinearLayout.LayoutParams layoutParamsTextView = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Both buttons share this one params object with weight 1, so they split the footer
		// equally.
		layoutParamsTextView.weight = 1;
		btn_lottery.setLayoutParams(layoutParamsTextView);
		btn_gallery.setLayoutParams(layoutParamsTextView);
		btn_lottery.setText(getText(R.string.btn_lottery_start));
		btn_gallery.setText(getText(R.string.btn_open_gallery));
		
		//ボタン押下時のイベントをセット
		btn_lottery.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Click handlers already run on the main thread, where runOnUiThread executes the
				// block at once.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(LotteryCouponActivity.this);
						builder.setTitle(getText(R.string.lotterycoupon_label_lottery));
						builder.setMessage(getText(R.string.lotterycoupon_msg_start));
						builder.setPositiveButton(getText(R.string.btn_yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A draw is sent only after the user confirms; No just closes the
								// dialog.
								new DoLotteryTask().execute();
							}
						});
						builder.setNegativeButton(getText(R.string.btn_no), null);
						builder.show();
					}
				});
			}
		});
		btn_gallery.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				Intent gallery = new Intent(getApplicationContext(), CouponGalleryActivity.class);
				gallery.putExtra("items", item);
				gallery.putExtra("mymakeapp", mymakeapp);
				// The reply comes back through onActivityResult with REQUEST_CODE; the mymakeapp
				// passed here is whatever the last finished request left, possibly null.
				startActivityForResult(gallery, REQUEST_CODE);
			}
		});
		
		//コンテンツのセット
		RelativeLayout.LayoutParams layoutParamsContent = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The WebView fills the space between the two bars, so both ids must belong to views in
		// the same RelativeLayout parent.
		layoutParamsContent.addRule(RelativeLayout.BELOW, R.id.title_bar);
		layoutParamsContent.addRule(RelativeLayout.ABOVE, R.id.box_buttons);
		webview.setLayoutParams(layoutParamsContent);
		
		RelativeLayout parent = (RelativeLayout)findViewById(R.id.lottery_coupon_parent);
		parent.addView(webview);
		
		//処理開始(とりあえずスレッドを起動する)
		silentMode = true;
		// silentMode is true at this point, so the first GetCurrentDataTask leaves this dialog
		// alone; setWebView dismisses it once the template is loaded.
		if(Dialog.isShowing()){
			Dialog.dismiss();
		}
		Dialog.setMessage("Now Loading");
		Dialog.setCancelable(false);
		Dialog.show();
		
		// Image downloads run off the main thread, and the page is built only after they finish,
		// so the template can refer to the local image files.
		new Thread(this).start();
		
		//送信する値をセットする
		postData.put("a", getString(R.string.a));
		postData.put("b", getString(R.string.b));
		String c = "";
		// c stays empty when there is no member, or when the member code is null or empty.
		if(TopActivity.member!=null && TopActivity.member.getCd()!=null && !TopActivity.member.getCd().equals("")){
			c = TopActivity.member.getCd();
		}
		postData.put("c", c);
		
		String event_no = "";
		if(item.getEvent_no()!=null && !item.getEvent_no().equals("")){
			event_no = item.getEvent_no();
		}
		postData.put("d", event_no);
		
		//所持クーポン情報を取得
		new GetCurrentDataTask().execute();
		
	}
	
	
	/* WEBViewのセットを行うメソッド
	/*--------------------------------------------*/
	private void setWebView(){
		// Constructing ViewClient shows its own loading dialog, which onPageFinished closes.
		webview.setWebViewClient(new ViewClient());
		webview.setWebChromeClient(new Onjavascript());
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setVerticalScrollbarOverlay(true);
		webview.getSettings().setBuiltInZoomControls(true); 
		webview.getSettings().setSupportZoom(true);
		// setBuiltInZoomControls is called twice; this later false call is the one in effect.
		webview.getSettings().setBuiltInZoomControls(false);
		// Overview mode with a wide viewport scales the page to the screen width.
		webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);

		//テンプレートファイルの読込
		InputStream in = null;
		BufferedReader reader = null;
		String html = "";
		String templete_html = "";
       
        try {
        	in = getAssets().open("lottery.html");
        	reader = new BufferedReader(new InputStreamReader(in));
 
        	String line;
        	// Reads the whole template line by line, re-adding the newline that readLine strips;
        	// on IOException html keeps what was read so far, which is empty if the asset failed
        	// to open.
        	while((line = reader.readLine()) != null) {
        		html += line + "\n";
        	}
        	
        }catch(IOException e){
        		e.printStackTrace();
        }finally{
            	try{
            		if(reader != null) reader.close();
            		if(in != null) in.close();
            	} catch(Exception e){
            		e.printStackTrace();
            	}
        }

        //テンプレートへリソースをセットしていく
        templete_html = html;
        
        //設定値等をセット
        String tmp_bg_color = "#ffffff";
        // Placeholders %1$s to %9$s are swapped literally with String.replace, not formatted, and
        // every occurrence of a token is replaced; background defaults to #ffffff and text colour
        // to #000000 when unset.
        if(item.getBg_color()!=null && !item.getBg_color().equals("")){
        	tmp_bg_color = item.getBg_color();
        }
        templete_html = templete_html.replace("%1$s", tmp_bg_color);
        
        String tmp_color = "#000000";
        if(item.getColor()!=null && !item.getColor().equals("")){
        	tmp_color = item.getColor();
        }
        templete_html = templete_html.replace("%2$s", tmp_color);
        
        // %3$s receives the same text colour as %2$s.
        templete_html = templete_html.replace("%3$s", tmp_color);
        
        String tmp_event_name = "";
        if(item.getEvent_name()!=null && !item.getEvent_name().equals("")){
        	// Event text is HTML-encoded before insertion, so characters such as < and & show as
        	// text rather than markup.
        	tmp_event_name = TextUtils.htmlEncode(item.getEvent_name());
        }
        templete_html = templete_html.replace("%4$s", tmp_event_name);
        
        String tmp_event_from = "";
        if(item.getEvent_from()!=null && !item.getEvent_from().equals("")){
        	// Dashes become slashes and the text is cut to 16 characters, so a value in yyyy-MM-dd
        	// HH:mm:ss form becomes yyyy/MM/dd HH:mm; the value needs at least 16 characters, or
        	// substring throws StringIndexOutOfBoundsException.
        	tmp_event_from = item.getEvent_from().replace("-", "/").substring(0, 16);
        }
        templete_html = templete_html.replace("%5$s", tmp_event_from);
        
        String tmp_event_to = "";
        if(item.getEvent_to()!=null && !item.getEvent_to().equals("")){
        	// The end time and the coupon validity get the same slash conversion and 16-character
        	// cut.
        	tmp_event_to = item.getEvent_to().replace("-", "/").substring(0, 16);
        }
        templete_html = templete_html.replace("%6$s", tmp_event_to);
        
        String tmp_coupon_validity = "";
        if(item.getCoupon_validity()!=null && !item.getCoupon_validity().equals("")){
        	tmp_coupon_validity = item.getCoupon_validity().replace("-", "/").substring(0, 16);
        }
        templete_html = templete_html.replace("%7$s", tmp_coupon_validity);
        
        //イベント画像をセット(8番)
        String img_name = filemanager.getImageFileName(item.getEvent_image_url());
        
        // getImageFileName turns the URL into the local name that run() checked as name.png; the
        // src is relative, so it resolves against the files-directory base URL given to
        // loadDataWithBaseURL.
        if(!img_name.equals("")){
        	String img_html = "<img style='visibility:hidden;' src='"+img_name+".png' alt='' width='100%'>";
        	templete_html = templete_html.replace("%8$s", img_html);
        }else{
        	templete_html = templete_html.replace("%8$s", "");
        }
        
        //イベント詳細をセット(9番)
        String tmp_event_detail = "";
        if(item.getEvent_detail()!=null && !item.getEvent_detail().equals("")){
        	// Encoding runs before nl2br, so whatever nl2br inserts is not escaped.
        	tmp_event_detail = filemanager.nl2br(TextUtils.htmlEncode(item.getEvent_detail()));
        }
        templete_html = templete_html.replace("%9$s", tmp_event_detail);
        
        //テンプレートの読み込み
   		webview.loadDataWithBaseURL("file://"+this.getFilesDir() + "/", templete_html, "text/html", "UTF-8", null);
   		
   		//ローティングダイアログを閉じる
		if(Dialog.isShowing()){
			// Closes the onCreate loading dialog; the ViewClient dialog stays until the page
			// finishes.
			Dialog.dismiss();
		}
		
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// フラグが一致しているかチェック
		if(requestCode == REQUEST_CODE){
			// 結果がOKの場合のみ処理する
			if(resultCode == RESULT_OK){
				//所持クーポン情報を取得
				new GetCurrentDataTask().execute();
				// The coupon sound plays only in normal ringer mode, never in silent or vibrate.
				int ringerMode = audioManager.getRingerMode();
				// soundPool and soundId are created in onResume; a process the system recreated
				// comes back here before it, with no sound loaded yet.
				if(ringerMode == AudioManager.RINGER_MODE_NORMAL && soundPool != null){
					soundPool.play(soundId.get("get"), 1.0f, 1.0f, 0, 0, 1.0f); //クーポン取得時の音
				}
				
				// Shown whatever the ringer mode, every time the gallery returns RESULT_OK.
				AlertDialog.Builder builder = new AlertDialog.Builder(LotteryCouponActivity.this);
				builder.setTitle(getText(R.string.msg_point_change_immediately_title));
				builder.setMessage(getText(R.string.msg_point_change_immediately_detail));
				builder.setPositiveButton(getText(R.string.btn_ok), null);
				builder.show();

			}
		}
	}
	
	/* WEBVIEWのクライアント定義するクラス
	/*--------------------------------------------*/
	private class ViewClient extends WebViewClient {
		/**
		 * Created in the constructor, which runs on the main thread, so it exists at once; nulled
		 * after the first finished page so later loads do not dismiss it again.
		 */
		private ProgressDialog dialog;
		
		public ViewClient(){
			super();
			runOnUiThread(new Runnable(){
				public void run() {
					dialog = new ProgressDialog(LotteryCouponActivity.this);
					dialog.setMessage("Now Loading");
					dialog.show();
				}
			});
		}
		
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
			// Any URL containing tel: anywhere, not only as its scheme, opens the dialer instead
			// of loading in the WebView.
			if(url.indexOf("tel:")>-1){
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url))); 
				return true;
			}else{
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon){
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(final WebView view, final String url){
			super.onPageFinished(view, url);
			runOnUiThread(new Runnable(){
				public void run(){
					//ダイアログが起動中の場合閉じる
					if(dialog != null){
						dialog.dismiss();
						dialog = null;
					}
					
					//キャッシュクリア
					if(view != null){
						// Clears the WebView cache, disk files included, after every finished
						// page.
						view.clearCache(true);
					}
				}
			});
			
		}
		
	};

	/*------------------------------------------------------*/
	/* Javascript読み込み
	/*------------------------------------------------------*/
	private class Onjavascript extends WebChromeClient {
		/**
		 * Returning true tells the WebView the app shows the dialog itself, and the page's script
		 * waits until result.confirm() or result.cancel() is called; that is why the dialogs are
		 * not cancelable and every button calls one of them.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result){
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setCancelable(false);
			builder.setTitle(null);
			builder.setMessage(message);
			builder.setPositiveButton(getText(R.string.btn_ok), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			
			builder.show();
			
			return true;

		}
		
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result){
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setCancelable(false);
			builder.setTitle(null);
			builder.setMessage(message);
			// Cancel makes the script's confirm() return false, OK makes it return true.
			builder.setNegativeButton(getText(R.string.btn_cancel), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			builder.setPositiveButton(getText(R.string.btn_ok), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			builder.show();
			
			return true;
		}
	}

	
	/* 抽選処理を行うAsyncTask
	/*--------------------------------------------*/
	private class DoLotteryTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			//ここではデータの送受信を行う。
			mymakeapp = null;
			
			// With an empty accessPoint nothing is sent and mymakeapp stays null, so onPostExecute
			// shows no result but still starts the refresh.
			if(!TopActivity.accessPoint.equals("")){
				SendServer sendServer = new SendServer(LotteryCouponActivity.this, getString(R.string.xml_send_sortition), postData);
				mymakeapp = sendServer.getGenericXml();			
			}
			//抽選結果を保持する
			mymakeapp_sub = mymakeapp;
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result){
			//抽選結果に応じた処理を行う
			if(mymakeapp != null && mymakeapp.getResult()!=null){
				// onPostExecute runs on the main thread, so each runOnUiThread below runs its
				// block at once. Reply codes: -1 general error, -2 outside the lottery, -3 event
				// finished, 1 a draw to animate; any other code, or a null reply, shows nothing.
				if(mymakeapp.getResult().equals("-1")){
					runOnUiThread(new Runnable(){
						public void run() {							
							AlertDialog.Builder builder = new AlertDialog.Builder(LotteryCouponActivity.this);
							builder.setTitle(getText(R.string.general_label_error));
							builder.setMessage(getText(R.string.general_msg_error));
							builder.setPositiveButton(getText(R.string.btn_ok), null);
							builder.show();
						}
					});
					
				}else if(mymakeapp.getResult().equals("-2")){
					// Blocks further draws and silences the refresh started at the end of this
					// method, so no loading dialog covers the notice.
					isCannotLottery = true;
					silentMode = true;
					runOnUiThread(new Runnable(){
						public void run(){
							AlertDialog.Builder builder = new AlertDialog.Builder(LotteryCouponActivity.this);
							builder.setTitle(getText(R.string.lotterycoupon_label_outof_lottery));
							builder.setMessage(getText(R.string.lotterycoupon_msg_outof_lottrey));
							builder.setPositiveButton(getText(R.string.btn_ok), null);
							builder.show();
						}
					});

				}else if(mymakeapp.getResult().equals("-3")){
					//イベント終了
					isCannotLottery = true;
					silentMode = true;
					runOnUiThread(new Runnable(){
						public void run(){
							AlertDialog.Builder builder = new AlertDialog.Builder(LotteryCouponActivity.this);
							builder.setTitle(getText(R.string.lotterycoupon_label_finished));
							builder.setMessage(getText(R.string.lotterycoupon_msg_finished));
							builder.setPositiveButton(getText(R.string.btn_ok), null);
							builder.show();
						}
					});
				}else if(mymakeapp.getResult().equals("1")){
					//抽選結果に応じたダイアログを表示する
					isCannotLottery = false;
					// A successful draw re-enables the button and lets the following refresh show
					// the loading dialog.
					silentMode = false;
					runOnUiThread(new Runnable(){
						public void run(){
							
							//抽選中の音が鳴るようにする
							try {
								int ringerMode = audioManager.getRingerMode();
								// The player is gone when the screen was destroyed (e.g. turned) before the reply.
								if(ringerMode == AudioManager.RINGER_MODE_NORMAL && mediaPlayer != null){
									//音をセットし直す
									mediaPlayer.reset();
									// The player is rebuilt for each draw and loops the start
									// sound until the timer below stops it.
									mediaPlayer.setDataSource(getApplicationContext(), Uri.parse("android.resource://"+getPackageName()+"/" + R.raw.lottery_start));
									mediaPlayer.setLooping(true);
									mediaPlayer.prepare();
									mediaPlayer.start();
								}
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							
							//抽選中のダイアログを表示
							lotteryDialog = new LotteryDialogFragment();
							((LotteryDialogFragment)lotteryDialog).context = LotteryCouponActivity.this;
							// The commit is asynchronous, so setCancelable, called afterwards,
							// still takes effect when the dialog is built.
							getSupportFragmentManager().beginTransaction().add(lotteryDialog, "lottery start").commitAllowingStateLoss();
							lotteryDialog.setCancelable(false);	
							
							// This Handler is created on the main thread and so posts there; after
							// 8000 ms it stops the sound and swaps the animation dialog for the
							// coupon result.
							new Handler().postDelayed(new Runnable(){
								public void run(){
									//音を止める
									if(mediaPlayer!=null && mediaPlayer.isPlaying()){
										mediaPlayer.stop();
									}
									
									//既存のダイアログを閉じる
									if(lotteryDialog!=null && lotteryDialog.getShowsDialog()){
										lotteryDialog.onDismiss(lotteryDialog.getDialog()); 
									}
									
									//クーポン抽選の場合結果を表示
									couponDialog = new CouponDialogFragment();
									((CouponDialogFragment)couponDialog).context = LotteryCouponActivity.this;
									((CouponDialogFragment)couponDialog).item = item;
									((CouponDialogFragment)couponDialog).mymakeapp_sub = mymakeapp_sub;
									((CouponDialogFragment)couponDialog).soundId = soundId;
									((CouponDialogFragment)couponDialog).soundPool = soundPool;
									((CouponDialogFragment)couponDialog).lotteryDialog = lotteryDialog;
									// The user may have left the screen meanwhile: the result shows when they return.
									getSupportFragmentManager().beginTransaction().add(couponDialog, "confirm coupon").commitAllowingStateLoss();
									couponDialog.setCancelable(false);

								}
							}, DELAY_8000ms);
							
						}
					});
				}
				
			}
			
			//所持クーポン情報を取得
			new GetCurrentDataTask().execute();
			
			// The refresh started just above runs whatever the reply, even a null one; it is
			// queued behind this task, and its doInBackground clears mymakeapp, which is why the
			// timer reads mymakeapp_sub.
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Fetches held coupons and lottery eligibility with the same postData and sets the two footer
	 * buttons; the loading dialog is shown or dismissed only while silentMode is false, and each
	 * phase reads the flag at the moment it runs.
	 */
	private class GetCurrentDataTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			//ここではローティング画面の表示などを行う
			if(!silentMode){
				runOnUiThread(new Runnable(){
					public void run() {
						if(Dialog != null){
							if(Dialog.isShowing()){
								Dialog.dismiss();
							}
							Dialog.setMessage("Now Loading");
							Dialog.setCancelable(false);
							Dialog.show();
						}
					}
				});
			}
			
			
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			//ここではデータの送受信を行う。
			mymakeapp = null;
			if(!TopActivity.accessPoint.equals("")){
				SendServer sendServer = new SendServer(LotteryCouponActivity.this, getString(R.string.xml_receive_sortition), postData);
				mymakeapp = sendServer.getGenericXml();			
			}				
			
			// Buttons change only on a reply of 1; any other reply, or none, leaves their
			// visibility as it was.
			if(mymakeapp!=null && mymakeapp.getResult()!=null && mymakeapp.getResult().equals("1")){
				// Kept for the UI thread: a later task clears the shared field.
				final MyMakeApp current = mymakeapp;
				runOnUiThread(new Runnable(){
					public void run() {
						//ボタンの表示切替
						if(current.getLot_possible()!=null && !current.getLot_possible().equals("0")){
							if(isCannotLottery){
								findViewById(R.id.btn_lottery).setVisibility(View.GONE);
							}else{
								findViewById(R.id.btn_lottery).setVisibility(View.VISIBLE);
							}
						}else{
							findViewById(R.id.btn_lottery).setVisibility(View.GONE);
						}
						
						// The gallery button shows only when the list has at least one coupon and
						// that first coupon has a possession code; only element 0 is checked.
						if(current.getPossession_list()==null || current.getPossession_list().getCouponSize()==0){
							findViewById(R.id.btn_gallery).setVisibility(View.GONE);
						}else{
							if(current.getPossession_list().getCoupon().get(0).getPossession_cd() == null){
								findViewById(R.id.btn_gallery).setVisibility(View.GONE);
							}else{
								findViewById(R.id.btn_gallery).setVisibility(View.VISIBLE);
							}
						}
					}
				});
			}
			return null;

		}
		
		@Override
		protected void onPostExecute(Void result){
			//ここではローティング画面の非表示などを行う
			if(!silentMode){
				runOnUiThread(new Runnable(){
					public void run() {
						// Dismisses the shared Dialog, which can be the one onCreate showed if
						// handler cleared silentMode while this request ran.
						if(Dialog.isShowing()){
							Dialog.dismiss();
						}
					}
				});
			}
			
			super.onPostExecute(result);
		}
		
	}
	
	
	@Override
	public void onResume(){
		super.onResume();	
		
		/* 効果音の初期化 
		/* -------------------- */
		// Up to 2 sounds can play at once on the music stream; the sound pool and player are
		// created on the first resume and released in onDestroy.
		if(soundPool == null){
			// Guarded by soundPool == null so later resumes do not reload the samples; SoundPool
			// loads asynchronously, so a play right after loading may find the sample not ready.
			soundId = new HashMap<String, Integer>();
			soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
			mediaPlayer = new MediaPlayer();
		
			//クーポン取得音
			soundId.put("get", soundPool.load(this, R.raw.coupon_get,  1));
		
			//ミス音、故障音
			soundId.put("miss", soundPool.load(this, R.raw.miss,  1));
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();

	}
	
	@Override
	public void onDestroy(){
		//webviewを破棄する
		if(webview != null){
			// The WebView is taken out of the layout, its clients are cleared and loading is
			// stopped before destroy().
			RelativeLayout layout = (RelativeLayout)findViewById(R.id.lottery_coupon_parent);
			layout.removeView(webview);
			webview.stopLoading();
			webview.setWebChromeClient(null);
			webview.setWebViewClient(null);
			this.unregisterForContextMenu(webview);
			if(webview.getParent()!=null)((ViewGroup) webview.getParent()).removeView(webview);
			webview.destroy();
			webview = null;
		}
		
		super.onDestroy();
		
		//プレイオブジェクトを破棄する
		if(soundPool != null){
			soundPool.release();
		}
		
		//プレイオブジェクトを破棄する
		if(mediaPlayer != null){
			// Nulling the player makes the draw code and the 8-second timer skip it after the
			// screen is gone.
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
	}
	
	@Override
	public void run() {
		//サーバー値の取得が出来ない場合は、WEBビューセットだけ実行
		if(!filemanager.isConnect()){
			handler.sendEmptyMessage(0); //メインスレッドでWEBビューのセット
			return;
		}
		
		/* イベント画像 */
		if(item.getEvent_image_url()!=null && !item.getEvent_image_url().equals("")){
			String file_name = filemanager.getImageFileName(item.getEvent_image_url());
			if(!file_name.equals("")){
				// A missing file is fetched with -1 as its since value; an existing file is
				// fetched again only when chkUpd_date returns anything other than -2, and that
				// value is passed along.
				if(!filemanager.fileExists(file_name +".png")){
					updateImages.getImage(String.valueOf(-1), file_name, item.getEvent_image_url(), item.getUpd_date(), -1); // 画像をダウンロード
				}else{
					Integer req_ims_since = updateImages.chkUpd_date(item.getUpd_date(), file_name); //更新日をチェック
					if(req_ims_since != -2){
						updateImages.getImage(String.valueOf(req_ims_since), file_name, item.getEvent_image_url(), item.getUpd_date(), req_ims_since); // 画像をダウンロード
					}
				}		
			}
		}
		
		/* クーポン画像 */
		if(item.getCoupon_list() != null){
			if(item.getCoupon_list().getCouponSize() > 0){
				// Each coupon image follows the same rule as the event image, using its own URL
				// and upd_date; entries with a null or empty URL are skipped.
				for(int i = 0; i < item.getCoupon_list().getCouponSize(); i++){
					if(item.getCoupon_list().getCoupon().get(i).getImg_url()!=null && !item.getCoupon_list().getCoupon().get(i).getImg_url().equals("")){
						String make_file_name = filemanager.getImageFileName(item.getCoupon_list().getCoupon().get(i).getImg_url());
						String upd_date = item.getCoupon_list().getCoupon().get(i).getUpd_date();
						if(!make_file_name.equals("")){
							if(!filemanager.fileExists(make_file_name + ".png")){
								updateImages.getImage(String.valueOf(-1), make_file_name, item.getCoupon_list().getCoupon().get(i).getImg_url(), upd_date, -1); // 画像をダウンロード
							}else{
								Integer req_ims_since = updateImages.chkUpd_date(upd_date, make_file_name); //更新日をチェック
								if(req_ims_since != -2){
									updateImages.getImage(String.valueOf(req_ims_since), make_file_name, item.getCoupon_list().getCoupon().get(i).getImg_url(), upd_date, req_ims_since); // 画像をダウンロード
								}
							}							
						}
					}
				}
			}
		}
		
		// Sent only after all downloads, which run one after another on this thread.
		handler.sendEmptyMessage(0);

	}	
	
	/**
	 * Created during field initialisation on the main thread, so it is bound to the main looper
	 * and handleMessage already runs there; clearing silentMode lets later refreshes show the
	 * loading dialog.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(final Message msg){
			//メインスレッドでWEBビューをセットする
			runOnUiThread(new Runnable(){
				@Override
				public void run(){
					silentMode = false;
					// webview is null after onDestroy, so a download finishing after the screen
					// closed builds no page.
					if(webview != null){
						setWebView(); //WEBビューのセット
					}
				}
			});
		}
	};
	
	
}
