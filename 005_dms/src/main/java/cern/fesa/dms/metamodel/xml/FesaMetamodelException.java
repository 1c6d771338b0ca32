package cern.fesa.dms.metamodel.xml;

/**
 * A class design could not be read, or its database representation could not be built.
 */
public class FesaMetamodelException extends Exception {

    private static final long serialVersionUID = 1L;

    public FesaMetamodelException(String message) {
        super(message);
    }

    public FesaMetamodelException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
