/*
 * Shows a member number as an EAN-13 barcode in a full-screen dialog and raises screen brightness
 * while it is visible. The caller sets context and barcodeNumber before showing it. onCreateDialog
 * builds the bare window; onStart sizes the card to 80% of display width, applies colors from
 * string resources, renders the barcode at the exact view size, and wires the close button.
 * onResume saves the window brightness and sets it to maximum, and onPause restores it, so the two
 * must stay paired.
 */
package com.drasavan.ra_54_kyoya.screens;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.drasavan.ra_54_kyoya.FileManager;
import com.drasavan.ra_54_kyoya.R;

public class MemberBarcodeDialogFragment extends DialogFragment {
    public Context context = null;
    /**
     * Shown as text and encoded by the EAN-13 writer, so it must be a number that encoder accepts.
     */
    public String barcodeNumber;

    /**
     * The window brightness saved by onBrightness and written back by offBrightness.
     */
    private float beforeBrightness	= 0;
    public FileManager fileManager;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built from the public context field rather than getActivity(), so the caller must set
        // context before showing the dialog. Recreated by the system (after a rotation, say), the
        // fields the caller set are gone, so this one closes; the barcode icon opens it again.
        if (context == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        // Window features must be requested before setContentView, which is called a few lines
        // below.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_member_barcode);
        dialog.setCanceledOnTouchOutside(false);    // 画面外タッチは受け付けない

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        fileManager = new FileManager(this.context);
        // For example, a 1080-pixel-wide display gives an 864-pixel card.
        int width = (int)(fileManager.getDisplayWidth()*0.8);
        int primaryColor = Color.parseColor(this.getString(R.string.MEMBER_BARCODE_DECORATION_BG_COLOR));
        int secondaryColor = Color.parseColor(this.getString(R.string.MEMBER_BARCODE_DECORATION_FG_COLOR));

        // ダイアログ全体
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(8.0f);
        shape.setColor(primaryColor);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout layout = (LinearLayout)getDialog().findViewById(R.id.dialog_member_barcode);
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundDrawable(shape);

        // タイトル
        TextView titleText = (TextView)getDialog().findViewById(R.id.titlebar_member_barcode_title);
        titleText.setTextColor(secondaryColor);
        TextView barcodeText = (TextView)getDialog().findViewById(R.id.titlebar_member_barcode_number);
        barcodeText.setText(barcodeNumber);
        barcodeText.setTextColor(secondaryColor);

        // バーコード
        int width_compensation = 20;
        // The barcode is 20 pixels narrower than the card and half as tall as it is wide; 864
        // gives 844 by 422.
        int barcode_width = width - width_compensation;
        int barcode_height = barcode_width/2;
        LinearLayout.LayoutParams barcodeLayoutParams = new LinearLayout.LayoutParams(
                barcode_width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout = (LinearLayout)getDialog().findViewById(R.id.content_member_barcode);
        layout.setBackgroundColor(secondaryColor);
        layout.setLayoutParams(barcodeLayoutParams);

        ImageView barcodeImage = (ImageView)getDialog().findViewById(R.id.member_barcode);
        // Rendered at the same pixel width the view is given, so the bars are not rescaled.
        barcodeImage.setImageBitmap(createBarcode(barcode_width, barcode_height));

        // ダイアログを閉じるボタン
        TextView closeText = (TextView)getDialog().findViewById(R.id.footerbar_member_barcode_close);
        closeText.setTextColor(secondaryColor);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MemberBarcodeDialogFragment.this.dismiss();
            }
        });
    }


    @Override
    public void onResume() {
        // Raised before super.onResume and undone in onPause, so leaving the screen restores the
        // user's brightness.
        this.onBrightness();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        this.offBrightness();
        super.onPause();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void onBrightness() {
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // Saved before overwriting; 1.0 is the maximum window brightness.
        beforeBrightness = layoutParams.screenBrightness; // 現在の輝度を保存
        layoutParams.screenBrightness = 1.0f;       // 輝度を最大に
        getDialog().getWindow().setAttributes(layoutParams);
    }

    public void offBrightness() {
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.screenBrightness = beforeBrightness;       // 輝度を元に戻す
        getDialog().getWindow().setAttributes(layoutParams);
    }

    /*
        バーコード画像を生成して返す
     */
    private Bitmap createBarcode(int width, int height) {
        // Allocated before encoding, so the bitmap is returned even when encoding throws, with no
        // pixels set.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            EAN13Writer barcode = new EAN13Writer();
            BitMatrix bitMatrix = barcode.encode(barcodeNumber, BarcodeFormat.EAN_13, width, height);
            int[] pixels = new int[width * height];

            for (int y = 0; y < height; y++) {
                // Row-major layout: pixel (x, y) sits at y*width+x, so (3, 2) at width 844 is
                // index 1691.
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // The stride equals width, matching the row layout filled above.
            result.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {

        }

        return result;
    }


}
