/*
 * Asks the user to confirm a call to the number in the "items" extra before dialling it. setView
 * fills in the number and message, sizes the two image buttons, and wires cancel to close the
 * screen and call to open the dialer. onResume reports a screen view and restarts the call
 * animation each time the screen comes forward. A successful call click finishes the activity and
 * sends an analytics event; if the dialer cannot be started, a toast is shown instead.
 */
package com.drasavan.ra_54_kyoya.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.drasavan.ra_54_kyoya.FileManager;
import com.drasavan.ra_54_kyoya.R;
import com.drasavan.ra_54_kyoya.xmlclass.Items;

/**
 * 電話画面
 */
public class TelephoneActivity extends Activity{

	/**TAG名**/
	private final String TAG = "TelephoneActivity";
	private final int TEL = 1000;

	/** データクラス **/
	private Items item;

	/** サーバ・ファイル通信系 **/
	private FileManager fileManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_telephone);

		// 渡されてきたデータの格納
		Intent it = getIntent();
		// setView and the call listener both read item, so it must be set before setView runs.
		item = (Items)it.getSerializableExtra("items");

		// ファイル操作のインスタンス生成
		fileManager = new FileManager(this);

		// レイアウト作成
		setView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 画面表示をトラッカーで計測する
		Tracker t = EasyTracker.getInstance(this);
		// 画面名をセットする
		t.set("&cd", getString(R.string.screen_telephone));
		// 画面表示を送る
		t.send(MapBuilder.createAppView().build());

		ImageView img = (ImageView)findViewById(R.id.call_anim);

		// 発信アニメーションの使用
		img.setBackgroundResource(R.drawable.telephone_anim);

		AnimationDrawable animationDroid = (AnimationDrawable) img.getBackground();
		animationDroid.start();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * 画面のセット
	 */
	private void setView(){
		// 親
		RelativeLayout rel = (RelativeLayout)findViewById(R.id.rel_parent);
		// Alpha 0x88 makes the background semi-transparent white.
		rel.setBackgroundColor(Color.parseColor("#88ffffff"));

		// 電話番号の作成
		TextView tel = (TextView)findViewById(R.id.tel_number);

		// 文言の構築
		TextView msg = (TextView)findViewById(R.id.confirm);

		// When the number or message is null or empty, the text from the layout is kept.
		if(item.getTel() != null && item.getTel().equals("") == false) {
			tel.setText(item.getTel());
		}

		if(item.getCheck_msg() != null && item.getCheck_msg().equals("") == false) {
			msg.setText(fileManager.removeCR(item.getCheck_msg()));
		}

		// ボタンを作成
		ImageButton cancel = (ImageButton)findViewById(R.id.cancel);
		ImageButton call   = (ImageButton)findViewById(R.id.call);

		// ボタンのレイアウトをセット
		int width = Math.round(fileManager.getDisplayWidth()/2.5F);
		int margin = width / 8;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				width,
				width);
		lp.setMargins(margin, margin, margin, margin);
		cancel.setLayoutParams(lp);
		call.setLayoutParams(lp);

		// ボタンにリスナーを与える
		// キャンセルボタン
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 発信ボタン
		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no number, the click does nothing.
				if(item.getTel() != null && item.getTel().equals("") == false) {

					// ダイヤル画面を開く
					String uri = "tel:" + item.getTel();
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
					try {
						startActivity(intent);
						// finish does not stop this method, so the analytics event below is still
						// sent.
						finish();

						EasyTracker easyTracker = EasyTracker.getInstance(TelephoneActivity.this);

						// 発信ボタンを1つのイベントとみなし、計測可能にする
						easyTracker.send(MapBuilder.createEvent(
								getString(R.string.screen_telephone) + item.getName(),	 // イベントのカテゴリ（必須）
								getString(R.string.action_call),				 // イベントのアクション（必須）
						        null,   // イベントのラベル
						        null).build());

					} catch (Exception e) {
						// 端末に電話機能がない場合
						Toast.makeText(TelephoneActivity.this, getString(R.string.msg_err_not_support), Toast.LENGTH_SHORT).show();
						// Reached when startActivity throws, for example when no app can handle
						// the dial intent.
						e.printStackTrace();
					}
				}
			}
		});
	}
}
