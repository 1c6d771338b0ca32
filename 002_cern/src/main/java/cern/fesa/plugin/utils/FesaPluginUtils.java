package cern.fesa.plugin.utils;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.FesaRepositoryConfigurator;
import cern.fesa.control.IFesaClassManagement;
import cern.fesa.model.Header;
import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.entity.FesaClassDoc;
import cern.fesa.model.entity.FesaClassTemplate;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.model.entity.FesaInstantiationClass;
import cern.fesa.model.entity.FesaModel;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.impl.HeaderImpl;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.core.FesaPluginException;
import cern.fesa.plugin.editor.FesaClassEditor;
import cern.fesa.plugin.editor.FesaDeployUnitEditor;
import cern.fesa.plugin.editor.FesaInstantiationEditor;
import cern.fesa.plugin.popup.ExceptionDialog;
import cern.fesa.plugin.view.FesaConsoleView;
import cern.fesa.plugin.view.FesaProblemsView;
import cern.fesa.plugin.view.projectexplorer.FesaProjectExplorer;
import cern.fesa.repository.IFesaRepositoryManagement;
import cern.fesa.repository.SVNUtilities;
import cern.fesa.utils.FesaUtils;
import cern.fesa.utils.FolderStructureBuilderUtils;
import cern.fesa.utils.ServiceLocator;
import cern.fesa.utils.xml.XmlUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.services.IServiceLocator;
import org.eclipse.xsd.XSDElementDeclaration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * This is a class containing utility methods that can be used from multiple other classes.
 * 
 */
public class FesaPluginUtils {

	/**
	 * Logger object to log errors.
	 */
	private static final Logger LOGGER = Logger.getLogger(FesaPluginUtils.class);

	/**
	 * This method retrieves a Document object (DOM) from a file resource.
	 * 
	 * @pre file != null
	 * @param file
	 *            a File resource
	 * @return a Document object
	 * @throws SAXException
	 *             if an error occurs during the parsing of the XML file
	 * @throws IOException
	 *             if the content of the file cannot be retrieved
	 */
	public static Document extractDOM(IFile file) throws SAXException, IOException {
		if(file == null) {
			LOGGER.debug("No file given.");
			return null;
		}

		// The DOM is read from the file's local file system location.
		return XmlUtils.extractDOM(file.getLocation().toFile());
	}

	/**
	 * Method to open a message dialog with customized message
	 * 
	 * @param message
	 *            the string containing the message
	 */
	public static void showMessage(String message) {
		if(message == null || message.isEmpty()) {
			LOGGER.debug("No message given.");
			return;
		}
		
		// getActiveShell must be called on the UI thread. An empty message opens no dialog.
		MessageDialog.openInformation(PlatformUI.getWorkbench().getDisplay().getActiveShell(), "Info", message);
	}

	/**
	 * Method to get the FESA class object associated with a FESA class project
	 * 
	 * @param project
	 *            the FESA class project
	 * @return the FesaClass object
	 * @throws FesaException
	 *             if an error occurs during the retrieval of the class
	 * @throws TransformerException 
	 * @throws IOException 
	 * @throws SAXException 
	 */
	public static FesaClass getProjectClass(IProject project) throws FesaException, TransformerException, IOException, SAXException {
		if(project == null) {
			LOGGER.debug("No project given.");
			return null;
		}

		// The result is null when the project has no class design file.
		FesaClass result = getClass(project);
		return result;
	}

	/**
	 * Method to validate a class folder (i.e. the parent project is a FESA class project)
	 * 
	 * @param folder
	 *            the class folder
	 * @return true if the folder is valid, false otherwise
	 * @throws FesaPluginException 
	 * @throws FesaException 
	 * @deprecated
	 */
	@Deprecated
	public static boolean validateClassFolder(IFolder folder) throws FesaPluginException, FesaException {
		// The folder must be a direct child of a project.
		if( (folder == null) || (!(folder.getParent() instanceof IProject)) )
			throw new FesaPluginException(FesaException.FESA_INVALID_CLASS_FOLDER);

		return validateFESAClassProject((IProject)folder.getParent());
	}

	/**
	 * Method to validate a FESA project by the project nature.
	 * 
	 * @param project
	 *            the FESA project
	 * @return true if the project is a FESA class project, false otherwise
	 * @throws FesaPluginException 
	 * @deprecated
	 */
	@Deprecated
	public static boolean validateFESAClassProject(IProject project) throws FesaPluginException {
		if(project == null) {
			LOGGER.debug("No project given.");
			return false;
		}
		
		try {
			// getNature gives null when the nature is missing and throws when the project is
			// closed or does not exist. Both cases end in FESAP_1020.
			if(project.getNature("cern.fesa.plugin.core.fesaClassProjectNature") == null)
				throw new FesaPluginException("FESAP_1020", project.getName());
			// For a non-null project the result is either true or an exception, never false.
			return true;
		} 
		catch (CoreException e) {
			throw new FesaPluginException("FESAP_1020", e, project.getName());
		}
	}
	
	/**
	 * Method to transform a directory into an IFolder resource.
	 * 
	 * @pre none
	 * @param directory
	 * @return
	 */
	public static IFolder transformFolder(File directory) {
		if(directory == null) {
			LOGGER.debug("No directory given.");
			return null;
		}
		
		IFolder result = null;
		
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IPath location = Path.fromOSString(directory.getAbsolutePath());
		result = workspace.getRoot().getFolder(location);
		
		return result;
	}
	
	/**
	 * Method to transform a file into an IFile resource.
	 * 
	 * @pre none
	 * @param file
	 * @return
	 */
	public static IFile transformFile(File file) {
		if(file == null) {
			LOGGER.debug("No file given.");
			return null;
		}
		
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IPath location = Path.fromOSString(file.getAbsolutePath());
		// getFileForLocation gives null when the location is not inside the workspace.
		IFile ffile = workspace.getRoot().getFileForLocation(location);
		
		return ffile;
	}
	
	/**
	 * Method to transform a folder into an IContainer object.
	 * 
	 * @pre folder != null
	 * @param folder
	 * @return
	 */
	public static IContainer transformContainer(File folder) {
		if(folder == null) {
			LOGGER.debug("No file given.");
			return null;
		}
		
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IPath location = Path.fromOSString(folder.getAbsolutePath());
        // getContainerForLocation gives null when the location is not inside the workspace.
        IContainer iContainer = workspace.getRoot().getContainerForLocation(location);
		
		return iContainer;
	}
	
	/**
	 * This method shows the FESA problems view
	 * 
	 * @pre none
	 */
	public static void showProblemsView() {
		showView(FesaProblemsView.ID);
		// showView only makes the view visible. Once it exists, focusView takes its activate
		// branch, so the view ends up both open and focused.
		FesaPluginUtils.focusView(FesaProblemsView.ID);
	}
	
	/**
	 * This method shows the {@link org.eclipse.ui.IViewPart} with the given ID
	 * 
	 * @pre ID != null && !ID.isEmpty()
	 * @param ID
	 *            the view id
	 */
	public static void showView(String ID) {
		if(ID == null || ID.isEmpty()) {
			LOGGER.debug("No view id given.");
		}
		
		try {
			IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (activeWorkbenchWindow != null) {
				IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
				if (activePage != null) {
					// An already open view is left as it is, without being activated.
					if (activePage.findView(ID) == null) {
						activePage.showView(ID, null, IWorkbenchPage.VIEW_VISIBLE);
					}
				}
			}
		} 
		catch (PartInitException partEx) {
			LOGGER.error(partEx.getMessage(), partEx);
		}
	}

	/**
	 * This method shows and focus the {@link org.eclipse.ui.IViewPart} with the given ID
	 * 
	 * @param ID
	 *            the view id
	 */
	public static void focusView(String ID) {
		if(ID == null || ID.isEmpty()) {
			LOGGER.debug("No view id given.");
		}
		
		try {
			IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (activeWorkbenchWindow != null) {
				IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
				if (activePage != null) {
					// A view that is not open yet is only made visible, without focus. Activation
					// happens only when the view was already present.
					if (activePage.findView(ID) == null) {
						activePage.showView(ID, null, IWorkbenchPage.VIEW_VISIBLE);
					} 
					else if (activePage.findView(ID) != null) {
						activePage.showView(ID, null, IWorkbenchPage.VIEW_ACTIVATE);
					}
				}
			}
		} 
		catch (PartInitException partEx) {
			LOGGER.error(partEx.getMessage(), partEx);
		}
	}
	
