/*
 * Holds one alarm row in memory and moves it between the database, Android parcels and callers.
 * The row has two comma-separated schedule strings, two text fields and five byte flags. It can be
 * built from defaults, copied, read from a Cursor by column position or rebuilt from a Parcel. It
 * is written back out as ContentValues or to a Parcel. The Cursor constructor reads columns 0 to 9
 * by index, so any query feeding it must select the columns in field order.
 */
package net.solmelio.feverlog;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

  public class ALARMREC implements Parcelable
  {
    private long _id;
    private String weekdays;
    private String dayhours;
    private String alertonlocked;
    private String alerttext;
    private byte tipos;
    private byte beep;
    private byte notify;
    private byte isactive;
    private byte showinpage;

     public ALARMREC() {
       set_id(0);
       // The default weekday string has seven comma-separated entries, all 1.
       setWeekdays("1,1,1,1,1,1,1");
       // The default hour string has 24 comma-separated entries, all 0.
       setDayhours("0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0");
       setAlertonlocked("");
       setAlerttext("");
       setTipos((byte)0);
       setBeep((byte)0);
       setNotify((byte)0);
       setIsactive((byte)0);
       // Unlike the other byte flags, showinpage starts at 1.
       setShowinpage((byte)1);
     }

    /**
     * Copies field by field, and the String fields share the same immutable instances with the
     * source.
     */
    public ALARMREC(ALARMREC params){
      _id = params._id;
      weekdays = params.weekdays;
      dayhours = params.dayhours;
      alertonlocked = params.alertonlocked;
      alerttext = params.alerttext;
      tipos = params.tipos;
      beep = params.beep;
      notify = params.notify;
      isactive = params.isactive;
      showinpage = params.showinpage;
    }

    /**
     * Reads by fixed index: 0 is _id, 1 to 4 are the strings in declaration order, and 5 to 9 are
     * the byte flags.
     */
    public ALARMREC(Cursor c){
      _id = c.getLong(0);
      weekdays = c.getString(1);
      dayhours = c.getString(2);
      alertonlocked = c.getString(3);
      alerttext = c.getString(4);
      // Each flag is read as a short and narrowed to a byte, so a stored value outside -128..127
      // wraps, for example 300 becomes 44.
      tipos = (byte) c.getShort(5);
      beep = (byte) c.getShort(6);
      notify = (byte) c.getShort(7);
      isactive = (byte) c.getShort(8);
      showinpage = (byte) c.getShort(9);
    }

    public void set_id(long itemId)
    {
      _id = itemId;
    }
    public void setWeekdays(String params)
    {
      weekdays = params;
    }

    public void setDayhours(String params)
    {
      dayhours = params;
    }
    public void setAlertonlocked(String params)
    {
      alertonlocked = params;
    }

    public void setAlerttext(String params)
    {
      alerttext = params;
    }
    public void setTipos(byte param)
    {
      tipos = param;
    }

    public void setBeep(byte param)
    {
      beep = param;
    }
    public void setNotify(byte param)
    {
      notify = param;
    }
    public void setIsactive(byte param)
    {
      isactive = param;
    }
    public void setShowinpage(byte param)
    {
      showinpage = param;
    }

    public long get_id()
    {
      return _id;
    }

    public String getWeekdays()
    {
      return weekdays;
    }

    public String getDayhours()
    {
      return dayhours;
    }

    public String getAlertonlocked()
    {
      return alertonlocked;
    }

    public String getAlerttext()
    {
      return alerttext;
    }

    /**
     * The byte field is widened to short on return, so the result always lies in -128..127.
     */
    public short getTipos()
    {
      return tipos;
    }

    public short getBeep()
    {
      return beep;
    }

    public short getNotify()
    {
      return notify;
    }

    public short getIsactive()
    {
      return isactive;
    }

    public short getShowinpage()
    {
      return showinpage;
    }

    // withid: include the _id column in the values
    public ContentValues alarmrecput(boolean withid)
    {
      ContentValues values = new ContentValues();
      if(withid) {
        values.put("_id", _id);
      }
      // Keys match the field names, and the byte fields are stored as Byte values.
      values.put("weekdays", weekdays);
      values.put("dayhours", dayhours);
      values.put("alertonlocked", alertonlocked);
      values.put("alerttext", alerttext);
      values.put("tipos", tipos);
      values.put("beep", beep);
      values.put("notify", notify);
      values.put("isactive", isactive);
      values.put("showinpage", showinpage);
      return values;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * The write order must match the read order in ALARMREC(Parcel); swapping two writes would
     * hand values to the wrong fields on restore.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeLong(_id);
      dest.writeString(weekdays);
      dest.writeString(dayhours);
      dest.writeString(alertonlocked);
      dest.writeString(alerttext);
      dest.writeByte(tipos);
      dest.writeByte(beep);
      dest.writeByte(notify);
      dest.writeByte(isactive);
      dest.writeByte(showinpage);
    }

    /**
     * Android uses this creator to rebuild instances through the Parcel constructor and to
     * allocate typed arrays.
     */
    public static final Parcelable.Creator<ALARMREC> CREATOR =  new Parcelable.Creator<ALARMREC>() {

      @Override
      public ALARMREC createFromParcel(Parcel p) {
        return new ALARMREC(p);
      }

      @Override
      public ALARMREC[] newArray(int size) {
        return new ALARMREC[size];
      }
    };

    public ALARMREC(Parcel p) {
      _id = p.readLong();
      weekdays = p.readString();
      dayhours = p.readString();
      alertonlocked = p.readString();
      alerttext = p.readString();
      tipos = p.readByte();
      beep = p.readByte();
      notify = p.readByte();
      isactive = p.readByte();
      showinpage = p.readByte();
    }
}
