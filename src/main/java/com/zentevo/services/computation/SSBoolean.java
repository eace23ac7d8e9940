package com.zentevo.services.computation;

public class SSBoolean extends SimpleNode {

  /**
   * The version identifier for this Serializable class.
   * Increment only if the <i>serialized</i> form of the
   * class changes.
   */
  private static final long serialVersionUID = 10000L;

  /**
    * Static singleton instance of the boolean node representing <B>TRUE</B>.
    */
  private final static SSBoolean TRUE = new SSBoolean(ExpressionParserTreeConstants.JJTBOOLEAN);

  /**
    * Static singleton instance of the boolean node representing the boolean
    * value <B>FALSE</B>.
    */
  private final static SSBoolean FALSE = new SSBoolean(ExpressionParserTreeConstants.JJTBOOLEAN);

  static {
    // Values are set after construction because the constructor takes only the id.
    TRUE.value = true;
    FALSE.value = false;
  } // static block



  /**
   * Boolean value of the AST node.
   */
  private boolean value;



  public SSBoolean(int id) {
    super(id);
  }

  public SSBoolean(ExpressionParser p, int id) {
    super(p, id);
  }

  public static Node jjtCreate(int id) {
    return new SSBoolean(id);
  }

  /**
   * Returns one of two shared instances, so every use of the same literal is the same node object.
   * id is ignored.
   */
  public static Node jjtCreate(int id, boolean tru) {
    return tru ? TRUE : FALSE;
  }

  public static Node jjtCreate(ExpressionParser p, int id) {
    // The next token's text picks the instance, ignoring case. Any text other than "true" yields
    // FALSE.
    return "true".equalsIgnoreCase(p.getToken(1).image) ? TRUE : FALSE;
  }

  /** Accept the visitor. **/
  public Object jjtAccept(ExpressionParserVisitor visitor, Object data) {
	return visitor.visit(this, data);
  }

  public void setValue(String val) {

    value = "true".equalsIgnoreCase(val);

  }

  public boolean getValue() {

    return value;

  }

}
