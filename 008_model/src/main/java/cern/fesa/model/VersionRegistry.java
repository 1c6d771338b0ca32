package cern.fesa.model;

import cern.fesa.model.entity.FesaModel;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.validation.FesaXSDSchema;

/**
 * This interface enables the configuration and loading of the Fesa versions
 * 
 */
public interface VersionRegistry {

	/**
	 * Loads the schemas which belongs to the given fesaConfigVersion
	 * 
	 * @param fesaConfigVersion
	 * @throws FesaException
	 */
	void configureVersion(String fesaConfigVersion) throws FesaException;

	/**
	 * Sets whether the Resources are reloaded
	 * 
	 * @param forceReload
	 */
	void setForceReload(boolean forceReload);

	/**
	 * Returns the required FesaXSDSchema for the given fesaConfigVersion and
	 * fesaModelInterface
	 * 
	 * @param fesaConfigVersion
	 * @param modelInterface
	 * @return the FesaXSDSchema
	 */
	FesaXSDSchema getXSDSchema(String fesaConfigVersion, Class<? extends FesaModel> modelInterface);
}
