package net.solmelio.feverlog;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database DEFINES.SQLDB_NAME and creates it on first use. Each table holds the columns
 * its record class puts, in the order the record's Cursor constructor reads them by index, since
 * SQLsps loads records with SELECT *.
 */
public class SQLcreate extends SQLiteOpenHelper {

    private Context context;

    public SQLcreate(Context context) {
        super(context, DEFINES.SQLDB_NAME, null, DEFINES.SQLDB_VERSION);
        this.context = context;
    }

    /**
     * Runs once, inside the transaction SQLiteOpenHelper opens, so a failing seed insert leaves no
     * half-made database behind.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // FEVREC
        db.execSQL("CREATE TABLE " + DEFINES.SQLDB_TABLEFEVER + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "seasons_id INTEGER, "
                + "event INTEGER, "
                + "curdate INTEGER, "
                + "fever REAL, "
                + "rigi INTEGER, "
                + "moodicon INTEGER, "
                + "site INTEGER, "
                + "medicine_id INTEGER, "
                + "medicine TEXT, "
                + "blabla TEXT)");

        // MEDICREC; the MEDPROPS queries select _id, name, dosi by name
        db.execSQL("CREATE TABLE " + DEFINES.SQLDB_TABLEMEDICINES + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "alarm_id INTEGER, "
                + "name TEXT, "
                + "blabla TEXT, "
                + "dosi INTEGER, "
                + "popularity INTEGER, "
                + "showinpage INTEGER)");

        // ALARMREC
        db.execSQL("CREATE TABLE " + DEFINES.SQLDB_TABLEALARMS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "weekdays TEXT, "
                + "dayhours TEXT, "
                + "alertonlocked TEXT, "
                + "alerttext TEXT, "
                + "tipos INTEGER, "
                + "beep INTEGER, "
                + "notify INTEGER, "
                + "isactive INTEGER, "
                + "showinpage INTEGER)");

        // SUBJREC; age holds the birth year, baros the weight in kilograms
        db.execSQL("CREATE TABLE " + DEFINES.SQLDB_TABLESUBJECTS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, "
                + "age INTEGER, "
                + "baros REAL, "
                + "foto TEXT, "
                + "showinpage INTEGER)");

        // SEASREC
        db.execSQL("CREATE TABLE " + DEFINES.SQLDB_TABLESEASONS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "subject_id INTEGER, "
                + "name TEXT, "
                + "startdate INTEGER, "
                + "medicine1_id INTEGER, "
                + "medicine2_id INTEGER, "
                + "medicine3_id INTEGER, "
                + "medicine1 TEXT, "
                + "medicine2 TEXT, "
                + "medicine3 TEXT, "
                + "alarm1 INTEGER, "
                + "alarm2 INTEGER, "
                + "alarm3 INTEGER, "
                + "blabla TEXT, "
                + "expired INTEGER)");

        // Subject 1 is the default subject (DEFINES.subjid_DEF) that MainActivity stores on first
        // run. Its seasons are made when first needed by seasons_getcurrent and fever_insert.
        SUBJREC subjrec = new SUBJREC();
        subjrec.set_id(DEFINES.subjid_DEF);
        subjrec.setName(context.getResources().getString(R.string.IDS_DEFAULTSUBJECT));
        db.insertOrThrow(DEFINES.SQLDB_TABLESUBJECTS, null, subjrec.subjrecput(true));

        // Alarm 1 is the hourly alert and alarm 2 the custom weekly alert. Both start inactive
        // with the ALARMREC defaults.
        ALARMREC alarmrec = new ALARMREC();
        alarmrec.set_id(DEFINES.ALARMSHOURLY);
        db.insertOrThrow(DEFINES.SQLDB_TABLEALARMS, null, alarmrec.alarmrecput(true));
        alarmrec.set_id(DEFINES.ALARMSCUSTOM);
        db.insertOrThrow(DEFINES.SQLDB_TABLEALARMS, null, alarmrec.alarmrecput(true));

        // Medicine _id 1 means "no medicine": FEVREC and SEASREC point at it by default, the code
        // treats only ids above 1 as a chosen medicine, and selectActivity returns 1 on cancel.
        // The row is reserved here, hidden with showinpage 0, so real medicines start at 2.
        MEDICREC medicrec = new MEDICREC();
        medicrec.setShowinpage((byte) 0);
        ContentValues medvalues = medicrec.medrecput();
        medvalues.put("_id", 1L);
        db.insertOrThrow(DEFINES.SQLDB_TABLEMEDICINES, null, medvalues);
    }

    /**
     * Version 1 is the only version, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
