/*
 * Implements the FESA class data access interface, but only the file-based export reaches a
 * database. The other methods return null, false or an empty list, or do nothing. The export
 * checks its three arguments and reads the database environment from the lab configurator held by
 * the FesaConfigurator singleton. It then gets a FesaDataManagementClient for that environment,
 * reads the class XML file into a string and passes it to insertClassDesign. Success or failure
 * comes back as a boolean and a log line.
 */
package cern.fesa.dao.impl;

import cern.configdb.fesa.client.FesaDataManagementClient;
import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.FesaLabConfigurator;
import cern.fesa.dao.FesaDMSDaoUtils;
import cern.fesa.dao.IFesaClassDAO;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.exception.FesaException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class is aimed to act as a Data Access Object (DAO), in this case it
 * retrieves/saves objects from/into the ACC repoistory.
 */
public class FesaClassDAOImpl implements IFesaClassDAO {
	/** Logger. */
	private static final Logger LOGGER = Logger
			.getLogger(FesaClassDAOImpl.class);

	/** {@inheritDoc} */
	@Override
	public FesaClass importFesaDesign(final String className,
			final Integer version) throws FesaException {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Integer[] getFESAClassVersions(final String fesaClass) {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public List<FesaClass> getFesaClasses(final String fesaVersion) {
		return new ArrayList<FesaClass>();
	}

	/** {@inheritDoc} */
	@Override
	public boolean hasDeliveredExtendedClasses(final String className,
			final Integer classVersion) {

		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void commit() {
	}

	/** {@inheritDoc} */
	@Override
	public void exportFesaDesign(final FesaClass fesaClass, final String login) {
	}

	/** {@inheritDoc} */
	@Override
	public void lock(final String fesaClassName, final int fesaClassNumber,
			final String login) {
	}

	/** {@inheritDoc} */
	@Override
	public void reserveClassName(final String className) {
	}

	/** {@inheritDoc} */
	@Override
	public void rollback() {
	}

	/** {@inheritDoc} */
	@Override
	public void unlock(final String fesaClassName, final int fesaClassNumber,
			final String login) {
	}

	/** {@inheritDoc} */
	@Override
	public boolean exportFesaDesign(final File classFile, final String login,
			final String cpu) throws IOException {
		// An empty login or cpu is rejected the same way as a null one, and false is returned
		// before any configuration or database client is touched.
		if (classFile == null || login == null || login.isEmpty()
				|| cpu == null || cpu.isEmpty()) {
			LOGGER.error("No parameters given.");

			return false;
		}

		LOGGER.info("Connecting to the database...");

		// getting DB Env from configurator
		FesaConfigurator config = FesaConfigurator.getInstance();
		FesaLabConfigurator fesaLabConfigurator = config.getLabConfigurator();

		// The environment string from the lab configuration is mapped through
		// FesaDMSDaoUtils.getDbEnv before it reaches getInstance; the client obtained here is not
		// closed by this method.
		FesaDataManagementClient instance = FesaDataManagementClient
				.getInstance(FesaDMSDaoUtils.getDbEnv(fesaLabConfigurator
						.getDbEnv()));

		LOGGER.info("DB connection created.");

		// converting XML file to String
		String xmlString = FesaDMSDaoUtils.getFileContent(classFile
				.getAbsolutePath());

		// Any exception from the insert, checked or unchecked, is caught, logged by its message
		// and turned into false, so callers see only the boolean.
		try {
			// inserting the class into DB
			instance.insertClassDesign(xmlString, login, cpu);
		} catch (Exception e) {
			LOGGER.error(e.getMessage());

			return false;
		}

		// Reached only when the insert returned normally; the log names the file by its short
		// name, not the absolute path that was read.
		LOGGER.info(new StringBuilder("Class ").append(classFile.getName())
				.append(" inserted into DB.").toString());

		return true;
	}
}
