/*
 * Holds one medicine entry: its id, an alarm id, a name, a text field, two int fields and a show
 * flag. It moves the entry between a database cursor, ContentValues for writing and Parcels for
 * passing between components. A new record starts with showinpage set to 1 and every other field
 * at 0 or empty. Reading from a cursor or a parcel only works while the field order matches on
 * both sides.
 */
package net.solmelio.feverlog;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class MEDICREC implements Parcelable {

    private long _id;
    private long alarm_id;
    private String name;
    private String blabla;
    private int dosi;
    private int popularity;
    private byte showinpage;

    public MEDICREC() {
        super();
        this.set_id(0);
        this.set_Alarm_id(0);
        this.setName("");
        this.setBlabla("");
        this.setDosi(0);
        this.setPopularity(0);
        this.setShowinpage((byte) 1);
    }

    public MEDICREC(MEDICREC rhs) {
        super();
        _id = rhs._id;
        alarm_id = rhs.alarm_id;
        name = rhs.name;
        blabla = rhs.blabla;
        dosi = rhs.dosi;
        popularity = rhs.popularity;
        showinpage = rhs.showinpage;
    }

    /**
     * Columns are read by position, so the query must return _id, alarm_id, name, blabla, dosi,
     * popularity and showinpage in that order. showinpage is read as a short and narrowed to a
     * byte.
     */
    public MEDICREC(Cursor cursor) {
        super();
        this._id = cursor.getLong(0);
        this.alarm_id = cursor.getLong(1);
        this.name = cursor.getString(2);
        this.blabla = cursor.getString(3);
        this.dosi = cursor.getInt(4);
        this.popularity = cursor.getInt(5);
        this.showinpage = (byte) cursor.getShort(6);
    }

    public void set_id(long id) {
        this._id = id;
    }

    public void set_Alarm_id(long id) {
        this.alarm_id = id;
    }

    public void setName(String data) {
        this.name = data;
    }

    public void setBlabla(String data) {
        this.blabla = data;
    }

    public void setDosi(int data) {
        this.dosi = data;
    }

    public void setPopularity(int data) {
        this.popularity = data;
    }

    public void setShowinpage(byte data) {this.showinpage = data;}

    public long get_id() {
        return this._id;
    }

    public long get_Alarm_id() {
        return this.alarm_id;
    }

    public String getName() {
        return this.name;
    }

    public String getBlabla() {
        return this.blabla;
    }

    public int getDosi() {
        return this.dosi;
    }

    public int getPopularity() {
        return this.popularity;
    }

    public short getShowinpage() { return this.showinpage;}

    /**
     * Leaves out _id, so these values never set or change a row's id, and writes the other six
     * fields.
     */
    public ContentValues medrecput() {
        ContentValues recValues = new ContentValues();
        recValues.put("alarm_id", alarm_id);
        recValues.put("name", name);
        recValues.put("blabla", blabla);
        recValues.put("dosi", dosi);
        recValues.put("popularity", popularity);
        recValues.put("showinpage", showinpage);
        return recValues;
    }

    //necessary for parcelable interface
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in MEDICREC(Parcel), because a Parcel carries
        // no field names.
        dest.writeLong(_id);
        dest.writeLong(alarm_id);
        dest.writeString(name);
        dest.writeString(blabla);
        dest.writeInt(dosi);
        dest.writeInt(popularity);
        dest.writeByte(showinpage);
    }

    //necessary for parcelable interface
    public int describeContents() {
        return 0;
    }

    public MEDICREC(Parcel in) {
        _id = in.readLong();
        alarm_id = in.readLong();
        name = in.readString();
        blabla = in.readString();
        dosi = in.readInt();
        popularity = in.readInt();
        showinpage = in.readByte();
    }

    /**
     * The platform reads this static field to rebuild MEDICREC objects from a Parcel, such as a
     * Parcelable extra.
     */
    public static final Parcelable.Creator<MEDICREC> CREATOR
            = new Parcelable.Creator<MEDICREC>() {
        public MEDICREC createFromParcel(Parcel in) {
            return new MEDICREC(in);
        }

        public MEDICREC[] newArray(int size) {
            return new MEDICREC[size];
        }
    };

}
