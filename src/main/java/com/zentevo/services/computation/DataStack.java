package com.zentevo.services.computation;

import com.zentevo.data.Data;
import com.zentevo.data.IData;

/**
 * Stack used for expression calculation without local temporary variables
 */
public class DataStack {

	/**
	 * Stack that manage data
	 */
	private Data stack[];

	/**
	 * Contains result of a calculation of expression
	 */
	private Data accu = new Data();

	/**
	 * Pointer inside stack
	 */
	int stackPointer = -1;

	/**
	 * Stack empty or not
	 * @return true if stack is empty, false ortherwise
	 */
	public boolean isEmpty() {
		if (stackPointer == -1)
			return true;
		else
			return false;
	}

	/**
	 * Constructor
	 * @param size Stack size
	 */
	public DataStack(int size) {
		// Every slot and the accumulator are allocated up front with quality 1, and size caps the
		// depth.
		stack = new Data[size];
		for (int i = 0; i < size; i++) {
			stack[i] = new Data();
			stack[i].setQuality(1);
		}
		accu.setQuality(1);
	}

	/**
	 * Return the actual value of accu
	 * @return IData actual value
	 */
	public IData getAccu() {
		return accu;
	}

	/**
	 * Actualise value of accumulator
	 */
	public void putAccu() {
		Data temp;
		// A push swaps objects: accu goes onto the stack and the Data from the next slot becomes
		// accu, so nothing is allocated.
		temp = stack[stackPointer + 1];
		stack[++stackPointer] = accu;

		// inverse the object that were on the stack and accu
		accu = temp;
	}

	/**
	 * Return actual pop
	 * @return pop actual pop
	 */
	public IData pop() {
		// The popped object stays in the array and becomes accu at the next putAccu.
		return stack[stackPointer--];
	}

	/**
	 * String representation of this object
	 * @return String representation
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Size : " + stack.length + "\n");
		sb.append("Stackpointer : " + stackPointer + "\n");

		for (int i = 0; i <= stackPointer; i++) {
			sb.append(stack[i].toString() + "\n");
		}
		return sb.toString();
	}

}
