/*
 * Expression-tree node class adding nothing to SimpleNode; constructors and factories only forward
 * the id and, where given, the parser.
 */
package com.zentevo.services.computation;

public class SSGT extends SimpleNode {
  public SSGT(int id) {
    super(id);
  }

  public SSGT(ExpressionParser p, int id) {
    super(p, id);
  }

  public static Node jjtCreate(int id) {
    return new SSGT(id);
  }

  public static Node jjtCreate(ExpressionParser p, int id) {
    return new SSGT(p, id);
  }

  /** Accept the visitor. **/
  public Object jjtAccept(ExpressionParserVisitor visitor, Object data) {
	// The visitor overload chosen is the one taking SSGT; its return value becomes this method's
	// result.
	return visitor.visit(this, data);
  }
}
