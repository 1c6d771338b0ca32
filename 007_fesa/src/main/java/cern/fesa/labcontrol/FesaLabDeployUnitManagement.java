package cern.fesa.labcontrol;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.FesaDeployUnitManagement;
import cern.fesa.control.FesaRepositoryConfigurator;
import cern.fesa.control.generation.Generator;
import cern.fesa.control.generation.XslGenerator;
import cern.fesa.dao.IFesaDeployUnitDAO;
import cern.fesa.dao.impl.FesaDeployUnitDAOImpl;
import cern.fesa.labui.dialogs.SelectFECDialog;
import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.model.exception.FesaException;
import cern.fesa.utils.FesaUtils;
import cern.fesa.utils.ResourceLocator;
import cern.fesa.utils.ServiceLocator;
import cern.fesa.utils.string.StringUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Node;

/**
 * Implementation of methods to export FESA deploy-unit to lab specific locations and database. Implementation uses
 * Eclipse workspace specific code.
 */
public class FesaLabDeployUnitManagement extends FesaDeployUnitManagement
{

	/* logger */
	private static final Logger LOGGER = Logger.getLogger(FesaLabDeployUnitManagement.class);

	/**
	 * Replaced by the "fesa.group" system property at delivery time.
	 */
	private String installGroup = FesaLabConstants.FESA_INSTALL_GROUP;
	/**
	 * Used by the two-argument run-script generation until the three-argument overload replaces
	 * it.
	 */
	private String CPU = "i686";

