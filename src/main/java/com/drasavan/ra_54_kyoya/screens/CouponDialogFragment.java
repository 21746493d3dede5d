/*
 * Lays out and sounds the outcome of a lottery draw inside a full-screen DialogFragment.
 * onCreateDialog builds a title-less window that cannot be cancelled, painted in the item's
 * background colour, so the user leaves through the check button. onStart then does all the work
 * once per instance, using filemanager as its flag: it closes the lottery dialog, sizes the bottom
 * button bar, and for a winning result with a coupon code searches the item's coupon list for that
 * code to show its image, title and detail. Sizes are fractions of the display width and height
 * taken from FileManager.
 */
package com.drasavan.ra_54_kyoya.screens;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.drasavan.ra_54_kyoya.FileManager;
import com.drasavan.ra_54_kyoya.R;
import com.drasavan.ra_54_kyoya.xmlclass.Coupon;
import com.drasavan.ra_54_kyoya.xmlclass.Items;
import com.drasavan.ra_54_kyoya.xmlclass.MyMakeApp;

import java.util.HashMap;

/**
 * Full-screen result dialog for a lottery. On a win it shows the won coupon's image, title and
 * detail, and plays the "get" sound. Otherwise it plays "miss". The caller must set context, item,
 * mymakeapp_sub, soundPool and soundId before the dialog starts, because they are used without
 * null checks. The system does not keep them when it recreates the fragment, so a recreated
 * dialog closes itself.
 */
public class CouponDialogFragment extends DialogFragment{

	/**
	 * Used only to build filemanager in onStart.
	 */
	public Context context = null;
	public Items item = null;
	/**
	 * If it is still showing as a dialog when this fragment starts, its onDismiss is called with
	 * its own dialog before the result appears.
	 */
	public DialogFragment lotteryDialog= null;
	public boolean silentMode = false;
	public MyMakeApp mymakeapp_sub = null;
	/**
	 * Looked up by the keys "get" and "miss"; a missing key gives null, which throws when unboxed
	 * for play.
	 */
	public HashMap<String,Integer> soundId = null;
	public SoundPool soundPool = null;
	public ProgressDialog Dialog;

