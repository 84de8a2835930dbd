/*
 * A checked exception with an optional message and no other fields.
 */
package com.dranora.ortho.spine;

public class NonexistentPointException extends Exception {
	public NonexistentPointException() { super(); }
	public NonexistentPointException(String msg) { super(msg); }
}
