/*
 * Holds one medicine row (id, name and a dose count) and moves it between a database cursor,
 * ContentValues for writing, and a Parcel for passing between components. The cursor and parcel
 * constructors read fields by fixed position, so column order and write order must stay in step
 * with them.
 */
package net.solmelio.feverlog;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class MEDPROPS implements Parcelable {
    private long _id;
    private String name;
    private int dosi;

    /**
     * Blank record: id 0, empty name and zero dose.
     */
    public MEDPROPS()
    {
        this.set_id(0);
        this.setName("");
        this.setDosi(0);
    }
    public MEDPROPS (MEDPROPS medpropst)
    {
        this._id=medpropst._id;
        this.name=medpropst.name;
        this.dosi=medpropst.dosi;
    }
    /**
     * Expects the query's columns in the order id, name, dose.
     */
    public MEDPROPS(Cursor cursor) {
        //Recover medicene data from cursor
        _id = cursor.getLong(0);
        name = cursor.getString(1);
        this.dosi = cursor.getInt(2);
    }

    public void set_id(long id) {
        this._id = id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setDosi(int l) {
        this.dosi = l;
    }

    public long get_id() {
        return _id;
    }
    public String getName() { return name; }
    public int getDosi() {
        return this.dosi;
    }

    /**
     * Leaves _id out, so only name and dose are written.
     */
    public ContentValues medproprecput()
    {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("dosi", dosi);
        return cv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this._id);
        dest.writeString(this.name);
        dest.writeInt(this.dosi);
    }

    public static final Parcelable.Creator<MEDPROPS> CREATOR = new Parcelable.Creator<MEDPROPS>()
    {
        @Override
        public MEDPROPS createFromParcel(Parcel source)
        {
            return new MEDPROPS(source);
        }
        @Override
        public MEDPROPS[] newArray(int size)
        {
            return new MEDPROPS[size];
        }
    };

    /**
     * Reads long, string, int in the same order writeToParcel writes them; changing one side alone
     * shifts every later field.
     */
    public MEDPROPS(Parcel p)
    {
        this._id=p.readLong();
        this.name = p.readString();
        this.dosi = p.readInt();
    }

}
