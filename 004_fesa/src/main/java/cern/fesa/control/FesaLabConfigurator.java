/*
 * Holds the settings a lab installation of the FESA tools reads: database environment, CPU names,
 * delivery and repository paths, tool locations, video links, admin names and lists of model
 * elements to hide or protect. Subclasses fill the protected fields in initialize() and
 * configure(fesaVersion), and callers then read them through the getters. A few setters let
 * callers override single values. Fields stay null until something sets them, except the four
 * repository strings, which start empty, and the two public lists, which start empty and, being
 * final, are never replaced.
 */
package cern.fesa.control;

import cern.fesa.model.exception.FesaException;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public abstract class FesaLabConfigurator {

  protected String dbEnv;
  protected String cpu;
  protected String[] cpus;
  protected String deployUnitPath;
  protected String welcomePageURL;
  protected ResourceBundle videos;
  protected String videoHostURL;
  protected String deployUnitDeliveryDirectory;
  protected String classDeliveryDirectory;
  protected String javawsPath;
  protected String mappingFile;
  protected String navigatorPath;
  protected String[] deliveryIncludesFWK;
  protected String deliveryXMLClass;
  protected String inheritanceViewsDirectory;
  protected String deliveryIncludesClass;
  protected String deliveryLibsClass;
  protected String deliveryClassPath;
  protected String javaBeanBuild;
  protected String javaBeanRelease;
  protected List<String> hiddenAttributes;
  protected List<String> notModifieElement;
  protected List<String> notRemoveElement;
  protected List<String> admins;
  protected String cdtToolchain;
  
  /**
   * These four repository locations start as empty strings, so their getters return "" rather than
   * null before a subclass or setter fills them.
   */
  protected String fesaSVNRepoTagsClass = ""; 
  protected String fesaSVNRepoTagsDeployUnit = "";
  protected String fesaSVNrepoClass = "";
  protected String fesaSVNrepoDeployUnit = "";
  
  /**
   * Final and public, so this one list object is shared: callers may add to it directly, and every
   * holder of the reference sees the same contents.
   */
  public final List<String> fesaSVNignoreDirectories = new ArrayList<String>();
  
  protected String fesaNavZipRepo;
  protected String fesaToolsPath;
  
  /**
   * Subclass hooks that must run before the getters return meaningful values; both signal failure
   * with FesaException, and configure takes the FESA version string as its only input.
   */
  public abstract void initialize() throws FesaException;
  public abstract void configure(String fesaVersion) throws FesaException;
  
  /**
   * Protected, so only subclasses create instances; it sets nothing, leaving every value to the
   * hooks or setters.
   */
  protected FesaLabConfigurator()
  {
  }
  
public String getCpu() {
    return cpu;
  }

  public void setCpu(String cpu) {
    this.cpu = cpu;
  }


  /**
   * Returns the stored array itself, so a caller that changes its elements changes what this
   * configurator holds.
   */
  public String[] getCpus() {
    return cpus;
  }

  public void setCpus(String[] cpus) {
    this.cpus = cpus;
  }

  
  public String getDeployUnitDeliveryDirectory() {
    return deployUnitDeliveryDirectory;
  }

  public void setDeployUnitDeliveryDirectory(String deployUnitDeliveryDirectory) {
    this.deployUnitDeliveryDirectory = deployUnitDeliveryDirectory;
  }

  

  public String getClassDeliveryDirectory() {
    return classDeliveryDirectory;
  }

  
  public List<String> getHiddenAttributes() {
    return hiddenAttributes;
  }
  
  /**
   * Reads the notModifieElement field; the getter and the field are spelled differently, so a
   * search for one name will not find the other.
   */
  public List<String> getNotModifiedElement() {
    return notModifieElement;
  }
  
  public List<String> getNotRemoveElement() {
    return notRemoveElement;
  }

  public String getWelcomePageURL()
  {
    return welcomePageURL;
  }

  
  /**
   * Returns the bundle's value only when the bundle is set and the value is non-empty, otherwise
   * the literal "Unexpected error". A key absent from the bundle never reaches that fallback,
   * because ResourceBundle.getString throws MissingResourceException.
   */
  public String getVideo(String key)  {
    if (videos != null)
    {
      String vid = videos.getString(key);
      if ( (vid!=null) && (!vid.equals("")) )
      {
        return vid;
      }
    }
    return "Unexpected error";
  }

  public String getJavawsPath() {
    return javawsPath;
  }

  public String getMappingFile() {
    return mappingFile;
  }

  public String getNavigatorPath() {
    return navigatorPath;
  }

  public String getJavaBeanBuild() {
    return javaBeanBuild;
  }

  public String getJavaBeanRelease() {
    return javaBeanRelease;
  }

  public String[] getDeliveryIncludesFWK() {
    return deliveryIncludesFWK;
  }

  public void setDeliveryIncludesFWK(String[] deliveryIncludesFWK) {
    this.deliveryIncludesFWK = deliveryIncludesFWK;
  }


  public String getDeliveryXMLClass() {
    return deliveryXMLClass;
  }

  public void setDeliveryXMLClass(String deliveryXMLClass) {
    this.deliveryXMLClass = deliveryXMLClass;
  }

  public String getDeliveryIncludesClass() {
    return deliveryIncludesClass;
  }

  public String getDeliveryLibsClass() {
    return deliveryLibsClass;
  }

  public void setDeliveryIncludesClass(String deliveryIncludesClass) {
    this.deliveryIncludesClass = deliveryIncludesClass;
  }

  public String getDeliveryClassPath() {
    return deliveryClassPath;
  }

  public void setDeliveryLibsClass(String deliveryLibsClass) {
    this.deliveryLibsClass = deliveryLibsClass;
  }


  public String getVideoHostURL() {
    return videoHostURL;
  }

  public List<String> getAdmins() {
    return admins;
  }

  public String getDeployUnitPath() {
    return deployUnitPath;
  }

  public void setDeployUnitPath(String deployUnitPath) {
    this.deployUnitPath = deployUnitPath;
  }

  public String getInheritanceViewsDirectory() {
    return inheritanceViewsDirectory;
  }

  public String getDbEnv() {
    return dbEnv;
  }
  
  public String getFesaNavZipRepo() {
    return fesaNavZipRepo;
  }

  public String getFesaSVNRepoTagsClass() {
    return fesaSVNRepoTagsClass;
  }

  public void setFesaSVNRepoTagsClass(String fesaSVNRepoTagsClass) {
    this.fesaSVNRepoTagsClass = fesaSVNRepoTagsClass;
  }

  public String getFesaSVNRepoTagsDeployUnit() {
    return fesaSVNRepoTagsDeployUnit;
  }

  public void setFesaSVNRepoTagsDeployUnit(String fesaSVNRepoTagsDeployUnit) {
    this.fesaSVNRepoTagsDeployUnit = fesaSVNRepoTagsDeployUnit;
  }

  /**
   * Reads fesaSVNrepoClass; its setter is setFesaSVNrepoClass, so the getter and setter names
   * differ.
   */
  public String getSVNrepoClass() {
    return fesaSVNrepoClass;
  }
  
  public void setFesaSVNrepoClass(String fesaClassRepo)
  {
    fesaSVNrepoClass = fesaClassRepo;
  }
  
  public String getSVNrepoDeployUnit() {
    return fesaSVNrepoDeployUnit;
  }
  
  public void setFesaSVNrepoDeployUnit(String fesaDURepo)
  {
    fesaSVNrepoDeployUnit = fesaDURepo;
  }
  
  /**
   * Like the ignore list, created once and shared: getSVNacceptedExtensions hands out this same
   * mutable list.
   */
  public final List<String> fesaSVNacceptedExtensions = new ArrayList<String>();
  public List<String> getSVNacceptedExtensions()
  {
    return fesaSVNacceptedExtensions;
  }
  
  public List<String> getSVNignoreDirectories()
  {
    return fesaSVNignoreDirectories;
  }
  
  public String getFesaToolsPath() {
    return fesaToolsPath;
  }
  
  public void setFesaToolsPath(String fesaToolsPath) {
    this.fesaToolsPath = fesaToolsPath;
  }
  
  public String getCdtToolchain() {
    return cdtToolchain;
  }
  
  public void setCdtToolchain(String cdtToolchain) {
    this.cdtToolchain = cdtToolchain;
  }

 
}
