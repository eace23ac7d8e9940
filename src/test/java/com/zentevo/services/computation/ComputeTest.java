/*
 * Tests SpreadSheet.compute on sheets built by SpreadSheetBuildTest.sheet. feed stands in for the
 * channel by updating a subscribed datum and sampling it, so that the next compute sees the value.
 * The tests cover operator results, how quality spreads, refusals, and which changes get queued
 * for publishing.
 */
package com.zentevo.services.computation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zentevo.data.Data;
import com.zentevo.framework.server.ServerProcess;

import java.util.Vector;

import org.junit.Test;

/**
 * Computing every cell in level order, and what is queued for publishing.
 */
public class ComputeTest {

  /**
   * Without the sample step the cells would not see the updated value, as SubscribedDataTest
   * shows.
   */
  static void feed(SpreadSheet sheet, String name, double value, int quality) {
    Data data = ComputationServiceTest.number(value);
    data.setQuality(quality);
    sheet.getSubscribed(name).update(data);
    sheet.sample();
  }

  @Test
  public void evaluatesOperatorsComparisonsAndTests() throws Exception {
    // Rows are name, formula and expected string. ref reads add, which comes later in the array,
    // so ordering must compute add first: 7 * 2 = 14. Subtraction and division group left: 10 - 4
    // - 3 = 3 and 12 / 3 / 2 = 2. The nested test groups right: 1 > 2 is false, so 2 > 1 ? 20 : 30
    // gives 20.
    String[][] cells = {
      {"ref", "add * 2", "14.0"},
      {"add", "1 + 2 * 3", "7.0"},
      {"par", "(1 + 2) * 3", "9.0"},
      {"sub", "10 - 4 - 3", "3.0"},
      {"div", "12 / 3 / 2", "2.0"},
      {"neg", "-(2 - 5) * 2", "6.0"},
      {"lt", "1 < 2", "true"},
      {"gt", "1 > 2", "false"},
      {"le", "2 <= 2", "true"},
      {"ge", "1 >= 2", "false"},
      {"eq", "0.5 == 1 / 2", "true"},
      {"ne", "1 != 1", "false"},
      {"not", "!(1 > 2) && !False", "true"},
      {"or", "false || 1 > 2", "false"},
      {"test", "1 > 2 ? 10 : 2 > 1 ? 20 : 30", "20.0"},
      {"str", "add == 7 ? \"yes\" : \"no\"", "yes"},
    };
    SpreadSheet sheet = SpreadSheetBuildTest.sheet(cells);
    sheet.compute();
    for (int i = 0; i < cells.length; i++)
      assertEquals(cells[i][1], cells[i][2], sheet.getValue(cells[i][0]).getString());
  }

  @Test
  public void qualityFollowsTheInputs() throws Exception {
    SpreadSheet sheet = SpreadSheetBuildTest.sheet(new String[][] {
      {"a", "plc.x.q + 1"}, {"b", "-a"}, {"c", "a > 0 || true"}});
    // Each pass feeds the input value i with quality 0, then 1. Every derived cell takes that
    // quality, c too, although its value does not depend on a because of || true.
    int[] qualities = {0, 1};
    for (int i = 0; i < qualities.length; i++) {
      feed(sheet, "plc.x.q", i, qualities[i]);
      sheet.compute();
      assertEquals(qualities[i], sheet.getValue("a").getQuality());
      assertEquals(qualities[i], sheet.getValue("b").getQuality());
      assertEquals(qualities[i], sheet.getValue("c").getQuality());
    }
  }

  @Test
  public void refusesUnorderedCellsAndUnknownNames() throws Exception {
    // Cell b is created after orderCells, so compute refuses. Once the cells are ordered again, b,
    // which has no compiled formula, is skipped.
    SpreadSheet sheet = SpreadSheetBuildTest.sheet(new String[][] {{"a", "1"}});
    sheet.createCell("b").setFormula("2");
    try {
      sheet.compute();
      fail();
    } catch (SpreadsheetException e) {
      assertEquals("Cells are not ordered", e.getMessage());
    }
    try {
      sheet.getValue("nope");
      fail();
    } catch (SpreadsheetException e) {
      assertEquals("Unknown variable", e.getMessage());
    }
    // a cell whose formula is not compiled yet is skipped, even when asked to republish
    sheet.orderCells();
    sheet.getCell("b").getValue().setRepublished(true);
    sheet.compute();
    assertEquals("1.0", sheet.getValue("a").getString());
  }

  @Test
  public void queuesACellOnlyWhenItsValueChanged() throws Exception {
    SpreadSheet sheet = SpreadSheetBuildTest.sheet(new String[][] {
      {"hot", "plc.x.t > 10"}, {"zero", "plc.x.t * 0"}});
    Vector out = new Vector();
    ServerProcess.getServerProcess().getChannel().subscribe(new String[] {
      "calculation.calculation1.hot", "calculation.calculation1.zero"}, 0,
      (value, name) -> out.addElement(name.substring(25) + "=" + value));
    // At 20, hot becomes true (published as 1.0) and zero is published once as 0.0. At 30 nothing
    // changes, so nothing is published. At 5, only hot changes, to 0.0. substring(25) strips the
    // 25 characters of calculation.calculation1.
    double[] inputs = {20, 30, 5};
    for (int i = 0; i < inputs.length; i++) {
      feed(sheet, "plc.x.t", inputs[i], 1);
      sheet.compute();
      sheet.publish(ServerProcess.getServerProcess().getChannel());
    }
    assertEquals("[hot=1.0, zero=0.0, hot=0.0]", out.toString());
  }
}
