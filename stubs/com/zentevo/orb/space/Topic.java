/*
 * Stand-in for the platform's topic names; the platform is not part of this project.
 */
package com.zentevo.orb.space;

/**
 * A control such as plc.boiler.valve is the variable valve of the device topic plc.boiler.
 */
public class Topic {

  /** The device topic of a control, or null when it has none */
  public static String deviceTopicOfControl(String control) {
    int i = control.lastIndexOf('.');
    return i > 0 ? control.substring(0, i) : null;
  }

  /** The variable name of a control, or null when it has none */
  public static String controlNameOfControl(String control) {
    int i = control.lastIndexOf('.');
    return i > 0 && i < control.length() - 1 ? control.substring(i + 1) : null;
  }

}
