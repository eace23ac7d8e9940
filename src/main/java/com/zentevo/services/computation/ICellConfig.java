package com.zentevo.services.computation;

import java.io.IOException;
import java.io.ObjectOutput;

/**
 * A cell as it is configured: its formula, its tree, its references and its level.
 */
public interface ICellConfig {

  String getName();

  void setFormula(String formula);

  String getFormula();

  void setRootNode(Node node);

  /**
   * Refuses what the sheet does not allow; the tests see self references, unknown cells and cycles
   * refused while compiling.
   */
  void referenceCell(ICellConfig cell) throws SpreadsheetException;

  void addSubscribed(SubscribedData subscribedData);

  boolean isCyclicCell(ICellConfig cell);

  /**
   * e.g. a from input data only is 0, b from a is 1, c from b and a is 2.
   */
  int getLevel();

  void writeExternal(ObjectOutput output) throws IOException;

}
