package com.zentevo.services.computation;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Hashtable;
import java.util.Vector;

public class SSVariable extends SimpleNode {

  /**
   * The version identifier for this Serializable class.
   * Increment only if the <i>serialized</i> form of the
   * class changes.
   */
  private static final long serialVersionUID = 10000L;

  /**
    * Container of all the <code>SSVariable</code> objects present in the <code>SpreadSheet</code>,
    * one node for each name text.
    */
  private transient static Hashtable variables = new Hashtable();
  /**
   * Shared nodes in creation order. A node's position here is its index for getIndex and
   * jjtCreate(id, index), and this list is what writeExternal saves.
   */
  private static Vector varList = new Vector();

  /**
   * Name under which the spreadsheet finds the value of the variable.
   */
  private String name;



  public SSVariable(ExpressionParser p, int id) {
    super(p, id);
  }

  public static void writeExternal(ObjectOutput out) throws IOException {

    // Writes the whole shared list, including nodes from any other sheet built in this JVM.
    out.writeObject(varList);

  }

  public static void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

    // The list is replaced and the lookup table emptied, so later parses register their nodes in
    // the loaded list.
    varList = (Vector) in.readObject();
    variables.clear();

  }

  /**
   * Returns the existing node at index and ignores id.
   */
  public static Node jjtCreate(int id, int index) {
    // index must lie within the list last loaded, or elementAt throws.
    return (Node) varList.elementAt(index);
  }

  public static Node jjtCreate(ExpressionParser p, int id) {

    // The next token is the variable's name, so node identity is by text.
    Token t = p.getToken(1);
    SSVariable variable = (SSVariable) variables.get(t.image);

    // Only the first occurrence makes a node. Later ones return the same node, so one node can sit
    // in several trees.
    if (variable == null) {
      variable = new SSVariable(p, id);

      variables.put(t.image, variable);

      varList.addElement(variable);
    }

    return variable;
  }

  public int getIndex() {

    // Linear search. It gives -1 for a node that is not in the current list, e.g. one parsed
    // before readExternal replaced it.
    return varList.indexOf(this);

  }

  /** Accept the visitor. **/
  public Object jjtAccept(ExpressionParserVisitor visitor, Object data) {
	return visitor.visit(this, data);
  }

  public void setName(String name) {

    this.name = name;

  }

  public String getName() {

    return name;

  }

}
