/*
 * Drives the FESA explorer's context-menu wizards and checks what they leave in the workspace by
 * loading the written XML back into model objects. The copy test builds two source projects: a
 * class project from a design, and a deploy-unit project from the deployment template found under
 * the FESA_RESOURCES system property. It runs the copy wizard on each through copy, then checks
 * each result through opened. The import test puts an old-format design under old/ in a class
 * project, moves through the import wizard's folder tree and file table by sending SWT selection
 * events, and reads back the design the wizard writes under src/.
 */
package cern.fesa.plugin.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.model.entity.FesaModel;
import cern.fesa.plugin.core.FesaPluginIDs;
import cern.fesa.plugin.view.projectexplorer.FesaProjectExplorer;
import cern.fesa.utils.xml.XmlUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IFileEditorInput;
import org.junit.Test;

/**
 * From the FESA explorer's context menu: a class and a deploy unit copied into new projects under a new name and
 * version, opened in their editors; a FESA 2.10 class design imported into a class project.
 */
public class CopyImportTest {

	/**
	 * Nature id of class projects, used by both tests; the deploy-unit nature is written out where
	 * it is needed.
	 */
	private static final String CLASS = FesaPluginIDs.FESA_CLASSPROJECT_NATURE_ID;

	@Test
	public void copyAClassAndADeployUnit() throws Exception {
		Ui.project("CopiedClass", new String[] { CLASS }, "src/CopiedClass.design", Ui.design("CopiedClass"));
		// The template is read as UTF-8 from the folder named by the FESA_RESOURCES system
		// property, so the test needs that property set.
		final String template = new String(Files.readAllBytes(Paths.get(System.getProperty("FESA_RESOURCES")
				+ "2.1.0/fesa-model-gsi/xml/core/deployment/templates/DeploymentUnit.deploy")), StandardCharsets.UTF_8);
		// Only the element text ">DeployUnit<" is replaced, so the unit inside the template is
		// named CopiedDU, matching its project and file; attributes or other text with that word
		// stay as they are.
		Ui.project("CopiedDU", new String[] { FesaPluginIDs.FESA_DEPLOYPROJECT_NATURE_ID }, "src/CopiedDU.deploy",
				template.replace(">DeployUnit<", ">CopiedDU<"));
		final FesaProjectExplorer explorer = (FesaProjectExplorer) Ui.page().showView(FesaProjectExplorer.ID);

		// The source is picked by its label in the explorer, and CopyClass is typed into the
		// wizard's first text field.
		copy(explorer, "CopiedClass.design", "Copy Class...", "CopyClass");
		final FesaClass copiedClass = (FesaClass) opened(new FesaClass(), "CopyClass", "src/CopyClass.design", CLASS);
		assertEquals("CopyClass", copiedClass.getName());
		// The copy is expected to start at version 0.0.1, whatever version the source design has.
		assertEquals("0.0.1", copiedClass.getVersion());
		assertEquals(FesaPluginIDs.FESA_EDITOR_CLASS, Ui.page().getActiveEditor().getSite().getId());

		copy(explorer, "CopiedDU.deploy", "Copy Deploy Unit...", "CopyDU");
		final FesaDeployUnit copiedDU = (FesaDeployUnit) opened(new FesaDeployUnit(), "CopyDU", "src/CopyDU.deploy",
				FesaPluginIDs.FESA_DEPLOYPROJECT_NATURE_ID);
		assertEquals("CopyDU", copiedDU.getDeployUnitName());
		assertEquals("0.0.1", copiedDU.getDeployUnitVersion());
		// Besides the .deploy file, the deploy-unit copy is expected to have a RealTime folder
		// under src/CopyDU.
		assertTrue(ResourcesPlugin.getWorkspace().getRoot().getProject("CopyDU").getFolder("src/CopyDU/RealTime").exists());
		assertEquals(FesaPluginIDs.FESA_EDITOR_DEPLOYUNIT, Ui.page().getActiveEditor().getSite().getId());
		// Passing false closes the editors without saving, so the copies' editors do not stay open
		// into other tests.
		Ui.page().closeAllEditors(false);
	}

