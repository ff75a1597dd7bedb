/*
 * Shows the NI start message with a single cancel button. Tapping cancel broadcasts the DM cancel
 * action and then dismisses the dialog. The back key is ignored and the search key is consumed, so
 * within this class only the cancel button closes the dialog. dismissReason always returns -1.
 */
package com.zenvolio.activecare.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenvolio.activecare.R;
import com.zenvolio.innodme.util.Log;

public class DlgNIStart extends Dialog {

    private final String LOG_TAG = "DlgNIStart";

    private Button mBtnCancel = null;

    private Context ctx;

    public DlgNIStart(Context context) {
        super(context);

        ctx = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ni_start_dialog);

        TextView DlgMsg = (TextView)findViewById(R.id.TXT_NI_START);
        DlgMsg.setText(ctx.getResources().getString(R.string.STR_NI_START_MSG));

        mBtnCancel = (Button)findViewById(R.id.BTN_CANCEL);

        mBtnCancel.setOnClickListener(buttonClickListener);
        setOnKeyListener(new MyKeyListener());
    }

    /**
     * Fixed -1; the cancel click records no reason anywhere.
     */
    public static int dismissReason() {
        return -1;
    }

    @Override
    public void onBackPressed() {
        // Back key is ignored
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int viewID = v.getId();

            switch (viewID) {
            case R.id.BTN_CANCEL:
                Log.v(LOG_TAG, "clicked cacel btn.");
                // The broadcast goes out before dismiss and carries no extras, unlike the HFA
                // start dialog's emergency intent, which adds the dialog id.
                Intent intent = new Intent("com.teleepoch.action.DM.Cancel");
                ctx.sendBroadcast(intent);
                DlgNIStart.this.dismiss();
                break;
            }
        }
    };

    private class MyKeyListener implements OnKeyListener {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the search key is consumed; back reaches onBackPressed above, which ignores it.
            boolean consumed = false;
            if (KeyEvent.KEYCODE_SEARCH == keyCode)  {
                consumed = true;
                Log.i(LOG_TAG, "SEARCH key event is skipped for DlgHafStart...");
            }
            return consumed;
        }
    }
}
