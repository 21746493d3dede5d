/*
 * Shows one introduced item, passed as a serialized Items extra, with its colors, title, detail
 * text, an image and a share button. onCreate styles the views, then either draws a saved image at
 * once or starts this activity as a Runnable on a worker thread that fetches it; the worker posts
 * to handler, which calls setImageView on the UI thread. The button opens a chooser that builds a
 * body from the detail and store URLs and hands it to LINE, Facebook, Twitter or a mail app. An
 * analytics event is logged once the target activity has started. fileNm and mode are set before
 * the worker reads them, and the worker writes httpFlg before setImageView reads it.
 */
package com.drasavan.ra_54_kyoya.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.drasavan.ra_54_kyoya.FileManager;
import com.drasavan.ra_54_kyoya.R;
import com.drasavan.ra_54_kyoya.SendServer;
import com.drasavan.ra_54_kyoya.UpdateImages;
import com.drasavan.ra_54_kyoya.xmlclass.Items;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own click listener for the share button and as the Runnable for the image download
 * thread.
 */
public class PrActivity extends Activity implements OnClickListener, Runnable {

	private final String TAG = "PrActivity";
	/**
	 * Indexes of the four chooser labels in selectPrDialog; the tapped index is matched against
	 * these, so their values must follow the label order.
	 */
	private final int LINE = 0;
	private final int FACEBOOK = 1;
	private final int TWITTER = 2;
	private final int MAIL = 3;
	/**
	 * Written by the download thread from getImage's result: true makes setImageView load the
	 * saved file, false falls back to the bundled detail drawable. It starts true so the
	 * no-download path reads the saved file.
	 */
	private boolean httpFlg = true;

