/*
 * Stand-in for the platform's data class; the platform is not part of this project.
 */
package com.zentevo.data;

/**
 * A value kept as a Boolean, Long, Float, Double, String or any object (null at first);
 * each getter converts it: a number is true when it is not zero, true and false are 1 and 0,
 * a string is read as a number.
 */
public class Data implements IData, Cloneable {

  private Object value;
  private int quality;
  private boolean republished;

  public void setObject(Object value) {
    this.value = value;
  }

  public boolean getBoolean() {
    if (value instanceof Boolean)
      return ((Boolean) value).booleanValue();
    if (value instanceof String)
      return Boolean.valueOf((String) value).booleanValue();
    return getDouble() != 0;
  }

  public void setBoolean(boolean value) {
    this.value = Boolean.valueOf(value);
  }

  public long getLong() {
    return value instanceof Number ? ((Number) value).longValue() : (long) getDouble();
  }

  public void setLong(long value) {
    this.value = new Long(value);
  }

  public float getFloat() {
    return value instanceof Number ? ((Number) value).floatValue() : (float) getDouble();
  }

  public void setFloat(float value) {
    this.value = new Float(value);
  }

  public double getDouble() {
    if (value == null)
      return 0;
    if (value instanceof Number)
      return ((Number) value).doubleValue();
    if (value instanceof Boolean)
      return ((Boolean) value).booleanValue() ? 1 : 0;
    return Double.parseDouble(value.toString());
  }

  public void setDouble(double value) {
    this.value = new Double(value);
  }

  public String getString() {
    return value == null ? null : value.toString();
  }

  public void setString(String value) {
    this.value = value;
  }

  public int getQuality() {
    return quality;
  }

  public void setQuality(int quality) {
    this.quality = quality;
  }

  public boolean isRepublished() {
    return republished;
  }

  public void setRepublished(boolean republished) {
    this.republished = republished;
  }

  public void setData(IData data) {
    value = ((Data) data).value;
    quality = data.getQuality();
    republished = data.isRepublished();
  }

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }

  /** Same value and same quality */
  public boolean equals(Object obj) {
    if (!(obj instanceof Data))
      return false;
    Data d = (Data) obj;
    return quality == d.quality && (value == null ? d.value == null : value.equals(d.value));
  }

  public String toString() {
    return String.valueOf(value);
  }

}
