package com.zenvolio.activecare;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class attr {
	}

	/*** Style - Start ***/
	public static final class style {
		// Style - Activity Theme
		public static final int StyleActivity = 0x7f070000;
		public static final int StyleAlertButton = 0x7f070001;
		public static final int StyleAlertButton_White = 0x7f070002;
		public static final int StyleButtonText = 0x7f070003;
		public static final int StyleCopyrightTextViewText = 0x7f070004;
		public static final int StyleDialog = 0x7f070005;
		public static final int StyleSubTitleBarText = 0x7f070006;
		public static final int StyleTextViewText = 0x7f070007;
		public static final int StyleTextViewText_Normal = 0x7f070008;
		public static final int StyleTextViewText_Bold_Large = 0x7f070009;
		public static final int StyleTitleBarText_Original = 0x7f07000a;
		public static final int Theme_Transparent = 0x7f07000b;
		public static final int WiFiStyleTextViewText = 0x7f07000c;
		public static final int ActivityTemplate = 0x7f07000d;
		public static final int StyleTitleBarText = 0x7f07000e;
		public static final int Headertext = 0x7f07000f;
		public static final int	SubHeadertext = 0x7f070010;
		public static final int	Bodytext = 0x7f070011;
		public static final int CustomButton = 0x7f070012;
		public static final int ScrollableTextView = 0x7f070013;
		
		public static final int ActivityDialog = 0x7f070014;
		public static final int Dialog_Fullscreen = 0x7f070015;
		
		// Custom Style to changes some UI like Progress bar, Notification, Etc.
		public static final int CICNotificationTitleText = 0x7f070016;
		public static final int CICNotificationBodyText = 0x7f070017;
		
		public static final int DownloadProgressBarTitleText = 0x7f070018;
		public static final int DownloadProgressBarPercentText = 0x7f070019;
	}
	
	/*** Style - End ***/
	
	public static final class drawable {
		public static final int low_batt=0x7f020015;
		public static final int accept_item_gray=0x7f020003;
		public static final int accept_item=0x7f020002;
		public static final int cancel=0x7f020005;
		
		// Customized Values for Download Progress Dialog
		public static final int scrollview_shape = 0x7f020016;
		
		// Customized Background Style
		public static final int gradientbackground = 0x7f020011;
		
		// Customized ProgressBar
		public static final int customized_progressbar = 0x7f02000e;
		
		// Customized Button
		public static final int customized_button = 0x7f02000c;
		
		// Background Color Customization
		public static final int carrier_placeholder = 0x7f020006;
		public static final int gradiant_line = 0x7f020010;
		
		// Customized Download Animation on Notification Bar
		public static final int stat_sys_download_anim5 = 0x7f02001c;
		public static final int stat_sys_download_anim4 = 0x7f02001b;
		public static final int stat_sys_download_anim3 = 0x7f02001a;
		public static final int stat_sys_download_anim2 = 0x7f020019;
		public static final int stat_sys_download_anim1 = 0x7f020018;
		public static final int stat_sys_download_anim0 = 0x7f020017;
			
		// Customized Dialog
		public static final int customized_dialog = 0x7f02000d;
		
		// Corner UI Decorate
		public static final int viewcorner = 0x7f02001d;
		public static final int corner = 0x7f02000a;
		
		// Customized Checkbox
		public static final int checkbox = 0x7f020007;
		public static final int checkbox_checked = 0x7f020008;
		public static final int checkbox_unchecked = 0x7f020009;
		
		public static final int zenvolio_logo = 0x7f020013;
		public static final int ac_icon = 0x7f020001;
		
		// Customized Text Color
		public static final int customized_text_color = 0x7f02000f;
		
		public static final int watch = 0x7f02001e;
		public static final int cornernopadding = 0x7f02000b;
		public static final int line = 0x7f020014;
		
		public static final int activecare_logo = 0x7f020004;
		public static final int icon = 0x7f020012;
		public static final int about_activecare = 0x7f020000;
	}

	public static final class color {
		public static final int Black = 0x7f050000;
		public static final int Orange1 = 0x7f050002;
		public static final int White = 0x7f050001;
		public static final int Orange2 = 0x7f050003;
		public static final int Orange3 = 0x7f050004;
		
		public static final int Gray1 = 0x7f050005;
		public static final int Gray2 = 0x7f050006;
		public static final int Gray3 = 0x7f050007;
		public static final int Gray4 = 0x7f050008;
		public static final int Gray5 = 0x7f050009;
		public static final int Gray6 = 0x7f05000a;
		public static final int Gray7 = 0x7f05000b;
		public static final int Gray8 = 0x7f05000c;
		public static final int Gray9 = 0x7f05000d;
		
		public static final int Blue1 = 0x7f05000e;
		public static final int Blue2 = 0x7f05000f;
		public static final int Blue3 = 0x7f050010;
		
		public static final int Green1 = 0x7f050011;
		public static final int Green2 = 0x7f050012;
		public static final int Yellow1 = 0x7f050013;
		public static final int Yellow2 = 0x7f050014;
		public static final int Red1 = 0x7f050015;
		public static final int Red2 = 0x7f050016;
		public static final int Purple1 = 0x7f050017;
		public static final int Purple2 = 0x7f050018;
		public static final int ButtonColor = 0x7f050019;
		public static final int ButtonPressedColor = 0x7f05001a;
		
		public static final int TitleBarBackgroundColor = 0x7f05001b;
		public static final int ButtonPressedStroke = 0x7f05001c;		
		public static final int ButtonDisabledColor = 0x7f05001d;
		
		// Customized Background Style
		public static final int GradientLineCenterColor = 0x7f05001e;
		public static final int GradientLineStartEndColor = 0x7f05001f;
		
		public static final int GradientBackgroundEndColor = 0x7f050020;
		public static final int GradientBackgroundStartColor = 0x7f050021;
		
		public static final int CustomDialogEndColor = 0x7f050022;
		public static final int CustomDialogStartColor = 0x7f050023;
		
		// Customized ProgressBar
		public static final int CustomProgressBarBackgroundColor = 0x7f050025;
		public static final int CustomProgressBarColor = 0x7f050024;
		
		// Customized Clockwise Download ProgressBar
		public static final int CustomDownloadProgressBarEndColor = 0x7f050028;
		public static final int CustomDownloadProgressBarCenterColor = 0x7f050027;
		public static final int CustomDownloadProgressBarStartColor = 0x7f050026;
		public static final int CustomDownloadProgressBarSolidColor = 0x7f050029;
	}

	/*** String - Start ***/
	public static final class string {
		public static final int STR_APP_NAME = 0x7f06002a;
		public static final int STR_VERSION_INFO = 0x7f06002e;
		public static final int STR_FIRMWARE_VERSION = 0x7f06002f;
		public static final int STR_SIMOTA_PRL_START_MSG = 0x7f060028;
		public static final int STR_ZENVOLIO_ACTIVECARE = 0x7f060026;
		public static final int STR_ZENVOLIO_ACTIVECARE_VERSION = 0x7f060044;
		public static final int STR_ZENVOLIO_ACTIVECARE_COPYRIGHT = 0x7f06004f;
		public static final int STR_CHECKING_FOR_UPDATE = 0x7f060027;
		public static final int STR_CHECKING = 0x7f060085;
		public static final int STR_DOWNLOAD_AND_INSTALL = 0x7f060022;
		public static final int STR_UPDATE_AVAILABLE_LEARN_MORE = 0x7f060021;
		public static final int STR_VERSION_SIZE_SYSTEMVERSION = 0x7f060020;
		public static final int STR_NOTES = 0x7f06001f;
		public static final int STR_PLEASE_TRY_LATER = 0x7f06001e;
		public static final int STR_NO_DATA_CONNECTION_AVLBL = 0x7f06001d;
		public static final int STR_MORE_INFO = 0x7f06001c;
		public static final int STR_CLICK_TO_CANCEL = 0x7f06001b;
		public static final int STR_BUTTON_YES = 0x7f060019;
		public static final int STR_BUTTON_NO = 0x7f06001a;
		public static final int STR_CANCEL_MSG = 0x7f06000c;
		public static final int STR_CANCEL_SW_UPDATE_MSG = 0x7f06000b;
		public static final int STR_PROCEED_MSG = 0x7f06000a;
		public static final int STR_DOWNLOADING_MSG = 0x7f06000d;
		public static final int STR_CANCEL = 0x7f060033;
		public static final int STR_OK = 0x7f060034;
		public static final int STR_WAIT_FOR_UPDATE_CHECK = 0x7f060032;
		public static final int STR_NEW_UPDATE = 0x7f060035;
		public static final int STR_NEW_UPDATE_AVAILABL_SUBHEDAER = 0x7f060023;
		public static final int STR_NEW_UPDATE_INFO_OPTIONAL = 0x7f06003c;
		public static final int STR_NEW_UPDATE_INFO_MANDATORY = 0x7f06003b;
		public static final int STR_N_A = 0x7f060042;
		public static final int STR_NEW_UPDATE_NOTIFICATION_TEXT = 0x7f06003a;
		public static final int STR_NEW_UPDATE_NOTIFICATION_MINUTE = 0x7f060039;
		public static final int STR_NEW_UPDATE_NOTIFICATION_SEC = 0x7f060038;
		public static final int STR_NEW_UPDATE_NOTIFICATION_ONE_MIN_SEC = 0x7f060037;
		public static final int STR_NEW_UPDATE_NOTIFICATION_MINUTES_SEC = 0x7f060036;
		public static final int STR_WIFI_SWITCH = 0x7f06003d;
		public static final int STR_WIFI_SWITCH_UI_FOTA = 0x7f06003e;
		public static final int STR_WIFI_INTERRUPT = 0x7f06003f;
		public static final int STR_WIFI_YES = 0x7f060040;
		public static final int STR_WIFI_NO = 0x7f060041;
		public static final int STR_DEFER_UPDATE_DESC = 0x7f06005e;
		public static final int STR_REJECT_DOWNLOAD_DESC = 0x7f06005d;
		public static final int STR_DEFER_DOWNLOAD_DESC = 0x7f06005c;
		public static final int STR_NEW_UPDATE_AVAILABL_HEDAER = 0x7f060025;
		public static final int STR_UPDATE_IS_AVAILABLE = 0x7f060060;
		public static final int STR_UPDATE_AVAILABLE_UPDATE_INFO = 0x7f060024;
		public static final int STR_PKG_DESCRIPTION = 0x7f06005a;
		public static final int STR_PKG_VENDOR = 0x7f060059;
		public static final int STR_PKG_UPDATE_TIME = 0x7f060058;
		public static final int STR_PKG_DOWNLOAD_TIME = 0x7f060057;
		public static final int STR_PKG_SIZE = 0x7f060056;
		public static final int STR_PKG_SOURCE = 0x7f060055;
		public static final int STR_UPDATE_DESCRIPTION = 0x7f060054;
		public static final int STR_NEW_SOFTWARE_AVAILABLE_TIMER = 0x7f060053;
		public static final int STR_NEW_SOFTWARE_AVAILABLE = 0x7f060050;
		public static final int STR_REJECT_BTN = 0x7f060052;
		public static final int STR_BEGIN_DOWNLOADING_BTN = 0x7f060051;
		public static final int STR_AGREE_BTN = 0x7f06000e;
		public static final int STR_DOWNLOAD_TIMER_SECONDS = 0x7f060084;
		public static final int STR_DOWNLOAD_TIMER_MINUTES = 0x7f060083;
		public static final int STR_CANCEL_DOWNLOAD = 0x7f060082;
		public static final int STR_ERROR_UNREGISTERED = 0x7f060081;
		public static final int STR_ERROR_DURING_CHECK_FOR_UPDATE = 0x7f060080;
		public static final int STR_CIDC_RETRY_ERROR = 0x7f0600ef;
		public static final int STR_VERIFY_ERROR_402 = 0x7f06007f;
		public static final int STR_INSTALL_ERROR_502_OUT_OF_MEMORY = 0x7f06007e;
		public static final int STR_DOWNLOAD_ERROR_503_NETWORK_ERR = 0x7f06007c;
		public static final int STR_DOWNLOAD_ERROR_501_OUT_OF_MEMORY = 0x7f06007d;
		public static final int STR_DOWNLOAD_ERROR_500_SERVER_ERROR = 0x7f06007b;
		public static final int STR_DOWNLOAD_ERROR_412_SERVER_UNAVAILABLE = 0x7f06007a;
		public static final int STR_DOWNLOAD_ERROR_409_UNDEFINED_ERROR = 0x7f060079;
		public static final int STR_DOWNLOAD_ERROR_407_DOWNLOAD_TIMEOUT = 0x7f060078;
		public static final int STR_DOWNLOAD_ERROR_406_AUTHENTICATION_FAILED = 0x7f060077;
		public static final int STR_DOWNLOAD_ERROR_504 = 0x7f060076;
		public static final int STR_DME_INITIALIZATION_ERROR = 0x7f060075;
		public static final int STR_ERROR = 0x7f060074;
		public static final int STR_ZENVOLIO_DEVICE_UPTO_DATE_WITHOUT_NEWLINE = 0x7f060073;
		public static final int STR_ZENVOLIO_DEVICE_UPTO_DATE_CUR_VER = 0x7f060070;
		public static final int STR_ZENVOLIO_DEVICE_UPTO_DATE = 0x7f06006f;
		public static final int STR_NO_UPDATE_AVLBL = 0x7f060072;
		public static final int STR_SOFTWARE_DOWNLOAD = 0x7f060071;
		public static final int STR_DEVICE_IN_ROAMING = 0x7f060066;
		public static final int STR_NETWORK_NOT_AVAILABLE = 0x7f060067;
		public static final int STR_PREVIOUS_SESSION_COMPLETING_TOAST = 0x7f060069;
		public static final int STR_PREVIOUS_SESSION_ALREADY_RUNNING_TOAST = 0x7f060068;
		public static final int STR_REMIND_ME_LATER = 0x7f060065;
		public static final int STR_OPTIONAL_PKG_DAILY_TIME_IN_24_HOURS_FORMAT = 0x7f06008c;
		public static final int STR_MAX_NUMBER_OF_ATTEMPTS = 0x7f06008a;
		public static final int STR_CUT_OFF_PERIOD_IN_MINUTES = 0x7f060089;
		public static final int STR_INITIAL_COMMON_PERIOD_IN_MINUTES = 0x7f06008b;
		public static final int STR_MANDATORY_PKG_POST_INITIAIAL_PERIOD_ALARM_TIME_IN_MINUTES = 0x7f06008d;
		public static final int STR_DEFER_TIME_INTERVAL_ARRAY_12_MEMBER = 0x7f06009b;
		public static final int STR_DEFER_TIME_INTERVAL_ARRAY_11_MEMBER = 0x7f06009a;
		public static final int STR_DEFER_TIME_INTERVAL_ARRAY_10_MEMBER = 0x7f060099;
		public static final int STR_DEFER_TIME_INTERVAL_ARRAY_9_MEMBER = 0x7f060098;
		public static final int STR_DEFER_TIME_INTERVAL_ARRAY_8_MEMBER = 0x7f060097;
		public static final int STR_DEFER_TIME_INTERVAL_ARRAY_7_MEMBER = 0x7f060096;
		public static final int STR_DEFER_TIME_INTERVAL_ARRAY_6_MEMBER = 0x7f060095;
		public static final int STR_DEFER_TIME_INTERVAL_ARRAY_5_MEMBER = 0x7f060094;
		public static final int STR_DEFER_TIME_INTERVAL_ARRAY_4_MEMBER = 0x7f060093;
		public static final int STR_DEFER_TIME_INTERVAL_ARRAY_3_MEMBER = 0x7f060092;
		public static final int STR_DEFER_TIME_INTERVAL_ARRAY_2_MEMBER = 0x7f060091;
		public static final int STR_DEFER_TIME_INTERVAL_ARRAY_13_MEMBER = 0x7f06009c;
		public static final int STR_DEFER_TIME_INTERVAL_ARRAY_1_MEMBER = 0x7f060090;
		public static final int STR_DEFER_TIME_INTERVAL_ARRAY_0_MEMBER = 0x7f06008f;
		public static final int STR_BATTERY_THRESHHOLD_VALUE = 0x7f060088;
		public static final int STR_DEFER_TIME_INTERVAL_ARRAY_SIZE = 0x7f06008e;
		public static final int STR_DEFER_TIME_INTERVAL_ARRAY_20_MEMBER = 0x7f0600a3;
		public static final int STR_DEFER_TIME_INTERVAL_ARRAY_19_MEMBER = 0x7f0600a2;
		public static final int STR_DEFER_TIME_INTERVAL_ARRAY_18_MEMBER = 0x7f0600a1;
		public static final int STR_DEFER_TIME_INTERVAL_ARRAY_17_MEMBER = 0x7f0600a0;
		public static final int STR_DEFER_TIME_INTERVAL_ARRAY_16_MEMBER = 0x7f06009f;
		public static final int STR_DEFER_TIME_INTERVAL_ARRAY_15_MEMBER = 0x7f06009e;
		public static final int STR_DEFER_TIME_INTERVAL_ARRAY_14_MEMBER = 0x7f06009d;
		public static final int STR_CIC_UPDATE_DESC = 0x7f060087;
		public static final int STR_CIC_UPDATE_AVAILABLE_TITLE = 0x7f060086;
		public static final int STR_CIC_QA_TEST_ENABLED = 0x7f0600be;
		public static final int STR_CIC_POLICY_FREQUENCY = 0x7f0600bd;
		public static final int STR_CIC_CHECK_IN_FREQUENCY = 0x7f0600bc;
		public static final int STR_CIC_CHECK_IN_DEVICE_MANUFACTURER = 0x7f0600bb;
		public static final int STR_CIC_CHECK_IN_DEVICE_MODEL = 0x7f0600ba;
		public static final int STR_CIC_CHECK_IN_DATA_FILE = 0x7f0600b8;
		public static final int STR_UPDATE_STATUS_FILE_FOLDER = 0x7f0600c1;
		public static final int STR_CIC_CHECK_IN_POLICY_FILE = 0x7f0600b9;
		public static final int STR_CIC_CUSTOMER_NAME = 0x7f0600b6;
		public static final int STR_CIC_NAME_SPACE = 0x7f0600b7;
		public static final int STR_SPLASH_SCREEN_DURATION = 0x7f0600bf;
		public static final int STR_FOTA_PROP_FILE_FOLDER = 0x7f0600c0;
		public static final int STR_SOFTWARE_UPDATE_DEFER_TO = 0x7f0600c5;
		public static final int STR_SOFTWARE_DOWNLOAD_DEFER_TO = 0x7f0600c4;
		public static final int STR_SET = 0x7f0600c3;
		public static final int STR_DEFER = 0x7f0600c2;
		public static final int STR_CIC_HOST_NAME = 0x7f0600b5;
		public static final int STR_UPDATE_FAILED_MSG = 0x7f06006b;
		public static final int STR_UPDATE_SUCCESS_MSG = 0x7f06006a;
		public static final int STR_INSTALLATION_TIMESTAMP = 0x7f060018;
		public static final int STR_FINAL_APPROVAL_TITLE = 0x7f060017;
		public static final int STR_FINAL_APPROVAL_MSG = 0x7f060007;
		public static final int STR_WIFI_ONLY_TITLE = 0x7f060016;
		public static final int STR_FEE_NOTICE_TITLE = 0x7f060015;
		public static final int STR_WIFI_ONLY_MSG = 0x7f060006;
		public static final int STR_INSTALLATION_SUCESS_TITLE = 0x7f06000f;
		public static final int STR_INSTALLATION_FAIL_TITLE = 0x7f060010;
		public static final int STR_TERMS_CONDITIONS_MSG = 0x7f060008;
		public static final int STR_TERMS_CONDITIONS_LABEL = 0x7f060009;
		public static final int STR_LOW_BATTERY_TITLE = 0x7f060011;
		public static final int STR_INSTALLATION_SUCCESS_MSG = 0x7f060000;
		public static final int STR_INSTALL_LOW_BATTERY_TITLE = 0x7f06006c;
		public static final int STR_LOW_BATTERY_MSG = 0x7f060002;
		public static final int STR_LOW_BATTERY_NOTIFICATION = 0x7f06005f;
		public static final int STR_FEE_NOTICE_MSG = 0x7f060004;
		public static final int STR_DOWNLOAD_FAIL_TITLE = 0x7f060012;
		public static final int STR_INSTALLATION_FAIL_MSG = 0x7f060001;
		public static final int STR_PROCEED_TO_OPERATOR_NETWORK = 0x7f060005;
		public static final int STR_DOWNLOAD_FAIL_MSG = 0x7f060003;
		public static final int STR_SESSION_INTERRUPTION_TITLE = 0x7f060013;
		public static final int STR_SESSION_INTERRUPTION_MSG = 0x7f060014;
		public static final int STR_WRITE = 0x7f0600ce;
		public static final int STR_EXIT = 0x7f0600cf;
		public static final int STR_CHANGE_CIC_SETTINGSE = 0x7f0600d1;
		public static final int STR_CHANGE_MO_TREE = 0x7f0600d0;
		public static final int STR_URI = 0x7f0600d2;
		public static final int STR_VALUE = 0x7f0600d3;
		public static final int STR_READ = 0x7f0600cd;
		public static final int STR_TITLE_HFA = 0x7f0600e6;
		public static final int STR_EMERGENCY_CALL = 0x7f0600e4;
		public static final int STR_EMPTY = 0x7f0600e7;
		public static final int STR_PROVIDED = 0x7f0600e8;
		public static final int STR_NI_START_MSG = 0x7f0600e9;
		public static final int STR_NO_NETWORK = 0x7f0600eb;
		public static final int STR_CANCEL_SESSION = 0x7f0600ed;
		public static final int STR_NETWORK_UNAVAILABLE = 0x7f0600ee;
		public static final int STR_ACTIVATE = 0x7f0600e5;
		public static final int STR_AIR_PLANE_MODE = 0x7f0600ec;
		public static final int STR_REPORT_STATUS = 0x7f0600f1;
		public static final int STR_REJECT_DESCRIPTION = 0x7f0600f0;
		public static final int STR_DOWNLOADING_FIRMWARE1 = 0x7f0600f3;
		public static final int STR_DOWNLOADING_FIRMWARE2 = 0x7f0600f4;
		public static final int STR_CHECKING_FOR_UPDATE_SPRINT = 0x7f0600f2;
		public static final int STR_NI_NOPROFILE_MSG = 0x7f0600ea;
		public static final int STR_HFA_CIDC_PRL_OK_MSG = 0x7f0600de;
		public static final int STR_HFA_CIDC_SUCCESS_MSG = 0x7f0600db;
		public static final int STR_NI_CRITERIA_BATTERY = 0x7f0600b1;
		public static final int STR_NI_CRITERIA_ROAMING = 0x7f0600b0;
		public static final int STR_NI_CRITERIA_BEARER = 0x7f0600af;
		public static final int STR_BTN_CIC_DEVICE_MAKER = 0x7f0600d7;
		public static final int STR_BTN_CIC_NAME_SPACE = 0x7f0600d6;
		public static final int STR_BTN_CIC_DEVICE_MODEL = 0x7f0600d8;
		public static final int STR_BTN_CIC_HOST_NAME = 0x7f0600d4;
		public static final int STR_BTN_CIC_CUSTOMER_NAME = 0x7f0600d5;
		public static final int STR_DOWNLOAD_INSTALL_CONTINUE = 0x7f0600d9;
		public static final int STR_HFA_PRL_SUCCESS_MSG = 0x7f0600dd;
		public static final int STR_HFA_PRL_START_MSG = 0x7f0600dc;
		public static final int STR_HFA_PRL_FAIL_MSG = 0x7f0600df;
		public static final int STR_HFA_CIDC_RETRY_MSG = 0x7f0600e2;
		public static final int STR_HFA_CIDC_RETRY_CNT = 0x7f0600e3;
		public static final int STR_HFA_CIDC_FAIL_MSG = 0x7f0600e0;
		public static final int STR_HFA_CIDC_START_MSG = 0x7f0600da;
		public static final int STR_DEFER_2_HOUR = 0x7f0600c7;
		public static final int STR_DEFER_8_HOUR = 0x7f0600c9;
		public static final int STR_DEFER_12_HOUR = 0x7f0600ca;
		public static final int STR_DEFER_1_HOUR = 0x7f0600c6;
		public static final int STR_NOPRL_UPDATE_AVALIABLE_MSG = 0x7f0600e1;
		public static final int STR_UPDATE_RESULT_TITLE = 0x7f06006e;
		public static final int STR_NO_UPDATE_AVAILABLE_TITLE = 0x7f06006d;
		public static final int STR_DEFER_24_HOUR = 0x7f0600cb;
		public static final int STR_DEFER_4_HOUR = 0x7f0600c8;
		public static final int STR_NOTIFICATION_BAR_ITEM_LENGTH = 0x7f0600ae;
		public static final int STR_DEFER_WAIT_UNTIL_2_AM = 0x7f0600cc;
		public static final int STR_ERROR_UPDATE_NOTIFICATION_TIMER_TICK_DURATION_IN_SECONDS = 0x7f0600aa;
		public static final int STR_UPDATE_TIMER_MINUTES = 0x7f0600a4;
		public static final int STR_TURN_ON_DEBUGGING_LOG = 0x7f0600b2;
		public static final int STR_ALERT_SHORT_DURATION_IN_SECONDS = 0x7f0600a7;
		public static final int STR_ON_UNCAUGHT_EXCEPTION_CLOSE_APPLICATION = 0x7f0600ad;
		public static final int STR_ALERT_DURATION_IN_SECONDS = 0x7f0600a6;
		public static final int STR_UPDATE_TIMER_SECONDS = 0x7f0600a5;
		public static final int STR_POSTCALL_TIMER_MINUTES = 0x7f0600b3;
		public static final int STR_POSTCALL_TIMER_SECONDS = 0x7f0600b4;
		public static final int STR_ERROR_NOTIFICATION_TIMER_TICK_DURATION_IN_SECONDS = 0x7f0600a9;
		public static final int STR_INSTALL_UPDATE_NOTIFICATION_DURATION_IN_SECONDS = 0x7f0600a8;
		public static final int STR_ON_UNCAUGHT_EXCEPTION_CLEAN_STATES = 0x7f0600ac;
		public static final int STR_ON_UNCAUGHT_EXCEPTION_TERMINATE_SESSION = 0x7f0600ab;
		public static final int STR_CHECK_FOR_UPDATES = 0x7f06002b;
		public static final int STR_ABOUT_ACTIVECARE = 0x7f06002c;
		public static final int STR_ABOUT_TITLE = 0x7f06002d;
		public static final int STR_SYSTEM_IMAGE = 0x7f060030;
		public static final int STR_RADIO_IMAGE = 0x7f060031;
		public static final int STR_MAIN_SCREEN_TITLE = 0x7f060029;
		public static final int STR_INSTALL_UPDATE = 0x7f060043;
		public static final int STR_ABOUT_DIALOG_FW_VERSION = 0x7f060045;
		public static final int STR_ABOUT_DIALOG_UPDATE_STATUS = 0x7f060046;
		public static final int STR_ABOUT_DIALOG_UPDATE_SUCCESS = 0x7f060047;
		public static final int STR_ABOUT_DIALOG_UPDATE_FAIL = 0x7f060048;
		public static final int STR_ABOUT_DIALOG_UPDATE_PENDING = 0x7f060049;
		public static final int STR_ABOUT_DIALOG_UPDATE_NOHISTORY = 0x7f06004a;
		public static final int STR_ABOUT_DIALOG_UPDATE_FAILURE_CODE = 0x7f06004b;
		public static final int STR_ABOUT_DIALOG_ACTIVITY_DATE = 0x7f06004c;
		public static final int STR_ABOUT_DIALOG_SOURCE = 0x7f06004d;
		public static final int STR_ABOUT_DIALOG_UPDATE_PKG_SIZE = 0x7f06004e;
		public static final int STR_UNKNOWN_ERROR = 0x7f06005b;
    public static final int uicc_locked_msg = 0x7f0600f7;
    public static final int uicc_unlock_start_msg = 0x7f0600f5;
    public static final int uicc_unlock_fail_msg = 0x7f0600f6;
    public static final int uicc_unlocked_for_int_msg = 0x7f0600f8;
    public static final int uicc_unlocked_for_all_msg = 0x7f0600f9;
    public static final int fumo_progressing_label = 0x7f060061;
    public static final int fumo_progressing_label_downloading = 0x7f060062;
    public static final int fumo_progressing_label_downloading_paused = 0x7f060063;
    public static final int fumo_progressing_label_verifying_pkg = 0x7f060064;
	}
	/*** String - End ***/

	/*** layout - Start ***/
	public static final class layout {
		public static final int hidden_menu	=0x7f030013;
		public static final int downloaddialog = 0x7f030008;
		public static final int checkforupdate = 0x7f030002;
		public static final int hfa_success_dialog=0x7f030012;
		public static final int hfa_start_dialog =0x7f030011;
		public static final int hfa_prl_fail_dialog=0x7f030010;
		public static final int hfa_cidc_retry_dialog=0x7f03000e;
		public static final int hfa_cidc_fail_dialog=0x7f03000d;
		public static final int  hfa_cifumo_start=0x7f03000f;
		
		public static final int   noprl_update_dialog	=0x7f03001b;
		
		public static final int  fee_notice  =0x7f03000a;
		public static final int  final_approval  = 0x7f03000b;
		public static final int  defer_set  =0x7f030004;
		public static final int  update_available  = 0x7f030024;
		public static final int	error_toast  = 0x7f030009;
		public static final int previoussessionalreadyrunningtoast =0x7f03001d;
				
		public static final int install_low_battery  = 0x7f030015;
		public static final int information_dialog = 0x7f030014;
		public static final int user_alert_ok_cancel  = 0x7f030029;
		public static final int user_alert_ok  = 0x7f030028;
		public static final int update_result  = 0x7f030025;
		public static final int download_in_progress_info = 0x7f030007;
		public static final int ni_start_dialog =0x7f030019;
		public static final int ni_noprofile_dialog =0x7f030018;
		public static final int  no_data_connection  = 0x7f03001a;
		public static final int about = 0x7f030000;
		public static final int device_upto_date		= 0x7f030006;
		public static final int updatedialog 			= 0x7f030026;
		public static final int titlebar 					= 0x7f030020;
		public static final int common	 				= 0x7f030003;
		public static final int advice_of_download 	= 0x7f030001;
		public static final int mainscreen				= 0x7f030016;
		public static final int device_up_to_date = 0x7f030005;
		public static final int  updatescreen = 0x7f030027;
		public static final int  wifi_switch =  0x7f03002a;
		public static final int  more_information   = 0x7f030017;
		public static final int  splashscreen = 0x7f03001e;
		public static final int  notification = 0x7f03001c;
		public static final int  status_bar_download_progressbar = 0x7f03001f;
		public static final int uicc_locked_or_unlocked_dialog = 0x7f030021;
		public static final int uicc_unlock_start_dialog = 0x7f030023;
		public static final int uicc_unlock_fail_dialog = 0x7f030022;
		public static final int fumo_download_dialog = 0x7f03000c;
	}
	/*** layout - End ***/
	
	
	public static final class xml {
		public static final int  initial_config	 = 0x7f040000;
	}
	
	/*** id - Start ***/

	public static final class id {
		public static final int  image_progressbar  		= 0x7f080070;
		public static final int layout = 0x7f08006a;
		public static final int IMG_NOTIFICATION_ICON 	= 0x7f08006b;
		public static final int  STR_CHANGE_CIC_SETTINGSE  =0x7f08004a;
		public static final int  STR_CHANGE_MO_TREE  = 0x7f080045;
		public static final int  RadioGroupServerurl  =0x7f08004b;
		public static final int  EDIT_CIC_VALUE  =0x7f080051;
		public static final int   BTN_CIC_CANCEL =  0x7f080052;
		public static final int   BTN_CIC_READ =   0x7f080053;
		public static final int   BTN_CIC_WRITE =   0x7f080054;
		public static final int   BTN_CIC_HOST_NAME =   0x7f08004c;
		public static final int   BTN_CIC_CUSTOMER_NAME =   0x7f08004d;
		public static final int   BTN_CIC_NAME_SPACE =   0x7f08004e; 
		public static final int   BTN_CIC_DEVICE_MAKER =   0x7f08004f;
		public static final int   BTN_CIC_DEVICE_MODEL =   0x7f080050;
		public static final int   BTN_OK   =   0x7f080055;
		public static final int   widget39  =   0x7f080058;
		public static final int   widget40  =   0x7f080059;
		public static final int   widget41  =   0x7f08003d;
		public static final int   widget42  =   0x7f08005a;
		public static final int widget36 	=	0x7f080057;
		public static final int EDIT_VALUE 				= 0x7f080047;
		public static final int EDIT_URI 				= 0x7f080046;
		
		public static final int BTN_WRITE 				= 0x7f080049;
		public static final int BTN_READ 				= 0x7f080048;
		
		public static final int BTN_EMERGENCY_CALL = 0x7f080041;
		public static final int BTN_CANCEL 	= 0x7f080042;
		
		public static final int 	PRGRS_CHECK_FOR_UPDATE  =   0x7f080011;
		public static final int		BTN_CHECK_FOR_UPDATE 	=    0x7f08005d;
		
		public static final int TXT_DOWNLOADING_MSG  = 0x7f080022;
		public static final int TXT_NOPRL_UPDATE  = 0x7f080069;
		public static final int TXT_TERMS_CONDITIONS_LABEL  = 0x7f08002b;
		public static final int TXT_TERMS_CONDITIONS_MSG  = 0x7f08002c;
		public static final int TXT_NI_NOPROFILE  = 0x7f080065;
		public static final int TXT_NI_START  = 0x7f080066;
		public static final int TXT_INFORMATION  = 0x7f08001d;
		public static final int TXT_FEE_NOTICE_MSG  = 0x7f080025;
		public static final int TXT_FEE_NOTICE_TITLE  = 0x7f080024;
		public static final int TXT_VIEW_DOWNLOAD_INFO_STATUS  = 0x7f08001e;
		public static final int BTN_ABOUT_ACTIVECARE			= 0x7f08005f;
		public static final int  TXT_FIRMWARE_VERSION =   0x7f08005c;
		public static final int  BTN_CHECK_FOR_UPDATE_GRAY =   0x7f08005e;
		public static final int  SCREEN_AREA =   0x7f080060;
		public static final int  ID_VERSION_SIZE_SYSTEMVERSION =   0x7f080061;
		public static final int  TEXT_VIEW_NOTES =    0x7f080062;
		public static final int  TEXT_MORE_INFO =   0x7f080063;
		public static final int  ID_MORE_INFO_BTN_OK =   0x7f080064;
		public static final int  BTN_OK_NO_DATA_CONNECTION =   0x7f080068;
		public static final int  NO_DATA_CONNECTION =   0x7f080067;
		public static final int  TXT_NOTIFICATION_TXT = 0x7f08006d;
		public static final int  TXT_THE_TITLE_TXT=	   0x7f08006c;
		public static final int  TXT_PREVIOUS_SESSION_ALREADY_RUNNING_TOAST = 0x7f08006e;
		public static final int  TXT_SPLASH_SCREEN = 0x7f08006f;
		public static final int  TXT_ZENVOLIO_TITLE =	   0x7f08005b;
		public static final int  BTN_CANCEL_FOR_OK_CANCEL_USER_ALERT = 0x7f080092;
		public static final int  BTN_OK_FOR_OK_CANCEL_USER_ALERT = 0x7f080091;
		public static final int  TXT_TEXT_FOR_OK_CANCEL_USER_ALERT = 0x7f080090;
		public static final int UPDATE_PACKAGE_DESCRIPTION = 0x7f08007c;
		public static final int UPDATE_AVAILABLE_UPDATE_INFO = 0x7f08007b;
		public static final int UPDATE_AVAILABLE_SUBHEADER = 0x7f08007a;
		public static final int HEADER_TEXT =   0x7f080079;
		public static final int ICON_TITLE_BAR = 0x7f080075;
		public static final int TXT_UPDT_SCRN_WITH_PKG_FIRMWARE_VERSION = 0x7f080089;
		public static final int BTN_UPDT_SCRN_WITH_PKG_INSTALL_UPDATE = 0x7f080086;
		public static final int BTN_UPDT_SCRN_REJECT	=	 0x7f080088;
		public static final int BTN_UPDT_SCRN_DEFER =0x7f080087;
		public static final int TXT_CANCEL_SW_UPDATE_MSG = 0x7f080082;
		public static final int BTN_NO_FOR_CANCEL_UPDATE = 0x7f080084;
		public static final int BTN_YES_FOR_CANCEL_UPDATE = 0x7f080083;

		public static final int BTN_AGREE				=   0x7f08002f;
		public static final int BTN_REMIND_ME_LATER		=   0x7f080030;
		public static final int BTN_CLICK_TO_CANCEL		=   0x7f080031;
		public static final int BTN_DEFER 				= 	0x7f08000e;
		public static final int BTN_DOWNLOAD_INFO_OK 				= 	0x7f080020;
		public static final int TXT_TITLE 	            =      0x7f08008d;
		public static final int ID_PROGRESS_BAR_DOWNLOAD_INFO    =       0x7f08001f;
		public static final int CHECKBOX = 0x7f08002e;
		public static final int TXT_UPDATE_MSG = 0x7f080080;
		public static final int BTN_BEGIN_DOWNLOAD = 0x7f08000c;
		public static final int BTN_REJECT = 0x7f08000d;
		public static final int BTN_CANCEL_DOWNLOAD = 0x7f080021;
		public static final int DUMMY = 0x7f08000f;
		public static final int TXT_ADVICE_OF_DOWNLOAD_SCREEN = 0x7f08000a;
		public static final int BTN_OK_FOR_ABOUT		= 0x7f080009;
		public static final int TXT_DOWNLOAD_CONTINUE	= 0x7f08000b;
		
		public static final int ABOUT_TITLE 				= 0x7f080000;
		public static final int TXT_ZENVOLIO_ACTIVECARE_VERSION = 0x7f080008;
		public static final int TXT_ZENVOLIO_ACTIVECARE_DESCRIPTION = 0x7f080007;
		public static final int TXT_ABOUT_DIALOG_ACTIVITY_DATE = 0x7f080005;
		public static final int TXT_ABOUT_DIALOG_FW_VERSION 	= 0x7f080001;
		public static final int TXT_ABOUT_DIALOG_UPDATE_STATUS = 0x7f080003;
		
		public static final int TXT_ABOUT_DIALOG_SOURCE 		= 0x7f080002;
		
		public static final int TXT_ABOUT_DIALOG_UPDATE_FAILURE_CODE = 0x7f080004;
		
		
		public static final int TXT_ABOUT_DIALOG_UPDATE_PKG_SIZE = 0x7f080006;
		
		public static final int TXT_FINAL_APPROVAL_TITLE = 0x7f080029;
		public static final int TXT_FINAL_APPROVAL_MSG = 0x7f08002a;
		public static final int TXT_PROCEED_MSG = 0x7f08002d;
		public static final int BTN_YES_FOR_FEE_NOTICE = 0x7f080027;
		public static final int BTN_NO_FOR_FEE_NOTICE = 0x7f080028;
		public static final int TXT_FAILURE_TIMESTAMP=0x7f080081;
				
		public static final int BTN_OK_COMMON 		= 0x7f080014;
		public static final int TXT_COMMON_MSG 	=	0x7f080013;
		public static final int TXT_COMMON_TITLE	=	0x7f080012;
		
		public static final int TOP_SCREEN_AREA  =0x7f080015;
		public static final int STR_CHECK_FOR_UPDATE = 0x7f080010;
		public static final int DEVICE_IS_UP_TO_DATE = 0x7f08001a;
		public static final int NO_UPDATE_AVAILABLE = 0x7f08001b;
		public static final int BTN_OK_FOR_DEVICE_UPTO_DATE = 0x7f08001c;
		public static final int BTN_UPDT_SCRN_BACK = 0x7f080019;
		public static final int BTN_DEFER_1_HOUR = 0x7f080016;
		public static final int BTN_DEFER_4_HOURS = 0x7f080017;
		public static final int BTN_DEFER_WAIT_UNTIL_2_AM = 0x7f080018;
		public static final int TXT_PROCEED_TO_OPERATOR_NETWORK = 0x7f080026;
		public static final int TXT_ERROR_STRING  = 0x7f080023;
		public static final int TXT_UPDATE_TITLE = 0x7f080033;

		
		public static final int BTN_OK_FOR_OK_ONLY_USER_ALERT = 0x7f08008f;
		public static final int TXT_TEXT_FOR_OK_ONLY_USER_ALERT = 0x7f08008e;
		public static final int BTN_UPDT_SCRN_REJECT_LAND = 0x7f08008c;
		public static final int BTN_UPDT_SCRN_WITH_PKG_INSTALL_UPDATE_LAND = 0x7f08008a;
		public static final int BTN_UPDT_SCRN_WITH_PKG_ABOUT_ACTIVECARE_LAND = 0x7f08008b;
		public static final int TXT_INSTALL_CONTINUE = 0x7f080085;
		public static final int BTN_DOWNLOAD_AND_INSTALL = 0x7f08007e;
		
		public static final int BTN_DOWNLOAD_CANCEL = 0x7f080037;
		
		public static final int BTN_OK_FOR_INSTALL_LOW_BATTERY  = 0x7f080056;
		
		public static final int BTN_WIFI_YES = 0x7f080094;
		public static final int BTN_WIFI_NO = 0x7f080095;
		public static final int TXT_WIFI_DESCRIPTION = 0x7f080093;
		
		public static final int ID_UPDATE_AVLBL_LEARN_MORE = 0x7f08007d;
		public static final int ID_UPDATE_AVLBL_BTN_CANCEL = 0x7f08007f;
		
		public static final int BTN_MS_DM_CANCEL = 0x7f08003e;
		
		public static final int TXT_CIFUMO_CHECKING_ID = 0x7f08003c;
		
		public static final int TXT_HFA_TITLE 			= 0x7f080032;
		public static final int TXT_HFA_START				= 0x7f080040;
		
		public static final int TXT_HFA_CIDC_RETRY_NUM = 0x7f080035;
		public static final int TXT_HFA_CIDC_RETRY = 0x7f080039;
		public static final int	BTN_CIDC_RETRY_EMERGENCY_CALL = 0x7f08003a;
		public static final int	BTN_CIDC_RETRY_CANCEL = 0x7f08003b;
		public static final int	CIDC_FAILED = 0x7f080038;
		public static final int	TXT_PRL_FAILED = 0x7f08003f;
		public static final int	TXT_DOWNLOADING_FIRMWARE = 0x7f080034;
		public static final int	progressBar1 = 0x7f080036;
		public static final int TXT_HFA_SUCCESS = 0x7f080043;
		public static final int TXT_PRESS_OK = 0x7f080044;
		
    public static final int tv_uicc_unlock = 0x7f080078;
    public static final int tx_uicc_msg = 0x7f080076;
    public static final int tx_uicc_unlock_fail = 0x7f080077;
    public static final int progress_layout  = 0x7f080072;
    public static final int progress_title_text  = 0x7f080071;
    public static final int progress_percent_text  = 0x7f080073;
    public static final int progress_horizontal_status  = 0x7f080074;
	}

	/*** id - End ***/
}
