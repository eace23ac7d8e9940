/*
 * Rebuilds an expression tree from an ObjectInput by visiting nodes that already exist and reading
 * their children from the stream. For each inner node it reads a child count, then for each child
 * a type id plus any leaf payload. It creates and attaches the child, then visits it at once so
 * that the child's own children are read next. The stream is therefore consumed depth-first in
 * pre-order. Leaf visits read nothing, so leaves carry no child count.
 */
package com.zentevo.services.computation;

import java.io.IOException;
import java.io.ObjectInput;

import org.apache.log4j.Category;

public class ExpressionParserDeserializeVisitor implements  ExpressionParserVisitor {

    private final Category logger;
    /**
     * Stream shared by every recursive visit; reads must follow exactly the order the writer used.
     */
    private ObjectInput in;

    public ExpressionParserDeserializeVisitor(ObjectInput in) {
	// Logs under the Computation logger name, as the calculator visitor does.
	logger = Category.getInstance(Computation.class.getName());
	this.in = in;
    }

    public Object visit(SimpleNode node, Object data) {
	logger.error(node + ": acceptor not unimplemented in subclass?");
	data = node.childrenAccept(this, data);
	return data;
    }

    private void read(SimpleNode s) {
	try {
	    final int n = in.readInt();
	    // A count of zero leaves children null rather than an empty array.
	    if (n == 0) {
		s.children = null;
	    } else {
		s.children = new Node[n];
		for (int i = 0; i < n; i++) {
		    // Node type id, followed by node-specific payload
		    final int id = in.readInt();
		    Node c;
		    // Example: SSStart over 3 + 4 is read as count 1, id JJTADD, count 2, id JJTINTEGER,
		    // 3, id JJTINTEGER, 4. The root's own id is not in the stream because the caller
		    // supplies that node.
		    switch(id) {
		    case ExpressionParserTreeConstants.JJTSTART:
			c = SSStart.jjtCreate(id);
			break;
		    case ExpressionParserTreeConstants.JJTTEST:
			c = SSTest.jjtCreate(id);
			break;
		    case ExpressionParserTreeConstants.JJTOR:
			c = SSOr.jjtCreate(id);
			break;
		    case ExpressionParserTreeConstants.JJTAND:
			c = SSAnd.jjtCreate(id);
			break;
		    case ExpressionParserTreeConstants.JJTEQU:
			c = SSEqu.jjtCreate(id);
			break;
		    case ExpressionParserTreeConstants.JJTNEQ:
			c = SSNeq.jjtCreate(id);
			break;
		    case ExpressionParserTreeConstants.JJTLT:
			c = SSLT.jjtCreate(id);
			break;
		    case ExpressionParserTreeConstants.JJTGT:
			c = SSGT.jjtCreate(id);
			break;
		    case ExpressionParserTreeConstants.JJTLE:
			c = SSLE.jjtCreate(id);
			break;
		    case ExpressionParserTreeConstants.JJTGE:
			c = SSGE.jjtCreate(id);
			break;
		    case ExpressionParserTreeConstants.JJTADD:
			c = SSAdd.jjtCreate(id);
			break;
		    case ExpressionParserTreeConstants.JJTSUB:
			c = SSSub.jjtCreate(id);
			break;
		    case ExpressionParserTreeConstants.JJTMULT:
			c = SSMult.jjtCreate(id);
			break;
		    case ExpressionParserTreeConstants.JJTDIV:
			c = SSDiv.jjtCreate(id);
			break;
		    case ExpressionParserTreeConstants.JJTNEG:
			c = SSNeg.jjtCreate(id);
			break;
		    case ExpressionParserTreeConstants.JJTNOT:
			c = SSNot.jjtCreate(id);
			break;
		    case ExpressionParserTreeConstants.JJTVARIABLE:
			// Variable, integer and string nodes each take one int read right after the id; a
			// boolean node takes one boolean.
			c = SSVariable.jjtCreate(id, in.readInt());
			break;
		    case ExpressionParserTreeConstants.JJTINTEGER:
			c = SSInteger.jjtCreate(id, in.readInt());
			break;
		    case ExpressionParserTreeConstants.JJTBOOLEAN:
			c = SSBoolean.jjtCreate(id, in.readBoolean());
			break;
		    case ExpressionParserTreeConstants.JJTSTRING:
			c = SSString.jjtCreate(id, in.readInt());
			break;
		    default:
			// An unknown id stops the whole rebuild, since the size of its payload cannot be
			// known.
			throw new SpreadSheetRuntimeException("Unknown id while deserializing...");			
		    }
		    // The child is attached before its subtree is read. Its visit must finish before the
		    // next sibling id is read, because its descendants come next in the stream.
		    s.jjtAddChild(c, i);
		    c.jjtAccept(this, null);
		}
	    }
	} catch (IOException e) {
	    // Any IOException, including the stream ending early, is rethrown unchecked with only its
	    // message kept.
	    throw new SpreadSheetRuntimeException(e.getMessage());
	}
    }

    public Object visit(SSStart node, Object data) {
	read(node);
	return data;
    }

    public Object visit(SSOr node, Object data) {
	read(node);
	return data;
    }

    public Object visit(SSAnd node, Object data) {
	read(node);
	return data;
    }

    public Object visit(SSEqu node, Object data) {
	read(node);
	return data;
    }

    public Object visit(SSNeq node, Object data) {
	read(node);
	return data;
    }

    public Object visit(SSLT node, Object data) {
	read(node);
	return data;
    }

    public Object visit(SSGT node, Object data) {
	read(node);
	return data;
    }
    
    public Object visit(SSLE node, Object data) {
	read(node);
	return data;
    }


    public Object visit(SSGE node, Object data) {
	read(node);
	return data;
    }


    public Object visit(SSNot node, Object data) {
	read(node);
	return data;
    }

    public Object visit(SSTest node, Object data) {
	read(node);
	return data;
    }

    public Object visit(SSAdd node, Object data) {
	read(node);
	return data;
    }

    public Object visit(SSSub node, Object data) {
	read(node);
	return data;
    }

    public Object visit(SSMult node, Object data) {
	read(node);
	return data;
    }

    public Object visit(SSDiv node, Object data) {
	read(node);
	return data;
    }

    public Object visit(SSNeg node, Object data) {
	read(node);
	return data;
    }

    public Object visit(SSVariable node, Object data) {
	// Leaves have no child count in the stream; their payload was already read when read created
	// them.
	return data;
    }

    public Object visit(SSInteger node, Object data) {
	return data;
    }

    public Object visit(SSBoolean node, Object data) {
	return data;
    }

    public Object visit(SSString node, Object data) {
	return data;
    }
    

}
