/*
 * Shows a member card as a dialog that has no title and cannot be cancelled. The caller assigns
 * the card's public fields directly before showing it. onCreateDialog only builds the window from
 * the dialog_memebr_card layout. onStart fills everything: it colours the panels from item, sizes
 * the title bar and card image from the display, and writes the code, name, points and type from
 * member and member_type. It also loads an optional background bitmap and renders the introduction
 * code as a QR image. item must be set, because every colour comes from it, and Color.parseColor
 * throws IllegalArgumentException on a string it cannot parse.
 */
package com.drasavan.ra_54_kyoya.screens;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.drasavan.ra_54_kyoya.FileManager;
import com.drasavan.ra_54_kyoya.R;
import com.drasavan.ra_54_kyoya.xmlclass.Items;
import com.drasavan.ra_54_kyoya.xmlclass.MemberType;
import com.drasavan.ra_54_kyoya.xmlclass.Members;

import java.util.EnumMap;
import java.util.Map;

/**
 * The public fields are read in onStart, so they must be assigned after construction and before
 * the dialog is shown.
 */
public class MemberCardDialogFragment extends DialogFragment{

	/**
	 * Created in onStart from context; it supplies the display sizes and reads the stored
	 * background bitmap.
	 */
	private FileManager filemanager;
	public Context context = null;
	public Items item = null;
	public Members member = null;
	public MemberType member_type = null;
	/**
	 * When true, the card shows the member code in large text in place of the name and ID, and the
	 * code line keeps only its label.
	 */
	public boolean isNoMailMode = false;
	/**
	 * Only with this set and a non-empty fileNm is fileNm read through filemanager as the card
	 * image background.
	 */
	public boolean httpFlg = false;
	public String fileNm = "";

