/*
 * Collects the numeric codes and string keys shared by the device-management code: log levels,
 * events, session types, status reports, session initiators, result codes, data formats, update
 * outcome codes, progress-bar and alert keys, UI return codes, screens and alert types. Each group
 * is a block of values in its own range, so a value has meaning only within its group. Several
 * groups reuse the same small numbers, and the groups use different widths (int, short, byte).
 */
package com.zenvolio.activecare.dme;

public class DMEConstants {
	/**
	 * Log levels are ints, while session types and statuses below are shorts and result codes are
	 * bytes, so moving values between groups may need a cast.
	 */
	public static final int IPTH_LOG_INFO = 3;
	public static final int IPTH_LOG_VERBOSE = 4;
	/**
	 * Event codes 1 and 2 carry on in the progress-bar events 3 to 5 declared further down, so all
	 * five event values stay distinct.
	 */
	public static final int IPTH_EVENT_CANCEL = 1;
	public static final int IPTH_EVENT_TERMINATE = 2;
	/**
	 * Session types run from 0 to 15 with no gaps, and 0 is the unknown type.
	 */
	public static final short IPTH_SESSION_TYPE_UNKNOWN = 0;
	public static final short IPTH_SESSION_TYPE_NO_OPTION = 1;
	public static final short IPTH_SESSION_TYPE_NOTIFICATION = 2;
	public static final short IPTH_SESSION_TYPE_BOOTSTRAP = 3;
	public static final short IPTH_SESSION_TYPE_WAPPUSH = 4;
	public static final short IPTH_SESSION_TYPE_RECOVERY = 5;
	public static final short IPTH_SESSION_TYPE_USER_INITATED_FOTA = 6;
	public static final short IPTH_SESSION_TYPE_DEVICE_INITATED_FOTA = 7;
	public static final short IPTH_SESSION_TYPE_GENERIC_ALERT = 8;
	public static final short IPTH_SESSION_TYPE_CUSTOM = 9;
	public static final short IPTH_SESSION_TYPE_CI_DC_HFA = 10;
	public static final short IPTH_SESSION_TYPE_CI_DC_USER = 11;
	public static final short IPTH_SESSION_TYPE_CI_DC_DEV = 12;
	public static final short IPTH_SESSION_TYPE_CI_PRL_USER = 13;
	public static final short IPTH_SESSION_TYPE_CI_PRL_DEV = 14;
	public static final short IPTH_SESSION_TYPE_CI_FUMO_DEV = 15;
	
	/**
	 * Status codes are banded: 1 and 2 for the workflow, 101 to 107 for the session with 103 to
	 * 105 unused, then 201 to 203, 801 and 802, and 1000 to 1011.
	 */
	public static final short IPTH_STATUS_WORKFLOW_STARTED = 1;
	public static final short IPTH_STATUS_WORKFLOW_COMPLETED = 2;
	public static final short IPTH_STATUS_DMSESSION_STARTED = 101;
	public static final short IPTH_STATUS_DMSESSION_COMPLETED = 102;
	public static final short IPTH_STATUS_DMSESSION_IO_SENT = 106;
	public static final short IPTH_STATUS_DMSESSION_IO_RECEIVED = 107;	

	public static final short IPTH_STATUS_FUMO_STARTED = 801;
	public static final short IPTH_STATUS_FUMO_COMPLETED = 802;

	public static final short IPTH_STATUS_DOWNLOAD_STARTED = 201;
	public static final short IPTH_STATUS_DOWNLOAD_COMPLETED = 202;
	public static final short IPTH_STATUS_DOWNLOAD_ERRROR = 203;

