/*
 * Shows one schedule entry received in the "items" extra, with its title, date range, optional
 * place, optional image and detail text. onCreate builds the screen through setView, which stacks
 * the content views by chaining view ids 1 to 4. For the image, onCreate either calls setImageView
 * at once or starts a worker thread whose run fetches the image and posts to the handler, which
 * then calls setImageView. The fields mode, fileNm and httpFlg carry state between these steps.
 * The footer button's onClick opens a calendar edit screen prefilled from the entry, and screen
 * views and that click are both reported to the analytics tracker.
 */
package com.drasavan.ra_54_kyoya.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract.Events;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.drasavan.ra_54_kyoya.FileManager;
import com.drasavan.ra_54_kyoya.R;
import com.drasavan.ra_54_kyoya.SendServer;
import com.drasavan.ra_54_kyoya.UpdateImages;
import com.drasavan.ra_54_kyoya.xmlclass.Items;

import java.util.Date;

/**
 * スケジュール
 */
public class ScheduleActivity extends Activity implements View.OnClickListener,Runnable{

	/** データクラス **/
	private Items item;

	/** 画像表示部 **/
	private RelativeLayout rel_event;

	/** サーバ・ファイル通信系 **/
	private FileManager fileManager;
	/**
	 * Passed into UpdateImages in onCreate, so both objects share one SendServer.
	 */
	private SendServer send;
	private UpdateImages ui;
	/**
	 * Holds the result of chkUpd_date; run passes it to getImage both as text and as an int.
	 */
	private int mode;

	/** ローディング画面用*/
	private ProgressBar loading;
	/**
	 * Local file name for the image URL, written in onCreate and read by run and setImageView.
	 */
	private String fileNm;

	/**httpによる画像読み取り可否**/
	private boolean httpFlg = true;

	/**バックグラウンドでの画像読み込み後に画像をセットする**/
	private Handler handler = new Handler() {
        // The handler is created with the activity on the main thread, so handleMessage runs there
        // and may touch views even though run posts from a worker thread.
        @Override
        public void handleMessage(Message msg) {
        	// The message content is ignored; any message makes the image area update.
        	setImageView();
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule);

		// 渡されてきたデータの格納
		Intent it = getIntent();
		// Every later method reads item, so it must be set before setView or the click and resume
		// handlers run.
		item = (Items)it.getSerializableExtra("items");

		// ファイル操作のインスタンス生成
		send = new SendServer();
		ui = new UpdateImages(this, send);
		fileManager = new FileManager(this);

		// With no event title the footer is hidden and nothing else is built, so loading and
		// rel_event stay null and no image load starts.
		if(item.getEvent_title() == null) {
			findViewById(R.id.footer_bar).setVisibility(View.GONE);
			return;
		}

		// レイアウト作成
		setView();
		// This is the same non-empty-URL test setView uses to create loading and rel_event, so
		// setImageView always finds them.
		if(item.getImg_url() != null && item.getImg_url().equals("") == false) {
			fileNm = fileManager.getImageFileName(item.getImg_url());

			// 画像の更新日を参照し、更新の必要が無ければそのまま設定する
			if ((mode = ui.chkUpd_date(item.getUpd_date(), fileNm)) != -2) {
				// The thread starts only after setView, so the views the handler updates already
				// exist.
				Thread th = new Thread(this);

				// スレッド処理開始
				th.start();

			} else {
				// 画像のセット処理
				setImageView();
			}
		}
	}

