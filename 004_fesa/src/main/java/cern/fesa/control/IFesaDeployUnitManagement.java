/*
 * Declares the operations on a FESA deploy unit: creating one by name, generating its code and run
 * script, delivering it and exporting it to a zip path. Each method reports failure with
 * FesaException.
 */
package cern.fesa.control;

import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.model.exception.FesaException;

import java.io.File;

/**
 * The Interface FesaDeployUnitManagement.
 */
public interface IFesaDeployUnitManagement {

  public void generateDeploymentCode(FesaDeployUnit dut, File codePath) throws FesaException;
  
	public FesaDeployUnit createDeployment(String deploymentName) throws FesaException;
	
	public void deliverFESADeployUnit(File sourceDir, FesaDeployUnit du, String classTF, File deliverDir) throws FesaException;
	
	public void exportFesaDeployUnit(final FesaDeployUnit deployUnit, final String zipFilePath)	throws FesaException;
	
	public void generateDeployRunScript(FesaDeployUnit dut, File scriptPath) throws FesaException;
}