	public static final short IPTH_STATUS_INITIALIZATION_STARTED = 1000;
	public static final short IPTH_STATUS_INITIALIZATION_SUCCEEDED = 1001;
	public static final short IPTH_STATUS_INITIALIZATION_FAILED = 1002;
	public static final short IPTH_STATUS_REGISTRATION_STARTED = 1003;
	public static final short IPTH_STATUS_REGISTRATION_SUCCEEDED = 1004;
	public static final short IPTH_STATUS_REGISTRATION_FAILED = 1005;
	public static final short IPTH_STATUS_FINALIZATION_STARTED = 1006;
	public static final short IPTH_STATUS_FINALIZATION_COMPLETED = 1007;
	/**
	 * The two FUMO progress-bar codes, 1010 and 1011, mirror 1008 and 1009 in the same order,
	 * display and then update.
	 */
	public static final short IPTH_STATUS_PROGRESSBAR_DISPLAY = 1008;
	public static final short IPTH_STATUS_PROGRESSBAR_UPDATE = 1009;
	public static final short IPTH_STATUS_PROGRESSBAR_DISPLAY_FUMO = 1010; // For FUMO session
	public static final short IPTH_STATUS_PROGRESSBAR_UPDATE_FUMO = 1011; // For FUMO session

	/**
	 * Zero marks an unknown initiator, the same convention the session types and data formats
	 * follow.
	 */
	public static final short DM_SESSION_INITIATOR_UNKNOWN = 0;
	public static final short DM_SESSION_INITIATOR_SERVER = 1;
	public static final short DM_SESSION_INITIATOR_DEVICE = 2;
	public static final short DM_SESSION_INITIATOR_USER = 3;

	/**
	 * Result codes are bytes. Zero means success and every other constant in this block is an
	 * error; the lone 111 still fits because a byte holds values up to 127.
	 */
	public static final byte IPTH_OK = 0;
	public static final byte IPTH_ERR = 1;
	public static final byte IPTH_ERR_INVALID_ARGUMENT = 2;
	public static final byte IPTH_ERR_OPERATION_DISALLOWED = 3;
	public static final byte IPTH_ERR_MEM_ALLOC = 4;	   
	public static final byte IPTH_ERR_NOT_EXIST = 5;	   
	public static final byte IPTH_ERR_ALREADY_EXIST = 6;	   
	public static final byte IPTH_ERR_NOT_INITIALIZED = 7;
	public static final byte IPTH_ERR_ALREADY_INITIALIZED = 8;
	public static final byte IPTH_ERR_OPEN = 9;
	public static final byte IPTH_ERR_ALREADY_OPEN = 10;
	public static final byte IPTH_ERR_READ = 11;
	public static final byte IPTH_ERR_WRITE = 12;
	public static final byte IPTH_ERR_THREAD = 13;
	public static final byte IPTH_ERR_SERVER_NACK = 14;
	public static final byte IPTH_ERR_UNSUPPORTED = 15;
	public static final byte IPTH_ERR_COMMUNICATION = 16;
	public static final byte IPTH_ERR_CANCEL = 17;
	public static final byte IPTH_ERR_DMACC = 18;	
	public static final byte IPTH_ERR_AUTH = 19;	
	public static final byte IPTH_ERR_NOT_IMPLEMENTED = 20;
	public static final byte IPTH_ERR_IO_TIMEOUT = 21;
	public static final byte IPTH_ERR_IO_PENDING = 22;
	public static final byte IPTH_ERR_UNREGISTERED_DEVICE = 23;

	public static final byte IPTH_ERR_IO_CONNECTION_REFUSED = 111;   

	/**
	 * Data formats run from 0 to 11, with 0 for unknown.
	 */
	public static final int IPTH_FORMAT_UNKNOWN = 0;
	public static final int IPTH_FORMAT_B64 = 1;
	public static final int IPTH_FORMAT_BIN = 2;
	public static final int IPTH_FORMAT_BOOL = 3;
	public static final int IPTH_FORMAT_CHR = 4;
	public static final int IPTH_FORMAT_INT = 5;
	public static final int IPTH_FORMAT_NODE = 6;
	public static final int IPTH_FORMAT_NULL = 7;
	public static final int IPTH_FORMAT_XML = 8;
	public static final int IPTH_FORMAT_DATE = 9;
	public static final int IPTH_FORMAT_TIME = 10;
	public static final int IPTH_FORMAT_FLOAT = 11;
	
