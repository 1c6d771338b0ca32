package cern.fesa.control;

import cern.fesa.model.exception.FesaException;

/**
 * Base for the repository settings: the SVN login and password the plug-in hands in from its
 * preferences. Subclasses read the rest in initialize.
 */
public abstract class FesaRepositoryConfigurator {

  protected String login = "";
  protected String password = "";

  public abstract void initialize() throws FesaException;

  public String getLogin() {
    return login;
  }

  public void setLogin(String login) {
    this.login = login;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  /** Nothing here keeps it: the new-project wizard reads the preference itself. */
  public void setShareAutomatically(boolean shareAutomatically) {
  }
}
