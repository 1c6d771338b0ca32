/*
 * Delivers a class and builds a Java test client for it, extending the shared class-management
 * flow. deliverFESAClass runs these steps in order: source generation, a clean-and-make build, two
 * repository checks, an optional database export, and finally deliverSources. deliverSources
 * copies XML views, headers and a static library into delivery folders whose paths come from
 * configured templates. The optional steps can be switched off through FesaLabConstants, but only
 * for a non-operational class. generateTestClient feeds the class to template generators from
 * GeneratorConfigurator and then compiles the result, and releaseTestClient passes an existing
 * project to FesaLabUtils. The repository manager must be injected through
 * setFesaRepositoryManagement before a delivery reaches the repository checks.
 */
package cern.fesa.labcontrol;

import cern.fesa.control.FesaClassManagement;
import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.FesaLabConfigurator;
import cern.fesa.control.FesaRepositoryConfigurator;
import cern.fesa.control.GeneratorConfigurator;
import cern.fesa.control.generation.Generator;
import cern.fesa.dao.IFesaClassDAO;
import cern.fesa.dao.impl.FesaClassDAOImpl;
import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.exception.FesaException;
import cern.fesa.repository.IFesaRepositoryManagement;
import cern.fesa.utils.FesaUtils;
import cern.fesa.utils.string.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;

/**
 * Overrides delivery, test-client generation and test-client release; everything else comes from
 * FesaClassManagement.
 */
public class FesaLabClassManagement extends FesaClassManagement
{
  /**
   * Default constructor.
   * @throws FesaException If the super class throws it 
   */
  public FesaLabClassManagement() throws FesaException
  {
    super();
  }

  /**
   * Accepts only header files.
   */
  private class HeaderFilter implements FileFilter
  {
    /*
     * (non-Javadoc)
     * @see java.io.FileFilter#accept(java.io.File)
     */
    @Override
    public boolean accept(File pathname)
    {
      // Only the name suffix is tested, with endsWith, so the match is case-sensitive and the
      // file's type is not looked at.
      final String fileName = pathname.getName();
      
      if (fileName.endsWith(FesaConstants.H_EXTENSION))
      {
        return true;
      }

      return false;
    }
  }
  
  /** LOGGER for this class. */
  private static final Logger LOGGER = Logger.getLogger(FesaLabClassManagement.class);

  /**
   * Held here as well as in the superclass so the repository checks in deliverFESAClass can reach
   * it; it stays null until setFesaRepositoryManagement is called.
   */
  private IFesaRepositoryManagement fesaRepositoryManagement;
  
