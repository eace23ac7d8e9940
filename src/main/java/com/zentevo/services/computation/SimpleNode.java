package com.zentevo.services.computation;

/**
 * Base of every SS node. Nodes are serializable so that the shared leaves
 * (SSInteger, SSString, SSVariable) can be saved in their lists; the links of
 * a tree are not saved with them, the trees are written by a visitor.
 */
public class SimpleNode implements Node, java.io.Serializable {

  private static final long serialVersionUID = 10000L;

  /**
   * Links and parser are not serialized; a loaded node keeps only its id and its own fields.
   */
  protected transient Node parent;
  protected transient Node[] children;
  protected int id;
  protected transient ExpressionParser parser;

  public SimpleNode(int i) {
    id = i;
  }

  public SimpleNode(ExpressionParser p, int i) {
    this(i);
    parser = p;
  }

  public void jjtOpen() {
  }

  public void jjtClose() {
  }

  public void jjtSetParent(Node n) { parent = n; }
  public Node jjtGetParent() { return parent; }

  /**
   * Grows the array to exactly i + 1. Slots below i stay null until they are filled.
   */
  public void jjtAddChild(Node n, int i) {
    if (children == null) {
      children = new Node[i + 1];
    } else if (i >= children.length) {
      Node c[] = new Node[i + 1];
      System.arraycopy(children, 0, c, 0, children.length);
      children = c;
    }
    children[i] = n;
  }

  public Node jjtGetChild(int i) {
    return children[i];
  }

  public int jjtGetNumChildren() {
    // Counts array slots, so null slots not yet filled are counted too.
    return (children == null) ? 0 : children.length;
  }

  /** Accept the visitor. **/
  public Object jjtAccept(ExpressionParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }

  /** Accept the visitor. **/
  public Object childrenAccept(ExpressionParserVisitor visitor, Object data) {
    if (children != null) {
      for (int i = 0; i < children.length; ++i) {
        children[i].jjtAccept(visitor, data);
      }
    }
    return data;
  }

  /**
   * id indexes the name table, giving names like Start, Variable, Integer.
   */
  public String toString() { return ExpressionParserTreeConstants.jjtNodeName[id]; }

}