	/**
	 * Update outcome codes use 200 for success and 400 to 412 and 500 to 504 for failures; all of
	 * them fit in a short.
	 */
	public static final short IPTH_FUMO_SUCCESS = 200; 
	public static final short IPTH_FUMO_CLIENT_ERROR = 400;                
	public static final short IPTH_FUMO_USER_CANCEL = 401;                 
	public static final short IPTH_FUMO_PACKAGE_CORRUPTED = 402;           
	public static final short IPTH_FUMO_PACKAGE_MISMATCH = 403;            
	public static final short IPTH_FUMO_PACKAGE_INVALID = 404;             
	public static final short IPTH_FUMO_PACKAGE_UNACCEPTABLE = 405;        
	public static final short IPTH_FUMO_DOWNLOAD_AUTHENTICATION_FAILED = 406; 
	public static final short IPTH_FUMO_DOWNLOAD_TIMEOUT = 407;            
	public static final short IPTH_FUMO_NOT_IMPLEMENTED = 408;             
	public static final short IPTH_FUMO_UNDEFINED_ERROR = 409;             
	public static final short IPTH_FUMO_INSTALL_FAILED = 410;              
	public static final short IPTH_FUMO_BAD_URL = 411;                     
	public static final short IPTH_FUMO_DOWNLOAD_SERVER_UNAVAILABLE = 412; 
	public static final short IPTH_FUMO_DOWNLOAD_SERVER_ERROR = 500;       
	public static final short IPTH_FUMO_DOWNLOAD_OUT_OF_MEMORY = 501;      
	public static final short IPTH_FUMO_INSTALL_OUT_OF_MEMORY = 502;       
	public static final short IPTH_FUMO_NETWORK_ERR = 503;                 
	public static final short IPTH_FUMO_DOWNLOAD_ERR = 504;                

	/**
	 * String keys and names for progress-bar and alert data. The dotted names carry the app's
	 * package prefix, so they do not clash with names from other apps.
	 */
	public static final String IPTH_DOWNLOAD_ERROR = "downloadError";
	public static final String IPTH_VERIFY_PKG_ERROR = "verifyPkgError";
	public static final String IPTH_PROGBAR_PARAMS = "com.zenvolio.activecare.PROGRESS_BAR";
	public static final String IPTH_PROGBAR_PAUSE_CMD = "com.zenvolio.activecare.PROGRESS_BAR_PAUSE_CMD";
	/**
	 * Holds the same string as IPTH_UI_ALERT_ID, so the two cannot be told apart as keys in one
	 * key-value set.
	 */
	public static final String IPTH_PROGBAR_ID = "id";
	public static final String IPTH_PROGBAR_TITLE = "title";
	public static final String IPTH_PROGBAR_TOTAL = "total";
	public static final String IPTH_PROGBAR_CANCEL = "cancel";
	public static final int IPTH_EVENT_PROGRESSBAR_CANCEL = 3;
	public static final int IPTH_EVENT_PROGRESSBAR_PAUSE = 4;
	public static final int IPTH_EVENT_PROGRESSBAR_RESUME = 5;
	public static final String IPTH_PROGBAR_TYPE = "progress_type";
	public static final String IPTH_UI_ALERT_PARAMS = "com.zenvolio.activecare.ui.alert.UIAlertParams";
	
	public static final short IPTH_UI_ECHO_TYPE_TEXT = 0;
	public static final short IPTH_UI_ECHO_TYPE_PASSWORD = 1;
	
	public static final String IPTH_UI_ALERT_MAXLEN = "maxLen";
	public static final String IPTH_UI_ALERT_ET = "et";
	public static final String IPTH_UI_ALERT_MINDT = "minDT";
	public static final String IPTH_UI_ALERT_MAXDT = "maxDT";
	public static final String IPTH_UI_ALERT_DEFRESP = "defResp";
	public static final String IPTH_UI_ALERT_TYPE = "type";
	public static final String IPTH_UI_ALERT_ID = "id";
	public static final String IPTH_UI_ALERT_PROMPT = "prompt";
	public static final String IPTH_UI_ALERT_FINISH = "finish";
	public static final String IPTH_UI_ALERT_ITEMS = "items";
	public static final String IPTH_UI_ALERT_IT = "it";
	public static final int IPTH_HFA_RETRY_USER_CANCEL = 888;
	public static final short IPTH_CREATE_CI_FOTA_CONTEXT = 9876;
	
