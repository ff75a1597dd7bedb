/*
 * Shows the hfa_start_dialog layout and picks its message from the "DIALOGID" extra.
 */
package com.zenvolio.activecare.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zenvolio.activecare.R;

public class StartHFAActivity extends Activity {
	private int mDialogID;	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hfa_start_dialog);
               
        Intent startIntent = getIntent();
        // With the default 0, or any id other than 113, 114, 128 or 129, the text view keeps its
        // layout text; 113 and 128 select the CIDC message, and 114 and 129 the PRL message.
        mDialogID = startIntent.getIntExtra("DIALOGID", 0);
        
        TextView DlgHafStartMsg = (TextView) findViewById(R.id.TXT_HFA_START);        
        if ((mDialogID == 113) || (mDialogID == 128)) {
        	DlgHafStartMsg.setText(this.getResources().getString(R.string.STR_HFA_CIDC_START_MSG));
        }
        else if ((mDialogID == 114) || (mDialogID == 129)) {
        	DlgHafStartMsg.setText(this.getResources().getString(R.string.STR_HFA_PRL_START_MSG));
        }
	}

}
