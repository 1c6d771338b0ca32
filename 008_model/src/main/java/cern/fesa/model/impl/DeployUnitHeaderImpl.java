package cern.fesa.model.impl;

import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.model.exception.FesaException;

import org.w3c.dom.Element;

/**
 * Representation of the FESA deploy unit header
 */
public class DeployUnitHeaderImpl extends HeaderImpl {

    /**
     * Default constructor creating a header based on the given element
     * that is the parentElement
     * 
     * @param parentElement the parent element containing the header
     * @throws FesaException
     */
    public DeployUnitHeaderImpl(Element parentElement) throws FesaException {

        // The base constructor reads the name and the three version numbers through the path
        // getters below. These run before this class is initialised, so they return constants
        // only.
        super(parentElement);
    }

    /**
     * returns the name relative path
     */
    @Override
    public String getNameRelativePath() {

        // Paths are relative to the parent element. The setters reuse them to write values back,
        // so each one must resolve to an existing child.
        return FesaXPathConstants.DEPLOY_UNIT_NAME_RELATIVE_PATH;
    }

    /**
     * returns the tiny version relative path
     */
    @Override
    protected String getTinyVersionRelativePath() {

        return FesaXPathConstants.DEPLOY_UNIT_TINY_VERSION_RELATIVE_PATH;
    }

    /**
     * returns the minor version relative path
     */
    @Override
    protected String getMinorVersionRelativePath() {

        return FesaXPathConstants.DEPLOY_UNIT_MINOR_VERSION_RELATIVE_PATH;
    }

    /**
     * returns the major version relative path
     */
    @Override
    protected String getMajorVersionRelativePath() {

        return FesaXPathConstants.DEPLOY_UNIT_MAJOR_VERSION_RELATIVE_PATH;
    }

}
