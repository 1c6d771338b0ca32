package cern.fesa.control;

import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.entity.FesaClassTemplate;
import cern.fesa.model.exception.FesaException;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The Interface FesaClassManagement.
 */
public interface IFesaClassManagement {

/**
 * Builds a new class model from a template under a new name and user. The three numbers are the
 * major, minor and tiny parts of its version.
 */
public FesaClass createNewClassModel(FesaClassTemplate clazzTemplate, String newName, String userName, int majorNo, int minorNo, int tinyNo)
			throws FesaException;
	
	/**
	 * Returns the templates offered for the given FESA version.
	 */
	public FesaClassTemplate[] getFESAClassTemplates(String fesaVersion) throws FesaException;

	/**
	 * Brings the source code in outputDirectory in line with the class model.
	 */
	public void synchronizeSourceCode(FesaClass  fClass, File outputDirectory) throws FesaException;
	
	/**
	 * Writes the inheritance view of the class into the given directory.
	 */
	public void generateInheritedView(FesaClass  fesaClass, File inheritedViewsDir) throws FesaException;
	
	/**
	 * Writes the composition view of the class into the given file.
	 */
	public void generateComposedView(FesaClass  fesaClass, File composedGraphFile) throws FesaException;
	
	
	public void generateSchedulingView(FesaClass fesaClass, File schedulingViewFile)
			throws FesaException;
	
	/**
	 * Generates the views of the class; the single file argument is named after the scheduling
	 * view.
	 */
	public void generateViews(FesaClass fesaClass, File schedulingViewFile)
					throws FesaException;

	/**
	 * Returns an array of the available versions of the given Class name.
	 * @param className - class name to get versions for
	 * @return Integer[] of the available versions
	 * @throws FesaException
	 * @throws TransformerException
	 * @throws IOException
	 * @throws SAXNotRecognizedException
	 * @throws SAXNotSupportedException
	 */
	public Integer[] getFESAClassVersions(String className) throws FesaException, TransformerException, 
	IOException, SAXNotRecognizedException, SAXNotSupportedException;
	
	/**
	 * Delivers the FESA class from the source directory into the delivery directory.
	 * @param classTF - a number encoded TF-string (i.e. 2.3.1)
	 * @throws FesaException
	 */
	public void deliverFESAClass(File sourceDir, FesaClass fc, String classTF, File deliverDir)throws FesaException;
	
	/**
	 * Returns a list of FesaClass for the given FESA version.
	 * @return List<FesaClass>
	 * @throws FesaException
	 * @throws TransformerException
	 * @throws IOException
	 * @throws SAXNotRecognizedException
	 * @throws SAXNotSupportedException
	 */
	public List<FesaClass> getFesaClasses(String fesaVersion) throws FesaException, TransformerException,
	IOException, SAXNotRecognizedException, SAXNotSupportedException;
	
	/**
	 * Import FESA Class XML-Document of FESA Version 2.10 to FESA Class repository 
	 * @param model - class XML-Document 
	 * @param userClass - User to set as creator of the class.
	 * @param classTF - Version to save class.
	 * @throws FesaException
	 */
	public void import210Class(Document model, String userClass, String classTF, File destinationDirectory)throws FesaException;


	/**
	 * Generates a test client for a given class.
	 * @param testSourcesPackedFile - the packed test sources
	 * @throws FesaException 
	 */
	public void generateTestClient(File testSourcesPackedFile, FesaClass fc, File testClientHtmlFile) throws FesaException;
	
	/**
	 * Places the test client for the class under testClientReleasePath.
	 */
	public void releaseTestClient(File testClientReleasePath, FesaClass fc)
			throws FesaException;
}
