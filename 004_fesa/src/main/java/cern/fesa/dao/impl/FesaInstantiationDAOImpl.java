/*
 * Exports a FESA instantiation XML file for a named front-end computer into the configuration
 * database through FesaDataManagementClient. The client is obtained for the environment set in the
 * lab configurator. Both import methods return null without consulting any source. Unlike the
 * class and deploy-unit exports, this export returns nothing, so a rejected call differs from a
 * successful one only in what is logged.
 */
package cern.fesa.dao.impl;

import cern.configdb.fesa.client.FesaDataManagementClient;
import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.FesaLabConfigurator;
import cern.fesa.dao.FesaDMSDaoUtils;
import cern.fesa.dao.IFesaInstantiationDAO;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.entity.FesaInstantiationClass;
import cern.fesa.model.exception.FesaException;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * This class is aimed to act as a Data Access Object (DAO), in this case it
 * retrieves/saves objects from/into the ACC repoistory.
 */
public class FesaInstantiationDAOImpl implements IFesaInstantiationDAO {
	/** Logger. */
	private static final Logger LOGGER = Logger
			.getLogger(FesaInstantiationDAOImpl.class);

	/** {@inheritDoc} */
	@Override
	public FesaInstantiationClass importFesaInstantiation(
			final FesaClass fesaDesign, final String fecName)
			throws FesaException {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public String[] getFECNames(final FesaClass fesaDesign)
			throws FesaException {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public void exportFesaInstantiation(final File instantiationFile,
			final String login, final String fecName) throws IOException {
		// Null or empty arguments are logged and the method returns quietly, giving the caller no
		// signal.
		if (instantiationFile == null || login == null || login.isEmpty()
				|| fecName == null || fecName.isEmpty()) {
			LOGGER.error("No parameters given.");

			return;
		}

		// getting DB Env from configurator
		FesaConfigurator config = FesaConfigurator.getInstance();
		FesaLabConfigurator fesaLabConfigurator = config.getLabConfigurator();

		FesaDataManagementClient instance = FesaDataManagementClient
				.getInstance(FesaDMSDaoUtils.getDbEnv(fesaLabConfigurator
						.getDbEnv()));

		LOGGER.info("DB connection created.");

		// converting XML file to String
		String xmlString = FesaDMSDaoUtils.getFileContent(instantiationFile
				.getAbsolutePath());

		// No try block surrounds the insert, so any exception it raises reaches the caller and the
		// success message below is skipped. The arguments go in the order file content, FEC name,
		// login, which differs from the other inserts.
		instance.insertInstantiationUnit(xmlString, fecName, login);

		LOGGER.info(new StringBuilder("FESA instance ")
				.append(instantiationFile.getName()).append(" inserted into DB.").toString());
	}
}
