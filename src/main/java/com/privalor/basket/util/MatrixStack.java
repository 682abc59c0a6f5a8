/*
 * Keeps a fixed array of preallocated matrices as a transform stack. push copies the current top
 * so nested transforms build on their parent, and pop discards them.
 */
package com.privalor.basket.util;

import com.privalor.basket.math.Matrix;

public class MatrixStack {
	public static final int MAX_STACK_SIZE = 32;

	private int top;
	private Matrix[] stack;
	private static MatrixStack instance;

	public static MatrixStack getInstance () {
		if (instance == null)
			instance = new MatrixStack();
		return instance;
	}

	public MatrixStack(int size) {
		top = 0;
		stack = new Matrix[size];
		for (int i = 0; i < size; i++)
			stack[i] = new Matrix();
		reset();
	}

	public MatrixStack() {
		this(MAX_STACK_SIZE);
	}

	public void reset() {
		top = 1;
		stack[0].loadIdentity();
	}

	public void push() {
		stack[top - 1].copyTo(stack[top]); //new top starts as a copy of the previous one
		top++;
	}

	public void pop() {
		// Popping the base entry never empties the stack; it resets to a single identity matrix.
		if (--top == 0) {
			top = 1;
			stack[0].loadIdentity();
		}
	}

	public Matrix top() {
		return stack[top - 1];
	}

	public boolean isOnScreen(int w, int h, int z){
		return true;
	}

	public float transform2D(float x, float scale_z){
		return 0;
	}
}
