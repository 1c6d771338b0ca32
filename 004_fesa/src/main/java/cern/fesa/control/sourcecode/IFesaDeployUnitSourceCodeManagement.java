package cern.fesa.control.sourcecode;

import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.model.exception.FesaException;

import java.io.File;

/**
 * Manage the FESA deploy unit source code generation.
 *
 */
public interface IFesaDeployUnitSourceCodeManagement {

	/**
	 * Generate the deploy unit code.
	 *
	 * @param deployUnit
	 *            the deploy unit configuration
	 * @param srcDirectory
	 *            the source directory where the deploy unit source code is
	 *            located
	 * @throws FesaException
	 *             Exception if the generation failed
	 */
	void generateDeployUnitCode(FesaDeployUnit deployUnit, File srcDirectory)
			throws FesaException;

}
