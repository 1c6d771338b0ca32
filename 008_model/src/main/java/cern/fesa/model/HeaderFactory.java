package cern.fesa.model;

import cern.fesa.model.exception.FesaException;
import cern.fesa.model.impl.ClassHeaderImpl;
import cern.fesa.model.impl.DeployUnitHeaderImpl;

import org.w3c.dom.Element;

/**
 * <p>
 * Creates the representation of the Header of the Class-Design model. The
 * default implementation of the factory is {@link ClassHeaderImpl}, but the real
 * instantiation can be delegated to a different factory by setting an instance.
 * </p>
 * 
 */
public class HeaderFactory {

	/**
	 * Created eagerly when the class loads, so getInstance returns a usable factory until
	 * setInstance replaces it.
	 */
	private static HeaderFactory instance = new HeaderFactory();

	/**
	 * @return returns the HeaderFactory
	 **/
	public static HeaderFactory getInstance() {
		return instance;
	}

	/**
	 * Returns a Header object with a default version: 0.0.1
	 * 
	 * @param className
	 * @return returns the Header object with the given class name
	 */
	public Header newHeader(String className) {
		// Literal 0.0.1, the same as the Header defaults but not read from them.
		return new ClassHeaderImpl(className, 0, 0, 1);
	}

	/**
	 * Creates the ClassHeader
	 * 
	 * @param parentElement
	 * @return the new ClassHeader
	 * @throws FesaException
	 */
	public Header newClassHeader(Element parentElement) throws FesaException {
		return new ClassHeaderImpl(parentElement);
	}

	/**
	 * Returns a Header object with version version
	 * 
	 * @param className
	 * @param version
	 * @return returns the Header object with the given class name and version
	 */
	public Header newHeader(String className, String version) {
		// The version string goes to ClassHeaderImpl unchanged; nothing here checks or splits it.
		return new ClassHeaderImpl(className, version);
	}

	/**
	 * Returns a Header object with a version, which is composed by three parts
	 * 
	 * @param className
	 * @param majorNumber
	 * @param minorNumber
	 * @param tinyNumber
	 * @return returns the header object with the given class name and the three
	 *         part version
	 */
	public Header newHeader(String className, int majorNumber, int minorNumber, int tinyNumber) {
		return new ClassHeaderImpl(className, majorNumber, minorNumber, tinyNumber);
	}

	/**
	 * Creates the DeployUnitHeader
	 * 
	 * @param parentElement
	 * @return the DeployUnitHeader
	 * @throws FesaException
	 */
	public Header newDeployUnitHeader(Element parentElement) throws FesaException {
		// The only method that builds a DeployUnitHeaderImpl; every other creation method returns
		// a ClassHeaderImpl.
		return new DeployUnitHeaderImpl(parentElement);
	}

	/**
	 * <p>
	 * Sets an alternative instance to factory the HeaderFactory.
	 * </p>
	 * <p>
	 * <strong>Note:</strong> Do not call this method unless you are absolutely
	 * sure of what you are doing!
	 * </p>
	 * 
	 * @param instance
	 */
	public static void setInstance(HeaderFactory instance) {
		// Affects only later getInstance calls, and callers already holding the previous factory
		// keep using it. Passing null makes getInstance return null.
		HeaderFactory.instance = instance;
	}
}
