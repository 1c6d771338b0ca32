package cern.fesa.dms.xml;

/**
 * A value could not be read from, or written out of, an XML document.
 */
public class FesaXMLException extends Exception {

    private static final long serialVersionUID = 1L;

    public FesaXMLException(String message) {
        super(message);
    }
}
