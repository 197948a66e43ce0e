/*
 * Collects the app's SQLite reads and writes for subjects, seasons, fever readings, medicines and
 * alarms behind one object that holds an Android Context. The plain methods each open a connection
 * through SQLcreate, turn cursor rows into record objects such as SUBJREC, SEASREC, FEVREC or
 * MEDPROPS, close the connection and report no rows or a failure as null, 0, -1 or empty strings.
 * The inner AsyncTask classes run inserts, updates, deletes and list loads in the background, then
 * on the UI thread report through showexceptiondlg, a Toast, or a callback on the Activity or
 * Fragment that context is cast to. Most failure paths store the caught exception in the shared
 * exceptionToBeThrown field, and each task's onPostExecute checks that field to decide whether to
 * show the error dialog. getfirstalarm combines the active seasons' medicine alarms with the two
 * fixed alarm rows to find the next alarm time.
 */
package net.solmelio.feverlog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class SQLsps {
    /**
     * Used to open the database helper, read string resources and preferences, and build dialogs
     * and toasts. The inner tasks cast it to Activity, to the Globals application, or to a
     * specific screen such as medlistActivity or seasonsActivity, so whoever runs a task must pass
     * a Context of the matching kind.
     */
    public Context context = null;

    /**
     * Set whenever a method or task of this instance catches a failure. The tasks' onPostExecute
     * test it for null to choose the error dialog, and showexceptiondlg("") prints its toString(),
     * so it has to be set before any call that passes an empty string.
     */
    private Exception exceptionToBeThrown = null;

	private TextView tv = null;
	
    public SQLsps(Context context) {
        this.context = context;
    }
    
    public SQLsps(Context context, TextView tv) {
        this.context = context;
        this.tv = tv;
    }

    //////////////////////// routines for exceptions
    
    private void showexceptiondlg(String strextra) {
		// Builds a one-button alert titled with the update-failed string. An empty strextra makes
		// the message fall back to the stored exception's text; every caller checks
		// exceptionToBeThrown for null before calling, which keeps that fallback from
		// dereferencing null.
		String strmess;
    	AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Set Dialog Box Title
		alertDialog.setTitle(context.getResources().getString(R.string.ERR_UPDATEDATAFAILED));

		// Set Dialog Box Message
		if (strextra.isEmpty() == true) {
			strmess = exceptionToBeThrown.toString();
		}
		else {
			strmess = strextra;
		}
		alertDialog.setMessage(strmess);

		// Set OK button
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getResources().getString(R.string.IDS_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Show alert dialog
		try {
			// show() is wrapped so that a failure to attach the dialog, for example after the
			// Activity behind context has gone away while a task ran, only prints a stack trace
			// instead of crashing the UI thread.
			alertDialog.show();
		} catch (Exception ex) {ex.printStackTrace();}
	}

    ///////////////////////////// routines for subjects
    //      Select a subject's record
    public SUBJREC subject_getrecord(long _id) {
		SQLiteDatabase db;
		SQLcreate dbHelper = new SQLcreate(context);
        SUBJREC subjrec = null;
        SUBJREC returnrec = null;
        String sqlStatement;
        Cursor cur;

        // The connection is opened before the try so that the finally block holds a handle to
        // close on both the success path and the SQLiteException path.
        db = dbHelper.getReadableDatabase();
		try {
			sqlStatement = "SELECT * FROM subjects WHERE _id = '" + _id + "'";
            cur = db.rawQuery(sqlStatement, null);
			
            // Only an exact single match builds a SUBJREC. Zero rows, as for an unknown id, leave
            // returnrec null, and so does a failed query, whose exception is kept.
            if (cur.getCount() == 1) {
            	cur.moveToFirst();
            	subjrec = new SUBJREC(cur);
            	returnrec = subjrec;
            }
            cur.close();
		} catch (SQLiteException e)	{
			exceptionToBeThrown = e;
		} finally {
			db.close();
		}
		return returnrec;
	}

    //      Return all subjects
    public ArrayList<SUBJREC> subject_getrecs() {
        // An empty result is returned as null rather than as an empty list, so callers get null
        // both for "no visible subjects" and for a failed query.
        ArrayList<SUBJREC> list = new ArrayList<SUBJREC>();
		SQLcreate dbHelper = new SQLcreate(context);
        boolean noitems = false;
        Cursor cur;
        SQLiteDatabase db;
        String sqlStatement;

		try {
			db = dbHelper.getReadableDatabase();
			// Only subjects flagged showinpage=1 are listed; hidden subjects stay in the table but
			// never reach this list.
			sqlStatement = "SELECT * FROM subjects WHERE showinpage=1";
			cur = db.rawQuery(sqlStatement, null);

			if (cur == null || cur.getCount() <= 0) {
				noitems = true;
			} else {
				cur.moveToFirst();
				// The do-while reads the row moveToFirst positioned on, then each following row
				// once; the count check above guarantees there is at least one row.
				do {
					list.add(new SUBJREC(cur));
				} while (cur.moveToNext());
			}
			cur.close();
			db.close();
		} catch (SQLiteException e)	{
			exceptionToBeThrown = e;
			return null;
		} catch (Exception e) {
			exceptionToBeThrown = e;
			return null;
		}
		if (noitems) {
			return null;
		} else {
			return list;
		}
    }

    ///////////////////////////// routines for seasons
    //      Return the active season, creating one if none is active
    //      A new season is started if the new fever is more than newseasondays (default 15) after the last fever of the active season
    public long seasons_getactive(SQLiteDatabase db, long subject_id, long curdate) {
        // Works on the caller's open connection and never closes it, so fever_insert can pick the
        // season and then insert the reading on the same handle. Returns the found, newly created
        // or rolled-over season id, or 0 when the first lookup or the first-season insert fails.
        long seasons_id = 0;
        long lastfevertimestamp = 0;
        String sqlStatement;
        SharedPreferences settings;
        int newseasondays = DEFINES.newseasondays_DEF;
        Cursor cur;

        try {
            // If more than one unexpired season exists for the subject, the first row returned is
            // the one used.
            sqlStatement = "SELECT _id FROM seasons WHERE expired=0 AND subject_id=" + subject_id;
            cur = db.rawQuery(sqlStatement, null);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                seasons_id = cur.getLong(0);
            }
            if (cur != null) {
                cur.close();
            }

            // With no unexpired season, a season named after the current date is inserted and its
            // row id is returned at once, skipping the gap check below. A failing insert lands in
            // the outer catch, which returns 0.
            if (seasons_id == 0) {
                SEASREC seasrec = new SEASREC(context);
                seasrec.setSubject_id(subject_id);
                seasrec.setName(getnewseasonname());
                return db.insertOrThrow("seasons", null, seasrec.seasonrecput(false));
            } else {
                settings = context.getSharedPreferences("appPrefs", Context.MODE_PRIVATE);          // Get preferences
                // Both the contains() test and the getInt default fall back to
                // DEFINES.newseasondays_DEF, so a missing key gives the default either way.
                newseasondays = settings.contains(DEFINES.NEWSEASONDAYS)==true? settings.getInt(DEFINES.NEWSEASONDAYS, DEFINES.newseasondays_DEF):DEFINES.newseasondays_DEF;

                // Fetches the newest reading of the active season. Its curdate is compared below
                // as epoch milliseconds against the new reading's curdate.
                sqlStatement = "SELECT curdate FROM fever WHERE seasons_id=" + seasons_id + " ORDER BY curdate DESC LIMIT 1";
                cur = db.rawQuery(sqlStatement, null);
                if (cur != null && cur.getCount() == 1) {
                    cur.moveToFirst();
                    lastfevertimestamp = cur.getLong(0);
                }
                if (cur != null) {
                    cur.close();
                }

                // Example: with newseasondays 15 the limit is 86400000 × 15 = 1,296,000,000 ms. A
                // reading 16 days after the last one starts a new season; one exactly 15 days
                // after does not, because the test is strictly greater. A season with no readings
                // yet (lastfevertimestamp 0), or a reading older than the last one, never rolls
                // over.
                if (lastfevertimestamp > 0 && (curdate - lastfevertimestamp) > 86400000L*newseasondays) {               // new season
                    long oldseasons_id = seasons_id;
                    try {
                        // The new season's insert and the old season's expiry share one
                        // transaction, so when either throws, both are rolled back by
                        // endTransaction in the finally block.
                        db.beginTransaction();
                        SEASREC seasrec = new SEASREC(context);
                        seasrec.setSubject_id(subject_id);
                        seasrec.setName(getnewseasonname());
                        seasons_id = db.insertOrThrow("seasons", null, seasrec.seasonrecput(false));

                        // The old season is expired by its own id after the new one exists, which
                        // leaves a single unexpired season for the subject once the transaction
                        // commits.
                        String strfilter = "_id=" + oldseasons_id;         // expire the previous season
                        ContentValues args = new ContentValues();
                        args.put("expired", (byte) 1);
                        db.update("seasons", args, strfilter, null);

                        db.setTransactionSuccessful();
                    } catch (SQLiteException ex) {
                        exceptionToBeThrown = ex;
                    } finally {
                        db.endTransaction();
                    }
                }
            }
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return seasons_id;
    }

    /**
     * Season names are built from the current Calendar by library.calenderdatenamestostring with
     * its flag set to true, so two seasons started on the same day get the same name.
     */
    public String getnewseasonname() {
        library lb = new library(context);

        Calendar cal = Calendar.getInstance();
        return lb.calenderdatenamestostring(cal, true);
    }

    /**
     * Returns true when the subject has at least one expired season. A query failure is only
     * printed and reported as false; exceptionToBeThrown is not touched.
     */
    public boolean seasons_hasolds(long subject_id) {
        boolean bret = false;

        SQLcreate dbHelper = new SQLcreate(context);
        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
            String sqlStatement = "SELECT _id FROM seasons WHERE expired=1 AND subject_id=" + subject_id;
            Cursor cur = db.rawQuery(sqlStatement, null);
            if (cur != null && cur.getCount() >0) {
                bret = true;
            }
            if (cur!=null) {
                cur.close();
            }
            db.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }

        return bret;
    }

    //      Return current season  ( will create one if there is no current season )
    public long seasons_getcurrent(long subject_id) {
        // Same lookup as seasons_getactive, but it opens and closes its own connection and applies
        // no newseasondays gap test: a season is created only when none is unexpired. The insert
        // needs a writable handle, which SQLiteOpenHelper's getReadableDatabase normally returns
        // unless the database can only be opened read-only.
        long seasons_id = 0;
        SQLiteDatabase db;
        String sqlStatement;
        Cursor cur;

        SQLcreate dbHelper = new SQLcreate(context);
        try {
            db = dbHelper.getReadableDatabase();
            sqlStatement = "SELECT _id FROM seasons WHERE expired=0 AND subject_id=" + subject_id;
            cur = db.rawQuery(sqlStatement, null);

            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                seasons_id = cur.getLong(0);
            }

            if (cur != null) {
                cur.close();
            }

            if (seasons_id == 0) {
                SEASREC seasrec = new SEASREC(context);
                seasrec.setSubject_id(subject_id);
                seasrec.setName(getnewseasonname());
                seasons_id = db.insertOrThrow("seasons", null, seasrec.seasonrecput(false));
            }
            db.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }

        return seasons_id;
    }

    //      Return the expired seasons of a subject
    public ArrayList<SEASPROPS> season_getoldrecs(long subject_id) {
        ArrayList<SEASPROPS> list = new ArrayList<SEASPROPS>();
        SEASPROPS seasprops;
        SQLcreate dbHelper = new SQLcreate(context);
        boolean noitems = false;
        Cursor cur;
        SQLiteDatabase db;

        try {
            // Lists the subject's expired seasons, newest startdate first, selecting only the four
            // columns that the SEASPROPS constructor is given.
            String sqlStatement = "SELECT _id,startdate,name,blabla FROM seasons WHERE subject_id = " + subject_id + " AND expired=1 ORDER BY startdate DESC";
            db = dbHelper.getReadableDatabase();
            cur = db.rawQuery(sqlStatement, null);

            // As in subject_getrecs, no rows gives null, not an empty list.
            if (cur == null || cur.getCount() <= 0) {
                noitems = true;
            } else {
                cur.moveToFirst();
                do {
                    seasprops = new SEASPROPS(cur);
                    list.add(seasprops);
                } while (cur.moveToNext());
            }
            cur.close();
            db.close();
        } catch (SQLiteException e) {
            exceptionToBeThrown = e;
            return null;
        } catch (Exception e) {
            exceptionToBeThrown = e;
            return null;
        }
        if (noitems) {
            return null;
        }
        else {
            return list;
        }
    }


    //      Select a season's record
    public SEASREC seasons_getrecord(long _id) {
		SQLiteDatabase db;
		SQLcreate dbHelper = new SQLcreate(context);
        SEASREC seasrec = null;
        SEASREC returnrec = null;
        String sqlStatement;
        Cursor cur;

		try {
			db = dbHelper.getReadableDatabase();
			// Unlike subject_getrecord and fever_getrecord, the id is not quoted here; an exact
			// single match is required to build the SEASREC.
			sqlStatement = "SELECT * FROM seasons WHERE _id = " + _id;
            cur = db.rawQuery(sqlStatement, null);
			
            if (cur.getCount() == 1) {
            	cur.moveToFirst();
            	seasrec = new SEASREC(cur);
            	returnrec = seasrec;
            }
            cur.close();
            db.close();
		} catch (SQLiteException e)	{
			exceptionToBeThrown = e;
            return null;
		}
		return returnrec;
	}

    //      Return the timestamp of the last fever from a season (0-not found, -1 exception)
    public long seasons_getlastfever(long seasons_id) {
        // -1 survives only when the query throws. Zero rows overwrite it with 0, so a caller can
        // tell "season has no readings" (0) from "lookup failed" (-1).
        long timestamp = -1;
        Cursor cur;

        SQLcreate dbHelper = new SQLcreate(context);
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            String sqlStatement = "SELECT curdate FROM fever WHERE seasons_id=" + seasons_id + " ORDER BY curdate DESC LIMIT 1";
            cur = db.rawQuery(sqlStatement, null);
            // The ORDER BY curdate DESC LIMIT 1 query yields at most one row, so a count of one
            // means the newest reading was found.
            if (cur.getCount() == 1) {
                cur.moveToFirst();
                timestamp = cur.getLong(0);
            } else {
                timestamp = 0;
            }
            cur.close();

            db.close();
        } catch (SQLiteException ex) {
            exceptionToBeThrown = ex;
        }
        return timestamp;
    }

    //      Return the first drug of a season  ( "" for no drug or on exception )
    public String seasons_getdrugname(long seasons_id) {
        String drugname = "";

        SQLcreate dbHelper = new SQLcreate(context);
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            // The inner join drops the row when medicine1_id matches no medicine, which leaves
            // drugname as "".
            String sqlStatement = "SELECT m.name,s.medicine1_id FROM seasons AS s INNER JOIN medicines AS m ON s.medicine1_id=m._id WHERE s._id="+seasons_id;
            Cursor cur = db.rawQuery(sqlStatement, null);
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                // A medicine id of 1 or lower counts as no drug chosen. The same convention
                // appears in getmedicfromseason (medicine1_id>1) and getfirstalarm
                // (medicineN_id!=1), so medicines row 1 acts as the empty choice.
                if (cur.getLong(1) > 1) {           // a drug is selected
                    drugname = cur.getString(0);
                }
            }
            cur.close();

            db.close();
        } catch (SQLiteException ex) {
            exceptionToBeThrown = ex;
        }

        return drugname;
    }

    ///////////////////////////// routines for fever
    //      Select a fever's record
    public FEVREC fever_getrecord(long _id) {
		SQLiteDatabase db;
		SQLcreate dbHelper = new SQLcreate(context);
        FEVREC fevrec = null;
        FEVREC returnrec = null;
        String sqlStatement;
        Cursor cur;

		try {
			db = dbHelper.getReadableDatabase();
			// Same single-row pattern as subject_getrecord. A failure returns null at once with
			// the exception kept, instead of falling through to return returnrec.
			sqlStatement = "SELECT * FROM fever WHERE _id = '" + _id + "'";
            cur = db.rawQuery(sqlStatement, null);
			
            if (cur.getCount() == 1) {
            	cur.moveToFirst();
            	fevrec = new FEVREC(cur);
            	returnrec = fevrec;
            }
            cur.close();
            db.close();
		} catch (SQLiteException e)	{
			exceptionToBeThrown = e;
            return null;
		}
		return returnrec;
	}


	////////////////////////////  routines for medicines
	//		Check if there is at least one medicine record
	public boolean medic_hasrecs() {
		// Returns true when at least one visible (showinpage=1) medicine exists. A failed query
		// returns false, with the exception kept for the caller to inspect.
		SQLcreate dbHelper = new SQLcreate(context);
		SQLiteDatabase db;
		boolean bret = false;

		try {
			db = dbHelper.getReadableDatabase();
			String sqlStatement = "SELECT _id FROM medicines WHERE showinpage=1";

			Cursor cur = db.rawQuery(sqlStatement, null);
			if (cur.getCount() >= 1)
				bret = true;
			else
				bret = false;

			cur.close();
			db.close();
		}
		catch (SQLiteException e) {
			exceptionToBeThrown = e;
			return bret;
		}
		return bret;
	}

	//      Select a medicine's record
	public MEDICREC medic_getrecord(long _id) {
		SQLiteDatabase db;
		SQLcreate dbHelper = new SQLcreate(context);
        MEDICREC medicrec = null;
        MEDICREC returnrec = null;
        String sqlStatement;
        Cursor cur;

		try {
			db = dbHelper.getReadableDatabase();
			// Exactly one matching row builds a MEDICREC. Otherwise the result is null, and a
			// thrown query also returns null with the exception stored.
			sqlStatement = "SELECT * FROM medicines WHERE _id = " + _id;
            cur = db.rawQuery(sqlStatement, null);
			
            if (cur.getCount() == 1) {
            	cur.moveToFirst();
            	medicrec = new MEDICREC(cur);
            	returnrec = medicrec;
            }
            cur.close();
            db.close();
		} catch (SQLiteException e)	{
			exceptionToBeThrown = e;
            return null;
		}
		return returnrec;
	}

    ////////////////////////////  routines for alarms
    public ALARMREC alarms_getrecord(long _id) {
        // Fetches one alarm row by id into an ALARMREC. The result is null both when the id
        // matches no row and when the query throws.
        SQLcreate dbHelper = new SQLcreate(context);
        SQLiteDatabase db;
        ALARMREC alarmrec = null;
        ALARMREC returnrec = null;
        try {
            db = dbHelper.getReadableDatabase();
            String sqlStatement = "SELECT * FROM alarms WHERE _id = " + _id;
            Cursor cur = db.rawQuery(sqlStatement, null);

            if (cur.getCount() == 1) {
                cur.moveToFirst();
                alarmrec = new ALARMREC(cur);
                returnrec = alarmrec;
            }
            cur.close();
            db.close();
        } catch (SQLiteException e) {
            exceptionToBeThrown = e;
            return null;
        }
        return returnrec;
    }

    //      Insert a new alarms ( returns the _id )
    public long alarms_insert(ALARMREC alarmrec) {
        SQLiteDatabase db;
        long ret;

        SQLcreate dbHelper = new SQLcreate(context);
        // The connection is opened outside the try, so a failure to open propagates to the caller,
        // while a failed insert is reported as -1 with the exception kept.
        db = dbHelper.getWritableDatabase();
        try {
            ret = db.insertOrThrow("alarms", null, alarmrec.alarmrecput(false));
        } catch (SQLiteException ex) {
            exceptionToBeThrown = ex;
            ret = -1;
        }
        db.close();
        return ret;
    }

    ////////////////////////////  routines for medicine helpers
    //		Create a list with all the medicines that start with prefix char
    public ArrayList<MEDPROPS> helpers_select(int tableid, String prefix) {
        // Builds the suggestion list for a typed medicine name. The list ends with a marker entry
        // whose _id tells whether the typed text equals one of the returned names.
        ArrayList<MEDPROPS> list = new ArrayList<MEDPROPS>();
        MEDPROPS helper;
        boolean foundtheSame = false;
        SQLcreate dbHelper = new SQLcreate(context);
        boolean noitems = false;
        Cursor cur;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sqlStatement = "";
            String[] selectionArgs = null;
            // Only DEFINES.SELECTMEDICINE produces a query here; sqlStatement and selectionArgs
            // keep their initial values for any other tableid.
            if (tableid == DEFINES.SELECTMEDICINE) {
                if (prefix.isEmpty()) {
                    // With nothing typed yet, the three most popular visible medicines are
                    // offered.
                    sqlStatement = "SELECT _id,name,dosi FROM medicines WHERE showinpage=1 ORDER BY popularity DESC LIMIT 3";
                } else {
                    // The prefix is bound as an argument with "%" appended, so "Par" matches names
                    // starting with "Par". SQLite's LIKE ignores ASCII case by default, and at
                    // most four names come back, sorted by name.
                    sqlStatement = "SELECT _id,name,dosi FROM medicines WHERE showinpage=1 AND name LIKE ? ORDER BY name,popularity DESC LIMIT 4";
                    selectionArgs = new String[]{prefix + "%"};
                }
            }
            cur = db.rawQuery(sqlStatement, selectionArgs);
            if (cur == null || cur.getCount() <= 0) {
                noitems = true;
            } else {
                cur.moveToFirst();
                do {
                    helper = new MEDPROPS(cur);
                    // This equality test is case-sensitive while LIKE is not: typing "aspirin" can
                    // return "Aspirin" without setting foundtheSame.
                    if (prefix.equals(helper.getName())) {
                        foundtheSame = true;
                    }
                    list.add(helper);
                } while (cur.moveToNext());
                // The marker MEDPROPS carries no name. Its _id is 1 when a returned name equals
                // the prefix exactly and 0 otherwise. Example: prefix "Aspirin" with rows
                // "Aspirin" and "Aspirin C" gives a marker with _id 1.
                helper = new MEDPROPS();
                if (foundtheSame) {
                    helper.set_id(1);
                }
                else {
                    helper.set_id(0);
                }
                list.add(helper);
            }
            cur.close();
            db.close();
        } catch (SQLiteException e)	{
            exceptionToBeThrown = e;
            return null;
        } catch (Exception e) {
            exceptionToBeThrown = e;
            return null;
        }
        // A non-null result holds at least one real row plus the trailing marker, so it never has
        // fewer than two entries.
        if (noitems) {
            return null;
        } else {
            return list;
        }
    }

    ///////////////////////////// routines for main  page
    //      insert the medicine to database and returns the _id (or the _id of an existing medicine with the same name)
    public long medicine_insert(MEDICREC medicrec) {
        SQLiteDatabase db;
        SQLcreate dbHelper = new SQLcreate(context);
        try {
            db = dbHelper.getWritableDatabase();
            // The name is bound through a selection argument, so quotes or other special
            // characters in it cannot change the statement.
            String sqlStatement = "SELECT _id FROM medicines WHERE name =?";
            Cursor cur = db.rawQuery(sqlStatement, new String[]{String.valueOf(medicrec.getName())});
            // Only a single existing row with that name returns its id. No rows, and also more
            // than one row, go on to the insert.
            if (cur != null && cur.getCount() == 1) {
                cur.moveToFirst();
                long ret = cur.getLong(0);
                cur.close();
                db.close();
                return ret;
            } else {
                cur.close();
                long ret = db.insertOrThrow("medicines", null, medicrec.medrecput());
                db.close();
                return ret;
            }
        } catch (SQLiteException ex) {
            // A SQLite failure falls through to the final return -1, giving the same result as the
            // generic catch below.
            exceptionToBeThrown = ex;
        } catch (Exception e) {
            exceptionToBeThrown = e;
            return -1;
        }
        return -1;
    }

    //      Get the medicine of the current season
    public String[] getmedicfromseason(long subject_id) {
        // The result pair holds the medicine id as text and its name; both stay "" when nothing
        // matches or the query fails.
        SQLiteDatabase db;
        SQLcreate dbHelper = new SQLcreate(context);
        String[] ret = {"",""};
        String sqlStatement;
        Cursor cur;

        try {
            db = dbHelper.getReadableDatabase();
            // Joins the subject's unexpired season to its first medicine slot, and only when that
            // slot holds a real medicine (id above 1).
            sqlStatement = "SELECT m._id,m.name FROM seasons AS s INNER JOIN medicines AS m ON m._id=s.medicine1_id WHERE s.subject_id = "
                    +subject_id + " AND s.expired=0 AND s.medicine1_id>1";
            cur = db.rawQuery(sqlStatement, null);
            // Any row count other than one leaves both strings empty.
            if(cur.getCount() ==1) {              // It shouldn't be other record
                cur.moveToFirst();
                ret[0] = String.valueOf(cur.getLong(0));
                ret[1] = cur.getString(1);
            }
            cur.close();
            db.close();
        } catch (SQLiteException e) {
            exceptionToBeThrown = e;
        }
        return ret;
    }

    //////////////////////////////////////// routines for alarms  in main activity
    //      Get the next coming alarm (ret[0]=medicine_id ret[1]=curdate
    // ret[2]=alert text, or the medicine note when a medicine is set, ret[3]=beep)
    public String[] getfirstalarm(long subject_id) {
        SQLiteDatabase db;
        SQLcreate dbHelper = new SQLcreate(context);
        // Returned unchanged when no upcoming alarm is found or a query fails: medicine id "-1",
        // time "0", no text, beep "0".
        String[] ret = {"-1","0","","0"};
        String sqlStatement;
        Cursor cur;
        ArrayList<FIRSTALARMPROPS> allalarms = new ArrayList<FIRSTALARMPROPS>();
        ArrayList<FIRSTALARMPROPS> myalarms = new ArrayList<FIRSTALARMPROPS>();
        FIRSTALARMPROPS firstalarmprops;
        library lib = new library(context);
        String[] strhours;
        String[] strdayhours;
        Calendar cal;

        try {
            db = dbHelper.getReadableDatabase();

            // Collects the alarm of the first medicine slot of each unexpired season whose
            // medicine slots have an alarm switched on. The select order matches what
            // FIRSTALARMPROPS reads: the literal 0 lands in curdate and m._id in medicine_id.
            sqlStatement = "SELECT 0,m._id,a.dayhours,a.weekdays,a.beep,a.alerttext FROM seasons AS s INNER JOIN medicines AS m ON s.medicine1_id=m._id " +
                    "INNER JOIN alarms as a ON a._id=m.alarm_id WHERE s.expired=0 AND ((s.medicine1_id!=1 AND s.alarm1=1) OR (s.medicine2_id!=1 AND s.alarm2=1) " +
                    "OR (s.medicine3_id!=1 AND s.alarm3=1)) ";
            cur = db.rawQuery(sqlStatement, null);
            if(cur.getCount() >= 1) {
                // weekdays = 1,0,0,0,1,0,0
                cur.moveToFirst();
                do {
                    firstalarmprops = new FIRSTALARMPROPS(cur);
                    allalarms.add(firstalarmprops);                 // add the base data
                } while (cur.moveToNext());
            }
            cur.close();

            // Adds the two fixed alarm rows, _id 1 and 2, when they are active. Their _id goes
            // into curdate, and the literal 1 becomes medicine_id, which the final step treats as
            // "no medicine" so their alert text is shown.
            sqlStatement = "SELECT _id,1,dayhours,weekdays,beep,alerttext FROM alarms WHERE isactive=1 AND (_id=1 OR _id=2)";
            cur = db.rawQuery(sqlStatement, null);
            if(cur.getCount() >= 1) {
                cur.moveToFirst();
                do {                                    // the alarm's _id is read into curdate: 1 is the hourly alert
                    firstalarmprops = new FIRSTALARMPROPS(cur);
                    // DEFINES.ALARMSHOURLY picks the hourly-alert text; the other fixed row gets
                    // the custom-alert text. curdate is then reset to 0 because it only carried
                    // the id.
                    if (firstalarmprops.getCurdate() == DEFINES.ALARMSHOURLY) {
                        firstalarmprops.setAlerttext(context.getResources().getString(R.string.IDS_HOURLYALERT));
                    } else {
                        firstalarmprops.setAlerttext(context.getResources().getString(R.string.IDS_CUSTOMALERT));
                    }
                    firstalarmprops.setCurdate(0);
                    allalarms.add(firstalarmprops);                 // add the base data
                } while (cur.moveToNext());
            }
            cur.close();

            if (allalarms.size() > 0) {
                for (int i=0;i<allalarms.size(); i++) {
                    // Each base alarm is expanded by getweekdaysalarms into one entry per enabled
                    // weekday within the next seven days, each holding that day's timestamp in
                    // curdate.
                    ArrayList<FIRSTALARMPROPS> tmp = getweekdaysalarms(allalarms.get(i));
                    for (int j=0;j<tmp.size();j++) {
                        myalarms.add(tmp.get(j));
                    }
                }
            }
            allalarms.clear();
            // Collections.sort uses FIRSTALARMPROPS' own ordering; the scan below takes the first
            // accepted day in that order as the earliest.
            Collections.sort(myalarms);
            // mycurdate stays 0 until a day with a time still ahead of now is found. After that,
            // further entries for the same day are collected if they also pass, and the first
            // entry for a different day ends the scan.
            long mycurdate=0;
            for (int i=0; i<myalarms.size();i++) {                  // pick the firsts non - zero curdates of all alarms
                if (mycurdate != myalarms.get(i).getCurdate()) {
                    if (mycurdate == 0) {                   // first alarm at dates
                        // Entries for days whose listed times are all already past the current
                        // clock time are skipped while no day has been accepted yet.
                        if (hasalarmafter(lib.longtodate(myalarms.get(i).getCurdate()), myalarms.get(i).getDayhours()) == true) {
                            allalarms.add(myalarms.get(i));
                            mycurdate = myalarms.get(i).getCurdate();
                        }
                    }
                    else {
                        // Once one day has been accepted, any later day is ignored, so at most one
                        // day's alarms go on to the time expansion.
                        break;
                    }
                }
                else {
                    // Another alarm on the accepted day joins the list only if it, too, has a time
                    // left after now.
                    if (hasalarmafter(lib.longtodate(myalarms.get(i).getCurdate()), myalarms.get(i).getDayhours()) == true) {
                        allalarms.add(myalarms.get(i));
                    }
                }
            }

            myalarms.clear();

            for (int i=0; i<allalarms.size(); i++) {             // get all alarms that will come
                // Turns each chosen alarm's dayhours into concrete timestamps on its day. The same
                // two layouts as in hasalarmafter are told apart by the length of the first
                // element.
                strdayhours = allalarms.get(i).getDayhours().split(",");
                cal = lib.longtodate(allalarms.get(i).getCurdate());
                for (int j = 0; j < strdayhours.length; j++) {
                    // Clock layout example: "08:00,20:30" adds two entries, at 08:00 and 20:30 of
                    // that day. Elements of one character or less are skipped in this layout.
                    if (strdayhours.length < 1 || strdayhours[0].length() != 1) {
                        if (strdayhours[j].length() > 1) {
                            strhours = strdayhours[j].split(":");
                            // A fresh Calendar is taken for each clock time, so hour and minute
                            // both come from the "H:M" text.
                            cal = lib.longtodate(allalarms.get(i).getCurdate());               // calculate the curdate from hours
                            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strhours[0]));
                            cal.set(Calendar.MINUTE, Integer.parseInt(strhours[1]));
                            firstalarmprops = new FIRSTALARMPROPS();
                            firstalarmprops.setCurdate(lib.datetolong(cal));
                            firstalarmprops.setMedicine_id(allalarms.get(i).getMedicine_id());
                            firstalarmprops.setBeep((byte) allalarms.get(i).getBeep());
                            firstalarmprops.setAlerttext(allalarms.get(i).getAlerttext());
                            myalarms.add(firstalarmprops);                 // add the substitute alarm data
                        }
                    } else {
                        if (strdayhours[j].equals("1")) {           // calculate the correct hour
                            // Flag layout example: a "1" at index 9 of the 24 flags sets hour 9.
                            // The same Calendar is reused across flags, so the minute stays the
                            // one taken from the day timestamp.
                            cal.set(Calendar.HOUR_OF_DAY, j);
                            firstalarmprops = new FIRSTALARMPROPS();
                            firstalarmprops.setCurdate(lib.datetolong(cal));
                            firstalarmprops.setMedicine_id(allalarms.get(i).getMedicine_id());
                            firstalarmprops.setBeep((byte) allalarms.get(i).getBeep());
                            firstalarmprops.setAlerttext(allalarms.get(i).getAlerttext());
                            myalarms.add(firstalarmprops);                 // add the substitute alarm data
                        }
                    }
                }
            }

            // After re-sorting, the first entry later than now wins. Entries equal to the current
            // millisecond are skipped because the test is strictly greater.
            Collections.sort(myalarms);
            Calendar nowcal = Calendar.getInstance();

            for (int i=0;i<myalarms.size();i++) {
                if (myalarms.get(i).getCurdate() > lib.datetolong(nowcal)) {
                    ret[0] = String.valueOf(myalarms.get(i).getMedicine_id());
                    ret[1] = String.valueOf(myalarms.get(i).getCurdate());
                    // A real medicine (id above 1) shows the generic medicine-note text; the fixed
                    // alarms and slots with medicine id 1 show their own alert text.
                    if (myalarms.get(i).getMedicine_id() > 1) {
                        ret[2] = context.getResources().getString(R.string.IDS_MEDICINENOTE);
                    }
                    else {
                        ret[2] = myalarms.get(i).getAlerttext();
                    }
                    ret[3] = String.valueOf(myalarms.get(i).getBeep());
                    break;
                }
            }
            db.close();
        } catch (SQLiteException e) {
            exceptionToBeThrown = e;
        }
        return ret;
    }

    // check timeline if alarms from a day will occur later from the current time on the current day
    private boolean hasalarmafter(Calendar cal, String dayhours) {
        // Returns true if any time in dayhours, placed on cal's day, falls after the current
        // minute. The same two layouts as in getfirstalarm are accepted: "H:M" entries, or
        // single-character hour flags indexed 0 to 23.
        String[] strdayhours = dayhours.split(",");
        String[] strhours;
        Calendar currcal = Calendar.getInstance();
        currcal.set(Calendar.SECOND, 0); currcal.set(Calendar.MILLISECOND, 0);
        // Moving cal to the current clock time on its own day means a later day passes as soon as
        // any time is listed, while the current day passes only with a time after now.
        cal.set(Calendar.HOUR_OF_DAY, currcal.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, currcal.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, 0); cal.set(Calendar.MILLISECOND, 0);

        for (int j=0; j<strdayhours.length; j++) {
            // split(",") on "" gives one empty element, so an empty dayhours takes this branch,
            // parses nothing and returns false.
            if (strdayhours.length < 1 || strdayhours[0].length() != 1) {
                if (strdayhours[j].length() > 1) {
                    strhours = strdayhours[j].split(":");
                    cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strhours[0]));
                    cal.set(Calendar.MINUTE, Integer.parseInt(strhours[1]));
                    if (cal.getTimeInMillis() > currcal.getTimeInMillis()) {
                        return true;
                    }
                }
            }
            else {
                if (strdayhours[j].equals("1")) {           // calculate the correct hour
                    // Example at 14:30: a "1" at index 15 gives 15:30 today and passes; index 14
                    // gives 14:30, which fails because the comparison is strictly greater and the
                    // minute stays at the current one.
                    cal.set(Calendar.HOUR_OF_DAY, j);
                    if (cal.getTimeInMillis() > currcal.getTimeInMillis()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // create a list that has a medicine of alarm for the working days of the week of the alarm
    private ArrayList<FIRSTALARMPROPS> getweekdaysalarms(FIRSTALARMPROPS alarmprops) {
        // Expands one alarm into entries for the days of the coming week whose weekday flag is
        // "1", with the current day as offset 0. Entries are returned sorted.
        ArrayList<FIRSTALARMPROPS> myalarm = new ArrayList<>();         // create on empty array
        Calendar today = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so pos runs from 0 to 6 and matches the index
        // into the seven weekday flags.
        int pos = today.get(Calendar.DAY_OF_WEEK) - 1;              //0 for sunday
        today.set(Calendar.HOUR,0); today.set(Calendar.MINUTE,0);today.set(Calendar.SECOND,0);today.set(Calendar.MILLISECOND,0);

        FIRSTALARMPROPS alarmpropsin;
        // weekdays needs at least seven comma-separated entries. Fewer throw
        // ArrayIndexOutOfBoundsException, which getfirstalarm's SQLiteException catch does not
        // cover.
        String[] strdays = alarmprops.getWeekdays().split(",");
        int offset=0;
        library lb = new library(context);

        // t counts exactly seven steps. i runs from pos up to 6, then wraps to 0 and continues up
        // to pos-1, so each weekday is visited once.
        for (int i=pos, t=0; t<7; t++, i++) {
            if (i >= 7) {
                offset = 7 - pos;
                i = 0;
            }
            if (strdays[i].equals("1")) {
                alarmpropsin= new FIRSTALARMPROPS();
                // Each entry clones the base Calendar so that adding days does not shift the next
                // entry's date.
                Calendar cal = (Calendar) today.clone();
                // Example: today is Wednesday (pos 3) and the flags are "1,0,0,0,1,0,0". Thursday,
                // at i=4, gets 1 day ahead. After the wrap, offset is 7-3=4, so Sunday (i=0) gets
                // 4+0=4 days ahead.
                int daysahead = (i-pos);
                if (daysahead < 0) {
                    daysahead = offset + i;
                }
                cal.add(Calendar.DATE, daysahead);
                alarmpropsin.setCurdate(lb.datetolong(cal));
                alarmpropsin.setDayhours(alarmprops.getDayhours());                   // add the substitute alarm data
                alarmpropsin.setMedicine_id(alarmprops.getMedicine_id());
                alarmpropsin.setBeep((byte)alarmprops.getBeep());
                alarmpropsin.setAlerttext(alarmprops.getAlerttext());
                myalarm.add(alarmpropsin);
            }
        }
        Collections.sort(myalarm);
        return myalarm;
    }

    ///////////////////////////////////////////////// routines for popularity
    //      Increase the popularity of a record ( obj[0]=_id, obj[1]=table id )
    public class addpopularity extends AsyncTask<Object, Void, Long> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Long doInBackground(Object... obj) {
            // The arguments must be a boxed Long id and then an Integer table id, in that order;
            // any other types throw ClassCastException on the background thread.
            long _id = (Long) obj[0];
            int tableid = (Integer) obj[1];
            // Only DEFINES.SELECTMEDICINE maps to a table name; for any other id the name stays
            // empty and the UPDATE below cannot compile, so it ends in the catch.
            String tablename = tableid != DEFINES.SELECTMEDICINE ? "" : "medicines";

            SQLcreate dbHelper = new SQLcreate(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            String sqlStatement = "SELECT popularity FROM medicines WHERE _id=" + _id;
            Cursor cur = db.rawQuery(sqlStatement, null);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                cur.getInt(0);
            }
            if (cur != null) {
                cur.close();
            }
            try {
                // The increment happens inside SQLite as popularity+1, so the new count does not
                // depend on the value selected above.
                sqlStatement = "UPDATE " + tablename + " SET popularity=popularity+1 WHERE _id=" + _id;
                db.compileStatement(sqlStatement).executeUpdateDelete();
            } catch (SQLiteException ex) {
                exceptionToBeThrown = ex;
            }
            db.close();
            return 0L;
        }

        @Override
        protected void onPostExecute(Long iret) {
            super.onPostExecute(iret);
            // onPostExecute runs on the UI thread, which is the only place this task can show the
            // dialog.
            if (exceptionToBeThrown != null) {
                showexceptiondlg("");
            }
        }
    }

    ///////////////////////////////////////////////// routines for alarms
    public class alarms_correct extends AsyncTask<Object, Void, Long> {
        /**
         * Raises the Globals iamsaving flag until onPostExecute clears it. AsyncTask runs
         * onCancelled instead of onPostExecute for a cancelled task, so a cancelled run leaves the
         * flag set.
         */
        @Override
        protected void onPreExecute() {
            ((Globals) ((Activity) context).getApplication()).setIamsaving(true);
        }

        @Override
        protected Long doInBackground(Object... obj) {
            ALARMREC alarmrec = (ALARMREC) obj[0];
            long iret;

            SQLcreate dbHelper = new SQLcreate(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                String strfilter = "_id=" + alarmrec.get_id();
                // iret is the number of rows changed, 0 when no alarm has that _id, or -1 after a
                // failure.
                iret = db.update("alarms", alarmrec.alarmrecput(false), strfilter, null);
            } catch (SQLiteException ex) {
                iret = -1;
                exceptionToBeThrown = ex;
            }
            db.close();
            return iret;
        }

        @Override
        protected void onPostExecute(Long iret) {
            super.onPostExecute(iret);
            ((Globals) ((Activity) context).getApplication()).setIamsaving(false);
            if (exceptionToBeThrown != null) {
                showexceptiondlg("");
            }
        }
    }

    public class alarms_insert extends AsyncTask<Object, Void, Long> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Long doInBackground(Object... obj) {
            ALARMREC alarmrec = (ALARMREC) obj[0];
            long iret;

            SQLcreate dbHelper = new SQLcreate(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                // insertOrThrow reports failure by throwing, so iret is either the new row id or
                // the -1 set in the catch.
                iret = db.insertOrThrow("alarms", null, alarmrec.alarmrecput(false));
            } catch (SQLiteException ex) {
                iret = -1;
                exceptionToBeThrown = ex;
            }
            db.close();
            return iret;
        }

        @Override
        protected void onPostExecute(Long iret) {
            super.onPostExecute(iret);
            if (exceptionToBeThrown != null) {
                showexceptiondlg("");
            } else if (iret == -1) {
                Toast.makeText(context, context.getResources().getString(R.string.ERR_UPDATEDATAFAILED),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    ///////////////////////////////////////////////// routines for medicines
    public class medic_getrecs extends AsyncTask<Object, Void, ArrayList<MEDPROPS>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<MEDPROPS> doInBackground(Object... obj) {
			// obj[0] must be a Boolean. When true, hidden medicines (showinpage=0) are listed as
			// well, sorted by name.
			boolean hiddenToo = (boolean) obj[0];

            ArrayList<MEDPROPS> list = new ArrayList<MEDPROPS>();
            MEDPROPS medprops;

            SQLcreate dbHelper = new SQLcreate(context);
            Cursor cur;

            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                String sqlStatement;

				if (hiddenToo) {
					sqlStatement = "SELECT _id,name,dosi FROM medicines ORDER BY name";
				} else {
					sqlStatement = "SELECT _id,name,dosi FROM medicines WHERE showinpage=1 ORDER BY name";
				}
                cur = db.rawQuery(sqlStatement, null);
                if (cur != null && cur.getCount() > 0) {
                    cur.moveToFirst();
                    do {
                        medprops = new MEDPROPS(cur);
                        list.add(medprops);
                    } while (cur.moveToNext());
                }
                if (cur != null) {
                    cur.close();
                }
                db.close();
            } catch (SQLiteException e) {
                // This failure is not stored in exceptionToBeThrown, so the list screen just
                // receives null without an error dialog.
                return null;
            }
            // An empty table also becomes null, so updatelist sees the same value for "nothing to
            // show" and "load failed".
            if (list.size() == 0) {
                list = null;
			}
            return list;
        }

        /**
         * context must be a medlistActivity here, or this cast throws on the UI thread.
         */
        @Override
        protected void onPostExecute(ArrayList<MEDPROPS> list) {
            ((medlistActivity) context).updatelist(list);
            super.onPostExecute(list);
        }
    }

    public class medic_insert extends AsyncTask<Object, Void, Long> {
		long iret;
		private boolean finishactivity;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Long doInBackground(Object... obj) {
            MEDICREC medicrec = (MEDICREC) obj[0];
			// finishactivity is written on the background thread and read in onPostExecute;
			// AsyncTask's hand-off makes the value written here visible there.
			finishactivity = (boolean) obj[1];
			SQLiteDatabase db;

			SQLcreate dbHelper = new SQLcreate(context);
			db = dbHelper.getWritableDatabase();
			try {
				iret = db.insertOrThrow("medicines", null, medicrec.medrecput());
			} catch (SQLiteException ex) {
				iret = -1;
				exceptionToBeThrown = ex;
			}
			db.close();
            return iret;
        }
		
        @Override
        protected void onPostExecute(Long iret) {
			if(exceptionToBeThrown != null) {
				showexceptiondlg("");
			}
            else {
                if (iret == -2) {
                    Toast.makeText(context, context.getResources().getString(R.string.ERR_UPDATEDATAFAILED),
							Toast.LENGTH_SHORT).show();
                }
            }
			// finishme's second argument is true only when the insert returned a row id above 0.
			if (finishactivity) {
				((mededitActivity) context).finishme(true, iret > 0);
			}
			super.onPostExecute(iret);
        }
    }

    public class medic_correct extends AsyncTask<Object, Void, Long> {
		private boolean finishactivity;

        @Override
        protected void onPreExecute() {
            ((Globals) ((Activity) context).getApplication()).
                    setIamsaving(true);
        }

        @Override
        protected Long doInBackground(Object... obj) {
            long iret;
            MEDICREC medicrec = (MEDICREC) obj[0];
			// obj[1] must be a Boolean; it decides whether mededitActivity.finishme is called
			// afterwards.
			finishactivity = (boolean) obj[1];
            SQLcreate dbHelper = new SQLcreate(context);
            SQLiteDatabase db;

            db = dbHelper.getWritableDatabase();
            try {
                String strfilter = "_id=" + medicrec.get_id();

                // update() returns the number of rows changed, so iret > 0 in onPostExecute means
                // the medicine row existed and was rewritten.
                iret = db.update("medicines", medicrec.medrecput(), strfilter, null);
            } catch (SQLiteException ex) {
                iret = -1;
                exceptionToBeThrown = ex;
            }
            db.close();

            return iret;
        }

        @Override
        protected void onPostExecute(Long iret) {
			((Globals) ((Activity) context).getApplication()).
					setIamsaving(false);
            // An error dialog and the finishme call can both happen, so finishme receives false as
            // its second argument after a failure.
            if (exceptionToBeThrown != null) {
                showexceptiondlg("");
            }
			if (finishactivity) {
				((mededitActivity) context).finishme(true, iret > 0);
			}
			super.onPostExecute(iret);
        }
    }
	
    public class medic_delete extends AsyncTask<Object, Void, Integer> {
		int rowsafected = 0;
        private boolean finishactivity;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Object... obj) {
            // Expects a Long medicine id, a Long alarm id and a Boolean finish flag. The medicine
            // is deleted only if no season slot and no fever reading refers to it.
            long _id = (Long) obj[0];
			long alarm_id = (Long) obj[1];
			finishactivity = (boolean)obj[2];

            SQLcreate dbHelper = new SQLcreate(context);
            SQLiteDatabase db;
			SQLiteStatement deleteQuery;

            String sqlStatement;

            db = dbHelper.getWritableDatabase();
            try {
                // Any season that uses the medicine in one of its three slots blocks the delete;
                // the task then returns -1 with a placeholder exception.
                sqlStatement = "SELECT _id FROM seasons WHERE medicine1_id=" + _id + " OR medicine2_id=" + _id
                        + " OR medicine3_id=" + _id;
                Cursor cur = db.rawQuery(sqlStatement, null);
                if (cur.getCount() >0) {
                    cur.close();
                    db.close();
                    // The empty SQLiteException only makes onPostExecute take its error branch;
                    // the -1 return code picks the in-use message shown there.
                    exceptionToBeThrown = new SQLiteException();
                    return -1;                      // send as error code and handle the error upstream
                }
                cur.close();
            } catch (SQLiteException e) {
                db.close();
                exceptionToBeThrown = e;
				return -2;
            }

            try {
                // A medicine already recorded against a reading is kept, again reported as -1, so
                // no reading loses the medicine it points to.
                sqlStatement = "SELECT _id FROM fever WHERE medicine_id=" + _id;
                Cursor cur = db.rawQuery(sqlStatement, null);
                if (cur.getCount() > 0) {
                    cur.close();
                    db.close();
                    exceptionToBeThrown = new SQLiteException();
                    return -1;                      // send as error code and handle the error upstream
                }
                cur.close();
            } catch (SQLiteException e) {
                db.close();
                exceptionToBeThrown = e;
                return -2;
            }

			try {
				// The medicine and its alarm row are deleted in one transaction. rowsafected sums
				// both counts: 2 when both exist, 1 when the alarm id matches no row.
				db.beginTransaction();
				sqlStatement = "DELETE FROM medicines WHERE _id=" + _id;
				deleteQuery = db.compileStatement(sqlStatement);
				rowsafected += deleteQuery.executeUpdateDelete();

				sqlStatement = "DELETE FROM alarms WHERE _id=" + alarm_id;
				deleteQuery = db.compileStatement(sqlStatement);
				rowsafected += deleteQuery.executeUpdateDelete();

				db.setTransactionSuccessful();
			} catch (SQLiteConstraintException ex) {
				exceptionToBeThrown = ex;
				db.endTransaction();
				db.close();
				return -2;
			} catch (SQLiteException e) {
				exceptionToBeThrown = e;
				db.endTransaction();
				db.close();
				return -2;
			} finally {
				// A failure has already ended the transaction and closed the database.
				if (db.isOpen()) db.endTransaction();
			}

			db.close();
			return rowsafected;
		}

		@Override
		protected void onPostExecute(Integer iret) {
			super.onPostExecute(iret);

			if(exceptionToBeThrown != null) {
				String errorstring = "";
				if (iret == -1) {               // the medicine is still in use
					errorstring = context.getResources().getString(R.string.IDS_CANNOTSUBJDELETE);
				}
				showexceptiondlg(errorstring);
			}

			// Only a positive row count shows the deleted toast; -1 and -2 go through the dialog
			// above instead.
			if (iret > 0) {
				Toast.makeText(context, context.getResources().getString(R.string.IDS_DELETEDOK),
						Toast.LENGTH_SHORT).show();
			}
			// Both finishme flags are true only when at least one row was actually deleted.
			if (finishactivity) {
				((mededitActivity) context).finishme(iret >0, iret >0);
			}
		}
	}

    //////////////////////////////////////////// routines for fever
    public class fever_insert extends AsyncTask<Object, Void, Long> {
        /**
         * iret starts at -2 and is overwritten in doInBackground by the new row id or by -1.
         */
        long iret = -2;
        private boolean finishactivity;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Long doInBackground(Object... obj) {
            FEVREC fevrec = (FEVREC) obj[0];
            // (long) obj[1] unboxes through Long, so the subject id must be passed as a Long; an
            // Integer throws ClassCastException.
            long subject_id = (long)obj[1];
            finishactivity = (boolean) obj[2];

            SQLiteDatabase db;
            SQLcreate dbHelper = new SQLcreate(context);
            db = dbHelper.getWritableDatabase();
            // The season is chosen before the insert, on the same connection, from the reading's
            // own curdate. A reading more than newseasondays after the season's last one therefore
            // opens a new season before it is stored.
            fevrec.setSeasons_id(seasons_getactive(db, subject_id, fevrec.getCurdate()));
            try {
                iret = db.insertOrThrow("fever", null, fevrec.feverrecput());
            } catch (SQLiteException ex) {
                iret = -1;
                exceptionToBeThrown = ex;
            }
            db.close();
            return iret;
        }

        @Override
        protected void onPostExecute(Long iret) {
            if (exceptionToBeThrown != null) {
                showexceptiondlg("");
            } else {
                if (iret == -2) {
                    Toast.makeText(context, context.getResources().getString(R.string.ERR_UPDATEDATAFAILED),
                            Toast.LENGTH_SHORT).show();
                }
            }
            // context must be a fevereditActivity when finishactivity is true; finishme's second
            // argument reports whether a row id above 0 was returned.
            if (finishactivity) {
                ((fevereditActivity) context).finishme(true, iret > 0);
            }
            super.onPostExecute(iret);
        }
    }

    public class fever_correct extends AsyncTask<Object, Void, Long> {
		private boolean finishactivity;

        @Override
        protected void onPreExecute() {
            ((Globals) ((Activity) context).getApplication()).
                    setIamsaving(true);
        }

        @Override
        protected Long doInBackground(Object... obj) {
            FEVREC fevrec = (FEVREC) obj[0];
			finishactivity = (boolean) obj[1];

            long iret;
            SQLcreate dbHelper = new SQLcreate(context);
            SQLiteDatabase db;

            db = dbHelper.getWritableDatabase();
            try {
                // Rewrites the reading with that _id from the FEVREC's values; it does not call
                // seasons_getactive, so the reading keeps whatever seasons_id the record carries.
                String strfilter = "_id=" + fevrec.get_id();

                iret = db.update("fever", fevrec.feverrecput(), strfilter, null);
            } catch (SQLiteException ex) {
                iret = -1;
                exceptionToBeThrown = ex;
            }
            db.close();

            return iret;
        }

        @Override
        protected void onPostExecute(Long iret) {
            ((Globals) ((Activity) context).getApplication()).
                    setIamsaving(false);
            if (exceptionToBeThrown != null) {
                showexceptiondlg("");
            }
            if (finishactivity) {
                ((fevereditActivity) context).finishme(true, iret > 0);
            }
            super.onPostExecute(iret);
        }
    }

    public class fever_delete extends AsyncTask<Object, Void, Integer> {
		int rowsafected = 0;
        private boolean finishactivity;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Object... obj) {
            // Expects a Long reading id, a Long subject id and a Boolean finish flag.
            long _id = (long) obj[0];
            long subject_id = (long) obj[1];
			finishactivity = (boolean)obj[2];

            SQLcreate dbHelper = new SQLcreate(context);
            SQLiteDatabase db;
            String sqlStatement;
            Cursor cur;
			SQLiteStatement deleteQuery;
			// seasons_id moves through three states: the reading's season after the lookup, -1
			// when the seasons stay untouched, and otherwise the expired season to reactivate (0
			// if none is found).
			long seasons_id=0;
			// Set to the reading's season when this reading is its only one, so that season can be
			// removed along with it.
			long emptyseasons_id = 0;

			db = dbHelper.getWritableDatabase();
            try {
                // Zero or several rows leave seasons_id at 0, and then only the reading itself is
                // deleted.
                sqlStatement = "SELECT seasons_id FROM fever WHERE _id = " + _id;
                cur = db.rawQuery(sqlStatement, null);
                if (cur.getCount() == 1) {
                    cur.moveToFirst();
                    seasons_id = cur.getLong(0);
                }
                cur.close();

                if (seasons_id != 0) {                  // the fever belongs to a season
                    // Counts the other readings in the same season to decide whether the season
                    // becomes empty.
                    sqlStatement = "SELECT _id FROM fever WHERE _id != " + _id + " AND seasons_id=" + seasons_id;
                    cur = db.rawQuery(sqlStatement, null);
                    if (cur.getCount() > 0) {          // the season holds more fevers, leave the seasons as they are
                        cur.moveToFirst();
                        seasons_id = -1;
                    } else {                           // the season holds only this fever, delete it as emptyseasons_id
                        emptyseasons_id = seasons_id;
                        seasons_id = 0;
                    }
                    cur.close();
                    if (seasons_id == 0) {                // find the last olds

                        // Picks the subject's newest expired season by startdate as the one to
                        // bring back.
                        sqlStatement = "SELECT _id,startdate FROM seasons WHERE expired=1 AND subject_id=" + subject_id
                                + " ORDER BY startdate DESC LIMIT 1";
                        cur = db.rawQuery(sqlStatement, null);
                        if (cur.getCount() == 1) {
                            cur.moveToFirst();
                            seasons_id = cur.getLong(0);
                        }
                        cur.close();
                    }
                }

                // Example: season A is expired, and the active season B holds only reading X.
                // Deleting X marks A unexpired, deletes B and then X, all in this transaction. If
                // B holds more readings, or no expired season exists, only X is deleted.
                db.beginTransaction();
                if (seasons_id > 0) {                 // make the old as active and delete the active
                    String strfilter = "_id=" + seasons_id;
                    ContentValues args = new ContentValues();
                    args.put("expired", (byte) 0);
                    db.update("seasons", args, strfilter, null);

                    if (emptyseasons_id != 0) {
                        sqlStatement = "DELETE FROM seasons WHERE _id=" + emptyseasons_id;
                        deleteQuery = db.compileStatement(sqlStatement);
                        deleteQuery.executeUpdateDelete();
                    }
                }
				// The reading is deleted last, and rowsafected counts only this delete, so a
				// positive result means the reading row existed.
				sqlStatement = "DELETE FROM fever WHERE _id=" + _id;
				deleteQuery = db.compileStatement(sqlStatement);
				rowsafected += deleteQuery.executeUpdateDelete();
				db.setTransactionSuccessful();
			} catch (SQLiteConstraintException ex) {
				exceptionToBeThrown = ex;
				// -1 makes onPostExecute skip the deleted toast and pass false to finishme.
				rowsafected = -1;
			} catch (SQLiteException e) {
                exceptionToBeThrown = e;
				rowsafected = -1;
			} finally {
				// A failed lookup ends before the transaction begins.
				if (db.inTransaction()) db.endTransaction();
			}
			// Closed after the finally block, so the transaction has ended before the connection
			// is released.
			db.close();
            return rowsafected;
        }

		@Override
		protected void onPostExecute(Integer iret) {
			super.onPostExecute(iret);
			// The toast and the error dialog are independent checks; a failed run shows only the
			// dialog because rowsafected is -1.
			if (iret > 0) {
				Toast.makeText(context, context.getResources().getString(R.string.IDS_DELETEDOK), Toast.LENGTH_SHORT).show();
			}
			if (exceptionToBeThrown != null) {
				showexceptiondlg("");
			}
			if (finishactivity) {
				((fevereditActivity) context).finishme(iret >0, iret >0);
			}
        }
    }

    public class fever_getfeverrecs extends AsyncTask<Object, Void, ArrayList<FEVREC>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<FEVREC> doInBackground(Object... obj) {
			boolean first = true;
			Calendar cal, previous;

            // Expects a Long subject id, a Long season id and a Boolean. Season id 0 means the
            // subject's unexpired season; the Boolean true suppresses the day headers.
            long subject_id = (long) obj[0];
            long seasons_id = (long) obj[1];
            boolean comparewithseasons_id = (boolean) obj[2];

			library lb = new library(context);
			previous = Calendar.getInstance();

			ArrayList<FEVREC> fevrecs = new ArrayList<FEVREC>();
            FEVREC fevrec;
            SQLcreate dbHelper = new SQLcreate(context);

            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                String sqlStatement;

                // Both queries list readings newest first, which the day-header logic below relies
                // on to group readings by consecutive days.
                if (seasons_id == 0) {
                    sqlStatement = "SELECT f.* FROM fever AS f INNER JOIN seasons AS s ON f.seasons_id=s._id WHERE s.subject_id="
                            + subject_id + " AND s.expired=0 ORDER BY f.curdate DESC";
                }
                else {
                    sqlStatement = "SELECT * FROM fever WHERE seasons_id=" + seasons_id + " ORDER BY curdate DESC";
                }
                Cursor cur = db.rawQuery(sqlStatement, null);

                if (cur != null && cur.getCount() > 0) {
                    cur.moveToFirst();

                    do {
                        fevrec = new FEVREC(cur);

						// Example: two readings on one day and one on the day before, newest
						// first, give: header, reading, reading, header, reading. Each header is a
						// bare FEVREC holding only curdate.
						if (comparewithseasons_id == false) {
							if (first) {                    // a record holding only the date is added before the first fever of each day
								FEVREC tmp = new FEVREC();
								tmp.setCurdate(fevrec.getCurdate());
								fevrecs.add(tmp);
								previous = lb.longtodateonly(fevrec.getCurdate());
								first = false;
							} else {
								cal = lb.longtodateonly(fevrec.getCurdate());
								// Calendar.equals compares the instant and the calendar settings,
								// so readings share a header only when longtodateonly maps them to
								// equal Calendars.
								if (cal.equals(previous) == false) {
									FEVREC tmp = new FEVREC();
									tmp.setCurdate(fevrec.getCurdate());
									fevrecs.add(tmp);
									previous = lb.longtodateonly(fevrec.getCurdate());
								}
							}
						}
						fevrecs.add(fevrec);
					} while (cur.moveToNext());
                }
				if (cur != null) {
					cur.close();
				}
				db.close();
            } catch (SQLiteException e) {
                // A failed query gives null without storing the exception, so the fragment
                // receives null and no dialog appears.
                fevrecs = null;
            }
            return fevrecs;
        }

        @Override
        protected void onPostExecute(ArrayList<FEVREC> fevrecs) {
            // The result goes to the fragment tagged "visible_fragment"; if no such fragment is
            // attached, the records are dropped.
            android.app.FragmentManager fm = ((Activity) context).getFragmentManager();
            Fragment fragment = fm.findFragmentByTag("visible_fragment");
            if (fragment!=null) {
                ((feverlistFragment) fragment).updaterecs(fevrecs);
            }
			super.onPostExecute(fevrecs);
        }
    }
    
    public class fever_getfeverchartrecs extends AsyncTask<Object, Void, ArrayList<CHARTPROPS>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<CHARTPROPS> doInBackground(Object... obj) {
            // Expects a Long subject id and a Long season id, with the same 0 meaning as in
            // fever_getfeverrecs. The rows are read oldest first for the chart.
            long subject_id = (long) obj[0];
            long seasons_id = (long) obj[1];

			library lb = new library(context);
			Calendar previouscal = lb.longtodateonly(0);			// returns 0 date
			ArrayList<CHARTPROPS> chartprops_array = new ArrayList<CHARTPROPS>();
            CHARTPROPS chartpropsin;
            Calendar cal;
            String datestring;
			
            SQLcreate dbHelper = new SQLcreate(context);

            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                String sqlStatement;

                if (seasons_id == 0) {
                    sqlStatement = "SELECT f.fever,f.curdate,f.event FROM fever AS f INNER JOIN seasons AS s ON f.seasons_id=s._id WHERE s.subject_id="
                            + subject_id + " AND s.expired=0 ORDER BY f.curdate ASC";
                }
                else {
                    sqlStatement = "SELECT fever,curdate,event FROM fever WHERE seasons_id=" + seasons_id + " ORDER BY curdate ASC";
                }
                Cursor cur = db.rawQuery(sqlStatement, null);

                if (cur != null && cur.getCount() > 0) {
                    cur.moveToFirst();

                    do {
						// Only rows whose event column equals DEFINES.EVENT_FEVER become chart
						// points; other event kinds are skipped.
						if (cur.getShort(2) == DEFINES.EVENT_FEVER) {
							cal = lb.longtodate(cur.getLong(1));
							// The date name is added only to the first reading of each day. Later
							// readings that day get an empty date part, so their label is a
							// leading space followed by the formatted time.
							if (previouscal.equals(lb.longtodateonly(cur.getLong(1))) == false) {
								datestring = lb.calenderdatenamestostring(cal, false);
								previouscal = lb.longtodateonly(cur.getLong(1));
							} else {
								datestring = "";
							}
							// Example: the first reading of a day gives "<date name> <time>" and
							// the next one that day gives " <time>", since the format always joins
							// the two parts with a space.
							datestring = String.format("%s %s", datestring,
									lb.formattime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
							// The fever column is read as a float and paired with its label; the
							// points keep the query's oldest-first order.
							chartpropsin = new CHARTPROPS(cur.getFloat(0), datestring);
							chartprops_array.add(chartpropsin);
						}
					} while (cur.moveToNext());
                }
				if (cur != null) {
					cur.close();
				}
				db.close();
            } catch (SQLiteException e) {
                chartprops_array = null;
            }
            return chartprops_array;
        }

        /**
         * context must be a linechartActivity; it receives null when the query failed.
         */
        @Override
        protected void onPostExecute(ArrayList<CHARTPROPS> chartproprecs) {
			((linechartActivity) context).updaterecs(chartproprecs);
			super.onPostExecute(chartproprecs);
        }
    }


    //////////////////////////////////////////// routines for subjects
	public class subject_insert extends AsyncTask<Object, Void, Long> {
		long iret = -2;
		private boolean finishactivity;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Long doInBackground(Object... obj) {
			// Expects a SUBJREC and a Boolean finish flag; the row written is whatever
			// subjrecput(false) produces.
			SUBJREC subjrec = (SUBJREC) obj[0];
			finishactivity = (boolean) obj[1];

			SQLiteDatabase db;
			SQLcreate dbHelper = new SQLcreate(context);

			db = dbHelper.getWritableDatabase();
			try {
				iret = db.insertOrThrow("subjects", null, subjrec.subjrecput(false));
			} catch (SQLiteException ex) {
				iret = -1;
				exceptionToBeThrown = ex;
			}
			db.close();
			return iret;
		}

		@Override
		protected void onPostExecute(Long iret) {
			if(exceptionToBeThrown != null) {
				showexceptiondlg("");
			}
			else {
				if (iret == -2) {
					Toast.makeText(context, context.getResources().getString(R.string.ERR_UPDATEDATAFAILED), Toast.LENGTH_SHORT).show();
				}
			}
			// subjeditActivity.finishme takes a single flag, true only when the insert returned a
			// row id above 0.
			if (finishactivity) {
				((subjeditActivity) context).finishme(iret > 0);
			}

			super.onPostExecute(iret);
		}
	}

    public class subject_correct extends AsyncTask<Object, Void, Long> {
		private boolean finishactivity;

        @Override
        protected void onPreExecute() {
            ((Globals) ((Activity) context).getApplication()).setIamsaving(true);
        }

        @Override
        protected Long doInBackground(Object... obj) {
            SUBJREC subjrec = (SUBJREC) obj[0];
			finishactivity = (boolean) obj[1];
			long iret;

            SQLcreate dbHelper = new SQLcreate(context);
            SQLiteDatabase db;

            db = dbHelper.getWritableDatabase();
            try {
                String strfilter = "_id=" + subjrec.get_id();
                // iret is the number of rows changed, 0 when the _id is unknown, so
                // finishme(false) follows an update that matched nothing.
                iret = db.update("subjects", subjrec.subjrecput(false), strfilter, null);
            } catch (SQLiteException ex) {
                iret = -1;
                exceptionToBeThrown = ex;
            }
            db.close();

            return iret;
        }

        @Override
        protected void onPostExecute(Long iret) {
			((Globals) ((Activity) context).getApplication()).
					setIamsaving(false);
			if (exceptionToBeThrown != null) {
				showexceptiondlg("");
			}
			if (finishactivity) {
				((subjeditActivity) context).finishme(iret > 0);
			}
            super.onPostExecute(iret);
        }
    }
	
    public class subject_delete extends AsyncTask<Object, Void, Integer> {
		/**
		 * Starts at -1, so the early failure returns below report -1, the same code used when the
		 * subject still has seasons.
		 */
		int rowsafected = -1;
        private boolean finishactivity;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Object... obj) {
            long _id = (long) obj[0];
			finishactivity = (boolean)obj[1];

			SQLcreate dbHelper = new SQLcreate(context);
            SQLiteDatabase db;
			SQLiteStatement deleteQuery;
            String sqlStatement;

            db = dbHelper.getWritableDatabase();
            try {
                // A subject that still has any season, expired or not, is refused with -1 and a
                // placeholder exception.
                sqlStatement = "SELECT _id FROM seasons WHERE subject_id=" + _id;
                Cursor sc = db.rawQuery(sqlStatement, null);
                if (sc.getCount() >0) {
                    sc.close();
                    db.close();
                    exceptionToBeThrown = new SQLiteException();
                    return -1;                      // send as error code and handle the error upstream
                }
                sc.close();
            } catch (SQLiteException e) {
                exceptionToBeThrown = e;
				return rowsafected;
            }

			try {
				// The delete runs in a transaction. A thrown delete returns from the catch, and
				// the finally block's endTransaction then rolls it back because
				// setTransactionSuccessful was not reached.
				db.beginTransaction();
				sqlStatement = "DELETE FROM subjects WHERE _id=" + _id;
				deleteQuery = db.compileStatement(sqlStatement);
				rowsafected = deleteQuery.executeUpdateDelete();
				db.setTransactionSuccessful();
			} catch (SQLiteConstraintException ex) {
				exceptionToBeThrown = ex;
				return rowsafected;
			} catch (SQLiteException e) {
				exceptionToBeThrown = e;
				return rowsafected;
			} finally {
				db.endTransaction();
			}
			db.close();

			return rowsafected;
		}

		@Override
		protected void onPostExecute(Integer iret) {
			super.onPostExecute(iret);

			if(exceptionToBeThrown != null) {
				String errorstring = "";
				if (iret == -1) {               // the subject still has seasons
					errorstring = context.getResources().getString(R.string.IDS_CANNOTSUBJDELETE);
				}
				showexceptiondlg(errorstring);
			}

			if (iret > 0) {
				Toast.makeText(context, context.getResources().getString(R.string.IDS_DELETEDOK), Toast.LENGTH_SHORT).show();
			}
			if (finishactivity) {
				((subjeditActivity) context).finishme(iret >0);
			}
        }
    }

    //////////////////////////////////////////// routines for seasons
	public class seasons_insert extends AsyncTask<Object, Void, Long> {
		/**
		 * Starts at -2 and is replaced by the new season's row id, or by -1 on failure.
		 */
		long iret = -2;
		private boolean finishactivity;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Long doInBackground(Object... obj) {
			SEASREC seasrec = (SEASREC) obj[0];
			finishactivity = (boolean) obj[1];

			SQLiteDatabase db;
			SQLcreate dbHelper = new SQLcreate(context);

			db = dbHelper.getWritableDatabase();
			try {
				// Expires the subject's current season (the first unexpired row) before inserting,
				// so on success the new season becomes the only unexpired one.
				String sqlStatement = "SELECT _id FROM seasons WHERE subject_id = " + seasrec.getSubject_id()
						+ " AND expired=0";
				Cursor cur = db.rawQuery(sqlStatement, null);
				if (cur.getCount() >=1) {
					cur.moveToFirst();
					long _id = cur.getLong(0);

					String strfilter = "_id=" + _id;
					ContentValues args = new ContentValues();
					args.put("expired", (byte) 1);
					db.update("seasons", args, strfilter, null);
				}
				cur.close();
				// The new season is inserted from seasonrecput(false); whether it is stored as
				// unexpired depends on the SEASREC passed in.
				iret = db.insertOrThrow("seasons", null, seasrec.seasonrecput(false));
			} catch (SQLiteException ex) {
				iret = -1;
				exceptionToBeThrown = ex;
			}
			db.close();
			return iret;
		}

		@Override
		protected void onPostExecute(Long iret) {
			if(exceptionToBeThrown != null) {
				showexceptiondlg("");
			}
			else {
				if (iret == -2) {
					Toast.makeText(context, context.getResources().getString(R.string.ERR_UPDATEDATAFAILED), Toast.LENGTH_SHORT).show();
				}
			}
			// context must be a seasonsActivity when finishactivity is true.
			if (finishactivity) {
				((seasonsActivity) context).finishme(true, iret > 0);
			}

			super.onPostExecute(iret);
		}
	}

    public class seasons_correct extends AsyncTask<Object, Void, Long> {
		private boolean finishactivity;

        @Override
        protected void onPreExecute() {
            ((Globals) ((Activity) context).getApplication()).setIamsaving(true);
        }

        @Override
        protected Long doInBackground(Object... obj) {
            SEASREC seasrec = (SEASREC) obj[0];
			finishactivity = (boolean) obj[1];

			// update()'s row count is not used; iret is preset to the season's own id, so a
			// positive id counts as success unless the catch replaces it with -1.
			long iret = seasrec.get_id();

            SQLcreate dbHelper = new SQLcreate(context);
            SQLiteDatabase db;

            db = dbHelper.getWritableDatabase();
            try {
                String strfilter = "_id=" + seasrec.get_id();
                db.update("seasons", seasrec.seasonrecput(false), strfilter, null);
            } catch (SQLiteException ex) {
                iret = -1;
                exceptionToBeThrown = ex;
            }
            db.close();

            return iret;
        }

        @Override
        protected void onPostExecute(Long iret) {
			((Globals) ((Activity) context).getApplication()).
					setIamsaving(false);
			if (exceptionToBeThrown != null) {
				showexceptiondlg("");
			}
			if (finishactivity) {
				((seasonsActivity) context).finishme(true, iret > 0);
			}
            super.onPostExecute(iret);
        }
    }

	public class seasons_delete extends AsyncTask<Object, Void, Integer> {
		int rowsafected = 0;
		private boolean finishactivity;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Object... obj) {
			long _id = (long) obj[0];
			long subject_id = (long) obj[1];
			finishactivity = (boolean)obj[2];

			SQLcreate dbHelper = new SQLcreate(context);
			SQLiteDatabase db;
			SQLiteStatement deleteQuery;
			String sqlStatement;
			Cursor cur;

			db = dbHelper.getWritableDatabase();
			try {
				// A season that still holds readings is refused with -1 and the "season has
				// readings" message.
				sqlStatement = "SELECT _id FROM fever WHERE seasons_id=" + _id;
				cur = db.rawQuery(sqlStatement, null);
				if (cur.getCount() > 0) {
                    cur.close();
                    db.close();
					exceptionToBeThrown = new SQLiteException();
					return -1;                      // send as error code and handle the error upstream
				}
                cur.close();
			} catch (SQLiteException e) {
				exceptionToBeThrown = e;
				return rowsafected;
			}

            try {
                // COUNT without GROUP BY always yields exactly one row, which is why moveToFirst
                // and getInt need no row check.
                sqlStatement = "SELECT COUNT(_id) FROM seasons WHERE subject_id="+subject_id;
                cur = db.rawQuery(sqlStatement, null);
				cur.moveToFirst();
				int icount = cur.getInt(0);
                cur.close();
				// Example: a subject with one season gets -2 and the "cannot delete current
				// season" message, so every subject keeps at least one season.
				if (icount <=1) {
                    db.close();
                    exceptionToBeThrown = new SQLiteException();
					return -2;
				}
            } catch (SQLiteException e) {
                exceptionToBeThrown = e;
                return rowsafected;
            }

			// The delete and the reactivation below share one transaction; returning from a catch
			// leaves it unmarked, so the finally block's endTransaction rolls both back.
			try {
				db.beginTransaction();
                sqlStatement = "DELETE FROM seasons WHERE _id=" + _id;
				deleteQuery = db.compileStatement(sqlStatement);
				rowsafected += deleteQuery.executeUpdateDelete();

                // After the delete, the remaining season with the newest startdate is written back
                // with expired 0, so the subject has an active season again.
                sqlStatement = "SELECT * FROM seasons WHERE subject_id="+subject_id
                        + " ORDER BY startdate DESC LIMIT 1";
                cur = db.rawQuery(sqlStatement, null);
                SEASREC seasrec = null;
                if (cur != null && cur.getCount() == 1) {
                    cur.moveToFirst();
                    seasrec = new SEASREC(cur);
                }
                cur.close();
                if (seasrec != null) {
                    // The whole record is rewritten through seasonrecput(false) with only the
                    // expired flag changed. If that season was already active, its values stay as
                    // they were.
                    seasrec.setExpired((byte) 0);
                    String strfilter = "_id=" + seasrec.get_id();
                    db.update("seasons", seasrec.seasonrecput(false), strfilter, null);
                }
				db.setTransactionSuccessful();
			} catch (SQLiteConstraintException ex) {
				exceptionToBeThrown = ex;
				return rowsafected;
			} catch (SQLiteException e) {
				exceptionToBeThrown = e;
				return rowsafected;
			} finally {
				db.endTransaction();
			}
			db.close();

			return rowsafected;
		}

		@Override
		protected void onPostExecute(Integer iret) {
			super.onPostExecute(iret);

			// The return code picks the message: -1 for a season holding readings, -2 for the
			// subject's last season, and an empty string otherwise, which shows the stored
			// exception's text.
			if(exceptionToBeThrown != null) {
				String errorstring = "";
				if (iret == -1) {               // the season still holds fevers
					errorstring = context.getResources().getString(R.string.IDS_CANNOTSEASDELETE);
				}
                if (iret == -2) {               // no rest seasons exist
                    errorstring = context.getResources().getString(R.string.IDS_CANNOTSEASCURRENTDELETE);
                }
                showexceptiondlg(errorstring);
			}

			// rowsafected counts only the season delete, so a positive value means the row existed
			// and the toast and finishme flags report success.
			if (iret > 0) {
				Toast.makeText(context, context.getResources().getString(R.string.IDS_DELETEDOK), Toast.LENGTH_SHORT).show();
			}
			if (finishactivity) {
				((seasonsActivity) context).finishme(iret >0, iret >0);
			}
		}
	}
}
