package cern.fesa.dao;

import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.entity.FesaInstantiationClass;
import cern.fesa.model.exception.FesaException;

import java.io.File;
import java.io.IOException;

/**
 * Manages the exchange of FESA Instantiation DAO.
 *
 */
public interface IFesaInstantiationDAO {
	/**
	 * Exports the FESA instantiation as a zip file to the destination specified.
	 *
	 * @param zipFile
	 *            the string of the zip file containing the instantiation
	 * @param destination
	 *            the destination where to export the instantiation
	 * @param fesaVersion
	 *            the FESA version of the instantiation to export.
	 * @throws FesaException
	 *             Exception if the export fails
	 */
	void exportFesaInstantiation(File zipFile, String destination, String fesaVersion)
			throws FesaException, IOException;

	/**
	 * Imports the FESA instantiation and extends the FESA class.
	 *
	 * @param fesaClass
	 *            the FESA class to be extended
	 * @param fileName
	 *            the fileName of the FESA instantiation
	 * @return the new fesa extended class
	 * @throws FesaException
	 *             Exception if the import fails
	 */
	FesaInstantiationClass importFesaInstantiation(FesaClass fesaClass, String fileName) throws FesaException;

	/**
	 * This method retrieves the FEC names from the instantiation class deployed.
	 *
	 * @param fesaClass
	 *            FESA class of the instantiation
	 * @return list of FEC names
	 * @throws FesaException
	 *             the FESA exception
	 */

	String[] getFECNames(FesaClass fesaClass) throws FesaException;
}
