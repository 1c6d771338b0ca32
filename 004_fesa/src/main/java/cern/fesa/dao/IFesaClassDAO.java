/*
 * Declares the stored-design operations for FESA classes: import by class name and version, export
 * from a FesaClass or a zip file, class listing per FESA version, version listing per class, name
 * reservation, and commit, rollback, lock and unlock, where each lock is keyed by design name,
 * version and owner.
 */
package cern.fesa.dao;

import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.exception.FesaException;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public interface IFesaClassDAO {

	FesaClass importFesaDesign(String className, Integer version)
			throws FesaException, TransformerException, IOException,
			SAXNotRecognizedException, SAXNotSupportedException;

	void exportFesaDesign(FesaClass fesaClass, String user)
			throws FesaException;

	/**
	 * Unlike the FesaClass overload, this export returns a boolean outcome and also declares
	 * IOException.
	 */
	boolean exportFesaDesign(File zipFile, String fesaModuleVersion, String user)
			throws FesaException, IOException;
	
	void reserveClassName(String className)
		throws FesaException;
	
	List<FesaClass> getFesaClasses(String fesaVersion)
			throws FesaException, TransformerException, IOException,
			SAXNotRecognizedException, SAXNotSupportedException;

	Integer[] getFESAClassVersions(String className)
			throws FesaException, TransformerException, IOException,
			SAXNotRecognizedException, SAXNotSupportedException;

	void commit() throws FesaException;

	void rollback() throws FesaException;
	
	void lock(String designName, int version, String lockOwner)
			throws FesaException;

	void unlock(String designName, int version, String lockOwner)
			throws FesaException;	

	boolean hasDeliveredExtendedClasses(String className, Integer version)
			throws FesaException;

}
