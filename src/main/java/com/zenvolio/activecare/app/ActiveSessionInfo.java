/*
 * Carries the state of one device-management session between components: the raw session payload,
 * its type, initiator and state, the current action, and the metadata of an update package.
 * setActiveSessionInfo and setActiveSessionPkgInfo fill most fields in two steps, plain setters
 * adjust single values, and clone produces a copy for handing on. Most int fields start at -1 to
 * mark a value not yet known. activeSessionDescription writes the fields to the verbose log for
 * tracing.
 */
package com.zenvolio.activecare.app;

import com.zenvolio.innodme.util.Log;

import java.io.Serializable;

/**
 * Holds the DM session information.
 */
public class ActiveSessionInfo implements Cloneable, Serializable{
    
    /**
     * Derived from String.hashCode of a fixed literal, which the language specifies, so every
     * build gives the same value. Changing the literal changes the ID and stops previously
     * serialized instances from being read back.
     */
    public static final long serialVersionUID = "*$0com.zenvolio.activecare.app.ActiveSessionInfo0$*".hashCode();
   
    private static final String LOG_TAG = "ActiveSessionInfo"; //$NON-NLS-1$
    
    /**
     * Session progress values for dmSessionState are built as multiples of RUNNABLE: STARTED 2,
     * IO_SENT1 3, IO_SENTn 4, IO_RECEIVED 5, COMPLETED 6. They overlap in value with the other
     * constant groups, so a number only has meaning together with the field that holds it.
     */
    public static final int RUNNABLE = 1;
    public static final int STARTED = RUNNABLE * 2;
    public static final int IO_SENT1 = RUNNABLE * 3;
    public static final int IO_SENTn = RUNNABLE * 4;
    public static final int IO_RECEIVED = RUNNABLE * 5;
    
    public static final int COMPLETED = RUNNABLE * 6;
    
    public static final int OPERATION_UNKNOWN = -1;
    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_RUNNABLE = 0;

    /**
     * Values for the action field. The per-action state groups below each restart at 1, so a
     * sub-state value is only meaningful next to the action it belongs to.
     */
    public static final int ACTION_CHECK_FOR_UPDATE = 1;
    public static final int ACTION_DWNLD = 2;
    public static final int ACTION_UPDATE = 3;
    public static final int ACTION_UPDATE_FINISHED = 4;
    
    /**
     * setActiveSessionInfo derives the optional and mandatory values from session types 6 and 7.
     */
    public static final int PKG_SEVERITY_UNKNOWN = -1 ;
    public static final int PKG_SEVERITY_OPTIONAL = 101 ;
    public static final int PKG_SEVERITY_MANDATORY = 201 ; 
      
    private int sessionType = 0 ;
    private int sessionInitiator = 0 ;
    
    private byte[] data = null ;
    private int state = STATE_UNKNOWN ;
    private int action = OPERATION_UNKNOWN;
    private int dmSessionState = RUNNABLE;
   
    private int serviceStartID = -1;
    private String prompt = null ;
    private String description = null ;
    private String updatePkgName = null;
    private String vendorName = null;
    private int updateTime = -1;
    private int pkgSize = -1;
    private int errorCode = -1 ;
    private int packageSeverity = -1;
   
    /**
     * Holds one of the DOWNLOAD_NETWORK_* values below and starts at -1, the same as
     * DOWNLOAD_NETWORK_UNKNOWN.
     */
    private int downloadNetwork = -1;
    public static final int DOWNLOAD_NETWORK_UNKNOWN = -1;
    public static final int DOWNLOAD_NETWORK_WIFI = 1;
    public static final int DOWNLOAD_NETWORK_MOBILE = 2;

    // Action state constants.
    public static final int ACTION_UPDATE_STATE_PKG_VERIFY_FAILED = 1 ;
    public static final int ACTION_UPDATE_STATE_PKG_VERIFY_SUCCESS = 2 ;
    public static final int ACTION_UPDATE_STATE_WAITING_FOR_CNFRM = 3 ;
    public static final int ACTION_UPDATE_STATE_DEFFERED = 4 ;
    
