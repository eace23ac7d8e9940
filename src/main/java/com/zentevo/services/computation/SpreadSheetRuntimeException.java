package com.zentevo.services.computation;

/**
 * Unchecked exception for failures met while a visitor walks a node tree, whose methods declare no
 * checked exceptions.
 */
public class SpreadSheetRuntimeException extends RuntimeException {

  /**
   * Keeps e as the cause.
   */
  public SpreadSheetRuntimeException(Exception e) {
    super(e);
  }

  /**
   * Message only, with no cause.
   */
  public SpreadSheetRuntimeException(String s) {
    super(s);
  }

}
