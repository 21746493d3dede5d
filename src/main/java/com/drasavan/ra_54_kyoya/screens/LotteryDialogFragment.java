/*
 * Shows a full-screen, non-cancelable lottery dialog with a translucent white background. onStart
 * posts a rotating light at once and flashing text one second later through a main-thread Handler.
 * onStop removes both posts. The caller must set context before the dialog starts, because both
 * animations load through it, and the caller must close the dialog.
 */
package com.drasavan.ra_54_kyoya.screens;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.drasavan.ra_54_kyoya.R;

public class LotteryDialogFragment extends DialogFragment {

	public Context context = null;

	private long DELAY_0ms		= 0;
	private long DELAY_1000ms	= 1000;
	private long DELAY_8000ms	= 8000;
	/**
	 * Created with the fragment on the main thread, so the posted runnables touch views there.
	 */
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is not kept when the system recreates the fragment, and nothing would close the
		// recreated dialog, so it closes itself.
		if(savedInstanceState != null){
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Neither an outside touch nor back closes the dialog; only a dismiss call from code does.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_lottery);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#bbffffff")));
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();

		handler.postDelayed(new Runnable() {
			public void run() {
				// rotation Runnable
				ImageView	iv = (ImageView)getDialog().findViewById(R.id.rotate_light);
				// Needs the public context field to be non-null at this point.
				Animation	anim = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.rotate_light);
				anim.setInterpolator(new LinearInterpolator());	// 一定角速度
				iv.startAnimation(anim);
				iv.setVisibility(View.VISIBLE);
			}
		}, DELAY_0ms);

		handler.postDelayed(new Runnable() {
			public void run() {
				// flash Runnable
				TextView	tv = (TextView)getDialog().findViewById(R.id.in_the_lottery);
				tv.startAnimation(AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.flash_text));
				tv.setVisibility(View.VISIBLE);
			}
		}, DELAY_1000ms);
	}

	@Override
	public void onStop() {
		super.onStop();
		// onStart posts both again
		handler.removeCallbacksAndMessages(null);
	}
}
