/*
 * Round-trips a SpreadSheet through plain Java serialization and checks that the loaded copy
 * computes the same as the original for the same inputs. It also covers a sheet built after a load
 * has replaced SSVariable's shared list.
 */
package com.zentevo.services.computation;

import static org.junit.Assert.assertEquals;

import com.zentevo.data.Data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/**
 * Saving a spreadsheet with Java serialization and loading it back.
 */
public class SaveLoadTest {

  static byte[] save(SpreadSheet sheet) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    out.writeObject(sheet);
    out.close();
    return bytes.toByteArray();
  }

  /**
   * Feeds the input by the same update-then-sample path as the channel, then uses toString(true)
   * as a fingerprint of the cells and their values.
   */
  static String computed(SpreadSheet sheet, double temp) throws Exception {
    Data t = new Data();
    t.setDouble(temp);
    t.setQuality(1);
    sheet.getSubscribed("plc.boiler.temp").update(t);
    sheet.sample();
    sheet.compute();
    return sheet.toString(true);
  }

  @Test
  public void loadedSheetHasSameCellsLevelsAndValues() throws Exception {
    SpreadSheet sheet = SpreadSheetBuildTest.sheet(new String[][] {
      {"a", "plc.boiler.temp * 2.5 + 1"},
      {"b", "a > 10 ? \"hot\" : \"cold\""},
      {"c", "!true || a == 11 && -a < 0"},
      {"d", "b"}});
    SpreadSheet loaded = (SpreadSheet) new ObjectInputStream(
        new ByteArrayInputStream(save(sheet))).readObject();
    // At 4: a = 4 * 2.5 + 1 = 11, so b and d are hot. c is false || (11 == 11 && -11 < 0), which
    // is true. At 3: a = 8.5, so b is cold.
    String expected = computed(sheet, 4);
    assertEquals(expected, computed(loaded, 4));
    assertEquals("hot", loaded.getValue("d").getString());
    assertEquals("true", loaded.getValue("c").getString());
    assertEquals(computed(sheet, 3), computed(loaded, 3));
    assertEquals("cold", loaded.getValue("b").getString());
  }

  @Test
  public void sheetBuiltAfterALoadIsSavedAndLoadedToo() throws Exception {
    String[][] cells = {{"a", "plc.boiler.temp * 2.5"}, {"b", "a > 10 ? \"hot\" : \"cold\""}};
    // This load replaces SSVariable's static list and clears its lookup table, so the next sheet
    // registers its variables in the loaded list and must still save and load correctly.
    new ObjectInputStream(new ByteArrayInputStream(save(SpreadSheetBuildTest.sheet(cells)))).readObject();
    SpreadSheet sheet = SpreadSheetBuildTest.sheet(cells);
    SpreadSheet loaded = (SpreadSheet) new ObjectInputStream(
        new ByteArrayInputStream(save(sheet))).readObject();
    assertEquals(computed(sheet, 5), computed(loaded, 5));
    assertEquals("hot", loaded.getValue("b").getString());
  }
}