	/**
	 * UI return codes start at 1, so zero is never one of them.
	 */
	public static final byte IPTH_UI_RETURN_OK = 1;
	public static final byte IPTH_UI_RETURN_NEGATIVE = 2;
	public static final byte IPTH_UI_RETURN_CANCEL = 3;
	public static final byte IPTH_UI_RETURN_TIMEOUT = 4;
	public static final byte IPTH_UI_RETURN_DEFER = 5;
	public static final byte IPTH_UI_RETURN_CANCEL_PKG_CORRUPTED = 6;
	public static final byte IPTH_UI_RETURN_CANCEL_PKG_INVALID = 7;
	
	/**
	 * Screen selector: 0 means nothing to display, and 1 to 3 each pick one screen.
	 */
	public static final int NO_SCREEN_TO_DISPLAY = 0;
	public static final int DISPLAY_FEE_NOTICE_SCREEN = 1;
	public static final int DISPLAY_WIFI_ONLY_SCREEN = 2;
	public static final int DISPLAY_DOWNLOAD_STARTED_SCREEN = 3;
	
	/**
	 * Key name under which a UI activity class name is passed.
	 */
	public static final String UIACTIVITY_CLASS_NAME = "UIActivityName";

	// FUMO
	public static final int IPTH_FUMO_PKG_SEVERITY_CRITICAL = 1;
	/**
	 * Severity is ordered, with critical at 1 and low at 3, so a smaller number means more severe.
	 */
	public static final int IPTH_FUMO_PKG_SEVERITY_HIGH = 2;
	public static final int IPTH_FUMO_PKG_SEVERITY_LOW = 3;

	/**
	 * Text input types are declared out of value order: alpha is 0 and numeric is 1, then 2 to 5
	 * follow.
	 */
	public static final short IPTH_UI_TEXT_INPUT_NUM = 1;
	public static final short IPTH_UI_TEXT_INPUT_ALPHA = 0;
	public static final short IPTH_UI_TEXT_INPUT_DATE = 2;
	public static final short IPTH_UI_TEXT_INPUT_TIME = 3;
	public static final short IPTH_UI_TEXT_INPUT_PHNMBR = 4;
	public static final short IPTH_UI_TEXT_INPUT_IPADDR = 5;
	
	
	/**
	 * Alert types share one short range: 0 to 5 for the first block, including the network-error
	 * message, then 101 to 109 for the second block, with 102 unused.
	 */
	public static final short IPTH_UIALERT_DISPLAY = 0;
	public static final short IPTH_UIALERT_CONFIRM = 1;
	public static final short IPTH_UIALERT_TEXTINPUT = 2;
	public static final short IPTH_UIALERT_SINGLECHOICE = 3;
	public static final short IPTH_UIALERT_MULTICHOICE = 4;
	public static final short IPTH_UIMESSAGE_NETERR = 5;
	
	public static final short IPTH_UIALERT_DOWNLOAD_PKG_INFO = 101;
	public static final short IPTH_UIALERT_GET_LOW_PKG = 103;
	public static final short IPTH_UIALERT_UPDATE_PKG_INFO = 104;
	public static final short IPTH_UIALERT_UPDATE_STATUS_SUCCESS = 105;
	public static final short IPTH_UIALERT_UPDATE_STATUS_FAILED = 106;
	public static final short IPTH_UIALERT_DOWNLOAD_SERVER_ERROR = 107;
	public static final short IPTH_UIALERT_OUTSIDE_COVERAGE = 108;
	public static final short IPTH_UIALERT_PROGRESSING = 109;
	
	
	public static final String REMOVE_DMALERT_ACTIVITY = "com.zenvolio.activecare.REMOVE_DMALERT_ACTIVITY";
	
	/**
	 * These int return values overlap the byte UI return codes. 1 means OK in both, but 4 here is
	 * NOT_EXECUTED while 4 there is TIMEOUT, so the two sets must not be mixed.
	 */
	public static final int UIALERT_RETURN_OK = 1;
	public static final int UIALERT_RETURN_NOT_EXECUTED = 4;
	
	/**
	 * Relative management-tree path, starting with ./, of the package size limit setting.
	 */
	public static final String PKG_SIZE_LIMIT_NODE_URI = "./ZenvoLio/Custom/Configuration/IMDMC/DLSettings/PkgSizeLimit";
}
