/*
 * Gives an Eclipse wizard that copies a selected FESA class document into a new workspace project
 * under a new name. init parses the selection into fesaClass and sets file only when the document
 * has no errors, so addPages shows the name page only for a valid source. canFinish rechecks the
 * typed name each time it is called and writes error messages to the page. performFinish creates
 * and opens the project, adds the class nature and CDT settings, and builds the folder structure.
 * It then derives the target path from the source path, writes a version 0.0.1 copy and opens it
 * in the class editor.
 */
package cern.fesa.plugin.wizard.New;

import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.exception.FesaException;
import cern.fesa.plugin.core.CDTProjectManager;
import cern.fesa.plugin.core.FesaClassProjectNature;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.core.FesaPluginException;
import cern.fesa.plugin.editor.FesaClassEditor;
import cern.fesa.plugin.pages.FesaGetTextWizardPage;
import cern.fesa.plugin.pages.FesaNoWizardPage;
import cern.fesa.plugin.popup.ExceptionDialog;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.utils.FolderStructureBuilderUtils;
import cern.fesa.utils.ServiceLocator;
import cern.fesa.utils.xml.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.log4j.Logger;
import org.apache.xerces.xni.XNIException;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * <code>FesaCopyClassWizard</code> This is the Fesa Wizard that guides
 * the user to copy an existing Fesa class under a new name
 */
public class FesaCopyClassWizard extends Wizard implements INewWizard {

    private static final Logger LOGGER = Logger.getLogger(FesaCopyClassWizard.class);

    /**
     * The parsed source class. canFinish compares the new name against its name, and performFinish
     * copies it.
     */
    private FesaClass fesaClass;

    /**
     * Non-null only when init parsed a document without errors, or when setFile was called; it
     * selects the page in addPages and supplies the source path in performFinish.
     */
    private File file;

    private FesaGetTextWizardPage classNamePage;

    /** ID of the wizard. */
    public static String ID = "cern.fesa.plugin.wizards.copyClass";

    /**
     * Optional override of the name typed on the page; see getClassName.
     */
    private String className = null;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    public void addPages() {
        if (file == null) {
            addPage(new FesaNoWizardPage(FesaPluginConstants.CLASS_NOT_SELECTED));
        } else {
        	classNamePage = new FesaGetTextWizardPage();
        	classNamePage.setLastPage(false);
            addPage(classNamePage);
        }
    }

    /**
     * We will accept the selection in the workbench to see if we can initialize
     * from it.
     */
    public void init(final IWorkbench workbench, final IStructuredSelection currentSelection) {

        if ((currentSelection != null) && (currentSelection.getFirstElement() instanceof IFile)) {
            try {

                // The file is kept in a local until validation passes, so a document with errors
                // leaves file null.
                File selectedFile = ((IFile) currentSelection.getFirstElement()).getLocation().toFile();
                Document doc = XmlUtils.extractDOM(selectedFile);
                fesaClass = new FesaClass();
                List<?> errors = fesaClass.setXmlContent(doc);
                if (!errors.isEmpty()) {
                    // Caught just below, logged and shown in a dialog; file stays unassigned.
                    throw new FesaException(FesaException.FESA_DOCUMENT_CONTAIN_ERRORS);
                }
                file = selectedFile;

            } catch (FesaException e) {
                LOGGER.error(e.getMessage());
                ExceptionDialog.openException(e);
            } catch (XNIException e) {
                LOGGER.error(e.getMessage());
                ExceptionDialog.openException(e);
            } catch (TransformerException e) {
                LOGGER.error(e.getMessage());
                ExceptionDialog.openException(e);
            } catch (IOException e) {
                LOGGER.error(e.getMessage());
                ExceptionDialog.openException(e);
			} catch (SAXException e) {
	            LOGGER.error(e.getMessage());
	            ExceptionDialog.openException(e);
			}
        }
    }