	/**
	 * This method returns the {@link org.eclipse.ui.IViewPart} with the given ID
	 * 
	 * @param ID
	 *            the view id
	 * @return the IViewPart open in the workbench
	 */
	public static IViewPart getView(String ID) {
		if(ID == null || ID.isEmpty()) {
			LOGGER.debug("No view id given.");
		}
		
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow != null) {
			IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
			if (activePage != null) {
				// findView only looks the view up. A view that is not open gives null and is not
				// created.
				return activePage.findView(ID);
			}
		}
		return null;
	}
	
	/**
	 * Method to retrieve an {@link org.eclipse.core.resources.IProject} object from its project name.
	 * 
	 * @param projectName
	 *            the project name
	 * @return the IProject object
	 */
	public static IProject retrieveProjectFromName(String projectName) {
		if(projectName.isEmpty()) {
			LOGGER.debug("No project name given.");
			return null;
		}
		
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
	    IWorkspaceRoot root = workspace.getRoot();
	    // This is only a handle. The project may not exist, so callers check exists().
	    IProject projectHandle = root.getProject(projectName);
		
	    return projectHandle;
	}

	/**
	 * This method creates a new FESA class project, both with class model design and class folders.
	 * 
	 * @pre project != null
	 * @param project
	 *            the given project
	 * @param fesaVersion
	 *            the FESA version selected
	 * @param classTemplate
	 * 			  the template chosen
	 */
	public static void createFesaClassProject(IProject project, String fesaVersion, FesaClassTemplate classTemplate) {
		if(project == null) {
			LOGGER.debug("No project given.");
			return;
		}
		
		String projectName = project.getName();
		// The class is always named after the project.
		String className = projectName;
		
		try {
			IFolder projectFolder = null;
			IFesaClassManagement classManager = FesaPluginConfigurator.getDefault().getFesaConfigurator().getClassManagement();
			//get project template selected
			LOGGER.debug("Template selected " + classTemplate.getPath() + File.separator + classTemplate.getFileName());
			// The configurator is set to the chosen FESA version before the class model is created
			// from the template.
			FesaPluginConfigurator.getDefault().getFesaConfigurator().configure(fesaVersion);
			
			File projectFile = project.getLocation().toFile();
			LOGGER.debug("Start creating the FESA class design for " + className + " in " + projectName);
			FesaClass fesaClass = classManager.createNewClassModel(classTemplate, fesaVersion, className, 0, 1, 0);
			projectFolder = project.getFolder(className);
			File designDirectory = FesaUtils.getDesignDirectory(project.getLocation().toFile());
			File fesaClassFile = new File(designDirectory.getAbsolutePath() + File.separator + fesaClass.getName() + FesaConstants.CLASS_EXTENSION);
			
			LOGGER.debug("Creating FESA class folder structure...");
			FolderStructureBuilderUtils folderBuilder = ServiceLocator.getService(FolderStructureBuilderUtils.class);
			// The base structure is created in the project's parent directory under the project
			// name, i.e. in the project directory itself.
			folderBuilder.createBaseClassStructure(projectFile.getParentFile(), projectName);
			LOGGER.debug("Class folder created for new FESA class " + projectName);
			
			LOGGER.debug("Setting the contents to the design file " + fesaClassFile.getName());
			XmlUtils.writeXMLDocument(fesaClass.getXmlContent(), fesaClassFile);
			// The refresh makes the files written directly on disk visible to the workspace. It
			// runs before the folder named after the class is deleted.
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
			FesaConsoleView.getDefault().println(FesaPluginConfigurator.getMessage(FesaPluginConstants.CLASS_CREATED));
			//Delete folder
			if(projectFolder != null){
				try {
					// A failed delete is only logged, and the project creation still counts as
					// done.
					projectFolder.delete(true, null);
				} catch (CoreException e) {
					LOGGER.error(e.getMessage());
				}
			}
		} 
		catch (CoreException | FesaException | IOException | RuntimeException | TransformerFactoryConfigurationError | TransformerException e) {
			LOGGER.error(e.getMessage());
			ExceptionDialog.openException(e);
		}
	}
	
	/**
	 * This method opens a {@link FesaClassEditor} for a specific class
	 * 
	 * @pre project != null && fesaClass != null
	 * @param project
	 *            the class project
	 * @param fesaClass
	 *            the FESA class
	 */
	public static void openFESAClassFileInEditor(IProject project, FesaClass fesaClass) {
		if(project == null || fesaClass == null) {
			LOGGER.debug("No project/class given.");
		}
		
		try {
			IFile classFile = getClassFile(project, fesaClass);
			LOGGER.debug("Opening the editor for " + classFile.getName());
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			FesaClassEditor editor = (FesaClassEditor) page.openEditor(new FileEditorInput(classFile), FesaClassEditor.ID);
			// The in-memory model is handed to the editor after it opens, so the editor works on
			// that object.
			editor.setTmpClass(fesaClass);
		} 
		catch (FesaException | PartInitException e) {
			LOGGER.error(e.getMessage());
		}
	}
	
	/**
	 * This method opens the {@link FesaDeployUnitEditor} for a specific deploy-unit
	 * 
 	 * @pre project != null && deployUnit != null
	 * @param project
	 *            the deploy-unit project
	 * @param deployUnit
	 *            the FESA model (the deploy-unit)
	 */
	public static void openFESADeployUnitFileInEditor(IProject project, FesaDeployUnit deployUnit) {
		if(project == null || deployUnit == null) {
			LOGGER.debug("No project/deploy-unit given.");
		}
		
		try {
			IFile deployFile = getDeployUnitFile(project, deployUnit);
			LOGGER.debug("Opening the editor for " + deployFile.getName());
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();			
			FesaDeployUnitEditor editor = (FesaDeployUnitEditor) page.openEditor(new FileEditorInput(deployFile), FesaDeployUnitEditor.ID);
			// The deploy-unit model is passed to the editor after it opens. The console message is
			// printed only when opening succeeded.
			editor.setTmpClass(deployUnit);
			
			//print the notification to the user
			FesaConsoleView.getDefault().println(FesaPluginConfigurator.getMessage(FesaPluginConstants.DEPLOY_UNIT_CREATED));
		} 
		catch (FesaException | PartInitException e) {
			LOGGER.error(e.getMessage());
		}
	}
	
	/**
	 * This method returns true if the given project is a FESA project
	 * 
	 * @pre project != null
	 * @param project
	 *            the project to verify
	 * @return true if the project is a FESA project, false otherwise
	 * @see FesaPluginConstants#FESA_PROJECT_NAME_PATTERN
	 * @throws CoreException 
	 */
	public static boolean isFESAProject(IProject project) throws CoreException {
		if(project == null) {
			LOGGER.debug("No project given.");
			return false;
		}
		
		Pattern pattern = Pattern.compile(FesaPluginConstants.FESA_PROJECT_NAME_PATTERN);
		// Both rules must hold: the name must match FESA_PROJECT_NAME_PATTERN and the project must
		// carry one of the two FESA natures. hasNature throws CoreException for a closed project.
		if(pattern.matcher(project.getName()).matches() && (project.hasNature("cern.fesa.plugin.core.fesaDeployProjectNature") || project.hasNature("cern.fesa.plugin.core.fesaClassProjectNature")))
			return true;
		
		return false;
	}
	
	/**
	 * This method returns true if the given project is a class FESA project
	 * 
	 * @pre project != null
	 * @param project
	 *            the project to verify
	 * @return true if the project is a class FESA project, false otherwise
	 * @see FesaPluginConstants#FESA_PROJECT_NAME_PATTERN
	 * @throws CoreException 
	 */
	public static boolean isClassProject(IProject project) throws CoreException {
		if(project == null) {
			LOGGER.debug("No project given.");
			return false;
		}
		
		Pattern pattern = Pattern.compile(FesaPluginConstants.FESA_PROJECT_NAME_PATTERN);
		if(pattern.matcher(project.getName()).matches() && project.hasNature("cern.fesa.plugin.core.fesaClassProjectNature"))
			return true;
		
		return false;
	}
	
	/**
	 * This method return true if the given project is a deploy-unit FESA project
	 * 
	 * @pre project != null
	 * @param project
	 *            the project to verify
	 * @return true if the project is a deploy-unit FESA project, false otherwise
	 * @see FesaPluginConstants#FESA_PROJECT_NAME_PATTERN
	 * @throws CoreException 
	 */
	public static boolean isDeployUnitProject(IProject project) throws CoreException {
		if(project == null) {
			LOGGER.debug("No project given.");
			return false;
		}
		
		Pattern pattern = Pattern.compile(FesaPluginConstants.FESA_PROJECT_NAME_PATTERN);
		if(pattern.matcher(project.getName()).matches() && project.hasNature("cern.fesa.plugin.core.fesaDeployProjectNature"))
			return true;
		
		return false;
	}
	
	/**
	 * This method closes all editors open for FESA instances
	 * 
	 * @pre none
	 */
	public static void closeInstanceEditors() {
		IWorkbenchPage page;
		
		if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
		    // Only pages of the active window are visited, so editors in other windows stay open.
		    for (IWorkbenchPage parmPage : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages()) {
		      page = parmPage;
		      for (IEditorReference r : page.getEditorReferences()) {
		          if (r.getId().equals(FesaInstantiationEditor.ID)) {
		            page.closeEditor(r.getEditor(false), true);
		          }
		      }
		    }
		}
	} 
	
	/**
	 * This method closes all active editors open for FESA instances and reopen them to ensure they are up-to-date
	 * 
	 * @pre none
	 */
	public static void closeOpenInstanceEditors() {
		IWorkbenchPage page;
		
		if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
		    for (IWorkbenchPage parmPage : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages()) {
		      page = parmPage;
		      for (IEditorReference r : page.getEditorReferences()) {
		          if (r.getId().equals(FesaInstantiationEditor.ID)) {
		            try {
		            	// The file is read from the editor input before closing, because the same
		            	// file must be reopened afterwards.
		            	IFile file = ((IFileEditorInput)r.getEditorInput()).getFile();
		            	// true asks the workbench to save a dirty editor before it closes.
		            	page.closeEditor(r.getEditor(false), true);
		            	page.openEditor(new FileEditorInput(file), FesaInstantiationEditor.ID);
					} 
		            catch (PartInitException e) {
		            	LOGGER.error(e.getMessage());
					}
		          }
		      }
		    }
		}
	}
	
	/**
	 * This method closes all editors open for FESA classes
	 * 
	 * @pre none
	 */
	public static void closeClassEditors() {
		IWorkbenchPage page;
		
		if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
		    for (IWorkbenchPage parmPage : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages()) {
		      page = parmPage;
		      for (IEditorReference r : page.getEditorReferences()) {
		          if (r.getId().equals(FesaClassEditor.ID)) {
		            page.closeEditor(r.getEditor(false), true);
		          }
		      }
		    }
		}
	}
	
	/**
	 * This method returns the aliases path for a given XSD element
	 * 
	 * @param object
	 *            an EObject element
	 * @return the String path of the attribute
	 */
	public static String getPath(EObject object) {
		// Only XSDElementDeclarations add a segment, and other containers are passed through. The
		// root yields "/", so a root holding element A holding element B gives "//A/B".
		if (object.eContainer() != null) {
			String result = getPath(object.eContainer());
			if (object instanceof XSDElementDeclaration) {
				XSDElementDeclaration element = (XSDElementDeclaration) object;
				return result + "/" + element.getAliasName();
			} else
				return result;
		} else
			return "/";
	}
	
	/**
	 * This method returns the wizard associated to the given ID (considering all possible eclipse wizards: "new", "export" and "import")
	 * 
	 * @pre id != null && !id.isEmpty()
	 * @param id
	 *            a String id, as read from plugin.xml file
	 * @return the IWorkbenchWizard object
	 * @throws CoreException 
	 */
	public static IWorkbenchWizard openWizard(String id) throws CoreException {
		if(id == null || id.isEmpty()) {
			LOGGER.debug("No wizard id given.");
		}
		
		// Registries are searched in the order new, export, import, and the first one knowing the
		// id creates the wizard. An unknown id gives null.
		if (PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(id) != null)
			return PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(id).createWizard();
		else if (PlatformUI.getWorkbench().getExportWizardRegistry().findWizard(id) != null)
			return PlatformUI.getWorkbench().getExportWizardRegistry().findWizard(id).createWizard();
		else if (PlatformUI.getWorkbench().getImportWizardRegistry().findWizard(id) != null)
			return PlatformUI.getWorkbench().getImportWizardRegistry().findWizard(id).createWizard();
		return null;
	}

	/**
	 * This method opens a video presentation from an URL.
	 * 
	 * @pre videoFile != null
	 * @param videoFile
	 *            the name of the video file (without extension)
	 * @return always true; errors are only logged
	 */
	public static boolean launchVideo(String videoFile) {
		if(videoFile == null || videoFile.isEmpty()) {
			LOGGER.debug("No video file given.");
		}
		
		try {
			String url = FesaConfigurator.getInstance().getLabConfigurator().getVideoHostURL();
			url = url + FesaConfigurator.getInstance().getLabConfigurator().getVideo(videoFile);
	
			PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(url));
		} 
		catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return true;
	}
	
	/**
	 * This method returns the FESA class file object associated with the given FesaClass object
	 * 
	 * @pre project != null && fesaClass != null
	 * @param project
	 * 			the project
	 * @param fesaClass
	 * 			the FESA class
	 * @return the IFile object corresponding to the FESA class file
	 * @throws FesaException if any error occurs
	 */
	public static IFile getClassFile(IProject project, FesaClass fesaClass) throws FesaException{
		if(project == null || fesaClass == null) {
			LOGGER.debug("No project/class given.");
			return null;
		}
		
		File designFolder = FesaUtils.getDesignDirectory(project.getLocation().toFile());
		// The file is <design directory>/<class name><CLASS_EXTENSION>. It is null when that
		// location is outside the workspace.
		File design = new File(designFolder.getAbsolutePath() + File.separator + fesaClass.getName() + FesaConstants.CLASS_EXTENSION);
		return transformFile(design);
	}
	
	/**
	 * This method returns the FESA deploy-unit file object associated with the given FesaDeployUnit object
	 * 
	 * @pre none
	 * @param project
	 * 			the project
	 * @param fesaDeployUnit
	 * 			the FESA deploy-unit
	 * @return the IFile object corresponding to the FESA deploy-unit file
	 * @throws FesaException if any error occurs
	 */
	public static IFile getDeployUnitFile(IProject project, FesaDeployUnit fesaDeployUnit) throws FesaException{
		if(project == null || fesaDeployUnit == null) {
			LOGGER.debug("No project/class given.");
			return null;
		}
		
		File designFolder = FesaUtils.getDesignDirectory(project.getLocation().toFile());
		// The file is <design directory>/<deploy-unit name><DEPLOY_EXTENSION>. It is null when
		// that location is outside the workspace.
		File design = new File(designFolder.getAbsolutePath() + File.separator + fesaDeployUnit.getDeployUnitName() + FesaConstants.DEPLOY_EXTENSION);
		return transformFile(design);
	}
	
	/**
	 * This method keeps dispatching UI events for the given time and then updates the display
	 * 
	 * @param waitTime
	 *            time in seconds
	 */
	public static void delay(long waitTime) {
		if(waitTime > 0){
			// Display.getCurrent is null off the UI thread, so from any other thread this returns
			// at once without waiting.
			Display display = Display.getCurrent();
			
			if(display != null){
				// waitTime is in seconds, e.g. 2 gives an end time 2000 ms ahead. Events keep
				// being dispatched meanwhile, so the UI stays responsive, and the thread sleeps
				// only when no event is pending.
				long endTime = System.currentTimeMillis() + (waitTime * 1000);
				while (System.currentTimeMillis() < endTime) {
					if (!display.readAndDispatch()) {
						display.sleep();
					}
				}
				display.update();
			}
		} else{
			LOGGER.debug("No time given.");
		}
	}
	
	/**
	 * This method generates a nested XInclude element
	 * 
	 * @param docTemp
	 *            a temporary Document object
	 * @param hrefList
	 *            a list of paths used in the href attributes
	 * @param textFallback
	 *            text to be put into the xi:fallback element
	 * @return an Element object
	 */
	public static Element generateInclude(Document docTemp, List<String> hrefList, String textFallback) {
		// hrefList must not be null, since size() is called on it. An empty list returns null
		// before any node is created in docTemp.
		if(docTemp == null || hrefList.size() == 0) {
			LOGGER.warn("No document or href given.");
			return null;
		}
		
		// generate the last fall back node with the text node attached
		Element lastFallback = docTemp.createElement(FesaXPathConstants.XI_FALLBACK);
		Text textFallBack = docTemp.createTextNode(textFallback);
		lastFallback.appendChild(textFallBack);

		// depending on the length of the hrefList
		if (hrefList.size() > 1) {
			// The list is wrapped from the back, so index 0 ends up outermost and the text
			// fallback innermost. For [a, b, c] the result is include(a) > fallback > include(b) >
			// fallback > include(c) > fallback("text"). With one href the loop is skipped and
			// include(a) holds the text fallback directly.
			for (int i = hrefList.size() - 1; i > 0; i--) {
				Element fallback = docTemp.createElement(FesaXPathConstants.XI_FALLBACK);
				Element includeFullPath = docTemp.createElement(FesaXPathConstants.XI_INCLUDE);
				includeFullPath.setAttribute(FesaXPathConstants.XMLNS_XI, FesaXPathConstants.XI_INCLUDE_PATH);
				includeFullPath.setAttribute(FesaXPathConstants.HREF, hrefList.get(i));
				includeFullPath.appendChild(lastFallback);
				fallback.appendChild(includeFullPath);
				lastFallback = fallback;
			}
		}

		// outermost Include
		Element xsiInclude = docTemp.createElement(FesaXPathConstants.XI_INCLUDE);
		xsiInclude.setAttribute(FesaXPathConstants.XMLNS_XI, FesaXPathConstants.XI_INCLUDE_PATH);
		xsiInclude.setAttribute(FesaXPathConstants.HREF, hrefList.get(0));

		xsiInclude.appendChild(lastFallback);
		return xsiInclude;
	}
	
	/**
	 * This method generates a specific nested XInclude element related to the scheduling part.
	 * 
	 * @pre docTemp != null && hrefList.size() != 0
	 * @param docTemp
	 *            a temporary Document object
	 * @param hrefList
	 *            a list of paths used in the href attributes
	 * @return an Element object
	 */
	public static Element generateInclude(Document docTemp, List<String> hrefList) {
		return generateInclude(docTemp, hrefList, "Impossible to retrieve the scheduling view");
	}
	
	/**
	 * This method retrieves an opened FESA project from the workspace given its name.
	 * 
	 * @pre projectName != null && !projectName.isEmpty()
	 * @param projectName
	 *            the project name
	 * @return the IProject object
	 * @throws CoreException
	 */
	public static IProject getProjectFromWorkspace(String projectName) throws CoreException {
		if(projectName == null || projectName.isEmpty()) {
			LOGGER.debug("No project name given.");
			return null;
		}
		
		ResourcesPlugin.getPlugin();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		
		IProject projects[] = workspace.getRoot().getProjects();

		for (IProject p : projects) {
			// isOpen is tested first because hasNature throws CoreException for a closed project.
			// Closed or non-FESA projects with the matching name therefore give null.
			if (p.isOpen() && (p.hasNature("cern.fesa.plugin.core.fesaClassProjectNature") 
					|| p.hasNature("cern.fesa.plugin.core.fesaDeployProjectNature"))) {
				if (p.getName().equals(projectName)) {
					return p;
				}
			}
		}
		return null;
	}
	
	/**
	 * This method retrieves the workspace location object.
	 * 
	 * @return the workspace path
	 */
	public static String getWorkspaceLocation() {
		ResourcesPlugin.getPlugin();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		
		String path = workspace.getRoot().getLocation().toOSString();
		// An empty location is reported as null.
		if(!path.isEmpty()) {
			return path;
		}
		
		return null;
	}
	
	/**
	 * This method allows to call a wizard dialog as non-modal.
	 * 
	 * @param wizard
	 *            the Wizard object to be called
	 * @return the WizardDialog object
	 */
	public static WizardDialog showDialogNonBlocking(IWorkbenchWizard wizard) {
		if(wizard == null) {
			LOGGER.debug("No wizard given.");
			return null;
		}

		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), wizard);
		// Blocking is switched off before open, so open returns immediately and the caller gets a
		// dialog that is still showing.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}
	
	/**
	 * This method opens a {@link FesaInstantiationEditor} for a specific instance
	 * 
	 * @param file
	 *            the instance IFile resource
	 * @return the FesaInstantiationEditor opened
	 * @throws PartInitException
	 */
	public static FesaInstantiationEditor openInstanceEditor(IFile file) throws PartInitException {
		if(file == null) {
			LOGGER.debug("No file given.");
			return null;
		}
		
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		FesaInstantiationEditor editor = (FesaInstantiationEditor)page.openEditor(new FileEditorInput(file), FesaInstantiationEditor.ID);
		return editor;
	}
	
	/**
	 * This method opens a {@link FesaClassEditor} for a specific class
	 * 
	 * @param file
	 *            the class IFile resource
	 * @return the FesaClassEditor opened
	 * @throws PartInitException
	 */
	public static FesaClassEditor openClassEditor(IFile file) throws PartInitException {
		if(file == null) {
			LOGGER.debug("No file given.");
			return null;
		}
		
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		FesaClassEditor editor = (FesaClassEditor) page.openEditor(new FileEditorInput(file), FesaClassEditor.ID);
		return editor;
	}
	
	/**
	 * This method refreshes a project from the file system.
	 * 
	 * @pre project != null
	 * @param project
	 */
	public static void refreshProject(IProject project) throws FesaException {
		if(project == null) {
			LOGGER.debug("No project given.");
			return;
		}
		
		try {
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
			LOGGER.debug("Refresh project " + project.getName());
		} 
		catch (CoreException e) {
			// Only the message of the CoreException is kept in the FesaException.
			throw new FesaException(e.getMessage());
		}
	}
	
	/**
	 * This method refreshes a single file or a directory from the file system.
	 * 
	 * @pre none
	 * @param directory
	 *            can be a file or a directory
	 */
	public static void refreshDirectory(File directory) throws FesaException {
		if(directory == null) {
			LOGGER.debug("No directory given.");
			return;
		}
		
		// A path that is neither an existing file nor a directory refreshes nothing, but the
		// explorer is still updated.
		if (directory.isFile()) {
			IFile fileHandle = FesaPluginUtils.transformFile(directory); 
			try {
				if (fileHandle != null) {
					fileHandle.refreshLocal(IResource.DEPTH_INFINITE, null);
				}
			} catch (CoreException e) {
				throw new FesaException(e.getMessage());
			}
		} else if (directory.isDirectory()) {
			IFolder folderHandle = FesaPluginUtils.transformFolder(directory);
			try {
				if (folderHandle != null) {
					folderHandle.refreshLocal(IResource.DEPTH_INFINITE, null);
				}
			} catch (CoreException e) {
				throw new FesaException(e.getMessage());
			}
		}
		
		//tell to the FESA project explorer to refresh itself
		FesaProjectExplorer.update();
	}
	
	/**
	 * This method refreshes the full workspace from the file system.
	 */
	public static void refreshWorkspace() {
		try {
			ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			LOGGER.error(e.getMessage());
		}
	}
	
	/**
	 * This method removes a project from the current workspace
	 * 
	 * @pre project != null
	 * @param project
	 */
	public static void removeProjectFromWorkspace(IProject project) {
		if(project == null) {
			LOGGER.debug("No project given.");
			return;
		}
		
		try {
			// force = true, so resources out of sync with the file system do not block the delete.
			// Errors are only logged.
			project.delete(true, null);
		} 
		catch (CoreException e) {
			LOGGER.error(e.getMessage());
		}
	}
	
	/**
	 * This method imports a new existing project in the workspace independently from its origin
	 * 
	 * @param projectPath
	 *            the URI path of the directory of the project
	 * @return the IProject imported
	 */
	public static IProject importExistingProject(String projectPath) {
		if(projectPath == null || projectPath.isEmpty()) {
			LOGGER.debug("No project name given.");
			return null;
		}
		
		IProject project = null;
		String projectFileLocation = projectPath + File.separator + ".project";
		File projectFile = new File(projectFileLocation);
		
		// Only a directory with a .project file can be imported, otherwise null is returned.
		if(projectFile.exists())
		{
			try {
				IProjectDescription description = ResourcesPlugin.getWorkspace().loadProjectDescription(new Path(projectFileLocation));
				// The project name comes from the .project description, not from the directory
				// name.
				project = ResourcesPlugin.getWorkspace().getRoot().getProject(description.getName());
				// The handle is assigned before create, so it is returned even when create or open
				// fails. Those failures are only logged.
				project.create(description, null);
				project.open(null);
				
			} catch (CoreException e) {
				LOGGER.error(e.getMessage());
			}
		}
		return project;
	}
	
	/**
	 * This method checks the projects in the workspace for a given project name.
	 * 
	 * @param newProjectName
	 * 			 the new project name to verify
	 * @return true if the name exists, false otherwise
	 */
	public static boolean checkProjectsInWorkspace(String newProjectName) {
		if(newProjectName == null || newProjectName.isEmpty()) {
			LOGGER.debug("No new project name given.");
			return false;
		}
		
		IProject[] projectsInWorkspace = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (IProject p : projectsInWorkspace) {
			// Only open projects count, so a closed project with the same name is not reported.
			if(p.isOpen()){
				if(p.getName().equals(newProjectName)){
					LOGGER.error(newProjectName + " already exists in workspace.");
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * This method checks if a given project exists in the SVN repository.
	 * 
	 * @param projectName
	 * 			 the given project name
	 * @param natureID
	 * 			 the property to choose the repository (class or deploy unit)
	 * @return true if project exists in SVN repository, false otherwise
	 */
	public static boolean checkProjectInRepository(String projectName,String natureID){
		
		if(projectName == null || natureID.isEmpty()) {
			LOGGER.debug("No project name / nature id given.");
			return false;
		}
		
		if(!projectName.isEmpty()){
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			if(!project.equals(null)){
				String repositoryURL = "";
				try {
					if(natureID.equals("cern.fesa.plugin.core.fesaClassProjectNature"))
						repositoryURL = FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoClass();
					else {
						if(natureID.equals("cern.fesa.plugin.core.fesaDeployProjectNature")){
							repositoryURL = FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoDeployUnit();
						}
					}
					LOGGER.debug("Check whether project " + projectName + " exists in repository " + repositoryURL);
					return FesaPluginUtils.checkIfProjectExistsInRepository(repositoryURL + File.separator + projectName);
				} catch (FesaException e) {
					LOGGER.error(e.getMessage());
					return false;
				}
			}
		} else {
			LOGGER.error("No project name available.");
		}
		return false;
	}
	
	/**
	 * This method checks whether a project indicated by a URI exists or not in the SVN repository
	 * @param repositoryURL
	 * 			the URI of the project to verify
	 * @return true if the project exists in SVN, false otherwise
	 * @throws FesaException
	 */
	public static boolean checkIfProjectExistsInRepository(String repositoryURL) throws FesaException{
		if(repositoryURL == null || repositoryURL.isEmpty()) {
			LOGGER.error("No repository URL given.);");
			return false;
		}
		
		FesaRepositoryConfigurator fesaRepositoryConfigurator = FesaPluginConfigurator.getDefault().getFesaConfigurator().getRepositoryConfigurator();
		String login = fesaRepositoryConfigurator.getLogin();
		String password = fesaRepositoryConfigurator.getPassword();
		// fall back to the password kept in the secure storage
		if(password == null || password.length()==0){
			ISecurePreferences root = SecurePreferencesFactory.getDefault();
			ISecurePreferences node = root.node("fesa.plugin.ui");
			try {
				password = node.get(FesaPluginConstants.REPOSITORY_PASSWORD,"");
			} 
			catch (StorageException e) {
				LOGGER.error(e);
			}
		}
		// Without a non-empty password the repository is never contacted and the answer is false.
		if(password != null && password.length()>0)
			return SVNUtilities.checkProjectInRepository(repositoryURL, login, password);
		else
			return false;
	}
	
	/**
	 * This method checks whether a project is an SVN working copy or not
	 * 
	 * @param project
	 * 			the IProject to verify
	 * @return true if the project is imported from an SVN working copy, false otherwise
	 */
	public static boolean isWorkingCopy(IProject project) {
		boolean workingCopy = false;
		if(project != null){
			// A null project counts as not being a working copy.
			workingCopy = SVNUtilities.isWorkingCopy(project);
		}
		return workingCopy;
	}
	
	/**
	 * This method add the property svn:ignore to the directories configured for the lab inside a project in SVN
	 * @param project 
	 * 			the IProject to modify
	 * @throws FesaException 
	 */
	public static void configureSVNIgnoreSettings(IProject project) throws FesaException {
		if(project == null) {
			LOGGER.error("No project given.");
			return;
		}
		
		LOGGER.debug("Configure SVN ignore settings for project " + project.getName());
		IFesaRepositoryManagement fesaRepositoryManagement = FesaConfigurator.getInstance().getRepositoryManagement();
		
		String path = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString() + File.separator + project.getName();
		
		//get list of ignored directories
		List<String> ignoredDirectories = FesaConfigurator.getInstance().getLabConfigurator().getSVNignoreDirectories();
		
		// Nothing is changed when the lab configures no ignored directories.
		if(!ignoredDirectories.isEmpty()){
			String ignored = "";
			for(String dir : ignoredDirectories){
				ignored += dir;
				ignored += "\n";
			}
			
			if(!ignored.isEmpty())
				fesaRepositoryManagement.add2SVNIgnore(new File(path + File.separator + ignored));
		}
	}
	
	/**
	 * This method retrieves the version of FESA contained in a project, FESA class or FESA deploy-unit project.
	 * 
	 * @pre project != null
	 * @param project
	 * 			the IProject given
	 * @return the string value of FESA version contained in the project
	 */
	public static String retrieveFesaVersionFromProject(IProject project) {
		if(project == null) {
			LOGGER.error("No project given.");
			return null;
		}
		
		String fesaVersion = "";
		// A missing or inaccessible project yields the empty string. null is returned only for a
		// null project.
		if (!project.exists() || !project.isAccessible())
			return fesaVersion;

		try {
			// Case1: FESA class project
			if (project.hasNature("cern.fesa.plugin.core.fesaClassProjectNature")) {
				String path = project.getLocation().toOSString() + File.separator + FesaConstants.FESA_SRC_DIRECTORY + File.separator + project.getName() + FesaConstants.CLASS_EXTENSION;
				File designFile = new File(path);
				// Parsing before the exists check is harmless: a missing file makes
				// retrieveXMLDocumentFromFile return null.
				Document doc = retrieveXMLDocumentFromFile(designFile);

				if (designFile.exists()) {
					String xpath = FesaXPathConstants.CLASS_FESA_VERSION_ELEMENT;
					if (doc != null) {
						Node node = XPathAPI.selectSingleNode(doc.getDocumentElement(), xpath);

						if (node != null) {
							fesaVersion = node.getTextContent();
							return fesaVersion;
						}
					}
				}
			}
			// Case2: deploy-unit project
			else if (project.hasNature("cern.fesa.plugin.core.fesaDeployProjectNature")) {
				String path = project.getLocation().toOSString() + File.separator + FesaConstants.FESA_SRC_DIRECTORY + File.separator + project.getName() + FesaConstants.DEPLOY_EXTENSION;

				File deployFile = new File(path);

				if (!deployFile.exists())
					return fesaVersion;

				String xpath = FesaXPathConstants.DEPLOY_UNIT_FESA_VERSION_ELEMENT;
				Document doc = retrieveXMLDocumentFromFile(deployFile);
				if (doc == null)
					return fesaVersion;

 				Node node = XPathAPI.selectSingleNode(doc.getDocumentElement(), xpath);
				if(node == null)
					return fesaVersion;
					
 				fesaVersion = node.getTextContent();
			}
		} 
		catch (CoreException | TransformerException e) {
			LOGGER.error(e.getMessage());
		}
		return fesaVersion;
	}
	
	/**
	 * This method retrieves the XML document object from a XML file
	 * 
	 * @pre file != null
	 * @param file
	 * 			the File object to retrieve the document from
	 * @return a Document object
	 */
	public static Document retrieveXMLDocumentFromFile(File file) {
		if(file == null) {
			LOGGER.error("No file given.");
			return null;
		}
		
		if (file.exists()) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			Document doc = null;
			try {
				// do not resolve external entities or load external DTDs
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.parse(file);
			} 
			catch (ParserConfigurationException | SAXException | IOException e) {
				LOGGER.error(e.getMessage());
			}
			return doc;
		}
		return null;
	}
	
	/**
	 * This method retrieves the class inside a project
	 * 
	 * @pre classProject != null
	 * @param classProject
	 *            the IProject
	 * @return the FesaClass object
	 * @throws FesaException
	 * @throws TransformerException 
	 * @throws IOException 
	 * @throws SAXException 
	 */
	public static FesaClass getClass(IProject classProject) throws FesaException, TransformerException, IOException, SAXException {
		if(classProject == null) {
			LOGGER.error("No project given.");
			return null;
		}
		
		FesaClass result = null;
		File designDirectory = new File(classProject.getLocation().toOSString() + File.separator + FesaConstants.FESA_SRC_DIRECTORY);
		FilenameFilter designFileFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Only the file name is lowercased, so this match ignores case only as long as
				// CLASS_EXTENSION itself is lower case.
				String lowercaseName = name.toLowerCase();
				if (lowercaseName.endsWith(FesaConstants.CLASS_EXTENSION)) {
					return true;
				} 
				else
					return false;
			}
		};
		// listFiles gives no guaranteed order, so with several design files in the folder it is
		// unspecified which one is read. A missing folder gives null, and the method then returns
		// null.
		File[] fesaDesigns = designDirectory.listFiles(designFileFilter);

		if (fesaDesigns != null && fesaDesigns.length != 0) {
			Document doc = XmlUtils.extractDOM(fesaDesigns[0]);
			FesaClass fesaClass = new FesaClass();
			fesaClass.setXmlContent(doc);
			result = fesaClass;
		}
		return result;
	}

	/**
	 * This method retrieves the class light
	 * 
	 * @pre classProject != null
	 * @param classProject
	 *            the IProject
	 * @return the FesaClass object
	 * @throws TransformerException 
	 * @throws IOException 
	 * @throws SAXException 
	 */
	public static FesaClass getClassLight(IProject classProject) throws TransformerException, IOException, SAXException {
		if(classProject == null) {
			LOGGER.error("No project given.");
			return null;
		}
		
		FesaClass result = null;
		File designDirectory = new File(classProject.getLocation().toOSString() + File.separator + FesaConstants.FESA_SRC_DIRECTORY);
		FilenameFilter designFileFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				String lowercaseName = name.toLowerCase();
				if (lowercaseName.endsWith(FesaConstants.CLASS_EXTENSION)) {
					return true;
				} 
				else
					return false;
			}
		};
		File[] fesaDesigns = designDirectory.listFiles(designFileFilter);

		if (fesaDesigns != null && fesaDesigns.length != 0) {
			Document doc = XmlUtils.extractDOM(fesaDesigns[0]);
			
			String className = getFesaClassNameFromDoc(doc);
			String majorVersion = getFesaClassMajorVersionFromDoc(doc);
			String minorVersion = getFesaClassMinorVersionFromDoc(doc);
			String tinyVersion = getFesaClassTinyVersionFromDoc(doc);
			
			//create a simple header object
			Header newHeader = new HeaderImpl(className, majorVersion + "." + minorVersion + "." + tinyVersion) {
				@Override
				protected String getTinyVersionRelativePath() {
					return FesaXPathConstants.CLASS_TINY_VERSION_ELEMENT_RELATIVE_PATH;
				}

				@Override
				protected String getNameRelativePath() {
					return FesaXPathConstants.CLASS_NAME_ELEMENT_RELATIVE_PATH;
				}

				@Override
				protected String getMinorVersionRelativePath() {
					return FesaXPathConstants.CLASS_MINOR_VERSION_ELEMENT_RELATIVE_PATH;
				}
				
				@Override
				protected String getMajorVersionRelativePath() {
					return FesaXPathConstants.CLASS_MAJOR_VERSION_ELEMENT_RELATIVE_PATH;
				}
			};
			
			FesaClass fesaClass = new FesaClass(newHeader);
			try {
				// the rest of the design too (its type, which the class finders read), unvalidated
				fesaClass.flushContent(doc);
			} catch (FesaException e) {
				LOGGER.error(e.getMessage());
				fesaClass = new FesaClass(newHeader);
			}
			result = fesaClass;
		}
		return result;
	}
	
	/**
	 * This method extract the class name from a DOM object
	 * 
	 * @pre none
	 * @param doc
	 * 		the Document object to read in
	 * @return the string representing the class name
	 */
	public static String getFesaClassNameFromDoc(Document doc) {
		String xpath = FesaXPathConstants.CLASS_INFORMATION_ELEMENT + "/" + FesaXPathConstants.CLASS_NAME_ELEMENT_RELATIVE_PATH;
		
		if(doc != null){
			Node node = null;
			try {
				// The XPath is evaluated from the document element. An XPath error is logged and
				// treated as a missing node, giving null. The three version readers below follow
				// the same rule.
				node = XPathAPI.selectSingleNode(doc.getDocumentElement(), xpath);
			} catch (TransformerException e) {
				LOGGER.error(e.getMessage());
			}

			if (node != null) {
				String className = node.getTextContent();
				return className;
			}
		}
		return null;
	}
	
	/**
	 * This method extract the class tiny version from a DOM object
	 * 
	 * @pre none
	 * @param doc
	 * 		the Document object to read in
	 * @return the string representing the class tiny version
	 */
	public static String getFesaClassTinyVersionFromDoc(Document doc) {
		String xpath = FesaXPathConstants.CLASS_INFORMATION_ELEMENT + "/" + FesaXPathConstants.CLASS_TINY_VERSION_ELEMENT_RELATIVE_PATH;
		
		if(doc != null){
			Node node = null;
			try {
				node = XPathAPI.selectSingleNode(doc.getDocumentElement(), xpath);
			} catch (TransformerException e) {
				LOGGER.error(e.getMessage());
			}

			if (node != null) {
				String tinyVersion = node.getTextContent();
				return tinyVersion;
			}
		}
		return null;
	}
	
	/**
	 * This method extract the class minor version from a DOM object
	 * 
	 * @pre none
	 * @param doc
	 * 		the Document object to read in
	 * @return the string representing the class minor version
	 */
	public static String getFesaClassMinorVersionFromDoc(Document doc) {
		String xpath = FesaXPathConstants.CLASS_INFORMATION_ELEMENT + "/" + FesaXPathConstants.CLASS_MINOR_VERSION_ELEMENT_RELATIVE_PATH;
		
		if(doc != null){
			Node node = null;
			try {
				node = XPathAPI.selectSingleNode(doc.getDocumentElement(), xpath);
			} catch (TransformerException e) {
				LOGGER.error(e.getMessage());
			}

			if (node != null) {
				String minorVersion = node.getTextContent();
				return minorVersion;
			}
		}
		return null;
	}
	
	/**
	 * This method extract the class major version from a DOM object
	 * 
	 * @pre none
	 * @param doc
	 * 		the Document object to read in
	 * @return the string representing the class major version
	 */
	public static String getFesaClassMajorVersionFromDoc(Document doc) {
		String xpath = FesaXPathConstants.CLASS_INFORMATION_ELEMENT + "/" + FesaXPathConstants.CLASS_MAJOR_VERSION_ELEMENT_RELATIVE_PATH;
		
		if(doc != null){
			Node node = null;
			try {
				node = XPathAPI.selectSingleNode(doc.getDocumentElement(), xpath);
			} catch (TransformerException e) {
				LOGGER.error(e.getMessage());
			}

			if (node != null) {
				String majorVersion = node.getTextContent();
				return majorVersion;
			}
		}
		return null;
	}
	
	/**
	 * This method retrieves the classes of the open FESA class projects in the workspace
	 * 
	 * @pre workspaceDirectory != null
	 * @param workspaceDirectory
	 *            the workspace directory
	 * @return the list of FesaClass objects
	 * @throws FesaException
	 * @throws TransformerException 
	 * @throws IOException 
	 * @throws SAXException 
	 * @throws CoreException 
	 */
	public static List<FesaClass> getClassesInWorkspace(File workspaceDirectory) throws FesaException, TransformerException, IOException, SAXException, CoreException {
		if(workspaceDirectory == null) {
			LOGGER.error("No project given.");
			return null;
		}
		
		List<FesaClass> result = new ArrayList<FesaClass>();
		IProject projects[] = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		
		if(projects == null){
			return result;
		}
		
		for (IProject p : projects) {
			// Same ordering as above: closed projects are skipped before their nature is queried.
			// Class projects with no design file give null and are left out of the list.
			if (p.isOpen() && p.hasNature("cern.fesa.plugin.core.fesaClassProjectNature")) {
				FesaClass aClass = FesaPluginUtils.getClassLight(p);
				if(aClass != null){
					result.add(aClass);
				}
			}
		}
		return result;
	}
	
	/**
	 * This method reads a file into a String object
	 * 
	 * @pre none
	 * @param path
	 * 		the String path to the file
	 * @param encoding
	 * 		the wanted charset
	 * @return a String object
	 */
	public static String readFile(String path, Charset encoding) throws IOException {
		if(path == null || path.isEmpty() || encoding == null) {
			LOGGER.error("No path given.");
			return null;
		}
		
		// The whole file is read into memory and decoded with the given charset.
		byte[] encoded = Files.readAllBytes(Paths.get(path));
		return encoding.decode(ByteBuffer.wrap(encoded)).toString();
	}
	
	/**
	 * This method allows loading the content from a path
	 * 
	 * @pre path != null
	 * @param path
	 * 		the String path to the file
	 * @return the FESA document
	 */
	public static FesaModel initializeFesaDocument(String path) {
		if(path == null) {
			LOGGER.error("No path given.");
			return null;
		}
		
		Document doc = null;
		try {
			IPath p = new Path(path);
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(p);
			
			LOGGER.debug("Initialize FESA document from file: " + path);
			
			String content = readFile(path, StandardCharsets.UTF_8);
			// readFile returns null only for bad arguments, which the path check above excludes,
			// so content is never null here.
			if(!content.isEmpty()){
				doc = XmlUtils.extractDOM(content, file.getLocation().toFile().getAbsolutePath());
				LOGGER.debug("Content read for " + path);
			}
			
			if(path.contains(FesaConstants.CLASS_EXTENSION)){
				LOGGER.debug("FESA class document in " + path);
				FesaClass fesaClass = new FesaClass();
				
				if(doc != null)
					fesaClass.setXmlContent(doc);
				return fesaClass;
			}
			else if(path.contains(FesaConstants.DEPLOY_EXTENSION)){
				LOGGER.debug("FESA deploy-unit document in " + path);
				FesaDeployUnit fesaDeployUnit = new FesaDeployUnit();
				if(doc != null)
					fesaDeployUnit.setXmlContent(doc);
				return fesaDeployUnit;
			}
			else if(path.contains(FesaConstants.INSTANTIATE_EXTENSION)){
				LOGGER.debug("FESA instance document in " + path);
				FesaInstantiationClass fesaInstance = new FesaInstantiationClass();
				if(doc != null)
					fesaInstance.setXmlContent(doc);
				return fesaInstance;
			}
			else if(path.contains(FesaConstants.CLASS_DOC_EXTENSION)){
				LOGGER.debug("FESA class documentation document in " + path);
				FesaClassDoc fesaDoc = new FesaClassDoc();
				if(doc != null)
					fesaDoc.setXmlContent(doc);
				return fesaDoc;
			}
			
		} catch (IOException | SAXNotRecognizedException | SAXNotSupportedException | FesaException | TransformerException e) {
			LOGGER.error(e.getMessage());
		}
		LOGGER.debug("No valid FESA document in path: " + path);
		return null;
	}
	
	/**
	 * This method retrieves a FESA class from a selection
	 * 
	 * @param selection
	 * 			the IStructuredSelection to retrieve the class document (FESA class or FESA deploy-unit)
	 * @return the FESA document
	 */
	public static FesaModel getFesaDocumentFromSelection(IStructuredSelection selection) {
		if(selection == null) {
			LOGGER.error("No valid selection available.");
			return null;
		}
		
		//Case 1: simple file
		FesaModel fesaDocument = null;
		Object obj = selection.getFirstElement();
		// The adapter manager is asked first. The object's own getAdapter is the second attempt.
		IFile file = (IFile) Platform.getAdapterManager().getAdapter(obj, IFile.class);
		if (file == null && obj instanceof IAdaptable) {
			file = (IFile) ((IAdaptable) obj).getAdapter(IFile.class);
		}
		if(file != null){
			try {
				IProject p = file.getProject();
				if (FesaPluginUtils.isFESAProject(p)) {
					
					//get absolute path from file
					String path = FesaPluginUtils.getWorkspaceLocation() + File.separator + file.getFullPath().toOSString();
					LOGGER.debug("Initialize from file: " + path);
					fesaDocument = FesaPluginUtils.initializeFesaDocument(path);
					
				} else
					throw new FesaPluginException("FESAP_1020");
			} 
			catch (CoreException | FesaException e) {
				LOGGER.error(e.getMessage());
			}
		}
	
		// Case 2: file directly inside a project
		try {
			// This case runs only when the selection could not be adapted to a file. A FESA
			// project with neither a class nor a deploy nature leaves the extension empty.
			if(file == null && obj instanceof IAdaptable){
				IProject p = (IProject) ((IAdaptable) obj).getAdapter(IProject.class);
				if (FesaPluginUtils.isFESAProject(p)) {
					String extension = "";
					if(FesaPluginUtils.isClassProject(p)){
						extension = FesaConstants.CLASS_EXTENSION;
					}
					else if(FesaPluginUtils.isDeployUnitProject(p)){
						extension = FesaConstants.DEPLOY_EXTENSION;
					}
					
					//get absolute path from file
					String path = FesaPluginUtils.getWorkspaceLocation() + p.getFullPath().toOSString() + File.separator + FesaConstants.FESA_SRC_DIRECTORY + File.separator + p.getName() + extension;
					LOGGER.debug("Initialize from file: " + path);
					fesaDocument = FesaPluginUtils.initializeFesaDocument(path);
					
				} else
					throw new FesaPluginException("FESAP_1020");
			}
		} 
		catch (CoreException | FesaException e) {
			LOGGER.error(e.getMessage());
		}
		return fesaDocument;
	}
	
	/**
	 * This method allows getting the absolute FESA document path from the selection
	 * 
	 * @param selection
	 * 			the IStructuredSelection to retrieve the class document (FESA class or FESA deploy-unit)
	 * @return the path as a String
	 */
	public static String getFesaDocumentPathFromSelection(IStructuredSelection selection) {
		if(selection == null) {
			LOGGER.error("No valid selection available.");
			return null;
		}
		
		//Case 1: simple file
		String fesaDocumentPath = null;
		Object obj = selection.getFirstElement();
		// The adapter lookup works as in getFesaDocumentFromSelection, and both cases build the
		// same path.
		IFile file = (IFile) Platform.getAdapterManager().getAdapter(obj, IFile.class);
		if (file == null && obj instanceof IAdaptable) {
			file = (IFile) ((IAdaptable) obj).getAdapter(IFile.class);
		}
		if(file != null){
			try {
				IProject p = file.getProject();
				if (FesaPluginUtils.isFESAProject(p)) {
					
					//get absolute path from file
					fesaDocumentPath = FesaPluginUtils.getWorkspaceLocation() + File.separator + file.getFullPath().toOSString();
					LOGGER.debug("File path: " + fesaDocumentPath);
					
				} else
					throw new FesaPluginException("FESAP_1020");
			} 
			catch (CoreException | FesaException e) {
				LOGGER.error(e.getMessage());
			}
		}
	
		// Case 2: file directly inside a project
		try {
			if(file == null && obj instanceof IAdaptable){
				IProject p = (IProject) ((IAdaptable) obj).getAdapter(IProject.class);
				if (FesaPluginUtils.isFESAProject(p)) {
					String extension = "";
					if(FesaPluginUtils.isClassProject(p)){
						extension = FesaConstants.CLASS_EXTENSION;
					}
					else if(FesaPluginUtils.isDeployUnitProject(p)){
						extension = FesaConstants.DEPLOY_EXTENSION;
					}
					
					//get absolute path from file
					fesaDocumentPath = FesaPluginUtils.getWorkspaceLocation() + p.getFullPath().toOSString() + File.separator + FesaConstants.FESA_SRC_DIRECTORY + File.separator + p.getName() + extension;
					LOGGER.debug("File path: " + fesaDocumentPath);
					
				} else
					throw new FesaPluginException("FESAP_1020");
			}
		} 
		catch (CoreException | FesaException e) {
			LOGGER.error(e.getMessage());
		}
		return fesaDocumentPath;
	}
	
	/**
	 * This method allows navigating to specific line number if possible
	 * 
	 * @param file
	 * 		the current file open in editor
	 * @param line
	 * 		the wanted line to jump to
	 */
	public static void navigateToLine(IFile file, Integer line) {
		// line must not be null, because the comparison unboxes it. Lines count from 1, so 0 and
		// negative values do nothing.
		if(file == null || line <= 0){
			LOGGER.trace("No line number to jump to provided.");
			return;
		}
		
		// a temporary text marker is used to open the editor at the given line
		IMarker marker = null;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(IMarker.LINE_NUMBER, line); 
		try {
		    marker = (IMarker) file.createMarker(IMarker.TEXT);
		    marker.setAttributes(map);
		    try {
				IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), marker, true);
			} 
		    catch (PartInitException e) {
				LOGGER.error(e.getMessage());
			}
		} 
		catch (CoreException e) {
			LOGGER.error(e.getMessage());
		} 
		finally {
			try {
				if (marker != null) {
					marker.delete();
				}
			} catch (CoreException e) {
				LOGGER.error(e.getMessage());
			}	
		}
	}
	
	/**
	 * This method maps error messages to more user-friendly ones, using the errors mapping of the plugin configurator
	 * @param oldMsg
	 * 			the old error message
	 * @return the message with every known part replaced, the input string if none was found
	 */
	public static String mapErrorMessage(String oldMsg){
		String newMsg = oldMsg;
		Map<String, String> errors = FesaPluginConfigurator.getErrorsMapping();
		for (Map.Entry<String,String> entry : errors.entrySet()){
			// Entries are applied one after another to the already replaced text. The result
			// therefore depends on map iteration order, and a replacement value that contains
			// another key can be replaced again. oldMsg must not be null.
			if(newMsg.contains(entry.getKey())){
				newMsg = newMsg.replace(entry.getKey(), entry.getValue());
			}
		}
		return newMsg;
	}
	
	/**
	 * This method allows to programmatically call an Eclipse command
	 * @param id
	 * 		the id of the command to be executed
	 */
	public static void launchCommand(String id){

	    IServiceLocator serviceLocator = PlatformUI.getWorkbench();
	    ICommandService commandService = (ICommandService)serviceLocator.getService(ICommandService.class);
	    try {
	         Command command = commandService.getCommand(id);
	         // executeWithChecks fails if the command is undefined, disabled or has no handler.
	         // Those failures are printed to standard error, not logged.
	         command.executeWithChecks(new ExecutionEvent());
	    } 
	    catch (ExecutionException | NotDefinedException | NotEnabledException
		      | NotHandledException e) {
	         e.printStackTrace();
	    }
	}
	
	/**
	 * This method returns a navigator ZIP file given a FESA instance
	 * 
	 * @pre instance != null
	 * @pre fecDirectory != null
	 * @param instance
	 * 			the FesaInstantiationClass object
	 * @param fecDirectory
	 * 			the File corresponding to the FEC directory
	 * @return the ZIP file created
	 * @throws FesaException if any error during the creation occurs
	 */
	public static File createNavZipFileFromInstance(FesaInstantiationClass instance, File fecDirectory) throws FesaException, SAXException, IOException, TransformerException{
		List<FesaClass> fesaClasses = instance.getClasses();
		
		//load the design content of each class
		for(FesaClass fesaClass : fesaClasses){
			File classFile = new File(GlobalPathSearchUtils.getClassFolderFromClassName(fesaClass.getName()) + File.separator + FesaConstants.FESA_SRC_DIRECTORY + File.separator + fesaClass.getName() + FesaConstants.CLASS_EXTENSION);
			
			Document doc = null;
			try {
				doc = XmlUtils.extractDOM(classFile);
				fesaClass.setXmlContent(doc);
			} catch (Exception e) {
				LOGGER.error(e.getMessage());
				throw new FesaException(e.getMessage());
			}
		}
		//retrieve network
		String networkName = FesaUtils.getTimingNetwork(fecDirectory);
		//create the navigator ZIP file
		File zipFile = FesaUtils.createNavigatorFile(fecDirectory, fesaClasses.toArray(new FesaClass[fesaClasses.size()]), instance, networkName);
		return zipFile;
	}
	
	/**
	 * This method creates automatically a changelog.txt file at the root of the project with a basic message written inside,
	 * including the user login and the creation date.
	 * 
	 * @pre project != null
	 * @param project
	 * 		the IProject
	 * @param fesaDocument
	 * 		the FESA class model document
	 */
	public static void createChangelogTxtFile(IProject project, FesaModel fesaDocument){
		String filepath = project.getLocation().toOSString() + File.separator + "changelog.txt";
		File changelog = new File(filepath);
		// An existing changelog is never overwritten.
		if (!changelog.exists()) {
			try {
				changelog.createNewFile();
				// Example content: "FESA class P changelog", a line of '=' characters, a blank
				// line, "login - date", then "- P initially created". FileWriter uses the platform
				// default charset.
				String initialContent = "FESA ";
				if(fesaDocument instanceof FesaClass){
					initialContent += "class ";
				}
				else if(fesaDocument instanceof FesaDeployUnit){
					initialContent += "deploy-unit ";
				}
				initialContent += project.getName();
				initialContent += " changelog\n=======================================\n\n";
				initialContent += FesaConfigurator.getInstance().getUserLogin() + " - " + FesaUtils.getDateAndTime() + "\n";
				initialContent += "- " + project.getName() + " initially created";
				FileWriter fw = new FileWriter(changelog);
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(initialContent);
				bw.close();
			} catch (IOException e) {
				LOGGER.error(e.getMessage());
			}
		}
	}
};