    public static final int ACTION_UPDATE_STATE_CANCELLED = 5 ;
    public static final int ACTION_UPDATE_STATE_STARTED = 6 ;
    public static final int ACTION_UPDATE_STATE_FAILED = 7 ;
    public static final int ACTION_UPDATE_STATE_SUCCESS = 8;
    public static final int ACTION_UPDATE_STATE_FINISHED = 9 ;
    
    public static final int ACTION_CHECK_FOR_UPDATE_STATE_CHECKING = 1;
    public static final int ACTION_CHECK_FOR_UPDATE_STATE_ERROR = 2;
    public static final int ACTION_CHECK_FOR_UPDATE_STATE_USER_CANCELLED = 3;
    public static final int ACTION_CHECK_FOR_UPDATE_STATE_DEVICE_UP_TO_DATE = 4;
    public static final int ACTION_CHECK_FOR_UPDATE_STATE_AVAILABLE = 5;
    
    public static final int ACTION_DWNLD_STATE_STARTED = 1;
    public static final int ACTION_DWNLD_STATE_DWNLD_DESCRIPTOR_RECEIVED = 2;
    public static final int ACTION_DWNLD_STATE_PRGRS = 3;
    public static final int ACTION_DWNLD_STATE_PAUSED = 4;
    public static final int ACTION_DWNLD_STATE_ERROR = 5;
    public static final int ACTION_DWNLD_STATE_CANCELLED = 6;
    public static final int ACTION_DWNLD_STATE_DONE = 7;
    
    
    /**
     * Writes the fields one per line to the verbose log. The byte array is joined by string
     * concatenation, so it prints as an array reference, not its contents.
     */
    public void activeSessionDescription(){
        Log.v( LOG_TAG, "ActiveSession Info Description :\n");
        Log.v( LOG_TAG, "sessionType : " + sessionType);
        Log.v( LOG_TAG, "data : " + data);
        Log.v( LOG_TAG, "state : " + state);
        Log.v( LOG_TAG, "action : " + action);
        Log.v( LOG_TAG, "serviceStartID : " + serviceStartID);
        Log.v( LOG_TAG, "sessionInitiator : " + sessionInitiator);
        Log.v( LOG_TAG, "prompt : " + prompt);
        Log.v( LOG_TAG, "description : " + description);
        Log.v( LOG_TAG, "updatePkgName : " + updatePkgName);
        Log.v( LOG_TAG, "vendorName : " + vendorName);
        Log.v( LOG_TAG, "updateTime : " + updateTime);
        Log.v( LOG_TAG, "pkgSize : " + pkgSize);
        Log.v( LOG_TAG, "packageSeverity :" + packageSeverity);
        Log.v( LOG_TAG, "dmSessionState :" + dmSessionState);
        Log.v( LOG_TAG, "downloadNetwork:" + downloadNetwork);
    }
        
    /**
     * Session type 6 sets packageSeverity to PKG_SEVERITY_OPTIONAL (101) and type 7 sets it to
     * PKG_SEVERITY_MANDATORY (201). Any other type leaves the current severity unchanged rather
     * than resetting it. The byte array is stored by reference, so later changes to the caller's
     * array show through getData.
     */
    public void setActiveSessionInfo(byte[] data , int sessionType , int state  ,int serviceStartID, int sessionInitiator) throws  ApplicationException{
         
        this.data = data;
        // Session types 6 and 7 carry the package severity
        if (sessionType == 6) {
            this.packageSeverity = PKG_SEVERITY_OPTIONAL;
        }
        else if (sessionType == 7) {
            this.packageSeverity = PKG_SEVERITY_MANDATORY;
        }

        this.sessionType = sessionType ;
        this.state = state;
        this.serviceStartID = serviceStartID;
        this.sessionInitiator = sessionInitiator;
    }
    
