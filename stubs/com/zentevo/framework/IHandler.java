/*
 * Stand-in for the platform's device handler; the platform is not part of this project.
 */
package com.zentevo.framework;

public interface IHandler {

  /** Writes value to the variable name of the device */
  void setStringValue(String name, String value) throws TechnicalException;

}
