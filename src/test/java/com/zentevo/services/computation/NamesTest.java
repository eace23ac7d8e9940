/*
 * Checks name resolution on a sheet whose instance is calculation1 by default. getSynonymous
 * returns the full and short forms of a name, isNameOk accepts or refuses its form, and isCellName
 * says whether it names one of this sheet's cells. Changing the instance changes which qualified
 * names count as local.
 */
package com.zentevo.services.computation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Name rules of a spreadsheet of instance calculation1.
 */
public class NamesTest {

  @Test
  public void synonymsAndNameRules() throws Exception {
    SpreadSheet sheet = new SpreadSheet();
    // name, full name, short name, isNameOk, isCellName
    String[][] names = {
      {"x", "calculation.calculation1.x", "x", "true", "true"},
      {"calculation1.x", "calculation.calculation1.x", "x", "true", "true"},
      {"other.x", "calculation.other.x", "calculation.other.x", "false", "false"},
      {"calculation.calculation1.x", "calculation.calculation1.x", "x", "true", "true"},
      {"calculation.other.x", "calculation.other.x", "calculation.other.x", "true", "false"},
      {"plc.dev.var", "plc.dev.var", "plc.dev.var", "true", "false"},
      {"device.dev.var", "device.dev.var", "device.dev.var", "true", "false"},
      {"foo.dev.var", "foo.dev.var", "foo.dev.var", "false", "false"},
      {"a.b.c.d.e.f", "a.b.c.d.e.f", "a.b.c.d.e.f", "false", "false"},
    };
    for (int i = 0; i < names.length; i++) {
      String[] n = sheet.getSynonymous(names[i][0]);
      assertEquals(names[i][0], names[i][1], n[0]);
      assertEquals(names[i][0], names[i][2], n[1]);
      assertEquals(names[i][0], Boolean.valueOf(names[i][3]), Boolean.valueOf(sheet.isNameOk(names[i][0])));
      assertEquals(names[i][0], Boolean.valueOf(names[i][4]), Boolean.valueOf(sheet.isCellName(names[i][0])));
    }
    // After switching the instance, other.x becomes a local cell with short name x.
    sheet.setInstance("other");
    assertEquals("x", sheet.getSynonymous("other.x")[1]);
    assertEquals(true, sheet.isCellName("other.x"));
  }

  @Test
  public void createCellRefusesDuplicateAndBadName() throws Exception {
    SpreadSheet sheet = new SpreadSheet();
    sheet.createCell("x");
    // The empty string and another instance's name are both refused as not a cell name.
    String[][] cases = {{"x", "Cell already exists"}, {"other.x", "Not a cell name"}, {"", "Not a cell name"}};
    for (int i = 0; i < cases.length; i++) {
      try {
        sheet.createCell(cases[i][0]);
        fail(cases[i][0]);
      } catch (SpreadsheetException e) {
        assertEquals(cases[i][1], e.getMessage());
      }
    }
  }
}
