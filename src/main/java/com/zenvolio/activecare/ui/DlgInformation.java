/*
 * Shows text supplied by the caller with a single OK button. Both the OK click and the back key
 * dismiss the dialog, the key listener consumes the search key, and dismissReason always returns
 * -1.
 */
package com.zenvolio.activecare.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenvolio.activecare.R;
import com.zenvolio.innodme.util.Log;

public class DlgInformation extends Dialog {

    private final String LOG_TAG = "DlgInformation";

    private Button mBtnOK = null;

    private Context ctx;

    public DlgInformation(Context context, String strText) {
        super(context);

        ctx = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.information_dialog);

        TextView DlgMsg = (TextView)findViewById(R.id.TXT_INFORMATION);
        // strText is shown as given rather than looked up as a resource.
        DlgMsg.setText(strText);

        mBtnOK = (Button)findViewById(R.id.BTN_OK);

        mBtnOK.setOnClickListener(buttonClickListener);
        setOnKeyListener(new MyKeyListener());
    }

    public static int dismissReason() {
        // Fixed -1, the same value the HFA dialogs use for UNKNOWN; this dialog tracks no outcome.
        return -1;
    }

    @Override
    public void onBackPressed() {
        Log.v(LOG_TAG, "KEYCODE_BACK pressed for DlgUpdateDialog.");
        // Unlike the HFA dialogs, back here calls dismiss and so closes the dialog.
        this.dismiss();
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int viewID = v.getId();
            switch (viewID) {
            case R.id.BTN_OK:
                Log.v(LOG_TAG, "clicked OK btn.");
                DlgInformation.this.dismiss();
                break;
            }
        }
    };

    private class MyKeyListener implements OnKeyListener {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the search key is consumed; every other key, back included, gets the dialog's
            // normal handling.
            boolean consumed = false;
            if (KeyEvent.KEYCODE_SEARCH == keyCode)  {
                consumed = true;
                Log.i(LOG_TAG, "SEARCH key event is skipped for DlgHafStart...");
            }
            return consumed;
        }
    }
}
