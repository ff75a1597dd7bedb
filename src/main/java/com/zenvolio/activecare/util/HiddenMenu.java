/*
 * Provides a configuration screen with two jobs: reading and writing management-tree URIs through
 * broadcasts, and viewing or editing five CIC strings kept in a private preference file. All
 * buttons go through one click listener to readUri, writeUri, readCICSetting or writeCICSetting.
 * The URI methods pack name, type and value into a Bundle and broadcast it. Replies come back
 * through HiddenMenuReceiver, which calls the static setUriText to fill the value field. The
 * static isActive flag, set in onStart and cleared in onStop and onPause, tells the receiver
 * whether that field belongs to a live screen.
 */
package com.zenvolio.activecare.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.activecare.app.ApplicationManager;

public class HiddenMenu extends Activity implements RadioGroup.OnCheckedChangeListener
{
	public static final String LOG_TAG = "HiddenMenu"; 
	
    /**
     * Extra key under which both the outgoing get request and the returned get reply carry their
     * Bundle.
     */
    public static final String IPTH_URI_GET_PARAMS = "com.zenvolio.activecare.uri.get.data";
    /**
     * Extra key for the change request Bundle and for the change reply that HiddenMenuReceiver
     * reads.
     */
    public static final String IPTH_URI_CHANGE_PARAMS = "com.zenvolio.activecare.uri.change.data";
    public static final String URI_NAME = "URI_NAME";
    public static final String URI_TYPE = "URI_TYPE";
    public static final String URI_VALUE = "URI_VALUE";
    public static final String RESULT = "RESULT";
    /**
     * Type codes put under URI_TYPE: 5 only for the port URI, 4 for every other URI.
     */
    public static final int IPTH_FORMAT_CHR = 4;
    public static final int IPTH_FORMAT_INT = 5;
    /**
     * URI_CHANGE and URI_GET are sent from this screen; the RET actions are the replies handled in
     * HiddenMenuReceiver.
     */
    public static final String URI_CHANGE = "com.zenvolio.activecare.uri.change";
	public static final String URI_CHANGE_RET = "com.zenvolio.activecare.uri.change.ret";
	public static final String URI_GET = "com.zenvolio.activecare.uri.get";
	public static final String URI_GET_RET = "com.zenvolio.activecare.uri.get.ret";
	
    public static final String URI_NAME_PORT="./DMAcc/AppAddr/Port/Port0/PortNbr";
    public static final String URI_NAME_SERVERID="./DMAcc/ServerID";
    public static final String URI_NAME_SERVERURL="./DMAcc/AppAddr/Addr";

    /**
     * Selectors passed to readFromSharedPreference and saveToSharedPreference; each maps to one
     * preference key spelled like the constant.
     */
    public static final int CIC_HOST_NAME = 0;
    public static final int CIC_CUSTOMER_NAME = 1;
    public static final int CIC_NAME_SPACE = 2;
    public static final int CIC_DEVICE_MAKER = 3;
    public static final int CIC_DEVICE_MODEL = 4;

    /**
     * Static so the receiver can check it without holding an instance; true from onStart until
     * onStop or onPause.
     */
    public static boolean isActive = false;
    
