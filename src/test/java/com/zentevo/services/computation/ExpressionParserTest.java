/*
 * Checks that ExpressionParser.Start builds trees with the expected shape and operator precedence
 * and attaches the root to the cell. It also checks that syntax errors come out as ParseException
 * giving the line and column.
 */
package com.zentevo.services.computation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Compiling a cell's formula into a tree of SS nodes.
 */
public class ExpressionParserTest {

  /** The tree as Name(child,child...) */
  static String shape(Node n) {
    // A leaf prints only its name; a parent prints its children inside parentheses, as in
    // Add(Integer,Integer).
    StringBuffer sb = new StringBuffer(n.toString());
    for (int i = 0; i < n.jjtGetNumChildren(); i++)
      sb.append(i == 0 ? "(" : ",").append(shape(n.jjtGetChild(i)));
    return n.jjtGetNumChildren() > 0 ? sb.append(")").toString() : sb.toString();
  }

  static Node compile(SpreadSheet sheet, String name, String formula) throws Exception {
    // An existing cell is reused, because createCell would refuse a second cell with the same
    // name.
    ICellConfig cell = sheet.getCell(name) == null ? sheet.createCell(name) : sheet.getCell(name);
    cell.setFormula(formula);
    return new ExpressionParser(sheet, cell).Start();
  }

  @Test
  public void compilesPrecedenceIntoTree() throws Exception {
    SpreadSheet sheet = new SpreadSheet();
    sheet.createCell("a");
    // a is a cell, so it becomes a Variable, and so does plc.boiler.temp. The expected shape shows
    // ?: binding loosest, then ||, &&, ==, comparisons, + and -, * and /, then the unary
    // operators. 1 - 2 - 3 groups as Sub(Sub(1,2),3), and both TRUE and False parse as Boolean.
    Node root = compile(sheet, "b", "a + 2 * -plc.boiler.temp > 3 || !False ? \"yes\" : TRUE && (1 - 2 - 3) / 4 == 0");
    assertEquals("Start(Test(Or(GT(Add(Variable,Mult(Integer,Neg(Variable))),Integer),Not(Boolean)),"
        + "String,And(Boolean,Equ(Div(Sub(Sub(Integer,Integer),Integer),Integer),Integer))))", shape(root));
    assertSame(root, sheet.getCell("b").getRootNode());
    assertEquals("a", ((SSVariable) root.jjtGetChild(0).jjtGetChild(0).jjtGetChild(0).jjtGetChild(0)
        .jjtGetChild(0)).getName());
  }

  @Test
  public void syntaxErrorsAreParseExceptions() throws Exception {
    SpreadSheet sheet = new SpreadSheet();
    String[][] cases = {
      {"1 + * 2", "Encountered \"*\" at line 1, column 5."},
      {"1 +\n 2 $", "Encountered \"$\" at line 2, column 4."},
      {"(1 + 2", "Encountered \"<EOF>\" at line 1, column 6."},
    };
    for (int i = 0; i < cases.length; i++) {
      try {
        compile(sheet, "c" + i, cases[i][0]);
        fail(cases[i][0]);
      } catch (ParseException e) {
        assertTrue(e.getMessage(), e.getMessage().startsWith(cases[i][1]));
        assertTrue(e.getMessage(), e.getMessage().contains("Was expecting"));
      }
    }
  }
}
