/*
 * Prints a fixed greeting to standard output, then exits.
 */
package cern.fesa.tools;

public class TestBuild {

	public static void main(String[] args) {
		System.out.println("Hello world");
	}

}
