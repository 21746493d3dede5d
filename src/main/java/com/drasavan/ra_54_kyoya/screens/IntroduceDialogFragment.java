/*
 * Shows a dialog that asks for an introducer code, laid out and wired differently depending on
 * whether the host context is exactly TopActivity or MemberActivity. The caller assigns the public
 * fields before showing it. onCreateDialog builds the window, and onStart colors, sizes, fills and
 * wires the views. A button either records a choice at once or, for a digits-only code, starts
 * CheckIntroducerCodeTask, which posts the code to the server and reacts to its result string.
 * Each outcome is saved through FileManager as the mode number, an '@' and the code, such as '1@'
 * or '1@12345'.
 */
package com.drasavan.ra_54_kyoya.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.drasavan.ra_54_kyoya.BaseActivity;
import com.drasavan.ra_54_kyoya.FileManager;
import com.drasavan.ra_54_kyoya.R;
import com.drasavan.ra_54_kyoya.SendServer;
import com.drasavan.ra_54_kyoya.TopActivity;
import com.drasavan.ra_54_kyoya.xmlclass.Items;
import com.drasavan.ra_54_kyoya.xmlclass.MemberIntroduction;
import com.drasavan.ra_54_kyoya.xmlclass.MyMakeApp;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IntroduceDialogFragment extends androidx.fragment.app.DialogFragment {
	
	/**
	 * Set by the caller before the dialog is shown. Every branch below compares its exact runtime
	 * class, so a subclass of either activity matches neither branch and keeps the layout
	 * defaults.
	 */
	public Context context = null;
	/**
	 * Source of the colors in the MemberActivity layout only.
	 */
	public Items item = null;
	/**
	 * Supplies the colors and texts for TopActivity, and the guest point count in both layouts, so
	 * it must be set in either case.
	 */
	public MemberIntroduction member_introduction = null;
	/**
	 * Another dialog fragment the caller may hand in; a successful check dismisses it through its
	 * onDismiss.
	 */
	public DialogFragment introduceDialog = null;
	/**
	 * Shared with the caller: the task shows it while checking and the closing paths hide it. The
	 * click handlers call isShowing on it without a null check, so it must be set before any
	 * button is pressed.
	 */
	public ProgressDialog progressDialog = null;

	private HashMap<String,String> postData = new HashMap<String, String>();
	private HashMap<String,String> xmlTag = new HashMap<String,String>();
	/**
	 * Request fields for the check, reused by every task run; keys a, b and c are overwritten each
	 * time, so it holds only the latest code.
	 */
	private HashMap<String,String> postItem = new HashMap<String,String>();
	/**
	 * Parsed server reply of the most recent check.
	 */
	private MyMakeApp xmlTags;
	private FileManager filemanager = null;

	/**
	 * Mode numbers saved before the '@'. 0 is the starting value. 1 is saved when the code is left
	 * for later, or after a successful check from TopActivity. 2 is saved when the user declines.
	 */
	protected static final int INTRODUCE_MODE_INIT = 0;
	protected static final int INTRODUCE_MODE_AFTER = 1;
	protected static final int INTRODUCE_MODE_USED = 2;
	/**
	 * In MemberActivity this keeps whatever the caller set, because neither its cancel button nor
	 * a successful check changes it.
	 */
	public int introduceMode = INTRODUCE_MODE_INIT;
	public String introduceCode = "";
	/**
	 * Created with the fragment, so it posts to the looper of the thread that constructs it; the
	 * task uses it to run alerts and dismissals away from its background thread.
	 */
	private final Handler handler = new Handler();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Recreated by the system (after a rotation, say): the fields the caller set are gone, and
		// the screen shows a new dialog itself, so this one closes.
		if(context == null){
			dismiss();
			return super.onCreateDialog(savedInstanceState);
		}
		Dialog dialog = new Dialog(context);
		
		// タイトル非表示
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// キャンセル不可
		dialog.setCanceledOnTouchOutside(false);
		// バックキーの無効化
		dialog.setCancelable(false);
		
		dialog.setContentView(R.layout.dialog_introduce);
			
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffffff")));
		// TopActivity gets a full-screen dialog and MemberActivity a full-width one sized to its
		// content; any other context keeps the default window size.
		if(context.getClass() == TopActivity.class){
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			dialog.onBackPressed();
		}else if(context.getClass() == MemberActivity.class) {
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	
		return dialog;
	}
	
	@Override
	public void onStart(){
		
		super.onStart();
		
		// Created here because the click handlers and the task below all use this instance.
		filemanager = new FileManager(this.context);
	
		// Views are looked up on the dialog that onCreateDialog filled with dialog_introduce.
		final LinearLayout contents = (LinearLayout)getDialog().findViewById(R.id.contents);
		final TextView title = (TextView)getDialog().findViewById(R.id.introduce_title);
		final ScrollView box_detail = (ScrollView)getDialog().findViewById(R.id.box_detail);
		final TextView introduce_detail = (TextView)getDialog().findViewById(R.id.introduce_detail);
		final TextView introduce_label = (TextView)getDialog().findViewById(R.id.introduce_label);
		final TextView introduce_message = (TextView)getDialog().findViewById(R.id.introduce_message);
		final LinearLayout box_2buttons = (LinearLayout)getDialog().findViewById(R.id.box_2buttons);
		final LinearLayout btn_set_ok_wrap = (LinearLayout)getDialog().findViewById(R.id.btn_set_ok_wrap);
		final TextView btn_set_ok = (TextView)getDialog().findViewById(R.id.btn_set_ok);
		final LinearLayout btn_set_no_wrap = (LinearLayout)getDialog().findViewById(R.id.btn_set_no_wrap);
		final TextView btn_set_no = (TextView)getDialog().findViewById(R.id.btn_set_no);
		final LinearLayout box_3buttons = (LinearLayout)getDialog().findViewById(R.id.box_3buttons);
		final TextView btn_regist_now = (TextView)getDialog().findViewById(R.id.btn_regist_now);
		final TextView btn_regist_after = (TextView)getDialog().findViewById(R.id.btn_regist_after);
		final TextView btn_regist_nomore = (TextView)getDialog().findViewById(R.id.btn_regist_nomore);
		
		// color setting
		if(this.context.getClass() == TopActivity.class){
			contents.setBackgroundColor(Color.parseColor(member_introduction.getTitle_bg_color()));
			box_3buttons.setBackgroundColor(Color.WHITE);
			
			btn_set_ok_wrap.setBackgroundColor(Color.parseColor(member_introduction.getTitle_color()));
			btn_set_ok.setBackgroundColor(Color.parseColor(member_introduction.getTitle_bg_color()));
			btn_set_no_wrap.setBackgroundColor(Color.parseColor(member_introduction.getTitle_color()));
			btn_set_no.setBackgroundColor(Color.parseColor(member_introduction.getTitle_bg_color()));
			
			btn_regist_now.setBackgroundColor(Color.parseColor(member_introduction.getTitle_bg_color()));
			// Replacing '#' with '#bb' adds an alpha byte: '#336699' becomes '#bb336699', the same
			// color at about 73% opacity (0xbb is 187 of 255). This parses only when the stored
			// color has six hex digits; an eight-digit value would give ten digits and fail.
			btn_regist_after.setBackgroundColor(Color.parseColor(member_introduction.getTitle_bg_color().replace("#", "#bb")));
			
			title.setTextColor(Color.parseColor(member_introduction.getTitle_color()));
			introduce_detail.setTextColor(Color.parseColor(member_introduction.getTitle_color()));
			introduce_label.setTextColor(Color.parseColor(member_introduction.getTitle_color()));
			introduce_message.setTextColor(Color.parseColor(member_introduction.getTitle_color()));
			
			btn_set_ok.setTextColor(Color.parseColor(member_introduction.getTitle_color()));
			btn_set_no.setTextColor(Color.parseColor(member_introduction.getTitle_color()));
	
			btn_regist_now.setTextColor(Color.parseColor(member_introduction.getTitle_color()));
			btn_regist_after.setTextColor(Color.parseColor(member_introduction.getTitle_color()));
		}else if(this.context.getClass() == MemberActivity.class){
			contents.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));
			box_3buttons.setBackgroundColor(Color.WHITE);
			
			btn_set_ok_wrap.setBackgroundColor(Color.parseColor(item.getTitle_color()));
			btn_set_ok.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));
			btn_set_no_wrap.setBackgroundColor(Color.parseColor(item.getTitle_color()));
			btn_set_no.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));
			
			btn_regist_now.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));
			// Same alpha prefix as in the TopActivity branch, with the same six-digit requirement.
			btn_regist_after.setBackgroundColor(Color.parseColor(item.getTitle_bg_color().replace("#", "#bb")));
			
			title.setTextColor(Color.parseColor(item.getTitle_color()));
			introduce_detail.setTextColor(Color.parseColor(item.getTitle_color()));
			introduce_label.setTextColor(Color.parseColor(item.getTitle_color()));
			introduce_message.setTextColor(Color.parseColor(item.getTitle_color()));
			
			btn_set_ok.setTextColor(Color.parseColor(item.getTitle_color()));
			btn_set_no.setTextColor(Color.parseColor(item.getTitle_color()));
			
			btn_regist_now.setTextColor(Color.parseColor(item.getTitle_color()));
			btn_regist_after.setTextColor(Color.parseColor(item.getTitle_color()));
		}
		
		// TopActivity shows the three registration buttons. MemberActivity shows only the code
		// field and the OK/cancel pair, centered in its RelativeLayout parent.
		if(this.context.getClass() == TopActivity.class){
			box_2buttons.setVisibility(View.GONE);
			
		}else if(this.context.getClass() == MemberActivity.class){
			title.setVisibility(View.GONE);
			box_detail.setVisibility(View.GONE);
			box_3buttons.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout_params.addRule(RelativeLayout.CENTER_IN_PARENT);
			contents.setLayoutParams(layout_params);
		}
		
		// Title, text setting
		if(this.context.getClass() == TopActivity.class){
			title.setText(member_introduction.getIntroduction_title());
			introduce_detail.setText(filemanager.removeCR(member_introduction.getIntroduction_detail()));
			introduce_label.setText(getText(R.string.introduce_label_introducer_code));
			// The guest point count is formatted into the introduce_label_your_point string.
			introduce_message.setText(String.format(getString(R.string.introduce_label_your_point),member_introduction.getGuest_point()));
			
		}else if(this.context.getClass() == MemberActivity.class){
			introduce_label.setText(getText(R.string.introduce_label_introducer_code));
			// MemberActivity still reads the guest points from member_introduction, not from item.
			introduce_message.setText(String.format(getString(R.string.introduce_label_your_point), member_introduction.getGuest_point()));
		}
		
		// Button height is 8% of the display height, for example 160 px on a 2000 px display;
		// setMargins below also takes pixels.
		int layout_height = (int) (filemanager.getDisplayHeight() * 0.08);
		// Button Size
		LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, layout_height);
		
		if(this.context.getClass() == TopActivity.class){
			layout_params.setMargins(20, 10, 20, 10);
			btn_regist_now.setLayoutParams(layout_params);
			btn_regist_after.setLayoutParams(layout_params);
			btn_regist_nomore.setLayoutParams(layout_params);
			
			// Scroll Size
			layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(filemanager.getDisplayHeight() * 0.25));
			layout_params.setMargins(0, 20, 0, 20);
			box_detail.setLayoutParams(layout_params);
			
		}else if(this.context.getClass() == MemberActivity.class){
			// Both wraps get weight 1, so they share the row equally, with 5 px on each side of
			// the gap between them.
			layout_params.setMargins(0, 0, 5, 0);
			layout_params.weight = 1.0f;
			btn_set_ok_wrap.setLayoutParams(layout_params);
			
			// A fresh params object is needed because the first one is now attached to
			// btn_set_ok_wrap; changing it would also move that button.
			layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, layout_height);
			layout_params.setMargins(5, 0, 0, 0);
			layout_params.weight = 1.0f;
			btn_set_no_wrap.setLayoutParams(layout_params);
		}
		
		// set click event
		if(this.context.getClass() == TopActivity.class){
			
			btn_regist_now.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 紹介コード入力
					EditText introduce_code = (EditText)getDialog().findViewById(R.id.introduce_code);
					// An empty field means the user skipped the code. That is handled like
					// 'register later', but it also opens the member page.
					String mtext = introduce_code.getText().toString();
					
					if(mtext.equals("")){
						// 紹介コード未入力の場合
						// 後で入力する
						introduceMode = IntroduceDialogFragment.INTRODUCE_MODE_AFTER;
						introduceCode = "";
						BaseActivity.fromTopActivity = true;
						// Saved as '1@', since the code is empty.
						filemanager.setStringToText(String.valueOf(introduceMode)+"@"+introduceCode,getString(R.string.introduce_data));
						
						dismiss();
						// progressdialog 消去
						if(progressDialog.isShowing()){
							progressDialog.dismiss();						
						}
						
						Intent intent = new Intent(context, MemberActivity.class);
						// The member screen receives the items of type "10" from the first section
						// of TopActivity.mymakeapp.
						intent.putExtra("items", TopActivity.mymakeapp.getItems().getSections().get(0).getItemsByType("10"));
						startActivity(intent);
					}else{
						// 数字以外が含まれていれば、エラーダイアログ表示
						Pattern pattern = Pattern.compile("^[0-9]*$");
						// Matches only strings made entirely of ASCII digits. '0042' passes, while
						// '12a' or full-width digits fail and show the not-exist error without
						// contacting the server.
						Matcher matcher = pattern.matcher(mtext);
						if (!matcher.find()) {
							new AlertDialog.Builder(context)
							.setTitle(getText(R.string.introduce_label_introduce_code))
							.setMessage(getText(R.string.introduce_error_introducer_code_not_exist))
							.setPositiveButton(getText(R.string.btn_ok), null)
							.show();
							return;
						}
						
						// 紹介コードチェック
						introduceCode = mtext;
						
						// The task runs asynchronously, and the code typed above is in
						// introduceCode for it to read as post field c and to save on success.
						CheckIntroducerCodeTask task = new CheckIntroducerCodeTask();
						task.context = context;
						task.execute();
					}
				}
			});
			
			// Unlike the empty-code path of btn_regist_now, this only saves '1@' and closes,
			// without opening the member page.
			btn_regist_after.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 後で入力する
					introduceMode = IntroduceDialogFragment.INTRODUCE_MODE_AFTER;
					introduceCode = "";
					filemanager.setStringToText(String.valueOf(introduceMode)+"@"+introduceCode,getString(R.string.introduce_data));
					
					dismiss();
					// progressdialog 消去
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}
			});
			
			btn_regist_nomore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 紹介登録しない
					introduceMode = IntroduceDialogFragment.INTRODUCE_MODE_USED;
					introduceCode = "";
					// Saved as '2@'.
					filemanager.setStringToText(String.valueOf(introduceMode)+"@"+introduceCode,getString(R.string.introduce_data));
					
					dismiss();
					// progressdialog 消去
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}
			});
		}else if(this.context.getClass() == MemberActivity.class){
			btn_set_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 紹介コード入力
					EditText introduce_code = (EditText)getDialog().findViewById(R.id.introduce_code);
					String mtext = introduce_code.getText().toString();
					
					// Here an empty code is an error, since the MemberActivity layout offers no
					// 'later' choice.
					if(mtext.equals("")){
						// 紹介コード未入力
						new AlertDialog.Builder(context)
						.setTitle(getText(R.string.introduce_label_introduce_code))
						.setMessage(getText(R.string.introduce_error_input_introducer_code))
						.setPositiveButton(getText(R.string.btn_ok), null)
						.show();
						return;
					}
					// 数字以外が含まれていれば、エラーダイアログ表示
					Pattern pattern = Pattern.compile("^[0-9]*$");
					Matcher matcher = pattern.matcher(mtext);
					if (!matcher.find()) {
						new AlertDialog.Builder(context)
						.setTitle(getText(R.string.introduce_label_introduce_code))
						.setMessage(getText(R.string.introduce_error_introducer_code_not_exist))
						.setPositiveButton(getText(R.string.btn_ok), null)
						.show();
						return;
					}
					
					// 紹介コードチェック
					introduceCode = mtext;
					
					CheckIntroducerCodeTask task = new CheckIntroducerCodeTask();
					task.context = context;
					task.execute();
				}
			});
			
			btn_set_no.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// キャンセル
					introduceCode = "";
					// Saves the caller's current mode with an empty code, for example '0@' if the
					// mode was never changed.
					filemanager.setStringToText(String.valueOf(introduceMode)+"@"+introduceCode,getString(R.string.introduce_data));
					
					dismiss();
					// progressdialog 消去
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}
			});
		}
	}
	
	// 紹介登録コードをチェック
	private class CheckIntroducerCodeTask extends AsyncTask<Void, Void, Void>{
		
		public Context context = null;
		
		@Override
		protected void onPreExecute() {
			
			// Reuses the caller's progress dialog: it is hidden first if already up, then shown
			// non-cancelable with a loading message.
			if(progressDialog != null){
				if(progressDialog.isShowing()){
					progressDialog.dismiss();	
				}
				progressDialog.setMessage("Now Loading");
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			// Reset so that, when no request is sent, the result checks below see null and do
			// nothing.
			xmlTags = null;
			
			// Fields a and b come from string resources; c is the code the user typed.
			postItem.put("a",getString(R.string.a));
			postItem.put("b",getString(R.string.b));
			postItem.put("c",introduceCode);
			
			// With an empty TopActivity.accessPoint no request is made, so the task ends without
			// any alert, only hiding the progress dialog afterwards.
			if(!TopActivity.accessPoint.equals("")){
				SendServer sendServer = new SendServer(context,getString(R.string.xml_send_validation_member), postItem);
				xmlTags = sendServer.getGenericXml();
			}
			
			// The result is compared as a string. "-1" shows a general error, "0" means the code
			// is unknown, and "1" accepts it; any other value or a null result does nothing.
			if(xmlTags != null && xmlTags.getResult() != null){
				if(xmlTags.getResult().equals("-1")){
					
					// Alerts go through handler because doInBackground runs off the UI thread.
					handler.post(new Runnable() {
						public void run() {
							new AlertDialog.Builder(context)
		    				.setTitle(getText(R.string.general_label_error))
		    				.setMessage(getText(R.string.general_msg_error))
		    				.setPositiveButton(getText(R.string.btn_ok), null)
		    				.show();
						}
					});
				}else if(xmlTags.getResult().equals("0")){
					// 紹介登録コードは存在しない場合
					handler.post(new Runnable() {
						public void run() {
							new AlertDialog.Builder(context)
		    				.setTitle(getText(R.string.introduce_label_introduce_code))
		    				.setMessage(getText(R.string.introduce_error_introducer_code_not_exist))
		    				.setPositiveButton(getText(R.string.btn_ok), null)
		    				.show();
						}
					});
				}else if(xmlTags.getResult().equals("1")){
					// From TopActivity the mode becomes 1 and the member page opens with the same
					// items as the empty-code path. Then '1@code' is saved, for example '1@12345'.
					if( context.getClass() == TopActivity.class){
						// 紹介登録あと
						introduceMode = IntroduceDialogFragment.INTRODUCE_MODE_AFTER;
						
						// MEMBERページ
						BaseActivity.fromTopActivity = true;
						Intent intent = new Intent(context, MemberActivity.class);
						intent.putExtra("items", TopActivity.mymakeapp.getItems().getSections().get(0).getItemsByType("10"));
						startActivity(intent);
						
						// 設定保存
						filemanager.setStringToText(String.valueOf(introduceMode)+"@"+introduceCode,getString(R.string.introduce_data));
						
						// introduceDialog is a separate reference set by the caller. It is
						// dismissed only if it is still set and shown as a dialog, on the UI thread.
						handler.post(new Runnable() {
							public void run() {
								if(introduceDialog != null && introduceDialog.getShowsDialog()){
									introduceDialog.onDismiss(introduceDialog.getDialog());
								}
							}
						});
						
					}else if(context.getClass() == MemberActivity.class){
						// 設定保存
						filemanager.setStringToText(String.valueOf(introduceMode)+"@"+introduceCode,getString(R.string.introduce_data));
						
						// From MemberActivity the mode stays as the caller set it, so the saved
						// text is that mode with the code. No screen is opened, and only
						// introduceDialog is closed.
						handler.post(new Runnable() {
							public void run() {
								if(introduceDialog != null && introduceDialog.getShowsDialog()){
									introduceDialog.onDismiss(introduceDialog.getDialog());
								}
							}
						});
					}
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			// progressdialog 消去
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			
			super.onPostExecute(result);
		}
	}
	
}
