/*
 * Command-line entry point that hands all program arguments straight to Updator.start.
 */
package com.renvobex.fesapromotor;

public class Start {

    public static void main(String[] args) {
        Updator.start(args);
    }
}
