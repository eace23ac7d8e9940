package com.zentevo.services.computation;

/**
 * The spreadsheet as it is configured: its instance, and the names that its formulas use.
 */
public interface ISpreadSheetConfig {

  void setInstance(String name);

  /**
   * Full name then short name, e.g. calculation1.x gives calculation.calculation1.x and x.
   */
  String[] getSynonymous(String name) throws SpreadsheetException;

  boolean isCellName(String name);

  Cell getCell(String name);

  SubscribedData getSubscribed(String name);

}
