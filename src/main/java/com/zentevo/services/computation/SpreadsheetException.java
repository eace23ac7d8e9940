package com.zentevo.services.computation;

/**
 * Checked exception for invalid or duplicate names, unknown variables and compute calls made
 * before the cells are ordered.
 */
public class SpreadsheetException extends Exception {

  /**
  * Constructs a SpreadsheetException without detail message.
  *
  */
  public SpreadsheetException() { }

  /**
  * Constructs a SpreadsheetException with a detail message.
  *
  * @param s String: the detail message
  *
  */
  public SpreadsheetException(String s) {
    super(s);
  }

}
