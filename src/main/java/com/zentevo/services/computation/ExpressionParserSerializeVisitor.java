/*
 * Serializes a compiled formula tree into an ObjectOutput by visiting it, with write(SimpleNode)
 * recursing through jjtAccept so each child dispatches to its own overload. Every visit returns
 * data unchanged, because the output goes to the stream and not into the result. An IOException
 * becomes an unchecked SpreadSheetRuntimeException, since the visit methods declare no checked
 * exceptions. The indexes written for variable, integer and string leaves point into shared static
 * lists such as SSVariable's varList, so they only mean something alongside the list that is saved
 * with the sheet.
 */
package com.zentevo.services.computation;

import java.io.IOException;
import java.io.ObjectOutput;

import org.apache.log4j.Category;

/**
 * Writes a node tree to a stream, as ExpressionParserDeserializeVisitor reads it back: each node
 * writes its id, then a leaf its payload, any other node its child count and its children in
 * order (depth-first, pre-order).
 */
public class ExpressionParserSerializeVisitor implements  ExpressionParserVisitor {

    /**
     * Logs under the Computation class's category, so these messages go to the service's log.
     */
    private final Category logger;
    private ObjectOutput out;

    public ExpressionParserSerializeVisitor(ObjectOutput out) {
	logger = Category.getInstance(Computation.class.getName());
	this.out = out;
    }

    /**
     * Only reached by a node type with no overload of its own; it logs, then walks the children
     * without writing this node's id or child count.
     */
    public Object visit(SimpleNode node, Object data) {
	logger.error(node + ": acceptor not unimplemented in subclass?");
	data = node.childrenAccept(this, data);
	return data;
    }

    /**
     * The count is the length of the children array. For example, Add over Integer and Variable
     * writes Add's id and 2, then Integer's id and index, then Variable's id and index.
     */
    private void write(SimpleNode s) {
	try {
	    out.writeInt(s.id);
	    final int n = s.jjtGetNumChildren();
	    out.writeInt(n);
	    for (int i = 0; i < n; i++) {
		s.jjtGetChild(i).jjtAccept(this, null);
	    }
	} catch (IOException e) {
	    // Only the message of the IOException is kept in the unchecked exception.
	    throw new SpreadSheetRuntimeException(e.getMessage());
	}
    }

    /**
     * Variable, integer and string nodes write their index in the shared list of their class.
     */
    private void write(SimpleNode s, int index) {
	// No child count follows, so a reader must tell from the id alone that the node is a leaf.
	try {
	    out.writeInt(s.id);
	    out.writeInt(index);
	} catch (IOException e) {
	    throw new SpreadSheetRuntimeException(e.getMessage());
	}
    }

    public Object visit(SSStart node, Object data) {
	write(node);
	return data;
    }

    public Object visit(SSOr node, Object data) {
	write(node);
	return data;
    }

    public Object visit(SSAnd node, Object data) {
	write(node);
	return data;
    }

    public Object visit(SSEqu node, Object data) {
	write(node);
	return data;
    }

    public Object visit(SSNeq node, Object data) {
	write(node);
	return data;
    }

    public Object visit(SSLT node, Object data) {
	write(node);
	return data;
    }

    public Object visit(SSGT node, Object data) {
	write(node);
	return data;
    }

    public Object visit(SSLE node, Object data) {
	write(node);
	return data;
    }

    public Object visit(SSGE node, Object data) {
	write(node);
	return data;
    }

    public Object visit(SSNot node, Object data) {
	write(node);
	return data;
    }

    public Object visit(SSTest node, Object data) {
	write(node);
	return data;
    }

    public Object visit(SSAdd node, Object data) {
	write(node);
	return data;
    }

    public Object visit(SSSub node, Object data) {
	write(node);
	return data;
    }

    public Object visit(SSMult node, Object data) {
	write(node);
	return data;
    }

    public Object visit(SSDiv node, Object data) {
	write(node);
	return data;
    }

    public Object visit(SSNeg node, Object data) {
	write(node);
	return data;
    }

    public Object visit(SSVariable node, Object data) {
	// getIndex is a linear indexOf search on SSVariable's shared list; it gives -1 for a node that
	// is not in that list.
	write(node, node.getIndex());
	return data;
    }

    public Object visit(SSInteger node, Object data) {
	write(node, node.getIndex());
	return data;
    }

    public Object visit(SSString node, Object data) {
	write(node, node.getIndex());
	return data;
    }

    /**
     * A boolean writes its value in place of an index, with no child count.
     */
    public Object visit(SSBoolean node, Object data) {
	try {
	    out.writeInt(node.id);
	    out.writeBoolean(node.getValue());
	} catch (IOException e) {
	    throw new SpreadSheetRuntimeException(e.getMessage());
	}
	return data;
    }

}
