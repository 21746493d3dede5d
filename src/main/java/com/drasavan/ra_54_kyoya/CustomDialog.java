/*
 * Confirmation dialog built from an Items entry. For type 4 it offers to open the dialer with the
 * item's phone number, and for type 5 it offers to open a mail composer. The constructor fixes the
 * texts, target and mail fields, and onClick builds and starts the matching Intent, then closes.
 * The dialog cannot be cancelled, so only its two buttons dismiss it.
 */
package com.drasavan.ra_54_kyoya;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drasavan.ra_54_kyoya.xmlclass.Items;

public class CustomDialog extends Dialog implements android.view.View.OnClickListener {

    private TextView iTitle;
    private TextView iText;
    private Button btn_ok, btn_ng;
    private String val;
    private int type;
    private String subject;
    private String message;


    public CustomDialog(Context context, Items param) {
        super(context, R.style.Theme_CustomDialog);
        setContentView(R.layout.custom_dialog);
        setCancelable(false);

        this.iTitle = (TextView) findViewById(R.id.custom_dialog_title);
        this.iText = (TextView) findViewById(R.id.custom_dialog_text);
        this.btn_ok = (Button) findViewById(R.id.custom_dialog_ok);
        this.btn_ok.setOnClickListener(this);
        this.btn_ng = (Button) findViewById(R.id.custom_dialog_cancel);
        this.btn_ng.setOnClickListener(this);

        // The type must be numeric text; a null or non-numeric value throws NumberFormatException
        // and the dialog is never built.
        type = Integer.parseInt(param.getType());
        // Defaults serve the phone case, with the number used as both target and title; type 5
        // replaces the target, title and button text.
        val = param.getTel();
        String title = param.getTel();
        String text = param.getCheck_msg();

        String okText = "電話をかける";

        if(type == 5) {
            val = param.getMail();
            // Null subject and message become "", so the equals checks in onClick never see null.
            subject = "";
            if(param.getSubject() != null) {
                subject = param.getSubject();
            }
            message = "";
            if(param.getMessage() != null) {
                message = param.getMessage();
            }
            okText = "メールを送る";
            title = "メールの起動";
        }

        this.btn_ok.setText(okText);
        this.iTitle.setText(title);
        this.iText.setText(text);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_dialog_cancel:
                dismiss();
                break;
            case R.id.custom_dialog_ok:
                Intent intent = null;
                if(type == 4) {
                    Uri callto = Uri.parse("tel:" + val);
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    intent = new Intent(Intent.ACTION_DIAL, callto);
                }
                if(type == 5) {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // The message/rfc822 type narrows the chooser to mail apps, and EXTRA_EMAIL
                    // takes an array of addresses.
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ val });
                    // An empty subject or body is left out of the Intent rather than sent as
                    // blank.
                    if(!subject.equals("")) {
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    }
                    if(!message.equals("")) {
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                    }
                }
                // If starting the activity fails, for example when no app handles the Intent, a
                // toast is shown; the dialog closes either way.
                try {
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getContext(), getContext().getString(R.string.msg_err_not_support), Toast.LENGTH_SHORT).show();
                }
                dismiss();
                break;
        }
    }

}
