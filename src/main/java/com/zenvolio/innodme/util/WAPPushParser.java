/*
 * Parses an incoming WAP push, decides whether it is a device-management bootstrap or a
 * notification, and checks a bootstrap's integrity. Both constructors call processHeaders. It
 * walks the WSP header bytes (the raw PDU or a separate header array) and reads the content type.
 * For bootstraps it also fills bootstrapSecurityType, the expected MAC bytes and the body offsets.
 * Callers then read the type flags, header and body, and call isIntegrity: calcMAC derives a key
 * from the security type and computes HMAC-SHA1 over the body, and isIntegrity compares the result
 * with the MAC from the header. All parse state lives in instance fields, so one instance handles
 * exactly one message.
 */
package com.zenvolio.innodme.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zenvolio.innodme.DMEFacade;

import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class WAPPushParser {
	
	/**
	 * Text media types compared by exact, case-sensitive equals in processHeaders; three of them
	 * mark a bootstrap and two mark a notification.
	 */
	public static final String IPTH_WAP_CONTENT_TYPE_BOOTSTRAP = "x-application/vnd.zenvolio.dm+wbxml";
	public static final String IPTH_WAP_CONTENT_TYPE_NOTIFICATION = "x-application/vnd.zenvolio.notification";
	public static final String IPTH_STD_WAP_CONTENT_TYPE_BOOTSTRAP = "application/vnd.wap.connectivity-wbxml"; 
	public static final String IPTH_STD_WAP_CONTENT_TYPE_DM_BOOTSTRAP = "application/vnd.syncml.dm+wbxml"; 
	public static final String IPTH_STD_WAP_CONTENT_TYPE_NOTIFICATION = "application/vnd.syncml.notification"; 
	
	/**
	 * Upper-case hex digits indexed by nibble value in encodeHex.
	 */
	private static final char[] HEX_TABLE = 
    {
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };
    
    private static final String LOG_TAG = "WAPPushParser";
    
    /**
     * Device-management tree path read through DMEFacade to get the user PIN key.
     */
    private static final String USER_PIN_URI = "./ZenvoLio/Custom/Configuration/PostLoad/UserPin";
    /**
     * Byte length of an HMAC-SHA1 result; calcMAC reports failure for any other length.
     */
    private static final int SHA1_DIGEST_LEN = 20;

    // Bootstrap message security type
    private static final int SECURITY_TYPE_NETWORK = 0;
    /**
     * Values of the low four bits of the SEC parameter; calcMAC picks the key from them, and
     * isIntegrity rejects type 3 outright.
     */
    private static final int SECURITY_TYPE_USER = 1;
    private static final int SECURITY_TYPE_USERNET = 2;
    private static final int SECURITY_TYPE_USERMAC = 3; // "usermac" security type (Not supported) 

    // PDU types of a push
    private static final int PDU_TYPE_PUSH = 6;
    /**
     * PDU type bytes searched for one position after the transaction ID byte in processHeaders.
     */
    private static final int PDU_TYPE_CONFIRMED_PUSH = 7;
    
    private Context ctx = null;
    
    // The raw WAP PUSH message
    private byte[] rawMsg = null;
    // The raw message body; same as rawMsg[msgOffset : msgOffset+msgLength]
    private byte[] msgBody = null;
    // The position in rawMsg to begin the message body
    private int msgOffset = 0;
    // The length of the message body
    private int msgLength = 0;
    
    // The raw WAP PUSH message header
    private byte [] msgHeader = null;
    // The position in rawMsg to begin the message header
    private int headerOffset = 0;
    // The length of the message header
    private int headerLength = 0;

    //The MAC value calculated for the bootstrap message
    private byte [] calc_mac = null;
    //The MAC value contained in the package
    private byte [] mac = null;
    /**
     * Hex MAC text as found in the header, kept for logging; mac holds its decoded bytes.
     */
    private String pkgMAC = null;
    /**
     * Content type text, or a standard name substituted when the type arrives as a numeric code;
     * null if none was parsed.
     */
    private String mimeType = null;
    
    /**
     * Set by processHeaders and cleared again when the bootstrap parameters are malformed or
     * repeated.
     */
    private boolean isBootstrap = false;
    private boolean isNotification = false;
    
    // Keeping the WAP push message temporarily in this file.
    private static final String WAP_MSG_FILE = "bootstrap_msg.bin";
    
    //The security type of the bootstrap message
    private int bootstrapSecurityType = -1;

    /** Constructor for wrapping a raw WAP PUSH PDU
     * 
     * @param ctx
     * @param rawMsg The raw WAP PUSH PDU
     */
    public WAPPushParser(Context ctx, byte[] rawMsg)
    {
    	this.ctx = ctx;
    	this.rawMsg = rawMsg;
    	// Parsing runs once here and all getters read the fields it sets; a failed parse leaves
    	// the defaults (neither bootstrap nor notification, zero lengths).
    	processHeaders();
    }
    
    /** Constructor for wrapping a bootstrap message with separate header and message body data
     * 
     * @param ctx
     * @param msgHeader WAP PUSH message header
     * @param msgBody WAP PUSH message body which is the bootstrap data object
     */
    public WAPPushParser(Context ctx, byte[] msgHeader, byte[] msgBody)
    {
    	this.ctx = ctx;
    	this.msgHeader = msgHeader;
    	this.msgBody = msgBody;
    	// Here the header array starts directly at the content-type field, so processHeaders
    	// parses it from offset 0 and never sets the offset fields.
    	processHeaders();
    }
    
    /** Calculate MAC value of the bootstrap message to authenticate the sender using the specified security type.
     *  The message body needs to be valid to use this function to parse.
     * @return true if a MAC of the expected length was calculated
     */
    private boolean calcMAC(){
    	boolean macVerified = false;
    	        
        try {
        	byte [] pinBuf = null;
        	
        	// Key choice is the network secret, the user PIN, or the network secret followed by
        	// the user PIN. Any other value, including -1 when no SEC parameter was parsed, ends
        	// here with false.
        	switch (this.bootstrapSecurityType) {
        		case (SECURITY_TYPE_USER): {
        			pinBuf= this.getUserPIN();
        			break;
        		}
        		case (SECURITY_TYPE_NETWORK) : {
        			pinBuf=this.getNetPIN();
        			break;
        		}
        		case (SECURITY_TYPE_USERNET):  {
        			pinBuf=this.getNetPIN_UserPIN();
        			break;
        		}
        		default: {
        			Log.e(LOG_TAG, "bootstrapSecurityType=" + bootstrapSecurityType + "is not "
        			+ SECURITY_TYPE_NETWORK + " (netPIN) "+SECURITY_TYPE_USER+ " (userPIN) " 
        			+ SECURITY_TYPE_USERNET + " (netPIN_userPIN)");
        			return macVerified;
        		}
        	}
        	
			// An empty or missing key ends with false without computing a digest.
			if(pinBuf == null || pinBuf.length == 0) {
				Log.e(LOG_TAG, "PIN is null pointer -> cannot use it to sanity check " +
						"the WAP PUSH message");
			} else {
	         	SecretKeySpec keySpec = new SecretKeySpec(pinBuf, "HmacSHA1");
				Mac mac = Mac.getInstance("HmacSHA1");
				mac.init(keySpec);
	         	// The body comes from msgBody when the second constructor supplied it or getBody
	         	// already cached it, otherwise from the raw PDU slice after the headers; both
	         	// cover the same bytes.
	         	if(msgBody != null) {
	         		mac.update(msgBody);
	         	}
	        	else {
	        		mac.update(rawMsg, msgOffset, msgLength);
	        	}
	        	this.calc_mac = mac.doFinal();
	    		Log.v(LOG_TAG, "calc MAC in HEX: " + encodeHex(calc_mac) );
				Log.v(LOG_TAG, "pckg MAC in HEX: " + pkgMAC );
	         	// True only means a 20-byte digest exists; comparing it with the packet MAC is
	         	// left to isIntegrity.
	         	if(SHA1_DIGEST_LEN != calc_mac.length) {
	         		Log.e(LOG_TAG, "calc_mac.length " + calc_mac.length + " != "
	         				+ SHA1_DIGEST_LEN);
	         	} else {
	         		Log.i(LOG_TAG, "calc_mac.length " + calc_mac.length + " == "
	         				+ SHA1_DIGEST_LEN);
	         		macVerified = true;
	         	}
	        }
		} catch (NoSuchAlgorithmException e) {
			// Any failure, including a NullPointerException from a null IMSI in
			// getGSMNetworkSecret, clears calc_mac and returns false.
			Log.e(LOG_TAG, "calcMAC() receives NoSuchAlgorithmException: " + e.toString());
            e.printStackTrace();  
            this.calc_mac = null;
		} catch (IllegalArgumentException e) {
			Log.e(LOG_TAG, "calcMAC() receives IllegalArgumentException: " + e.toString());
            e.printStackTrace();
            this.calc_mac = null;
		} catch (NullPointerException e) {
			Log.e(LOG_TAG, "calcMAC() receives NullPointerException: " + e.toString());
            e.printStackTrace();
            this.calc_mac = null;
		} 
		catch (Exception e) {
			Log.e(LOG_TAG, "calcMAC(): " + e.toString());
            e.printStackTrace();
            this.calc_mac = null;
		}
		 
        return macVerified;
    }
    
    /** Format the bytes to a hex string.
     * 
     * @param bytes The bytes to be encoded as a hex string.
     * @return The bytes encoded as a hex string.
     */
    private static String encodeHex(byte[] bytes) {
        // Each byte becomes two characters, high nibble first. For 0xA5 (stored as -91) the mask
        // and shift give 10 and 5, so the output is "A5". Masking before the shift keeps negative
        // bytes from producing negative indexes.
        char[] chars = new char[bytes.length * 2];
        byte byteHex;
        int ndx = 0;
        for (int i = 0 ; i < bytes.length ; i++) {
            byteHex = (byte)(bytes[i] & 0x0F);
            byte byteHex2 = (byte)((bytes[i] & 0xF0) >> 4);
            chars[ndx++] = HEX_TABLE[byteHex2];
            chars[ndx++] = HEX_TABLE[byteHex];
        }
        return new String(chars);
    }

    /**
     * Given an IMSI, return a compacted byte array suitable for use in a
     * GSM-style WAP push from the network.
     * 
     * @param imsi IMSI as a string made up of decimal digits
     * @return The byte array suitable for use as a network specific ID when IMSI is used.
     */
    private static byte [] getGSMNetworkSecret(String imsi) {
        // add space for the indicator digit and an end-padding digit if needed
        int digits[] = ((imsi.length() % 2 == 0) ? new int[imsi.length()+2] : new int[imsi.length()+1]);
        // Digits are packed two per byte, with the earlier digit in the low nibble. The first slot
        // is an indicator, 9 for an odd-length IMSI and 1 for an even one, and an even-length IMSI
        // gets 0xF as a final pad so the count is always even. For "123456" the digits
        // 1,1,2,3,4,5,6,F give bytes 0x11, 0x32, 0x54, 0xF6; for "12345" the digits 9,1,2,3,4,5
        // give 0x19, 0x32, 0x54.
        byte ret[] = new byte[digits.length / 2];
        boolean oddFlag = ( imsi.length() % 2 != 0);

        digits[0] = (oddFlag ? 9 : 1);
        for (int i = 0; i < imsi.length(); i++) {
            // imsi must be non-null and made of decimal digits for the nibbles to be meaningful.
            digits[i+1] = ((int)imsi.charAt(i)) - ((int)'0');
        }

        // pad the last digit, if needed
        if (imsi.length() % 2 == 0) {
            digits[imsi.length()+1] = 0xF;
        }

        for (int i=0; i < digits.length; i += 2) {
            ret[i/2] = (byte)(((digits[i] & 0x0F) | ((digits[i+1] << 4) & 0xF0)));
        }
        return ret;
    }
	
    /** Parse the hex MAC string at offset into the mac field.
     * 
     * @return the length of the MAC string, or 0 on failure
     */
    private int getMAC(byte []packet, int offset) {
    	
    	int p;
    	if (this.mac != null){
    		this.mac=null;
    	}
    	
    	if (this.pkgMAC != null){
    		this.pkgMAC=null;
    	}
    	
    	// wapString only succeeds when a zero byte ends the text inside packet, which bounds the
    	// hex reads below to that text.
    	this.pkgMAC = wapString(packet, offset);
    	if (pkgMAC != null) {
    		// Two hex characters make one byte, high nibble first, so "A1F0" gives {0xA1, 0xF0};
    		// upper and lower case both work. With an odd length the last character is not decoded
    		// but still counts in the returned length.
    		this.mac = new byte[pkgMAC.length()/2];
    		for(int i=0, j = 0; i < mac.length; i++){
            	for (j=0; j<2; j++){
            		p=packet[offset++];
                	if(p >= '0'  && p <= '9'){
                		p=p-'0';
                	}
                	else if(p >= 'A'  && p <= 'F'){
                		p=p-'A';
                		p+=10;
                	}
                	else if(p >= 'a'  && p <= 'f'){
                		p=p-'a';
                		p+=10;
                	}
                	else{
                		Log.v(LOG_TAG, "Error at getMAC(), j = " + j + " i = " + i);
                		// Any non-hex character ends with 0, which processHeaders treats as a
                		// malformed MAC.
                		return 0;
                	}
                	if (offset > packet.length) {
                		Log.v(LOG_TAG, "Error at getMAC(), offset beyond packet end");
                		return 0;
                	}
                	
                	if (j == 0){
                		mac[i] = (byte)(((p<<4)&0xF0));
                	}
                	else {
                		// Adds the low nibble to the already shifted high nibble; for 'A','1',
                		// mac[i] goes from 0xA0 to 0xA1 in byte arithmetic.
                		mac[i] += (byte)(p & 0xF);
                	}
                }
            }
            // Returns the text length without its terminator; callers add one to step past the
            // zero byte.
            return this.pkgMAC.length();
    	}
        return 0;
    }
    
    /**
     * Returns the network key for the phone type. On GSM it packs the subscriber IMSI through
     * getGSMNetworkSecret; the other branches leave it null, which makes calcMAC return false. ctx
     * must be non-null.
     */
    private byte[] getNetPIN(){
    	byte [] netPIN = null;
    	TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
    	switch (tm.getPhoneType()){
    	case TelephonyManager.PHONE_TYPE_GSM:{
    		String networkID = tm.getSubscriberId();
    		Log.v(LOG_TAG, "GSM network IMSI read: " + (networkID != null));
			netPIN = getGSMNetworkSecret(networkID);
            Log.v(LOG_TAG, "Network ID length: " + (netPIN != null ? String.valueOf(netPIN.length) : "null"));
    		break;
    	}
    	case TelephonyManager.PHONE_TYPE_CDMA:{
    		String networkID = tm.getDeviceId();
    		Log.v(LOG_TAG, "CDMA IMEI = " + networkID);
    		// TODO: support of Network key for CDMA device is not available in current ZenvoLio Client
    		// Please obtain and set the network key to netPIN and remove the following log message
    		Log.w(LOG_TAG, "..........TODO: support of Network key for CDMA device is not available in current ZenvoLio Client");
    		break;
    	}
    	default: {// PHONE_TYPE_NONE, PHONE_TYPE_SIP
    		Log.w(LOG_TAG, "Network type is unknown");
    		break;
    	}
    	}
		return netPIN;
    }
    
    /**
     * Builds the key for the combined type as the network key followed by the user PIN bytes, so a
     * 5-byte network key and a 4-digit PIN give 9 bytes. Returns null if either part is missing or
     * empty.
     */
    private byte[] getNetPIN_UserPIN(){
    	
    	int netPINLength, userPINLength;
    	byte [] userPIN = null;
    	
    	byte [] netPIN = this.getNetPIN();
    	
    	if ((netPIN == null) || (netPIN.length == 0)){
    		Log.e(LOG_TAG, "network PIN is null pointer -> cannot use it to sanity check the WAP PUSH message");
    		return null;
    	}
    	else{
    		netPINLength = netPIN.length;
    	}
    	    	
    	userPIN = this.getUserPIN();
    	if ((userPIN == null) || (userPIN.length == 0)) {
    		Log.e(LOG_TAG, "user PIN is null pointer -> cannot use it to sanity check " +
					"the WAP PUSH message");
    		return null;
    	}
    	else{
    		userPINLength = userPIN.length;
    	}

    	byte[] userPIN_networkID = new byte [netPINLength + userPINLength];
    	
    	System.arraycopy(netPIN, 0, userPIN_networkID, 0, netPIN.length);
    	System.arraycopy(userPIN, 0, userPIN_networkID, netPIN.length, userPIN.length);
    	
    	Log.v(LOG_TAG, "UserPIN_Network ID length: " + userPIN_networkID.length);
    	
    	return userPIN_networkID;
    }
    
    /**
     * Reads the SEC value as a WSP integer and keeps only its low four bits, so a short-integer
     * byte 0x81 sets type 1 (user PIN). Returns the bytes consumed, or 0 with the type reset to -1
     * on failure. Success never returns 0 because every decoded integer takes at least one byte.
     */
    private int getSecurityType(byte [] packet, int offset){
    	WapIntResult result;
    	if (packet == null || offset < 0 || offset >= packet.length) {
    		this.bootstrapSecurityType = -1;
    		return 0;
    	}
    	Log.v(LOG_TAG, "packet[" + offset +"]: " + packet[offset]);
    	result = wspGetInteger(packet, offset);
    	if(null == result)
    	{
    		this.bootstrapSecurityType = -1;
    		return 0;
    	}
    	else{
    		this.bootstrapSecurityType = (int) (result.value & 0x0F);
    		Log.v(LOG_TAG, "bootstrapSecurityType(0: netPIN; 1: userPIN; 2: netPIN_userPIN): " + this.bootstrapSecurityType);
    		return result.octetCount;
    	}
    }
    
    private byte[] getUserPIN(){
		// Starts the native engine before querying the management tree for the PIN, then returns
		// its bytes in the platform default charset; null if the node yields nothing.
		DMEFacade.startEngineNative();
    	String userPIN= DMEFacade.mtreeGetNative(USER_PIN_URI);
		Log.v(LOG_TAG, "Read user PIN from DM tree: " + (userPIN != null ? "present" : "null"));
		if(userPIN == null){
			return null;
		}
		return userPIN.getBytes();
    }

    /** Parse the WAP PUSH message header following the WSP encoding.
     * 
     */
    private void processHeaders()
    {
        // strip off header to reveal: TRANSACTION ID, PDU TYPE, [HEADERS], [DATA]

    	int dataoffset = 0;
    	// The bytes holding the headers; the raw PDU itself when one is provided
    	byte[] headerBytes;
    	
    	// With no raw PDU both separate arrays are required, and the header array then starts
    	// directly at the content type.
    	if(this.rawMsg == null)
    	{
    		// Raw PDU is not provided
        	if(this.msgHeader == null || this.msgBody == null)
        	{
        		Log.v(LOG_TAG, "processHeaders(): No data to parse");
        		return;
        	}
        	headerBytes = this.msgHeader;
        	
    		dataoffset = 0;
    	}
    	else {
    		// A raw PUSH PDU is provided
    		headerBytes = this.rawMsg;
        	// Walk to the byte where the PDU TYPE resides. 
        	int remainingLength = this.rawMsg.length;
        	// Scans for a PDU type byte of 6 or 7 one position after the current offset, taking
        	// the byte at dataoffset as the transaction ID; each step gives up one byte of
        	// remainingLength.
        	while(remainingLength > 6 && this.rawMsg[dataoffset+1] != PDU_TYPE_PUSH
        			&& this.rawMsg[dataoffset+1] != PDU_TYPE_CONFIRMED_PUSH)
        	{
        		remainingLength--;
        		dataoffset++;
        	}
        	
        	// It is not a PUSH PDU if the remaining data is less than 6 bytes
        	if(remainingLength < 6)
        	{
            	Log.v(LOG_TAG, "processHeaders(): remainingLength = " + remainingLength
            			+ " < 6 for further parsing");
            	return;
        	}
        	
        	// Decode HeadersLen following the TID and the PDU TYPE
            WapIntResult result = wspGetUintVar(rawMsg, dataoffset+2);
            if(null == result)
            {
            	Log.v(LOG_TAG, "processHeaders(): could not decode unsigned variable length integer");
            	return;
            }
            
            dataoffset += (2 + result.octetCount);
            this.headerOffset = dataoffset;

            // Read the headersLen
            if(result.value < 0 || result.value + dataoffset > remainingLength)
        	{
            	Log.v(LOG_TAG, "processHeaders(): error when headersLength + offset > remainingLength");
        		return;
        	}
            this.headerLength = (int) result.value;
            this.msgOffset = dataoffset + this.headerLength;
            // The body runs to the end of the PDU; getBody and calcMAC both use this slice.
            this.msgLength = this.rawMsg.length - this.msgOffset;
            Log.v(LOG_TAG, "bootstrap message body length: " + this.msgLength + " ; with offset: " + this.msgOffset);
    	}

    	// Holds the content-type value length when one is given, so the bytes left after the media
    	// type can be read as parameters. It stays 0 for a bare media type, which skips the
    	// parameter loop.
    	long numberOfOctets = 0;
    	
    	if(dataoffset >= headerBytes.length)
    	{
    		Log.v(LOG_TAG, "processHeaders(): no content-type field to parse");
    		return;
    	}
    	
    	// Do sanity check for the content-type field
        if(0x1F == headerBytes[dataoffset])
        {
        	// There are more than 30 octets
            WapIntResult result = wspGetUintVar(headerBytes, (dataoffset + 1));
            if(null == result)
            {
            	Log.v(LOG_TAG, "processHeaders(): could not decode unsigned variable length integer");
            	return;
            }
            // A 0x1F prefix means the length follows as a uintvar; skipping the prefix and that
            // uintvar leaves dataoffset at the media type.
            dataoffset += (1 + result.octetCount);
            numberOfOctets = result.value;
            Log.v(LOG_TAG, "number of data octets: " + numberOfOctets);
        }
        else if((headerBytes[dataoffset] & 0xFF) < 31)
        {
            // A first byte below 31 is itself the length; a byte of 32 or more starts the media
            // type directly and leaves numberOfOctets at 0.
            numberOfOctets = headerBytes[dataoffset];
            dataoffset++;
            if(dataoffset >= headerBytes.length)
            {
            	Log.v(LOG_TAG, "processHeaders(): content-type field exceeds header data");
            	return;
            }
            Log.v(LOG_TAG, "number of data octets: " + numberOfOctets);
        }
        
        // Text media types are tried first; wapString returns null for a leading byte outside
        // 32..127, which sends numeric codes to the else branch.
        this.mimeType = wapString(headerBytes, (dataoffset));
        
        Log.v(LOG_TAG, "The content type: " + this.mimeType);
        
        if(this.mimeType != null)
        {
			// Notifications need no further parsing, so the method returns with only the type flag
			// set.
			if(this.mimeType.equals(IPTH_STD_WAP_CONTENT_TYPE_NOTIFICATION) ||
					this.mimeType.equals(IPTH_WAP_CONTENT_TYPE_NOTIFICATION)){
				Log.v(LOG_TAG, "isNotification = true");
				this.isNotification = true;
				
				// Stop doing further parsing
				return;
			}
			else if(this.mimeType.equals(IPTH_STD_WAP_CONTENT_TYPE_BOOTSTRAP) ||
					this.mimeType.equals(IPTH_STD_WAP_CONTENT_TYPE_DM_BOOTSTRAP)||
					this.mimeType.equals(IPTH_WAP_CONTENT_TYPE_BOOTSTRAP)){
				Log.v(LOG_TAG, "isBootstrap = true");
				this.isBootstrap = true;
				
				// Steps past the text and its zero terminator; the same amount is taken from the
				// value length so the rest covers only the parameters.
				dataoffset += (this.mimeType.length() + 1);
				if(numberOfOctets > 0){
					numberOfOctets -= (this.mimeType.length() + 1);
				}
			}
			else{
				// Stop doing further parsing
				Log.v(LOG_TAG, "Not recognized as notification or bootstrap");
				return;
			}
        }
        else// it could be a well-known content type in numeric form
		{   
			// A numeric type is a WSP integer. 0x36 and 0x42 are taken as the two standard
			// bootstrap types and 0x44 as the standard notification; for example, a single byte
			// 0xC2 decodes to 0x42.
			WapIntResult result = wspGetInteger(headerBytes, dataoffset);
			if(result != null && result.value == 0x36){
				Log.v(LOG_TAG, "isBootstrap = true");
				this.mimeType = IPTH_STD_WAP_CONTENT_TYPE_BOOTSTRAP;
				this.isBootstrap = true;
			}
			else if(result != null && result.value == 0x42){
				Log.v(LOG_TAG, "isBootstrap = true");
				this.mimeType = IPTH_STD_WAP_CONTENT_TYPE_DM_BOOTSTRAP;
				this.isBootstrap = true;
			}
			else if(result != null && result.value == 0x44){
				Log.v(LOG_TAG, "isNotification = true");
				this.mimeType = IPTH_STD_WAP_CONTENT_TYPE_NOTIFICATION;
				this.isNotification = true;
				
				// Stop doing further parsing
				return;
			}
			else {
				// Stop doing further parsing
				Log.v(LOG_TAG, "The WAP PUSH data is not recognized as notification or bootstrap");
				return;
			}
			
			// Only reached for the two bootstrap codes, so result is non-null here.
			dataoffset += result.octetCount;
			if(numberOfOctets > 0){
			    numberOfOctets -= result.octetCount;
			}
		}
        
        // Each parameter may appear once; a second SEC or MAC clears isBootstrap and stops the
        // loop.
        boolean secFlagProcessed = false;
        boolean macFlagProcessed = false;
        /*********************************************************************************
         * if >1 SEC or MAC fields exist in a bootstrap message - will consider it invalid. 
        *********************************************************************************/
        while(numberOfOctets > 0){
        	// Do sanity check if the header string is correct.
            String headerStr = wapString(headerBytes, dataoffset);
			// Parameter names may be text or numeric tokens; a null string means the name is
			// encoded as an integer.
			if (headerStr == null) {
			    WapIntResult result = wspGetInteger(headerBytes, dataoffset);
			    if (result == null){
                    this.isBootstrap = false;
                    break;
			    }
                dataoffset += (result.octetCount);
                numberOfOctets -= result.octetCount;
                // Token 0x11 is handled as SEC and 0x12 as MAC. A successful read continues the
                // loop; every other outcome falls to the break after the switch and ends it.
                switch ((int) result.value) {
                    case 0x11: { //secF
                        if (secFlagProcessed) {
                            this.isBootstrap = false;
                            Log.v(LOG_TAG, "isBootstrap = false @ 0x11 secF");
                        }
                        else {
                            // Unlike the text branch, the security type value is not range-checked
                            // here. Values outside 0..3 are rejected later by calcMAC's default
                            // case, and 3 by isIntegrity.
                            int bOffset = this.getSecurityType(headerBytes, dataoffset);
                            if (bOffset == 0) {
                                this.isBootstrap = false;
                                Log.v(LOG_TAG, "isBootstrap = false @ 0x11 secF, getSecurityType");
                            }
                            else {
                                dataoffset += bOffset;
                                numberOfOctets -= bOffset;
                                secFlagProcessed = true;
                                continue;
                            }
                        }
                        break;
                    }
                    case 0x12: { //macF
                        if (macFlagProcessed) {
                            this.isBootstrap = false;
                            Log.v(LOG_TAG, "isBootstrap = false @ 0x12 macF");
                        }
                        else {
                            int bOffset = getMAC(headerBytes, dataoffset);
                            if (bOffset == 0) {
                                this.isBootstrap = false;
                                Log.v(LOG_TAG, "isBootstrap = false @ 0x12 macF, getMAC");
                            }
                            else {
                                // Pre-increment adds the MAC string's zero terminator, so a
                                // 40-character MAC advances 41 bytes.
                                dataoffset += ++bOffset;
                                numberOfOctets -= bOffset;
                                macFlagProcessed = true;
                                continue;
                            }
                        }
                        break;
                    }
                    default: {
                        Log.v(LOG_TAG, "isBootstrap = false, unexpected parameter:" + result.value);
                        this.isBootstrap = false;
                        break;
                    }
                }
				// Leaves the parameter loop after any token case that did not continue.
				break;
			}                	
			// Skips the name text and its terminator, for example 4 bytes for "SEC".
			dataoffset += (headerStr.length() + 1);
			numberOfOctets -= (headerStr.length()+1);
			
			// SEC and MAC are matched ignoring case; the IPTH_ forms must match exactly.
			if(headerStr.equalsIgnoreCase("SEC") || headerStr.equals("IPTH_SEC")){
				if (secFlagProcessed) {
                    this.isBootstrap = false;
                    Log.v(LOG_TAG, "isBootstrap = false @ secF");
                    break;
				}
				int bOffset = getSecurityType(headerBytes, dataoffset);
                if (bOffset == 0) {
                    this.isBootstrap = false;
                    Log.v(LOG_TAG, "isBootstrap = false @ secF, getSecurityType");
                    break;
                }
                else if (bootstrapSecurityType!=SECURITY_TYPE_NETWORK && 
                					bootstrapSecurityType!=SECURITY_TYPE_USER &&
                					bootstrapSecurityType!=SECURITY_TYPE_USERNET) {
                	// A type other than 0, 1 or 2 stops parsing but keeps isBootstrap and the
                	// stored type, so isIntegrity later returns false for this message.
                	Log.v(LOG_TAG, "....This client will skip parsing the header of bootstrap message of security type: "+
							this.bootstrapSecurityType);
                	break;
                }
                dataoffset += bOffset;
                numberOfOctets -= bOffset;
                secFlagProcessed = true;
            }
            else if(headerStr.equalsIgnoreCase("MAC") || headerStr.equals("IPTH_MAC")){
            	if (macFlagProcessed) {
                    this.isBootstrap = false;
                    Log.v(LOG_TAG, "isBootstrap = false @ macF");
                    break;
            	}
            	int bOffset =getMAC(headerBytes, dataoffset);
                if (bOffset == 0) {
                    this.isBootstrap = false;
                    Log.v(LOG_TAG, "isBootstrap = false @ macF, getMAC");
                    break;
                }
                Log.v(LOG_TAG, "getMAC() return bOffset = " + bOffset);
                // Same terminator step as the numeric MAC branch.
                dataoffset += (++bOffset);
                numberOfOctets -= bOffset;
                macFlagProcessed = true;
            }
            else{
            	// Any unknown parameter name clears the bootstrap flag.
            	this.isBootstrap = false;
                Log.v(LOG_TAG, "isBootstrap = false, unexpected parameter:" + headerStr);
                break;
            }
        }
    }

	/** Cache the received wap push message into a temporary file to calculate MAC later 
	 * 
	 * @param buffer
	 */
    private void saveWapPushMsgIntoFile(byte[] buffer)
    {
    	try {
			FileOutputStream fos = this.ctx.openFileOutput(WAP_MSG_FILE, Context.MODE_WORLD_READABLE);
			fos.write(buffer);
			fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.v(LOG_TAG,"io exception = " + e.toString());
        } 
    }
    

    /**
     * This method tries to parse a null-terminated text string starting at offset.
     * @param packet
     * @param offset
     * @return the string, or null if none could be parsed
     */
    private String wapString(byte [] packet, int offset){
        int i=0;
        String result = null;
        if (packet == null || offset < 0 || offset >= packet.length) {
            return null;
        }
        int p = packet[offset];
        p&= 0xFF;
        int length = p;
        // A first byte of 32..127 starts a text string. Lower values are WSP lengths and 128 and
        // up are short integers, so both yield null.
        if( length >= 32 && length <= 127){ //0..31 means Length as a Value; Text-string stands for ISO-8859-1 as well as US-ASCII
        	Log.v(LOG_TAG, "wapString at offset: " + offset);
            int l=0;
            // Get the length of the string
            while(l < 128 && i+offset < packet.length && packet[i+offset] != 0x0){
                i++;
                l++;
            }
            
            // Succeeds only if a terminator was found inside packet within 127 bytes. For example,
            // 'S','E','C',0 gives "SEC", and callers add one for the terminator.
            if(l != 128 && i+offset < packet.length)
            {
                byte []sb = new byte[i];
                for(l=0;l<i;l++)
                {
                    // Copy ASCII value to the byte array
                    sb[l] = packet[offset+l];
                }
                
                // Bytes are decoded as UTF-8, which keeps ASCII names such as SEC and MAC
                // unchanged; any decoding failure yields null.
                try 
                {
                    // Decode the string bytes
                    result= new String(sb, "UTF-8");
                } 
                catch (Throwable ex) 
                {
                    ex.printStackTrace();
                    result = null;
                }
                Log.v(LOG_TAG, "wapString returns: " + result);
			}
        }
        return result;
	}
    
    /**
     * Parses and returns an integer value at offset within packet
     *      
     * @param packet a WAP push message
     * @param offset 
     * @return WapIntResult <value, length field>
     */
    private WapIntResult wspGetInteger(byte []packet, int offset){
        WapIntResult result;
        if (packet == null || offset < 0 || offset >= packet.length) {
            return null;
        }
        int firstByte = packet[offset];
        
        // Java bytes are signed, so values 0x80..0xFF arrive negative and are shifted back into
        // 0..255.
        if(firstByte < 0)
        {
            firstByte += 256;
        }
        
        // 0x1F introduces a uintvar, and one is added to octetCount for the prefix byte.
        if(firstByte == 0x1F)
        {
            result = wspGetUintVar(packet, offset+1);
            if (result != null) {
                result.octetCount++;
            }
        }
        else if(firstByte >= 0x80 && firstByte <= 0xFF)
        {
            // Short integer: the top bit is a flag and the low seven bits are the value, so 0xB6
            // gives 0x36 in one byte.
            result = new WapIntResult();
            result.octetCount = 1;
            result.value = (firstByte & 0x7F);
        }
        else if(firstByte >= 0x00 && firstByte <= 0x1E && offset + firstByte < packet.length)
        {
            // Long integer: the first byte counts the big-endian bytes that follow, which must all
            // lie inside packet. 02 01 2C gives 300 with octetCount 3, and a count of 0 gives
            // value 0 in one byte.
            result = new WapIntResult();
            result.octetCount = firstByte+1;
            result.value = 0x00;
            for(int j = 0; j < firstByte; j++)
            {
                long temp = (packet[offset+1+j]&0xFF);
                // Shift 8 bits into the result
                result.value = (result.value << 8)+temp;
            }
        }
        else
        {
            // Bytes 0x20..0x7F are text, not integers, so the result is null.
            result = null;
        }
        return result;
    }

    /** Parses and returns an unsigned integer value at offset within packet
     * 
     *      
     * @param packet a WAP push message
     * @param offset
     * @return WapIntResult <value, length field>
     */
    private WapIntResult wspGetUintVar(byte []packet, int offset)
    {
        WapIntResult result = new WapIntResult();
        result.octetCount = 0;
        result.value = 0x00;
        
        boolean hasMoreOctets = true;
        
        Log.v(LOG_TAG, "wspGetUintVar at offset: " + offset);
        
        // Each byte adds seven bits, most significant first, while its top bit is set, up to five
        // bytes; 0x81 0x00 gives 128 with octetCount 2. A fifth byte that still has the top bit
        // set ends decoding anyway.
        while(hasMoreOctets && result.octetCount < 5)
        {
            result.value <<= 7;
            int index = result.octetCount + offset;
            // Running past the packet end returns null instead of a partial value.
            if (packet == null || index < 0 || index >= packet.length)
            {
                Log.v(LOG_TAG, "wspGetUintVar exceeds packet length at offset: " + offset);
                return null;
            }
            long tmp = packet[index];
            
            result.octetCount++;
            
            result.value += (tmp & 0x7F);
            
                
            if((tmp & 0x80) == 0)
            {
                hasMoreOctets = false;
            }
        }
        
        Log.v(LOG_TAG, "wspGetUintVar returns: " + result);
        return result;
    }

    /** Return the body of the bootstrap message. 
     * 
     * @return bootstrap data object 
     */
	public byte[] getBody() {
		// Copies the body slice on the first call and caches it, so later calls and calcMAC use
		// the same array. If header parsing stopped early, msgLength is 0 and the result is empty.
		if(msgBody == null)
		{
			msgBody = new byte[msgLength];
			System.arraycopy(rawMsg, msgOffset, msgBody, 0, msgLength);
		}
		return msgBody;
	}

	/** Return the content type of the received wap push data 
	 * 
	 * @return
	 */
	public String getContentType() {
		return mimeType;
	}
	
	public Context getContext() {
		return this.ctx;
	}

	/** Return the header part of the bootstrap message 
	 * 
	 * @return
	 */
	public byte[] getHeader() {
		if(msgHeader == null)
		{
			// Same cached copy for the header bytes between the headers-length field and the body.
			msgHeader = new byte[headerLength];
			System.arraycopy(rawMsg, headerOffset, msgHeader, 0, headerLength);
		}
		return msgHeader;
	}
	
	/** Return whether it is a bootstrap message 
	 * 
	 * @return
	 */
	public boolean isBootstrap() {
		return this.isBootstrap;
	}

	/**
	 * This method can be used to do sanity checking for the WAP bootstrap message.
	 * @return allowing proceeding or not
	 */
	public boolean isIntegrity(){
		boolean integrity=true;
	
        // Passes only when a 20-byte HMAC-SHA1 was computed and equals the MAC bytes from the
        // header. A message without a MAC parameter leaves mac null and fails, as does one without
        // a SEC parameter, whose type stays -1.
        if(bootstrapSecurityType == SECURITY_TYPE_USERMAC) { //usermac (NOT supported yet)
		    Log.v(LOG_TAG, "....This client cannot do sanity check of bootstrap message of security type: "+
			                    this.bootstrapSecurityType);
		    integrity = false;
        } else {
			if(!calcMAC() || !Arrays.equals(mac, calc_mac)) {
				integrity = false;	
				Log.i(LOG_TAG, "Wap push message sanity check FAILED!!!");	
			}else{
				Log.i(LOG_TAG, "Wap push message sanity check passed!!!");
			}
        }
			
	    return integrity;				
    }
	/** Return whether it is a notification message 
	 * 
	 * @return
	 */
	public boolean isNotification() {
		return isNotification;
	}	
}
