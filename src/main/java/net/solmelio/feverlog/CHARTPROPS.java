/*
 * Holds one chart point, a float value and its x-axis label. It can be built empty, from
 * arguments, or from a Cursor whose column 0 is the value and column 1 the label.
 */
package net.solmelio.feverlog;

import android.database.Cursor;

  public class CHARTPROPS {
    private float value;
    private String xaxis;

    public CHARTPROPS() {
      setValue(0);
      setXaxis("");
    }

    public CHARTPROPS(float thevalue, String thexaxis) {
      setValue(thevalue);
      setXaxis(thexaxis);
    }

    public CHARTPROPS(Cursor c) {
      value = c.getFloat(0);
      xaxis = c.getString(1);
    }

    public void setValue(float mvalue) {
      value = mvalue;
    }

    public void setXaxis(String mxaxis) {
      xaxis = mxaxis;
    }


    public float getValue() {
      return value;
    }

    public String getXaxis() {
      return xaxis;
    }

  }