    /**
     * Each non-null string is copied into a new String instance and null stays null. updateTime
     * and pkgSize are stored as given.
     */
    public void setActiveSessionPkgInfo(String description, String prompt , String updatePkgName , String vendorName, int updateTime , int pkgSize)
    {
        this.prompt = (prompt==null ? null :new String(prompt)); 
        this.updatePkgName = (updatePkgName == null ? null : new String(updatePkgName)); 
        this.vendorName = (vendorName == null ? null : new String(vendorName)); 
        this.updateTime = updateTime;
        this.pkgSize = pkgSize;
        this.description = (description == null ? null : new String(description)); 
    }
    
    public void setSessionInitiator(int sessionInitiator) {
        this.sessionInitiator = sessionInitiator;        
    }

    public int getSessionInitiator() {
        return sessionInitiator;        
    }

    public void setPkgSeverity(int packageSeverity) {
        this.packageSeverity = packageSeverity;        
    }

    public int getPkgSeverity() {
        return packageSeverity;        
    }

    
    public void setDMSessionState(int dmSessionState) {
        this.dmSessionState = dmSessionState;        
    }

    public int getDMSessionState() {
        return dmSessionState;        
    }
    
    public void setAction(int action) {
        this.action = action;
    }
    
    public int getAction()
    {
        return action;
    }
    
    public void setErrorCode(int code) {
        this.errorCode = code;
    }
    
    public int getErrorCode()
    {
        return errorCode;
    }
    
    public String getDescription()
    {
       return description;
    }
    
    public String getPrompt()
    {
       return prompt;
    }
    
    public String getUpdatePkgName()
    {
        return updatePkgName;
    }
    
    public String getVendorName()
    {
       return vendorName;
    }
    
    public int getUpdateTime()
    {
       return updateTime;
    }
    
    public int getPkgSize()
    {
       return pkgSize;
    }


    public byte[] getData() {  
        return data;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {    
        this.sessionType = sessionType;
    }
   
    /**
     * Synchronized on this object, as clone is, so a state change cannot land while clone is
     * copying fields. The other setters and all getters take no lock.
     */
    public synchronized void setState(int state) {        
        this.state = state;
    }
    
    public int getState() {       	    
        return state;
    }
    
    public int getserviceStartID()
    {
        return serviceStartID;
    }
    
    public int getDownloadNetwork()
    {
        return downloadNetwork;
    }
    
    public void setDownloadNetwork(int ni)
    {
        downloadNetwork = ni;
    }
    
    /**
     * Builds the copy through the no-arg constructor and the two bulk setters instead of
     * Object.clone. setActiveSessionInfo may rewrite packageSeverity from the session type, so the
     * later copy of packageSeverity restores the original value. For example, type 6 with a
     * severity set to 201 by setPkgSeverity stays 201. The data array is shared with the original,
     * not copied. Any exception is logged and null is returned, so callers must check for null.
     */
    @Override
    public synchronized Object clone()
    {
        ActiveSessionInfo clonedObject = null;
        try{
            clonedObject = new ActiveSessionInfo();
            clonedObject.setActiveSessionInfo(this.data,this.sessionType,this.state,this.serviceStartID, this.sessionInitiator);
            clonedObject.setActiveSessionPkgInfo(this.description, this.prompt , this.updatePkgName , this.vendorName, this.updateTime , this.pkgSize);
            clonedObject.action = this.action;
            clonedObject.errorCode = this.errorCode;
            clonedObject.packageSeverity = this.packageSeverity;
            clonedObject.dmSessionState = this.dmSessionState;
            clonedObject.downloadNetwork = this.downloadNetwork;
        }catch (Exception e) {            
           e.printStackTrace();
           Log.v( LOG_TAG , e.toString() );  
           clonedObject = null;
        }
        return clonedObject;        
    }


} // End of class
