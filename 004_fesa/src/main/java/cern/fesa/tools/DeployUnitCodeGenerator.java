/*
 * Generates deployment code for a FESA deploy-unit design. It follows the same run flow in
 * CodeGenerator as the class generator, with a FesaDeployUnit as the model. The folder builder and
 * the deploy-unit management must be injected through the setters before run.
 */
package cern.fesa.tools;

import cern.fesa.control.IFesaDeployUnitManagement;
import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.model.entity.FesaModel;
import cern.fesa.model.exception.FesaException;
import cern.fesa.utils.FolderStructureBuilderUtils;

import java.io.File;

public class DeployUnitCodeGenerator extends CodeGenerator
{

	private FolderStructureBuilderUtils folderUtils;
	private IFesaDeployUnitManagement management;

	@Override
	protected FesaModel getModel() {
		return new FesaDeployUnit();
	}

	/**
	 * Builds the base deploy-unit structure, then the deploy-unit structure, under the base
	 * directory's parent: for /ws/MyDU, that means parent /ws and name MyDU.
	 */
	@Override
	protected void setupFolderStructure(File baseDirectory) {
		this.folderUtils.createBaseDeployUnitStructure(baseDirectory.getParentFile(), baseDirectory.getName());
		this.folderUtils.createDeployUnitStructure(baseDirectory.getParentFile(), baseDirectory.getName());
	}

	/**
	 * Output goes to the FESA_SRC_DIRECTORY subfolder of the base directory. A model of another
	 * type is rejected with IllegalArgumentException, which run logs.
	 */
	@Override
	protected void generateCode(FesaModel fesaModel, File baseDirectory) throws FesaException {
		if (!(fesaModel instanceof FesaDeployUnit)) {
			throw new IllegalArgumentException("FesaSynchronizeDeployUnitCode only accept FESA Deploy-Unit design file");
		}

		// Setup of the models
		FesaDeployUnit fesaDeployUnit = (FesaDeployUnit) fesaModel;

		// Generate the deployment of the DU
		this.management.generateDeploymentCode(fesaDeployUnit, new File(baseDirectory.getPath() + File.separator + FesaConstants.FESA_SRC_DIRECTORY));
	}

	public void setFolderStructureBuilderUtils(FolderStructureBuilderUtils folderStructureBuilderUtils) {
		this.folderUtils = folderStructureBuilderUtils;
	}

	public void setIFesaDeployUnitManagement(IFesaDeployUnitManagement iFesaDeployUnitManagement) {
		this.management = iFesaDeployUnitManagement;
	}
}
