package cern.fesa.dms.instantiation.xml;

/**
 * An instantiation unit could not be read, or its database representation could not be built.
 */
public class FesaInstantiationException extends Exception {

    private static final long serialVersionUID = 1L;

    public FesaInstantiationException(String message) {
        super(message);
    }

    public FesaInstantiationException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
