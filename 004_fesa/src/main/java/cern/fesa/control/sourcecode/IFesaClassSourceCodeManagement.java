package cern.fesa.control.sourcecode;

import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.exception.FesaException;

import java.io.File;

/**
 * Manage the synchronization of a FESA class intersected with the FESA source
 * code.
 */
public interface IFesaClassSourceCodeManagement {

	/**
	 * Synchronize the information of FESA class with the FESA source code.
	 *
	 * @param fesaClass
	 *            the FESA class with the information to synchronize
	 * @param folder
	 *            the source directory where the FESA source code is placed
	 * @throws FesaException
	 *             Exception if the synchronization failed
	 */
	void synchronizeSourceCode(FesaClass fesaClass, File folder) throws FesaException;
}
