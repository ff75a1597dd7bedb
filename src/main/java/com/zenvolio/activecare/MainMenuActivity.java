/*
 * Acts only as a pass-through launcher. When it is created it starts the MainScreen activity of
 * the same package in a new task and then finishes itself, so it never shows a screen of its own.
 */
package com.zenvolio.activecare;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.zenvolio.innodme.util.Log;

public class MainMenuActivity extends Activity {
    private static final String LOG_TAG = "MainMenuActivity"; //$NON-NLS-1$

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.v(LOG_TAG, "...Starting MUC..."); //$NON-NLS-1$
        
        startMUC();
        
        Log.v(LOG_TAG, "...Finishing current MainMenuActivity..."); //$NON-NLS-1$
        
        finish();
    }
    
    /**
     * The intent names MainScreen by an explicit component, so the main action and launcher
     * category do not decide where it goes. setFlags replaces any other flags with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    void startMUC() {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = 
            new ComponentName(
                "com.zenvolio.activecare", //$NON-NLS-1$
                "com.zenvolio.activecare.ui.MainScreen"); //$NON-NLS-1$
        
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }
}