	/**
	 * Scan the workspace FEC sub-folder for instance files
	 * 
	 * @param fname name of FEC sub-folder
	 * @return List of instance files in FEC sub-folder, or null if the folder cannot be listed
	 */
	private static File[] listInstanceFiles(String fname)
	{
		File dir = new File(fname);
		FilenameFilter textFilter = new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String name)
			{
				// The name is lowercased before the extension test, so matching ignores the file's
				// case.
				String lowercaseName = name.toLowerCase();
				if (lowercaseName.endsWith(FesaConstants.INSTANTIATE_EXTENSION))
				{
					return true;
				}
				return false;
			}
		};

		File[] files = dir.listFiles(textFilter);
		// listFiles returns null when the path is not a readable directory; an empty folder gives
		// an empty array.
		if (files == null)
		{
			LOGGER.info("Specified directory does not contain instantiation file: " + fname);
		}

		return files;
	}

	/**
	 * Determines the state of the deploy-unit.
	 * 
	 * @param fesaDeployUnit deploy-unit to delivered.
	 * @return State of the deploy-unit.
	 */
	private static String determineStateOfDeployUnit(FesaDeployUnit fesaDeployUnit)
	{
		// Development is the fallback when the state element is missing or the XPath query fails.
		String deployUnitState = FesaConstants.FESA_CLASSSTATE_DEVELOPMENT;

		// read the state from the deploy-unit information section
		Node node = null;
		try
		{
			// The "//" path matches a state element anywhere in the document, and the first match
			// is used.
			node = XPathAPI.selectSingleNode(fesaDeployUnit.getXmlContent().getDocumentElement(),
					"//deploy-unit/information/state");
		}
		catch (TransformerException e)
		{
			e.printStackTrace();
		}
		if (node != null)
		{
			deployUnitState = node.getTextContent();
		}
		return deployUnitState;
	}

	protected void deliverDeployUnit(FesaDeployUnit fesaDeployUnit, File sourceDirectory, File deliveryDirectory,
			String cpu) throws FesaException
	{

		// check if deploy-unit is "operational"
		String deployUnitState = determineStateOfDeployUnit(fesaDeployUnit);
		// Only operational deploy-units publish class HTML documentation. A missing document or
		// failed upload is reported but does not stop delivery.
		if (deployUnitState.equals("operational"))
		{
			List<FesaClass> fesaClasses = fesaDeployUnit.getClasses();
			for (FesaClass c : fesaClasses)
			{
				LOGGER.info("Locate class documentation for " + c.getName());
				IWorkspace ws = ResourcesPlugin.getWorkspace();
				String path = ws.getRoot().getLocation().toOSString() + File.separator + c.getName() + File.separator
						+ FesaConstants.FESA_SRC_DIRECTORY + File.separator;
				File classFolder = null;
				try
				{
					classFolder = FesaUtils.getClassDirectory(new File(path + c.getName()
							+ FesaConstants.CLASS_EXTENSION));
				}
				catch (FesaException e)
				{
					LOGGER.error(e.getMessage());
				}
				File docDirectory = FesaUtils.getDocDirectory(classFolder);

				// name of the class html documentation
				HashMap<String, String> replacements = new HashMap<>();
				replacements.put("className", c.getName());
				String classDocFileName = StringUtils.replaceParameters(FesaConstants.FESA_HTML_DOC_NAME, replacements);

				// check if html documentation exists
				File classHTMLDocFile = new File(docDirectory.getAbsolutePath() + File.separator + classDocFileName);
				if (classHTMLDocFile.exists())
				{
					// copy class docu to server
					String path2ClassDocFile = docDirectory.getAbsolutePath() + File.separator + classDocFileName;
					// A failed upload is only logged; the loop goes on to the next class.
					if (FesaLabUtils.upload2Server(path2ClassDocFile, FesaLabConstants.FESA_CLASS_DOCUMENTATION_LOCATION))
					{
						LOGGER.info("Upload of " + path2ClassDocFile + " to " + FesaLabConstants.FESA_CLASS_DOCUMENTATION_LOCATION
								+ "successful.");
					}
					else
					{
						LOGGER.error("Upload of " + path2ClassDocFile + " to " + FesaLabConstants.FESA_CLASS_DOCUMENTATION_LOCATION
								+ " not successful.");
					}
				}
				else
				{
					String errorMsg = "HTML documentation for operational class " + c.getName()
							+ " is not existing. Please provide HTML documentation.";
					LOGGER.error(errorMsg);
					// The user is told, but delivery of binaries still goes ahead.
					FesaLabUtils.showMessage(errorMsg, "Hint", "Error");
				}
			}
		}

		List<File> binFiles = new ArrayList<File>();
		String deployUnitName = fesaDeployUnit.getDeployUnitName();

		// -------------- calculate base export location --------------

		// generate export location for binary files based on FESA state
		HashMap<String, String> replacements = new HashMap<String, String>();
		replacements.put("EXPORTBASE", FesaLabConstants.FESA_EXPORT4FEC_DIRECTORYBASE);
		String path = StringUtils.replaceParameters(deliveryDirectory.getPath(), replacements);

		// Binaries go to <delivery path>/<deploy-unit name>/<state>, for example
		// ".../MyDU/operational".
		File binDirectory = new File(path + File.separator + deployUnitName + File.separator + deployUnitState);

		LOGGER.info("sourceDirectory:" + sourceDirectory + " binDirectory:" + binDirectory);

		// -------------- create directories if in export dir tree --------------
		if (!binDirectory.exists())
		{
			try
			{
				// create if not already existing
				if (!FesaLabUtils.createDirectory(binDirectory.getAbsolutePath()))
				{
					LOGGER.error("Delivery directory " + binDirectory.getAbsolutePath() + " could not be created.");
					throw new FesaException("Delivery directory " + binDirectory.getAbsolutePath()
							+ " could not be created.");
				}
			}
			catch (IOException | InterruptedException e)
			{
				LOGGER.error(e.getMessage());
				FesaLabUtils.showMessage(e.getMessage(), "Error", "Error");
			}

		}
		String installGroup_init_preferences = System.getProperty("fesa.group");
		// The system property wins whenever it is set and differs from the current group. If
		// "fesa.group" is unset, the configured group is kept.
		if (installGroup_init_preferences != null
				&& (installGroup == null || !installGroup.equals(installGroup_init_preferences)))
		{
			installGroup = installGroup_init_preferences;
		}

		// changed owner group
		FesaLabUtils.changeGroupTo(binDirectory.getParentFile(), installGroup, true);

		// -------------- deliver deploy-unit binaries --------------
		String binFileName = "";
		Map<String, String> execs = fesaDeployUnit.getExecutables();
		// For FESA 1.0.0 each binary is looked up as <name><suffix>-<deploy-unit version> under
		// build/bin/<cpu>. Other versions drop the "-<version>" part.
		if (fesaDeployUnit.getFesaVersion().equals("1.0.0"))
		{
			for (String exe : execs.keySet())
			{
				// for FESA version 1.0.0 the binary name carries the deploy-unit version
				binFileName = sourceDirectory.getParent() + File.separator + "build" + File.separator + "bin"
						+ File.separator + cpu + File.separator + fesaDeployUnit.getDeployUnitName() + execs.get(exe)
						+ "-" + fesaDeployUnit.getDeployUnitVersion();
				LOGGER.info("Deploy-Unit binary name: " + binFileName);

				binFiles.add(new File(binFileName));
			}
		}
		else
		{
			for (String exe : execs.keySet())
			{
				binFileName = sourceDirectory.getParent() + File.separator + "build" + File.separator + "bin"
						+ File.separator + cpu + File.separator + fesaDeployUnit.getDeployUnitName() + execs.get(exe);
				LOGGER.info("Deploy-Unit binary name: " + binFileName);

				binFiles.add(new File(binFileName));
			}

		}

		// -------------- deal with FECs --------------
		File deployFile = new File(sourceDirectory + File.separator + fesaDeployUnit.getDeployUnitName()
				+ FesaConstants.DEPLOY_EXTENSION);

		// this method gets FEC folders from workspace
		updateFECs(fesaDeployUnit, deployFile, cpu, false);

		// -------------- export of binary files to the file system --------------
		try
		{
			LOGGER.info("Delivering deploy-unit binary to : " + binDirectory);
			FesaLabUtils.copyFiles(binFiles.toArray(new File[binFiles.size()]), binDirectory);
		}
		catch (FesaException e)
		{
			// The original cause is only logged; callers see a generic delivery error.
			LOGGER.error(e.getMessage(), e);
			FesaLabUtils.showMessage(e.getMessage(), "Error", "Error");
			throw new FesaException(FesaException.FESA_DELIVERY_ERROR);
		}

		// -------------- create link <deploy-unit> --------------
		try
		{
			// The link named after the deploy-unit points at the first collected binary. The order
			// follows the executables map's key order, and an empty map makes get(0) throw.
			FesaLabUtils.createSymbolicLink(binDirectory.getAbsolutePath(), binFiles.get(0).getName(),
					fesaDeployUnit.getDeployUnitName());

			File link = new File(binDirectory.getAbsolutePath() + "/" + fesaDeployUnit.getDeployUnitName());
			FesaLabUtils.changeGroupTo(link, installGroup, true);

			LOGGER.debug("Symbolic link created " + link.getAbsolutePath());

		}
		catch (IOException e)
		{
			LOGGER.error(e.getMessage(), e);
			FesaLabUtils.showMessage(e.getMessage(), "Error", "Error");
			throw new FesaException(FesaException.FESA_DELIVERY_ERROR);
		}
		catch (InterruptedException e)
		{
			LOGGER.error(e.getMessage(), e);
			FesaLabUtils.showMessage(e.getMessage(), "Error", "Error");
			throw new FesaException(FesaException.FESA_DELIVERY_ERROR);
		}
	}

	/**
	 * Deliver deployment run script to the specified directory.
	 * 
	 * @param startScript to be delivered
	 * @param FECname name of FEC
	 */
	private void copyStartScript(String startScript, String FECname) throws FesaException
	{

		String startscriptDeliveryDirectory = FesaLabConstants.FESA_STARTSCRIPT_DIRECTORY;
		HashMap<String, String> replacements = new HashMap<String, String>();

		replacements.put("EXPORTBASE", FesaLabConstants.FESA_EXPORT4FEC_DIRECTORYBASE);
		replacements.put("FEC", FECname);

		String path = StringUtils.replaceParameters(startscriptDeliveryDirectory, replacements);
		File startScriptDirectory = new File(path);

		// check if script directory exists
		try
		{
			FesaLabUtils.createDirectory(path);
		}
		catch (IOException e)
		{
			LOGGER.error(e.getMessage(), e);
		}
		catch (InterruptedException e)
		{
			LOGGER.error(e.getMessage(), e);
		}
		// Takes the text after the last separator, so "/x/y/run.sh" gives "run.sh". With no
		// separator the whole string is kept.
		String name = startScript.substring(startScript.lastIndexOf(File.separator) + 1);
		// Creation failures above are only logged, so the copy runs only if the directory now
		// exists.
		if (startScriptDirectory.exists())
		{
			FesaLabUtils.copyFile(startScript, path + File.separator + name);

			// script permissions
			FesaLabUtils.makeFileExecutable(path + File.separator + name, "777");

			LOGGER.info("Delivering deploy unit start script " + startScript + " to : " + path);
		}
	}

	/**
	 * Updates the FECs of the deploy-unit.
	 * 
	 * @param fesaDeployUnit deploy unit model
	 * @param deployFile .deploy file
	 * @param cpu destination hardware processor
	 * @param showSelectionDialog flag if select FEC dialog shall be displayed. if false, all FECs will be updated.
	 */
	public void updateFECs(FesaDeployUnit fesaDeployUnit, File deployFile, String cpu, boolean showSelectionDialog)
	{
		try
		{
			File[] fecs = getFECs(fesaDeployUnit, deployFile);
			if (fecs == null)
			{
				return;
			}

			List<String> selectedFECs = null;

			// select FEC dialog
			if (showSelectionDialog)
			{
				SelectFECDialog dlg = new SelectFECDialog(new JFrame(), "Select the FEC(s) to update", "", fecs);
				dlg.setVisible(true);

				selectedFECs = dlg.getSelectedItems();
				for (String s : selectedFECs)
				{
					LOGGER.trace("Selected FEC to update: " + s);
				}
				dlg.dispose();

			}

			// deliver runscript and instance files
			for (int j = 0; j < fecs.length; j++)
			{
				File f = fecs[j];

				if (showSelectionDialog)
				{
					// A FEC is updated once per matching entry, so a name selected twice is
					// updated twice.
					for (String selectedFEC : selectedFECs)
					{
						if (f.getName().equals(selectedFEC))
						{
							updateFEC(fesaDeployUnit, deployFile, cpu, f);
						}

					}
				}
				else
				{
					updateFEC(fesaDeployUnit, deployFile, cpu, f);
				}

			}

		}
		catch (FesaException e)
		{
			LOGGER.error(e.getMessage(), e);
			FesaLabUtils.showMessage(e.getMessage(), "Error", "Error");

		}

	}

	/**
	 * Updates a single FEC.
	 * 
	 * @param fesaDeployUnit FESA deploy unit
	 * @param deployFile deploy file
	 * @param cpu target CPU
	 * @param fec FEC directory
	 * @throws FesaException
	 */
	private void updateFEC(FesaDeployUnit fesaDeployUnit, File deployFile, String cpu, File fec) throws FesaException
	{

		LOGGER.info("Update the FEC " + fec.getName());

		// check if new tag scripts have to be generated
		String fesaVersion = fesaDeployUnit.getFesaVersion();
		boolean bHigherFesaVersion = false;

		String[] fV = fesaVersion.split("\\.");
		if (fV.length == 3)
		{
			Integer[] ifV = new Integer[3];
			for (int i = 0; i < 3; i++)
			{
				ifV[i] = Integer.valueOf(fV[i]);
			}
			// Only major and minor are compared, and the patch part is parsed but ignored. "1.2.0"
			// and "2.0.5" count as higher, "1.1.9" does not. Any non-numeric part throws
			// NumberFormatException, and a version without exactly three parts, such as "DEV",
			// stays false.
			if ((ifV[0] >= 1 && ifV[1] >= 2) || (ifV[0] >= 2 && ifV[1] >= 0))
			{
				bHigherFesaVersion = true;
			}
		}

		LOGGER.trace("Deploy-unit delivery: HIGHER version " + bHigherFesaVersion);

		// deliver runscript if FESA version is 1.2 or higher or FESA version is in development
		if (bHigherFesaVersion || fesaVersion.equals("DEV"))
		{
			generateDeployRunScript(fesaDeployUnit, fec, cpu);

			String[] list = fec.list(new FilenameFilter()
			{
				@Override
				public boolean accept(File dir, String name)
				{
					if (name.endsWith(".sh"))
					{
						return true;
					}
					return false;
				}

			});

			for (String fileName : list)
			{
				copyStartScript(fec.getAbsolutePath() + File.separator + fileName, fec.getName());
			}

		}

		try
		{
			deliverInstances(fesaDeployUnit, deployFile, fec);
		}
		catch (InterruptedException e)
		{
			LOGGER.error(e.getMessage(), e);
		}

	}

	/**
	 * Returns the FEC directories from the given deploy unit.
	 * 
	 * @param fesaDeployUnit deploy unit model
	 * @param deployFile deploy file
	 * @return array with FEC directories, or null if no test directory was found
	 */
	public static File[] getFECs(FesaDeployUnit fesaDeployUnit, File deployFile) throws FesaException
	{
		// needed to abtain absolut location into the workspace
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IPath location = Path.fromOSString(deployFile.getAbsolutePath());
		IFile file = workspace.getRoot().getFileForLocation(location);

		// FESA workspace
		File test = null;
		try
		{
			test = FesaUtils.getTestDirectory(file.getLocation().toFile());
		}
		catch (FesaException e)
		{
			LOGGER.error(e.getMessage());
		}

		// available FECs
		if (test != null)
		{
			File[] fecs = FesaUtils.getFECDirectories(test);
			return fecs;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Generates the instance delivery path for the given FEC.
	 * 
	 * @param fesaDeployUnit
	 * @param FECName
	 * @return the instance delivery path
	 */
	private static String getInstanceDeliveryPath(FesaDeployUnit fesaDeployUnit, File deployFile, String FECName)
			throws FesaException
	{

		String deliveryPath = FesaLabConstants.FESA_INSTANCE_DIRECTORY;
		File[] fecs = getFECs(fesaDeployUnit, deployFile);

		HashMap<String, String> replacements = new HashMap<String, String>();
		// Instance files use a different export base than binaries and start scripts.
		replacements.put("EXPORTBASE", FesaLabConstants.FESA_EXPORT4FEC_DATADIRECTORYBASE);
		String state = determineStateOfDeployUnit(fesaDeployUnit);
		replacements.put("STATE", state);

		// available FECs
		for (File fec : fecs)
		{
			if (fec.getName().equals(FECName))
			{
				// Each lookup sets FEC to the matched directory name before the template is
				// filled.
				replacements.remove("FEC");
				replacements.put("FEC", fec.getName());
				String path = StringUtils.replaceParameters(deliveryPath, replacements);
				return path;
			}

		}
		// The result is null when the name matches no FEC directory of the deploy-unit.
		return null;
	}

	/**
	 * Deliver the instance files of a FEC to the instance delivery directory.
	 * 
	 * @param fesaDeployUnit
	 * @param deployFile
	 * @param fec
	 * @throws FesaException
	 * @throws InterruptedException
	 */
	protected void deliverInstances(FesaDeployUnit fesaDeployUnit, File deployFile, File fec) throws FesaException,
			InterruptedException
	{

		// generate export location for instances
		String instanceDeliveryDirectory = getInstanceDeliveryPath(fesaDeployUnit, deployFile, fec.getName());
		try
		{
			FesaLabUtils.createDirectory(instanceDeliveryDirectory);

		}
		catch (IOException e)
		{
			LOGGER.error(e.getMessage());
		}

		File[] instanceFiles = listInstanceFiles(fec.getPath());
		// deliver instance files to the file system
		if (instanceFiles.length > 0)
		{
			for (File instanceFile : instanceFiles)
			{
				String path = instanceDeliveryDirectory;

				// The file name is appended with no separator, so the instance delivery path must
				// already end with one.
				path += instanceFile.getName(); // original instance file name

				// This rebuilds the path of the listed instance file from its FEC folder.
				String instance = fec.getParentFile().getAbsolutePath() + File.separator + fec.getName() + File.separator;
				instance += instanceFile.getName();

				FesaLabUtils.copyFile(instance, path);

				LOGGER.info("Delivering instance file " + instanceFile.getName() + " to : " + path);
			}
		}

	}

	public void deliverFESADeployUnit(File xmlFile, FesaDeployUnit fesaDeployUnit, String cpu, File deployDirectory)
			throws FesaException
	{
		// An empty CPU is rejected too, because it becomes part of build and delivery paths.
		if ((xmlFile == null) || (fesaDeployUnit == null) || (cpu == null) || cpu.isEmpty() || (deployDirectory == null))
		{
			throw new IllegalArgumentException();
		}

		File sourceDirectory = new File(deployDirectory.getAbsolutePath() + File.separator
				+ FesaConstants.FESA_SRC_DIRECTORY);

		// -------------- make/deliver deploy-unit requested? --------------
		LOGGER.info("Delivering deploy-unit " + fesaDeployUnit.getDeployUnitName());

		// FESA state of the deploy-unit to be delivered
		String deployUnitState = determineStateOfDeployUnit(fesaDeployUnit);

		// check if lab specific pre-generation is turned on
		LOGGER.trace("Generate source code: " + !FesaLabConstants.FESA_DONTGENERATE);
		// An operational deploy-unit is always regenerated, whatever the preference switch says.
		if (FesaLabConstants.FESA_DONTGENERATE && !deployUnitState.equals("operational"))
		{
			LOGGER.info("Generation of deployment source code is turned off in the ExampleLab specific preferences.");
		}
		else
		{
			LOGGER.info("Generating deployment source code : " + sourceDirectory);

			// generate deployment source code
			generateDeploymentCode(fesaDeployUnit, sourceDirectory);
		}

		// check if lab specific compilation is turned on.
		LOGGER.trace("Compile source code: " + !FesaLabConstants.FESA_DONTCOMPILE);
		// As with generation, an operational deploy-unit is always cleaned and compiled.
		if (FesaLabConstants.FESA_DONTCOMPILE && !deployUnitState.equals("operational"))
		{
			LOGGER.info("Compilation of source code is turned off  in the ExampleLab specific preferences.");
		}
		else
		{
			LOGGER.info("Cleaning directories: " + sourceDirectory.getParentFile());

			try
			{
				// Clean runs first, so make builds from scratch in the parent of the source
				// directory.
				FesaUtils.makeClean(sourceDirectory.getParentFile(), cpu);

				// compile source code
				LOGGER.info("Compiling source code: " + sourceDirectory.getParentFile());
				FesaUtils.make(sourceDirectory.getParentFile(), cpu);
			}
			catch (RuntimeException e)
			{
				LOGGER.error(e.getMessage(), e);
				throw new FesaException(FesaException.SOURCE_CODE_COMPILATION_ERROR);
			}
			catch (IOException e)
			{
				LOGGER.error(e.getMessage(), e);
				throw new FesaException(FesaException.SOURCE_CODE_COMPILATION_ERROR);
			}
			catch (InterruptedException e)
			{
				LOGGER.error(e.getMessage(), e);
				throw new FesaException(FesaException.SOURCE_CODE_COMPILATION_ERROR);
			}
		}

		// configure SVN repository access for the deliver
		FesaRepositoryConfigurator fesaRepositoryConfigurator = FesaConfigurator.getInstance()
				.getRepositoryConfigurator();

		// credentials
		String login = fesaRepositoryConfigurator.getLogin();
		String password = fesaRepositoryConfigurator.getPassword();

		// construct path to repository
		String repositoryURL = FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoDeployUnit()
				+ File.separator + fesaDeployUnit.getDeployUnitName();

		// An empty state skips the repository check and file delivery, but not the database export
		// below. The state is empty only if the state element exists with no text, since a missing
		// element yields development.
		if (!deployUnitState.isEmpty())
		{
			LOGGER.trace("Check SVN repository: " + !FesaLabConstants.FESA_DONTCHECKREPOSITORY);

			// check repository
			if ((!FesaLabConstants.FESA_DONTCHECKREPOSITORY) || (deployUnitState.equals("operational")))
			{

				// if the deploy file is not under version control, abort delivery of deploy-unit
				boolean isUnderVC = getFesaRepositoryManagement().checkProjectUnderVersionControl(repositoryURL, login,
						password);
				// A deploy-unit missing from the repository stops delivery before any class is
				// checked.
				if (!isUnderVC)
				{
					throw new FesaException(FesaException.MANDATORY_RESOURCE_NOT_IN_REPOSITORY,
							fesaDeployUnit.getDeployUnitName());
				}

				// check if all classes contained in the deploy-unit are under version control and no
				// resources are unversioned
				List<FesaClass> classes = fesaDeployUnit.getClasses();

				for (FesaClass fesaClass : classes)
				{
					// get the IProject from the workspace
					LOGGER.trace("Deploy-unit " + fesaDeployUnit.getDeployUnitName() + " contains " + fesaClass.getName());
					IProject project = FesaLabUtils.retrieveProjectFromName(fesaClass.getName());
					String repositoryURLClass = FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoClass()
							+ File.separator + fesaClass.getName();

					// is class project under version control
					if (getFesaRepositoryManagement().checkProjectUnderVersionControl(repositoryURLClass, login, password) == true)
					{
						// check inner project sources
						List<File> unversionedResources = getFesaRepositoryManagement()
								.checkResourceUnderVersionControl(project.getLocation().toFile(), true);

						// if not all sources are under version -> break
						if (unversionedResources.size() > 0)
						{
							LOGGER.error("FESA class project " + project.getName()
									+ " contains sources that are not in sync with the repository.");
							throw new FesaException(FesaException.FESA_PROJECT_CONTAINS_UNVERSIONED_SOURCES,
									fesaClass.getName());
						}
					}
					else
					{
						// A class project outside version control is only logged. Unversioned
						// files inside a versioned project abort instead.
						LOGGER.error("FESA class project " + project.getName() + " is not under version control.");
					}
				}

				// identify resources associated with the deploy-unit that are not under version control
				List<File> unversionedResources = getFesaRepositoryManagement().checkResourceUnderVersionControl(
						sourceDirectory.getParentFile(), true);
				if (unversionedResources.size() > 0)
				{
					// an unversioned source file does not abort the process, the user is asked whether to continue
					int result = JOptionPane
							.showConfirmDialog(
									null,
									"There are files that are not under the control version. Do you want to continue",
									"Repository", JOptionPane.OK_CANCEL_OPTION);
					// Anything but OK, closing the dialog included, stops here, and it skips
					// both file delivery and database export.
					if (result != JOptionPane.OK_OPTION)
					{
						return;
					}

				}

			}
			else
			{
				LOGGER.info("Repository check is turned off.");
			}

			// generate the de-liver location in the export area
			HashMap<String, String> replacements = new HashMap<String, String>();
			replacements.put("EXPORTBASE", FesaLabConstants.FESA_EXPORT4FEC_DIRECTORYBASE);
			// The CPU placeholder in the delivery template is filled with the requested target.
			replacements.put(FesaConstants.FESA_DELIVERY_PATH_CPU, cpu);
			String path = StringUtils.replaceParameters(FesaLabConstants.FESA_DEPLOYUNIT_DELIVERY, replacements);

			File deliveryDirectory = new File(path);
			LOGGER.trace("Delivery directory for " + fesaDeployUnit.getName() + " is " + deliveryDirectory);
			deliverDeployUnit(fesaDeployUnit, sourceDirectory, deliveryDirectory, cpu);

		}
		else
		{
			LOGGER.error("State of deploy-unit " + fesaDeployUnit.getDeployUnitName() + " could not be determined.");
		}

		// check if export to database is turned on
		LOGGER.trace("Export to database: " + !FesaLabConstants.FESA_EXPORTTODATABASE);
		// Database export is forced for operational deploy-units and also runs when the state is
		// empty.
		if (FesaLabConstants.FESA_EXPORTTODATABASE || deployUnitState.equals("operational"))
		{
			// export to the data base that can be configured in preferences
			insertDeployUnitInDB(xmlFile, cpu);
		}
		else
		{
			LOGGER.info("Export to database skipped.");
		}
	}

	private void insertDeployUnitInDB(File xmlFile, String cpu) throws FesaException
	{
		IFesaDeployUnitDAO dao = new FesaDeployUnitDAOImpl();
		LOGGER.info("Exporting FESA deploy-unit to database: " + xmlFile.getName());
		try
		{
			// A false result from the DAO is turned into the same error as an I/O failure.
			if (!dao.exportFesaDeployUnit(xmlFile, FesaConfigurator.getInstance().getUserLogin(), cpu))
			{
				throw new FesaException(FesaException.EXPORT_DEPLOY_FAILED);
			}

		}
		catch (IOException e)
		{
			throw new FesaException(FesaException.EXPORT_DEPLOY_FAILED, e);
		}
	}

	/**
	 * @param testDirectory FESA testing directory
	 */
	public void generateDeployRunScript(FesaDeployUnit fesaDeployUnit, File testDirectory, String cpu)
			throws FesaException
	{
		// Missing arguments are only logged and no script is made; no exception reaches the
		// caller.
		if ((testDirectory == null) || (fesaDeployUnit == null) || (cpu == null))
		{
			LOGGER.error("Parameters not given.");
		}
		else
		{
			// The CPU stays in the field, so later calls to the two-argument overload reuse it.
			this.CPU = cpu;
			generateDeployRunScript(fesaDeployUnit, testDirectory);
		}

	}

	/**
	 * @param testDirectory FESA testing directory
	 */
	public void generateDeployRunScript(FesaDeployUnit fesaDeployUnit, File testDirectory) throws FesaException
	{

		if ((testDirectory == null) || (fesaDeployUnit == null))
		{
			LOGGER.error("Parameters not given.");
		}
		else
		{
			// locate XSL stylesheet to generate the method start script
			ServiceLocator.getService(ResourceLocator.class).getCodegenCoreResourceURL(
					"lab/deployment/LabRunScript.xsl", ResourceLocator.ResourceType.XML_RESOURCE,
					fesaDeployUnit.getFesaVersion());

			// this hasmap specifies the mapping between xslt expression to be replaced and its values
			Map<String, String> params = new HashMap<String, String>();

			// this hasmap specifies the mapping between filename part and its values
			Map<String, String> replacements = new HashMap<String, String>();

			// These names are handed to the generator and must match the keys put into params
			// below.
			String[] parameters = new String[6];
			parameters[0] = "EXECUTABLE";
			parameters[1] = "DU_NAME";
			parameters[2] = "DU_VERSION";
			parameters[3] = "FESA_VERSION";
			parameters[4] = "DU_STATE";
			parameters[5] = "CPU";

			// handling the optional suffix postfix
			Map<String, String> executables = fesaDeployUnit.getExecutables();

			// set state of deploy unit per default to operational,
			// becomes development if any class is in development state
			String state = FesaXPathConstants.CLASS_STATE_OPERATIONAL_VALUE;

			// One class that is not operational makes the whole unit development, and later
			// operational classes cannot undo that. With no classes the state stays operational.
			for (FesaClass fesaClass : fesaDeployUnit.getClasses())
			{

				if (fesaClass.isOperational())
				{
					if (!state.equals(FesaXPathConstants.CLASS_STATE_DEVELOPMENT_VALUE))
					{
						state = FesaXPathConstants.CLASS_STATE_OPERATIONAL_VALUE;
					}
				}
				else
				{
					state = FesaXPathConstants.CLASS_STATE_DEVELOPMENT_VALUE;
				}

			}

			String scriptName = FesaLabConstants.FESA_RUN_SCRIPT_NAME;
			HashMap<String, String> nameReplacements = new HashMap<String, String>();

			nameReplacements.put("DU_NAME", fesaDeployUnit.getDeployUnitName());

			// generate for each TE an independent scriptDirectory
			File[] fecFiles = testDirectory.listFiles();
			if (fecFiles != null)
			{
				for (File f : fecFiles)
				{
					// timing descriptor name <FECname>/<FECname>Timing.xml
					File fectTimingDesc = new File(f.getAbsolutePath() + File.separator + f.getName() + "Timing.xml");

					// exclude non-dirs and directories without timing descriptor
					if (f.isDirectory() && fectTimingDesc.exists())
					{
						File scriptDirectory = new File(f.getAbsolutePath());
						String output = scriptDirectory.getAbsolutePath();

						for (String ex : executables.keySet())
						{
							Generator runScriptTemplate = null;
							// Params are cleared for each executable. Replacements are not, but
							// every key is rewritten each pass.
							params.clear();
							params.put("DU_NAME", fesaDeployUnit.getName());
							params.put("DU_VERSION", fesaDeployUnit
									.getDeployUnitVersion());
							params.put("DU_STATE", state);
							params.put("FESA_VERSION", fesaDeployUnit.getFesaVersion());
							params.put("CPU", this.CPU);

							replacements.put("DU_VERSION", fesaDeployUnit
									.getDeployUnitVersion());
							replacements.put("FESA_VERSION",
									fesaDeployUnit.getFesaVersion());
							replacements.put("DU_STATE", state);
							replacements.put("DU_NAME", fesaDeployUnit.getName());
							replacements.put("CPU", this.CPU);

							// distinguish according to executable suffix and create runscripts
							if (ex.equals(FesaXPathConstants.FESA_EXECUTABLE_RT))
							{

								params.put("EXECUTABLE", "_R");

								replacements.put("EXECUTABLE", "_R");
								nameReplacements.put("EXECUTABLE", "_R");

								scriptName = StringUtils.replaceParameters(FesaLabConstants.FESA_RUN_SCRIPT_NAME, nameReplacements);
								runScriptTemplate = new XslGenerator("lab/deployment/LabRunScript.xsl", scriptName,
										true, parameters);

							}

							if (ex.equals(FesaXPathConstants.FESA_EXECUTABLE_SERVER))
							{
								params.put("EXECUTABLE", "_S");

								replacements.put("EXECUTABLE", "_S");
								nameReplacements.put("EXECUTABLE", "_S");

								scriptName = StringUtils.replaceParameters(FesaLabConstants.FESA_RUN_SCRIPT_NAME, nameReplacements);
								runScriptTemplate = new XslGenerator("lab/deployment/LabRunScript.xsl", scriptName,
										true, parameters);

							}

							if (ex.equals(FesaXPathConstants.FESA_EXECUTABLE_MIXED))
							{
								params.put("EXECUTABLE", "_M");

								replacements.put("EXECUTABLE", "_M");
								nameReplacements.put("EXECUTABLE", "_M");

								scriptName = StringUtils.replaceParameters(FesaLabConstants.FESA_RUN_SCRIPT_NAME, nameReplacements);
								runScriptTemplate = new XslGenerator("lab/deployment/LabRunScript.xsl", scriptName,
										true, parameters);

							}

							runScriptTemplate.generate(fesaDeployUnit, scriptDirectory, replacements, params);

							// The script file need to have executable permissions
							String scriptPath = output + File.separator + scriptName;
							// The generated script gets mode 777 before it is copied to the
							// generated folder.
							FesaLabUtils.makeFileExecutable(scriptPath, "777");

							// deliver to generated folder; make sure that the folder exists
							String scriptFolder = output + "/../../../generated/" + "script";
							FesaUtils.createDirectory(scriptFolder);
							FesaLabUtils.copyFile(scriptPath, scriptFolder + File.separator + scriptName);

						}

						LOGGER.info("Generated deploy-unit start script for " + fesaDeployUnit.getName() + ", " + f.getName());

					}

				}
			}
		}

	}

}
