/*
 * Holds one fever-log entry: an event kind, a time value, a temperature, several byte codes, a
 * medicine reference and two text fields. It moves the entry between the database, code and other
 * Android components. A row comes in through the Cursor constructor and goes back out through
 * feverrecput. Activities and fragments pass it as a Parcelable through writeToParcel and the
 * Parcel constructor. The copy constructor and setters let callers edit a copy without changing
 * the record they started from.
 */
package net.solmelio.feverlog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class FEVREC implements Parcelable {

    private long _id;
    private long seasons_id;
    private byte event;
    private long curdate;
    private float fever;
    private byte rigi;
    private byte moodicon;
    private byte site;
    private long medicine_id;
    private String medicine;
    private String blabla;

    public FEVREC() {
        super();
        this.set_id(0);
        this.setSeasons_id(1);
        this.setEvent(DEFINES.EVENT_FEVER);
        this.setCurdate(0);
        this.setFever(0);
        this.setRigi((byte) 0);
        this.setMoodicon((byte) 0);
        this.setSite((byte) 0);
        this.setMedicine_id(1);
        this.setMedicine("");
        this.setBlabla("");
    }

    /**
     * Uses the same defaults as the no-argument constructor, except that curdate is what
     * library.datetolong returns for the current time. An entry built here is stamped with its
     * creation moment, while the no-argument constructor leaves curdate at 0.
     */
    public FEVREC(Context context) {
        super();
        this.set_id(0);
        this.setSeasons_id(1);
        this.setEvent(DEFINES.EVENT_FEVER);
        Calendar mycalendar = Calendar.getInstance();
        this.setCurdate(new library(context).datetolong(mycalendar));
        this.setFever(0);
        this.setRigi((byte) 0);
        this.setMoodicon((byte) 0);
        this.setSite((byte) 0);
        this.setMedicine_id(1);
        this.setMedicine("");
        this.setBlabla("");
    }

    public FEVREC(FEVREC rhs) {
        super();
        _id = rhs._id;
        seasons_id = rhs.seasons_id;
        event = rhs.event;
        curdate = rhs.curdate;
        fever = rhs.fever;
        rigi = rhs.rigi;
        moodicon = rhs.moodicon;
        site = rhs.site;
        medicine_id = rhs.medicine_id;
        medicine = rhs.medicine;
        blabla = rhs.blabla;
    }

    /**
     * Fields are read by column position, not by name, so the query must return _id, seasons_id,
     * event, curdate, fever, rigi, moodicon, site, medicine_id, medicine and blabla in exactly
     * that order. The four byte fields are read as shorts and narrowed, so a stored 200 comes back
     * as -56.
     */
    public FEVREC(Cursor cursor) {
        super();
        this._id = cursor.getLong(0);
        this.seasons_id = cursor.getLong(1);
        this.event = (byte) cursor.getShort(2);
        this.curdate = cursor.getLong(3);
        this.fever = cursor.getFloat(4);
        this.rigi = (byte) cursor.getShort(5);
        this.moodicon = (byte) cursor.getShort(6);
        this.site = (byte) cursor.getShort(7);
        this.medicine_id = cursor.getLong(8);
        this.medicine = cursor.getString(9);
        this.blabla = cursor.getString(10);
    }

    public void set_id(long id) {
        this._id = id;
    }

    public void setSeasons_id(long id) {
        this.seasons_id = id;
    }

    public void setEvent(byte data) {
        this.event = data;
    }

    public void setCurdate(long data) {
        this.curdate = data;
    }

    public void setFever(float data) {
        this.fever = data;
    }

    public void setRigi(byte data) {
        this.rigi = data;
    }

    public void setMoodicon(byte data) {
        this.moodicon = data;
    }

    public void setSite(byte data) {
        this.site = data;
    }

    public void setMedicine_id(long id) {
        this.medicine_id = id;
    }

    public void setMedicine(String data) {
        this.medicine = data;
    }

    public void setBlabla(String data) {
        this.blabla = data;
    }

    public long get_id() {
        return this._id;
    }

    public long getSeasons_id() {
        return this.seasons_id;
    }

    /**
     * Returns the byte widened to a short, so the value still lies between -128 and 127.
     */
    public short getEvent() {
        return this.event;
    }

    public long getCurdate() {
        return this.curdate;
    }

    public float getFever() {
        return this.fever;
    }

    public short getRigi() {
        return this.rigi;
    }

    public short getMoodicon() {
        return this.moodicon;
    }

    public short getSite() {
        return this.site;
    }

    public long getMedicine_id() {
        return this.medicine_id;
    }

    public String getMedicine() {
        return this.medicine;
    }

    public String getBlabla() {
        return this.blabla;
    }

    /**
     * Leaves out _id, so these values never set or change a row's id, while every other field is
     * written.
     */
    public ContentValues feverrecput() {
        ContentValues recValues = new ContentValues();
        recValues.put("seasons_id", seasons_id);
        recValues.put("event", event);
        recValues.put("curdate", curdate);
        recValues.put("fever", fever);
        recValues.put("rigi", rigi);
        recValues.put("moodicon", moodicon);
        recValues.put("site", site);
        recValues.put("medicine_id", medicine_id);
        recValues.put("medicine", medicine);
        recValues.put("blabla", blabla);
        return recValues;
    }

    //necessary for parcelable interface
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in FEVREC(Parcel). A Parcel carries no field
        // names, so swapping two writes of the same type would silently swap those values.
        dest.writeLong(_id);
        dest.writeLong(seasons_id);
        dest.writeByte(event);
        dest.writeLong(curdate);
        dest.writeFloat(fever);
        dest.writeByte(rigi);
        dest.writeByte(moodicon);
        dest.writeByte(site);
        dest.writeLong(medicine_id);
        dest.writeString(medicine);
        dest.writeString(blabla);
    }

    //necessary for parcelable interface
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a record written by writeToParcel, reading the fields in the same order.
     */
    public FEVREC(Parcel in) {
        _id = in.readLong();
        seasons_id = in.readLong();
        event = in.readByte();
        curdate = in.readLong();
        fever = in.readFloat();
        rigi = in.readByte();
        moodicon = in.readByte();
        site = in.readByte();
        medicine_id = in.readLong();
        medicine = in.readString();
        blabla = in.readString();
    }

    /**
     * The platform looks up this static field to recreate FEVREC objects from a Parcel, such as a
     * Parcelable extra in an Intent or a Bundle.
     */
    public static final Parcelable.Creator<FEVREC> CREATOR
            = new Parcelable.Creator<FEVREC>() {
        public FEVREC createFromParcel(Parcel in) {
            return new FEVREC(in);
        }

        public FEVREC[] newArray(int size) {
            return new FEVREC[size];
        }
    };

}