	/**
	 * Runs on every return to the screen, so each resume counts as one more screen view under the
	 * name "screen_schedule" plus the item name.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 画面表示をトラッカーで計測する
		Tracker t = EasyTracker.getInstance(this);
		// 画面名をセットする
		t.set("&cd", getString(R.string.screen_schedule) + item.getName());
		// 画面表示を送る
		t.send(MapBuilder.createAppView().build());
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * The footer button is the only view given this listener, so every click builds an edit intent
	 * for the calendar event type.
	 */
	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra(Events.TITLE, item.getEvent_title()); //タイトル
		intent.putExtra(Events.DESCRIPTION, item.getDetail()); //説明
		intent.putExtra(Events.EVENT_LOCATION, item.getPlace()); //場所
		// Stored times use dashes, as in "yyyy-MM-dd HH:mm:ss"; changing them to "yyyy/MM/dd
		// HH:mm:ss" gives a form that getEpochTime's Date parser reads.
		intent.putExtra("beginTime",getEpochTime(
				item.getEvent_date_from().replaceAll("-","/"))); //開始日
		// An end time equal to the all-zero string is skipped, so the calendar gets only a begin
		// time.
		if(item.getEvent_date_to().equals("0000-00-00 00:00:00") == false){
			intent.putExtra("endTime",getEpochTime(
					item.getEvent_date_to().replaceAll("-","/"))); //終了日
		}
		// The analytics event is sent after the calendar screen is launched.
		startActivity(intent);
		EasyTracker easyTracker = EasyTracker.getInstance(this);

