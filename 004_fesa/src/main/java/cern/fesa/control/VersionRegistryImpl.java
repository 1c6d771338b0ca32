/*
 * Implements VersionRegistry by forwarding each call to the FesaConfigurator singleton.
 * configureVersion and setForceReload pass their argument straight through, and getXSDSchema
 * chooses a schema by model type.
 */
package cern.fesa.control;

import cern.fesa.model.VersionRegistry;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.entity.FesaClassDoc;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.model.entity.FesaModel;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.validation.FesaXSDSchema;

public class VersionRegistryImpl implements VersionRegistry {

	public void configureVersion(String fesaVersion) throws FesaException {
		FesaConfigurator.getInstance().configure(fesaVersion);
	}
	
	public void setForceReload(boolean forceReload) {
		FesaConfigurator.getInstance().setReload(forceReload);
	}
	
	/**
	 * The FesaClass check comes first, then FesaDeployUnit, then FesaClassDoc. Classes and deploy
	 * units look up a schema by fesaVersion, while class docs get the single class-doc schema
	 * whatever the version. Any other model type returns null.
	 */
	public FesaXSDSchema getXSDSchema(String fesaVersion, Class<? extends FesaModel> modelClass) {
		Object tmpSchema = null;
		if (FesaClass.class.isAssignableFrom(modelClass)) {
			tmpSchema = (FesaXSDSchema) FesaConfigurator.getInstance().getDesignSchema().get(fesaVersion);
		} else if (FesaDeployUnit.class.isAssignableFrom(modelClass)) {
			tmpSchema = (FesaXSDSchema) FesaConfigurator.getInstance().getDeployUnitSchemas().get(fesaVersion);
		} else if (FesaClassDoc.class.isAssignableFrom(modelClass)) {
			tmpSchema = FesaConfigurator.getInstance().getClassDocSchemas();
		}
		return (FesaXSDSchema) tmpSchema;
	}
	
}
