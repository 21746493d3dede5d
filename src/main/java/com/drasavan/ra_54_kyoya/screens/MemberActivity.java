/*
 * Drives one membership screen that registers, updates, backs up, restores and withdraws a member
 * account against a server, and also sends password and confirmation-mail requests. A button click
 * in onClick validates the form, fills the shared postData and xmlTag maps, sets url and mode, and
 * opens a confirmation dialog (or calls startLogin). That starts a thread on run(), which posts
 * the request, replaces xmlTag with the parsed reply and signals handler. The handler switches on
 * the reply's result and the current mode, updates the member objects shared through TopActivity
 * statics, the local files and the form, and then refreshes the visible sections through
 * setDisplayView. setView must run once in onCreate before any click, because later code reads the
 * views, widths and flags it sets up.
 */
package com.drasavan.ra_54_kyoya.screens;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.drasavan.ra_54_kyoya.BaseActivity;
import com.drasavan.ra_54_kyoya.FileManager;
import com.drasavan.ra_54_kyoya.R;
import com.drasavan.ra_54_kyoya.SendServer;
import com.drasavan.ra_54_kyoya.TopActivity;
import com.drasavan.ra_54_kyoya.UpdateImages;
import com.drasavan.ra_54_kyoya.Validation;
import com.drasavan.ra_54_kyoya.xmlclass.Items;
import com.drasavan.ra_54_kyoya.xmlclass.MemberIntroduction;
import com.drasavan.ra_54_kyoya.xmlclass.MemberOption;
import com.drasavan.ra_54_kyoya.xmlclass.MemberParseSegment;
import com.drasavan.ra_54_kyoya.xmlclass.MemberParseSegmentList;
import com.drasavan.ra_54_kyoya.xmlclass.MemberType;
import com.drasavan.ra_54_kyoya.xmlclass.Members;
import com.drasavan.ra_54_kyoya.xmlclass.MyMakeApp;
import com.drasavan.ra_54_kyoya.xmlclass.ParseSection;
import com.drasavan.ra_54_kyoya.xmlclass.ParseSegmentList;
import com.drasavan.ra_54_kyoya.xmlclass.ParseSegments;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class MemberActivity extends BaseActivity implements View.OnClickListener , Runnable,Animation.AnimationListener,View.OnFocusChangeListener {

	/**
	 * API level 11. The calls that turn the birthday picker into spinners are made only at or
	 * above this level, both in dialogBirthday and again inside setSpinner.
	 */
	private static final int VERSION_CODES_HONEYCOMB = 11;
	
	/**
	 * Pixels taken off the display width to get maxWidth, the width most rows and buttons are
	 * sized from. A 1080 px wide display gives a maxWidth of 980, and setViewMemberAuth repeats
	 * the same subtraction so its button widths match setView.
	 */
	private final int LISTMARGIN = 100;

	/**
	 * Screen configuration passed in the launching intent under "items". Its use_* and *_required
	 * strings decide which fields appear and which are mandatory, its colors style every view, and
	 * its parse segments build the segment sections.
	 */
	private Items item;
	/**
	 * Shared with TopActivity: read from TopActivity.member in onCreate, changed in place by the
	 * handler after each successful reply, and written back both by the handler and in onDestroy.
	 * Many paths call its setters without a null check, so it is expected to be non-null.
	 */
	private Members member;
	private MemberOption member_option;
	private MemberType member_type;
	private FileManager filemanager;
	private MyMakeApp xmlTags;

	private LinearLayout linear_member_nickname ,
						linear_member_birthday,
						linear_member_popup,
						linear_member_gender,
						linear_member_mail_special,
						linear_member_parse_segment;

	private TextView    txt_member_key,
						txt_member_popup_key,
						txt_member_popup_restore_key;

	private TextView 	txt_man,
						txt_woman,
						txt_unknown,
						txt_header,
						txt_insert,
						txt_data,
						txt_member_key_update,
						txt_member_birthday_input,
						txt_footer,
						txt_cont_upd_mail,
						txt_cont_upd_pass,
						txt_withdrawal,
						txt_member_card_number,
						txt_member_card_number_val;

	private EditText  	edt_member_nickname,
						edt_member_key,
						edt_member_restore;

	private CheckBox 	chk_mail_special,
						chk_mail_info;

	// gender values; overwritten from resources in setView
	private int 		UNKNOWN = 0,
						MAN = 1,
						WOMAN = 2;

	/**
	 * mode is the action that the next footer press or server reply refers to. insert_mode and
	 * data_mode are the actions bound to the left and right tabs; they start as INSERT and RESTORE
	 * and become UPDATA and BACKUP for a registered member, so switching tabs only copies one of
	 * them into mode.
	 */
	private int 		use_nickname,
						use_birthday,
						use_gender,
						type,
						mode = 1,
						insert_mode = 1,
						data_mode = 4,
						gender = UNKNOWN;

	private String 		btn_insert_nm,
						btn_backup_nm,
						head_data_str,
						head_insert_str;

	// request modes
	private final int 	INSERT = 1,
						UPDATA = 2,
						BACKUP = 3,
						RESTORE = 4,
						QUESTION = 5,
						REMAIL=6,
						PWUPD=7;

	/**
	 * Second argument to dialogCheckEnd. POP fades the backup popup out and finishes the screen
	 * after a delay; DIS finishes it at once.
	 */
	private final int 	POP = 1,
						DIS = 2;

	private LinearLayout btn_withdrawal,
						btn_card,
						btn_insert,
						btn_data,
						btn_footer,
						btn_man,
						btn_woman,
						btn_unknown ,
						btn_cont_upd_mail,
						btn_cont_upd_pass;

	private String 		id_type;

	/**
	 * Today's date when the birthday picker opens, then the last accepted date. m is 1-based,
	 * while the picker reports a 0-based month, so every comparison adds one to it.
	 */
	private int 		d,m,y;

	private LinearLayout linear_member_tel,
						linear_member_address,
						linear_member_zipcode,
						linear_member_restore;

	/**
	 * img_exist holds the result of ui.chkUpd_date for the member-type image. A value of -2 means
	 * no download thread is started; any other value is passed on to ui.getImage in run().
	 */
	private int 		use_tel,
						use_address,
						addressType,
						use_zipcode,
						img_exist = 0;

	private TextView 	txt_member_tel,
						txt_member_address,
						txt_member_address1,
						txt_member_restore,
						txt_member_zipcode,
						txt_member_cd,
						txt_question;

	private EditText  	edt_member_tel,
						edt_member_address,
						edt_member_zipcode;

	private String 		url,
						fileNm;

	private SendServer 	send;

	private UpdateImages ui;

	private DialogFragment 	memberCardDialog;

	private DialogFragment 	introduceDialog;

	/**
	 * Section and segment currently picked in the open segment dialog. The segment index is -1
	 * when the blank first entry is chosen, and setParseSegment receives both values when OK is
	 * pressed.
	 */
	private int 		selectSectionIndex,
						selectSegmentIndex;

	private MemberIntroduction member_introduction;

	private ProgressDialog 	progressDialog;

	/**
	 * Fixed ids given to every section's button container and button. Each section gets its own
	 * RelativeLayout, so the RIGHT_OF rule that refers to BTN_SEGMENT_AREA resolves inside that
	 * section only, and onClick tells the sections apart by the button's tag rather than by its
	 * id.
	 */
	private final int 	BTN_SEGMENT_AREA = 101,
						BTN_SEGMENT = 100;

	/**
	 * One label per segment section, null where the section has no cd. Each label's tag holds the
	 * chosen index into that section's segment list as text, or "-1" when nothing is chosen.
	 * Validation, posting, updateParseSegment and the restore path all read it back with
	 * Integer.parseInt.
	 */
	private TextView[] 	textSegmentList;

	private Button[] 	segmentBtnList;
	
	/**
	 * Form values of the pending request, keyed by single letters. onClick fills it, run() posts
	 * it, and the handler copies the values that were sent into member through getMapData after a
	 * successful reply.
	 */
	private HashMap<String, String> postData = new HashMap<String, String>();

	/**
	 * Before a request this holds the reply tags to extract, each mapped to an empty string; run()
	 * replaces it with the parsed reply. Every request path puts "result" into it, so a "result"
	 * still empty after run() means the request did not succeed.
	 */
	private HashMap<String, String> xmlTag = new HashMap<String, String>();
	
	private HashMap<String, String> postItem = new HashMap<String, String>();

	/**
	 * isClose makes sure only one of the birthday picker's handlers acts per opening. httpFlg
	 * holds the outcome of the last image download and is handed to the card dialog together with
	 * fileNm.
	 */
	private boolean 	endFlg = false,
						isClearBirthday = false,
						isClose = false,
						httpFlg = true;

	/**
	 * Member cd with a fixed text prefix, rebuilt after insert, restore and update replies.
	 */
	private String 		mmrno = "";

	/**
	 * Set from the app configuration in onCreate. In this mode the member cd takes the place of
	 * the mail/ID key: the key row and the mail options are hidden, and the server's member_id is
	 * stored as the ID.
	 */
	private boolean 	isNoMailMode = false;

	private boolean 	isRequiredNickname = false,
						isRequiredBirthday = false,
						isRequiredGender = false,
						isRequiredZipcode = false,
						isRequiredAddress = false,
						isRequiredTel = false,
						useMemberAuth = false;

	private String 		zipcodeAddress = "";

	/**
	 * isTemp marks a provisional member. Under member auth it switches the update tab into the
	 * reduced layout of setViewMemberAuth, with only the mail-resend and withdrawal buttons and a
	 * disabled backup tab.
	 */
	private boolean 	isTemp = false,
						useCsDelight = false;
	private RelativeLayout relative_member_card_number;

	/**
	 * Compared with the entered zipcode before an address lookup; when the two are equal the
	 * lookup is skipped.
	 */
	private String tempZipCode = "";

	private GoogleApiClient client;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.activity_member);

		isNoMailMode = false;
		// Only the exact string "1" turns no-mail mode on; a missing configuration or any other
		// value leaves it off.
		if(TopActivity.mymakeapp!=null){
			if(TopActivity.mymakeapp.getNouse_member_mail()!=null && TopActivity.mymakeapp.getNouse_member_mail().equals("1")){
				isNoMailMode = true;
			}
		}

		progressDialog = new ProgressDialog(this);

		item = (Items) getIntent().getSerializableExtra("items");


		member = TopActivity.member;

		member_option = TopActivity.member_option;

		member_type = TopActivity.member_type;

		member_introduction = TopActivity.member_introduction;
		
		if (item.getId_type() != null) {
			type = Integer.parseInt(item.getId_type());
			use_nickname = Integer.parseInt(item.getUse_nickname());
			use_birthday = Integer.parseInt(item.getUse_birthday());
			use_gender = Integer.parseInt(item.getUse_gender());
		}

		if (item.getUse_address() != null) {
			use_address = Integer.parseInt(item.getUse_address());
		}

		if (item.getUse_tel() != null) {
			use_tel = Integer.parseInt(item.getUse_tel());
		}

		if (item.getNickname_required() != null) {
			isRequiredNickname = item.getNickname_required().equals("1");
		}

		if (item.getBirthday_required() != null) {
			isRequiredBirthday = item.getBirthday_required().equals("1");
		}

		if (item.getGender_required() != null) {
			isRequiredGender = item.getGender_required().equals("1");
		}

		if (item.getZipcode_required() != null) {
			isRequiredZipcode = item.getZipcode_required().equals("1");
		}

		if (item.getAddress_required() != null) {
			isRequiredAddress = item.getAddress_required().equals("1");
		}

		if (item.getTel_required() != null) {
			isRequiredTel = item.getTel_required().equals("1");
		}

		if (item.getAddress_type() != null) {
			addressType = Integer.parseInt(item.getAddress_type());
		}

		if (item.getUse_zipcode() != null) {
			use_zipcode = Integer.parseInt(item.getUse_zipcode());
		}

		if(member.getIs_temp() != null){
			isTemp = member.getIs_temp().equals("1");
		}

		if(TopActivity.mymakeapp != null){
			if(TopActivity.mymakeapp.getUse_member_auth() != null){
				useMemberAuth = TopActivity.mymakeapp.getUse_member_auth().equals("1");
			}
			if(TopActivity.mymakeapp.getUse_csdelight() != null){
				useCsDelight = TopActivity.mymakeapp.getUse_csdelight().equals("1");
			}
		}

		// filemanager, send and ui must exist before setView, which sizes views from filemanager's
		// display metrics and reads its files.
		filemanager = new FileManager(this);

		send = new SendServer();

		ui = new UpdateImages(this,send);

		setView();

		// When the member type has an image URL, chkUpd_date compares its upd_date with the stored
		// file, and unless it returns -2 a thread runs run() to fetch the image. At that point url
		// is still null, so run() posts nothing, and the handler returns early because xmlTag is
		// still empty.
		if (member_type != null) {
			if (member_type.getMember_img_url() != null && ! member_type.getMember_img_url().equals("")) {
				fileNm = filemanager.getImageFileName(member_type.getMember_img_url());
				if(!fileNm.equals("")){
					img_exist = ui.chkUpd_date(member_type.getUpd_date(), fileNm);
					if (img_exist != -2) {
						new Thread(this).start();
					}
				}
			}
		}

		// App indexing client; connected in onStart and disconnected in onStop.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	@Override
	protected void onResume() {

		super.onResume();

		Tracker easyTracker = EasyTracker.getInstance(this);
		
		easyTracker.set("&cd", getString(R.string.screen_member)+item.getName());
		easyTracker.send(MapBuilder.createAppView().build());

	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		TopActivity.member = this.member;

		TopActivity.member_option = this.member_option;

		this.member = null;

		this.member_option = null;
	}

	/**
	 * Accepts typed or pasted text only if every character is a letter, digit, @, dot, underscore
	 * or hyphen; otherwise the whole chunk is dropped, so pasting text that holds one space
	 * inserts nothing. The check covers all of src, not only start to end. A deletion passes an
	 * empty src, which fails the match and returns empty, and that still deletes.
	 */
	private class mailFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {

			if(src.toString().matches("^[0-9a-zA-Z@._-]+$")){
		        return src;
		    }else{
		        return "";
		    }
		}
	}

	@Override
	public void onClick(View view) {

			
			// Hides the soft keyboard for whichever of the key, nickname and restore fields exist
			// before any action, because the nickname field is only looked up when nicknames are
			// in use.
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if(edt_member_nickname != null){inputMethodManager.hideSoftInputFromWindow(edt_member_nickname.getWindowToken(), 0);}
			if(edt_member_key != null){inputMethodManager.hideSoftInputFromWindow(edt_member_key.getWindowToken(), 0);}
			if(edt_member_restore != null){inputMethodManager.hideSoftInputFromWindow(edt_member_restore.getWindowToken(), 0);}

			String key = "";


			Validation validation;
		
			switch (view.getId()) {
				// BTN_SEGMENT is the id shared by every segment button. The section comes
				// from the button's tag, not from the id.
				case BTN_SEGMENT:
					// Section index from the button tag. The dialog list puts a blank entry at
					// position 0, so entry i+1 is segment i: a section with three segments gives
					// an array of four strings, and choosing the blank clears the selection.
					int section_index = Integer.parseInt(view.getTag().toString());

					ParseSection parseSection = item.getParse_segments().getSegment_section().get(section_index);
					List<ParseSegmentList> segment_list = parseSection.getSegment_list();

					int array_size = segment_list.size() + 1;
					String[] parseSegmentString = new String[array_size];
					parseSegmentString[0] = "";
					for (int index = 0; index < segment_list.size(); index++) {
						parseSegmentString[index + 1] = segment_list.get(index).getSegment_name();
					}

					setParseSegmentDialog(section_index, parseSegmentString);
					break;
				case R.id.btn_withdrawal:
					
					
					// Withdrawal posts the shown ID as "c", with "g" fixed at 3, to the member
					// URL. mode is left as it is; the reply's result 3 drives the reset in the
					// handler. The card button is hidden right away.
					key = txt_member_key_update.getText().toString();

					postData.put("a", getString(R.string.a));
					postData.put("b", getString(R.string.b));
					postData.put("c", key);
					postData.put("g", String.valueOf(3));

					
					String title_withdrawal = getString(R.string.chk_member_withdrawal_title);
					String msg_withdrawal = getString(R.string.chk_member_withdrawal_message);

	
					xmlTag.clear();
					xmlTag.put("result", "");
					url = getString(R.string.xml_member);
					dialogCheck(title_withdrawal,msg_withdrawal);
					findViewById(R.id.btn_card).setVisibility(View.GONE);	
					break;
				case R.id.relative_member_question:
				case R.id.btn_cont_upd_pass:


					// The forgotten-password row uses the typed key, while the password-update
					// button uses the registered member's shown ID. Both need a non-blank key, and
					// a valid mail address when type is 1; on failure a warning is shown and no
					// request is prepared.
					key = edt_member_key.getText().toString();
					if(view.getId() == R.id.btn_cont_upd_pass){
						key = txt_member_key_update.getText().toString();
					}



					validation = new Validation(this);

					validation.chkBlank(key,id_type);

					if(type == 1){validation.chkMail(key ,id_type);}


					if(validation.getErrMsg().equals("")){

						// QUESTION or PWUPD is set before the confirmation. If the user declines,
						// the footer branch later maps them back to RESTORE or UPDATA so the form
						// keeps working.
						mode = QUESTION;

						if(view.getId() == R.id.btn_cont_upd_pass){
							mode = PWUPD;
						}

						postData.put("a", getString(R.string.a));
						postData.put("b", getString(R.string.b));
						postData.put("c", key);

						String title_question = getString(R.string.chk_member_question_title);
						String msg_question = getString(R.string.chk_member_question_message);
						if(useMemberAuth) {
							msg_question = getString(R.string.MEMBER_MAIL_MSG_L);

							if(view.getId() == R.id.btn_cont_upd_pass){
								msg_question = getString(R.string.MEMBER_PWD_MSG_L);
							}
						}

						xmlTag.clear();
						xmlTag.put("result", "");
						url = getString(R.string.xml_member_question);
						dialogCheck(title_question,msg_question);
					}else{
						String msg = getString(R.string.msg_err_member_question);
						if(useMemberAuth){
							msg = getString(R.string.MEMBER_FGT_MSG_L);
						}
						dialogWarning(msg);
					}

					break;
				case R.id.btn_cont_upd_mail:

					// Resend-confirmation-mail request keyed by the member cd, or by an empty
					// string when no cd is known. Its reply is handled under result -1 or 0.
					key = (member != null && member.getCd() != null) ? member.getCd() : "";

					postData.put("a", getString(R.string.a));
					postData.put("b", getString(R.string.b));
					postData.put("c", key);

					String title = getString(R.string.MEMBER_REMAIL_TITLE_L);
					String msg = getString(R.string.MEMBER_REMAIL_MSG_L);

					url = getString(R.string.send_request_mail);

					mode = REMAIL;
					xmlTag.clear();
					xmlTag.put("result", "");
					dialogCheck(title,msg);

					break;
				case R.id.btn_card:

				   // The card dialog receives its state through fields set before show, and it
				   // cannot be dismissed by the back key or by tapping outside.
				   MemberCardDialogFragment cardDialog = new MemberCardDialogFragment();
				   memberCardDialog = cardDialog;
				   ((MemberCardDialogFragment) memberCardDialog).context = this;
				   ((MemberCardDialogFragment) memberCardDialog).item = item;
				   ((MemberCardDialogFragment) memberCardDialog).member = member;
				   ((MemberCardDialogFragment) memberCardDialog).member_type = member_type;
				   ((MemberCardDialogFragment) memberCardDialog).isNoMailMode = isNoMailMode;
				   ((MemberCardDialogFragment) memberCardDialog).httpFlg = httpFlg;
				   ((MemberCardDialogFragment) memberCardDialog).fileNm = fileNm;
				   
				   memberCardDialog.show(getSupportFragmentManager(), "member card");
				   memberCardDialog.setCancelable(false);
					break;
				case R.id.btn_privacy_policy:

					// Opens the privacy policy. A visitor without a member ID also closes this
					// screen here.
					Intent privacy_policy = new Intent(this, PrivacyPolicyActivity.class);
					privacy_policy.putExtra("items", item);
					startActivity(privacy_policy);

					if(member == null || member.getId() == null){
						
						finish();
					}

					break;
				case R.id.btn_member_birthday:

					dialogBirthday();

					break;
				case R.id.btn_man:
				case R.id.btn_woman:
				case R.id.btn_unknown:

					// Exactly one of the three flags becomes true, by comparing the clicked id
					// with each button's id. All three buttons are then repainted, the active one
					// in the title background color and the others in the faded background.
					Boolean is_man	   =	false,
									is_woman   =	false,
									is_unknown =	false;

					if (view.getId() == btn_man.getId()) {
						is_man = true;
					}

					if (view.getId() == btn_woman.getId()) {
						is_woman = true;
					}

					if (view.getId() == btn_unknown.getId()) {
						is_unknown = true;
					}

					setShapeBackColor(getGenderBtnType(R.string.MEMBER_GENDER_INDEX_M),btn_man,is_man,getResources().getInteger(R.integer.radius));
					setColor(txt_man,is_man);

					setShapeBackColor(getGenderBtnType(R.string.MEMBER_GENDER_INDEX_F),btn_woman,is_woman,getResources().getInteger(R.integer.radius));
					setColor(txt_woman,is_woman);

					setShapeBackColor(getGenderBtnType(R.string.MEMBER_GENDER_INDEX_O),btn_unknown,is_unknown,getResources().getInteger(R.integer.radius));
					setColor(txt_unknown,is_unknown);

					// Maps the pressed button to the gender value read from resources in setView;
					// that value is posted as "f" when gender is in use.
					if(is_man){gender = MAN;}else if(is_woman){gender = WOMAN;}else{gender = UNKNOWN;}

					break;
				case R.id.btn_insert:
					// Left tab: restores its labels and sets mode from insert_mode, so a
					// registered member gets update and an unregistered one gets register. The
					// card button shows only when a member cd exists, and member auth then
					// relabels everything.
					setShapeBackColor(FileManager.LEFT,view,true,getResources().getInteger(R.integer.radius));
					setColor(txt_insert,true);
					setShapeBackColor(FileManager.RIGHT,btn_data,false,getResources().getInteger(R.integer.radius));
					setColor(txt_data,false);
					txt_header.setText(head_insert_str);
					txt_insert.setText(btn_insert_nm);
					txt_footer.setText(btn_insert_nm);
					mode = insert_mode;
					
					if (mode == UPDATA) {btn_withdrawal.setVisibility(View.VISIBLE);}
					
					if(member != null && member.getCd() != null){
						findViewById(R.id.btn_card).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.btn_card).setVisibility(View.GONE);
					}
					if(isNoMailMode){
						findViewById(R.id.linear_member_key).setVisibility(View.GONE);
					}
					if(useMemberAuth){
						setViewMemberAuth();
					}

					break;
				case R.id.btn_data:
					// Right tab: mode becomes data_mode, which is RESTORE or BACKUP. Withdrawal
					// and card are hidden, and in no-mail mode the key row comes back for a
					// restore, because there the cd is the key that identifies the account.
					setShapeBackColor(FileManager.RIGHT,view,true,getResources().getInteger(R.integer.radius));
					setColor(txt_data,true);
					setShapeBackColor(FileManager.LEFT,btn_insert,false,getResources().getInteger(R.integer.radius));
					setColor(txt_insert,false);
					txt_header.setText(head_data_str);
					txt_data.setText(btn_backup_nm);
					txt_footer.setText(btn_backup_nm);
					btn_withdrawal.setVisibility(View.GONE);
					mode = data_mode;

					findViewById(R.id.btn_card).setVisibility(View.GONE);
					
					if(mode == RESTORE && isNoMailMode){findViewById(R.id.linear_member_key).setVisibility(View.VISIBLE);}
					if(useMemberAuth){
						setViewMemberAuth();
					}
					
					break;
				case R.id.btn_footer:
					
					// A QUESTION or PWUPD left over from a declined confirmation is turned back
					// into the matching tab mode, so a footer press after a declined dialog
					// submits the tab's action instead.
					if(mode == QUESTION){
						
						mode = RESTORE;	
					}
					
					if(mode == PWUPD){
						
						mode = UPDATA;	
					}
					
					key = null;
					String nickname        	= null,
								 birthday       = null,
								 tel			= null,
								 zipcode		= null,
								 restore		= null;
					
					String address			= null;
					String address_sub 		= null;

					// The key comes from the edit field where the user types it (INSERT, RESTORE)
					// and from the read-only label otherwise. In no-mail mode a new registration
					// sends an empty key, and the handler uses the member_id from the reply
					// instead.
					if(mode == INSERT||mode == RESTORE){key = edt_member_key.getText().toString();}
					if(mode == UPDATA||mode == BACKUP)	{key = txt_member_key_update.getText().toString();}
					if(mode == INSERT && isNoMailMode){
						key = "";
					}

					validation = new Validation(this);

					// With a mail key, the key must be present and, for type 1, pass the mail
					// check and the length check with 100. In no-mail mode only a restore checks
					// its key, which is the cd, with blank, length-10 and numeric checks.
					if(!isNoMailMode) {
						validation.chkBlank(key,id_type);

						if(type == 1){
							validation.chkMail(key,id_type);
							validation.chkLeng(key, 100, "ID");
						}
					}
					else if (mode == RESTORE) {
						validation.chkBlank(key,getString(R.string.member_cd));
						validation.chkLeng(key, 10, getString(R.string.member_cd));
						validation.chkNum(key, getString(R.string.member_cd));
					}

					// Each following check runs only while getErrMsg is empty, so the warning
					// names the first failing field in screen order: nickname, birthday, gender,
					// zipcode, address, telephone, then segments.
					if(mode == INSERT||mode == UPDATA){



						// The nickname is checked for illegal characters and against a length of
						// 10 even when it is optional; a blank value is rejected only when it is
						// required.
						if(use_nickname == 1){

							if(edt_member_nickname.getText() != null){
								nickname = edt_member_nickname.getText().toString();
							}else{
								nickname = "";
							}

							String key_name = getString(R.string.member_nickname).replace(" ", "");

							if(isRequiredNickname && validation.getErrMsg().equals("")){validation.chkBlank(nickname,key_name);}
							if(validation.getErrMsg().equals("")){validation.chkIlliegalCharacter(nickname);}
							if(validation.getErrMsg().equals("")){validation.chkLeng(nickname, 10, key_name);}
						}

						if(validation.getErrMsg().equals("")){if(use_birthday == 1){

							if(txt_member_birthday_input.getText() != null){
								birthday = txt_member_birthday_input.getText().toString();
							}else{
								birthday = "";
							}

							// The "unknown" label set by the picker means no birthday, so it
							// becomes an empty string, which is what gets posted and what fails
							// the required check.
							if(birthday.equals(getString(R.string.btn_unknown))){

								birthday = "";
							}

							String key_name = getString(R.string.member_birthday).replace(" ", "");

							if(isRequiredBirthday && validation.getErrMsg().equals("")){validation.chkBlankSelect(birthday, key_name);}
						}}

						if(validation.getErrMsg().equals("")){if(use_gender == 1){

							String key_name = getString(R.string.member_gender).replace(" ", "");
							String chkOptionName = getString(R.string.btn_gender_unknown);
							int chkValue = UNKNOWN;


							// A required gender must differ from UNKNOWN, the value held until a
							// button is pressed.
							if(isRequiredGender && validation.getErrMsg().equals("")){validation.chkNonSelected(gender,chkValue,key_name,chkOptionName);}
						}}

						if(validation.getErrMsg().equals("")){if(use_zipcode == 1){

							if(edt_member_zipcode.getText() != null){
								zipcode = edt_member_zipcode.getText().toString();
							}else{
								zipcode = "";
							}

							String key_name = getString(R.string.member_zipcode).replace(" ", "");

							// Only the required-blank check happens here. Digits and the length of
							// 7 are checked in onFocusChange when the field loses focus.
							if(isRequiredZipcode && validation.getErrMsg().equals("")){validation.chkBlank(zipcode,key_name);}

						}}

						if(validation.getErrMsg().equals("")){if(use_address == 1){

							String key_name = getString(R.string.member_address).replace(" ", "");

							// With addressType 2 the prefix comes from the zipcode lookup label and
							// only the remainder (address_sub) is typed and checked. Otherwise the
							// whole address is typed into one field.
							if(addressType == 2){

								if(txt_member_address1.getText() != null){
									address = txt_member_address1.getText().toString();
								}else{
									address = "";
								}

								if(edt_member_address.getText() != null){
									address_sub = edt_member_address.getText().toString();
								}else{
									address_sub = "";
								}

								if(validation.getErrMsg().equals("")){validation.chkIlliegalCharacter(address_sub);}

								if(validation.getErrMsg().equals("")){validation.chkLeng(address_sub, 100, key_name);}

								if(isRequiredAddress&& validation.getErrMsg().equals("")){validation.chkBlank(address_sub,key_name);}
							}else{

								if(edt_member_address.getText() != null){
									address = edt_member_address.getText().toString();
								}else{
									address = "";
								}

								if(validation.getErrMsg().equals("")){validation.chkIlliegalCharacter(address);}
								if(validation.getErrMsg().equals("")){validation.chkLeng(address, 100, key_name);}

								if(isRequiredAddress && validation.getErrMsg().equals("")){validation.chkBlank(address,key_name);}
							}
						}}

						if(validation.getErrMsg().equals("")){if(use_tel == 1){

							if(edt_member_tel.getText() != null){
								tel = edt_member_tel.getText().toString();
							}else{
								tel = "";
							}

							String key_name = getString(R.string.member_tel).replace(" ", "");

							if(isRequiredTel && validation.getErrMsg().equals("")){validation.chkBlank(tel,key_name);}
							if(validation.getErrMsg().equals("")){validation.chkTel(tel ,key_name);}
						}}

						if(validation.getErrMsg().equals("")){if(item.getParse_segments() != null){

							// For each required section an untouched label (tag "-1") counts as
							// blank. The loop stops at the first section that leaves an error.
							for (int index = 0; index < textSegmentList.length; index++) {
								if(textSegmentList[index] != null){
									String segment_select = textSegmentList[index].getTag().toString();

									ParseSection section = item.getParse_segments().getSegment_section().get(index);

									if(section.getRequired()!=null && section.getRequired().equals("1")) {
										if (segment_select.equals("-1")) {
											segment_select = "";
										}
										validation.chkBlankSelect(segment_select, section.getSection_name());
									}
									if(!validation.getErrMsg().equals("")){
										break;
									}
								}
							}
						}}

					}

					// A restore also needs the restore key. Under member auth its error message
					// uses the member-auth title for that field.
					if(mode == RESTORE){

						if(edt_member_restore.getText() != null){
							restore = edt_member_restore.getText().toString();
						}else{
							restore = "";
						}

					     String title_restore = getString(R.string.member_restore);
						if(useMemberAuth) {
							title_restore = getString(R.string.MEM_CONT_RESTORE_TITLE_L);
						}

						if(validation.getErrMsg().equals("")){validation.chkBlank(restore, title_restore);}
					}

					if(validation.getErrMsg().equals("")){

						msg = getString(R.string.chk_member_insert_message);
						title  = getString(R.string.chk_member_insert_title);

						if(useMemberAuth){
							title  = getString(R.string.MEMBER_RGT_TITLE_L);
							msg  = getString(R.string.MEMBER_RGT_MSG_L);
						}

						// Cleared first, so only the keys set below are posted for this request.
						postData.clear();
						postData.put("a", getString(R.string.a));
						postData.put("b", getString(R.string.b));
						postData.put("c", key);
						postData.put("g", String.valueOf(mode));
						// d, e and f are set only when their fields are in use. For absent keys
						// getMapData later returns null, and that null is what the handler stores
						// in member.
						if(nickname != null){postData.put("d", nickname);}
						if(birthday != null){postData.put("e", birthday);}
						if(use_gender == 1){postData.put("f", String.valueOf(gender));}

						String check_1 = "1",
									check_2 = "1";

						// For mail keys the two mail opt-in boxes are posted as "1" or "0" in h
						// and i; no-mail mode then overwrites both with empty strings.
						if(type == 1){

							if(chk_mail_special.isChecked()){check_1 = "1";}else{check_1 = "0";}
							if(chk_mail_info.isChecked()){check_2 = "1";}else{check_2 = "0";}

							postData.put("h", check_1);
							postData.put("i", check_2);
						}

						if(isNoMailMode) {
							postData.put("h", "");
							postData.put("i", "");
						}

						// A restore reuses "d" for the restore key instead of a nickname.
						if(mode == RESTORE){postData.put("d", restore);}

						// The chosen segment keys are joined with commas in section order, and
						// sections with nothing chosen are skipped. With picks only in sections 0
						// and 2, "j" holds the two keys separated by one comma; with no picks it
						// is empty.
						String parse_segment = "";

						ParseSegments parse_segments = item.getParse_segments();
				 
						if (parse_segments != null) {
							for (int index = 0; index < textSegmentList.length; index++) {
								if (textSegmentList[index] != null) {
									int segment_index = Integer.parseInt(textSegmentList[index].getTag().toString());
									if (segment_index != -1) {
										if (!parse_segment.equals("")) {
											parse_segment += ",";
										}
										parse_segment += item.getParse_segments().getSegment_section().get(index).getSegment_list().get(segment_index).getSegment_key();
									}
								}
							}
						}

						postData.put("j", parse_segment);

						// A code set during this session wins. Otherwise the code part of the
						// stored "<mode>@<code>" line is used, but only when the line splits into
						// exactly two parts and the code is not empty.
						if(!introduceCode.equals("")){
							postData.put("k",introduceCode);
						}else{
							if(filemanager.fileExists(getString(R.string.introduce_data))){

								ArrayList<String> introduce = filemanager.getStringToText(getString(R.string.introduce_data));
								if(introduce != null && introduce.size() > 0 && !introduce.get(0).equals("")){
									String[] type_tmp = introduce.get(0).split("@");

									if(type_tmp.length == 2 && !type_tmp[1].equals("")){

										postData.put("k",type_tmp[1]);
									}
								}
							}
						}

						if(use_address == 1){

							postData.put("l",address);

						}
						if(use_tel == 1){

							postData.put("m",tel);
						}


						// Register and update also send the push registration in n, o and p, plus
						// the zipcode and the address remainder. A restore puts the same
						// registration into e, f and g, which replaces the mode value that was in
						// g.
						if(mode == INSERT||mode == UPDATA){

							postData.put("n", "a");
							postData.put("o", getString(R.string.push_regist_type));
							postData.put("p", getRegistrationId());

							postData.put("q", zipcode);
							if(address_sub != null){
								postData.put("r", address_sub);
							}
						}else if(mode == RESTORE){
							postData.put("e", "a");
							postData.put("f", getString(R.string.push_regist_type));
							postData.put("g", getRegistrationId());
						}

						if(mode == UPDATA){
							title  = getString(R.string.chk_member_update_title);
							msg  = getString(R.string.chk_member_update_message);

							if(useMemberAuth){
								title  = getString(R.string.MEMBER_UPD_TITLE_L);
								msg  = getString(R.string.MEMBER_UPD_MSG_L);
							}
						}
						// Under member auth a backup replaces "d" with the push registration id.
						if(mode == BACKUP){
							title  = getString(R.string.chk_member_backip_title);
							msg  = getString(R.string.chk_member_backup_message);

							if(useMemberAuth){
								title  = getString(R.string.MEMBER_BK_TITLE_L);
								msg  = getString(R.string.MEMBER_BK_MSG_L);

								postData.put("d", getRegistrationId());
							}
						}

						// with member auth the restore request is sent without a confirmation dialog
						boolean isRestore = false;
						// For a restore under member auth the title becomes null, so the check
						// below sends the request without a dialog.
						if(mode == RESTORE){
							title  = getString(R.string.chk_member_restore_title);
							msg  = getString(R.string.chk_member_restore_message);
							if(useMemberAuth){
								isRestore = true;
								title  = null;
								msg  = null;
							}
						}

						// Declares the reply tags run() must extract. The handler reads exactly
						// these, so any tag it uses must also be added here for the right modes:
						// restore asks for the full profile, and insert and restore also ask for
						// member-type data.
						xmlTag.clear();
						xmlTag.put("result", "");
						url = getString(R.string.xml_member);
						if((mode == INSERT)||(mode == UPDATA)||(mode == RESTORE)){xmlTag.put("cd", "");}
						if(mode == BACKUP){
							xmlTag.put("check_key","");
							url = getString(R.string.xml_member_backup);
						}
						if(mode == RESTORE){
							xmlTag.put("id","");
							xmlTag.put("name","");
							xmlTag.put("birthday","");
							xmlTag.put("gender","");
							xmlTag.put("point","");
							xmlTag.put("address","");
							xmlTag.put("tel","");
							xmlTag.put("is_special","");
							xmlTag.put("is_info","");
							url = getString(R.string.xml_member_restore);
						}
						if((mode == INSERT)||(mode == RESTORE)){

							xmlTag.put("upd_date","");
							xmlTag.put("sub_cd","");
							xmlTag.put("type_name","");
							xmlTag.put("threshold","");
							xmlTag.put("member_img_url","");
							xmlTag.put("introduction_cd","");
						}
						if(mode == INSERT){xmlTag.put("point","");}
						if(isNoMailMode) {
							if((mode == INSERT)||(mode == UPDATA)){
								xmlTag.put("member_id", "");
							}
						}

						if(useMemberAuth) {

							if(useCsDelight) {
								xmlTag.put("card_number", "");
							}

							xmlTag.put("is_temp", "");
							xmlTag.put("zipcode", "");
							xmlTag.put("address_sub", "");
						}

						// Every mode that has a title is confirmed first. Only a member-auth
						// restore has none, and it is sent straight through startLogin.
						if(title != null && !title.equals("")) {
							dialogCheck(title,msg);
						}else{
							if(isRestore){
								startLogin();
							}
						}
					}else{
						
						dialogWarning(validation.getErrMsg());
					}

					break;
				case R.id.btn_popup_close:

					// Closing the backup popup asks for confirmation, then fades the popup out and
					// finishes the screen. No-mail mode words the message around the member cd.
					if(!isNoMailMode) {
						dialogCheckEnd(getString(R.string.chk_member_result_backup_title),getString(R.string.chk_member_result_backup),POP);
					}else {
						dialogCheckEnd(getString(R.string.chk_member_result_backup_title),getString(R.string.member_cd)+getString(R.string.chk_member_result_backup_nouse_mail),POP);
					}

					break;

				default:
					break;
			}
		
		// Footer and privacy clicks are skipped: the footer's effect arrives with the reply, and
		// the privacy branch may already have finished the screen.
		if(view.getId() != R.id.btn_footer && view.getId() != R.id.btn_privacy_policy){
			setDisplayView(mode);
		}
		
	}



	/**
	 * Builds and sizes the whole form from item and member state. It must run after the use_*,
	 * required and mode flags are known. It is the only place where the view fields are assigned,
	 * so later code relies on the fields of enabled sections being non-null.
	 */
	private void setView(){
	

		head_insert_str = getString(R.string.member_header_insert);
		head_data_str = getString(R.string.member_header_restore);
		btn_insert_nm = getString(R.string.btn_insert);
		btn_backup_nm = getString(R.string.btn_restore);

		// A member with an ID is registered, so the tabs start as update and backup instead of
		// register and restore.
		if(member != null && member.getId() != null){

			mode = UPDATA;
			head_insert_str = getString(R.string.member_header_update);
			head_data_str = getString(R.string.member_header_backup);
			btn_insert_nm = getString(R.string.btn_update);
			btn_backup_nm = getString(R.string.btn_backup);

			insert_mode = UPDATA;
			data_mode = BACKUP;
		}

		// Layout widths come from the display width. With 1080 px: maxWidth is 980, the card
		// button floor(980/6)=163, and each of the two footer columns (980-163)/2=408.
		int maxWidth = filemanager.getDisplayWidth() - LISTMARGIN;
		int btnWidth;
		int btnGoodsSize = 0;
		int btnColumn;

		RelativeLayout wrapper = (RelativeLayout) findViewById(R.id.wrap);
		wrapper.setBackgroundColor(Color.parseColor(item.getBg_color()));

		// The title and footer bars each take 7% of the display height, which is 134 px on a
		// display 1920 px tall.
		RelativeLayout.LayoutParams hederParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (filemanager.getDisplayHeight() * 0.07));
		hederParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		RelativeLayout title_bar = (RelativeLayout) findViewById(R.id.title_bar);

		title_bar.setLayoutParams(hederParams);
		title_bar.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));

		RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (filemanager.getDisplayHeight() * 0.07));
		footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		LinearLayout footer = (LinearLayout) findViewById(R.id.footer_bar);

		footer.setLayoutParams(footerParams);
		footer.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(item.getName());
		title.setTextColor(Color.parseColor(item.getTitle_color()));

		title.setMaxLines(1);

		// The privacy button is 30% of maxWidth, 294 px at 980, and its text size is 9% of that
		// width, 26 px.
		btnGoodsSize = (int)(maxWidth * 0.3);
		RelativeLayout.LayoutParams btnPrivacyPolicyParams = new RelativeLayout.LayoutParams(btnGoodsSize, LayoutParams.WRAP_CONTENT);
		btnPrivacyPolicyParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnPrivacyPolicyParams.addRule(RelativeLayout.CENTER_VERTICAL);
		btnPrivacyPolicyParams.setMargins(0, 0, 10, 0);

		LinearLayout btn_privacy_policy = (LinearLayout) findViewById(R.id.btn_privacy_policy);
		btn_privacy_policy.setLayoutParams(btnPrivacyPolicyParams);
		btn_privacy_policy.setOnClickListener(this);
		// The privacy button shows only when the item has both a privacy title and a privacy
		// detail.
		if(item.getPrivacy_title() != null &&item.getPrivacy_detail() != null) {
			btn_privacy_policy.setVisibility(View.VISIBLE);
		}

		TextView txt_privacy_policy = (TextView) findViewById(R.id.txt_privacy_policy);
		txt_privacy_policy.setTextColor(Color.parseColor(item.getColor()));
		txt_privacy_policy.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(maxWidth * 0.3 * 0.09));

		filemanager.setGradation(FileManager.ROUNDNESS, txt_privacy_policy, 5, item.getTitle_bg_color(),getResources().getInteger(R.integer.btn_gradation_area),getResources().getInteger(R.integer.btn_gradation_value));

		btnWidth = (int) Math.floor(maxWidth / 6.0);
		LinearLayout.LayoutParams btnCardParams = new LinearLayout.LayoutParams(btnWidth, LayoutParams.WRAP_CONTENT);
		btnCardParams.setMargins(0, 0, 10, 0);
		btn_card = (LinearLayout) findViewById(R.id.btn_card);
		btn_card.setLayoutParams(btnCardParams);
		btn_card.setOnClickListener(this);

		if(mode == UPDATA){btn_card.setVisibility(View.VISIBLE);}

		btnColumn = (maxWidth - btnWidth) / 2;
		LinearLayout.LayoutParams btnFooterParams = new LinearLayout.LayoutParams(btnColumn, LayoutParams.WRAP_CONTENT);
		btnFooterParams.setMargins(0, 0, 10, 0);
		btn_footer = (LinearLayout) findViewById(R.id.btn_footer);
		btn_footer.setLayoutParams(btnFooterParams);
		btn_footer.setOnClickListener(this);

		txt_footer = (TextView) findViewById(R.id.txt_footer);
		txt_footer.setTextColor(Color.parseColor(item.getColor()));
		filemanager.setGradation(FileManager.ROUNDNESS, txt_footer, 5, item.getTitle_bg_color(),getResources().getInteger(R.integer.btn_gradation_area),getResources().getInteger(R.integer.btn_gradation_value));

		LinearLayout.LayoutParams btnWithdrawalParams = new LinearLayout.LayoutParams(btnColumn, LayoutParams.WRAP_CONTENT);
		btnWithdrawalParams.setMargins(10, 0, 0, 0);
		btn_withdrawal = (LinearLayout) findViewById(R.id.btn_withdrawal);
		btn_withdrawal.setLayoutParams(btnWithdrawalParams);
		btn_withdrawal.setOnClickListener(this);

		if(mode == UPDATA){btn_withdrawal.setVisibility(View.VISIBLE);}

		txt_withdrawal = (TextView) findViewById(R.id.txt_withdrawal);
		txt_withdrawal.setTextColor(Color.parseColor(item.getColor()));
		filemanager.setGradation(FileManager.ROUNDNESS, txt_withdrawal, 5, item.getTitle_bg_color(),getResources().getInteger(R.integer.btn_gradation_area),getResources().getInteger(R.integer.btn_gradation_value));

		LinearLayout content = (LinearLayout) findViewById(R.id.member_content);

		content.setBackgroundColor(Color.parseColor(item.getBg_color()));

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(maxWidth, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		LinearLayout linear_header = (LinearLayout) findViewById(R.id.header_toggle);
		linear_header.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams relativeParams;

		btn_insert = (LinearLayout) findViewById(R.id.btn_insert);
		btn_insert.setOnClickListener(this);

		txt_insert = (TextView)findViewById(R.id.txt_insert);
		txt_insert.setTextColor(Color.parseColor(item.getColor()));
		setShapeBackColor(FileManager.LEFT,btn_insert,true,getResources().getInteger(R.integer.radius));
		setColor(txt_insert,true);

		btn_data = (LinearLayout) findViewById(R.id.btn_data);
		btn_data.setOnClickListener(this);

		txt_data = (TextView)findViewById(R.id.txt_data);
		txt_data.setTextColor(Color.parseColor(item.getColor()));
		setShapeBackColor(FileManager.RIGHT,btn_data,false, getResources().getInteger(R.integer.radius));
		setColor(txt_data,false);

		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(50, 10, 0, 0);
		txt_header = (TextView) findViewById(R.id.txt_header);
		txt_header.setTextColor(Color.parseColor(item.getColor()));
		txt_header.setLayoutParams(layoutParams);


		LinearLayout.LayoutParams btnContSetMailParams = new LinearLayout.LayoutParams(btnColumn, LayoutParams.WRAP_CONTENT);
		btnContSetMailParams.setMargins(0, 0, 10, 0);
		btn_cont_upd_mail = (LinearLayout) findViewById(R.id.btn_cont_upd_mail);
		btn_cont_upd_mail.setLayoutParams(btnContSetMailParams);
		btn_cont_upd_mail.setOnClickListener(this);


		txt_cont_upd_mail = (TextView)findViewById(R.id.txt_cont_upd_mail);
		txt_cont_upd_mail.setTextColor(Color.parseColor(item.getColor()));
		filemanager.setGradation(FileManager.ROUNDNESS, txt_cont_upd_mail, 5, item.getTitle_bg_color(),getResources().getInteger(R.integer.btn_gradation_area),getResources().getInteger(R.integer.btn_gradation_value));

		LinearLayout.LayoutParams btnContUpdParams = new LinearLayout.LayoutParams(btnColumn, LayoutParams.WRAP_CONTENT);
		btnContUpdParams.setMargins(10, 0, 0, 0);
		btn_cont_upd_pass = (LinearLayout) findViewById(R.id.btn_cont_upd_pass);
		btn_cont_upd_pass.setLayoutParams(btnContUpdParams);
		btn_cont_upd_pass.setOnClickListener(this);

		txt_cont_upd_pass = (TextView)findViewById(R.id.txt_cont_upd_pass);
		txt_cont_upd_pass.setTextColor(Color.parseColor(item.getColor()));
		filemanager.setGradation(FileManager.ROUNDNESS, txt_cont_upd_pass, 5, item.getTitle_bg_color(),getResources().getInteger(R.integer.btn_gradation_area),getResources().getInteger(R.integer.btn_gradation_value));





		String intputKeyName;
		int intputKeyType;

		// Key label and input type: an ID text field by default, cd digits in no-mail mode, and
		// type 2 overrides both with a numeric key.
		id_type = getString(R.string.member_key_id);
		intputKeyName = getString(R.string.member_key_hint_id);
		intputKeyType = InputType.TYPE_CLASS_TEXT;

		if(isNoMailMode == true) {
			id_type = getString(R.string.member_cd);
			intputKeyName = getString(R.string.member_cd) +"を入力";
			intputKeyType = InputType.TYPE_CLASS_NUMBER;
		}

		if (type == 2) {
			id_type = getString(R.string.member_key_number);
			intputKeyName = getString(R.string.member_key_hint_num);
			intputKeyType = InputType.TYPE_CLASS_NUMBER;
		}

		relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		relativeParams.setMargins(50, 10, 0, 0);
		txt_member_key = (TextView) findViewById(R.id.txt_member_key);

		// The key label carries the required mark only while no cd exists; afterRegist removes it
		// after registration.
		setRequired(member == null || member.getCd() == null, txt_member_key, id_type);

		txt_member_key.setTextColor(Color.parseColor(item.getColor()));
		txt_member_key.setLayoutParams(relativeParams);

		relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		relativeParams.setMargins(0, 10, 50, 0);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.relative_member_key);
		txt_member_cd = (TextView) findViewById(R.id.txt_member_cd);
		if(member != null && member.getCd() != null){
			txt_member_cd.setText(getString(R.string.member_cd)+"."+member.getCd());
		}
		txt_member_cd.setTextColor(Color.parseColor(item.getColor()));
		txt_member_cd.setLayoutParams(relativeParams);
		txt_member_cd.setVisibility(View.INVISIBLE);
		if(mode == UPDATA){txt_member_cd.setVisibility(View.VISIBLE);}

		layoutParams = new LinearLayout.LayoutParams(maxWidth, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		edt_member_key = (EditText) findViewById(R.id.edt_member_key);
		edt_member_key.setLayoutParams(layoutParams);
		edt_member_key.setHint(intputKeyName);
		edt_member_key.setInputType(intputKeyType);

		// Mail keys also get the mail character filter.
		if(type == 1){
			edt_member_key.setFilters(new InputFilter[] { new mailFilter() });
		}

		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(50, 10, 0, 0);
		txt_member_key_update = (TextView) findViewById(R.id.txt_member_key_update);
		if(member != null && member.getId() != null){
			txt_member_key_update.setText(member.getId());
		}
		txt_member_key_update.setTextColor(Color.parseColor(item.getColor()));
		txt_member_key_update.setLayoutParams(layoutParams);

		// Registered members see their ID as a read-only label instead of the edit field.
		if(mode == UPDATA){edt_member_key.setVisibility(View.GONE);txt_member_key_update.setVisibility(View.VISIBLE);}

		// In no-mail mode the key row is hidden and a second cd label is shown for registered
		// members only.
		if(isNoMailMode) {
			findViewById(R.id.linear_member_key).setVisibility(View.GONE);

			relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			relativeParams.setMargins(0, 10, 50, 0);
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.relative_member_key);
			TextView txt_member_cd2 = (TextView) findViewById(R.id.txt_member_cd2);
			if(member != null && member.getCd() != null){
				txt_member_cd2.setText(getString(R.string.member_cd)+"."+member.getCd());
			}
			txt_member_cd2.setTextColor(Color.parseColor(item.getColor()));
			txt_member_cd2.setLayoutParams(relativeParams);
			if(mode == UPDATA){
				txt_member_cd2.setVisibility(View.VISIBLE);
			}else{
				txt_member_cd2.setVisibility(View.GONE);
			}
		}else{
			findViewById(R.id.txt_member_cd2).setVisibility(View.GONE);
		}

		if(use_nickname == 1){

			linear_member_nickname = (LinearLayout) findViewById(R.id.linear_member_nickname);
			linear_member_nickname.setVisibility(View.VISIBLE);

			relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			relativeParams.setMargins(50, 10, 0, 0);
			TextView txt_member_nickname = (TextView) findViewById(R.id.txt_member_nickname);
			txt_member_nickname.setTextColor(Color.parseColor(item.getColor()));
			txt_member_nickname.setLayoutParams(relativeParams);

			setRequired(isRequiredNickname, txt_member_nickname, getString(R.string.member_nickname));

			if(isNoMailMode){
				layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(50, 0, 0, 0);
				findViewById(R.id.edt_member_nickname_view).setLayoutParams(layoutParams);
			}

			layoutParams = new LinearLayout.LayoutParams(maxWidth, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			edt_member_nickname = (EditText) findViewById(R.id.edt_member_nickname);
			edt_member_nickname.setLayoutParams(layoutParams);

			if(mode == UPDATA){

				if(member != null && member.getName() != null){
					edt_member_nickname.setText(member.getName());
				}
			}
		}

		if (use_zipcode == 1) {

			linear_member_zipcode = (LinearLayout) findViewById(R.id.linear_member_zipcode);
			linear_member_zipcode.setVisibility(View.VISIBLE);

			layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(50, 10, 0, 0);
			txt_member_zipcode = (TextView)findViewById(R.id.txt_member_zipcode);
			txt_member_zipcode.setTextColor(Color.parseColor(item.getColor()));
			txt_member_zipcode.setLayoutParams(layoutParams);

			setRequired(isRequiredZipcode, txt_member_zipcode, getString(R.string.member_zipcode));

			layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.LEFT;
			layoutParams.setMargins(50, 0, 0, 0);

			edt_member_zipcode = (EditText) findViewById(R.id.edt_member_zipcode);
			edt_member_zipcode.setLayoutParams(layoutParams);
			// Losing focus on the zipcode triggers validation and the address lookup in
			// onFocusChange.
			edt_member_zipcode.setOnFocusChangeListener(this);

			if(mode == UPDATA) {

				if (member != null && member.getZipcode() != null) {
					edt_member_zipcode.setText(member.getZipcode());
				}
			}

		}

		if(use_address == 1){

			linear_member_address = (LinearLayout) findViewById(R.id.linear_member_address);
			linear_member_address.setVisibility(View.VISIBLE);

			layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(50, 10, 0, 0);
			TextView txt_member_address = (TextView)findViewById(R.id.txt_member_address);
			txt_member_address.setTextColor(Color.parseColor(item.getColor()));
			txt_member_address.setLayoutParams(layoutParams);

			setRequired(isRequiredAddress, txt_member_address, getString(R.string.member_address));

			layoutParams = new LinearLayout.LayoutParams(maxWidth, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

			edt_member_address = (EditText) findViewById(R.id.edt_member_address);
			edt_member_address.setLayoutParams(layoutParams);

			txt_member_address1 = (TextView)findViewById(R.id.txt_member_address1);
			txt_member_address1.setLayoutParams(layoutParams);

			// Address type 2 shows the lookup result in a separate label above a two-line
			// remainder field. Otherwise one three-line field holds the whole address, and the
			// lookup writes into that field.
			if(addressType == 2){

				txt_member_address1.setVisibility(View.VISIBLE);
				edt_member_address.setLines(2);
			}else{

				txt_member_address1.setVisibility(View.GONE);
				edt_member_address.setLines(3);
			}

			// Text wraps instead of scrolling sideways, and the keyboard's action key moves to the
			// next field.
			edt_member_address.setHorizontallyScrolling(false);
			edt_member_address.setImeOptions(EditorInfo.IME_ACTION_NEXT);

			if(mode == UPDATA) {

				if (member != null) {

					String address = "";
					String address_sub = "";

					if(member.getAddress() != null){
						address = member.getAddress();
					}

					if(member.getAddress_sub() != null){
						address_sub = member.getAddress_sub();
					}

					if(addressType == 2){
						txt_member_address1.setText(address);
						edt_member_address.setText(address_sub);
					}else{
						edt_member_address.setText(address);
					}
				}
			}
		}

		if(use_tel == 1){

			linear_member_tel = (LinearLayout) findViewById(R.id.linear_member_tel);
			linear_member_tel.setVisibility(View.VISIBLE);

			layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(50, 10, 0, 0);
			TextView txt_member_tel = (TextView)findViewById(R.id.txt_member_tel);
			txt_member_tel.setTextColor(Color.parseColor(item.getColor()));
			txt_member_tel.setLayoutParams(layoutParams);

			setRequired(isRequiredTel, txt_member_tel, getString(R.string.member_tel));

			layoutParams = new LinearLayout.LayoutParams(maxWidth, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			edt_member_tel = (EditText) findViewById(R.id.edt_member_tel);
			edt_member_tel.setLayoutParams(layoutParams);

			// swallow the enter key so the phone field stays single line
			edt_member_tel.setOnKeyListener(new View.OnKeyListener() {

			    public boolean onKey(View v, int keyCode, KeyEvent event) {

			        if ((event.getAction() == KeyEvent.ACTION_DOWN)&&
			                    (keyCode == KeyEvent.KEYCODE_ENTER)) {

			            return true;
			        }
			        return false;
			    }
			});

			if(mode == UPDATA) {

				if (member != null && member.getTel() != null) {
					edt_member_tel.setText(member.getTel());
				}
			}
		}

		if(use_birthday == 1){

			linear_member_birthday = (LinearLayout) findViewById(R.id.linear_member_birthday);
			linear_member_birthday.setVisibility(View.VISIBLE);

			relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			relativeParams.setMargins(50, 10, 0, 0);
			TextView txt_member_birthday = (TextView) findViewById(R.id.txt_member_birthday);
			txt_member_birthday.setTextColor(Color.parseColor(item.getColor()));
			txt_member_birthday.setLayoutParams(relativeParams);

			setRequired(isRequiredBirthday, txt_member_birthday, getString(R.string.member_birthday));

			Button btn_birthday = (Button) findViewById(R.id.btn_member_birthday);
			btn_birthday.setOnClickListener(this);

			relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			relativeParams.setMargins(0, 10, 50, 0);
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.relative_member_birthday);
			txt_member_birthday_input = (TextView) findViewById(R.id.txt_member_birthday_input);
			txt_member_birthday_input.setTextColor(Color.parseColor(item.getColor()));
			txt_member_birthday_input.setLayoutParams(relativeParams);

			// The birthday starts as the "unknown" label; isClearBirthday follows whether a real
			// date is shown.
			txt_member_birthday_input.setText(getText(R.string.btn_unknown));

			isClearBirthday = true;
			if(mode == UPDATA) {

				// A stored birthday in hyphenated form is split into three parts and shown with
				// the 年, 月 and 日 markers; a hyphenated value without exactly three parts is shown
				// unchanged. A value that already contains 年 is shown as it is.
				if(member != null && member.getBirthday() != null && !member.getBirthday().equals("") && member.getBirthday().contains("-")){
					String birthdayString = member.getBirthday();
					String[] birthday = member.getBirthday().split("-");

					if(birthday.length == 3) {
						 birthdayString = birthday[0] +"年"+ birthday[1]+"月"+birthday[2]+"日";
					}

					txt_member_birthday_input.setText(birthdayString);
					isClearBirthday = false;
				}
				if(member != null && member.getBirthday() != null && !member.getBirthday().equals("") && member.getBirthday().contains("年")){
					txt_member_birthday_input.setText(member.getBirthday());
					isClearBirthday = false;
				}
			}
		}

		if(use_gender == 1){

			linear_member_gender = (LinearLayout) findViewById(R.id.linear_member_gender);
			linear_member_gender.setVisibility(View.VISIBLE);

			relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			relativeParams.setMargins(50, 10, 0, 0);
			TextView txt_member_gender = (TextView) findViewById(R.id.txt_member_gender);
			txt_member_gender.setTextColor(Color.parseColor(item.getColor()));
			txt_member_gender.setLayoutParams(relativeParams);

			setRequired(isRequiredGender, txt_member_gender, getString(R.string.member_gender));

			relativeParams = new RelativeLayout.LayoutParams((int) (maxWidth * 0.6), LayoutParams.WRAP_CONTENT);
			relativeParams.setMargins(0, 10, 50, 0);
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.relative_member_gender);
			LinearLayout btnGenderController = (LinearLayout) findViewById(R.id.gender_toggle);
			btnGenderController.setLayoutParams(relativeParams);

			// The INDEX resources decide which layout slot each gender occupies, and the VALUE
			// resources decide the number posted for it. The unknown button starts selected.
			int btnMan = getGenderId(R.string.MEMBER_GENDER_INDEX_M,false);
			int btnWoman = getGenderId(R.string.MEMBER_GENDER_INDEX_F,false);
			int btnUnknown = getGenderId(R.string.MEMBER_GENDER_INDEX_O,false);

			int txtMan = getGenderId(R.string.MEMBER_GENDER_INDEX_M,true);
			int txtWoman = getGenderId(R.string.MEMBER_GENDER_INDEX_F,true);
			int txtUnknown = getGenderId(R.string.MEMBER_GENDER_INDEX_O,true);

			// These resource values replace the initial 0, 1 and 2, and every later gender
			// comparison uses them.
			MAN = Integer.parseInt(getString(R.string.MEMBER_GENDER_VALUE_M));
			WOMAN = Integer.parseInt(getString(R.string.MEMBER_GENDER_VALUE_F));
			UNKNOWN = Integer.parseInt(getString(R.string.MEMBER_GENDER_VALUE_O));

			btn_man = (LinearLayout) findViewById(btnMan);
			btn_man.setOnClickListener(this);

			txt_man = (TextView)findViewById(txtMan);
			txt_man.setText(getString(R.string.btn_man));
			txt_man.setTextColor(Color.parseColor(item.getColor()));

			setShapeBackColor(getGenderBtnType(R.string.MEMBER_GENDER_INDEX_M),btn_man,false,getResources().getInteger(R.integer.radius));
			setColor(txt_man,false);

			btn_woman = (LinearLayout) findViewById(btnWoman);
			btn_woman.setOnClickListener(this);

			txt_woman = (TextView)findViewById(txtWoman);
			txt_woman.setText(getString(R.string.btn_woman));
			txt_woman.setTextColor(Color.parseColor(item.getColor()));

			setShapeBackColor(getGenderBtnType(R.string.MEMBER_GENDER_INDEX_F),btn_woman,false, getResources().getInteger(R.integer.radius));
			setColor(txt_woman,false);

			btn_unknown = (LinearLayout) findViewById(btnUnknown);
			btn_unknown.setOnClickListener(this);

			txt_unknown = (TextView)findViewById(txtUnknown);
			txt_unknown.setText(getString(R.string.btn_gender_unknown));
			txt_unknown.setTextColor(Color.parseColor(item.getColor()));

			setShapeBackColor(getGenderBtnType(R.string.MEMBER_GENDER_INDEX_O),btn_unknown,true,getResources().getInteger(R.integer.radius));
			setColor(txt_unknown,true);

			if(mode == UPDATA) {

				if(member != null && member.getGender() != null){

					// The stored gender goes through Integer.parseInt, then the matching button is
					// highlighted; any value that is neither MAN nor WOMAN highlights unknown.
					gender = Integer.parseInt(member.getGender());

					if(gender == MAN){

						setShapeBackColor(getGenderBtnType(R.string.MEMBER_GENDER_INDEX_M),btn_man,true,getResources().getInteger(R.integer.radius));
						setColor(txt_man,true);
						setShapeBackColor(getGenderBtnType(R.string.MEMBER_GENDER_INDEX_F),btn_woman,false,getResources().getInteger(R.integer.radius));
						setColor(txt_woman,false);
						setShapeBackColor(getGenderBtnType(R.string.MEMBER_GENDER_INDEX_O),btn_unknown,false,getResources().getInteger(R.integer.radius));
						setColor(txt_unknown,false);

					}else if(gender == WOMAN){

						setShapeBackColor(FileManager.LEFT,btn_man,false,getResources().getInteger(R.integer.radius));
						setColor(txt_man,false);
						setShapeBackColor(FileManager.SQUARE,btn_woman,true,getResources().getInteger(R.integer.radius));
						setColor(txt_woman,true);
						setShapeBackColor(FileManager.RIGHT,btn_unknown,false,getResources().getInteger(R.integer.radius));
						setColor(txt_unknown,false);
					}else{

						setShapeBackColor(FileManager.LEFT,btn_man,false,getResources().getInteger(R.integer.radius));
						setColor(txt_man,false);
						setShapeBackColor(FileManager.SQUARE,btn_woman,false,getResources().getInteger(R.integer.radius));
						setColor(txt_woman,false);
						setShapeBackColor(FileManager.RIGHT,btn_unknown,true,getResources().getInteger(R.integer.radius));
						setColor(txt_unknown,true);
					}
				}
			}
		}

		// The card number row is built only when both CS Delight and member auth are on, and it
		// shows only when the member has a non-empty card number.
		if(useCsDelight && useMemberAuth) {
			relative_member_card_number = (RelativeLayout) findViewById(R.id.linear_member_card_number);

			btnWidth = maxWidth / 2;
			RelativeLayout.LayoutParams cardNumberParams = new RelativeLayout.LayoutParams(btnWidth, LayoutParams.WRAP_CONTENT);
			cardNumberParams.setMargins(50, 10, 0, 0);
			txt_member_card_number = (TextView) findViewById(R.id.txt_member_card_number);
			txt_member_card_number.setTextColor(Color.parseColor(item.getColor()));
			txt_member_card_number.setLayoutParams(cardNumberParams);

			RelativeLayout.LayoutParams cardNumberValParams = new RelativeLayout.LayoutParams(btnWidth, LayoutParams.WRAP_CONTENT);
			cardNumberValParams.setMargins(0, 10, 50, 0);
			cardNumberValParams.addRule(RelativeLayout.RIGHT_OF,R.id.txt_member_card_number);
			txt_member_card_number_val = (TextView)findViewById(R.id.txt_member_card_number_val);
			txt_member_card_number_val.setText(member.getCard_number());
			txt_member_card_number_val.setGravity(Gravity.RIGHT);
			txt_member_card_number_val.setLayoutParams(cardNumberValParams);

			if(member.getCard_number() != null && !member.getCard_number().equals("")){
				relative_member_card_number.setVisibility(View.VISIBLE);
			}
		}

		// Builds one row per section that has a cd: a rule line, the name (marked when required),
		// a picker button tagged with the section index, and a label for the choice.
		if (item.getParse_segments() != null) {
			linear_member_parse_segment = (LinearLayout) findViewById(R.id.linear_member_parse_segment);
			linear_member_parse_segment.setVisibility(View.VISIBLE);

			List<ParseSection> segment_section_list = item.getParse_segments().getSegment_section();

			textSegmentList = new TextView[segment_section_list.size()];
			segmentBtnList = new Button[segment_section_list.size()];

			for (int index = 0; index < segment_section_list.size(); index++) {
				if (segment_section_list.get(index) != null) {
					if (segment_section_list.get(index).getCd() != null) {
						LinearLayout.LayoutParams params_wrapper = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						params_wrapper.setMargins(0, filemanager.getPixel(10), 0, 0);
						LinearLayout ll_wrapper = new LinearLayout(this);
						ll_wrapper.setOrientation(LinearLayout.VERTICAL);
						ll_wrapper.setLayoutParams(params_wrapper);
						linear_member_parse_segment.addView(ll_wrapper);

						int base_line_thickness = filemanager.getPixel(1);
						LinearLayout.LayoutParams params_base_line = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, base_line_thickness);
						View view_base_line = new View(this);
						view_base_line.setBackgroundColor(Color.parseColor("#777777"));
						view_base_line.setLayoutParams(params_base_line);
						ll_wrapper.addView(view_base_line);

						LinearLayout.LayoutParams params_section = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						RelativeLayout content_section = new RelativeLayout(this);
						content_section.setPadding(0, filemanager.getPixel(10), 0, filemanager.getPixel(10));
						content_section.setLayoutParams(params_section);
						ll_wrapper.addView(content_section);

						int display_width = filemanager.getDisplayWidth();

						RelativeLayout.LayoutParams params_parse_section_name = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						params_parse_section_name.setMargins(50, 10, 0, 0);
						TextView content_parse_section_name = new TextView(this);
						content_parse_section_name.setTextColor(Color.parseColor(item.getColor()));

						String section_name = segment_section_list.get(index).getSection_name();
						setRequired(segment_section_list.get(index).getRequired() != null && segment_section_list.get(index).getRequired().equals("1"), content_parse_section_name, section_name);

						// The section name takes half the display width minus half of
						// getPixel(30), and at most three lines.
						content_parse_section_name.setWidth(display_width / 2 - filemanager.getPixel(30) / 2);
						content_parse_section_name.setMaxLines(3);
						content_parse_section_name.setLayoutParams(params_parse_section_name);
						content_section.addView(content_parse_section_name);

						int btn_width = filemanager.getPixel(30);
						int btn_height = filemanager.getPixel(30);
						RelativeLayout.LayoutParams params_btn = new RelativeLayout.LayoutParams(btn_width, btn_height);
						params_btn.addRule(RelativeLayout.CENTER_IN_PARENT);

						LinearLayout btn_segment_area = new LinearLayout(this);
						btn_segment_area.setId(BTN_SEGMENT_AREA);
						btn_segment_area.setLayoutParams(params_btn);

						Button btn_segment = new Button(this);
						btn_segment.setId(BTN_SEGMENT);
						btn_segment.setTag(index);
						btn_segment.setBackgroundResource(R.drawable.birthday);
						btn_segment.setLayoutParams(params_btn);
						btn_segment.setOnClickListener(this);
						btn_segment_area.addView(btn_segment);

						content_section.addView(btn_segment_area);
						segmentBtnList[index] = btn_segment;

						String segment_name = "";
						String segment_tag = "-1";
						// Preselects the segment whose key appears in the member's saved segments.
						// If several match, the last one in list order wins, because the loops do
						// not stop.
						if (TopActivity.member_parse_segment != null && TopActivity.member_parse_segment.getParse_segment() != null) {
							List<MemberParseSegmentList> parse_segment_list = TopActivity.member_parse_segment.getParse_segment();

							List<ParseSegmentList> parse_segment_segment_list = segment_section_list.get(index).getSegment_list();
							for (int i = 0; i < parse_segment_segment_list.size(); i++) {
								for (int j = 0; j < parse_segment_list.size(); j++) {
									if (parse_segment_segment_list.get(i).getSegment_key().equals(parse_segment_list.get(j).getSegment_key())) {
										segment_name = parse_segment_segment_list.get(i).getSegment_name();
										segment_tag = String.valueOf(i);
									}
								}
							}
						}

						RelativeLayout.LayoutParams params_parse_segment_name = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						params_parse_segment_name.setMargins(0, 10, 50, 0);
						params_parse_segment_name.addRule(RelativeLayout.RIGHT_OF, BTN_SEGMENT_AREA);
						TextView content_parse_segment_name = new TextView(this);
						content_parse_segment_name.setText(segment_name);
						content_parse_segment_name.setTag(segment_tag);
						content_parse_segment_name.setTextColor(Color.parseColor(item.getColor()));
						content_parse_segment_name.setLayoutParams(params_parse_segment_name);

						content_section.addView(content_parse_segment_name);
						textSegmentList[index] = content_parse_segment_name;

						String is_once_seg = segment_section_list.get(index).getIs_once_seg();
						// A section that allows only one selection hides its button once a segment
						// is chosen.
						if(is_once_seg != null &&is_once_seg.equals("1") && segment_name !=null && !segment_name.equals("")){
							btn_segment.setVisibility(View.GONE);
						}
					}
				}
			}
		}



		if(type == 1){


			linear_member_mail_special= (LinearLayout) findViewById(R.id.linear_member_mail_special);
			linear_member_mail_special.setVisibility(View.VISIBLE);

			relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			relativeParams.setMargins(50, 10, 0, 0);

			chk_mail_special = (CheckBox) findViewById(R.id.chk_mail_special);
			chk_mail_special.setTextColor(Color.parseColor(item.getColor()));
			// Adds 10 density-independent pixels of left padding. At density 3.0 this is (int)(30
			// + 0.5) = 30 px.
			final float scale = getResources().getDisplayMetrics().density;
            chk_mail_special.setPadding(chk_mail_special.getPaddingLeft() + (int)(10.0f * scale + 0.5f),chk_mail_special.getPaddingTop(),chk_mail_special.getPaddingRight(),chk_mail_special.getPaddingBottom());
            chk_mail_special.setLayoutParams(relativeParams);
            // Both mail boxes start checked and are unchecked only when the stored option is
            // exactly "0".
            chk_mail_special.setChecked(true);

            if(member_option != null){if(member_option.getIs_special() != null){if(member_option.getIs_special().equals("0")){chk_mail_special.setChecked(false);}}}

            relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			relativeParams.addRule(RelativeLayout.BELOW, R.id.chk_mail_special);
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			relativeParams.setMargins(50, 10, 0, 0);

			chk_mail_info = (CheckBox) findViewById(R.id.chk_mail_info);
			chk_mail_info.setTextColor(Color.parseColor(item.getColor()));
            int chk_mail_info_paddingLeft  = chk_mail_info.getPaddingLeft();
            int chk_mail_info_paddingTop  = chk_mail_info.getPaddingTop();
            int chk_mail_info_paddingRight = chk_mail_info.getPaddingRight();
            int chk_mail_info_paddingBottom = chk_mail_info.getPaddingBottom();
            chk_mail_info.setPadding(chk_mail_info_paddingLeft + (int)(10.0f * scale + 0.5f),chk_mail_info_paddingTop,chk_mail_info_paddingRight,chk_mail_info_paddingBottom);
            chk_mail_info.setLayoutParams(relativeParams);
            chk_mail_info.setChecked(true);

            if(member_option != null){if(member_option.getIs_info() != null){if(member_option.getIs_info().equals("0")){chk_mail_info.setChecked(false);}}}


            if(isNoMailMode) {
                linear_member_mail_special.setVisibility(View.GONE);
            }
		}


		linear_member_restore = (LinearLayout) findViewById(R.id.linear_member_restore);

		relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		relativeParams.setMargins(50, 10, 0, 0);

		txt_member_restore = (TextView) findViewById(R.id.txt_member_restore);
		// The restore field's label always carries the required mark.
		setRequired(true, txt_member_restore, txt_member_restore.getText().toString());
		txt_member_restore.setTextColor(Color.parseColor(item.getColor()));
		txt_member_restore.setLayoutParams(relativeParams);


		relativeParams = new RelativeLayout.LayoutParams((int)(maxWidth * 0.65), LayoutParams.WRAP_CONTENT);
		relativeParams.setMargins(0, 10, 50, 0);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.relative_member_restore);

		edt_member_restore = (EditText) findViewById(R.id.edt_member_restore);
		edt_member_restore.setLayoutParams(relativeParams);


		// The restore key accepts letters and digits only.
		edt_member_restore.setFilters(new InputFilter[]{new restoreFilter()});

		findViewById(R.id.relative_member_question).setOnClickListener(this);

		// The question icon is square, 9% of maxWidth, 88 px at 980.
		int questionImageSize = (int) (maxWidth * 0.09);
		RelativeLayout.LayoutParams attentionImageParams = new RelativeLayout.LayoutParams(questionImageSize, questionImageSize);
		attentionImageParams.setMargins(50, 0, 0, 0);
		attentionImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		ImageView imgQuestion = (ImageView) findViewById(R.id.img_question);
		imgQuestion.setLayoutParams(attentionImageParams);

		relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		relativeParams.addRule(RelativeLayout.RIGHT_OF, R.id.img_question);
		relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		relativeParams.setMargins(5, 0, 0, 0);

		txt_question = (TextView) findViewById(R.id.txt_question);
		txt_question.setTextColor(Color.parseColor(item.getColor()));
		txt_question.setLayoutParams(relativeParams);

		if(isNoMailMode) {
			findViewById(R.id.relative_member_question).setVisibility(View.GONE);
		}

		linear_member_popup = (LinearLayout) findViewById(R.id.linear_member_popup);

		TextView txt_member_popup_key_title = (TextView) findViewById(R.id.txt_member_popup_key_title);
		txt_member_popup_key_title.setText(id_type);

		txt_member_popup_key = (TextView) findViewById(R.id.txt_member_popup_key);
		txt_member_popup_restore_key = (TextView) findViewById(R.id.txt_member_popup_restore_key);

		findViewById(R.id.btn_popup_close).setOnClickListener(this);

		txt_header.setText(head_insert_str);

		txt_insert.setText(btn_insert_nm);
		txt_data.setText(btn_backup_nm);

		txt_footer.setText(btn_insert_nm);

		// Member-auth relabelling runs last, after the default texts are set, so it replaces them.
		if(useMemberAuth) {
			setViewMemberAuth();
		}

		// For a visitor without a cd, reads the stored "<mode>@<code>" line; a missing code part
		// gives an empty code. The introduction dialog opens when the mode is INIT or AFTER,
		// unless fromTopActivity is set.
		if(useIntroduction){

			if(member == null || member.getCd() == null || member.getCd().equals("")) {

				if(filemanager.fileExists(getString(R.string.introduce_data))){

					ArrayList<String> introduce = filemanager.getStringToText(getString(R.string.introduce_data));
					String[] type_tmp = introduce.get(0).split("@");
					if (type_tmp.length >= 1) {

						introduceMode = Integer.parseInt(type_tmp[0]);
					}else{

						introduceMode = INTRODUCE_MODE_INIT;
					}
					if (type_tmp.length == 2) {

						introduceCode = type_tmp[1];
					}else{

						introduceCode = "";
					}
				}

				if(!fromTopActivity && (introduceMode == INTRODUCE_MODE_INIT || introduceMode == INTRODUCE_MODE_AFTER)) {

					IntroduceDialogFragment inDialog = new IntroduceDialogFragment();
					introduceDialog = inDialog;
					((IntroduceDialogFragment) introduceDialog).context = this;
					((IntroduceDialogFragment) introduceDialog).item = item;
					((IntroduceDialogFragment) introduceDialog).member_introduction = member_introduction;
					((IntroduceDialogFragment) introduceDialog).introduceMode = introduceMode;
					((IntroduceDialogFragment) introduceDialog).progressDialog = progressDialog;
					((IntroduceDialogFragment) introduceDialog).introduceDialog = introduceDialog;
					introduceDialog.show(getSupportFragmentManager(), "introduce next");
					introduceDialog.setCancelable(false);
				}
			}
		}
	}

	/**
	 * Turns "#RRGGBB" into "#77RRGGBB" by replacing the hash, an ARGB color at alpha 0x77, used to
	 * fade inactive toggle buttons.
	 */
	private String getTransBgColor(){
		String alphaStr = "77";
		return "#" + item.getBg_color().replace("#",alphaStr);
	}

	/**
	 * Paints the rounded toggle background: the title background color when active, the faded page
	 * background otherwise. shapeType picks which corners are rounded.
	 */
	private void setShapeBackColor(int shapeType,View targetView, boolean activeFlg,int rad){
		String nonActiveColor = getTransBgColor();
		String activeColor = item.getTitle_bg_color();
		String bgColor = nonActiveColor;
		if(activeFlg){
			bgColor = activeColor;
		}
		filemanager.setGradation(shapeType, targetView, rad, bgColor,getResources().getInteger(R.integer.btn_gradation_area),getResources().getInteger(R.integer.btn_gradation_value));
	}

	private String getTransColor(){
		String alphaStr = "77";
		return "#" + item.getColor().replace("#",alphaStr);
	}

	/**
	 * Active text uses the item color; inactive text uses the same color at alpha 0x77, built like
	 * getTransBgColor.
	 */
	private void setColor(TextView textView, boolean activeFlg){
		String nonActiveColor = getTransColor();
		String textColor = nonActiveColor;
		if(activeFlg){
			textColor = item.getColor();
		}
		textView.setTextColor(Color.parseColor(textColor));
	}

	@Override
	public void run() {

		if(!filemanager.isConnect()){

			handler.sendEmptyMessage(0);

		}else{

			if(url != null){if(postData != null && postData.size() > 0){if(xmlTag != null && xmlTag.size() > 0){
				xmlTag = new SendServer(url, postData).setMember(xmlTag);

			}}}

			handler.sendEmptyMessage(0);

			if(fileNm != null){if(member_type != null){if(member_type.getMember_img_url() != null){if(member_type.getUpd_date() != null){
				// The image download starts only after the handler message is sent. Its result is
				// kept in httpFlg for the card dialog.
				httpFlg = ui.getImage(String.valueOf(img_exist), fileNm, member_type.getMember_img_url(), member_type.getUpd_date(), img_exist);
			}}}}
		}
	}

	// handles the server response of the request sent in run()
	private Handler  handler = new Handler (){

		@Override
		public void handleMessage(Message msg) {

			String msg2 = null,title = null;

			// A null result means xmlTag carried no request, as on the image-only thread from
			// onCreate, so nothing is shown.
			if(xmlTag.get("result") == null){
				return;
			}

			// An empty result is the failure left by run(); any other value is dispatched by
			// number, and Integer.parseInt throws on a non-numeric one.
			if(!xmlTag.get("result").equals("")){

				switch(Integer.parseInt(xmlTag.get("result"))){

					// Result -1 is an error whose message depends on the mode; modes without a
					// message here (such as UPDATA) produce no dialog.
					case -1:

						if(mode == INSERT){

							title = getString(R.string.chk_member_result);
							msg2 = getString(R.string.chk_member_result_dupli);
						}

						if((mode == BACKUP)&&useMemberAuth){
							title = getString(R.string.chk_member_result);
							msg2 = getString(R.string.MSG_ERR_MEMBER_LOGOUT);
						}
						if(mode == RESTORE){

							title = getString(R.string.chk_member_result);
							msg2 = getString(R.string.chk_member_result_restore_err);

							if(useMemberAuth) {

								msg2 = getString(R.string.MSG_ERR_MEMBER_LOGIN);
							}
						}
						if(mode == QUESTION){
							title = getString(R.string.chk_member_result);
							msg2  = getString(R.string.chk_member_result_question_err);
						}
						if(mode == REMAIL){
							title = getString(R.string.chk_member_result);
							msg2 = getString(R.string.MEMBER_REMAIL_RESULT_1_L);
						}
						break;
					// Result 0 matters only for the mail resend, which also returns to the left
					// tab's mode.
					case 0:

						if(mode == REMAIL){
							title = getString(R.string.chk_member_result);
							msg2  = getString(R.string.MEMBER_REMAIL_RESULT1_L);
							mode = insert_mode;
						}

						break;

					case 1:

						// Keeps the mode the reply belongs to. The branches below are ordered so
						// that the mode each one switches to is only tested by an earlier branch,
						// so one reply runs one branch.
						int temp_mode = mode;

						if(mode == INSERT){
							// mmrno is built from the cd the server just assigned.
							mmrno = String.format("MMRNO%s", xmlTag.get("cd"));
							title = getString(R.string.chk_member_result);
							msg2 = getString(R.string.chk_member_result_insert);



							// Rewrites the stored login key file with the sent mail ID, or with
							// the server's member_id in no-mail mode.
							String fileNm = getString(R.string.c);

							if(filemanager.fileExists(fileNm)){filemanager.fileDelete(fileNm);}
							if(!isNoMailMode) {
								filemanager.setStringToText(getMapData(postData, "c"), fileNm);
							}else {
								filemanager.setStringToText(xmlTag.get("member_id"), fileNm);
							}

							// The member is filled from the values sent in postData. Keys that
							// were not sent become null through getMapData.
							member.setCd(xmlTag.get("cd"));
							if(!isNoMailMode) {
								member.setId(getMapData(postData, "c"));
							}else {
								member.setId(xmlTag.get("member_id"));
							}
							member.setName(getMapData(postData, "d"));
							member.setBirthday(getMapData(postData, "e"));
							member.setGender(getMapData(postData, "f"));
							member.setPoint("0");
							member.setIntroduction_cd(xmlTag.get("introduction_cd"));

							if(use_address == 1){
								member.setAddress(getMapData(postData,"l"));
							}
							if(use_tel == 1){
								member.setTel(getMapData(postData,"m"));
							}

							member_option.setIs_special(getMapData(postData,"h"));
							member_option.setIs_info(getMapData(postData,"i"));

							// The member type is replaced only when the reply carries a non-empty
							// sub_cd; TopActivity.member_type is created if it does not exist yet.
							if(!xmlTag.get("sub_cd").equals("") && xmlTag.get("sub_cd") != null){

								if(TopActivity.member_type == null){
									TopActivity.member_type = new MemberType();
								}

								TopActivity.member_type.setUpd_date(xmlTag.get("upd_date"));
								TopActivity.member_type.setSub_cd(xmlTag.get("sub_cd"));
								TopActivity.member_type.setType_name(xmlTag.get("type_name"));
								TopActivity.member_type.setThreshold(xmlTag.get("threshold"));
								TopActivity.member_type.setMember_img_url(xmlTag.get("member_img_url"));
							}

							// Saves the chosen segments into TopActivity.member_parse_segment.
							updateParseSegment();

							// From here on the member is registered, so both tabs switch to update
							// and backup.
							mode = UPDATA;
							head_insert_str = getString(R.string.member_header_update);
							btn_insert_nm = getString(R.string.btn_update);
							insert_mode = UPDATA;
							head_data_str = getString(R.string.member_header_backup);
							btn_backup_nm = getString(R.string.btn_backup);
							data_mode = BACKUP;

							txt_header.setText(head_insert_str);
							txt_insert.setText(btn_insert_nm);
							txt_data.setText(btn_backup_nm);
							txt_footer.setText(btn_insert_nm);

							edt_member_key.setVisibility(View.GONE);
							txt_member_key_update.setVisibility(View.VISIBLE);
							if(!isNoMailMode) {
								txt_member_key_update.setText(getMapData(postData, "c"));
							}else {
								txt_member_key_update.setText(xmlTag.get("member_id"));
							}
							txt_member_cd.setText(getString(R.string.member_cd)+"."+xmlTag.get("cd"));
							txt_member_cd.setVisibility(View.VISIBLE);

							// The geo member code file is rewritten with the new cd.
							if(filemanager.fileExists(getString(R.string.geo_member_code))){
								filemanager.fileDelete(getString(R.string.geo_member_code));
							}
							filemanager.setStringToText(xmlTag.get("cd"), getString(R.string.geo_member_code));

							btn_card.setVisibility(View.VISIBLE);
							btn_withdrawal.setVisibility(View.VISIBLE);

							endFlg = true;

							EasyTracker easyTracker = EasyTracker.getInstance(MemberActivity.this);
							easyTracker.send(MapBuilder
								.createEvent(getString(R.string.screen_member)+item.getName(),
										getString(R.string.action_regist_member),
										null,
										null)
								.build());

							// The point balance is taken from the reply when present, or set to
							// "0".
							if(xmlTag.get("point") != null && !xmlTag.get("point").equals("")){

								member.setPoint(xmlTag.get("point"));
							}else{
								member.setPoint("0");
							}

							// An introduction code is spent once the member registers, so the
							// stored line becomes the USED mode with an empty code.
							introduceMode = INTRODUCE_MODE_USED;
							introduceCode = "";
							filemanager.setStringToText(introduceMode + "@" + introduceCode, getString(R.string.introduce_data));

							memberInfoExists = "1";
							filemanager.setStringToText(memberInfoExists, getString(R.string.member_info_exist));

							// Member auth replaces the success message and stores the temporary
							// flag that setViewMemberAuth reads.
							if(useMemberAuth) {

								msg2 = getString(R.string.MEMBER_RGT_RESULT1_L);

								member.setIs_temp(xmlTag.get("is_temp"));
								isTemp = member.getIs_temp() != null && member.getIs_temp().equals("1");

							}

							afterRegist();

							// The registered member is published to TopActivity and saved.
							TopActivity.member = member;
							TopActivity.member_option = member_option;
							TopActivity.saveCurrentMembers();
						}

						// A successful backup signs the device out: the form is reset to
						// registration, the member fields are cleared, and the saved key, segments
						// and geo code are removed. Without member auth, the popup then shows the
						// key and the returned check_key.
						if(mode == BACKUP){

							mode = INSERT;
							head_insert_str = getString(R.string.member_header_insert);
							btn_insert_nm = getString(R.string.btn_insert);
							insert_mode = INSERT;
							head_data_str = getString(R.string.member_header_restore);
							btn_backup_nm = getString(R.string.btn_restore);
							data_mode = RESTORE;
							txt_header.setText(head_insert_str);
							txt_insert.setText(btn_insert_nm);
							txt_data.setText(btn_backup_nm);
							txt_footer.setText(btn_insert_nm);
							edt_member_key.setVisibility(View.VISIBLE);edt_member_key.setText("");
							txt_member_key_update.setVisibility(View.GONE);txt_member_key_update.setText("");
							txt_member_cd.setVisibility(View.INVISIBLE);

							String member_cd = (member != null && member.getCd() != null) ? member.getCd() : "";

							if(isNoMailMode) {
								findViewById(R.id.txt_member_cd2).setVisibility(View.GONE);
							}

							setShapeBackColor(FileManager.LEFT,btn_insert,true,getResources().getInteger(R.integer.radius));
							setColor(txt_insert,true);
							setShapeBackColor(FileManager.RIGHT,btn_data,false,getResources().getInteger(R.integer.radius));
							setColor(txt_data,false);
							if(use_nickname == 1){edt_member_nickname.setText("");}
							if(use_birthday == 1){

								txt_member_birthday_input.setText(getText(R.string.btn_unknown));
							}
							if(use_gender == 1){

								gender = UNKNOWN;

								setShapeBackColor(getGenderBtnType(R.string.MEMBER_GENDER_INDEX_M),btn_man,false,getResources().getInteger(R.integer.radius));
								setColor(txt_man,false);
								setShapeBackColor(getGenderBtnType(R.string.MEMBER_GENDER_INDEX_F),btn_woman,false,getResources().getInteger(R.integer.radius));
								setColor(txt_woman,false);
								setShapeBackColor(getGenderBtnType(R.string.MEMBER_GENDER_INDEX_O),btn_unknown,true,getResources().getInteger(R.integer.radius));
								setColor(txt_unknown,true);
							}
							if(use_zipcode == 1){edt_member_zipcode.setText("");}
							if(use_address == 1){edt_member_address.setText("");txt_member_address1.setText("");}
							if(use_tel == 1){edt_member_tel.setText("");}
							if(type == 1){
								chk_mail_special.setChecked(true);
								chk_mail_info.setChecked(true);
							}

							setDisplayView(INSERT);

							member.setCd(null);
							member.setBirthday(null);
							member.setGender(null);
							member.setId(null);
							member.setName(null);
							member.setPoint(null);
							member.setUse_coupon(null);
							member.setIntroduction_cd(null);

							member_option.setIs_special(null);
							member_option.setIs_info(null);

							// An empty segment list replaces the member's saved segments.
							MemberParseSegment mps = new MemberParseSegment();
							List<MemberParseSegmentList> list = new ArrayList<MemberParseSegmentList>();
							mps.setSegment_list(list);
							TopActivity.member_parse_segment = mps;

							filemanager.fileDelete(getString(R.string.c));

							btn_card.setVisibility(View.GONE);
							btn_withdrawal.setVisibility(View.GONE);

							if (textSegmentList != null) {
								for (int i = 0; i < textSegmentList.length; i++) {
									if (textSegmentList[i] != null) {
										textSegmentList[i].setText("");
										textSegmentList[i].setTag("-1");
									}
								}
							}

							if (segmentBtnList != null) {
								for (Button btn : segmentBtnList) {
									if (btn != null) {
										btn.setVisibility(View.VISIBLE);
									}
								}
							}

							if(useMemberAuth) {
								if(txt_member_card_number_val != null){
									txt_member_card_number_val.setText("");
								}
								title  = getString(R.string.MEMBER_BK_TITLE_L);
								msg2  = getString(R.string.MEMBER_MSG_BK_L);
								setViewMemberAuth();
							}else {
								TextView txt_member_popup_description = ((TextView) findViewById(R.id.txt_member_popup_description));
								if(!isNoMailMode) {
									txt_member_popup_description.setText(getString(R.string.member_popup_backup));
								}else {
									txt_member_popup_description.setText(getString(R.string.member_popup_backup_nouse_mail1)+ getString(R.string.member_cd)
											+getString(R.string.member_popup_backup_nouse_mail2));
								}
								// The popup fades in; this activity is the animation listener.
								Animation animation = AnimationUtils.loadAnimation(MemberActivity.this, R.anim.fade_in);
								animation.setAnimationListener(MemberActivity.this);
								linear_member_popup.setAnimation(animation);
								linear_member_popup.setVisibility(View.VISIBLE);
								if(!isNoMailMode) {
									txt_member_popup_key.setText(postData.get("c"));
								}else {
									txt_member_popup_key.setText(member_cd);
								}
								txt_member_popup_restore_key.setText(xmlTag.get("check_key"));
								memberInfoExists = "0";
								filemanager.setStringToText(memberInfoExists, getString(R.string.member_info_exist));
							}
							memberInfoExists = "0";
							filemanager.setStringToText(memberInfoExists, getString(R.string.member_info_exist));
							TopActivity.member = member;
							TopActivity.member_option = member_option;
							TopActivity.saveCurrentMembers();

							filemanager.fileDelete(getString(R.string.geo_member_code));
						}

						// A successful restore fills member, the form and the stored key file from
						// the reply, and both tabs switch to update and backup.
						if(mode == RESTORE){

							title = getString(R.string.chk_member_result);
							msg2 = getString(R.string.chk_member_result_restore);

							String fileNm = getString(R.string.c);
							if(filemanager.fileExists(fileNm)){filemanager.fileDelete(fileNm);}
							filemanager.setStringToText(xmlTag.get("id"), fileNm);

							member.setCd(xmlTag.get("cd"));
							member.setId(xmlTag.get("id"));
							member.setName(xmlTag.get("name"));
							member.setBirthday(xmlTag.get("birthday"));
							member.setGender(xmlTag.get("gender"));

							if(xmlTag.get("point") != null && !xmlTag.get("point").equals("")){

								member.setPoint(xmlTag.get("point"));
							}else{
								member.setPoint("0");
							}

							member.setIntroduction_cd(xmlTag.get("introduction_cd"));

							member.setAddress(xmlTag.get("address"));
							member.setTel(xmlTag.get("tel"));

							member_option.setIs_special(xmlTag.get("is_special"));
							member_option.setIs_info(xmlTag.get("is_info"));

							// As for insert, the member type is replaced only when the reply
							// carries a non-empty sub_cd.
							if(!xmlTag.get("sub_cd").equals("") && xmlTag.get("sub_cd") != null){

								if(TopActivity.member_type == null){
									TopActivity.member_type = new MemberType();
								}

								TopActivity.member_type.setUpd_date(xmlTag.get("upd_date"));
								TopActivity.member_type.setSub_cd(xmlTag.get("sub_cd"));
								TopActivity.member_type.setType_name(xmlTag.get("type_name"));
								TopActivity.member_type.setThreshold(xmlTag.get("threshold"));
								TopActivity.member_type.setMember_img_url(xmlTag.get("member_img_url"));
							}

							mode = UPDATA;
							head_insert_str = getString(R.string.member_header_update);
							btn_insert_nm = getString(R.string.btn_update);
							insert_mode = UPDATA;
							head_data_str = getString(R.string.member_header_backup);
							btn_backup_nm = getString(R.string.btn_backup);
							data_mode = BACKUP;

							txt_header.setText(head_insert_str);
							txt_insert.setText(btn_insert_nm);
							txt_data.setText(btn_backup_nm);
							txt_footer.setText(btn_insert_nm);

							edt_member_key.setVisibility(View.GONE);
							txt_member_key_update.setVisibility(View.VISIBLE);
							txt_member_key_update.setText(xmlTag.get("id"));
							txt_member_cd.setText(getString(R.string.member_cd)+"."+xmlTag.get("cd"));
							txt_member_cd.setVisibility(View.VISIBLE);

							if(filemanager.fileExists(getString(R.string.geo_member_code))){
								filemanager.fileDelete(getString(R.string.geo_member_code));
							}
							filemanager.setStringToText(xmlTag.get("cd"), getString(R.string.geo_member_code));

							setShapeBackColor(FileManager.LEFT,btn_insert,true,getResources().getInteger(R.integer.radius));
							setColor(txt_insert,true);
							setShapeBackColor(FileManager.RIGHT,btn_data,false,getResources().getInteger(R.integer.radius));
							setColor(txt_data,false);

							edt_member_restore.setText("");
							if(use_nickname == 1){edt_member_nickname.setText(xmlTag.get("name"));}
							if(use_birthday == 1){

								String birthdayStr = xmlTag.get("birthday");

								if(birthdayStr != null && !birthdayStr.equals("") && birthdayStr.contains("-")){

									String[] birthday = xmlTag.get("birthday").split("-");

									if (birthday.length == 3) {
										birthdayStr = birthday[0] + "年" + birthday[1] + "月" + birthday[2] + "日";
									}
									txt_member_birthday_input.setText(birthdayStr);
								}else{
									txt_member_birthday_input.setText(getText(R.string.btn_unknown));
								}
							}
							if(use_gender == 1){

								// The restored gender goes through Integer.parseInt, and only the
								// button with the matching value is highlighted.
								gender = Integer.parseInt(xmlTag.get("gender"));


								Boolean is_gender_man	   =	false,
										is_gender_woman   =	false,
										is_gender_unknown =	false;

								if(gender == MAN){
									is_gender_man = true;
								}

								if(gender == WOMAN){
									is_gender_woman = true;
								}

								if(gender == UNKNOWN){
									is_gender_unknown = true;
								}

								setShapeBackColor(getGenderBtnType(R.string.MEMBER_GENDER_INDEX_M),btn_man,is_gender_man,getResources().getInteger(R.integer.radius));
								setColor(txt_man,is_gender_man);

								setShapeBackColor(getGenderBtnType(R.string.MEMBER_GENDER_INDEX_F),btn_woman,is_gender_woman,getResources().getInteger(R.integer.radius));
								setColor(txt_woman,is_gender_woman);

								setShapeBackColor(getGenderBtnType(R.string.MEMBER_GENDER_INDEX_O),btn_unknown,is_gender_unknown,getResources().getInteger(R.integer.radius));
								setColor(txt_unknown,is_gender_unknown);
							}
							if(use_address == 1){
								// With address type 2 the field is overwritten by address_sub on
								// the next lines, and the address goes to the label.
								edt_member_address.setText(xmlTag.get("address"));

								if(addressType == 2){
									txt_member_address1.setText(xmlTag.get("address"));
									edt_member_address.setText(xmlTag.get("address_sub"));
								}
							}
							if(use_tel == 1){edt_member_tel.setText(xmlTag.get("tel"));}
							if(type == 1){

								chk_mail_special.setChecked(false);

								if(xmlTag.get("is_special").equals("1")){
									chk_mail_special.setChecked(true);
								}

								chk_mail_info.setChecked(false);
								if(xmlTag.get("is_info").equals("1")){
									chk_mail_info.setChecked(true);
								}
							}

							if(use_zipcode == 1){edt_member_zipcode.setText(xmlTag.get("zipcode"));}

							if (xmlTag.get("card_number") != null) {
								if(txt_member_card_number_val != null){
									txt_member_card_number_val.setText(xmlTag.get("card_number"));
								}
							}

							// Matches the member's saved segments as in setView. Here the first
							// match for each segment breaks the inner loop, and hidden once-only
							// buttons are hidden again.
							List<ParseSection> parse_section_list = item.getParse_segments() != null ? item.getParse_segments().getSegment_section() : new ArrayList<ParseSection>();
							for (int index = 0; index < parse_section_list.size(); index++) {
								if (parse_section_list.get(index) != null) {
									if (parse_section_list.get(index).getCd() != null) {
										String is_once_seg = parse_section_list.get(index).getIs_once_seg();
										List<ParseSegmentList> parse_segment_segment_list = parse_section_list.get(index).getSegment_list();
										for (int i = 0; i < parse_segment_segment_list.size(); i++) {
											if (TopActivity.member_parse_segment != null && TopActivity.member_parse_segment.getParse_segment() != null) {
												List<MemberParseSegmentList> parse_segment_list = TopActivity.member_parse_segment.getParse_segment();
												for (int j = 0; j < parse_segment_list.size(); j++) {
													if (parse_segment_segment_list.get(i).getSegment_key().equals(parse_segment_list.get(j).getSegment_key())) {
														String segment_name = parse_segment_segment_list.get(i).getSegment_name();
														String segment_tag = String.valueOf(i);
														textSegmentList[index].setText(segment_name);
														textSegmentList[index].setTag(segment_tag);
														if(is_once_seg != null && is_once_seg.equals("1") && segment_name != null &&!segment_name.equals("")){
															segmentBtnList[index].setVisibility(View.GONE);
														}
														break;
													}
												}
											}
										}
									}
								}
							}
							if(member!=null&&member.getCd()!=null) {
								mmrno = String.format("MMRNO%s", member.getCd());
							}

							btn_card.setVisibility(View.VISIBLE);
							btn_withdrawal.setVisibility(View.VISIBLE);

							setDisplayView(UPDATA);
							
						    memberInfoExists = "1";
						    filemanager.setStringToText(memberInfoExists, getString(R.string.member_info_exist));

						    // Under member auth a restore shows no result dialog, because title
						    // becomes null.
						    if(useMemberAuth){
								member.setIs_temp(xmlTag.get("is_temp"));
								isTemp = member.getIs_temp() != null && member.getIs_temp().equals("1");
								title = null;
							}

							afterRegist();

							TopActivity.member = member;
							TopActivity.member_option = member_option;
							TopActivity.saveCurrentMembers();
						}

						// After the forgotten-key mail, mode returns to the right tab's mode.
						if(mode == QUESTION){
							title = getString(R.string.chk_member_result);
							msg2  = getString(R.string.chk_member_result_question);
							if(useMemberAuth){
								msg2  = getString(R.string.MEMBER_MAILEND_MSG_L);
							}
							mode = data_mode;
						}

						// After the password mail, mode returns to update.
						if(mode == PWUPD){
							title = getString(R.string.chk_member_result);
							msg2  = getString(R.string.MEMBER_MAILEND_MSG_L);
							mode = UPDATA;
						}

						// No-mail mode shows the cd label after every success, then hides it again
						// when the reply was a backup.
						if(isNoMailMode) {
							LinearLayout txt_member_key_title = (LinearLayout)findViewById(R.id.linear_member_key);
							txt_member_key_title.setVisibility(View.GONE);

							TextView txt_member_cd2 = (TextView) findViewById(R.id.txt_member_cd2);
							txt_member_cd2.setText(getString(R.string.member_cd)+"."+member.getCd());
							txt_member_cd2.setVisibility(View.VISIBLE);
						}

						if(isNoMailMode && temp_mode == BACKUP) {
							findViewById(R.id.txt_member_cd2).setVisibility(View.GONE);
						}

						if(useMemberAuth){
							setViewMemberAuth();
						}

						break;

					// Result 2 is an update. Its changes apply only when the reply has a non-empty
					// cd; otherwise no dialog is shown.
					case 2:
						if(xmlTag.get("cd")!=null&&!xmlTag.get("cd").equals("")) {
							if(member!=null&&member.getCd()!=null) {
								mmrno = String.format("MMRNO%s", member.getCd());
							}
							title = getString(R.string.chk_member_result);
							msg2 = getString(R.string.chk_member_result_update);

							member.setName(getMapData(postData, "d"));
							member.setBirthday(getMapData(postData, "e"));
							member.setGender(getMapData(postData, "f"));

							if (use_address == 1) {
								member.setAddress(getMapData(postData, "l"));
							}
							if (use_tel == 1) {
								member.setTel(getMapData(postData, "m"));
							}

							member_option.setIs_special(getMapData(postData, "h"));
							member_option.setIs_info(getMapData(postData, "i"));

							updateParseSegment();

							memberInfoExists = "1";
							filemanager.setStringToText(memberInfoExists, getString(R.string.member_info_exist));

							TopActivity.member = member;
							TopActivity.member_option = member_option;
							TopActivity.saveCurrentMembers();
						}else{
							title = null;
							msg2  = null;
						}

						endFlg = true;

						break;

					// Result 3 is a withdrawal. Everything is reset to registration as after a
					// backup, and the introduction state becomes AFTER with an empty code.
					case 3:


						introduceMode = INTRODUCE_MODE_AFTER;
						introduceCode = "";
						filemanager.setStringToText(introduceMode + "@" + introduceCode, getString(R.string.introduce_data));

						title = getString(R.string.chk_member_result);
						msg2 = getString(R.string.chk_member_result_withdrawal);

						mode = INSERT;
						head_insert_str = getString(R.string.member_header_insert);
						btn_insert_nm = getString(R.string.btn_insert);
						insert_mode = INSERT;
						head_data_str = getString(R.string.member_header_restore);
						btn_backup_nm = getString(R.string.btn_restore);
						data_mode = RESTORE;
						txt_header.setText(head_insert_str);
						txt_insert.setText(btn_insert_nm);
						txt_data.setText(btn_backup_nm);
						txt_footer.setText(btn_insert_nm);
						edt_member_key.setVisibility(View.VISIBLE);edt_member_key.setText("");
						txt_member_key_update.setVisibility(View.GONE);txt_member_key_update.setText("");
						txt_member_cd.setVisibility(View.INVISIBLE);
						// The key label gets its required mark back for the next registration.
						setRequired(true, txt_member_key, txt_member_key.getText().toString());
						setShapeBackColor(FileManager.LEFT,btn_insert,true,getResources().getInteger(R.integer.radius));
						setColor(txt_insert,true);
						setShapeBackColor(FileManager.RIGHT,btn_data,false,getResources().getInteger(R.integer.radius));
						setColor(txt_data,false);
						if(use_nickname == 1){edt_member_nickname.setText("");}

						if(use_birthday == 1){txt_member_birthday_input.setText(getText(R.string.btn_unknown));}


						if(use_gender == 1){gender = UNKNOWN;

							Boolean is_man	   =	false,
									is_woman   =	false,
									is_unknown =	true;

							setShapeBackColor(getGenderBtnType(R.string.MEMBER_GENDER_INDEX_M),btn_man,is_man,getResources().getInteger(R.integer.radius));
							setColor(txt_man,is_man);

							setShapeBackColor(getGenderBtnType(R.string.MEMBER_GENDER_INDEX_F),btn_woman,is_woman,getResources().getInteger(R.integer.radius));
							setColor(txt_woman,is_woman);

							setShapeBackColor(getGenderBtnType(R.string.MEMBER_GENDER_INDEX_O),btn_unknown,is_unknown,getResources().getInteger(R.integer.radius));
							setColor(txt_unknown,is_unknown);

						}

						if(use_address == 1){edt_member_address.setText("");txt_member_address1.setText("");}
						if(use_tel == 1){edt_member_tel.setText("");}

						if(type == 1){
							chk_mail_special.setChecked(true);
							chk_mail_info.setChecked(true);
						}

						if(use_zipcode == 1){edt_member_zipcode.setText("");}

						setDisplayView(INSERT);

						member.setCd(null);
						member.setBirthday(null);
						member.setGender(null);
						member.setId(null);
						member.setName(null);
						member.setPoint(null);
						member.setUse_coupon(null);
						member.setIntroduction_cd(null);
						member.setAddress(null);
						member.setTel(null);

						member_option.setIs_special(null);
						member_option.setIs_info(null);

						MemberParseSegment mps = new MemberParseSegment();
						List<MemberParseSegmentList> list = new ArrayList<MemberParseSegmentList>();
						mps.setSegment_list(list);
						TopActivity.member_parse_segment = mps;

						filemanager.fileDelete(getString(R.string.c));

						btn_card.setVisibility(View.GONE);
						btn_withdrawal.setVisibility(View.GONE);

						if (textSegmentList != null) {
							for (int i = 0; i < textSegmentList.length; i++) {
								if (textSegmentList[i] != null) {
									textSegmentList[i].setText("");
									textSegmentList[i].setTag("-1");
								}
							}
						}

						if (segmentBtnList != null) {
							for (Button btn : segmentBtnList) {
								if (btn != null) {
									btn.setVisibility(View.VISIBLE);
								}
							}
						}

						EasyTracker easyTracker = EasyTracker.getInstance(MemberActivity.this);
						easyTracker.send(MapBuilder
								.createEvent(getString(R.string.screen_member)+item.getName(),
										getString(R.string.action_delete_member),
										null,
										null)
								.build());

						memberInfoExists = "0";
						filemanager.setStringToText(memberInfoExists, getString(R.string.member_info_exist));
						TopActivity.member = member;
						TopActivity.member_option = member_option;
						TopActivity.saveCurrentMembers();

						filemanager.fileDelete(getString(R.string.geo_member_code));
						break;
				}

				// Shared end for every numeric result: close the progress dialog, write "1" to the
				// reload_member file, and show the result dialog when there is a title.
				if(progressDialog.isShowing()){progressDialog.dismiss();}

				filemanager.setStringToText("1",getString(R.string.reload_member));

				if(title != null){dialogInfoMation(title,msg2);}

			}else{

				if(progressDialog.isShowing()){progressDialog.dismiss();}

				Toast.makeText(getApplicationContext(),  getString(R.string.http_send_err), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Result dialog that can only be closed with OK. OK finishes the screen only for the
	 * withdrawal result, which is recognised by comparing the message text with that string.
	 */
	private void dialogInfoMation(String title_arg , String message_arg){

		final	String titleFin = title_arg;
		final String msgFin = message_arg;

		  new AlertDialog.Builder(this)
		  .setTitle(titleFin)
		  .setMessage(msgFin)
		  .setCancelable(false)
		  .setPositiveButton(getText(R.string.btn_ok),
	
		    new DialogInterface.OnClickListener() {
	
		    		
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {

		    			if(msgFin.equals(getString(R.string.chk_member_result_withdrawal))){

		    				finish();
		    			}
		    		}
	    }).show();
	}

	/**
	 * Confirmation before a request. Yes shows the progress dialog and starts run() on a new
	 * thread; No does nothing, so postData, url and mode keep what the click prepared.
	 */
	private void dialogCheck(String title_arg , String message_arg){

		final	String titleFin = title_arg;
		final String msgFin = message_arg;

		  new AlertDialog.Builder(this)
		  .setTitle(titleFin)
		  .setMessage(msgFin)
		  .setPositiveButton(getText(R.string.btn_yes),

		    new DialogInterface.OnClickListener() {


		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {

		    			// This click runs on the UI thread, so runOnUiThread runs the block at
		    			// once and the progress dialog is up before the thread starts.
		    			MemberActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(progressDialog.isShowing()){progressDialog.dismiss();}
								progressDialog.setMessage("Now Loading");
								progressDialog.setCancelable(false);
								progressDialog.show();
							}
						});

						new Thread(MemberActivity.this).start();
					}

				}
	    ).setNegativeButton( getText(R.string.btn_no),
		    		new DialogInterface.OnClickListener(){
		    	@Override
		    	public void onClick(DialogInterface dialog, int which) {

		    	}
		    }).show();
	}

	/**
	 * Confirmation whose Yes ends the screen: POP fades the backup popup out and clears its texts
	 * first, DIS finishes at once.
	 */
	private void dialogCheckEnd(String title_arg , String message_arg , int p_d){

		final	String titleFin = title_arg;
		final String msgFin = message_arg;
		final int listCls = p_d;

		  new AlertDialog.Builder(this)
		  .setTitle(titleFin)
		  .setMessage(msgFin)
		  .setPositiveButton(getText(R.string.btn_yes),

		    new DialogInterface.OnClickListener() {


				@Override
				public void onClick(DialogInterface dialog ,int which) {

					if(listCls == POP){
						Animation animation = AnimationUtils.loadAnimation(MemberActivity.this, R.anim.fade_out);
						animation.setAnimationListener(MemberActivity.this);
						linear_member_popup.setAnimation(animation);
						linear_member_popup.setVisibility(View.GONE);
						txt_member_popup_key.setText("");
						txt_member_popup_restore_key.setText("");

						if (listCls == POP) {
							// Finishes 1500 ms later rather than at once, leaving the fade-out
							// time to show.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							}, 1500);
						}
					}
		    		if(listCls == DIS){
						finish();
					}
		    	  }

		    }
	    ).setNegativeButton( getText(R.string.btn_no),
		    		new DialogInterface.OnClickListener(){
		    	@Override
		    	public void onClick(DialogInterface dialog, int which) {

		    	}
		    }).show();
	}

	/**
	 * Plain message with an OK button and no title, used for validation errors.
	 */
	private void dialogWarning(String message_arg){

		final	String msgFin = message_arg;

		  new AlertDialog.Builder(this)
		  .setMessage(msgFin)
		  .setPositiveButton(getText(R.string.btn_ok),

		    new DialogInterface.OnClickListener() {


		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {

		    	}
	    }).show();
	}


	/**
	 * Birthday picker opened on today's date. Today is kept in y, m and d so a future date can be
	 * rejected, and isClose is reset so exactly one handler acts.
	 */
	private void dialogBirthday(){

		final Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		y = year;m=(month + 1);d=day;

		isClose = false;

		DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {

				// After any button has set isClose, later calls to onDateSet do nothing.
				if(!isClose) {

					// a date after today is rejected
					if ((y < year) || (y == year && m < (monthOfYear + 1)) || (y == year && m == (monthOfYear + 1) && d < dayOfMonth)) {

						isClose = true;

						new AlertDialog.Builder(MemberActivity.this)
								.setTitle(getText(R.string.chk_member_future_title))
								.setMessage(getText(R.string.chk_member_future_message))
								.setPositiveButton(getText(R.string.btn_ok),

										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {

											}
										}).show();
					} else {

						y = year; m = (monthOfYear + 1); d = dayOfMonth;
						txt_member_birthday_input.setText(y + "年" + m + "月" + d + "日");
						isClearBirthday = false;
						isClose = true;
					}
				}
			}
		}, year, month, day);

		// The neutral button clears the birthday back to the "unknown" label.
		datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, getText(R.string.btn_unknown), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				txt_member_birthday_input.setText(getText(R.string.btn_unknown));
				isClearBirthday = true;
				isClose = true;
			}
		});

		// Cancel keeps the current label; isClearBirthday follows whether that label is a real
		// date.
		datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getText(R.string.btn_cancel),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String birthdayStr = txt_member_birthday_input.getText().toString();
				if(!(birthdayStr == null || birthdayStr.equals(getString(R.string.btn_unknown)))){
					isClearBirthday = false;
				}else{
					isClearBirthday = true;
				}

				isClose = true;
			}
		});

		// From API 11 the calendar view is hidden and spinners are shown instead.
		if (android.os.Build.VERSION.SDK_INT >= VERSION_CODES_HONEYCOMB) {
			setSpinner(datePickerDialog);
		}
		datePickerDialog.show();
	}

	private void setSpinner(DatePickerDialog datePickerDialog){

		if (android.os.Build.VERSION.SDK_INT >= VERSION_CODES_HONEYCOMB) {

			datePickerDialog.getDatePicker().setCalendarViewShown(false);
			datePickerDialog.getDatePicker().setSpinnersShown(true);

		}
	}


    /**
     * Shows the sections that belong to a mode. INSERT and UPDATA show the profile fields and
     * segments, BACKUP and RESTORE hide them, and only RESTORE shows the restore key. Each section
     * is touched only when it is in use, because its field is null otherwise; other modes change
     * nothing.
     */
    private void setDisplayView(int m) {

        switch(m){

	        case INSERT:

	            if(use_nickname == 1){linear_member_nickname.setVisibility(View.VISIBLE);}
	            if(use_birthday == 1){linear_member_birthday.setVisibility(View.VISIBLE);}
	            if(use_gender == 1){linear_member_gender.setVisibility(View.VISIBLE);}
	            if(use_address == 1){linear_member_address.setVisibility(View.VISIBLE);}
	            if(use_tel == 1){linear_member_tel.setVisibility(View.VISIBLE);}
	            if(type == 1){linear_member_mail_special.setVisibility(View.VISIBLE);}

				if(isNoMailMode) {
					linear_member_mail_special.setVisibility(View.GONE);
					if (use_nickname == 1) {
						findViewById(R.id.edt_member_nickname).setVisibility(View.VISIBLE);
						findViewById(R.id.edt_member_nickname_view).setVisibility(View.GONE);
					}
					findViewById(R.id.linear_member_key).setVisibility(View.GONE);
					findViewById(R.id.txt_member_cd2).setVisibility(View.GONE);
				}
	            linear_member_restore.setVisibility(View.GONE);

				if (linear_member_parse_segment != null) {
					linear_member_parse_segment.setVisibility(View.VISIBLE);
				}

	            if(use_zipcode == 1){linear_member_zipcode.setVisibility(View.VISIBLE);}

	            break;

	        case UPDATA:

	            if(use_nickname == 1){linear_member_nickname.setVisibility(View.VISIBLE);}
	            if(use_birthday == 1){linear_member_birthday.setVisibility(View.VISIBLE);}
	            if(use_gender == 1){linear_member_gender.setVisibility(View.VISIBLE);}
	            if(use_address == 1){linear_member_address.setVisibility(View.VISIBLE);}
	            if(use_tel == 1){linear_member_tel.setVisibility(View.VISIBLE);}
	            if(type == 1){linear_member_mail_special.setVisibility(View.VISIBLE);}

				if(isNoMailMode) {
					linear_member_mail_special.setVisibility(View.GONE);

					if (use_nickname == 1){
						findViewById(R.id.edt_member_nickname).setVisibility(View.VISIBLE);
						findViewById(R.id.edt_member_nickname_view).setVisibility(View.GONE);

					}

					findViewById(R.id.linear_member_key).setVisibility(View.GONE);

					findViewById(R.id.txt_member_cd2).setVisibility(View.VISIBLE);

				}
	            linear_member_restore.setVisibility(View.GONE);

				if (linear_member_parse_segment != null) {
					linear_member_parse_segment.setVisibility(View.VISIBLE);
				}

				if(use_zipcode == 1){linear_member_zipcode.setVisibility(View.VISIBLE);}

	            break;

	        case BACKUP:

	            if(use_nickname == 1){linear_member_nickname.setVisibility(View.GONE);}
	            if(use_birthday == 1){linear_member_birthday.setVisibility(View.GONE);}
	            if(use_gender == 1){linear_member_gender.setVisibility(View.GONE);}
	            if(use_address == 1){linear_member_address.setVisibility(View.GONE);}
	            if(use_tel == 1){linear_member_tel.setVisibility(View.GONE);}
	            if(type == 1){linear_member_mail_special.setVisibility(View.GONE);}

				// In no-mail mode a backup still shows the nickname, as read-only text taken from
				// member.
				if(isNoMailMode) {
					linear_member_mail_special.setVisibility(View.GONE);
					if (use_nickname == 1){
						linear_member_nickname.setVisibility(View.VISIBLE);
						edt_member_nickname.setVisibility(View.GONE);
						TextView nickname = (TextView) findViewById(R.id.edt_member_nickname_view);
						nickname.setText(member.getName());
						nickname.setVisibility(View.VISIBLE);
					}
					findViewById(R.id.linear_member_key).setVisibility(View.GONE);
					findViewById(R.id.txt_member_cd2).setVisibility(View.VISIBLE);
				}
	            linear_member_restore.setVisibility(View.GONE);

				if (linear_member_parse_segment != null) {
					linear_member_parse_segment.setVisibility(View.GONE);
				}

	            if(use_zipcode == 1){linear_member_zipcode.setVisibility(View.GONE);}

	            break;

	        case RESTORE:

	            if(use_nickname == 1){linear_member_nickname.setVisibility(View.GONE);}
	            if(use_birthday == 1){linear_member_birthday.setVisibility(View.GONE);}
	            if(use_gender == 1){linear_member_gender.setVisibility(View.GONE);}
	            if(use_address == 1){linear_member_address.setVisibility(View.GONE);}
	            if(use_tel == 1){linear_member_tel.setVisibility(View.GONE);}
	            if(type == 1){linear_member_mail_special.setVisibility(View.GONE);}

				// In no-mail mode a restore shows the key row again, because the cd is entered
				// there.
				if(isNoMailMode) {
					linear_member_mail_special.setVisibility(View.GONE);
					findViewById(R.id.linear_member_key).setVisibility(View.VISIBLE);
					findViewById(R.id.txt_member_cd2).setVisibility(View.GONE);

				}
	            linear_member_restore.setVisibility(View.VISIBLE);

				if (linear_member_parse_segment != null) {
					linear_member_parse_segment.setVisibility(View.GONE);
				}

	            if(use_zipcode == 1){linear_member_zipcode.setVisibility(View.GONE);}

	            break;

        }

    }

	/**
	 * Returns null when the key is absent, so a value that was never sent stays distinct from an
	 * empty string.
	 */
	private String getMapData(HashMap<String, String> predetermine_map, String predetermine_key){

		String return_result = null;

		if(predetermine_map.containsKey(predetermine_key)){

			return_result  = predetermine_map.get(predetermine_key);
		}

		return return_result;
	}

	/**
	 * Describes this screen as a completed view action for app indexing; onStart and onStop report
	 * it.
	 */
	public Action getIndexApiAction() {
		Thing object = new Thing.Builder()
				.setName("Member Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
				.build();
		return new Action.Builder(Action.TYPE_VIEW)
				.setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED)
			   	.build();
	   }
	/**
	 * Connects the indexing client before reporting the view start.
	 */
	@Override
	   public void onStart() {
	       super.onStart();
			client.connect();
	       AppIndex.AppIndexApi.start(client, getIndexApiAction());
	   }
	/**
	 * Reports the view end before disconnecting the client.
	 */
	@Override
	   public void onStop() {
	       super.onStop();
			AppIndex.AppIndexApi.end(client, getIndexApiAction());
			client.disconnect();
	   }

	/**
	 * Once registered, the key no longer needs the required mark.
	 */
	private void afterRegist(){
		setRequired(false, txt_member_key, id_type);
	}

	/**
	 * Relabels and shows buttons for member-auth flows from mode and isTemp. It starts from the
	 * current texts and hides all optional buttons, then each mode branch turns its own buttons
	 * back on. A mode with no branch keeps the current texts with every optional button hidden.
	 */
	private void setViewMemberAuth(){
		String insertTabText =   txt_insert.getText().toString();
		String headerText = txt_header.getText().toString();
		String backupTabText =  txt_data.getText().toString();
		String insertBtnText = txt_footer.getText().toString();
		String withdrawalBtnText = txt_withdrawal.getText().toString();

		btn_card.setVisibility(View.GONE);
		btn_cont_upd_mail.setVisibility(View.GONE);
		btn_footer.setVisibility(View.GONE);
		btn_withdrawal.setVisibility(View.GONE);
		btn_cont_upd_pass.setVisibility(View.GONE);

		// With maxWidth 980: btnWidth 163, footerBtnWidth 817 and a column width of 408, reduced
		// to 817/3=272 for update, where three buttons share the row.
		int maxWidth = filemanager.getDisplayWidth() - LISTMARGIN;
		int btnWidth  = (int) Math.floor(maxWidth / 6.0);
		int footerBtnWidth  = maxWidth - btnWidth;

		int btnColumn = footerBtnWidth/2;

		if(relative_member_card_number != null){
			relative_member_card_number.setVisibility(View.GONE);
		}

		if(mode == INSERT) {
			insertTabText =   getString(R.string.MEM_CONT_TAB_NEW_L);
			headerText = getString(R.string.MEM_CONT_MSG_NEW_L);
			backupTabText =  getString(R.string.MEM_CONT_TAB_RESTORE_L);
			insertBtnText = getString(R.string.MEM_CONT_NEW_NEW_L);
			btn_footer.setVisibility(View.VISIBLE);
		}
		else if(mode == UPDATA && isTemp){
			insertTabText =   getString(R.string.MEM_CONT_TAB_TEMP_L);
			headerText = getString(R.string.MEM_CONT_MSG_TEMP_L);
			backupTabText =  getString(R.string.MEM_CONT_TAB_BK_L);
			insertBtnText = getString(R.string.MEM_CONT_NEW_NEW_L);

			btn_cont_upd_mail.setVisibility(View.VISIBLE);
			btn_withdrawal.setVisibility(View.VISIBLE);
			// A temporary member cannot switch to the backup tab.
			btn_data.setEnabled(false);
		}
		else if(mode == UPDATA) {
			insertTabText =   getString(R.string.MEM_CONT_TAB_UPD_L);
			headerText = getString(R.string.MEM_CONT_MSG_UPD_L);
			backupTabText =  getString(R.string.MEM_CONT_TAB_BK_L);

			insertBtnText = getString(R.string.MEM_CONT_UPD_UPD_L);
			withdrawalBtnText = getString(R.string.MEM_CONT_UPD_DEL_L);

			if(useCsDelight){
				relative_member_card_number.setVisibility(View.VISIBLE);
				insertBtnText = getString(R.string.MEM_CONT_UPD_UPD);

			}

			btn_card.setVisibility(View.VISIBLE);
			btn_footer.setVisibility(View.VISIBLE);
			if(!useCsDelight){
				btn_withdrawal.setVisibility(View.VISIBLE);
			}
			btn_cont_upd_pass.setVisibility(View.VISIBLE);
			btnColumn 	= footerBtnWidth / 3;
		}
		else if(mode == RESTORE) {
			insertTabText =   getString(R.string.MEM_CONT_TAB_NEW_L);
			headerText = getString(R.string.MEM_CONT_MSG_RESTORE_L);
			backupTabText =  getString(R.string.MEM_CONT_TAB_RESTORE_L);
			insertBtnText = getString(R.string.MEM_CONT_RESTORE_RESTORE_L);
			btn_footer.setVisibility(View.VISIBLE);
		}
		else if(mode == BACKUP) {
			insertTabText =   getString(R.string.MEM_CONT_TAB_UPD_L);
			backupTabText =  getString(R.string.MEM_CONT_TAB_BK_L);
			headerText = getString(R.string.MEM_CONT_MSG_BK_L);
			insertBtnText = getString(R.string.MEM_CONT_BK_BK_L);
			btn_footer.setVisibility(View.VISIBLE);
		}

		// With CS Delight on, the card button stays hidden in every mode.
		if(useCsDelight) {
			btn_card.setVisibility(View.GONE);
		}
		// Reuses the existing layout params and changes only their widths to the computed column
		// width.
		LinearLayout.LayoutParams btnFooterParams = (LinearLayout.LayoutParams) btn_footer.getLayoutParams();
		LinearLayout.LayoutParams btnWithdrawalParams = (LinearLayout.LayoutParams) btn_withdrawal.getLayoutParams();
		LinearLayout.LayoutParams btnContUpdParams = (LinearLayout.LayoutParams) btn_cont_upd_pass.getLayoutParams();

		btnFooterParams.width = btnColumn;
		btnWithdrawalParams.width = btnColumn;
		btnContUpdParams.width = btnColumn;

		txt_insert.setText(insertTabText);
		txt_header.setText(headerText);
		txt_data.setText(backupTabText);
		txt_footer.setText(insertBtnText);
		txt_withdrawal.setText(withdrawalBtnText);

		// The restore label and hint use the member-auth wording.
		setRequired(true, txt_member_restore,getString(R.string.MEM_CONT_RESTORE_TITLE_L));
		edt_member_restore.setHint(getString(R.string.MEM_CONT_RESTORE_PH_L));

		txt_question.setText(getString(R.string.MEM_CONT_RESTORE_RM_L));
	}

	/**
	 * Same as the Yes path of dialogCheck, without a dialog: shows the progress dialog, then runs
	 * run() on a new thread with the prepared request.
	 */
	private void startLogin(){
		
		MemberActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(progressDialog.isShowing()){progressDialog.dismiss();}
				progressDialog.setMessage("Now Loading");
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		});

		new Thread(this).start();
	}

	/**
	 * Maps a gender INDEX resource to a view id: "0" gives the man views, "1" the woman views,
	 * anything else the unknown views. isTxt picks the label instead of the button.
	 */
	private int getGenderId(int value ,boolean isTxt){

		String genderIndex = getString(value);
		if(genderIndex.equals("0")){
			return isTxt ? R.id.txt_man : R.id.btn_man;
		}

		if(genderIndex.equals("1")){
			return isTxt ? R.id.txt_woman : R.id.btn_woman;
		}

		return isTxt ? R.id.txt_unknown : R.id.btn_unknown;
	}

	/**
	 * Same INDEX mapping to a button shape: "0" is the left-rounded button, "1" the square middle
	 * one, anything else the right-rounded one.
	 */
	private int getGenderBtnType(int value){

		String genderIndex = getString(value);
		if(genderIndex.equals("0")){
			return FileManager.LEFT;
		}

		if(genderIndex.equals("1")){
			return FileManager.SQUARE;
		}

		return FileManager.RIGHT;
	}

	/**
	 * Appends the required mark as a padded badge. For the text "Tel", a space makes the length 4,
	 * so the badge spans from 4 to 4 plus the mark length plus 2, and both colors cover only that
	 * part.
	 */
	private void setRequired(boolean isRequired, TextView textView, String text){
		SpannableStringBuilder sb= new SpannableStringBuilder(text);
		if(isRequired) {

			sb.append(" ");

			int bgStartIndex = sb.length();
			sb.append(" ");
			sb.append(getString(R.string.member_required_decoration));
			sb.append(" ");
			int bgEndIndex = sb.length();

			BackgroundColorSpan bgSpan = new BackgroundColorSpan(Color.parseColor(getString(R.string.member_required_decoration_bg_color)));
			ForegroundColorSpan fgSpan = new ForegroundColorSpan(Color.parseColor(getString(R.string.member_required_decoration_fg_color)));

			sb.setSpan(bgSpan,bgStartIndex, bgEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(fgSpan,bgStartIndex, bgEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		textView.setText(sb);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Opens a single-choice list with the current choice checked at tag plus one. The picks are
	 * held in the select fields and applied only when OK is pressed.
	 */
	private void setParseSegmentDialog(final int section_index, String[] segment_list) {

		selectSectionIndex = section_index;
		selectSegmentIndex = Integer.parseInt(textSegmentList[section_index].getTag().toString());

		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(item.getParse_segments().getSegment_section().get(section_index).getSection_name())
				.setSingleChoiceItems(segment_list, selectSegmentIndex + 1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectSectionIndex = section_index;
						// List position 0 is the blank entry, so which - 1 gives -1 for "none" and
						// i for segment i.
						selectSegmentIndex = which - 1;
					}
				})
				.setPositiveButton(getText(R.string.btn_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setParseSegment(selectSectionIndex, selectSegmentIndex);
					}
				})
				.setNegativeButton(getText(R.string.btn_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.show();
	}

	/**
	 * Updates the section's label and its tag. The tag is stored as an Integer here and as a
	 * String elsewhere; toString gives the same text for both, which is how every reader parses
	 * it.
	 */
	private void setParseSegment(int section_index, int segment_index) {

		String segment_name = "";
		if (segment_index != -1) {
			segment_name = item.getParse_segments().getSegment_section().get(section_index).getSegment_list().get(segment_index).getSegment_name();
		}
		TextView textView = textSegmentList[section_index];
		textView.setTag(segment_index);
		textView.setText(segment_name);
	}

	/**
	 * Rebuilds TopActivity.member_parse_segment from the labels' tags, keeping one entry per
	 * section that has a choice.
	 */
	private void updateParseSegment() {

		List<MemberParseSegmentList> list = new ArrayList<MemberParseSegmentList>();
		MemberParseSegment mps = new MemberParseSegment();
		for (int index = 0; textSegmentList != null && index < textSegmentList.length; index++) {
			if(textSegmentList[index] != null){
				int segment_index = Integer.parseInt(textSegmentList[index].getTag().toString());
				if (segment_index != -1) {
					MemberParseSegmentList mpsl = new MemberParseSegmentList();
					mpsl.setSegment_key(item.getParse_segments().getSegment_section().get(index).getSegment_list().get(segment_index).getSegment_key());
					list.add(mpsl);
				}
			}
		}
		mps.setSegment_list(list);
		TopActivity.member_parse_segment = mps;
	}

	/**
	 * Zipcode check on losing focus. The value must be all digits and exactly 7 characters:
	 * "1234567" passes and starts the address lookup, "123-4567" fails the numeric check. An
	 * emptied field clears the address label instead.
	 */
	@Override
	public void onFocusChange(View view, boolean b) {

		if(!b){
			switch(view.getId()){
				case R.id.edt_member_zipcode:

					String regex = "^[0-9]+$";

					String zipcode_str =	edt_member_zipcode.getText().toString();
					if(!zipcode_str.equals("")){
						String key_name = getString(R.string.member_zipcode).replace(" ", "");

						String msg = "";

						if(!zipcode_str.matches(regex)){
							msg = getString(R.string.MSG_ERR_INPUT_NUMERIC,key_name);
						}else if(zipcode_str.length() != 7){
							msg = getString(R.string.MSG_ERR_INPUT_LENGTH,key_name,7);
						}

						if(msg.equals("")){

							// The address lookup is skipped when the zipcode equals tempZipCode, or
							// when there is no address field to show it in.
							if(!tempZipCode.equals(zipcode_str) && use_address == 1) {
								new GetAddressTask().execute(zipcode_str);
							}
						}

						if(!msg.equals("")){
							dialogWarningSetForcus(msg,edt_member_zipcode);
						}

					}

					else if(use_address == 1){
						txt_member_address1.setText("");
					}
					break;

			}
		}
	}

	/**
	 * Shows a warning with an OK button.
	 */
	private void dialogWarningSetForcus(String message,final View focusView){

		final	String msgFin = message;

		new AlertDialog.Builder(this)
				.setMessage(msgFin)
				.setPositiveButton(getText(R.string.btn_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}

						}).show();
	}

	/**
	 * Runs on the GetAddressTask worker thread and blocks on the server call. Only result "0" with
	 * an address updates zipcodeAddress; any other reply keeps its previous value.
	 */
	private void getAddressSub(String zipcode){

		postData.put("a",getString(R.string.a));
		postData.put("b", getString(R.string.b));
		postData.put("c", zipcode);

		HashMap<String, String> xmlTagAddress = new HashMap<String, String>();
		xmlTagAddress.put("result", "");
		xmlTagAddress.put("address", "");

		String url = getString(R.string.xml_member_address_sub);
		SendServer sendServer = new SendServer(this	,
				url	,
				postData);

		xmlTagAddress = sendServer.setMember(xmlTagAddress);

		if(getMapData(xmlTagAddress,"result") != null){
			if(getMapData(xmlTagAddress,"result").equals("0")){
				if(getMapData(xmlTagAddress, "address") != null){

					zipcodeAddress = getMapData(xmlTagAddress, "address");
				}
			}
		}
	}


	/**
	 * The restore key accepts only letters and digits, using the same whole-chunk rule as the mail
	 * filter.
	 */
	private class restoreFilter implements InputFilter{

		@Override
		public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {

			if(src.toString().matches("^[0-9a-zA-Z]+$")){
				return src;
			}else{
				return "";
			}
		}
	}

	/**
	 * Looks up the address for a zipcode in the background, then writes it on the UI thread in
	 * onPostExecute.
	 */
	private class GetAddressTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			String zipcode_str = params[0];

			getAddressSub(zipcode_str);

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			String address = "";
			if (zipcodeAddress != null) {
				address = zipcodeAddress;
			}

			// With no separate address label, the whole address field is set, unless it already
			// contains the looked-up text; otherwise the label takes it.
			if(txt_member_address1.getVisibility()==View.GONE) {
				if(! edt_member_address.getText().toString().contains(address)) {
					edt_member_address.setText(address);
				}
			}else {
				txt_member_address1.setText(address);
			}
			super.onPostExecute(aVoid);
		}
	}
	/**
	 * Required by AnimationListener for the popup fades; nothing needs to happen on start, end or
	 * repeat.
	 */
	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
