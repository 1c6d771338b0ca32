/*
 * Declares two exports of a deploy unit, one from a FesaDeployUnit and one from a zip file, each
 * given a user name.
 */
package cern.fesa.dao;

import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.model.exception.FesaException;

import java.io.File;
import java.io.IOException;

public interface IFesaDeployUnitDAO {

	void exportFesaDeployUnit(FesaDeployUnit deployUnit,
			String user) throws FesaException;

	boolean exportFesaDeployUnit(File zipFile, String fesaModuleVersion,
			String user) throws FesaException, IOException;

}
