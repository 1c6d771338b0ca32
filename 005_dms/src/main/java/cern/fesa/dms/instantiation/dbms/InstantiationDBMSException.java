package cern.fesa.dms.instantiation.dbms;

/**
 * An instantiation unit row could not be written.
 */
public class InstantiationDBMSException extends Exception {

    private static final long serialVersionUID = 1L;

    public InstantiationDBMSException(String message) {
        super(message);
    }
}
