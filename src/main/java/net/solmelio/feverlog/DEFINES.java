/*
 * Collects the constants the app shares: key strings, most paired with a lower-case name_DEF
 * default further down, fragment tags, request and activity codes, byte codes for record kinds,
 * and the database and table names. The class has only static fields, so nothing is kept per
 * instance. Other classes read the values directly, as DialogActivity does with MESSAGEBOX_FRAG,
 * Globals with CHANEL_ID and FEVREC with EVENT_FEVER.
 */
package net.solmelio.feverlog;

public class DEFINES {
    static final String EMULATORADMOBCODE = "";
    static final String ADMOB_APPID = "ca-app-pub-0000000000000000~0000000000";

    static final String HTTP_SITE = "http://www.vendor.example";
    static final String NAMESPACE = "http://vendor.example/";

    static final String SELECTPROTSES = "30";
    static final String SELECTPROTSESNEXT = "15";
    static final String SELECTLIMITS = "4";
    static final String DELIMITER = "delimiter";
    static final String CANCELBEHAVIOR = "cancelbehavior";
    static final boolean cancelbehavior_DEF = false;
    static final String BACKUPPATH = "backuppath";

    /**
     * Byte codes for the kind of entry held in FEVREC.event, and a new FEVREC starts as
     * EVENT_FEVER. FEVREC.feverrecput writes the number itself into its values, so changing either
     * code changes how rows already written are read back.
     */
    static final byte EVENT_FEVER = 0;
    static final byte EVENT_MEDIC = 1;

    static final String XAXISFEVER = "xaxisfever";
    static final String SMOOTHED = "smoothed";
    static final String UNITSCELSIUS = "unitscelsius";
    static final String SHOWNOTES = "shownotes";
    public static final String NOTIFICATS = "notificats";
    static final String RATEMEDONTSHOW = "ratemedontshow";
    static final String SAVEFULLSIZEPIC = "savefullsizepic";

    static final String FIRSTTIMEWARNING = "firsttimewarning";
    static final String FIRSTWEEKDAY = "firstweekday";
    static final String NOBACKGROUNDS = "nobackgrounds";

    static final String EXPORTDIALOG = "exportdialog";

    static final String GOOGLE_ANALYTICS_TRACKINGID = "UA-00000000-0";

    static public String NEWSEASONDAYS = "newseasondays";
    static final String TAG_OLDSEASONS = "oldseasons";
    static final String TAG_SUBJECT = "subject";
    static final String TAG_VISIBLEFRAG = "visible_fragment";
    static final String TAG_SELECTFRAG = "selectfrag";
    static final String TAG_SETALARMSFRAG = "setalarmsfrag";
    static final String TAG_SETWEEKDAYALRMFRAG = "setweekdayalrmfrag";
    static final String TAG_SETHOURALARMFRAG = "sethouralarmfrag";
    static final String TAG_HOURLYALARM = "hourlyalarm";
    static final String TAG_CUSTOMALARM = "customalarm";
    static final String TAG_PICTURES = "pictures";


    static final long ALARMSHOURLY = 1;
    static final long ALARMSCUSTOM = 2;


    /**
     * Request codes run from 100 to 108 here and from 114 to 129 below, and each value is
     * distinct. That lets a switch on a returned code, like the MESSAGEBOX_FRAG case in
     * DialogActivity.onActivityResult, tell results apart, so a new code must not reuse any of
     * them.
     */
    static final int POPUP_CREDENTIALS = 100;
    static final int CONFIRM_DELETE = 101;
    static final int MESSAGEBOX_FRAG = 102;
    static final int ASK_WRITESTORAGE_PERMISSIONS = 103;
    static final int ASK_WRITEGALLERY_PERMISSIONS = 104;
    static final int ASK_WRITECAMERA_PERMISSIONS = 105;
    static final int ASK_ACCESS_PERMISSIONS = 106;
    static final int GALLERY_REQUEST = 107;
    static final int CAMERA_REQUEST = 108;
    static final String FILE_EXT_JPG = "jpg";

