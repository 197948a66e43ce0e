/*
 * Carries one alarm's fields, as read from a query row: a time value, a medicine id, day-hour and
 * weekday strings, a beep byte and an alert text. Instances compare by curdate alone, so sorting a
 * list puts the earliest time first.
 */
package net.solmelio.feverlog;

import android.database.Cursor;

public class FIRSTALARMPROPS implements Comparable<FIRSTALARMPROPS> {
    private long curdate;
    private long medicine_id;
    private String dayhours;
    private String weekdays;
    private byte beep;
    private String alerttext;

    /**
     * Long.compare returns -1, 0 or 1 without the overflow that subtracting two longs and casting
     * to int could give. Two alarms with equal curdate compare as 0, whatever their other fields
     * hold.
     */
    @Override
    public int compareTo(FIRSTALARMPROPS rhs) {
        //ascending order
        return Long.compare(this.curdate, rhs.getCurdate());
    }

    public FIRSTALARMPROPS() {
        super();
        this.setCurdate(0);
        this.setMedicine_id(0);
        this.setDayhours("");
        this.setWeekdays("");
        this.setBeep((byte) 0);
        this.setAlerttext("");
    }

    /**
     * Columns are read by position: curdate, medicine_id, dayhours, weekdays, beep, alerttext.
     */
    public FIRSTALARMPROPS(Cursor cursor) {
        super();
        this.curdate = cursor.getLong(0);
        this.medicine_id = cursor.getLong(1);
        this.dayhours = cursor.getString(2);
        this.weekdays = cursor.getString(3);
        this.beep = (byte) cursor.getShort(4);
        this.alerttext = cursor.getString(5);
    }

    public void setCurdate(long data) {
        this.curdate = data;
    }

    public void setMedicine_id(long id) {
        this.medicine_id = id;
    }

    public void setDayhours(String data) {
        this.dayhours = data;
    }
    public void setWeekdays(String data) {
        this.weekdays = data;
    }

    public void setBeep(byte data) {
        this.beep = data;
    }

    public void setAlerttext(String data) {
        this.alerttext = data;
    }

    public long getCurdate() {
        return this.curdate;
    }

    public long getMedicine_id() {
        return this.medicine_id;
    }

    public String getDayhours() {
        return this.dayhours;
    }

    public String getWeekdays() {
        return this.weekdays;
    }

    public short getBeep() {return this.beep;}

    public String getAlerttext() {
        return this.alerttext;
    }

}
