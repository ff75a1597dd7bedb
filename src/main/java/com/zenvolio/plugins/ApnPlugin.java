package com.zenvolio.plugins;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.zenvolio.innodme.dev.InnoIdevHandler;
import com.zenvolio.innodme.dev.InnoOemInterface;
import com.zenvolio.innodme.util.Log;
import com.zenvolio.innodme.util.PseudoSingleton;

import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class ApnPlugin extends InnoIdevHandler implements PseudoSingleton {
	
	
	private static final int MOBILE_COUNTRY_CODE_LENGTH = 3; // three digit country code, for example 310 for US.
	
	private NetworkInfo mNetworkInfo;   
	public  NetworkInfo mOtherNetworkInfo; 
	
	private static final String LOG_TAG = "ApnPlugin";
	private static final String APN_DYNAMIC_NODE_PREFIX = "APN-";
		
	private static final String APN_DEST_ID = "DestId";
	private static final String APN_MCC = "Mcc";
	private static final String APN_MNC = "Mnc";
	// ---- Name ----
	private static final String APN_PROFILE_NAME = "ProfileName";
	// ---- Proxy ----
	private static final String APN_PROXY = "Proxy";
	// ---- Server ----
	private static final String APN_IP_ADDR = "IpAddr";
	// ---- User name ----
	private static final String APN_USER_NAME = "UserName";
	// ---- Password ----
	private static final String APN_PASSWORD = "Password";
	private static final String APN_CURRENT = "Current";
	private static final String APN_TYPE = "Type";
	private static final String APN_PREFERRED_APN = "PreferredApn";
	private static final String APN_MMS_PROXY = "MmsProxy";
	private static final String APN_MMS_PORT = "MmsPort";
	private static final String APN_MMSC = "Mmsc";
	private static final String APN_DEV_APN = "ApnValue";
	private static final String APN_AUTH_TYPE = "AuthType";
	
	
	/**
	 * Returned as-is when a node is read without a key.
	 */
	private static final String CONCATENATE_CHILDREN_NAMES = 
			APN_IP_ADDR + "/" + APN_USER_NAME + "/" + APN_PROFILE_NAME + "/" + APN_PASSWORD + "/" + APN_DEST_ID 
			+ "/" + APN_PROXY + "/" + APN_MNC + "/" + APN_MCC 
			+ "/" + APN_MMS_PROXY + "/" + APN_MMS_PORT + "/" + APN_MMSC
			+ "/" + APN_CURRENT + "/" + APN_TYPE + "/" + APN_PREFERRED_APN
			+ "/" + APN_DEV_APN;

	/*
	 **************************************
	 *   Content Resolver database fields
	 **************************************
	 */
	private static final String APN_DB_FIELD_NAME  	  = "name";
	private static final String APN_DB_FIELD_APN      = "apn"; // this field stores the data value for APN_DEV_APN
	private static final String APN_DB_FIELD_PROXY    = "proxy";
	private static final String APN_DB_FIELD_PORT     = "port";
	private static final String APN_DB_FIELD_USER     = "user";
	private static final String APN_DB_FIELD_SERVER   = "server";
	private static final String APN_DB_FIELD_PASSWORD = "password";
	private static final String APN_DB_FIELD_MCC      = "mcc";
	private static final String APN_DB_FIELD_MNC      = "mnc";
	private static final String APN_DB_FIELD_NUMERIC  = "numeric"; // MCC + MNC
	private static final String APN_DB_FIELD_CURRENT  = "current"; 
	private static final String APN_DB_FIELD_TYPE     = "type";
	private static final String PREFERRED_APN_DB_FIELD_ID = "apn_id";
	private static final String APN_DB_FIELD_ID       = "_id"; // Unique identifier for a record in dictionary
	private static final String APN_ID_FIELD_PREFAPN = "preferredapn";
	private static final String APN_DB_FIELD_MMSC     = "mmsc";
	private static final String APN_DB_FIELD_MMSPROXY = "mmsproxy";
	private static final String APN_DB_FIELD_MMSPORT  = "mmsport";
	private static final String APN_DB_FIELD_AUTHTYPE = "authtype";
	
	// placeholder used when the SIM does not provide MCC/MNC
	private static final String TEMP_STRING = "temp";

	/**
	 * The singleton-like instance of this class 
	 */
	private static ApnPlugin thisObj = null;   
	
	// db fields are stored
	private static ContentValues values = new ContentValues();	
		
	private String dynamic_node_name = null;	// APN-1 (as appeared in xml file)
	private String key = null;							// key to access a value within the APN dynamic node.
	
	/**
	 * Maps node names such as APN-1 to carrier table _id values. Names are positional, so rows
	 * with _id 5, 9 and 12 become APN-1, APN-2 and APN-3; after _id 9 is deleted and the map is
	 * rebuilt, APN-2 refers to _id 12.
	 */
	private static Vector<DynamicNodeDataBaseID>  dn_name_db_id = new Vector<DynamicNodeDataBaseID>();

	private static boolean has_populate_dynamic_nodes = false;

	private enum State {
        UNKNOWN,
        CONNECTED,
        NOT_CONNECTED
    }
	private State mState;

	private static State prevConnState = State.UNKNOWN;
	
	class DynamicNodeDataBaseID
	{
		String dn_name;	// APN-1
		int dbase_id;		// same as APN_DB_FIELD_ID
	}

	/*
	 ***********************************
	 *            API
	 ***********************************
	 */
	
	// ---- Auth Type ----
	private String[] authTypes = {"None", "PAP", "CHAP", "PAP or CHAP"};	
	
	
	// URI of APN table in the Resolver database
	private static final Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");	

	private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
			
	/**
	 * Return the mobile country code
	 * @return MCC code
	 */
	private String getMCC() {
		TelephonyManager tm = (TelephonyManager)envCtx.getSystemService(Context.TELEPHONY_SERVICE);
		
		String mccmnc = tm.getSimOperator();
		Log.v(LOG_TAG, "SIM operator is -" + mccmnc);

		if (mccmnc != null && mccmnc.length() > 0 ) {
			// Example: "310260" gives "310". A non-empty operator string shorter than three
			// characters makes substring throw.
			return mccmnc.substring(0, MOBILE_COUNTRY_CODE_LENGTH);
		}

		return "";
	}

	/**
	 * Return the mobile network code 
	 * @return MNC code
	 */
	private String getMNC() {
		TelephonyManager tm = (TelephonyManager)envCtx.getSystemService(Context.TELEPHONY_SERVICE);

		String mccmnc = tm.getSimOperator();

		try {
			// Example: "31026" gives "26". Operator strings of three characters or fewer give "".
			if (mccmnc != null && mccmnc.length() > MOBILE_COUNTRY_CODE_LENGTH)
				return mccmnc.substring(MOBILE_COUNTRY_CODE_LENGTH);
		} catch (IndexOutOfBoundsException e ) {
			Log.d(LOG_TAG, e.getMessage());
		}
		return "";
	}

	/**
	 * Add a network to the APN database.
	 * 
	 * @param values  APN field values
	 * @return Index of the newly entered network in the APN database, or -1 on failure
	 */
	private int addAPN(ContentValues values) 
	{
		Cursor cursor = null;
		int index = -1;
		ContentResolver resolver = envCtx.getContentResolver();

		// ProfileName must have been staged. MCC, MNC and numeric are filled in beforehand by
		// buildValues(ContentValues), so in practice the name is the field that can be missing.
		if (values.getAsString(APN_DB_FIELD_NAME) == null    	// null check
				|| values.getAsString(APN_DB_FIELD_MNC) == null
				|| values.getAsString(APN_DB_FIELD_MCC) == null
				|| values.getAsString(APN_DB_FIELD_NUMERIC) == null) {

			Log.e(LOG_TAG, "addAPN failed during validation");
			return index;
		}

		try {
			Uri newRow = resolver.insert(APN_TABLE_URI, values);
			if (newRow != null) {
				cursor = resolver.query(newRow,
						null, // Return all fields
						null, // Return all rows
						null,
						null);
				Log.d(LOG_TAG, "Newly added APN profile:");
				if (cursor != null && cursor.moveToFirst()) {
					// Valid index
					index = cursor.getInt(cursor.getColumnIndex(APN_DB_FIELD_ID));
					has_populate_dynamic_nodes = false;		// force to re-populate all APN nodes for consistence
				}
			}
		} catch (SQLException e) {
			Log.d(LOG_TAG, e.getMessage());
		}

		if (cursor != null)
			cursor.close();

		return index;
	}
	
	/**
	 * Deletes a network entry from the APN database 
	 * 
	 * @param id The network id to be deleted  
	 * @return The number of rows deleted.
	 */
	private int deleteAPN(int id) 
	{  
		Uri APN_Uri = ContentUris.withAppendedId(APN_TABLE_URI, id);
		
		ContentResolver resolver = envCtx.getContentResolver();
		
		int num_rows_deleted = resolver.delete(APN_Uri, null, null);
		
		// Only an exact single-row delete removes the mapping. The remaining nodes keep their
		// numbers until the next rebuild.
		if ( 1 == num_rows_deleted )
		{
			Log.d(LOG_TAG, "deleteAPN: success for dynamic node: " + dynamic_node_name + " with DB id: " + id);
			
			// need to delete dynamic node name vs. database id mapping first
			for (DynamicNodeDataBaseID dndb : dn_name_db_id)
			{
				if (id == dndb.dbase_id)		// find the match based on database id
				{
					boolean delete_status = dn_name_db_id.remove(dndb);
					if (true == delete_status)
						Log.d(LOG_TAG, "delete mapping in RAM: " + dndb.dbase_id + " for dynamic node " + dynamic_node_name);
					// Leaving right after remove matters, because continuing a for-each over a
					// Vector after removing from it throws ConcurrentModificationException.
					break;
				}
			}
		}
		else
			Log.d(LOG_TAG, "deleteAPN: failed for dynamic node: " + dynamic_node_name + " with DB id: " + id);
		
		return num_rows_deleted;
	}
	
	/**
	 * Process the leaf, fill in ContentValues with value.
	 * 
	 * @param childName to set the row in the DB
	 * @param value to set in the row
	 * @return false if something is wrong
	 */
	private boolean buildValues(String childName, String value) 
	{
		if (APN_PROFILE_NAME.equals(childName))
		{
			values.put(APN_DB_FIELD_NAME, value);
		}
		else if (APN_IP_ADDR.equals(childName))
		{
			values.put(APN_DB_FIELD_SERVER, value);
		}
		else if (APN_USER_NAME.equals(childName))
		{
			values.put(APN_DB_FIELD_USER, value);
		}
		else if (APN_PASSWORD.equals(childName))
		{
			values.put(APN_DB_FIELD_PASSWORD, value);
		}
		else if (APN_MNC.equals(childName))
		{
			// A null MNC falls back to the SIM. If the SIM has none either, nothing is staged for
			// this field.
			if (value != null) {
				values.put(APN_DB_FIELD_MNC, value); 
			} else {
				// for value == null
				String mnc = getMNC();
				if (mnc.length() != 0) {
					values.put(APN_DB_FIELD_MNC, mnc);
				}
			}
		}
		else if (APN_MCC.equals(childName))
		{
			if (value != null) {
				values.put(APN_DB_FIELD_MCC, value); 
			} else {
				String mcc = getMCC();
				if (mcc.length() != 0) {
					values.put(APN_DB_FIELD_MCC, mcc);
				}
			}
		}
		else if (APN_CURRENT.equals(childName))
		{
			values.put(APN_DB_FIELD_CURRENT, value); 
		}
		else if (APN_TYPE.equals(childName))
		{
			values.put(APN_DB_FIELD_TYPE, value); 
		}
		else if (APN_MMSC.equals(childName))
		{
			values.put(APN_DB_FIELD_MMSC, value); 
		}
		else if (APN_MMS_PORT.equals(childName))
		{
			values.put(APN_DB_FIELD_MMSPORT, value);
		}
		else if (APN_MMS_PROXY.equals(childName))
		{
			values.put(APN_DB_FIELD_MMSPROXY, value);
		}
		else if (APN_DEV_APN.equals(childName))
		{
			values.put(APN_DB_FIELD_APN, value);
		}
		else if (APN_AUTH_TYPE.equals(childName)) {
			String trimmed = value.trim();
			// The stored authtype is the index in authTypes: None=0, PAP=1, CHAP=2, "PAP or
			// CHAP"=3. The match ignores case and surrounding spaces, and value must be non-null.
			for (int i = 0; i < authTypes.length; i++) {
				if (trimmed.equalsIgnoreCase(authTypes[i])) {
					values.put(APN_DB_FIELD_AUTHTYPE, Integer.valueOf(i));
					return true;
				} 

			}
			// error case
			Log.e(LOG_TAG, "Can not add/replace: wrong value " + value);
			return false;
		}
		else if (APN_PROXY.equals(childName))
		{
			// "host:8080" stores proxy "host" and port "8080", and "host" stores a null port. A
			// value with two or more colons splits into three or more parts, so neither field is
			// stored. A null or empty value is written to both proxy and port.
			if (value != null && value.length() != 0) {
				// sample value: 'proxyname:port'
				String [] option = value.split(":");
				if (option.length == 1) {
					values.put(APN_DB_FIELD_PROXY, option[0]);
					values.put(APN_DB_FIELD_PORT, (String)null);
				} else if (option.length == 2) {
					values.put(APN_DB_FIELD_PROXY, option[0]);
					values.put(APN_DB_FIELD_PORT, option[1]);
				}
			} else {
				values.put(APN_DB_FIELD_PROXY, value);
				values.put(APN_DB_FIELD_PORT, value);
			}
		}
		else if (APN_PREFERRED_APN.equals(childName))
		{
			// Only "true", in any case, stages the flag. Any other value leaves it out, so staging
			// never clears a preferred APN. value must be non-null.
			if (value.equalsIgnoreCase("true")) {
				values.put(APN_ID_FIELD_PREFAPN, value);				
			} 
		}
		else
		{
			Log.d(LOG_TAG, "Can not add/replace: Unknown key " + childName);
		}
		
		return true;
	}

	/**
	 * Fill in MCC, MNC, numeric and current from the SIM, using a
	 * placeholder when the SIM does not provide them.
	 * 
	 * @param values
	 */
	private void buildValues(ContentValues values) 
	{
		String mcc = getMCC();
		String mnc = getMNC();
		if (mcc.length() == 0)
			mcc = TEMP_STRING;
		if (mnc.length() == 0)
			mnc = TEMP_STRING;
		// Example: SIM operator "310260" gives mcc "310", mnc "260" and numeric "310260". With no
		// SIM data, numeric becomes "temptemp". This overwrites any MCC or MNC staged from the
		// tree, and it is used only on the add path.
		String numeric = mcc + mnc;

		values.put(APN_DB_FIELD_MNC, mnc);
		values.put(APN_DB_FIELD_MCC, mcc);
		values.put(APN_DB_FIELD_CURRENT, "1");
		values.put(APN_DB_FIELD_NUMERIC, numeric);
		
	}
	
	/*
	 **************************************
	 *  Routines to handle multiple nodes
	 **************************************
	 */
	
	private String concatenateDynamicNodes()
	{
		String buf = "";
		
		for (DynamicNodeDataBaseID dndb : dn_name_db_id)
		{
			if (buf.length() != 0) {
				buf += "/";
			}
			buf += dndb.dn_name;
		}
		
		Log.d(LOG_TAG, "APN dynamic node list: " + buf + "\n\n");
		return buf;
	}
	
	/**
	 * Node numbers count only rows whose "current" column is non-null, in cursor order. The map is
	 * marked populated even when the query returns no cursor, so it stays empty until something
	 * clears the flag.
	 */
	private void populateDynamicNodes()
	{	
		dn_name_db_id.clear();		
		
		int dynamic_node_id = 0;
		ContentResolver resolver = envCtx.getContentResolver();	

		Cursor cursor = resolver.query(APN_TABLE_URI,
				null, // Return all fields
				null, // Return all rows
				null,
				null);
		if (cursor != null) {
			
			int total_num_columns = cursor.getColumnCount();
			Log.d(LOG_TAG, "Total # of columns: " + total_num_columns);			
			int temp_ID = 0;			

			try{
				if (cursor.moveToFirst()) {
					do
					{	
						String preferredIdsetVal = cursor.getString(cursor.getColumnIndex(APN_DB_FIELD_CURRENT));
					
						if (preferredIdsetVal != null) 
						{
							DynamicNodeDataBaseID dn_dbid = new DynamicNodeDataBaseID();
							temp_ID = dynamic_node_id + 1;
							dn_dbid.dn_name = APN_DYNAMIC_NODE_PREFIX + Integer.toString(temp_ID);	// APN-1	
							dn_dbid.dbase_id = cursor.getInt(cursor.getColumnIndex(APN_DB_FIELD_ID));
							dn_name_db_id.add(dn_dbid);

							Log.d(LOG_TAG, "populateDynamicNodes: APN name: " + dn_dbid.dn_name + "; DB id: " + dn_dbid.dbase_id);
							
							dynamic_node_id++;
						}
					} while (cursor.moveToNext());
				}
			} catch (SQLException e) {
				Log.d(LOG_TAG, e.getMessage());
			}
			cursor.close();			
		}	
		
		has_populate_dynamic_nodes = true;
	}
	
	/**
	 * Example: "/APN-2/Proxy" gives node "APN-2" and key "Proxy", while "/APN-2" leaves key null.
	 * The first character is dropped whatever it is, and inputs shorter than two characters leave
	 * both fields null.
	 */
	private void parseRelUrl(String rel_url)
	{
		dynamic_node_name = null;
		key = null;
		
		if (null != rel_url && rel_url.length() >= 2)
		{
			// First character is a slash, this will cause an
			// invalid empty string in the split. Just skip
			// the first character.
			String[] url_tokens = rel_url.substring(1).split("/");
			
			if (url_tokens.length > 0 )
			{
				if (null != url_tokens[0])
					dynamic_node_name = url_tokens[0];
			}

			if (url_tokens.length > 1)
			{
				if (null != url_tokens[1])
					key = url_tokens[1];
			}
		}		
	}
	
	private String getValue(String childName, Cursor cursor) {
		String ret = null;
				
		// Extract all records of APN within the cursor.
		if (APN_PROFILE_NAME.equals(childName))
		{
			ret = cursor.getString(cursor.getColumnIndex(APN_DB_FIELD_NAME));
		}
		else if (APN_IP_ADDR.equals(childName))
		{
			ret = cursor.getString(cursor.getColumnIndex(APN_DB_FIELD_SERVER));
		}
		else if (APN_USER_NAME.equals(childName))
		{
			ret = cursor.getString(cursor.getColumnIndex(APN_DB_FIELD_USER));
		}
		else if (APN_PASSWORD.equals(childName))
		{
			ret = cursor.getString(cursor.getColumnIndex(APN_DB_FIELD_PASSWORD));
		}
		else if (APN_MNC.equals(childName))
		{
			ret = cursor.getString(cursor.getColumnIndex(APN_DB_FIELD_MNC));
		}
		else if (APN_MCC.equals(childName))
		{
			ret = cursor.getString(cursor.getColumnIndex(APN_DB_FIELD_MCC));
		}
		else if (APN_DEST_ID.equals(childName))
		{
			ret = cursor.getString(cursor.getColumnIndex(APN_DB_FIELD_ID));
		}
		else if (APN_CURRENT.equals(childName))
		{
			ret = cursor.getString(cursor.getColumnIndex(APN_DB_FIELD_CURRENT));
		}
		else if (APN_TYPE.equals(childName))
		{
			ret = cursor.getString(cursor.getColumnIndex(APN_DB_FIELD_TYPE)); 
		}
		else if (APN_MMSC.equals(childName))
		{
			ret = cursor.getString(cursor.getColumnIndex(APN_DB_FIELD_MMSC));
		}
		else if (APN_MMS_PORT.equals(childName))
		{
			ret = cursor.getString(cursor.getColumnIndex(APN_DB_FIELD_MMSPORT));
		}
		else if (APN_MMS_PROXY.equals(childName))
		{
			ret = cursor.getString(cursor.getColumnIndex(APN_DB_FIELD_MMSPROXY));
		}
		else if (APN_PROXY.equals(childName))
		{
			// sample ret: 'proxyname:port'
			String port = cursor.getString(cursor.getColumnIndex(APN_DB_FIELD_PORT));
			// Rebuilds the "host:port" form that buildValues splits. An empty or null port yields
			// the host alone.
			if (port != null && port.length() > 0)
				ret = cursor.getString(cursor.getColumnIndex(APN_DB_FIELD_PROXY)) + 
						":" + port;
			else
				ret = cursor.getString(cursor.getColumnIndex(APN_DB_FIELD_PROXY));									 
		}
		else if (APN_PREFERRED_APN.equals(childName)) 
		{
			// Compares this row's _id with the preferred APN id, which is queried afresh on every
			// call. No preferred row gives -1, which never equals a row _id.
			int prefID = getPreferredApn();
			int defID = cursor.getInt(cursor.getColumnIndex(APN_DB_FIELD_ID));
			if (defID == prefID) 
				ret = InnoOemInterface.TRUE_STR;	
			else
				ret = InnoOemInterface.FALSE_STR;
		}
		else  if (APN_DEV_APN.equals(childName)) {
			ret = cursor.getString(cursor.getColumnIndex(APN_DB_FIELD_APN));
		}
		else  if (APN_AUTH_TYPE.equals(childName)) {
			int authType = cursor.getInt(cursor.getColumnIndex(APN_DB_FIELD_AUTHTYPE));
			// Out-of-range stored values are reported as "None".
			if (authType >= 0 && authType < authTypes.length)
				ret = authTypes[authType];
			else
				ret = authTypes[0];
		}
		return ret;
	}
	
	/**
	 * Look up the database id mapped to the current dynamic node name,
	 * populating the mapping first if needed.
	 * 
	 * @return ID The APN database id, or -1 if the node is unknown.
	 */
	private int getDBid()
	{	    
		int ID = -1;

		// A null dynamic_node_name matches no mapping.
		// Returns -1 when the name has no mapping.
		if (!has_populate_dynamic_nodes)
			populateDynamicNodes();

		for (DynamicNodeDataBaseID dndb: dn_name_db_id)
		{
			if (dndb.dn_name.equals(dynamic_node_name))
			{
				ID = dndb.dbase_id;
				Log.d(LOG_TAG, "getDBid " + dndb.dbase_id + " for dynamic node " + dynamic_node_name);				
				break;
			}
		}

		return ID;
	}
	
	private int getPreferredApn()
	{
		// Stays -1 when the query fails, returns no cursor, or returns no row.
		int prefID = -1;
		
		ContentResolver resolver = envCtx.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(PREFERRED_APN_URI, new String[] { APN_DB_FIELD_NAME, 
					APN_DB_FIELD_APN, APN_DB_FIELD_ID }, null, null, null);			
			if (cursor != null) 
			{
				if (cursor.moveToFirst()) 
				{
				    prefID =  cursor.getInt(cursor.getColumnIndex(APN_DB_FIELD_ID));
					Log.d(LOG_TAG, "Preferred APN ID is:" + prefID);
				}
							
			cursor.close();	
			} 
			else 
			{
				prefID = -1; 
			}
		} catch (SQLException e) {
			Log.d(LOG_TAG, e.getMessage());
		}
		
		return prefID;
	}

	private boolean replaceAPN(int id, ContentValues values)
	{ 
		// With nothing staged, success is reported without touching the database. Otherwise
		// success means at least one row was updated.
		if (values.size() == 0) {
			Log.d(LOG_TAG, "replaceAPN: no value to replace for APN " + dynamic_node_name);
			return true;
		} else {
			Uri APN_Uri = ContentUris.withAppendedId(APN_TABLE_URI, id);
			ContentResolver resolver = envCtx.getContentResolver();

			if (resolver.update(APN_Uri, values, null, null) == 0)
				return false;
			else
				return true;
		}
	}

	
	private boolean setPreferredAPN(int apnId) 
	{
		ContentResolver resolver = envCtx.getContentResolver();

		ContentValues newValues = new ContentValues();

		// Points the preferapn table at the given carrier _id. Success means at least one row was
		// updated.
		newValues.put(PREFERRED_APN_DB_FIELD_ID, apnId);

		int count = resolver.update(PREFERRED_APN_URI, newValues, null, null);

		// The number of rows updated should be greater than 0 on success
		if (count > 0) 
			return true;
		else
			return false;
	}

	/*
	 **************************************
	 *       Life cycle of the plugin      
	 **************************************
	 */	
	@Override
	public PseudoSingleton getInstance(){
		return null;
	}

	@Override
	public PseudoSingleton getInstanceWithContext(Context ctx) {
		// The first call with a non-null context sets envCtx and the shared instance. Later calls
		// return that same instance and ignore their context until resetInstance runs.
		if ((null == thisObj) && (null != ctx)) {
			envCtx = ctx;
			thisObj = this;
		}
		
		return thisObj;
	}

	/**
	 * Only the static reference is cleared. envCtx keeps its value until the next successful
	 * getInstanceWithContext.
	 */
	@Override
	public void resetInstance() {
		// Reset the instance to null so that a new context may be set
		thisObj = null;
    }
	
	/*
	 **************************************
	 *      APIs exposed to framework      
	 **************************************
	 */

	// false once a staged add/replace has failed; reset by ipthExec
	public static boolean isOperSuccess = true;
	
	/**
	 * Stage one field of a new APN profile. The profile is
	 * written to the database by ipthExec.
	 * 
	 * @param relUrl relative url of the node
	 * @param data value of the node
	 * @return ZenvoLio return code
	 */
	@Override
	public synchronized String ipthAdd(String relUrl, String data) {
		Log.v(LOG_TAG, String.format("ipthAdd on  :%s",relUrl));		
		Log.v(LOG_TAG,"ipthAdd :isOperSuccess:"+isOperSuccess);		
		String outcome = "IPTH_HAL_OK";
   
		// Now do the add
		// parse the param
		parseRelUrl(relUrl);
		
		if (null == dynamic_node_name)
		{
			Log.i(LOG_TAG, String.format("ipthAdd on %s: parse input error", relUrl));
			isOperSuccess = false;
			outcome = "IPTH_HAL_INVALID_PARAMETER";
		}			
		else if (getDBid() > 0){
			isOperSuccess =false;
			outcome = "IPTH_HAL_ALREADY_EXIST";
		}
		else 
		{
			if(!buildValues(key, data))
			{
				Log.i(LOG_TAG, String.format("ipthAdd on %s: Error, could not Add", relUrl));
				isOperSuccess = false;
				outcome = "IPTH_HAL_ERR";
		}					
	   
		
		}	
	
		return outcome;
	}

	/**
	 * Get network parameters.  If the url identifies a field,
	 * return only that field.  
	 *  
	 * @param relUrl Url of network profile
	 * @return data Return data queried
	 */
	@Override
    public synchronized String ipthGet(String relUrl) {
		Log.i(LOG_TAG, String.format("ipthGet on %s", relUrl));
		
		String outcome = "IPTH_HAL_OK";
		
		// An empty URL always rebuilds the map and returns node names joined with "/", for example
		// "APN-1/APN-2". relUrl must be non-null.
		if (0 == relUrl.length())
		{			
			populateDynamicNodes();
			outcome = concatenateDynamicNodes();
			return outcome;
		}
		
		parseRelUrl(relUrl);
		int dbase_id = getDBid();

		if (0 > dbase_id)
		{
			Log.i(LOG_TAG, String.format("ipthGet on %s: no entry in DB: _id=%d", relUrl, dbase_id));
			outcome = "IPTH_HAL_NOT_EXIST";			
			return outcome;
		}
		
		// we have the dynamic node name, ex: APN-1, now need to figure out what children (key) it has
		if (null == key)
		{
			// A bare node URL returns the fixed child list. It does not read the row.
			outcome = CONCATENATE_CHILDREN_NAMES;
			
			Log.i(LOG_TAG, String.format("ipthGet on %s: return concatenated child names: %s", relUrl, outcome));
			return outcome;
		}

		Uri this_APN_Uri = ContentUris.withAppendedId(APN_TABLE_URI, dbase_id);
		ContentResolver resolver = envCtx.getContentResolver();
		Cursor cursor = resolver.query(this_APN_Uri, null, null, null, null);	

		if (null == cursor)
		{
			Log.i(LOG_TAG, String.format("ipthGet on %s: no entry in DB: query error", relUrl));
			outcome = "IPTH_HAL_NOT_EXIST";			
			return outcome;
		}			

		String value = null;

		try {
			if (cursor.moveToFirst()) 
			{
				// Valid index
				value = getValue(key, cursor);
			}
		} catch (SQLException e) {
			Log.d(LOG_TAG, e.getMessage());
		}			

		cursor.close();

		// do not write the password itself to the log
		Log.i(LOG_TAG, String.format("ipthGet on %s returns %s", relUrl,
				(APN_PASSWORD.equals(key) && value != null) ? "****" : value));
		
		// A key that getValue does not know also yields null here, so it is reported as not
		// existing.
		if (null == value)
			outcome = "IPTH_HAL_NOT_EXIST";
		else 
			outcome = value;
		
		return outcome;
	}	  

	/**
	 * Stage a new value for one field of an existing APN profile.
	 * The profile is updated in the database by ipthExec.
	 * 
	 * @param relUrl relative url of the node to replace
	 * @param data new value of the node
	 * @return ZenvoLio return code
	 */
	@Override
	public synchronized String ipthReplace(String relUrl, String data) {

		Log.v(LOG_TAG, String.format("ipthReplace on  :%s",relUrl));
		Log.v(LOG_TAG,"ipthAdd :isOperSuccess:"+isOperSuccess);
		String outcome = "IPTH_HAL_OK";
		parseRelUrl(relUrl);
				
		// Replace needs both a node and a key. A bare node URL is rejected.
		if (null == dynamic_node_name || null == key)
		{
			Log.i(LOG_TAG, String.format(" on %s: parse input error", relUrl));
			isOperSuccess = false;
			outcome = "IPTH_HAL_INVALID_PARAMETER";
		}	
		else {
			// determine if it's in the database
			int id = getDBid();

			if (id <= 0) {
				Log.i(LOG_TAG, String.format("ipthReplace on %s: Error, not exists", relUrl));
				isOperSuccess = false;
				outcome = "IPTH_HAL_NOT_EXIST";
			} else {
				// Now do the replace
				Uri APN_Uri = ContentUris.withAppendedId(APN_TABLE_URI, id);
				Cursor cursor = envCtx.getContentResolver().query(APN_Uri, null, null, null, null);

				if (cursor == null) {
					Log.i(LOG_TAG, String.format("ipthReplace on %s: no entry in DB: query error", relUrl));
					isOperSuccess = false;
					outcome = "IPTH_HAL_NOT_EXIST";
				} else {
					cursor.close();

					if (!buildValues(key,data)) {

						Log.i(LOG_TAG, String.format("ipthReplace on %s: Error, could not replace", relUrl));
						isOperSuccess = false;
						outcome = "IPTH_HAL_ERR";
					}

				}
			}
		}
			return outcome;		
	}

	/**
	 * Delete a network from the database
	 * 
	 * @param relUrl relative url of the APN node to delete
	 * @return ZenvoLio return code.
	 */
	@Override
	public synchronized String ipthDelete(String relUrl) {
		parseRelUrl(relUrl);
		
		// Now do the delete
		String outcome = "IPTH_HAL_ERR";

		if (null == dynamic_node_name)
		{
			Log.e(LOG_TAG, String.format("ipthDelete on %s: parse input error", relUrl));
			outcome = "IPTH_HAL_INVALID_PARAMETER";
		}
		else
		{
			// determine if it's in the database
			int id = getDBid();

			// Ids of 0 or below are treated as absent, including the -1 that getDBid returns.
			if (0 >= id)
			{
				Log.e(LOG_TAG, String.format("ipthDelete on %s: no entry in DB: _id=%d", relUrl, id));
				return "IPTH_HAL_NOT_EXIST";			
			}

			// Now do the delete
			int ret = deleteAPN(id);

			Log.i(LOG_TAG, String.format("ipthDelete with %s: num of rows deleted %d", relUrl, ret));
			
			// wait for the data connection after the APN table change
			IsConnectionReady();
			
			outcome = (1 == ret) ? "IPTH_HAL_OK" : "IPTH_HAL_ERR";
		}		
		return outcome;
	}
	
	/**
	 * Write the staged values into the database
	 * 
	 * @param execStr not used
	 * @param data not used
	 * @return ZenvoLio return code.
	 */
	@Override
	public synchronized String ipthExec(String execStr, String data)
	{
		// Now do the exec
		Log.v(LOG_TAG, "ipthExec: isOperSuccess :"+isOperSuccess);
		String outcome = "IPTH_HAL_ERR";

		boolean ret;
		boolean prefFlag = false;
		int id = 0;

		// The staged ContentValues is static and builds up across ipthAdd and ipthReplace calls
		// until this method runs. Every return path clears it, so a later operation never inherits
		// fields from an earlier one.
		if(!isOperSuccess)
		{		
			isOperSuccess = true;
			values.clear();
			return "IPTH_HAL_ERR";
		}
		// The preferred flag is held under a key that is not a carrier column. It is taken out
		// before insert or update and applied separately once the row id is known. ContentValues
		// reads the staged string "true" as Boolean true.
		if ((values.getAsBoolean(APN_ID_FIELD_PREFAPN) != null) 
			&& (values.getAsBoolean(APN_ID_FIELD_PREFAPN)))
		{
			prefFlag = true;
			values.remove(APN_ID_FIELD_PREFAPN);
		}
		// determine if it's in the database
		id = getDBid();
		if (id <= 0)
		{
			// no entry in database, do add
			buildValues(values);

			id = addAPN(values);

			if (-1 != id) 
				ret = true;
			else 
				ret =false;
		}
		else 
		{
			// do replace
			Uri APN_Uri = ContentUris.withAppendedId(APN_TABLE_URI, id);
			Cursor cursor = envCtx.getContentResolver().query(APN_Uri, null, null, null, null);

			if (cursor == null)
			{
				ret = true;
				id = -1;
			}
			else 
			{
				ret = replaceAPN(id,values);		
				
				cursor.close();
			}
		}
		
		// Deal with PreferredApn case only if the above conditions are true
		if (prefFlag && ret) 
		{ 			
			// Set the preferred APN to the ID provided.

			if (setPreferredAPN(id)) 
			{
				Log.v(LOG_TAG, "ipthExec: Successfully set preferred APN");
			} 
			else 
			{
				// Made the edits but couldn't set default APN.
				Log.v(LOG_TAG, "ipthExec: failed to set preferred APN");
				ret = false;
			}
		}
		// Staged state is reset before the connection wait, so it is already clean if the wait
		// throws or times out.
		isOperSuccess = true;
		values.clear();
		
		// wait for the data connection after the APN table update
		IsConnectionReady();
		
		// Creating Outcome
		outcome = (ret) ? "IPTH_HAL_OK" : "IPTH_HAL_ERR";
		
		return outcome;
   }

	private class NetworkListener
		{  
      private Context mContext;
      private ReentrantLock networkAvailLock=null;
        private Condition networkAvail=null;
        private volatile boolean fnetworkAvail = false;
        private ConnectivityBroadcastReceiver mReceiver;
	
	public NetworkListener() {
            mState = State.UNKNOWN;
            mReceiver =new ConnectivityBroadcastReceiver();
	}


	boolean mListening = false;

	/**
	 * Blocks the calling thread, waiting up to 50 seconds per wait for the receiver to report a
	 * mobile reconnect. The result is true on every path, including timeout and exception, because
	 * finally sets it.
	 */
	public boolean get() {
            boolean success = false;

            try {
                networkAvailLock =new ReentrantLock();
                                networkAvail = networkAvailLock.newCondition();
                // acquire the lock
                networkAvailLock.lock();
		startListening(envCtx);
		
		boolean status=fnetworkAvail;                                
                while (!status) {
                    if(!networkAvail.await(50, TimeUnit.SECONDS)){
                        Log.v(LOG_TAG, "time elapsed -- Still didnt recieve the connection state change. ");
                        break;
                        }

                    status =fnetworkAvail;
                }
                Log.v(LOG_TAG, "calling stopListening.");
                stopListening();
                success = true;
            } catch (Exception ex) {
                Log.v(LOG_TAG, ex.toString());
            } finally {
				success = true;
                if(networkAvailLock!=null&&networkAvailLock.isLocked())
                {
                Log.v(LOG_TAG, "get() calling unlock");
                networkAvailLock.unlock();
				networkAvailLock=null;
                }
                networkAvail=null;

            }
            return success;
        }

        /**
         * The mListening guard keeps the receiver from being registered twice.
         */
        public synchronized void startListening(Context context) {
            if (!mListening) {
                mContext = context;

                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(mReceiver, filter);
                mListening = true;
            }
        }

        public synchronized void stopListening() {
            if (mListening) {
                mContext.unregisterReceiver(mReceiver);
                mContext = null;
                mNetworkInfo = null;
                mOtherNetworkInfo = null;
                mListening = false;
            }
        }

        private class ConnectivityBroadcastReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
				Log.v(LOG_TAG, "onReceived():action:"+action);
				Log.v(LOG_TAG, "onReceived():mListening:"+mListening);
                // Broadcasts that arrive after stopListening, or with another action, are ignored.
                if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION) ||
                    mListening == false) {
                    Log.w(LOG_TAG, "onReceived() called with " + mState.toString() + " and " + intent);
                    return;
                }
                boolean noConnectivity =
                    intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

                mNetworkInfo = (NetworkInfo) intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                mOtherNetworkInfo = (NetworkInfo) intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

                Log.d(LOG_TAG, "onReceive(): mNetworkInfo=" + mNetworkInfo + " mOtherNetworkInfo = "
                        + (mOtherNetworkInfo == null ? "[none]" : mOtherNetworkInfo + " noConn=" + noConnectivity) +
                        " mState=" + mState.toString());
				Log.v(LOG_TAG, "mNetworkInfo.getState() = :"+mNetworkInfo.getState());
				Log.v(LOG_TAG, "mNetworkInfo.getTypeName() = :"+mNetworkInfo.getTypeName());

                // Only mobile network events count. Wi-Fi changes neither record a disconnect nor
                // release the waiting thread.
                if(mNetworkInfo.getType()==ConnectivityManager.TYPE_MOBILE)
				{
					Log.v(LOG_TAG, " Broadcast reciever mNetworkInfo.getType()= ConnectivityManager.TYPE_MOBILE");
					if((mNetworkInfo.getState()==NetworkInfo.State.DISCONNECTED))
					{
						Log.v(LOG_TAG, " Broadcast reciever :mNetworkInfo.getState()=NetworkInfo.State.DISCONNECTED ");
						prevConnState=State.NOT_CONNECTED;
					}
					Log.v(LOG_TAG,"Broadcast reciever :mNetworkInfo.prevConnState: "+String.valueOf(prevConnState));
                    // Signals only on a mobile DISCONNECTED to CONNECTED transition. prevConnState
                    // is static, so a disconnect seen during an earlier listening session also
                    // counts.
                    if(mNetworkInfo.getState()==NetworkInfo.State.CONNECTED&&prevConnState==State.NOT_CONNECTED)
                    {
						Log.v(LOG_TAG, "making fnetworkAvail = true");
                        // get() releases this lock while it awaits, so the receiver can take it
                        // here to signal the waiting thread.
                        networkAvailLock.lock();
                        // reset for next call
                        prevConnState =State.UNKNOWN;
                        fnetworkAvail = true;
                        networkAvail.signalAll();
                        if(networkAvail!=null&&networkAvailLock.isLocked())
						{
                            networkAvailLock.unlock();
							networkAvailLock=null;
						}
                    }
                    else
                    {
                        Log.v(LOG_TAG, "making fnetworkAvail = false");
                    }


                }

            }
        }

    }
		
		private boolean IsConnectionReady()
		{	
			boolean IsNtwrkAvail = false;	
		
			ConnectivityManager conMan = (ConnectivityManager) envCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netinfo_WIFI = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
		   
			// With Wi-Fi connected the mobile reconnect is not awaited and the call returns at
			// once.
			if (null != netinfo_WIFI && netinfo_WIFI.isConnected()) 
			{	
				Log.d(LOG_TAG, "IsConnectionReady:Connected to Wifi");
				IsNtwrkAvail = true;
			}
			else  
			{
				Log.d(LOG_TAG, "IsConnectionReady:Connected to mobile");
				NetworkListener mNetworkListener = new NetworkListener();
				IsNtwrkAvail = mNetworkListener.get();
			}	
			
			return IsNtwrkAvail;
		}
		
}
