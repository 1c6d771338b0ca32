package cern.fesa.control;

import cern.fesa.control.sourcecode.IFesaDeployUnitSourceCodeManagement;
import cern.fesa.dao.IFesaDeployUnitDAO;
import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.model.exception.FesaException;
import cern.fesa.repository.IFesaRepositoryManagement;
import cern.fesa.utils.ResourceLocator;
import cern.fesa.utils.ServiceLocator;
import cern.fesa.utils.xml.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * An object of this class is responsible for managing deploy units either on disk or repository.
 * 
 * 
 */
public abstract class FesaDeployUnitManagement implements IFesaDeployUnitManagement {

    /**
     * Delivery is left to subclasses; code generation, creation and export are shared here.
     */
    private final static Logger LOGGER = Logger.getLogger(FesaDeployUnitManagement.class);

    private IFesaDeployUnitDAO fesaDeployUnitDAO;

    private IFesaRepositoryManagement fesaRepositoryManagement;

    private IFesaDeployUnitSourceCodeManagement sourceCodeGenerator;

    /**
     * @see cern.fesa.control.IFesaDeployUnitManagement#generateDeploymentCode(cern.fesa.model.entity.FesaDeployUnit, java.io.File)
     */
    @Override
    public void generateDeploymentCode(FesaDeployUnit deployment, File srcDirectory) throws FesaException {

        // A null deploy unit or directory is only logged. The caller gets a normal return, and
        // nothing is generated.
        if (deployment != null && srcDirectory != null) {

            // Simply redirect code generation to the source code generator.
            IFesaDeployUnitSourceCodeManagement suc = this.sourceCodeGenerator;
            // The generator must be injected through setSourceCodeGenerator; without it generation
            // fails with GENERATE_DEPLOY_UNIT_CODE_FAILED.
            if (suc == null) {
                LOGGER.error("Source code generator for version " + deployment.getFesaVersion() + " not set");
                throw new FesaException(FesaException.GENERATE_DEPLOY_UNIT_CODE_FAILED);
            }
            suc.generateDeployUnitCode(deployment, srcDirectory);
        } else {
            LOGGER.error("No deploy-unit / deploy-unit directory given.");
        }
    }

    /**
     * @see cern.fesa.control.IFesaDeployUnitManagement#createDeployment(java.lang.String)
     */
    @Override
    public FesaDeployUnit createDeployment(final String fesaVersion) throws FesaException {

        // A null or empty version returns null without an exception, so callers must check the
        // result.
        if (fesaVersion != null && !fesaVersion.isEmpty()) {

            ResourceLocator locator = (ResourceLocator) ServiceLocator.getService(ResourceLocator.class);
            URL templateFile = locator.getModelResourceURL(FesaConstants.FESA_DEPLOY_UNIT_TEMPLATE, ResourceLocator.ResourceType.XML_RESOURCE, fesaVersion);

            Document doc = null;

            try {

                // Each call parses the version's template again into a new document.
                doc = XmlUtils.extractDOM(templateFile.openStream());
                try {
                    // Overwrites the version element of the template with the requested version.
                    // An XPath failure is only logged, and the unit is still built with the
                    // template's own version text.
                    Node fesaVersionNode = XPathAPI.selectSingleNode(doc.getDocumentElement(), FesaXPathConstants.DEPLOY_UNIT_FESA_VERSION_ELEMENT);
                    fesaVersionNode.setTextContent(fesaVersion);
                } catch (TransformerException e1) {
                    LOGGER.error(e1.getCause(), e1);
                }
                FesaDeployUnit fesaDeployUnit = new FesaDeployUnit(doc);
                // The login is set only by FesaConfigurator.initialize(), so the creator is null
                // until that has run.
                String userLogin = FesaConfigurator.getInstance().getUserLogin();
                fesaDeployUnit.setCreator(userLogin);
                return fesaDeployUnit;
            } catch (IOException | TransformerException | SAXException e) {
                throw new FesaException(FesaException.CREATE_NEW_DEPLOY_UNIT_FAILED, e);
            }
        } else {
            LOGGER.error("No fesa version given.");
            return null;
        }

    }

    /**
     * Delegates to the DAO, which must be set beforehand.
     */
    @Override
    public void exportFesaDeployUnit(FesaDeployUnit fesaDeployUnit, String login) throws FesaException {
        fesaDeployUnitDAO.exportFesaDeployUnit(fesaDeployUnit, login);
    }

    /**
     * @see cern.fesa.control.IFesaDeployUnitManagement#deliverFESADeployUnit(File, FesaDeployUnit, String, File)
     */
    @Override
    public abstract void deliverFESADeployUnit(File srcDirectory, FesaDeployUnit deployUnit, String login, File targetDirectory) throws FesaException;

    /**
     * Sets the FESA deploy unit repository manager.
     * 
     * @param fesaDeployUnitDAO
     *            The FESA deploy unit repository manager.
     */
    public void setFesaDeployUnitDAO(IFesaDeployUnitDAO fesaDeployUnitDAO) {
        this.fesaDeployUnitDAO = fesaDeployUnitDAO;
    }

    /**
     * Gets the FESA deploy unit repository manager.
     * 
     * @return The FESA deploy unit repository manager.
     */
    public IFesaDeployUnitDAO getFesaDeployUnitDAO() {
        return fesaDeployUnitDAO;
    }

    /**
     * Sets the FESA repository manager for deploy units.
     * 
     * @param fesaRepositoryManagement
     *            The FESA repository manager.
     */
    public void setFesaRepositoryManagement(IFesaRepositoryManagement fesaRepositoryManagement) {
        this.fesaRepositoryManagement = fesaRepositoryManagement;

    }

    /**
     * Gets the FESA repository manager for deploy units.
     * 
     * @return The FESA repository manager.
     */
    public IFesaRepositoryManagement getFesaRepositoryManagement() {
        return this.fesaRepositoryManagement;
    }

    /**
     * Gets the deploy unit source code generator.
     * 
     * @return The deploy unit source code generator.
     */
    public IFesaDeployUnitSourceCodeManagement getSourceCodeGenerator() {
        return sourceCodeGenerator;
    }

    /**
     * Sets the deploy unit source code generator.
     * 
     * @param sourceCodeGenerator
     *            The deploy unit source code generator.
     */
    public void setSourceCodeGenerator(IFesaDeployUnitSourceCodeManagement sourceCodeGenerator) {
        this.sourceCodeGenerator = sourceCodeGenerator;
    }

}
