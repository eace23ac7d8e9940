/*
 * Stateless expression-tree node class whose constructors and static factories forward only the id
 * and, where given, the parser.
 */
package com.zentevo.services.computation;

public class SSNot extends SimpleNode {
  public SSNot(int id) {
    super(id);
  }

  public SSNot(ExpressionParser p, int id) {
    super(p, id);
  }

  public static Node jjtCreate(int id) {
    return new SSNot(id);
  }

  /**
   * Creates a distinct node on each call rather than returning a shared instance.
   */
  public static Node jjtCreate(ExpressionParser p, int id) {
    return new SSNot(p, id);
  }

  /** Accept the visitor. **/
  public Object jjtAccept(ExpressionParserVisitor visitor, Object data) {
	return visitor.visit(this, data);
  }
}
