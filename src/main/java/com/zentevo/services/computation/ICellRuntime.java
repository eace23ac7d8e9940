package com.zentevo.services.computation;

import com.zentevo.data.IData;

import java.io.IOException;
import java.io.ObjectInput;

/**
 * A cell as the spreadsheet computes, publishes and loads it.
 */
public interface ICellRuntime {

  String getName();

  /**
   * The last computed value; its quality follows the inputs.
   */
  IData getValue();

  void compute() throws SpreadsheetException;

  void readExternal(ObjectInput input) throws IOException, ClassNotFoundException;

  void buildReferences();

}