	/**
	 * Stays null until the first onStart, so it also marks that the layout and sound were done.
	 */
	private FileManager filemanager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){
			// Turning off dialog mode before dismiss keeps the fragment from building a window
			// through onCreateDialog, which would read item, and item is null after recreation.
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		// Back and outside-touch cancelling are both off, so btn_check's dismiss is how the user
		// closes the dialog.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_lottery_confirm);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(item.getBg_color())));
		// Set after setContentView so the window fills the screen in both directions.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		return dialog;
	}

	@Override
	public void onStart(){
		super.onStart();
		// Laid out and sounded once; returning to the app starts the dialog again.
		if(filemanager != null) return;

		filemanager = new FileManager(context);

		if(lotteryDialog != null && lotteryDialog.getShowsDialog()){
			lotteryDialog.onDismiss(lotteryDialog.getDialog());
		}

		ImageView lottery_img = (ImageView)getDialog().findViewById(R.id.lottery_coupon);
		TextView lottery_title = (TextView)getDialog().findViewById(R.id.lottery_title);
	    ScrollView lottery_scl = (ScrollView)getDialog().findViewById(R.id.scl_detail);
		LinearLayout lottery_lne = (LinearLayout)getDialog().findViewById(R.id.lne_detail);
		TextView lottery_detail = (TextView)getDialog().findViewById(R.id.lottery_detail);
		TextView lottery_miss = (TextView)getDialog().findViewById(R.id.lottery_miss);

		LinearLayout box_buttons = (LinearLayout)getDialog().findViewById(R.id.box_buttons);
		TextView btn_check = (TextView)getDialog().findViewById(R.id.btn_check);

		lottery_miss.setTextColor(Color.parseColor(item.getColor()));

		// The proportional sizes below come from these, e.g. a display height of 1920 makes the
		// button bar 134 px tall.
		int width = filemanager.getDisplayWidth();
		int displayHeight = filemanager.getDisplayHeight();

    	RelativeLayout.LayoutParams p_setting = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(displayHeight * 0.07));
		p_setting.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		box_buttons.setLayoutParams(p_setting);
		box_buttons.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));

		btn_check.setTextColor(Color.parseColor(item.getTitle_color()));
		btn_check.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Result "1" is the win case; a null or any other result plays miss and hides only the
		// image, leaving the other views as the layout sets them.
		if(mymakeapp_sub.getResult() != null && mymakeapp_sub.getResult().equals("1")){
	        //当選時のみ
			if(!mymakeapp_sub.getCoupon_cd().equals("0")){
				// Linear search: the first coupon whose code equals coupon_cd is shown and the
				// loop breaks; if none matches, the views keep their layout state while the win
				// sound still plays.
				for(int i=0;i<item.getCoupon_list().getCouponSize();i++){
					if(item.getCoupon_list().getCoupon().get(i).getCoupon_cd() !=null){
						if(mymakeapp_sub.getCoupon_cd().equals(item.getCoupon_list().getCoupon().get(i).getCoupon_cd())){
							int lottery_width = filemanager.getDisplayWidth();
					    	int height = 0;
							String img_url = "";
							if(item.getCoupon_list().getCoupon().get(i).getImg_url() != null){
								img_url = item.getCoupon_list().getCoupon().get(i).getImg_url();
								String fileNm = filemanager.getImageFileName(img_url);
								Bitmap bitmap = filemanager.getBitmapToPng(fileNm);
								//画像が保存されていない場合
								if(bitmap == null)
									bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gallery);
								// The image is 95% of the display width, e.g. 1080 → 1026, and its
								// height is what FileManager computes for that width.
								int img_width = (int)(filemanager.getDisplayWidth() * 0.95);
								height = filemanager.getImageHeight(bitmap, img_width);

								RelativeLayout.LayoutParams lottery_img_params = new RelativeLayout.LayoutParams(img_width,height);
								lottery_img_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
								lottery_img_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
								// Top margin is 1% and bottom margin 7% of the display height; the
								// 7% equals the button bar height.
								lottery_img_params.setMargins(0, (int)(displayHeight * 0.01), 0, (int)(displayHeight * 0.07));
								lottery_img.setVisibility(ImageView.VISIBLE);
								lottery_img.setLayoutParams(lottery_img_params);
								lottery_img.setImageBitmap(bitmap);
							}else{
								// With no image, height becomes the MATCH_PARENT constant (-1),
								// and the detail below then fills the rest of the dialog.
								height = LayoutParams.MATCH_PARENT;
							}
							if(item.getCoupon_list().getCoupon().get(i).getTitle() != null){
						    	// The title box is 90% of the width and 7% of the height, with
						    	// text at 3% of the height, e.g. 1920 gives a 134 px box and 57 px
						    	// text.
						    	RelativeLayout.LayoutParams lottery_title_params = new RelativeLayout.LayoutParams((int)(width*0.9),(int)(displayHeight * 0.07));
						    	lottery_title_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						    	lottery_title_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
								lottery_title_params.setMargins((int)(lottery_width * 0.02),(int)(displayHeight * 0.025), (int)(lottery_width * 0.02), 0);
								lottery_title.setVisibility(TextView.VISIBLE);
								lottery_title.setText(item.getCoupon_list().getCoupon().get(i).getTitle());
								lottery_title.setTextColor(Color.parseColor(item.getColor()));
								lottery_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(displayHeight * 0.03));
								lottery_title.setTypeface(Typeface.DEFAULT_BOLD);
								lottery_title.setLayoutParams(lottery_title_params);
							}
							if(item.getCoupon_list().getCoupon().get(i).getDetail() != null){
						    	// With an image, the detail scroll is 70% of the image height,
						    	// e.g. 800 → 560, and sits below the title.
						    	RelativeLayout.LayoutParams lottery_detail_params = new RelativeLayout.LayoutParams((int)(width*0.9),height == LayoutParams.MATCH_PARENT ? height : (int)(height * 0.7));
								lottery_detail_params.addRule(RelativeLayout.BELOW, R.id.lottery_title);
								lottery_detail_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
								lottery_detail_params.setMargins(0, (int)(displayHeight * 0.025), 0, (int)(displayHeight * 0.05));
						    	// Fill-viewport stretches lne_detail to the scroll view's height
						    	// even when the text is short.
						    	lottery_scl.setFillViewport(true);
								lottery_scl.setLayoutParams(lottery_detail_params);
								lottery_lne.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
						    	LinearLayout.LayoutParams lottery_scroll_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
								lottery_scroll_params.setMargins((int)(lottery_width * 0.02), (int)(displayHeight * 0.02), (int)(lottery_width * 0.02), (int)(displayHeight * 0.02));
								lottery_detail.setVisibility(TextView.VISIBLE);
					    		lottery_detail.setText(filemanager.removeCR(item.getCoupon_list().getCoupon().get(i).getDetail()));
					    		lottery_detail.setTextColor(Color.parseColor(item.getColor()));
					    		lottery_detail.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(displayHeight * 0.025));
					    		// A multiplier of 0 makes each line exactly this added spacing
					    		// tall: 4% of the display height, e.g. 1920 → 76.8 px, while the
					    		// text itself is 2.5%, 48 px.
					    		lottery_detail.setLineSpacing((float)(displayHeight * 0.04),0);
					    		lottery_detail.setLayoutParams(lottery_scroll_params);
							}
							break;
						}
					}
				}
				// Runs after the search whether or not a coupon matched, and the miss text is
				// hidden.
				soundPool.play(soundId.get("get"), 1.0f, 1.0f, 0, 0, 1.0f);
				lottery_miss.setVisibility(TextView.GONE);
			}else{
				soundPool.play(soundId.get("miss"), 1.0f, 1.0f, 0, 0, 1.0f);
				lottery_img.setVisibility(ImageView.GONE);
				lottery_title.setVisibility(TextView.GONE);
				lottery_detail.setVisibility(TextView.GONE);
			}
		}else{
			soundPool.play(soundId.get("miss"), 1.0f, 1.0f, 0, 0, 1.0f);
			lottery_img.setVisibility(ImageView.GONE);
		}

	}

}
