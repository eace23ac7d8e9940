package com.zentevo.services.computation.example;

import com.zentevo.data.Data;
import com.zentevo.framework.TFProcess;
import com.zentevo.framework.server.ServerProcess;
import com.zentevo.orb.space.IChannel;
import com.zentevo.orb.space.Topic;
import com.zentevo.services.computation.Cell;
import com.zentevo.services.computation.Computation;
import com.zentevo.services.computation.ExpressionParser;
import com.zentevo.services.computation.ICellConfig;
import com.zentevo.services.computation.ParseException;
import com.zentevo.services.computation.SpreadSheet;
import com.zentevo.services.computation.SpreadsheetException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.Level;

/**
 * Does the host's part for one Computation service, with the platform's stand-ins: builds and
 * saves a spreadsheet from a file of cells, hands it to the service, publishes the inputs and
 * prints what the service publishes and writes.
 * <p>
 * Arguments: a file of cells, one <code>name = formula</code> a line (blank lines and
 * <code>#</code> lines skipped), then the inputs as <code>name=value</code>.
 */
public class ComputationExample {

  /**
   * Given to the service as its RATE. main also waits five times this, 500, in milliseconds, for
   * results after the inputs are published.
   */
  private static final int RATE = 100;

  public static void main(String[] args) throws Exception {
    BasicConfigurator.configure();
    Category.getRoot().setLevel(Level.INFO);
    SpreadSheet sheet;
    try {
      // A line without '=' or a bad cell name ends the program with status 1 and the message. An
      // IOException from reading the file leaves main uncaught.
      sheet = build(args[0]);
    } catch (SpreadsheetException e) {
      System.err.println(e.getMessage());
      System.exit(1);
      // Never reached after exit, but it lets the compiler see sheet as assigned below.
      return;
    }
    IChannel channel = ServerProcess.getServerProcess().getChannel();
    Vector published = new Vector();
    for (Object n : sheet.getCellNames()) {
      String name = (String) n;
      // Names of subscribed data are skipped, so only cells are printed.
      if (!(sheet.getReferencedObject(name) instanceof Cell))
        continue;
      // A name with a dot is written to its device, so it is watched through the finder. Any other
      // cell is published under the instance name set below.
      if (name.indexOf('.') >= 0) {
        TFProcess.getProcess().getFinder().register(Topic.deviceTopicOfControl(name),
            (variable, value) -> System.out.println("write " + name + ": " + variable + " = " + value));
      } else {
        // The prefix must match the NAME given to the service; a different instance publishes
        // under other names and nothing is printed.
        published.addElement("calculation.calculation1." + name);
      }
    }
    // Subscribed before the service starts, so the values it publishes on start are printed too.
    channel.subscribe((String[]) published.toArray(new String[0]), 0,
        (value, name) -> System.out.println("published " + name + " = " + value));

    Computation computation = new Computation();
    computation.getConfig().put("RATE", new Integer(RATE));
    computation.getConfig().put("binary", save(sheet));
    Data instance = new Data();
    instance.setString("calculation1");
    computation.setData("NAME", instance);
    computation.init();
    computation.start();

    // Each input needs an '='. The text before the first '=' is the topic and the rest is parsed
    // as a double.
    for (int i = 1; i < args.length; i++) {
      int eq = args[i].indexOf('=');
      Data input = new Data();
      input.setDouble(Double.parseDouble(args[i].substring(eq + 1)));
      // Cells computed from this input take its quality.
      input.setQuality(1);
      channel.publish(input, args[i].substring(0, eq));
    }
    Thread.sleep(5 * RATE);

    String[] names = computation.getNamedValues();
    // Sorted so the printout does not depend on the order the service returns.
    Arrays.sort(names);
    for (int i = 0; i < names.length; i++)
      System.out.println(names[i] + " = " + computation.getStringValue(names[i]));
    computation.stop();
  }

  /**
   * Creates every cell of the file, then compiles each formula, then orders the cells.
   * @throws SpreadsheetException naming the line or the cell at fault
   */
  public static SpreadSheet build(String file) throws IOException, SpreadsheetException {
    SpreadSheet sheet = new SpreadSheet();
    Vector cells = new Vector();
    BufferedReader in = new BufferedReader(new FileReader(file));
    String line;
    while ((line = in.readLine()) != null) {
      line = line.trim();
      if (line.length() == 0 || line.startsWith("#"))
        continue;
      // The first '=' ends the name, so a formula may itself hold '==', '<=' or '>='.
      int eq = line.indexOf('=');
      if (eq < 0)
        throw new SpreadsheetException("No formula: " + line);
      String name = line.substring(0, eq).trim();
      try {
        // createCell fails on a duplicate name or a name outside this instance. The message is
        // rethrown prefixed with the name.
        ICellConfig cell = sheet.createCell(name);
        cell.setFormula(line.substring(eq + 1));
        cells.addElement(cell);
      } catch (SpreadsheetException e) {
        throw new SpreadsheetException(name + ": " + e.getMessage());
      }
    }
    in.close();
    // Every cell exists before any formula is compiled, so a formula may name a cell from a later
    // line.
    for (int i = 0; i < cells.size(); i++) {
      ICellConfig cell = (ICellConfig) cells.elementAt(i);
      try {
        // Compiling also links references and refuses self references, unknown cells and cycles,
        // all as ParseException.
        new ExpressionParser(sheet, cell).Start();
      } catch (ParseException e) {
        throw new SpreadsheetException(cell.getName() + ": " + e.getMessage());
      }
    }
    // Must follow the compiles: compute refuses a sheet whose cells are not ordered.
    sheet.orderCells();
    return sheet;
  }

  /**
   * The spreadsheet written into a zip entry named SpreadSheet, as the service reads it.
   */
  public static byte[] save(SpreadSheet sheet) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ZipOutputStream zip = new ZipOutputStream(bytes);
    zip.putNextEntry(new ZipEntry("SpreadSheet"));
    ObjectOutputStream out = new ObjectOutputStream(zip);
    out.writeObject(sheet);
    // Flushed before the entry is closed, so data buffered by the object stream lands inside the
    // entry.
    out.flush();
    zip.closeEntry();
    zip.close();
    return bytes.toByteArray();
  }

}
