/*
 * Evaluates a parsed expression tree in post-order over a value stack. Each node first visits its
 * children, and each child leaves one value on the stack. The node then pops its operands, writes
 * its result into the stack's accumulator and pushes it with putAccu. Literals and variable
 * lookups push values directly, and operators combine them. A quality flag travels with each
 * value: it is 1 for literals and becomes 0 when any operand of a binary operator has quality 0.
 * The start node pops the one remaining value as the final result.
 */
package com.zentevo.services.computation;

import com.zentevo.data.Data;
import com.zentevo.data.IData;

import org.apache.log4j.Category;

class ExpressionParserCalculatorVisitor implements  ExpressionParserVisitor {

    private final Category logger;
    /**
     * Runtime that resolves variable names to values; only the variable visit uses it.
     */
    private ISpreadSheetRuntime sp;
    /**
     * Operand stack shared by every visit of an evaluation, created with size 64.
     */
    private DataStack stack;

    ExpressionParserCalculatorVisitor(ISpreadSheetRuntime sp) {
	logger = Category.getInstance(Computation.class.getName());
	stack = new DataStack(64);
	this.sp = sp;
    }

    public Object visit(SimpleNode node, Object data) {
	// Fallback for nodes dispatched as a plain SimpleNode: it logs, then still visits the children
	// so the traversal goes on.
	logger.error(node + ": acceptor not unimplemented in subclass?");
	data = node.childrenAccept(this, data);
	return data;
    }

    public Object visit(SSStart node, Object data) {
	data = node.childrenAccept(this, data);
	// Result
	IData r = new Data();
	// After the children run, the expression's value is on top of the stack. It is wrapped in a
	// fresh Data and returned, and the incoming data argument is discarded.
	r.setData(stack.pop());
	return r;
    }

    public Object visit(SSTest node, Object data) {
	data = node.childrenAccept(this, data);
	// Operands were pushed as condition, then-value, else-value
	IData e2 =  stack.pop();
	IData e1 =  stack.pop();
	IData b =  stack.pop();
	IData accu = stack.getAccu();
	// Both branches were already evaluated by childrenAccept, so a failing variable lookup in the
	// branch not taken still throws. The condition only picks which value is copied.
	if (b.getBoolean()) {
	    accu.setData(e1);
	} else {
	    accu.setData(e2);
	}
	stack.putAccu();
	return data;
    }

    public Object visit(SSOr node, Object data) {
	data = node.childrenAccept(this, data);
	// Pops come off in reverse push order, so the right operand is popped first.
	IData e2 =  stack.pop();
	IData e1 =  stack.pop();
	IData accu = stack.getAccu();
	// Both sides are already on the stack, so || saves only the getBoolean call on e2, not the
	// evaluation of the right side.
	accu.setBoolean(e1.getBoolean() || e2.getBoolean());
	setQuality(accu, e1, e2);
	stack.putAccu();
	return data;
    }

    public Object visit(SSAnd node, Object data) {
	data = node.childrenAccept(this, data);
	IData e2 =  stack.pop();
	IData e1 =  stack.pop();
	IData accu = stack.getAccu();
	accu.setBoolean(e1.getBoolean() && e2.getBoolean());
	setQuality(accu, e1, e2);
	stack.putAccu();
	return data;
    }

    public Object visit(SSEqu node, Object data) {
	data = node.childrenAccept(this, data);
	IData e2 =  stack.pop();
	IData e1 =  stack.pop();
	IData accu = stack.getAccu();
	// Compares getDouble values, so operands are tested as numbers whatever they were stored as.
	accu.setBoolean(e1.getDouble() == e2.getDouble());
	setQuality(accu, e1, e2);
	stack.putAccu();
	return data;
    }

    public Object visit(SSNeq node, Object data) {
	data = node.childrenAccept(this, data);
	IData e2 =  stack.pop();
	IData e1 =  stack.pop();
	IData accu = stack.getAccu();
	accu.setBoolean(e1.getDouble() != e2.getDouble());
	setQuality(accu, e1, e2);
	stack.putAccu();
	return data;
    }

    public Object visit(SSLT node, Object data) {
	data = node.childrenAccept(this, data);
	IData e2 =  stack.pop();
	IData e1 =  stack.pop();
	IData accu = stack.getAccu();
	accu.setBoolean(e1.getDouble() < e2.getDouble());
	setQuality(accu, e1, e2);
	stack.putAccu();
	return data;
    }

    public Object visit(SSGT node, Object data) {
	data = node.childrenAccept(this, data);
	IData e2 =  stack.pop();
	IData e1 =  stack.pop();
	IData accu = stack.getAccu();
	accu.setBoolean(e1.getDouble() > e2.getDouble());
	setQuality(accu, e1, e2);
	stack.putAccu();
	return data;
    }
    