  /*
   * (non-Javadoc)
   * @see cern.fesa.control.FesaClassManagement#deliverFESAClass(java.io.File, cern.fesa.model.entity.FesaClass,
   *      java.lang.String, java.io.File)
   */
  @Override
  public void deliverFESAClass(File xmlFile, FesaClass fesaClass, String cpu, File classDirectory) throws FesaException
  {
    // When fesaClass, classDirectory or a non-empty cpu is missing, the method only logs an error
    // and returns normally. xmlFile is not checked here and is used only by insertClassInDB.
    if ((fesaClass != null) && ((cpu != null) && !cpu.isEmpty()) && (classDirectory != null))
    {
      LOGGER.info("Delivering class " + fesaClass.getName());
      
      String state;
      // This state string decides every skip below: a FesaLabConstants switch can turn a step off
      // only when the state is development.
      if (fesaClass.isOperational())
      {
        state = "operational";
      }
      else
      {
        state = "development";
      }
      
      final String fesaClassName = fesaClass.getName();

      LOGGER.trace("Generate source code: " + !FesaLabConstants.FESA_DONTGENERATE);
      // Example: with FESA_DONTGENERATE true, a development class skips synchronizeSourceCode,
      // while an operational class is still regenerated.
      if ((FesaLabConstants.FESA_DONTGENERATE) && !state.equals("operational"))
      {
        // First check:
        // Generation can only be turned off for a non-operational class
        LOGGER.info("Generation of class source code is turned off in the GSI specific preferences.");
      }
      else
      {
        LOGGER.info("Generating source code in " + classDirectory);
        this.synchronizeSourceCode(fesaClass, classDirectory);
      }

      LOGGER.trace("Compile source code: " + !FesaLabConstants.FESA_DONTCOMPILE);
      // Same rule for compilation: FESA_DONTCOMPILE skips the clean and make only for a
      // development class.
      if ((FesaLabConstants.FESA_DONTCOMPILE) && !state.equals("operational"))
      {
        // Second check:
        // Compilation can only be turned off for a non-operational class
        LOGGER.info("Generation of class source code is turned off.");
      }
      else
      {
        try
        {
          LOGGER.info("Cleaning build directories");
          // makeClean runs before make so the build for this cpu starts from cleaned build
          // directories; both calls work in classDirectory.
          FesaUtils.makeClean(classDirectory, cpu);
          LOGGER.info("Compiling source code of " + fesaClassName);
          FesaUtils.make(classDirectory, cpu);
        }
        catch (final RuntimeException ex)
        {
          // Every compile failure becomes the same SOURCE_CODE_COMPILATION_ERROR, with the original
          // exception attached as the cause.
          LOGGER.error(ex.getMessage(), ex);
          throw new FesaException(FesaException.SOURCE_CODE_COMPILATION_ERROR, ex);
        }
        catch (InterruptedException e)
        {
          // Interrupted, FesaException and I/O failures are wrapped the same way as runtime ones.
          // A FesaException thrown by make is therefore wrapped again, and its own code is
          // reachable only as the cause.
          LOGGER.error(e.getMessage(), e);
          throw new FesaException(FesaException.SOURCE_CODE_COMPILATION_ERROR, e);
        }
        catch (FesaException e)
        {
          LOGGER.error(e.getMessage(), e);
          throw new FesaException(FesaException.SOURCE_CODE_COMPILATION_ERROR, e);
        }
        catch (IOException e)
        {
          LOGGER.error(e.getMessage(), e);
          throw new FesaException(FesaException.SOURCE_CODE_COMPILATION_ERROR, e);
        }
      }
      
      // The class folder is the parent of the source directory. It is used for the repository
      // error message and to find the design directory.
      final File classFolder = classDirectory.getParentFile();
      // The URL is the configured class repository root joined to the class name with the platform
      // file separator, e.g. root plus separator plus Foo.
      final String repositoryURL = FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoClass() + File.separator + fesaClassName;
      final FesaRepositoryConfigurator fesaRepositoryConfigurator = FesaConfigurator.getInstance().getRepositoryConfigurator();
      final String login = fesaRepositoryConfigurator.getLogin();
      final String password = fesaRepositoryConfigurator.getPassword();
      LOGGER.trace("Check SVN repository: " + !FesaLabConstants.FESA_DONTCHECKREPOSITORY);
      if ((FesaLabConstants.FESA_DONTCHECKREPOSITORY) && !state.equals("operational"))
      {
        // Third check:
        // This check is for the parent project: it checks the parent project against the
        // SVN repository.
        LOGGER.info("Repository check is turned off.");
      }
      else
      {
        // A false result aborts delivery and reports the local class folder path. This call needs
        // fesaRepositoryManagement to be set; if it is null, a NullPointerException is raised
        // here.
        if (!this.fesaRepositoryManagement.checkProjectUnderVersionControl(repositoryURL, login, password))
        {
          throw new FesaException(
              FesaException.MANDATORY_RESOURCE_NOT_IN_REPOSITORY,
              new String[] { classFolder.getAbsolutePath() });
        }
      }

      // Search in the class folder for the design folder
      final File designDirectory = FesaUtils.getDesignDirectory(classFolder);

      LOGGER.trace("Check SVN repository: " + !FesaLabConstants.FESA_DONTCHECKREPOSITORY);
      // The same FESA_DONTCHECKREPOSITORY flag governs this check too, so both repository checks
      // are either on or off together.
      if ((FesaLabConstants.FESA_DONTCHECKREPOSITORY) && !state.equals("operational"))
      {
        // Fourth check:
        // This check is for the design subfolder: it checks if there is any modified, overwritten,
        // non versioned file in the design subfolder repository.
        LOGGER.info("Repository check is turned off.");
      }
      else
      {
        final String repositoryPath = FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoClass()
            + File.separator + fesaClassName;
        // The repository path is set on fesaClass only in this branch, so when the check is
        // skipped it keeps its previous value.
        fesaClass.setRepositoryPath(repositoryPath);
        // A null or empty result means nothing needs reporting. Otherwise each returned path is
        // traced before the user is asked whether to continue.
        final List<File> files = this.fesaRepositoryManagement.checkResourceUnderVersionControl(designDirectory, true);
        if ((files != null) && (files.size() > 0))
        {
          for (final File f : files)
          {
            LOGGER.trace(f.getAbsolutePath());
          }

          // The dialog is modal and has no parent. Any answer except OK, closing the dialog
          // included, ends delivery quietly, before the database export and the source delivery.
          final int result = JOptionPane.showConfirmDialog(
              null,
              "There are files that are not under the control version. Do you want to continue?",
              "Repository", JOptionPane.OK_CANCEL_OPTION);

          if (result != JOptionPane.OK_OPTION)
          {
            return;
          }
        }
      }
      
      // Unlike the other switches, FESA_EXPORTTODATABASE enables its step; an operational class is
      // exported regardless of the switch.
      if (FesaLabConstants.FESA_EXPORTTODATABASE || state.equals("operational"))
      {
        this.insertClassInDB(xmlFile, cpu);
      }
      else
      {
        LOGGER.info("Export to database skipped.");
      }
      
      try
      {
        // Errors from deliverSources are logged and then rethrown unchanged.
        this.deliverSources(fesaClass, classDirectory, cpu);
      }
      catch (final FesaException e)
      {
        LOGGER.error(e.getMessage(), e);
        throw e;
      }
    }
    else
    {
      LOGGER.error("Parameters not given.");
    }
  }
  
