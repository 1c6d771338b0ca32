/*
 * Promotes an existing instantiation of a deploy unit into a given FEC directory. promoteInstance
 * works out where the instance file and the FEC instance schema live, calls createNewInstance to
 * build a fresh instance from them, and then merges the given instance's XML into that result. The
 * doc field is shared state that each promoteInstance call replaces. The instantiation DAO is only
 * stored here and exposed through its getter and setter.
 */
package cern.fesa.control;

import cern.fesa.dao.IFesaInstantiationDAO;
import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.model.entity.FesaInstantiationClass;
import cern.fesa.model.exception.FesaException;
import cern.fesa.utils.FesaUtils;
import cern.fesa.utils.xml.XmlUtils;

import java.io.File;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public abstract class FesaInstantiationManagement implements IFesaInstantiationManagement {

    private IFesaInstantiationDAO fesaInstantiationDAO;

    private final static Logger LOGGER = Logger.getLogger(FesaInstantiationManagement.class);

    /**
     * Replaced with a new empty document at the start of each promoteInstance call that gets past
     * the argument check.
     */
    Document doc = null;

    /**
     * @see cern.fesa.control.IFesaInstantiationManagement#promoteInstance(cern.fesa.model.entity.FesaDeployUnit,
     *      cern.fesa.model.entity.FesaInstantiationClass, java.io.File)
     */
    @Override
    public FesaInstantiationClass promoteInstance(FesaDeployUnit fesaDU, FesaInstantiationClass fesaInstance, File fecDirectory) throws FesaException {

        // If any argument is null, it logs an error and returns null instead of throwing.
        if (fesaDU != null && fesaInstance != null && fecDirectory != null) {
            try {
                doc = XmlUtils.createNewDocument();
            } catch (ParserConfigurationException e) {
                throw new FesaException(FesaException.CREATE_NEW_INSTANTIATION_FAILED, e);
            }

            // The schema is found three levels above the FEC directory, under the generated XML
            // directory. Its name is the FEC directory's name plus the schema suffix, so a
            // directory named fecA gives fecA followed by DEPLOY_INSTANCE_SCHEMA_FILENAME.
            File instantiationSchemaFEC = new File(fecDirectory + File.separator + ".." + File.separator + ".." + File.separator + ".." + File.separator
                    + FesaConstants.FESA_GENERATED_DIRECTORY + File.separator + FesaConstants.FESA_XML_DIRECTORY + File.separator + fecDirectory.getName()
                    + FesaConstants.DEPLOY_INSTANCE_SCHEMA_FILENAME);

            // The empty second argument means the name is built from the deploy unit alone. The
            // same name is reused in the log message.
            String originalInstanceName = FesaUtils.composeInstantiationFileName(fesaDU, "");
            File instanceFile = new File(fecDirectory + File.separator + originalInstanceName);

            FesaInstantiationClass result = this.createNewInstance(fesaDU, instanceFile, instantiationSchemaFEC, fecDirectory.getName());

            // A null result is returned unchanged, and no merge is done.
            if (result != null) {
                // Merge the contents of the given instance with the newly created one.
                XmlUtils.merge(fesaInstance.getXmlContent(), result.getXmlContent());
                LOGGER.info("Updated instantiation file " + originalInstanceName + " created.");
            }

            return result;

        } else {
            LOGGER.error("No deploy-unit / instance / FEC directory given.");
            return null;
        }
    }

    /**
     * Gets the FESA instantiation repository manager.
     * 
     * @return The FESA instantiation repository manager.
     */
    public IFesaInstantiationDAO getFesaInstantiationDAO() {
        return fesaInstantiationDAO;
    }

    /**
     * Sets the FESA instantiation repository manager.
     * 
     * @param fesaInstantiationDAO
     *            The FESA instantiation repository manager.
     */
    public void setFesaInstantiationDAO(IFesaInstantiationDAO fesaInstantiationDAO) {
        this.fesaInstantiationDAO = fesaInstantiationDAO;
    }

}
