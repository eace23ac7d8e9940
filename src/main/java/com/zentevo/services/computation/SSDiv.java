/*
 * Stateless parse-tree node class whose constructors and static factories only forward the id, and
 * optionally the parser, to SimpleNode.
 */
package com.zentevo.services.computation;

public class SSDiv extends SimpleNode {
  public SSDiv(int id) {
    super(id);
  }

  public SSDiv(ExpressionParser p, int id) {
    super(p, id);
  }

  public static Node jjtCreate(int id) {
    return new SSDiv(id);
  }

  /**
   * Returns a new node on every call; nodes of this class are not shared between positions in an
   * expression.
   */
  public static Node jjtCreate(ExpressionParser p, int id) {
    return new SSDiv(p, id);
  }

  /** Accept the visitor. **/
  public Object jjtAccept(ExpressionParserVisitor visitor, Object data) {
	return visitor.visit(this, data);
  }
}