  /**
   * Fills a parameter map with the release, class name, cpu, class version and state.
   * StringUtils.replaceParameters expands the configured XML, include and library path templates
   * from it. The method then copies three groups of files into the resulting folders: XML files,
   * headers and the static library.
   */
  protected void deliverSources(FesaClass fesaClass, File sourceDirectory, String cpu) throws FesaException
  {
    LOGGER.info("Delivering sources of " + fesaClass.getName());

    final List<File> sourceFiles = new ArrayList<File>();

    final HashMap<String, String> parameters = new HashMap<String, String>();
    parameters.put(FesaConstants.FESA_RELEASE_PARAMETER, fesaClass.getFesaVersion());
    parameters.put(FesaConstants.FESA_DELIVERY_PATH_FESA_CLASS_NAME, fesaClass.getName());
    parameters.put(FesaConstants.FESA_DELIVERY_PATH_CPU, cpu);
    parameters.put(FesaConstants.FESA_DELIVERY_PATH_FESA_CLASS_VERSION, String.valueOf(fesaClass.getVersion()));
    final FesaLabConfigurator fesaLabConfigurator = FesaConfigurator.getInstance().getLabConfigurator();
    
    String state;
    if (fesaClass.isOperational())
    {
      state = "operational";
    }
    else
    {
      state = "development";
    }

    // The state is keyed by the upper-cased state element name, so a delivery template can include
    // development or operational in its path.
    parameters.put(FesaXPathConstants.STATE_ELEMENT.toUpperCase(), state);

    // XML Directory delivery
    String xmlDirectoryPath = StringUtils.replaceParameters(fesaLabConfigurator.getDeliveryXMLClass(), parameters);
    File xmlDirectory = FesaUtils.createDirectory(xmlDirectoryPath);

    // Copying class file
    sourceFiles.add(new File(sourceDirectory + File.separator + FesaConstants.FESA_SRC_DIRECTORY + File.separator
        + fesaClass.getName() + FesaConstants.CLASS_EXTENSION));
    sourceFiles.add(new File(sourceDirectory + File.separator + FesaConstants.FESA_GENERATED_DIRECTORY + File.separator
        + FesaConstants.FESA_XML_DIRECTORY + File.separator + fesaClass.getName() + "InheritedView.xml"));
    sourceFiles.add(new File(sourceDirectory + File.separator + FesaConstants.FESA_GENERATED_DIRECTORY + File.separator
        + FesaConstants.FESA_XML_DIRECTORY + File.separator + fesaClass.getName() + "SchedulingView.xml"));

    // The three files are the class design file under src and the InheritedView and SchedulingView
    // XML files under the generated XML folder. Whether they exist is not checked here.
    FesaLabUtils.copyFiles(sourceFiles.toArray(new File[sourceFiles.size()]), xmlDirectory);

    // Includes delivery
    String includeDirectoryPath = StringUtils.replaceParameters(fesaLabConfigurator.getDeliveryIncludesClass(), parameters);
    // Headers go one level deeper, into a folder named after the class, e.g. the expanded include
    // path followed by /Foo.
    includeDirectoryPath = includeDirectoryPath + File.separator + fesaClass.getName();
    File includeDirectory = FesaUtils.createDirectory(includeDirectoryPath);

    List<String> includeDirectories = new ArrayList<String>();
    includeDirectories.add(FesaConstants.FESA_COMMON_DIRECTORY);
    includeDirectories.add(FesaConstants.FESA_RT_DIRECTORY);
    includeDirectories.add(FesaConstants.FESA_SERVER_DIRECTORY);

    HeaderFilter filter = new HeaderFilter();
    // For each of the common, real-time and server subfolders, the delivery subfolder is created
    // if missing. Then only the header files from src/<class>/<subfolder> are copied into it.
    for (String s : includeDirectories)
    {
      File tmp = new File(includeDirectory.getAbsolutePath() + File.separator + s);
      if (!tmp.exists())
      {
        // mkdir creates a single level, which is enough because includeDirectory was created just
        // above; its result is not checked.
        tmp.mkdir();
        LOGGER.info(tmp.getAbsolutePath() + " created.");
      }
      File localTmp = new File(sourceDirectory + File.separator + FesaConstants.FESA_SRC_DIRECTORY + File.separator
          + fesaClass.getName() + File.separator + s);
      // listFiles returns null when the local subfolder does not exist, and the check below then
      // skips the copy.
      File[] headerFiles = localTmp.listFiles(filter);
      if ((headerFiles != null) && (headerFiles.length > 0))
      {
        FesaLabUtils.copyFiles(headerFiles, tmp);
      }
    }

    // Generated code
    String generatedCodeFolder = sourceDirectory + File.separator + FesaConstants.FESA_GENERATED_DIRECTORY
        + File.separator + FesaConstants.FESA_CPP_DIRECTORY + File.separator + fesaClass.getName() + File.separator
        + FesaConstants.FESA_CODE_DIRECTORY;
    // Generated headers go into a code subfolder of the class include directory, next to the
    // hand-written subfolders.
    File tmp = new File(includeDirectory.getAbsolutePath() + File.separator + FesaConstants.FESA_CODE_DIRECTORY);
    if (!tmp.exists())
    {
      tmp.mkdir();
      LOGGER.info(tmp.getAbsolutePath() + " created.");
    }

    File localTmp = new File(generatedCodeFolder);
    // The same header filter is reused, so only header files from the generated code folder are
    // delivered.
    File[] headerFiles = localTmp.listFiles(filter);
    if ((headerFiles != null) && (headerFiles.length > 0))
    {
      FesaLabUtils.copyFiles(headerFiles, tmp);
    }

    // Libraries delivery
    String libDirectoryPath = StringUtils.replaceParameters(fesaLabConfigurator.getDeliveryLibsClass(), parameters);
    File libDirectory = FesaUtils.createDirectory(libDirectoryPath);
    // The list is reused, and clearing it drops the three XML files so that only the library is
    // copied next.
    sourceFiles.clear();
    sourceFiles.add(new File(sourceDirectory.getAbsolutePath() + File.separator+ "build" + File.separator + "lib" + File.separator +
      cpu + File.separator + "libfesa-class-" + fesaClass.getName() + ".a"));

    // The library path is build/lib/<cpu>/libfesa-class-<name>.a under the source directory, e.g.
    // build/lib/X/libfesa-class-Foo.a for class Foo and cpu X.
    FesaLabUtils.copyFiles(sourceFiles.toArray(new File[sourceFiles.size()]), libDirectory);
  }

