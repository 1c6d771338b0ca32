package cern.fesa.dao;

import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.exception.FesaException;

import org.w3c.dom.Document;

/**
 * Manages the synchronization of the information of a FESA class and the XML document for the DAO package.
 *
 */
public interface IFesaDAOSynchronizationManagement {

	/**
	 * Removes the ambiguities of the information in conflict.
	 *
	 * @param fesaClass
	 *            the FESA class with the information to synchronize
	 * @param fectTimingXML
	 *            the XML document
	 *
	 * @return <code>true</code>, if there is no ambiguity.
	 * @throws FesaException
	 *             exception to be throw if ambiguity is not removed
	 */
	boolean removeAmbiguities(FesaClass fesaClass, Document fectTimingXML)
			throws FesaException;

}