    public Object visit(SSLE node, Object data) {
	data = node.childrenAccept(this, data);
	IData e2 =  stack.pop();
	IData e1 =  stack.pop();
	IData accu = stack.getAccu();
	accu.setBoolean(e1.getDouble() <= e2.getDouble());
	setQuality(accu, e1, e2);
	stack.putAccu();
	return data;
    }


    public Object visit(SSGE node, Object data) {
	data = node.childrenAccept(this, data);
	IData e2 =  stack.pop();
	IData e1 =  stack.pop();
	IData accu = stack.getAccu();
	accu.setBoolean(e1.getDouble() >= e2.getDouble());
	setQuality(accu, e1, e2);
	stack.putAccu();
	return data;
    }


    public Object visit(SSAdd node, Object data) {
	data = node.childrenAccept(this, data);
	IData e2 =  stack.pop();
	IData e1 =  stack.pop();
	IData accu = stack.getAccu();
	accu.setDouble(e1.getDouble() + e2.getDouble());
	setQuality(accu, e1, e2);
	stack.putAccu();
	return data;
    }

    public Object visit(SSSub node, Object data) {
	data = node.childrenAccept(this, data);
	// For 7 - 2 the children push 7 and then 2, so e2 is 2 and e1 is 7, giving 5; swapping the
	// pops would give -5.
	IData e2 =  stack.pop();
	IData e1 =  stack.pop();
	IData accu = stack.getAccu();
	accu.setDouble(e1.getDouble() - e2.getDouble());
	setQuality(accu, e1, e2);
	stack.putAccu();
	return data;
    }

    public Object visit(SSMult node, Object data) {
	data = node.childrenAccept(this, data);
	IData e2 =  stack.pop();
	IData e1 =  stack.pop();
	IData accu = stack.getAccu();
	accu.setDouble(e1.getDouble() * e2.getDouble());
	setQuality(accu, e1, e2);
	stack.putAccu();
	return data;
    }

    public Object visit(SSDiv node, Object data) {
	data = node.childrenAccept(this, data);
	IData e2 =  stack.pop();
	IData e1 =  stack.pop();
	IData accu = stack.getAccu();
	// Division uses double arithmetic, so a zero divisor yields an infinity or NaN instead of an
	// exception.
	accu.setDouble(e1.getDouble() / e2.getDouble());
	setQuality(accu, e1, e2);
	stack.putAccu();
	return data;
    }

    public Object visit(SSNeg node, Object data) {
	data = node.childrenAccept(this, data);
	IData e =  stack.pop();
	IData accu = stack.getAccu();
	accu.setDouble(-e.getDouble());
	// Unary operators copy their operand's quality unchanged instead of going through setQuality.
	accu.setQuality(e.getQuality());
	stack.putAccu();
	return data;
    }

    public Object visit(SSNot node, Object data) {
	data = node.childrenAccept(this, data);
	IData e =  stack.pop();
	IData accu = stack.getAccu();
	accu.setBoolean(!e.getBoolean());
	accu.setQuality(e.getQuality());
	stack.putAccu();
	return data;
    }

    public Object visit(SSVariable node, Object data) {
	try {
	    // A checked SpreadsheetException from the lookup is rethrown unchecked, because this visit
	    // declares no checked exceptions.
	    IData val = sp.getValue(node.getName());
	    IData accu = stack.getAccu();
	    accu.setData(val);
	    stack.putAccu();
	    return data;
	} catch (SpreadsheetException e) {
	    throw new SpreadSheetRuntimeException(e);
	}
    }

    public Object visit(SSInteger node, Object data) {
	IData accu = stack.getAccu();
	accu.setDouble(node.getValue());
	// Literals are always pushed with quality 1.
	accu.setQuality(1);
	stack.putAccu();
	return data;
    }

    public Object visit(SSBoolean node, Object data) {
	IData accu = stack.getAccu();
	accu.setBoolean(node.getValue());
	accu.setQuality(1);
	stack.putAccu();
	return data;
    }

    public Object visit(SSString node, Object data) {
	IData accu = stack.getAccu();
	accu.setString(node.getValue());
	accu.setQuality(1);
	stack.putAccu();
	return data;
    }

    public void setQuality(IData o, IData e1, IData e2) {
	// The result has quality 1 only when both operands are nonzero. For example, qualities 1 and 0
	// give 0, while 2 and 1 give 1.
	if (e1.getQuality() != 0 && e2.getQuality() != 0) {
	    o.setQuality(1);
	} else {
	    o.setQuality(0);
	}
    }
    
}