  /*
   * (non-Javadoc)
   * @see cern.fesa.control.FesaClassManagement#generateTestClient(java.io.File, cern.fesa.model.entity.FesaClass,
   *      java.io.File)
   */
  @Override
  public void generateTestClient(File srcDirectory, FesaClass cl, File destinationDirectory) throws FesaException
  {
    // srcDirectory is only checked for null and is not otherwise used. When any argument is
    // missing, an error is logged and no exception is thrown.
    if ((srcDirectory != null) && (cl != null) && (destinationDirectory != null))
    {
      // mkdir creates only this one level, and its result is not checked.
      final File src = new File(destinationDirectory.getAbsolutePath() + File.separator + "src");
      src.mkdir();
      
      try
      {
        // A transform or I/O failure is logged and rethrown, so the project is not compiled.
        this.generateJapcCode(src, cl);
      }
      catch (TransformerException e)
      {
        LOGGER.error(e.getMessage(), e);
        throw new FesaException(FesaException.FESA_DELIVERY_ERROR, e);
      }
      catch (IOException e)
      {
        LOGGER.error(e.getMessage(), e);
        throw new FesaException(FesaException.FESA_DELIVERY_ERROR, e);
      }
      
      // Compilation is reached only when generation returned without an exception.
      FesaLabUtils.compileJapcProject(destinationDirectory);
    }
    else
    {
      LOGGER.error("Parameters not given.");
    }
  }

