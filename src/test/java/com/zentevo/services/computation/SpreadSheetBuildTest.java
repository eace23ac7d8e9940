/*
 * sheet() is the shared builder the other tests use, and the tests here check what building
 * produces. Names are linked either to cells or to subscribed data, each cell gets a level one
 * above the highest cell it reads, and the sheet lists its cells in level order. Refused formulas
 * throw a ParseException and leave the existing levels as they were.
 */
package com.zentevo.services.computation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Building a spreadsheet: names linked to cells and to subscribed data, levels, order.
 */
public class SpreadSheetBuildTest {

  /**
   * Every cell is created before any formula is compiled, so a formula may name a cell defined in
   * a later row. orderCells runs last, once all references are known.
   */
  static SpreadSheet sheet(String[][] cells) throws Exception {
    SpreadSheet sheet = new SpreadSheet();
    for (int i = 0; i < cells.length; i++)
      sheet.createCell(cells[i][0]);
    for (int i = 0; i < cells.length; i++) {
      ICellConfig cell = sheet.getCell(cells[i][0]);
      cell.setFormula(cells[i][1]);
      new ExpressionParser(sheet, cell).Start();
    }
    sheet.orderCells();
    return sheet;
  }

  @Test
  public void linksNamesAndOrdersByLevel() throws Exception {
    // a reads only subscribed data, so its level is 0. b reads a through its qualified name and
    // gets 1. c reads a and b and gets 2.
    SpreadSheet sheet = sheet(new String[][] {
      {"c", "b + a"}, {"b", "calculation1.a * 2"}, {"a", "plc.boiler.temp + 1"}, {"d", "7"}});
    assertEquals(2, sheet.getCell("c").getLevel());
    assertEquals(1, sheet.getCell("b").getLevel());
    assertEquals(0, sheet.getCell("a").getLevel());
    assertTrue(sheet.getReferencedObject("plc.boiler.temp") instanceof SubscribedData);
    assertEquals("[a]", sheet.getReferencedObject("plc.boiler.temp").printReferencing());
    // The cells that read a are listed in the order their formulas were compiled: c, then b.
    assertEquals("[c, b]", sheet.getCell("a").printReferencing());
    String order = sheet.toString();
    assertTrue(order, order.indexOf("c  level=2") > order.indexOf("b  level=1"));
    assertTrue(order, order.indexOf("b  level=1") > order.indexOf("a  level=0"));
  }

  @Test
  public void refusesSelfReferenceUnknownCellAndCycle() throws Exception {
    SpreadSheet sheet = sheet(new String[][] {{"a", "1"}, {"b", "a"}, {"c", "b"}});
    // c reads b, and b reads a, so giving a the formula c would close a loop. Each refusal comes
    // out of Start as a ParseException, and afterwards c still has level 2.
    String[][] cases = {
      {"a", "a + 1", "a cell could not be self referenced"},
      {"a", "zz", "a cell could not reference null"},
      {"a", "c", "c introduces a cycle in [b]"},
    };
    for (int i = 0; i < cases.length; i++) {
      ICellConfig cell = sheet.getCell(cases[i][0]);
      cell.setFormula(cases[i][1]);
      try {
        new ExpressionParser(sheet, cell).Start();
        fail(cases[i][1]);
      } catch (ParseException e) {
        assertEquals(cases[i][2], e.getMessage());
      }
    }
    assertEquals(2, sheet.getCell("c").getLevel());
  }
}