		// スケジュール登録を1つのイベントとみなし、計測可能にする
		easyTracker.send(MapBuilder.createEvent(
				getString(R.string.screen_schedule) + item.getName(),	 // イベントのカテゴリ（必須）
				getString(R.string.action_regist_schedule),				 // イベントのアクション（必須）
		        null,   // イベントのラベル
		        null).build());
	}

	@Override
	public void run() {
		// With no connection the handler is still sent a message, so the spinner hides and a saved
		// image, if any, is shown.
		if(fileManager.isConnect() == false) { handler.sendEmptyMessage(0); return; }
		// スレッド処理
		httpFlg = ui.getImage(String.valueOf(mode), fileNm, item.getImg_url(), item.getUpd_date(), mode);
		// Sent after httpFlg is assigned, so setImageView sees the result of this fetch.
		handler.sendEmptyMessage(0);

	}

	/**
	 * 画面作成
	 */
	private void setView() {

		// wrapの設定
		RelativeLayout lay = (RelativeLayout)findViewById(R.id.wrap);
		// Color.parseColor throws IllegalArgumentException for a string it cannot read, so each
		// color field must be in a form such as "#RRGGBB".
		lay.setBackgroundColor(Color.parseColor(item.getBg_color()));

		// 画面の横幅・縦幅・コンテントパディング
		int x = fileManager.getDisplayWidth();
		int y = fileManager.getDisplayHeight();
		// For a 1080x1920 display, content_wid is 1026.0, bar_hight is 134.4 and padding is 40.
		double content_wid = x * 0.95;			// コンテンツの横幅
		double bar_hight = y * 0.07;			// タイトルバー・フッターの高さ
		int padding = (int)(bar_hight * 0.3);	//文字のパディング

		// タイトルバーの設定
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				(int) bar_hight);
		// Title and footer bars each get a height of 7% of the display height.
		LinearLayout title = (LinearLayout)findViewById(R.id.title_bar);
		title.setLayoutParams(lp);
		title.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));
		title.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));

		// タイトル文字の設定
		TextView textView = (TextView)findViewById(R.id.title);
		textView.setText(item.getName());
		textView.setTextColor(Color.parseColor(item.getTitle_color()));
		//一行のみに制限する
		textView.setMaxLines(1);

		// フッターの設定
		RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					(int) bar_hight);
		// Pins the footer to the bottom of the wrap layout.
		flp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		LinearLayout foot = (LinearLayout)findViewById(R.id.footer_bar);
		foot.setLayoutParams(flp);
		foot.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));

		// グラデーション
		fileManager.setGradation(
				FileManager.SQUARE, foot, 5,
				item.getTitle_bg_color(),
				getResources().getInteger(R.integer.title_gradation_area),
				getResources().getInteger(R.integer.title_gradation_value));

		// ボタンの設定
		LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(
					(int)(content_wid/3),
					LayoutParams.WRAP_CONTENT);
		// The button is a third of the content width, e.g. 342 px for a 1026 px content width.
		LinearLayout btn = (LinearLayout)findViewById(R.id.btn_footer);
		btn.setLayoutParams(blp);
		btn.setOnClickListener(this);

		// ボタン文字の設定
		TextView txt = (TextView)findViewById(R.id.txt_footer);
		txt.setTextColor(Color.parseColor(item.getTitle_color()));

		// グラデーション
		fileManager.setGradation(
				FileManager.ROUNDNESS, txt, 5,
				item.getTitle_bg_color(),
				getResources().getInteger(R.integer.btn_gradation_area),
				getResources().getInteger(R.integer.btn_gradation_value));

		// コンテンツ部の作成
		RelativeLayout content = (RelativeLayout)findViewById(R.id.rel_content);

		// コンテンツ（イベントタイトル）の作成
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				(int)content_wid,
				LayoutParams.WRAP_CONTENT);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp1.setMargins(0, padding, 0, 0);

			TextView txt1 = new TextView(this);
			// Id 1 is the anchor that the date row places itself below.
			txt1.setId(1);
			txt1.setText(item.getEvent_title());
			txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(bar_hight * 0.4));
			txt1.setTextColor(Color.parseColor(item.getColor()));
			txt1.setLayoutParams(lp1);

			content.addView(txt1);

		// コンテンツ（日時）の作成
			// イベント開始日
			String event_st = getEventDate(item.getEvent_date_from());
			// イベント終了日
			String event_end = "";
			// With no end time, event_end stays empty and the row reads "日時：start〜".
			if(item.getEvent_date_to().equals("0000-00-00 00:00:00") == false){
				event_end = getEventDate(item.getEvent_date_to());
			}
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					(int) content_wid,
					LayoutParams.WRAP_CONTENT);
				lp2.addRule(RelativeLayout.BELOW,1);
				lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp2.setMargins(0, padding, 0, 0);

				TextView txt2 = new TextView(this);
				txt2.setId(2);
				txt2.setText("日時：" + event_st + "\u301c" + event_end);
				txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(bar_hight * 0.35));
				txt2.setTextColor(Color.parseColor(item.getColor()));
				txt2.setLayoutParams(lp2);

				content.addView(txt2);

		// コンテンツ（場所）の作成
		if(item.getPlace() != null) {
			RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
					(int) content_wid,
					LayoutParams.WRAP_CONTENT);
				// Id 2 is the date row; the margins on the next line replace those set just before
				// it, leaving left, top and bottom padding.
				lp3.addRule(RelativeLayout.BELOW,2);
				lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp3.setMargins(0, padding, 0, 0);
				lp3.setMargins(padding, padding, 0, padding);

				RelativeLayout place = new RelativeLayout(this);
				place.setId(3);
				place.setLayoutParams(lp3);

				content.addView(place);

				// 会場のアイコン
				RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(
						(int) (bar_hight * 0.5),
						(int) (bar_hight * 0.5));
					lp6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp6.addRule(RelativeLayout.CENTER_VERTICAL);

					ImageView icon = new ImageView(this);
					// Id 100 lets the place text use RIGHT_OF within the place layout.
					icon.setId(100);
					icon.setImageResource(R.drawable.place);
					icon.setLayoutParams(lp6);

					place.addView(icon);

				// 会場文字
				RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
					lp4.addRule(RelativeLayout.RIGHT_OF,100);
					lp4.addRule(RelativeLayout.CENTER_VERTICAL);
					lp4.setMargins((int)(bar_hight * 0.1), 0, 0, 0);

					TextView txt4 = new TextView(this);
					txt4.setText(fileManager.removeCR(item.getPlace()));
					txt4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(bar_hight * 0.35));
					txt4.setTextColor(Color.parseColor(item.getColor()));
					txt4.setLayoutParams(lp4);

					place.addView(txt4);
		}

		// num is the id of the last view above the image: 3 when a place row exists, otherwise 2.
		int num = item.getPlace() != null ? 3:2;
		// コンテンツ（画像）の作成
		if(item.getImg_url() != null && item.getImg_url().equals("") == false) {
			RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(
					(int)content_wid,
					LayoutParams.WRAP_CONTENT);
				lp5.addRule(RelativeLayout.BELOW,num);
				lp5.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp5.setMargins(0, padding, 0, 0);

				// メインを配置
				// 本体を作成
				rel_event = new RelativeLayout(this);
				// Id 4 lets the detail text sit below the image area.
				rel_event.setId(4);
				rel_event.setLayoutParams(lp5);

				content.addView(rel_event);

				// ローディング画面を作成
				RelativeLayout.LayoutParams	llp = new RelativeLayout.LayoutParams(
							(int) content_wid,
							LayoutParams.WRAP_CONTENT);

				llp.addRule(RelativeLayout.CENTER_IN_PARENT);

				LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The layout is inflated with no parent and cast to ProgressBar, so loading.xml's
				// root must be a ProgressBar.
				View view = inflater.inflate(R.layout.loading, null);
				loading = (ProgressBar)view;

				loading.setLayoutParams(llp);

				// The spinner stays centred in the image area until setImageView hides it.
				rel_event.addView(loading);
		}

		num = item.getPlace() != null ? 3:2;
		// コンテンツ（詳細）の作成
		num = (item.getImg_url() == null || item.getImg_url().equals("")) ? num:4;
		RelativeLayout.LayoutParams lp7 = new RelativeLayout.LayoutParams(
				(int) content_wid,
				LayoutParams.WRAP_CONTENT);
			lp7.addRule(RelativeLayout.BELOW,num);
			lp7.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp7.setMargins(0, (int)(bar_hight * 0.5), 0, 0);

			TextView txt7 = new TextView(this);
			txt7.setText(fileManager.removeCR(item.getDetail()));
			txt7.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(bar_hight * 0.35));
			txt7.setTextColor(Color.parseColor(item.getColor()));
			txt7.setPadding(0, 0, 0, (int)(bar_hight * 0.5));
			txt7.setLayoutParams(lp7);

			content.addView(txt7);
	}

	/**
	 * 画像セット
	 */
	private void setImageView() {
    	// A bitmap is read from fileNm only when httpFlg is true; otherwise bm stays null and only
    	// the spinner is hidden.
    	Bitmap bm = null;
    	// httpの場合
    	if(httpFlg == true) {
    		bm = fileManager.getBitmapToPng(fileNm);
    	}

		// loading exists only when setView saw a non-empty image URL; onCreate calls this method
		// only for a non-empty URL, so it is set.
		loading.setVisibility(View.GONE);

		// A null bitmap leaves the image area empty apart from the hidden spinner.
		if(bm != null) {
			RelativeLayout.LayoutParams lp5 = null;
			ImageView iv = null;
			// 画面の横幅
			int x = fileManager.getDisplayWidth();
			double content_wid = x * 0.95;			// コンテンツの横幅

			// 画像を作成
			x = (int) content_wid;
			// The image is given the full content width, and FileManager supplies the height for
			// that width.
			int y = fileManager.getImageHeight(bm, x);

			//イメージビューにセットする
			lp5 = new RelativeLayout.LayoutParams(x,y);
			lp5.addRule(RelativeLayout.CENTER_IN_PARENT);
			iv = new ImageView(this);
			iv.setImageBitmap(bm);
			iv.setLayoutParams(lp5);
			rel_event.addView(iv);
		}
	}

	/**
	 * 日時文字列をエポックミリ秒に変換
	 * @param date 日時文字列
	 * @return エポックミリ秒
	 */
	private long getEpochTime(String date){
		// The deprecated Date(String) constructor parses the slash form built in onClick.
		Date datetime = new Date(date);
		return datetime.getTime();
	}

	/**
	 * 日時を「yyyy/MM/dd HH:mm」形式の文字列にして取得
	 * @param str 日時文字列
	 * @return 表示用の日時文字列
	 */
	private String getEventDate(String str) {
		// Takes fixed character positions, so str must have at least 16 characters or substring
		// throws; e.g. "yyyy-MM-dd HH:mm:ss" becomes "yyyy/MM/dd HH:mm".
		StringBuilder strB = new StringBuilder();

		strB.append(str.substring(0,4) + "/");
		strB.append(str.substring(5,7) + "/");
		strB.append(str.substring(8,10) + " ");
		strB.append(str.substring(11,13) + ":");
		strB.append(str.substring(14,16));
		return strB.toString();
	}
}
