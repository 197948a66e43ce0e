package net.solmelio.feverlog;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the subjects table: a person whose fevers are logged. age holds the birth year (0 for
 * unknown), baros the weight in kilograms (0 for unknown) and foto the photo file name ("" for
 * none). Parcelable so it can travel in an Intent or Bundle.
 */
public class SUBJREC implements Parcelable {

    private long _id;
    private String name;
    private int age;
    private float baros;
    private String foto;
    private byte showinpage;

    /**
     * A new subject starts with empty name and photo, zero age and weight, and showinpage 1.
     */
    public SUBJREC() {
        super();
        this.set_id(0);
        this.setName("");
        this.setAge(0);
        this.setBaros(0);
        this.setFoto("");
        this.showinpage = 1;
    }

    /**
     * The cursor's columns must be ordered _id, name, age, baros, foto, showinpage. showinpage is
     * narrowed to byte.
     */
    public SUBJREC(Cursor cursor) {
        super();
        this._id = cursor.getLong(0);
        this.name = cursor.getString(1);
        this.age = cursor.getInt(2);
        this.baros = cursor.getFloat(3);
        this.foto = cursor.getString(4);
        this.showinpage = (byte) cursor.getShort(5);
    }

    public void set_id(long id) {
        this._id = id;
    }

    public void setName(String data) {
        this.name = data;
    }

    public void setAge(int data) {
        this.age = data;
    }

    public void setBaros(float data) {
        this.baros = data;
    }

    public void setFoto(String data) {
        this.foto = data;
    }

    public long get_id() {
        return this._id;
    }

    public String getName() {
        return this.name;
    }

    public int getAge() {
        return this.age;
    }

    public float getBaros() {
        return this.baros;
    }

    public String getFoto() {
        return this.foto;
    }

    /**
     * withid adds _id to the values. Without it the row key is never written from these values.
     */
    public ContentValues subjrecput(boolean withid) {
        ContentValues recValues = new ContentValues();
        if (withid) {
            recValues.put("_id", _id);
        }
        recValues.put("name", name);
        recValues.put("age", age);
        recValues.put("baros", baros);
        recValues.put("foto", foto);
        recValues.put("showinpage", showinpage);
        return recValues;
    }

    //necessary for parcelable interface
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeString(name);
        dest.writeInt(age);
        dest.writeFloat(baros);
        dest.writeString(foto);
        dest.writeByte(showinpage);
    }

    //necessary for parcelable interface
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    public SUBJREC(Parcel in) {
        _id = in.readLong();
        name = in.readString();
        age = in.readInt();
        baros = in.readFloat();
        foto = in.readString();
        showinpage = in.readByte();
    }

    public static final Parcelable.Creator<SUBJREC> CREATOR
            = new Parcelable.Creator<SUBJREC>() {
        public SUBJREC createFromParcel(Parcel in) {
            return new SUBJREC(in);
        }

        public SUBJREC[] newArray(int size) {
            return new SUBJREC[size];
        }
    };

}
