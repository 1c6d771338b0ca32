package cern.fesa.dms.instantiation.xml;

/**
 * Receives an instantiation unit through FesaInstantiation.accept.
 */
public interface FesaInstantiationVisitor {
    void visitFesaInstantiation(FesaInstantiation instantiation);
}
