/*
 * Full season row: a subject link, name and start date, three medicine slots each with an id, a
 * name and an alarm byte, free text and an expired flag. It converts between a database cursor,
 * ContentValues for writing and a Parcel for handing the record between components. Cursor
 * columns, ContentValues keys and parcel order all follow the same field sequence, so a new field
 * must go into every constructor and both writers.
 */
package net.solmelio.feverlog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class SEASREC implements Parcelable {
    /**
     * Rebuilds records through the Parcel constructor below.
     */
    public static final Parcelable.Creator<SEASREC> CREATOR = new Parcelable.Creator<SEASREC>()
    {
        @Override
        public SEASREC createFromParcel(Parcel source)
        {
            return new SEASREC(source);
        }
        @Override
        public SEASREC[] newArray(int size)
        {
            return new SEASREC[size];
        }
    };
    private long _id;
    private long subject_id;
    private String name;

    private  long startdate;

    /**
     * Slots match by number: medicine1_id goes with medicine1 and alarm1, and so on.
     */
    private long medicine1_id;
    private long medicine2_id;
    private long medicine3_id;

    private String medicine1;
    private String medicine2;
    private String medicine3;

    /**
     * Kept as bytes: the cursor constructor narrows stored shorts, so values outside -128..127
     * wrap, e.g. 200 is read back as -56.
     */
    private byte alarm1;
    private byte alarm2;
    private byte alarm3;

    private String blabla;
    private byte expired;


    /**
     * Fresh record: id and subject 0, each medicine id 1 with an empty name, alarms 0, expired 0.
     */
    public SEASREC(Context context)
    {
        this.set_id(0);
        this.setSubject_id(0);
        this.setName("");

        Calendar startdate = Calendar.getInstance();

        // Start date is whatever library.datetolong gives for now.
        this.setStartdate(new library(context).datetolong(startdate));

        this.setMedicine1_id(1);
        this.setMedicine2_id(1);
        this.setMedicine3_id(1);
        this.setMedicine1("");
        this.setMedicine2("");
        this.setMedicine3("");
        this.setAlarm1((byte)0);
        this.setAlarm2((byte)0);
        this.setAlarm3((byte)0);
        this.setBlabla("");
        this.setExpired((byte)0);
    }
    /**
     * Field-by-field copy of all 15 fields.
     */
    public SEASREC(SEASREC seasonrecT)
    {
        this._id=seasonrecT._id;
        this.subject_id=seasonrecT.subject_id;
        this.name=seasonrecT.name;
        this.startdate=seasonrecT.startdate;
        this.medicine1_id=seasonrecT.medicine1_id;
        this.medicine2_id=seasonrecT.medicine2_id;
        this.medicine3_id=seasonrecT.medicine3_id;
        this.medicine1=seasonrecT.medicine1;
        this.medicine2=seasonrecT.medicine2;
        this.medicine3=seasonrecT.medicine3;
        this.alarm1=seasonrecT.alarm1;
        this.alarm2=seasonrecT.alarm2;
        this.alarm3=seasonrecT.alarm3;
        this.blabla=seasonrecT.blabla;
        this.expired=seasonrecT.expired;
    }
    /**
     * Expects 15 columns in order: id, subject, name, start date, three medicine ids, three
     * medicine names, three alarms, text, expired.
     */
    public SEASREC(Cursor cursor) {
        //Recover season data from cursor
        _id = cursor.getLong(0);
        subject_id = cursor.getLong(1);
        name = cursor.getString(2);

        startdate = cursor.getLong(3);

        medicine1_id = cursor.getLong(4);
        medicine2_id = cursor.getLong(5);
        medicine3_id = cursor.getLong(6);

        medicine1 = cursor.getString(7);
        medicine2 = cursor.getString(8);
        medicine3 = cursor.getString(9);

        // getShort then a cast to byte keeps only the low 8 bits.
        alarm1 = (byte)cursor.getShort(10);
        alarm2 = (byte)cursor.getShort(11);
        alarm3= (byte)cursor.getShort( 12 );

        blabla = cursor.getString(13);
        expired = (byte)cursor.getShort(14);
    }

    public void set_id(long id) {
        this._id = id;
    }
    public void setSubject_id(long subject_id) {
        this.subject_id = subject_id;
    }

    public void setName(String name) { this.name = name; }

    public void setStartdate(long startdate) {this.startdate = startdate;       }

    public void setMedicine1_id(long medicine1_id) {this.medicine1_id = medicine1_id;       }
    public void setMedicine2_id(long medicine2_id) {this.medicine2_id = medicine2_id;       }
    public void setMedicine3_id(long medicine3_id) {this.medicine3_id = medicine3_id;       }

    public void setMedicine1(String medicine1) { this.medicine1 = medicine1; }
    public void setMedicine2(String medicine2) { this.medicine2 = medicine2; }
    public void setMedicine3(String medicine3) { this.medicine3 = medicine3; }

    public void setAlarm1(byte alarm1) {this.alarm1 = alarm1;       }
    public void setAlarm2(byte alarm2) {this.alarm2 = alarm2;       }
    public void setAlarm3(byte alarm3) {this.alarm3 = alarm3;       }

    public void setBlabla(String blabla) { this.blabla = blabla; }
    public void setExpired(byte expired) {this.expired = expired; }

    public long get_id() {
        return _id;
    }
    public long getSubject_id() {
        return subject_id;
    }

    public String getName() {
        return name;
    }

    public long getStartdate() {
        return startdate;
    }

    public long getMedicine1_id() {
        return medicine1_id;
    }
    public long getMedicine2_id() {
        return medicine2_id;
    }
    public long getMedicine3_id() {
        return medicine3_id;
    }

    public String getMedicine1() {
        return medicine1;
    }
    public String getMedicine2() {
        return medicine2;
    }
    public String getMedicine3() {
        return medicine3;
    }

    /**
     * The byte widens with sign to short, so a stored -1 returns -1, not 255.
     */
    public short getAlarm1() {
        return alarm1;
    }
    public short getAlarm2() {
        return alarm2;
    }
    public short getAlarm3() {
        return alarm3;
    }

    public String getBlabla() {
        return blabla;
    }
    public short getExpired() {
        return expired;
    }

/**
 * With doid false, _id is left out; with true, it is put along with the other 14 columns.
 */
public ContentValues seasonrecput(boolean doid)
{
    ContentValues cv = new ContentValues();
    if (doid)
        cv.put("_id", _id);
    cv.put("subject_id", subject_id);
    cv.put("name", name);
    cv.put("startdate", startdate);
    cv.put("medicine1_id",medicine1_id);
    cv.put("medicine2_id",medicine2_id);
    cv.put("medicine3_id",medicine3_id);
    cv.put("medicine1",medicine1);
    cv.put("medicine2",medicine2);
    cv.put("medicine3",medicine3);
    // Alarm and expired bytes go in as Byte values under their column names.
    cv.put("alarm1",alarm1);
    cv.put("alarm2",alarm2);
    cv.put("alarm3",alarm3);
    cv.put("blabla",blabla);
    cv.put("expired",expired);
    return cv;
}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: id, subject, name, date, three ids, three names, three alarms, text,
        // expired; the Parcel constructor reads in this exact sequence.
        dest.writeLong(this._id);
        dest.writeLong(this.subject_id);
        dest.writeString(this.name);
        dest.writeLong(this.startdate);

        dest.writeLong(this.medicine1_id);
        dest.writeLong(this.medicine2_id);
        dest.writeLong(this.medicine3_id);

        dest.writeString(this.medicine1);
        dest.writeString(this.medicine2);
        dest.writeString(this.medicine3);

        dest.writeByte(this.alarm1);
        dest.writeByte(this.alarm2);
        dest.writeByte(this.alarm3);

        dest.writeString(this.blabla);
        dest.writeByte(this.expired);

    }

    /**
     * Any difference in order from writeToParcel misaligns every field after it.
     */
    public SEASREC(Parcel p)
    {
        this._id=p.readLong();
        this.subject_id = p.readLong();
        this.name = p.readString();
        this.startdate = p.readLong();

        this.medicine1_id = p.readLong();
        this.medicine2_id = p.readLong();
        this.medicine3_id = p.readLong();

        this.medicine1 = p.readString();
        this.medicine2 = p.readString();
        this.medicine3 = p.readString();

        this.alarm1 = p.readByte();
        this.alarm2 = p.readByte();
        this.alarm3= p.readByte();

        this.blabla = p.readString();
        this.expired = p.readByte();
    }

}
