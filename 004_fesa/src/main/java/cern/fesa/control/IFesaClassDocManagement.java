package cern.fesa.control;

import cern.fesa.model.entity.FesaClassDoc;
import cern.fesa.model.exception.FesaException;

import java.io.File;

/**
 * The Interface FesaClassDocManagement.
 */
public interface IFesaClassDocManagement {
	
	/**
	 * Generate html code.
	 *
	 * @param classDoc the class doc
	 * @param codePath the code path
	 * @throws FesaException the fesa exception
	 */
	public void generateHtmlCode(FesaClassDoc classDoc, File codePath) throws FesaException;
	
	/**
	 * Creates the class doc.
	 *
	 * @param classFilePath the class file path
	 * @return the fesa class doc
	 * @throws FesaException the fesa exception
	 */
	public FesaClassDoc createClassDoc(String classFilePath) throws FesaException;
}