  /*
   * (non-Javadoc)
   * @see cern.fesa.control.FesaClassManagement#releaseTestClient(java.io.File, cern.fesa.model.entity.FesaClass)
   */
  @Override
  public void releaseTestClient(File srcDirectory, FesaClass cl) throws FesaException
  {
    // Null arguments are only logged, but a directory that does not exist raises
    // FESA_DELIVERY_ERROR.
    if ((srcDirectory != null) && (cl != null))
    {
      if (srcDirectory.exists())
      {
        FesaLabUtils.releaseJapcProject(srcDirectory);
      }
      else
      {
        throw new FesaException(FesaException.FESA_DELIVERY_ERROR);
      }
    }
    else
    {
      LOGGER.error("Parameters not given.");
    }
  }
  
  /**
   * Writes Java sources into a package tree that ends in japc/<class name in lower case> under
   * directory. It runs generator groups looked up by name and by the class's version from
   * GeneratorConfigurator. params and replacements are shared by all loops and never cleared, so
   * later generators still see the last propertyName, enumName and bitmapName that were set.
   */
  private void generateJapcCode(File directory, FesaClass cl) throws FesaException, FileNotFoundException,
      TransformerException, IOException
  {
    if ((directory != null) && (cl != null))
    {
      final Map<String, String> params = new HashMap<String, String>();
      final Map<String, String> replacements = new HashMap<String, String>();
      final GeneratorConfigurator generatorConfigurator = GeneratorConfigurator.getInstance();
      final String fesaVersion = cl.getFesaVersion();
      
      replacements.put("className", cl.getName());
      
      // Example: class Foo produces a package folder ending in japc/foo.
      final File base = FesaUtils.createDirectory(directory.getAbsolutePath() + File.separator + "java" + File.separator
          + "cern" + File.separator + "fesa" + File.separator + "japc" + File.separator + cl.getName().toLowerCase());
      
      final File adapters = new File(base.getAbsolutePath() + File.separator + "adapters");
      adapters.mkdir();
      
      final List<Generator> adaptersTemplates = generatorConfigurator
          .getGenerators("PROPERTY_ADAPTERS", fesaVersion);
      final List<String> properties = cl.getProperties();
      // Each property is passed through every adapter generator. For example, 3 properties and 2
      // templates make 6 generate calls into adapters.
      for (final String p : properties)
      {
        params.put("propertyName", p);
        replacements.put("propertyName", p);
        for (final Generator g : adaptersTemplates)
        {
          g.generate(cl, adapters, replacements, params);
        }
      }
      
      final File beans = new File(base.getAbsolutePath() + File.separator + "bean");
      beans.mkdir();
      
      final List<Generator> beansTemplates = generatorConfigurator.getGenerators("PROPERTY_BEANS",
          fesaVersion);
      // The properties list is walked a second time, now with the bean generators writing into the
      // bean folder.
      for (final String p : properties)
      {
        params.put("propertyName", p);
        replacements.put("propertyName", p);
        for (final Generator g : beansTemplates)
        {
          g.generate(cl, beans, replacements, params);
        }
      }
      
      final List<String> enumsElements = cl.getEnums();
      File enums = new File(base.getAbsolutePath() + File.separator + "enums");
      enums.mkdir();
      
      final List<Generator> enumsTemplates = generatorConfigurator.getGenerators("ENUMS",
          fesaVersion);
      // Each enum name is run through every ENUMS generator; an empty list writes nothing but
      // still leaves an empty enums folder.
      for (String e : enumsElements)
      {
        params.put("enumName", e);
        replacements.put("enumName", e);
        
        for (final Generator g : enumsTemplates)
        {
          g.generate(cl, enums, replacements, params);
        }
      }
      
      final List<String> bitmapsElements = cl.getBitMaps();
      File bitmaps = new File(base.getAbsolutePath() + File.separator + "bitmaps");
      bitmaps.mkdir();
      
      final List<Generator> bitmapsTemplates = generatorConfigurator.getGenerators("BITMAPS",
          fesaVersion);
      // The same pattern holds for bitmaps, with the name placed under the bitmapName key.
      for (String e : bitmapsElements)
      {
        params.put("bitmapName", e);
        replacements.put("bitmapName", e);
        
        for (final Generator g : bitmapsTemplates)
        {
          g.generate(cl, bitmaps, replacements, params);
        }
      }
      
      final File dm = new File(base.getAbsolutePath() + File.separator + "dm");
      dm.mkdir();
      
      final File dmimpl = new File(dm.getAbsolutePath() + File.separator + "impl");
      dmimpl.mkdir();
      
      // DM generators run once per class, into dm/impl, using whatever keys the earlier loops left
      // in the maps.
      final List<Generator> dmTemplates = generatorConfigurator.getGenerators("DM", fesaVersion);
      for (final Generator g : dmTemplates)
      {
        g.generate(cl, dmimpl, replacements, params);
      }
      
      // ROOT generators write straight into the base package folder.
      final List<Generator> srcTemplates = generatorConfigurator.getGenerators("ROOT", fesaVersion);
      for (final Generator g : srcTemplates)
      {
        g.generate(cl, base, replacements, params);
      }
      
      final List<Generator> templates = generatorConfigurator.getGenerators(
          "PROJECT_GENERATION", fesaVersion);
      
      // outputDir is set just before the project generators run. They write into the parent of
      // directory, which is the destination directory when the call comes from generateTestClient.
      params.put("outputDir", directory.getAbsolutePath());
      for (final Generator g : templates)
      {
        g.generate(cl, directory.getParentFile(), replacements, params);
      }
    }
    else
    {
      // This unchecked exception is not caught by generateTestClient, which already rejects null
      // arguments before calling here.
      throw new IllegalArgumentException();
    }
  }