    /**
     * Static so the static setUriText can reach the fields; they refer to the views of the most
     * recently created instance.
     */
    static EditText editUri = null;
    static EditText editValue = null;
    static EditText editCic = null;
    Button btnRead = null;
    Button btnWrite = null;
    Button btnCICRead = null;
    Button btnCICWrite = null;
    Button btnCICCancel = null;
    RadioGroup cicGroup = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // Set the layout
        setContentView(R.layout.hidden_menu);
        editUri = (EditText) findViewById(R.id.EDIT_URI);
        editValue = (EditText) findViewById(R.id.EDIT_VALUE);
        editCic = (EditText) findViewById(R.id.EDIT_CIC_VALUE);
        btnRead = (Button) findViewById(R.id.BTN_READ);
        btnRead.setOnClickListener(buttonClickListener);
        btnWrite = (Button) findViewById(R.id.BTN_WRITE);
        btnWrite.setOnClickListener(buttonClickListener);
        btnCICRead = (Button) findViewById(R.id.BTN_CIC_READ);
        btnCICRead.setOnClickListener(buttonClickListener);
        btnCICCancel = (Button) findViewById(R.id.BTN_CIC_CANCEL);
        btnCICCancel.setOnClickListener(buttonClickListener);
        btnCICWrite = (Button) findViewById(R.id.BTN_CIC_WRITE);
        btnCICWrite.setOnClickListener(buttonClickListener);
        cicGroup = (RadioGroup) findViewById(R.id.RadioGroupServerurl);
    }

    /**
     * One listener shared by all five buttons, dispatching on the clicked view's id; any other id
     * does nothing.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener(){
        public void onClick(View v) {
            
            int viewID = v.getId();
            switch(viewID)
            {
            case R.id.BTN_READ:
                Log.i(LOG_TAG,"Read Uri");
                readUri();
                break;
            case R.id.BTN_WRITE:
                Log.i(LOG_TAG,"Write Uri");
                writeUri();
                break;
            case R.id.BTN_CIC_CANCEL:
                Log.i(LOG_TAG,"dismiss Configuration tool screen..");
                finish();
                break;
            case R.id.BTN_CIC_READ:
                Log.i(LOG_TAG,"Read CIC setting");
                readCICSetting();
                break;
            case R.id.BTN_CIC_WRITE:
                Log.i(LOG_TAG,"Write CIC setting");
                writeCICSetting();
                break;
            }
        }
    };
    /**
     * The Intents and Bundles are reused across clicks; each call overwrites the same keys, so
     * only the latest URI, type and value are sent.
     */
    Intent intent_up = new Intent(URI_CHANGE);
    Bundle b_up = new Bundle();
    Intent intent_get = new Intent(URI_GET);
    Bundle b_get = new Bundle();
    /**
     * Sends a get request only; the value arrives later through HiddenMenuReceiver and setUriText,
     * not as a return value.
     */
    private void readUri()
    {
        // Trimmed so that stray spaces don't stop the exact match against URI_NAME_PORT.
        String uri = editUri.getText().toString().trim();
        Log.e(LOG_TAG, "readUri,  uri=" + uri);
        b_get.putString(URI_NAME, uri);

        // Example: "./DMAcc/AppAddr/Port/Port0/PortNbr" is sent with type 5, while
        // "./DMAcc/ServerID" is sent with type 4.
        if(uri.equals(URI_NAME_PORT))
        {
            b_get.putInt(URI_TYPE, IPTH_FORMAT_INT);
        }
        else
        {
            b_get.putInt(URI_TYPE, IPTH_FORMAT_CHR);
        }
        intent_get.putExtra(IPTH_URI_GET_PARAMS, b_get);
        intent_get.setAction(URI_GET);
        Log.i(LOG_TAG,"send broadcast to activecare for get value for uri");
        sendBroadcast(intent_get);
        
    }
    
    /**
     * Sends a change request; its outcome is only logged by HiddenMenuReceiver, and this screen is
     * not updated.
     */
    private void writeUri()
    {
        // The value is not trimmed, unlike the URI, so any spaces are sent exactly as typed.
        String uri_value = editValue.getText().toString();
        String uri = editUri.getText().toString().trim();
        b_up.putString(URI_NAME, uri);
        b_up.putString(URI_VALUE, uri_value);

        if(uri.equals(URI_NAME_PORT))
        {
            b_up.putInt(URI_TYPE, IPTH_FORMAT_INT);
        }
        else
        {
            b_up.putInt(URI_TYPE, IPTH_FORMAT_CHR); 
        }   
        intent_up.putExtra(IPTH_URI_CHANGE_PARAMS, b_up);
        intent_up.setAction(URI_CHANGE);
        Log.i("LOG_TAG","send broadcast to activecare for update ServerUrl");
        sendBroadcast(intent_up);
    }

    /**
     * Populate the ui with information from the intent
     */
    public static void setUriText(Intent intent)
    {
        Log.i(LOG_TAG,"setUriText");

        // The reply must carry its Bundle under the same key the request used; getBundleExtra
        // returns null when that extra is absent.
        Bundle bundle = intent.getBundleExtra(IPTH_URI_GET_PARAMS);
        String uri_name = bundle.getString(URI_NAME);
        String uri_value = bundle.getString(URI_VALUE);
        // getBoolean returns false when RESULT is absent, so a reply without it is treated as a
        // failure.
        boolean result = bundle.getBoolean(RESULT);
        if(result)
        {
            Log.i(LOG_TAG,"URI_GET success");
            Log.i(LOG_TAG,"uri_name="+uri_name+", uri_value="+uri_value);
            // Written only on success; on failure the field keeps whatever text it already had.
            editValue.setText(uri_value);
        }
        else
        {
            Log.i(LOG_TAG,"URI_GET Fail");
        }

    }

    /**
    * read CIC setting from SharedPreference.
    * success - setting will be filled into edit text field.
    * fail - log error info into log file
    */
    private void readCICSetting()
    {
        String setting = null;
        // Returns -1 when no radio button is checked, which matches no case and leaves setting
        // null.
        int whichButton = cicGroup.getCheckedRadioButtonId();
        try
        {
            // Each radio button id maps to exactly one CIC selector.
            switch(whichButton)
            {
                case R.id.BTN_CIC_HOST_NAME:
                    Log.i(LOG_TAG, "read setting for CIC Host Name.. ");
                    setting = readFromSharedPreference(CIC_HOST_NAME);
                    break;
                case R.id.BTN_CIC_CUSTOMER_NAME:
                    Log.i(LOG_TAG, "read setting for CIC Customer Name.. ");
                    setting = readFromSharedPreference(CIC_CUSTOMER_NAME);
                    break;
                case R.id.BTN_CIC_NAME_SPACE:
                    Log.i(LOG_TAG, "read setting for CIC Name Space.. ");
                    setting = readFromSharedPreference(CIC_NAME_SPACE);
                    break;
                case R.id.BTN_CIC_DEVICE_MAKER:
                    Log.i(LOG_TAG, "read setting for CIC Device Maker.. ");
                    setting = readFromSharedPreference(CIC_DEVICE_MAKER);
                    break;
                case R.id.BTN_CIC_DEVICE_MODEL:
                    Log.i(LOG_TAG, "read setting for CIC Device Model.. ");
                    setting = readFromSharedPreference(CIC_DEVICE_MODEL);
                    break;
            }
        }
        catch(Exception ex)
        {
            // Failures are only logged; setting stays null, and the field is still overwritten
            // below.
            Log.e(LOG_TAG, "Exception: " + ex.toString());
        }
        //fill the CIC setting into edit text field
        editCic.setText(setting);
    }


    /**
     * read back the value from shared preference 
     * if key's value is null, initialize it by checkin value in string.xml
     * 
     * @param id shows which value user wants to read 
     */
    private String readFromSharedPreference(int id) throws ApplicationException
    {
        // Uses the same file name and mode as saveToSharedPreference, so reads see values saved
        // from this screen.
        SharedPreferences sp = this.getSharedPreferences("SharedPreferences", 
                Activity.MODE_PRIVATE);	
        if(sp == null)
        {
            throw new ApplicationException("readFromSharedPreference(): failed to get the SharedPreference obj", 0);
        }
        String result= null;
        // The editor is created up front but used only when a key is still missing.
        SharedPreferences.Editor editor = sp.edit();
        switch(id)
        {
            case CIC_HOST_NAME:
                result = sp.getString("CIC_HOST_NAME", null);
                // The first read seeds the key from the string resource and commits it. Later
                // reads then return the stored value, or a user-saved one, instead of the
                // resource.
                if(null == result)
                {
                    Log.i(LOG_TAG, "CIC_HOST_NAME is not in SharedPreferences. Init it by value from string.xml");
                    result = ApplicationManager.getContext().getString(R.string.STR_CIC_HOST_NAME);
                    Log.i(LOG_TAG, "CIC_HOST_NAME in string.xml is: " + result);
                    editor.putString("CIC_HOST_NAME", result);
                    editor.commit();
                }
                break;
            case CIC_CUSTOMER_NAME:
                result = sp.getString("CIC_CUSTOMER_NAME", null);
                if(null == result)
                {
                    Log.i(LOG_TAG, "CIC_CUSTOMER_NAME is not in SharedPreferences. Init it by value from string.xml");
                    result = ApplicationManager.getContext().getString(R.string.STR_CIC_CUSTOMER_NAME);
                    Log.i(LOG_TAG, "CIC_CUSTOMER_NAME in string.xml is: " + result);
                    editor.putString("CIC_CUSTOMER_NAME", result);
                    editor.commit();
                }
                break;
            case CIC_NAME_SPACE:
                result = sp.getString("CIC_NAME_SPACE", null);
                if(null == result)
                {
                    Log.i(LOG_TAG, "CIC_NAME_SPACE is not in SharedPreferences. Init it by value from string.xml");
                    result = ApplicationManager.getContext().getString(R.string.STR_CIC_NAME_SPACE);
                    Log.i(LOG_TAG, "CIC_NAME_SPACE in string.xml is: " + result);
                    editor.putString("CIC_NAME_SPACE", result);
                    editor.commit();
                }
                break;
            case CIC_DEVICE_MAKER:
                result = sp.getString("CIC_DEVICE_MAKER", null);
                if(null == result)
                {       
                    Log.i(LOG_TAG, "CIC_DEVICE_MAKER is not in SharedPreferences. Init it by value from string.xml");
                    result = ApplicationManager.getContext().getString(R.string.STR_CIC_CHECK_IN_DEVICE_MANUFACTURER);
                    Log.i(LOG_TAG, "STR_CIC_CHECK_IN_DEVICE_MANUFACTURER in string.xml is: " + result);
                    editor.putString("CIC_DEVICE_MAKER", result);
                    editor.commit();
                }
                break;
            case CIC_DEVICE_MODEL:
                result = sp.getString("CIC_DEVICE_MODEL", null);
                if(null == result)
                {       
                    Log.i(LOG_TAG, "CIC_DEVICE_MODEL is not in SharedPreferences. Init it by value from string.xml");
                    result = ApplicationManager.getContext().getString(R.string.STR_CIC_CHECK_IN_DEVICE_MODEL);
                    Log.i(LOG_TAG, "STR_CIC_CHECK_IN_DEVICE_MODEL in string.xml is: " + result);
                    editor.putString("CIC_DEVICE_MODEL", result);
                    editor.commit();
                }
                break;
        }
        // Null for any id outside 0 to 4.
        return result;
    }

    /**
     * save CIC setting to SharedPreference.
     * fail - log error info into log file
     */
    private void writeCICSetting()
    {
        int whichButton = cicGroup.getCheckedRadioButtonId();
        // Saved as trimmed. An empty field stores an empty string, which is not null, so later
        // reads return it instead of reseeding from resources.
        String value = editCic.getText().toString().trim();
        if(null == value)
        {
            Log.w(LOG_TAG, "CIC setting string is empty!");
        }
        try
        {
            // When no radio button is checked, no case matches and nothing is saved.
            switch(whichButton)
            {
                case R.id.BTN_CIC_HOST_NAME:
                    Log.i(LOG_TAG, "save setting for CIC Host Name.. ");
                    saveToSharedPreference(CIC_HOST_NAME, value);
                    break;
                case R.id.BTN_CIC_CUSTOMER_NAME:
                    Log.i(LOG_TAG, "save setting for CIC Customer Name.. ");
                    saveToSharedPreference(CIC_CUSTOMER_NAME, value);
                    break;
                case R.id.BTN_CIC_NAME_SPACE:
                    Log.i(LOG_TAG, "save setting for CIC Name Space.. ");
                    saveToSharedPreference(CIC_NAME_SPACE, value);
                    break;
                case R.id.BTN_CIC_DEVICE_MAKER:
                    Log.i(LOG_TAG, "save setting for CIC Device Maker.. ");
                    saveToSharedPreference(CIC_DEVICE_MAKER, value);
                    break;
                case R.id.BTN_CIC_DEVICE_MODEL:
                    Log.i(LOG_TAG, "save setting for CIC Device Model.. ");
                    saveToSharedPreference(CIC_DEVICE_MODEL, value);
                    break;
            }
        }
        catch(Exception ex)
        {
            // Save failures are only logged; the screen gives no indication.
            Log.e(LOG_TAG, "Exception: " + ex.toString());
        }
    }

    /**
     * save the value to shared preference
     *
     * @param id shows which value user wants to save currently
     */
    private String saveToSharedPreference(int id, String value) throws ApplicationException
    {
        // Opens the same preference file that readFromSharedPreference seeds.
        SharedPreferences sp = this.getSharedPreferences("SharedPreferences", 
                Activity.MODE_PRIVATE);	
        if(sp == null)
        {
            throw new ApplicationException("saveToSharedPreference(): failed to get the SharedPreference obj", 0);
        }
        String result= null;
        SharedPreferences.Editor editor = sp.edit();
        // Each case writes one key and commits it synchronously before returning.
        switch(id)
        {
            case CIC_HOST_NAME:
                Log.i(LOG_TAG, "save CIC_HOST_NAME to SharedPreferences: " + value);
                editor.putString("CIC_HOST_NAME", value);
                editor.commit();
                break;
            case CIC_CUSTOMER_NAME:
                Log.i(LOG_TAG, "save CIC_CUSTOMER_NAME to SharedPreferences: " + value);
                editor.putString("CIC_CUSTOMER_NAME", value);
                editor.commit();
                break;
            case CIC_NAME_SPACE:
                Log.i(LOG_TAG, "save CIC_NAME_SPACE to SharedPreferences: " + value);
                editor.putString("CIC_NAME_SPACE", value);
                editor.commit();
                break;
            case CIC_DEVICE_MAKER:
                Log.i(LOG_TAG, "save CIC_DEVICE_MAKER to SharedPreferences: " + value);
                editor.putString("CIC_DEVICE_MAKER", value);
                editor.commit();
                break;
            case CIC_DEVICE_MODEL:
                Log.i(LOG_TAG, "save CIC_DEVICE_MODEL to SharedPreferences: " + value);
                editor.putString("CIC_DEVICE_MODEL", value);
                editor.commit();
                break;
        }
        // result is never assigned, so the method always returns null, and writeCICSetting ignores
        // it.
        return result;
    }
    @Override
    protected void onStart()
    {
        // Marks the screen as visible so that HiddenMenuReceiver delivers get replies into
        // editValue.
        super.onStart();
        Log.v(LOG_TAG, "onStart ");
        isActive = true;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.v(LOG_TAG, "onStop ");
        // Cleared here as well as in onPause, so that no reply is delivered to a screen that is no
        // longer visible.
        isActive = false;
    }

    /**
     * Leaving the screen finishes it, so it must be launched again, and onCreate rebinds the
     * static views.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        Log.v(LOG_TAG, "onPause.. dismiss the configuration tool.. ");
        isActive = false;
        finish();
    }

    /**
     * Checked by HiddenMenuReceiver before it forwards a get reply to setUriText.
     */
    public static boolean isHiddenMenuActive()
    {
        return isActive;
    }

    /**
     * Only logs the checked id; the selection itself is read from cicGroup when a CIC button is
     * pressed.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        Log.i(LOG_TAG,"received radio button checked event...");
        switch(group.getId())
        {
            case R.id.RadioGroupServerurl:
                Log.i(LOG_TAG,"Radio button:"+ checkedId + "  checked");
                break;
            default:
                break;
        }
    }
}
