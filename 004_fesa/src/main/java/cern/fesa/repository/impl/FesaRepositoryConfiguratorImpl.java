/*
 * Holds the accepted file extensions and ignored directories for the repository, both read from
 * the lab configurator. getInstance lazily creates one shared instance. initialize must then be
 * called to fill the lists; until then both getters return empty lists.
 */
package cern.fesa.repository.impl;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.FesaRepositoryConfigurator;
import cern.fesa.model.exception.FesaException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class FesaRepositoryConfiguratorImpl extends FesaRepositoryConfigurator
{
  private static final Logger LOGGER = Logger.getLogger(FesaRepositoryConfiguratorImpl.class);
  private List<String> acceptedExtensions = new ArrayList<String>();
  private List<String> ignoredDirectories = new ArrayList<String>();

  private static FesaRepositoryConfiguratorImpl labInstance;

  protected FesaRepositoryConfiguratorImpl()
  {
  }

  @Override
  public void initialize() throws FesaException
  {
    // A null met while reading or logging the lists, such as a missing lab configurator or a null
    // list, surfaces as a NullPointerException and is turned here into a configuration error.
    try {
      this.acceptedExtensions = FesaConfigurator.getInstance().getLabConfigurator().getSVNacceptedExtensions();
      this.ignoredDirectories = FesaConfigurator.getInstance().getLabConfigurator().getSVNignoreDirectories();
      LOGGER.debug("Loaded accepted extensions: " + Arrays.toString(this.acceptedExtensions.toArray()) + " and ignored directories " + Arrays.toString(this.ignoredDirectories.toArray()));
    }
    catch (NullPointerException e) {
      LOGGER.error(e.getMessage());
      throw new FesaException(FesaException.FESA_CONFIGURATION_ERROR);
    }
  }

  public static FesaRepositoryConfiguratorImpl getInstance()
  {
    // The instance is built without loading any configuration, so callers run initialize
    // separately.
    if (labInstance == null) {
      labInstance = new FesaRepositoryConfiguratorImpl();
    }
    return labInstance;
  }

  public List<String> getAcceptedExtensions()
  {
    return this.acceptedExtensions;
  }

  public List<String> getIgnoredDirectories()
  {
    return this.ignoredDirectories;
  }
}
