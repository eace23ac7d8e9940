package com.zentevo.services.computation;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Hashtable;
import java.util.Vector;

public class SSInteger extends SimpleNode {

  /**
   * The version identifier for this Serializable class.
   * Increment only if the <i>serialized</i> form of the
   * class changes.
   */
  private static final long serialVersionUID = 10000L;

  /**
    * Container of all the <code>SSInteger</code> objects present in the <code>SS</code>.
    *<p>
    * Better performance can be obtained if a <code>SpreadSheet</code> deals with
    * a unique semantic leaf to represent two equal integers appearing
    * at two different positions within the <code>SS</code>.
    *<p>
    * This container will be used with all the <code>SimpleNode</code> and provide a reference to
    * the only one instance of a given <code>Integer</code> present in the <code>SpreadSheet</code>.
    */
  private static transient Hashtable integers = new Hashtable();
  /**
   * Shared nodes in creation order. A node's position here is its index for getIndex and
   * jjtCreate(id, index), and this list is what writeExternal saves.
   */
  private static Vector intList = new Vector();
  /**
   * Value of the node.
   */
  private double value;



  public SSInteger(int id) {
    super(id);
  }

  public SSInteger(ExpressionParser p, int id) {
    super(p, id);
  }

  public static void writeExternal(ObjectOutput out) throws IOException {

    out.writeObject(intList);

  }

  public static void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

    // The list is replaced and the text lookup table emptied, so later parses register their
    // nodes in the loaded list.
    intList = (Vector) in.readObject();
    integers.clear();

  }

  public static Node jjtCreate(int id) {
    return new SSInteger(id);
  }

  /**
   * Returns the existing node at index and ignores id. An index past the end of the list throws
   * ArrayIndexOutOfBoundsException.
   */
  public static Node jjtCreate(int id, int index) {
    return (Node) intList.elementAt(index);
  }

  public static Node jjtCreate(ExpressionParser p, int id) {

    Token t = p.getToken(1);
    // Nodes are shared by exact token text, not by numeric value. Only the first occurrence of a
    // text creates and registers a node.
    SSInteger integer = (SSInteger) integers.get(t.image);

    if (integer == null) {
      integer = new SSInteger(p, id);

      integers.put(t.image, integer);

      intList.addElement(integer);
    }

    return integer;
  }

  public int getIndex() {

    // Returns -1 for a node that was never registered in the list.
    return intList.indexOf(this);

  }
  /** Accept the visitor. **/
  public Object jjtAccept(ExpressionParserVisitor visitor, Object data) {
	return visitor.visit(this, data);
  }


  public void setValue(String d) {

    // The text is parsed as a double. Non-numeric text throws NumberFormatException.
    value = (new Double(d)).doubleValue();

  }

  public double getValue() {

    return value;

  }



}
