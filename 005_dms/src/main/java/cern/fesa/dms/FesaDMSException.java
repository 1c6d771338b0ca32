package cern.fesa.dms;

/**
 * Error of the data-management toolkit (connection, CLOB or text checks), carrying a message only.
 */
public class FesaDMSException extends Exception {

    private static final long serialVersionUID = 1L;

    public FesaDMSException(String message) {
        super(message);
    }
}
