package com.drasavan.ra_54_kyoya.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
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
 * メール確認画面
 * E-mail confirmation
 */
public class EMailActivity extends Activity {
	
	private final String TAG = EMailActivity.class.getSimpleName();
	private final int MAIL = 2000;
	
	
	// アイテム
	// items
	private Items item;
	
	private FileManager fileManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email);
		// The "items" extra is required; setView and both click handlers dereference item without
		// a null check.
		item = (Items)this.getIntent().getSerializableExtra("items");
		fileManager = new FileManager(this);
		setView();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		Tracker tracker = EasyTracker.getInstance(this);
		tracker.set("&cd", getString(R.string.screen_email));
		tracker.send(MapBuilder.createAppView().build());
		
		ImageView im = (ImageView)findViewById(R.id.email_anim);
		// The animation is reset on every resume, so each return to the screen starts a fresh
		// AnimationDrawable from its first frame.
		im.setBackgroundResource(R.drawable.email_anim);
		
		// The cast holds only while R.drawable.email_anim is an animation-list; any other drawable
		// type throws ClassCastException here.
		AnimationDrawable frameAnim = (AnimationDrawable) im.getBackground();
		frameAnim.start();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	/** 画面セットをします。
	 * Screen is set.
	 */
	private void setView(){
		
		//背景色を設定します。
		//Set the background color.
		RelativeLayout rel_parent = (RelativeLayout) findViewById(R.id.rel_parent);
		rel_parent.setBackgroundColor(Color.parseColor("#88ffffff"));
		
		
		// メールアドレスを表示する
		// Show e-mail address
		TextView mail_address = (TextView)findViewById(R.id.mail_address);
		
		TextView confirm = (TextView)findViewById(R.id.confirm);
		
		// An empty or null address leaves the layout's default text in place, and the send button
		// then does nothing.
		if(item.getMail() != null && !item.getMail().equals("") ){
			// Displays
			mail_address.setText(item.getMail());
		}
		
		if(item.getCheck_msg() != null && !item.getCheck_msg().equals("")){
			// 最終確認文を表示する
			// Displays the final confirmation statement
			confirm.setText(fileManager.removeCR(item.getCheck_msg()));
		}
		
		// ボタンの定義をします。
		// Button definition used.
		ImageButton cancel = (ImageButton) findViewById(R.id.cancel);
		ImageButton send = (ImageButton) findViewById(R.id.send_mail);
		
		// 表示サイズを取得します。
		// Gets the display size.
		int width = fileManager.getDisplayWidth();
		
		// 2.5で割った画像サイズを算出します。
		// Divided by 2.5 computes the image size.
		float btn_size = Math.round(width / 2.5f);
		
		float btn_margine = (btn_size/8);
		
		// One LayoutParams object is shared by both buttons, so a later change to it resizes both.
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams((int)btn_size , (int)btn_size);
		
		layout.setMargins((int)btn_margine, (int)btn_margine, (int)btn_margine, (int)btn_margine);

		cancel.setLayoutParams(layout);
		send.setLayoutParams(layout);
		
		
		// OnClickListener を設置します。
		// Set up the OnClickListener.

		// キャンセルのボタンをクリックしたときのリスナーを設置します。
		// Cancel button click listener is responsible for This.
		cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v){
				// 画面を閉じます。
				// Close the screen.
				finish();
			}
		});
		
		send.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v){
				
				// メールが存在していた場合、メーラーを起動
				// If we could launch Mailer mail existed
				if(item.getMail() != null&&
						!item.getMail().equals("") ){

					Intent intent = new Intent();
	
					// 「Eメール作成」画面を起動する
					// Start the "E-mail" screen
					intent.setAction(Intent.ACTION_SEND);
	
					// MIMEタイプを"Eメール"とする
					// And "E-mail" MIME type
					intent.setType("message/rfc822");
	
					// メール・アドレスを入れる(リストとなる)
					// Enter the mail address (list)
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] {item.getMail()});
	
					// 件名(メールのタイトル)も決める
					// And decides the title (title of mail)
					if(item.getSubject() != null &&
							!item.getSubject().equals("")){
						intent.putExtra(Intent.EXTRA_SUBJECT, item.getSubject());
					}
	
					// 本文
					// message
					if(item.getMessage() != null &&
							!item.getMessage().equals("")){
						intent.putExtra(Intent.EXTRA_TEXT, item.getMessage());
					}
	
					// 「Eメール作成」画面を開く
					// Exception : Mailer is not installed
					try {
						
	    				// If no app handles ACTION_SEND, startActivity throws
	    				// ActivityNotFoundException, caught below, and the screen stays open so
	    				// the user sees the toast.
	    				startActivity(intent);
	    				// 画面を閉じます。
	    				// Close the screen.
	    				finish();
						// The event is sent only after startActivity returned, so failed launches
						// are not counted as sends.
						EasyTracker.getInstance(EMailActivity.this).send(
							MapBuilder.createEvent(getString(R.string.screen_email) +
								item.getName(), getString(R.string.action_send_mail),
    							null, null).build()
						);
					} catch (Exception e) {
						Toast.makeText(EMailActivity.this,getString(
							R.string.msg_err_not_support), Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		});

	}
}