    @Override
    public boolean canFinish() {
        // Without the name page (no valid selection) the wizard can never finish.
        if (this.classNamePage == null) {
            return false;
        }
        Pattern pattern = Pattern.compile(FesaPluginConstants.FESA_CLASS_NAME_PATTERN);
        String theClassName = this.classNamePage.getText();
        boolean result = true;
        // Names longer than the limit are rejected with message FESAP_1021, and the pattern is not
        // tried.
        if (theClassName.length() > FesaPluginConstants.FESA_CLASS_NAME_MAXLENGTH) {
            result = false;
            FesaPluginException ex = new FesaPluginException("FESAP_" + 1021);
            this.classNamePage.setErrorMessage(ex.getMessage());
        } else {
            Matcher matcher = pattern.matcher(theClassName);
            // A name that matches the pattern but equals the source class name is rejected with
            // the same FESAP_1018 message as a pattern mismatch; for example, copying class Foo
            // and typing Foo fails here.
            result = matcher.matches();
            if ((result == true) && (!theClassName.equals(this.fesaClass.getName()))) {
                this.classNamePage.setErrorMessage(null);
            } else {
                result = false;
                FesaPluginException ex = new FesaPluginException("FESAP_" + 1018);
                this.classNamePage.setErrorMessage(ex.getMessage());
                
            }
            
        }
        // The workspace and repository lookups run only when the checks above passed, because ||
        // stops at result == false. If a project of that name exists, finishing is blocked but the
        // error message stays cleared.
        if ( (result == false) || FesaPluginUtils.checkProjectsInWorkspace(theClassName) || FesaPluginUtils.checkProjectInRepository(theClassName, "cern.fesa.plugin.core.fesaClassProjectNature")) {
            result = false;
            
        }
        
        return result;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    public boolean performFinish() {
        final String newName = getClassName();
        // The copy restarts at version 0.0.1, whatever the source's version.
        final int newMajorVersion = 0;
        final int newMinorVersion = 0;
        final int newTinyVersion = 1;

        try {
            // Create the new project for the copied file.
            IProject newProject = FesaPluginUtils.retrieveProjectFromName(newName);
            IProjectDescription desc = newProject.getWorkspace().newProjectDescription(newName);
            newProject.create(desc, null);
            newProject.open(null);

            // The class nature and CDT settings are applied to the new project before any files
            // are written.
            FesaClassProjectNature.addClassNature(newProject);
            CDTProjectManager.configureCDTSettings(newProject);

            String path = file.getAbsolutePath();
            // String.replace rewrites every occurrence. Example: source /ws/Foo/src/Foo plus
            // CLASS_EXTENSION, new name Bar: "/Foo/" becomes "/Bar/", giving /ws/Bar/src/Foo plus
            // extension, then the file name becomes Bar plus extension, and dir below strips that
            // to /ws/Bar/src/.
            path = path.replace("/" + fesaClass.getName() + "/", "/" + newName + "/");
            path = path.replace(this.fesaClass.getName() + FesaConstants.CLASS_EXTENSION, newName
                    + FesaConstants.CLASS_EXTENSION);
            String dir = path.replace(newName + FesaConstants.CLASS_EXTENSION, "");

            // The project's parent is the workspace root, so both folder builders below get the
            // root's location and the new name.
            File baseDirectory = newProject.getParent().getLocation().toFile();

            FolderStructureBuilderUtils folderBuilder = ServiceLocator
                    .getService(FolderStructureBuilderUtils.class);

            // Create for the new class the folder structure (In this case
            // we
            // have different
            // class name, so we have to recreate also the folder
            // structure)
            folderBuilder.createBaseClassStructure(baseDirectory, newName);
            
            folderBuilder.createClassStructure(baseDirectory, newName);
            
            LOGGER.debug("Class folder structure created at "
                    + newProject.getLocation());

            // The copy carries the new name and version; setName is then called with the same name
            // on the result.
            FesaClass cpy = this.fesaClass.copy(newName, newMajorVersion, newMinorVersion, newTinyVersion);

            cpy.setName(newName);

            // Equals the rewritten path computed above, rebuilt from dir and the new name.
            File destFile = new File(dir + newName + FesaConstants.CLASS_EXTENSION);
            if (cpy.getXmlContent() != null) {
                XmlUtils.writeXMLDocument(cpy.getXmlContent(), destFile);

                // Refreshes so that getClassFile can find the file just written on disk.
                newProject.refreshLocal(IResource.DEPTH_INFINITE, null);

                IFile classFile = FesaPluginUtils.getClassFile(newProject, cpy);

                LOGGER.debug("Fesa class created " + classFile.getName());

                LOGGER.debug("Opening the editor");
                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                        .getActivePage();

                FesaClassEditor editor = (FesaClassEditor) page.openEditor(new FileEditorInput(
                        classFile), FesaClassEditor.ID);
                // The opened editor receives the in-memory copy as well as the file input.
                editor.setTmpClass(cpy);
                
                return true;

            } else {
                // The project and folders created above remain, but no class file is written.
                LOGGER.error("Class to be copied has no content.");
                return false;
            }

        } catch (DOMException e) {
            LOGGER.error(e.getMessage());
            ExceptionDialog.openException(e);
        } catch (FesaException e) {
            LOGGER.error(e.getMessage());
            ExceptionDialog.openException(e);
        } catch (XNIException e) {
            LOGGER.error(e.getMessage());
            ExceptionDialog.openException(e);
        } catch (TransformerFactoryConfigurationError e) {
            LOGGER.error(e.getMessage());
            ExceptionDialog.openException(e);
        } catch (TransformerException e) {
            LOGGER.error(e.getMessage());
            ExceptionDialog.openException(e);
        } catch (IOException e) {
            LOGGER.error(e.getMessage());
			ExceptionDialog.openException(e);
		} catch (CoreException e) {
            LOGGER.error(e.getMessage());
			ExceptionDialog.openException(e);
		} catch (BuildException e) {
            LOGGER.error(e.getMessage());
			ExceptionDialog.openException(e);
		}

        return false;

    }

    public FesaClass getFesaClass() {
        return this.fesaClass;
    }

    public void setFesaClass(FesaClass aFesaClass) {
        this.fesaClass = aFesaClass;
    }

    public File getFile() {
        return this.file;
    }

    public void setFile(File aFile) {
        this.file = aFile;
    }

    /**
     * A name set through setClassName takes precedence; otherwise the page's current text is read
     * on every call.
     */
    public String getClassName() {
        if (this.className == null)
            return classNamePage.getText();
        else
            return this.className;
    }

    public void setClassName(String aClassName) {
        this.className = aClassName;
    }

}
