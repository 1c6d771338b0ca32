package cern.fesa.control;

import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.model.entity.FesaInstantiationClass;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.validation.FesaXSDSchema;

import java.io.File;

/**
 * The Interface FesaInstantiationManagement.
 */
public interface IFesaInstantiationManagement {

	/**
	 * Creates the new instance.
	 * 
	 * @param du
	 *            the deploy unit
	 * @param deployFile
	 *            the deploy file
	 * @param classFile
	 *            the class file
	 * @param instanceName
	 *            the instance name
	 * 
	 * @return the fesa instantiation class
	 * @throws FesaException
	 *             the fesa exception
	 */
	public FesaInstantiationClass createNewInstance(FesaDeployUnit du, File deployFile, File classFile, String instanceName) throws FesaException;

	/**
	 * Refreshes the instantiation schema derived from the class in schemaDir and returns it.
	 */
	public FesaXSDSchema updateInstantiationClassSchema(FesaClass fc, File schemaDir) throws FesaException;
	/**
	 * Same as above, but derives the schema from a deploy unit.
	 */
	public FesaXSDSchema updateInstantiationDeployUnitSchema(FesaDeployUnit du, File schemaDir) throws FesaException;

  /**
   * Returns the promoted instance after writing it into destinationDir.
   */
  public FesaInstantiationClass promoteInstance(FesaDeployUnit du, FesaInstantiationClass inst, File destinationDir) throws FesaException;

  /**
   * Returns the File for the directory structure built for the named FEC.
   */
  public File createFecStructure(String fec, File sourceDir, FesaDeployUnit dut) throws FesaException;


}
