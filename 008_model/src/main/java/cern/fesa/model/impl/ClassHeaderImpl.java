package cern.fesa.model.impl;

import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.model.exception.FesaException;

import org.w3c.dom.Element;

/**
 * Representation of the FESA CLASS header
 */
public class ClassHeaderImpl extends HeaderImpl {

    /**
     * The constructor of the header
     * 
     * @param name
     * @param majorVersion
     * @param minorVersion
     * @param tinyVersion
     */
    public ClassHeaderImpl(String name, int majorVersion, int minorVersion, int tinyVersion) {

        super(name, majorVersion, minorVersion, tinyVersion);
    }

    /**
     * Default constructor creating a header based on the given element
     * that is the parentElement
     * 
     * @param parentElement the parent element containing the header
     * @throws FesaException
     */
    public ClassHeaderImpl(Element parentElement) throws FesaException {
        super(parentElement);
    }

    /**
     * Builds a header from a name and an "X.Y.Z" version string. No backing element is kept, so
     * the setters only change the fields.
     */
    public ClassHeaderImpl(String name, String version) {
        super(name, version);
    }

    /**
     * returns the name relative path
     */
    @Override
    public String getNameRelativePath() {

        // The base constructor calls these path getters while it is still running. They must
        // therefore return constants and must not read fields of this class, which are not yet set
        // at that point.
        return FesaXPathConstants.CLASS_NAME_ELEMENT_RELATIVE_PATH;
    }

    /**
     * returns the tiny version relative path
     */
    @Override
    protected String getTinyVersionRelativePath() {

        return FesaXPathConstants.CLASS_TINY_VERSION_ELEMENT_RELATIVE_PATH;
    }

    /**
     * returns the minor version relative path
     */
    @Override
    protected String getMinorVersionRelativePath() {

        return FesaXPathConstants.CLASS_MINOR_VERSION_ELEMENT_RELATIVE_PATH;
    }

    /**
     * returns the major version relative path
     */
    @Override
    protected String getMajorVersionRelativePath() {

        return FesaXPathConstants.CLASS_MAJOR_VERSION_ELEMENT_RELATIVE_PATH;

    }

}
