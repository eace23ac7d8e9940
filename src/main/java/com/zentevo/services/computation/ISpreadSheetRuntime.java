/*
 * Declares what the service and the cells call on a spreadsheet while it runs: starting and
 * stopping on a channel, sampling received inputs into the cells, computing, queuing names for
 * publishing, publishing, and looking values up by name.
 */
package com.zentevo.services.computation;

import com.zentevo.data.IData;
import com.zentevo.orb.space.IChannel;

import java.util.Set;

/**
 * The spreadsheet as its service and its cells use it at runtime.
 */
public interface ISpreadSheetRuntime {

  void setComputation(Computation computation);

  void start(IChannel broker);

  void stop(IChannel broker);

  void sample();

  void compute() throws SpreadsheetException;

  void toPublish(String name);

  void publish(IChannel broker);

  IData getValue(String name) throws SpreadsheetException;

  Set getCellNames();

  Cell getCell(String name);

  ReferencedObject getReferencedObject(String name);

  ExpressionParserVisitor getCalculatorVisitor();

}
