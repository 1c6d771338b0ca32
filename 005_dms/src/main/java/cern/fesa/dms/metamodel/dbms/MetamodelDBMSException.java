package cern.fesa.dms.metamodel.dbms;

/**
 * A class design row could not be written.
 */
public class MetamodelDBMSException extends Exception {

    private static final long serialVersionUID = 1L;

    public MetamodelDBMSException(String message) {
        super(message);
    }
}