  /**
   * Sets the fesa repository manager.
   */
  public void setFesaRepositoryManagement(IFesaRepositoryManagement fesaRepositoryManagement)
  {
    // Both this field and the superclass copy are set, so delivery checks and inherited code use
    // the same manager.
    this.fesaRepositoryManagement = fesaRepositoryManagement;
    super.setFesaRepositoryManagement(fesaRepositoryManagement);
  }
  
  /**
   * Insert a fesa class into the Db.
   * @param xmlFile Original fesa xml file
   * @param cpu CPU where the class is delivered
   * @throws FesaException If the export fails or the file cannot be read
   */
  private void insertClassInDB(File xmlFile, String cpu) throws FesaException
  {
    // A new DAO is created on every call.
    IFesaClassDAO dao = new FesaClassDAOImpl();
    
    LOGGER.info("Exporting Fesa Design to Database:");
    try
    {
      // The export is tagged with the user login from FesaConfigurator. A false result and an
      // IOException both become EXPORT_DESIGN_FAILED, and only the IOException is kept as the
      // cause.
      final boolean wasInserted = dao.exportFesaDesign(xmlFile, FesaConfigurator.getInstance().getUserLogin(), cpu);
      if (!wasInserted)
      {
        throw new FesaException(FesaException.EXPORT_DESIGN_FAILED);
      }
    }
    catch (IOException e)
    {
      throw new FesaException(FesaException.EXPORT_DESIGN_FAILED, e);
    }
  }
}