    //activity codes
    static final int SETTINGS_ACTIVITY = 114;
    static final int BACKUP_ACTIVITY = 115;
    static final int ABOUT_ACTIVITY = 116;
    static final int FROMSUBJLIST = 117;
    static final int FROMFEVEREDIT = 118;
    static final int FROMSUBJEDIT = 119;
    static final int FROMSEASONSEDIT = 120;
    static final int FROMMEDSEDIT = 121;
    static final int SELECTMEDICINE = 122;
    static final int HOURLYALARM = 123;
    static final int CUSTOMALARM = 124;
    static final int FROMALARMS = 125;
    static final int CONFIRM_ADDSEASON = 126;
    public static final int NOTIFY_ID = 127;
    static final int INAPP_REQUEST = 128;
    static final int SEASONEDIT_ACTIVITY = 129;

    static final int SHOW_ADDBUTTONLETTERS = 4;
    public static final String APP_PREFERENCES = "appPrefs";

    public final static String LOGTAG = "gamietai";
    public final static String LOGTAG1 = "gamiesai";
    public static final String SUBJID = "subjid";
    public static final String SPEAKTIME = "speaktime";
    public static final String MUSICVOLUME = "musicvolume";
    public static final String MUTEAFTER = "muteafter";



    static final String SKU_PAYLOAD = "";
    public static final String IABFAILED = "iabfailed";

    static final String SKU_STANDARD = "standard_version";

    /**
     * Defaults are named after the lower-case key string plus _DEF, so SHOWNOTES ("shownotes")
     * pairs with shownotes_DEF = false. The types differ from key to key: int, boolean or long.
     */
    static final int iabfailed_DEF = 0;
    static final boolean shownotes_DEF = false;
    static final boolean unitscelsius_DEF = true;
    static final boolean xaxisfever_DEF = false;
    static final boolean smoothed_DEF = false;
    static final boolean exportdialog_DEF = false;

    public static final long subjid_DEF = 1;
    public static final boolean speaktime_DEF = true;
    public static final int musicvolume_DEF = 10;
    public static final int muteafter_DEF = 2;
    static final boolean nobackgrounds_DEF = false;
    static final boolean ratemedontshow_DEF = false;
    static final boolean savefullsize_DEF = true;
    static final boolean savetoexternal_DEF = false;

    static final int newseasondays_DEF = 15;
    static final int firstweekday_DEF = 1;

    public static final byte RATEFROM_MAIN = 2;

    /*****************RATE ME DIALOG ***********************************************/
    static final String RATEME_DATELOUNCH = "rateme_datelounch";
    static final String RATEME_LOUNCHCOUNT = "rateme_lounchcount";
    static final String RATEME_SUPPOSEDONE = "rateme_supposedone";
    static final int LAUNCHES_UNTIL_PROMPT = 30;
    static final int DAYS_UNTIL_PROMPT = 6;
    /*****************RATE ME DIALOG ***********************************************/

    /*DATABASE*/
    static final String SQLDB_NAME       = "feverdata";
    /**
     * FEVREC and MEDICREC read their fields from cursors by column position, so queries on these
     * tables must return columns in the order those classes expect.
     */
    static final int SQLDB_VERSION       = 1;
    static final String SQLDB_TABLEFEVER        = "fever";
    static final String SQLDB_TABLEMEDICINES    = "medicines";
    static final String SQLDB_TABLEALARMS    = "alarms";
    static final String SQLDB_TABLESUBJECTS     = "subjects";
    static final String SQLDB_TABLESEASONS      = "seasons";


    /**
     * Globals.onCreate passes this id to createnotificationchannel on API 26 and up.
     */
    public static final String CHANEL_ID = "feverLog01";



    public static final int EDITION_FREE = 1;
    public static final int EDITION_PAYED = 2;
}
