/*
 * Stand-in for the platform's data interface; the platform is not part of this project.
 */
package com.zentevo.data;

/**
 * A value with a quality and a republished flag.
 */
public interface IData {

  void setObject(Object value);

  boolean getBoolean();

  void setBoolean(boolean value);

  long getLong();

  void setLong(long value);

  float getFloat();

  void setFloat(float value);

  double getDouble();

  void setDouble(double value);

  String getString();

  void setString(String value);

  int getQuality();

  void setQuality(int quality);

  boolean isRepublished();

  void setRepublished(boolean republished);

  /** Copies the value, the quality and the republished flag of data */
  void setData(IData data);

  Object clone();

}
