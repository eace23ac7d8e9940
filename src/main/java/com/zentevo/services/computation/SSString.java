package com.zentevo.services.computation;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Hashtable;
import java.util.Vector;

public class SSString extends SimpleNode {

  /**
   * The version identifier for this Serializable class.
   * Increment only if the <i>serialized</i> form of the
   * class changes.
   */
  private static final long serialVersionUID = 10000L;

  /**
    * Container of all the <code>SSString</code> objects present in the <code>SpreadSheet</code>.
    *<p>
    * Better performance can be obtained if a <code>SS</code> deals with
    * a unique semantic leave to represent two equal strings appearing
    * at two different positions within the <code>SpreadSheet</code>.
    *<p>
    * This container will be used with all the <code>SimpleNode</code> and provide a reference to
    * the only one instance of a given <code>SSString</code> present in the <code>SS</code>.
    */
  private transient static Hashtable strings = new Hashtable();
  /**
   * Shared nodes in creation order. A node's position here is its index for getIndex and
   * jjtCreate(id, index), and this list is what writeExternal saves.
   */
  private static Vector strList = new Vector();

  /**
   * Value of the node.
   */
  private String value;



  public SSString(int id) {
    super(id);
  }

  public SSString(ExpressionParser p, int id) {
    super(p, id);
  }

  public static void writeExternal(ObjectOutput out) throws IOException {

    out.writeObject(strList);

  }

  public static void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

    // The list is replaced and the text lookup table rebuilt from it (a text is the value in
    // quotes), so later parses share the loaded nodes and register new ones in the loaded list.
    strList = (Vector) in.readObject();
    strings.clear();
    for (int i = 0; i < strList.size(); i++) {
      SSString string = (SSString) strList.elementAt(i);
      strings.put("\"" + string.value + "\"", string);
    }

  }

  public static Node jjtCreate(int id) {
    return new SSString(id);
  }

  /**
   * Returns the existing node at index and ignores id. An index past the end of the list throws
   * ArrayIndexOutOfBoundsException.
   */
  public static Node jjtCreate(int id, int index) {
    return (Node) strList.elementAt(index);
  }

  public static Node jjtCreate(ExpressionParser p, int id) {

    Token t = p.getToken(1);
    // Nodes are shared by exact token text. Only the first occurrence of a text creates and
    // registers a node.
    SSString string = (SSString) strings.get(t.image);

    if (string == null) {
      string = new SSString(p, id);

      strings.put(t.image, string);

      strList.addElement(string);
    }

    return string;
  }

  public int getIndex() {

    // Returns -1 for a node that was never registered in the list.
    return strList.indexOf(this);

  }

  /** Accept the visitor. **/
  public Object jjtAccept(ExpressionParserVisitor visitor, Object data) {
	return visitor.visit(this, data);
  }

  public void setValue(String s) {

    // Drops the first and last character, so the text "ab" in quotes gives ab. Text shorter than
    // two characters throws StringIndexOutOfBoundsException.
    value = s.substring(1, s.length() - 1);

  }

  public String getValue() {

    return value;

  }


}
