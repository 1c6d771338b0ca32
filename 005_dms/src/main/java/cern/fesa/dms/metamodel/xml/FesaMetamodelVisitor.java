package cern.fesa.dms.metamodel.xml;

/**
 * Receives a class model through FesaMetamodel.accept.
 */
public interface FesaMetamodelVisitor {
    void visitFesaMetamodel(FesaMetamodel metamodel);
}
