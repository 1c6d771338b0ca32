/*
 * Exports FESA deploy-unit XML files into the configuration database through
 * FesaDataManagementClient. The file-based export follows the same steps as the class export. It
 * rejects missing or empty arguments, gets the client for the lab's configured environment, reads
 * the file into a string and calls insertDeployment, reporting the result as a boolean. The
 * entity-based overload only checks its arguments and returns.
 */
package cern.fesa.dao.impl;

import cern.configdb.fesa.client.FesaDataManagementClient;
import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.FesaLabConfigurator;
import cern.fesa.dao.FesaDMSDaoUtils;
import cern.fesa.dao.IFesaDeployUnitDAO;
import cern.fesa.model.entity.FesaDeployUnit;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * FESADeployUnitDAOImpl.
 */
public class FesaDeployUnitDAOImpl implements IFesaDeployUnitDAO {
	/** Logger. */
	private static final Logger LOGGER = Logger
			.getLogger(FesaDeployUnitDAOImpl.class);

	/** {@inheritDoc} */
	@Override
	public void exportFesaDeployUnit(final FesaDeployUnit fesaDeployUnit,
			final String login) {
		// Null or empty input is logged as an error; valid input also returns, with nothing
		// written anywhere.
		if (fesaDeployUnit == null || login == null || login.isEmpty()) {
			LOGGER.error("No parameters given.");

			return;
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean exportFesaDeployUnit(final File deployUnitFile,
			final String login, final String cpu) throws IOException {
		if (deployUnitFile == null || login == null || login.isEmpty()
				|| cpu == null || cpu.isEmpty()) {
			LOGGER.error("No parameters given.");

			return false;
		}

		// getting DB Env from configurator
		FesaConfigurator config = FesaConfigurator.getInstance();
		FesaLabConfigurator fesaLabConfigurator = config.getLabConfigurator();

		FesaDataManagementClient instance = FesaDataManagementClient
				.getInstance(FesaDMSDaoUtils.getDbEnv(fesaLabConfigurator
						.getDbEnv()));

		LOGGER.info("DB connection created.");

		// converting XML file to String
		String xmlString = FesaDMSDaoUtils.getFileContent(deployUnitFile
				.getAbsolutePath());

		// Exceptions from insertDeployment are logged by message and mapped to false, so they
		// never reach the caller.
		try {
			// inserting the deploy-unit into DB
			instance.insertDeployment(xmlString, login, cpu);
		} catch (Exception e) {
			LOGGER.error(e.getMessage());

			return false;
		}

		LOGGER.info(new StringBuilder("Deploy-unit ")
				.append(deployUnitFile.getName()).append(" inserted into DB.")
				.toString());

		return true;
	}

	/**
	 * Prints the classpath.
	 */
	public static void printClasspath() {
		// Writes the JVM class path property straight to standard output rather than to the
		// logger.
		System.out.println(System.getProperty("java.class.path"));
	}
}
