/*
 * Serializable record of what is needed to start a session: the payload bytes, who started it, and
 * either a session type with a service start ID or an intent action with a WAP push header and
 * MIME type. The two setSessionInfo overloads fill different subsets of fields and leave the rest
 * at their defaults (0, -1 or null). Getters for the subset that the chosen overload did not set
 * return those defaults.
 */
package com.zenvolio.activecare.app;

import java.io.Serializable;

public class SessionInfo implements Serializable {
    public static final long serialVersionUID = ("*$0com.zenvolio.activecare.app.SessionInfo0$*").hashCode();
    
    private int sessionType=0;
    private int sessionInitiator = 0;
    private byte[] data = null;
    private int serviceStartID = -1;
    
    private String intentActionForStartingSession = null;//this is to save the intent action which will be used for 
                                                                                            //constructing the intent for starting the session.
    private String wapPushMessageMimeType = null;
    private byte[] wapPushMessageHeader = null;
    
    /**
     * Resets the same defaults the field initialisers set; the intent action and WAP push fields
     * stay null.
     */
    public SessionInfo(){
            sessionType=0;
            serviceStartID = -1;
            data = null;
            sessionInitiator = 0;
    }
    
    /**
     * Stores the array by reference, with no copy; callers must handle ApplicationException
     * because of the throws clause.
     */
    public void setSessionInfo(byte[] data,int sessionType,int serviceStartID,int sessionInitiator)throws ApplicationException{
        this.data=data;
        this.sessionType=sessionType;
        this.serviceStartID=serviceStartID;
        this.sessionInitiator=sessionInitiator;
    }
    
    /**
     * Used for sessions started from a WAP push; sessionType and serviceStartID keep whatever
     * values they already had.
     */
    public void setSessionInfo(byte[] data, int sessionInitiator, String intentAction,
            byte[] wapPushMessageHeader, String wapPushMessageMimeType){
        this.data = data;
        this.sessionInitiator = sessionInitiator;
        this.intentActionForStartingSession = intentAction;
        this.wapPushMessageHeader = wapPushMessageHeader;
        this.wapPushMessageMimeType = wapPushMessageMimeType;
    }

    public byte[] getWapPushMessageHeader() {
        return wapPushMessageHeader;
    }

    public String getIntentActionForStartingSession() {
        return intentActionForStartingSession;
    }

    public String getWapPushMessageMimeType() {
        return wapPushMessageMimeType;
    }

    /**
     * Returns the stored array itself, so changes made by the caller are visible here.
     */
    public byte[] getData() {
        return data;
    }
    
    public int getSessionType() {
        return sessionType;
    }
    
    public int getSessionInitiator(){
        return sessionInitiator;
    }

    public int getServiceStartID() {
        return serviceStartID;
    }

}