	@Test
	public void importA210ClassDesignIntoTheChosenClassProject() throws Exception {
		// The 2.10 design carries the single version "4"; the assertion further down expects
		// 4.0.0, so the import widens it to major.minor.tiny.
		final IProject project = Ui.project("Legacy", new String[] { CLASS }, "src/", "old/Legacy210.design",
				"<class name=\"Legacy\" version=\"4\" fesa-version=\"2.10\">\n"
						+ "  <setting-property name=\"Gain\"><field name=\"gain\" type=\"double\"/></setting-property>\n"
						+ "  <acquisition-property name=\"Reading\"><field name=\"value\" type=\"int32_t\"/></acquisition-property>\n"
						+ "  <rt-action name=\"Sample\"/>\n</class>\n");
		final FesaProjectExplorer explorer = (FesaProjectExplorer) Ui.page().showView(FesaProjectExplorer.ID);
		WizardUi.select(explorer, "Legacy");
		WizardUi.menu(explorer, "Import 2.10 Class Design...", shell -> {
			final WizardDialog dialog = WizardUi.wizard(shell);
			// the file page: the folder old, then its file
			final Tree folders = Ui.find(dialog.getCurrentPage().getControl(), Tree.class).get(0);
			Ui.labels(folders);
			final TreeItem old = WizardUi.item(folders.getItems(), "old");
			folders.setSelection(old);
			// In SWT, setSelection does not notify listeners, so the Selection event is sent by
			// hand, with its item set to the folder old.
			final Event select = new Event();
			select.item = old;
			folders.notifyListeners(SWT.Selection, select);
			Ui.settle();
			final Table files = Ui.find(dialog.getCurrentPage().getControl(), Table.class).get(0);
			final TableItem file = files.getItem(0);
			// The first row of the file table must be the one design file in old/.
			assertEquals("Legacy210.design", file.getText());
			file.setChecked(true);
			// As with the tree, setChecked sends no event; detail SWT.CHECK marks the event as a
			// check-box change, as a user's click would.
			final Event check = new Event();
			check.item = file;
			check.detail = SWT.CHECK;
			files.notifyListeners(SWT.Selection, check);
			// Next leads to the version page, whose values are kept as they are.
			WizardUi.press(dialog, IDialogConstants.NEXT_ID); // the version
			WizardUi.press(dialog, IDialogConstants.FINISH_ID);
		});
		final FesaClass imported = new FesaClass();
		// The import is read from src/Legacy.design, named after the class rather than after the
		// source file Legacy210.design.
		imported.setXmlContent(XmlUtils.extractDOM(project.getFile("src/Legacy.design").getLocation().toFile()));
		assertEquals("Legacy", imported.getName());
		assertEquals("4.0.0", imported.getVersion());
		// Only the setting and acquisition properties are expected in this list; the rt-action
		// Sample is not among them.
		assertEquals("[Gain, Reading]", imported.getProperties().toString());
	}

	/** Copies the selected document under a new name from the context menu. */
	private static void copy(final FesaProjectExplorer explorer, final String document, final String command, final String name) {
		WizardUi.select(explorer, document);
		WizardUi.menu(explorer, command, shell -> {
			final WizardDialog dialog = WizardUi.wizard(shell);
			WizardUi.type(dialog, 0, name);
			WizardUi.press(dialog, IDialogConstants.FINISH_ID);
		});
	}

	/** The copy in the project named name, with the nature, loaded from its document, which the active editor shows. */
	private static FesaModel opened(final FesaModel model, final String name, final String path, final String nature)
			throws Exception {
		// getProject only returns a handle, so a missing or closed project is caught by hasNature,
		// which throws CoreException in that case.
		final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		assertTrue(project.hasNature(nature));
		final IFile document = project.getFile(path);
		// The active editor's input must be the new document itself; IFile handles are equal when
		// their full paths are.
		assertEquals(document, ((IFileEditorInput) Ui.page().getActiveEditor().getEditorInput()).getFile());
		// The collection that setXmlContent returns must be empty. The model is returned loaded so
		// the caller can check its name and version.
		assertEquals(0, model.setXmlContent(XmlUtils.extractDOM(document.getLocation().toFile())).size());
		return model;
	}
}
