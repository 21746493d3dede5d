/*
 * Shows a privacy policy title and text from the Items extra, with colors taken from the item and
 * sizes worked out from the display dimensions. Users without a member ID, meaning
 * TopActivity.member or its ID is null, see agree and disagree buttons. Agreeing opens
 * MemberActivity with the same items and closes this screen, and disagreeing just closes it.
 * Registered users see only a close button, which finishes the activity. setView does all of the
 * layout once, from onCreate.
 */
package com.drasavan.ra_54_kyoya.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drasavan.ra_54_kyoya.FileManager;
import com.drasavan.ra_54_kyoya.R;
import com.drasavan.ra_54_kyoya.TopActivity;
import com.drasavan.ra_54_kyoya.xmlclass.Items;

public class PrivacyPolicyActivity extends Activity implements OnClickListener {

	private Items item;
	private FileManager filemanager;
	/**
	 * Each button is half the display width minus this, e.g. 360 - 100 = 260 px on a 720 px wide
	 * display.
	 */
	private final int LISTMARGIN = 100;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The soft keyboard stays hidden when this window appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.activity_privacy_policy);
		// setView reads every color and text from item, so the "items" extra is required; the
		// consent path also forwards it to MemberActivity.
		item = (Items) getIntent().getSerializableExtra("items");
		filemanager = new FileManager(this);
		setView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_consent:
				//ユーザIDがない場合、会員登録を促すページを表示する
				if(TopActivity.member == null || TopActivity.member.getId() == null){
					Intent intent = new Intent(this, MemberActivity.class);
					intent.putExtra("items", item);
					startActivity(intent);
					// Finishing here means leaving the registration screen does not return to this
					// policy screen.
					this.finish();
				}
			break;
			case R.id.btn_disagree:
				//ユーザIDがない場合、画面を閉じる
				if(TopActivity.member == null || TopActivity.member.getId() == null){
					this.finish();
				}
			break;
			case R.id.btn_close:
				this.finish();
			break;
		}
	}

	private void setView() {
		RelativeLayout wrap = (RelativeLayout) findViewById(R.id.wrap);
		wrap.setBackgroundColor(Color.parseColor(item.getBg_color()));

		// 画面の横幅と縦幅
		double width = filemanager.getDisplayWidth();
		double height = filemanager.getDisplayHeight();
		// The title bar and footer share this height, 7% of the display height, e.g. 89 px on a
		// 1280 px display; iHeight is reused below for smaller margins.
		int iHeight =  (int) (height * 0.07);

		// タイトルバー設定
		// LayoutParamsを設定
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, iHeight);
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		RelativeLayout title = (RelativeLayout) findViewById(R.id.title_bar);
		title.setLayoutParams(param);
		title.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));

		// フッター設定
		// LayoutParamsを設定
		LinearLayout.LayoutParams fparam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, iHeight);
		LinearLayout footer = (LinearLayout) findViewById(R.id.footer_bar);
		footer.setLayoutParams(fparam);
		footer.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));

		// タイトル設定
		TextView title_txt = (TextView) findViewById(R.id.title);
		title_txt.setTextColor(Color.parseColor(item.getTitle_color()));
		title_txt.setMaxLines(1);


		// リスト設定
		// カテゴリタイトル設定
		// LayoutParamsを設定
		RelativeLayout.LayoutParams list_title_param = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.WRAP_CONTENT,
		        RelativeLayout.LayoutParams.WRAP_CONTENT);
		list_title_param.addRule(RelativeLayout.BELOW, R.id.title_bar);
		list_title_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Margins above and below the policy title are 7% times 0.3 of the display height, e.g.
		// (int)(1280 * 0.021) = 26 px.
		iHeight = (int) (height * 0.07 * 0.3);
		list_title_param.setMargins(0, iHeight, 0, iHeight);
		TextView list_title = (TextView) findViewById(R.id.txt_privacy_policy_title);
		list_title.setText(item.getPrivacy_title());
		list_title.setTextColor(Color.parseColor(item.getColor()));

		// 画面幅の5%
		int category_title_fontsize = (int) (width * 0.05);
		list_title.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, category_title_fontsize);
		list_title.setLayoutParams(list_title_param);

		//リスト設定
	    //LayoutParamsを設定
	    RelativeLayout.LayoutParams list_text_param = new RelativeLayout.LayoutParams((int)(width * 0.93), LayoutParams.MATCH_PARENT);
	    list_text_param.addRule(RelativeLayout.BELOW, R.id.txt_privacy_policy_title);
	    list_text_param.addRule(RelativeLayout.ABOVE, R.id.footer);
	    list_text_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    // The bottom margin is 7% times 0.35 of the height, e.g. (int)(1280 * 0.0245) = 31 px.
	    iHeight = (int) (height * 0.07 * 0.35);
		list_text_param.setMargins(0, 0, 0, iHeight);
		ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);
		scrollView.setLayoutParams(list_text_param);

		//リスト設定
		//4% = 32px(800px表示)
		int list_text_fontsize = (int) (width * 0.04);
		TextView list_text = (TextView) findViewById(R.id.txt_privacy_policy_detail);
		list_text.setText(filemanager.removeCR(item.getPrivacy_detail()));
		list_text.setTextColor(Color.parseColor(item.getColor()));
		list_text.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, list_text_fontsize);


		// 同意するボタン
	    LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams((int) (width / 2 - LISTMARGIN), LayoutParams.WRAP_CONTENT);
		btnParam.setMargins(10, 0, 0, 0);
		LinearLayout btnLayout = (LinearLayout) findViewById(R.id.btn_consent);
		btnLayout.setLayoutParams(btnParam);
		btnLayout.setOnClickListener(this);
		TextView btnMember = (TextView) findViewById(R.id.txt_consent);
		btnMember.setTextColor(Color.parseColor(item.getColor()));
	    // All three buttons get the same call with the title bar color and the shared gradation
	    // integer resources, so they look alike.
	    filemanager.setGradation(FileManager.ROUNDNESS, btnMember, 5, item.getTitle_bg_color(),
				getResources().getInteger(R.integer.btn_gradation_area),
				getResources().getInteger(R.integer.btn_gradation_value));

	    // 同意しないボタン
	    LinearLayout.LayoutParams btnParam2 = new LinearLayout.LayoutParams((int) (width / 2 - LISTMARGIN), LayoutParams.WRAP_CONTENT);
		btnParam2.setMargins(0, 0, 10, 0);

		LinearLayout btnLayout2 = (LinearLayout) findViewById(R.id.btn_disagree);
		btnLayout2.setLayoutParams(btnParam2);
		btnLayout2.setOnClickListener(this);
		TextView btnMember2 = (TextView) findViewById(R.id.txt_disagree);
		btnMember2.setTextColor(Color.parseColor(item.getColor()));
	    filemanager.setGradation(FileManager.ROUNDNESS, btnMember2, 5, item.getTitle_bg_color(),
				getResources().getInteger(R.integer.btn_gradation_area),
				getResources().getInteger(R.integer.btn_gradation_value));


		// 閉じるボタン
		LinearLayout.LayoutParams closeBtnParam = new LinearLayout.LayoutParams(
				(int) (width / 2 - LISTMARGIN), LayoutParams.WRAP_CONTENT);
	    LinearLayout closeBtnLayout = (LinearLayout) findViewById(R.id.btn_close);
		closeBtnLayout.setLayoutParams(closeBtnParam);
		closeBtnLayout.setOnClickListener(this);
		TextView closeBtn = (TextView) findViewById(R.id.txt_close);
		closeBtn.setTextColor(Color.parseColor(item.getColor()));
		filemanager.setGradation(FileManager.ROUNDNESS, closeBtn, 5, item.getTitle_bg_color(),
				getResources().getInteger(R.integer.btn_gradation_area),
				getResources().getInteger(R.integer.btn_gradation_value));

	    //ユーザー登録ずみの場合ボタンの表示を変える
	    if(TopActivity.member != null && TopActivity.member.getId() != null){
	    	btnLayout.setVisibility(LinearLayout.GONE);
	    	btnLayout2.setVisibility(LinearLayout.GONE);
	    	closeBtnLayout.setVisibility(LinearLayout.VISIBLE);
	    }
	}
}
