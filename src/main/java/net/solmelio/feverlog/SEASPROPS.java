/*
 * Carries one season's id, start date, name and free-text field between a database cursor and a
 * Parcel. Unlike SEASREC it has no ContentValues method.
 */
package net.solmelio.feverlog;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class SEASPROPS implements Parcelable {

    private long _id;
    private  long startdate;

    private String name;
    private String blabla;

    /**
     * New season: id 0, start date from library.datetolong for the current moment, empty name and
     * text.
     */
    public SEASPROPS(Context context)
    {
        this.set_id(0);

        Calendar startdate = Calendar.getInstance();

        this.setStartdate(new library(context).datetolong(startdate));

        this.setName("");
        this.setBlabla("");
    }
    /**
     * Copies each field; the two strings are shared references.
     */
    public SEASPROPS(SEASPROPS seasonrecT)
    {
        this._id=seasonrecT._id;
        this.startdate=seasonrecT.startdate;
        this.name=seasonrecT.name;
        this.blabla=seasonrecT.blabla;
    }
    /**
     * Expects columns in the order id, start date, name, text.
     */
    public SEASPROPS(Cursor cursor) {
        //Recover season data from cursor
        _id = cursor.getLong(0);
        startdate = cursor.getLong(1);
        name = cursor.getString(2);
        blabla = cursor.getString(3);
    }

    public void set_id(long id) {
        this._id = id;
    }
    public void setStartdate(long startdate) {this.startdate = startdate;       }

    public void setName(String name) { this.name = name; }
    public void setBlabla(String blabla) { this.blabla = blabla; }


    public long get_id() {
        return _id;
    }
    public long getStartdate() {
        return startdate;
    }

    public String getName() {
        return name;
    }
    public String getBlabla() {
        return blabla;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this._id);
        dest.writeLong(this.startdate);
        dest.writeString(this.name);
        dest.writeString(this.blabla);
    }

    public static final Parcelable.Creator<SEASPROPS> CREATOR = new Parcelable.Creator<SEASPROPS>()
    {
        @Override
        public SEASPROPS createFromParcel(Parcel source)
        {
            return new SEASPROPS(source);
        }
        @Override
        public SEASPROPS[] newArray(int size)
        {
            return new SEASPROPS[size];
        }
    };

    /**
     * Field order must mirror writeToParcel exactly: id, start date, name, text.
     */
    public SEASPROPS(Parcel p)
    {
        this._id=p.readLong();
        this.startdate = p.readLong();
        this.name = p.readString();
        this.blabla = p.readString();
    }
}