	public MemberCardDialogFragment(){
		filemanager = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		// Recreated by the system (after a rotation, say), the fields the caller set are gone, so
		// this card closes; the card button opens it again.
		if(context == null){
			dismiss();
		}
		Dialog dialog = new Dialog(getActivity());
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Neither a back press nor an outside touch closes the card; only the close label's
		// listener set in onStart dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_memebr_card);
		// A transparent window background leaves the rounded gd1 drawable of the root as the
		// visible card edge.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		return dialog;	
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(){
		super.onStart();

		// One drawable with radius 8, filled with the title background colour, is shared by the
		// root, the title bar and the card image area.
		GradientDrawable gd1 = new GradientDrawable();
		gd1.setCornerRadius(8);
		gd1.setColor(Color.parseColor(item.getTitle_bg_color()));

		FrameLayout.LayoutParams lp_root = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout root = (RelativeLayout)getDialog().findViewById(R.id.dialog_memebr_card_root);
		root.setLayoutParams(lp_root);
		root.setBackgroundDrawable(gd1);

		filemanager = new FileManager(context);

		// The title bar height is 7% of the display height, truncated: a 1280 px display gives 89
		// px.
		RelativeLayout.LayoutParams lp_title_bar = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(filemanager.getDisplayHeight() * 0.07));
		LinearLayout title_bar = (LinearLayout)getDialog().findViewById(R.id.title_bar);
		title_bar.setLayoutParams(lp_title_bar);
		title_bar.setBackgroundDrawable(gd1);
		
		GradientDrawable gd2 = new GradientDrawable();
		gd2.setCornerRadius(8);
		// The contents panel takes the title text colour as its fill, while the member fields
		// below are drawn in title_bg_color.
		gd2.setColor(Color.parseColor(item.getTitle_color()));
		LinearLayout contents = (LinearLayout)getDialog().findViewById(R.id.contents);
		contents.setBackgroundDrawable(gd2);

		TextView title = (TextView)getDialog().findViewById(R.id.title);
		TextView member_cd = (TextView)getDialog().findViewById(R.id.member_cd);
		TextView member_name = (TextView)getDialog().findViewById(R.id.member_name);
		TextView member_id = (TextView)getDialog().findViewById(R.id.member_id);
		LinearLayout back_image = (LinearLayout)getDialog().findViewById(R.id.back_image);
		TextView member_point = (TextView)getDialog().findViewById(R.id.member_point);
		TextView member_type = (TextView)getDialog().findViewById(R.id.member_type);
		TextView introducer_cd = (TextView)getDialog().findViewById(R.id.introducer_cd);
		ImageView qr_code = (ImageView)getDialog().findViewById(R.id.qr_code);
		TextView close = (TextView)getDialog().findViewById(R.id.close);

		title.setText(getText(R.string.member_card_name));
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		title.setTextColor(Color.parseColor(item.getTitle_color()));

		if(member != null){
			if(member.getCd() != null){
				// With a code present, normal mode appends "." and the code to the label, while
				// no-mail mode shows the label alone; with no member or no code the text stays as
				// the layout set it.
				if(isNoMailMode == false){
					member_cd.setText(getText(R.string.member_cd) + "." + member.getCd());
				}else{
					member_cd.setText(getText(R.string.member_cd));
				}
			}
		}
		member_cd.setTextColor(Color.parseColor(item.getTitle_bg_color()));
		
		// With a non-empty name, the name goes first and "(ID: …)" below it; otherwise the ID
		// takes the name's place and the ID line is hidden but still keeps its space.
		if(member != null && member.getName() != null && member.getName().equals("") != true){
			member_name.setText(member.getName());
			member_name.setTextColor(Color.parseColor(item.getTitle_bg_color()));

			member_id.setText("(ID: " + member.getId() + ")");
			member_id.setTextColor(Color.parseColor(item.getTitle_bg_color()));
		}else{
			member_name.setText(member != null ? member.getId() : "");
			member_name.setTextColor(Color.parseColor(item.getTitle_bg_color()));
			member_id.setVisibility(View.INVISIBLE);
		}
		
		// Runs after the name branch and overrides it: the code replaces the name at size 45
		// (setTextSize(float) uses scaled pixels), and the ID line leaves the layout entirely.
		if(isNoMailMode == true){
			member_name.setText(member != null ? member.getCd() : "");
			member_name.setTextColor(Color.parseColor(item.getTitle_bg_color()));
			member_name.setTextSize(45f);
			member_id.setVisibility(View.GONE);
		}
		
		// The card image is half the display width, or 70% below 800 px, with height half of that:
		// 720 px gives 504×252, and 1080 px gives 540×270.
		int width = filemanager.getDisplayWidth() / 2;
		int width2 = (int)(filemanager.getDisplayWidth() * 0.7);

		if(filemanager.getDisplayWidth() < 800){
			width = width2;
		}
		int height = width / 2;

		LinearLayout.LayoutParams back_image_lp = new LinearLayout.LayoutParams(width, height);
		back_image_lp.setMargins(10, 10, 10, 10);
		back_image.setLayoutParams(back_image_lp);
		back_image.setBackgroundDrawable(gd1);
		back_image.setGravity(Gravity.CENTER);

		Bitmap bitmap = null;
		// The image replaces the gd1 background only when the flag is set, fileNm is non-empty and
		// the load returns a bitmap; otherwise the coloured fill stays.
		if(httpFlg == true){
			if(fileNm != null && fileNm.equals("") != true){
				bitmap = filemanager.getBitmapToPng(fileNm);
			}
		}
		if(bitmap != null){
			back_image.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
		}

		if(member != null && member.getPoint() != null){
			member_point.setText(member.getPoint() + "pt");
		}
		// The points text is black when a type name is shown, and in the title colour otherwise.
		if(this.member_type == null || this.member_type.getType_name() == null || this.member_type.getType_name().equals("") == true){
			member_point.setTextColor(Color.parseColor(item.getTitle_color()));
		}else{
			member_point.setTextColor(Color.BLACK);
		}

		if(this.member_type != null && this.member_type.getType_name() != null && this.member_type.getType_name().equals("") != true){
			member_type.setText(this.member_type.getType_name());
			member_type.setTextColor(Color.parseColor(item.getTitle_bg_color()));
		}else{
			member_type.setVisibility(View.GONE);
		}

		if(member != null && member.getIntroduction_cd() != null && member.getIntroduction_cd().equals("") != true){
			introducer_cd.setText(getText(R.string.member_introduction_cd) + member.getIntroduction_cd());
			introducer_cd.setTextColor(Color.parseColor(item.getTitle_bg_color()));

			try{
				// The QR is requested as a square with the card image height as its side, e.g.
				// 252×252 on a 720 px display, using UTF-8 for the code and a 2-module quiet zone.
				int size = (int)Math.floor(height);
				Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class); 
				hints.put(EncodeHintType.CHARACTER_SET,"UTF-8");  
				hints.put(EncodeHintType.MARGIN,2);  
				QRCodeWriter writer = new QRCodeWriter();  
				BitMatrix bitMatrix = writer.encode(member.getIntroduction_cd(), BarcodeFormat.QR_CODE, size, size, hints);

				// The size is read back from the matrix rather than assumed to equal the requested
				// size.
				int bmpWidth = bitMatrix.getWidth();
				int bmpHeight = bitMatrix.getHeight();
				int[] pixels = new int[bmpWidth * bmpHeight];

				// Fills row-major, with (x, y) at y*bmpWidth + x as setPixels expects for stride
				// bmpWidth; set modules become black and all others white.
				for(int y = 0;y < bmpHeight;y++){
					int offset = y * bmpWidth;
					for(int x = 0;x < bmpWidth;x++){
						pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
					}
				}

				Bitmap bitmap2 = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
				bitmap2.setPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);

				qr_code.setImageBitmap(bitmap2);

			}catch(WriterException e){
				// An encoding failure only logs; the introducer text is still shown and qr_code
				// keeps whatever image the layout gave it.
				e.printStackTrace();
			}
		}

		close.setTextColor(Color.parseColor(item.getTitle_color()));
		// This listener is the only way the non-cancellable dialog closes.
		close.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				dismiss();
			}
		});
	}

}
