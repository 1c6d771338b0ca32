package cern.fesa.model;

import cern.fesa.model.exception.FesaException;

/**
 * <p>
 * Provides access to the header of the FESA Class Design.
 * </p>
 * 
 */
public interface Header {

	/**
	 * Separator between the three numeric parts of a version string, so major 1, minor 2 and tiny
	 * 3 read as "1.2.3".
	 */
	String VERSION_SEPARATOR = ".";
	/**
	 * The defaults 0, 0 and 1 give "0.0.1". HeaderFactory.newHeader(String) passes those literals
	 * itself, so changing these fields does not change what it builds.
	 */
	int DEFAULT_MAJOR_VERSION = 0;
	int DEFAULT_MINOR_VERSION = 0;
	int DEFAULT_TINY_VERSION = 1;

	/**
	 * Returns the Name of the Header, this name is the same as the class name
	 * 
	 * @return name
	 */
	String getName();

	/**
	 * Returns the major Version
	 * 
	 * @return the major Version
	 */
	int getMajorVersion();

	/**
	 * Returns the minor Version
	 * 
	 * @return the minor Version
	 */
	int getMinorVersion();

	/**
	 * Returns the tiny Version
	 * 
	 * @return the tiny Version
	 */
	int getTinyVersion();

	/**
	 * Returns the version(3 Digits)
	 * 
	 * @return the Version as String
	 */
	String getVersion();

	/**
	 * Sets the name of the Header
	 * 
	 * @param name
	 * @throws FesaException
	 */
	void setName(String name) throws FesaException;

	/**
	 * Sets the major Version
	 * 
	 * @param majorVersion
	 * @throws FesaException
	 */
	void setMajorVersion(int majorVersion) throws FesaException;

	/**
	 * Sets the minor Version
	 * 
	 * @param minorVersion
	 * @throws FesaException
	 */
	void setMinorVersion(int minorVersion) throws FesaException;

	/**
	 * Sets the tiny Version
	 * 
	 * @param tinyVersion
	 * @throws FesaException
	 */
	void setTinyVersion(int tinyVersion) throws FesaException;
}