	private FileManager fileManager;
	private SendServer send;
	private Items item;
	private UpdateImages ui;
	/**
	 * Result of chkUpd_date for the current image; -2 skips the download, and any other value is
	 * passed to getImage both as text and as an int.
	 */
	private int mode;
	private LinearLayout progress;
	private ProgressBar loading;
	private String fileNm;
	/**
	 * Separator placed between the paragraphs of every share and mail body.
	 */
	private String crlf = "\r\n";
	private Boolean flg_img = false;
	private AlertDialog dlg = null;
	private Bundle holdInstanceState = null;
	private Boolean isOpening = false;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pr);
		
		// 各種クラスのインスタンス化
		item = (Items) getIntent().getSerializableExtra("items");
		send = new SendServer();
		ui = new UpdateImages(this, send);
		fileManager = new FileManager(this);
		
		// 所得した項目の設定
		((LinearLayout)findViewById(R.id.wrap)).setBackgroundColor(Color.parseColor(item.getBg_color()));
		
		// タイトルバーの高さは画面の高さの7%
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (fileManager.getDisplayHeight() * 0.07));
		LinearLayout mTitle = (LinearLayout) findViewById(R.id.title_bar);
		// On a 1280 px tall display the bar is (int)(1280 * 0.07) = 89 px high.
		mTitle.setLayoutParams(lp);
		mTitle.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));
		
		TextView title = (TextView) findViewById(R.id.pr_title);
		title.setText(item.getName());
		title.setTextColor(Color.parseColor(item.getTitle_color()));
		title.setMaxLines(1);
		
		TextView detail = (TextView) findViewById(R.id.pr_detail);
		detail.setText(fileManager.removeCR(item.getDetail()));
		detail.setTextColor(Color.parseColor(item.getColor()));
		
		RelativeLayout.LayoutParams btnParam;
		// The share button is 70% of the display width, e.g. 504 px on a 720 px wide display,
		// centered in its parent.
		btnParam = new RelativeLayout.LayoutParams((int) (fileManager.getDisplayWidth() * .7), LayoutParams.WRAP_CONTENT);
		btnParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		Button btn = (Button) findViewById(R.id.btn_pr);
		btn.setOnClickListener(this);
		btn.setLayoutParams(btnParam);
		
		//どっちかリンクがない場合、ボタンを表示させない
		if(item.getAndroid_url() == null || item.getIphone_url() == null)
			btn.setVisibility(Button.GONE);
		
		// ローディング画像の設定
		progress = (LinearLayout) findViewById(R.id.progress);

		// The spinner is inflated from its own layout into the progress container, and both are
		// hidden in setImageView once the image is ready.
		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loading = (ProgressBar)inflater.inflate(R.layout.loading, null);
	    progress.addView(loading);
		
		// 画像の取得
		if(item.getImg_url() != null && !item.getImg_url().equals("")){
			// No image work happens unless the item has a non-empty image URL. chkUpd_date
			// receives the item's upd_date and this local file name and returns mode.
			fileNm = fileManager.getImageFileName(item.getImg_url());
			mode = ui.chkUpd_date(item.getUpd_date(), fileNm);
			// For -2, setImageView runs synchronously with httpFlg still true and reads the saved
			// file; any other mode starts run on a new thread.
			if(mode != -2)
				(new Thread(this)).start();
			else
				setImageView();
		}		
		holdInstanceState = savedInstanceState;
	}

	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Logs a screen view on every resume, named by the screen_introduction string followed by
		// the item name; share events use the same text as their category.
		Tracker tracker = EasyTracker.getInstance(this);
    	tracker.set(Fields.SCREEN_NAME, getString(R.string.screen_introduction) + item.getName());
    	tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// isOpening is cleared when a started activity returns, but only while use_facebook_sdk is
		// "1".
		if(this.getString(R.string.use_facebook_sdk).equals("1")){
	        isOpening = false;
		}
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

	private static final int REAUTH_ACTIVITY_CODE = 100;
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	/**
	 * Created on the UI thread while the activity is constructed, so handleMessage runs there and
	 * may touch views; the message content is ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			setImageView();
		}
	};

	@Override
	public void run() {
		// Without a connection the thread returns before fetching and before posting, so
		// setImageView is not called for this image.
		if (!fileManager.isConnect())
			return;
		// Runs off the UI thread. The boolean result decides, in setImageView, whether the saved
		// file or the fallback drawable is shown.
		httpFlg = ui.getImage(mode + "", fileNm, item.getImg_url(), item.getUpd_date(), mode);
		// Posting instead of calling setImageView directly moves the view work back to the UI
		// thread.
		handler.sendEmptyMessage(0);
	}

	private void setImageView(){
		Bitmap bitmap = null;

		if(httpFlg){
			bitmap = fileManager.getBitmapToPng(fileNm);
		}else{
			bitmap = BitmapFactory.decodeResource(this.getResources(),  R.drawable.detail);
		}

		// The target width is the display width minus the img_margin integer resource;
		// getImageHeight gives the height to use for that width.
		int width = fileManager.getDisplayWidth() - this.getResources().getInteger(R.integer.img_margin);
		int height = fileManager.getImageHeight(bitmap, width);

		// 画像が画面の高さの半分を超える場合は縮小する
		if(fileManager.getDisplayHeight() / 2 < height){
			// Example: on a 1000 px tall display h is 500, so a 680 x 1000 image gets ratio 0.5
			// and is set to 340 x 500, keeping its proportions.
			double h = fileManager.getDisplayHeight() / 2;
			double ratio;
			ratio = h / height;
			width = (int) (width * ratio);
			height = (int) (height * ratio);
		}

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
		param.gravity = Gravity.CENTER;
		param.setMargins(0, 10, 0, 0);

		// Hiding the container and the spinner together swaps the loading state for the image.
		progress.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);

	    ImageView iv = (ImageView) findViewById(R.id.pr_image);
	    iv.setVisibility(View.VISIBLE);
		iv.setLayoutParams(param);
		iv.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		// Only the share button registers this listener, so any click here opens the share
		// chooser.
		selectPrDialog();
	}

	/**
	 * SNSで紹介する際に「LINE」「Facebook」「Twitter」「メール」を選択
	 */
	private void selectPrDialog(){

		// Four labels in LINE, Facebook, Twitter, mail order; the tapped index is compared with
		// the LINE to MAIL constants, so reordering here means changing those values too.
		final CharSequence items[] = {"LINE\u3067\u7d39\u4ecb",
								"Facebook\u3067\u7d39\u4ecb",
								"Twitter\u3067\u7d39\u4ecb",
								"\u30e1\u30fc\u30eb\u3067\u7d39\u4ecb"};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getText(R.string.sns_pr))
		.setItems(items, new DialogInterface.OnClickListener() {
	 		@Override
	 		public void onClick(DialogInterface dialog, int which) {
	 			switch(which){
		 			case LINE:
		 				setIntent(PrActivity.this.getString(R.string.app_line));
		 				break;
		 			case FACEBOOK:
		 				// With use_facebook_sdk set to "1" this choice starts nothing here;
		 				// otherwise setIntent sends the share to the app_facebook package.
		 				if(!PrActivity.this.getString(R.string.use_facebook_sdk).equals("1"))
		 					setIntent(PrActivity.this.getString(R.string.app_facebook));
		 				break;
		 			case TWITTER:
		 				setIntent(PrActivity.this.getString(R.string.app_twitter));
		 				break;
		 			case MAIL:
		 				CharSequence subject = getText(R.string.sns_pr);	// 件名
		 				// The body is the detail and a blank line, then each store URL that is
		 				// present under its label; a null URL drops its whole block.
		 				String mBody = item.getDetail() + crlf + crlf;			// 本文
		 				if (item.getAndroid_url() != null) {
			 				mBody += getText(R.string.sns_android_url) 			// 本文(android)
			 					+ crlf + item.getAndroid_url() + crlf + crlf;
		 				}
		 				if (item.getIphone_url() != null) {
			 				mBody += getText(R.string.sns_iphone_url)
			 					+ crlf + item.getIphone_url();						// 本文(iphone)
		 				}

						// A mailto: URI with ACTION_SENDTO limits the chooser to mail apps. If no
						// mail app exists, startActivity throws ActivityNotFoundException, which
						// shows the same alert as the other share paths.
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
						intent.putExtra(Intent.EXTRA_SUBJECT, subject);
						intent.putExtra(Intent.EXTRA_TEXT, mBody);

						// メール送信アプリ起動
						try {
							PrActivity.this.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							PrActivity.this.showAlert(getString(R.string.send_note_title) , getString(R.string.send_note_message_not_installed));
							// Breaking out here skips the analytics event, so a mail event is
							// logged only after a mail app actually started.
							break;
						}

						Tracker tracker = EasyTracker.getInstance(PrActivity.this);
				        // メール送信イベント作成
				        tracker.send(
				                MapBuilder.createEvent(
				                        PrActivity.this.getString(R.string.screen_introduction) + item.getName(),
				                        PrActivity.this.getString(R.string.action_send_mail),
				                        null,
				                        null
				                ).build()
				        );

		 				break;
		 			default:
		 				break;
	 			}
	 		}
		});
		// The cancel text sits on the positive button with no listener, so pressing it only
		// dismisses the chooser.
		builder.setPositiveButton(this.getText(R.string.btn_cancel), null);
		builder.show();
	}

	/**
	 *
	 * @param target LINE、Facebook、TwitterのどのURLを起動するか代入
	 */
	private void setIntent(String target){
		// Builds the same body as the mail branch. target picks the branch by equality with the
		// app_facebook, app_line or app_twitter strings; a target matching none of them does
		// nothing.
		String mBody = item.getDetail() + crlf + crlf;						// 本文
		if(item.getAndroid_url() != null)
			mBody += getText(R.string.sns_android_url) 						// 本文(android)
			+ crlf + item.getAndroid_url() + crlf + crlf;

		if(item.getIphone_url() != null)
			mBody += getText(R.string.sns_iphone_url) 						// 本文(iphone)
			+ crlf + item.getIphone_url();

		try {
			if(target.equals(getString(R.string.app_facebook))){
				Intent facebookIntent = new Intent();
				facebookIntent.setAction(Intent.ACTION_SEND);
				// The app_facebook string is used as a package name, so only that app can receive
				// the send. If that app is absent, startActivity throws and the catch below shows
				// the not-installed alert.
				facebookIntent.setPackage(target);
				facebookIntent.setType("text/plain");
				facebookIntent.putExtra(Intent.EXTRA_TEXT, mBody);
				startActivity(facebookIntent);

				Tracker tracker = EasyTracker.getInstance(PrActivity.this);
		        // Facebook送信イベント作成
		        tracker.send(
		                MapBuilder.createEvent(
		                		PrActivity.this.getString(R.string.screen_introduction) + item.getName(),
		                        PrActivity.this.getString(R.string.action_share),
		                        null,
		                        null
		                ).build()
		        );
			}
			else if(target.equals(getText(R.string.app_line))){
				// インテントの生成
				Intent lineIntent = new Intent();
				lineIntent.setAction(Intent.ACTION_VIEW);
				// The body is URL-encoded so that line breaks and non-ASCII text survive inside
				// the URI path, where a space must be %20 rather than a plus sign.
				String lineTextUrl = "line://msg/text/" + URLEncoder.encode(mBody, "UTF-8").replace("+", "%20");
				lineIntent.setData(Uri.parse(lineTextUrl));
				startActivity(lineIntent);

				Tracker tracker = EasyTracker.getInstance(PrActivity.this);
		        // LINE送信イベント作成
		        tracker.send(
		                MapBuilder.createEvent(
		                		PrActivity.this.getString(R.string.screen_introduction) + item.getName(),
		                        PrActivity.this.getString(R.string.action_boot_line),
		                        null,
		                        null
		                ).build()
		        );

			}
			else if(target.equals(getText(R.string.app_twitter))){
				// インテントの生成
				Intent twitterIntent = new Intent();
				twitterIntent.setAction(Intent.ACTION_VIEW);
				// Here the encoded text goes into a query parameter, so the plus signs that
				// URLEncoder produces for spaces are left as they are.
				String twitterTextUrl = "twitter://post?message=" + URLEncoder.encode(mBody, "UTF-8");
				twitterIntent.setData(Uri.parse(twitterTextUrl));
				startActivity(twitterIntent);

				Tracker tracker = EasyTracker.getInstance(PrActivity.this);
		        // Twitter送信イベント作成
		        tracker.send(
		                MapBuilder.createEvent(
		                		PrActivity.this.getString(R.string.screen_introduction) + item.getName(),
		                        PrActivity.this.getString(R.string.action_tweet),
		                        null,
		                        null
		                ).build()
		        );
			}
		} catch (ActivityNotFoundException e) {
			PrActivity.this.showAlert(getString(R.string.send_note_title) , getString(R.string.send_note_message_not_installed));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not reached
			// in practice; it reports through the same alert.
			e.printStackTrace();
			PrActivity.this.showAlert(getString(R.string.send_note_title) , getString(R.string.send_note_message_not_installed));
		}
	}

	private void showAlert(String title, String message) {
	    // Used by both not-installed paths; the OK button has no listener and only dismisses the
	    // dialog.
	    new AlertDialog.Builder(PrActivity.this)
	            .setTitle(title)
	            .setMessage(message)
	            .setPositiveButton(this.getText(R.string.btn_ok), null)
	            .show();
	}
}
