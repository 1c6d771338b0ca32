package cern.fesa.plugin.tests;

import static org.junit.Assert.assertEquals;

import cern.fesa.plugin.core.FesaPluginIDs;
import cern.fesa.plugin.view.projectexplorer.FesaProjectExplorer;

import org.eclipse.core.resources.IProject;
import org.junit.Test;

/**
 * Upgrade Code from FESA 2 to 3 on a class project, from the FESA explorer's context menu: the converter tags each
 * line of its C++ sources that holds a name of the lab's mapping file (FESA2TO3_MAPPING_FILE) with the new name.
 */
public class UpgradeCodeTest {

	@Test
	public void upgradeTagsTheLinesToChange() throws Exception {
		final IProject project = Ui.project("OldCode", new String[] { FesaPluginIDs.FESA_CLASSPROJECT_NATURE_ID },
				"src/OldCode.design", Ui.design("OldCode"), "src/OldCode/Server/Get.cpp",
				"#include <fesa/Server.h>\nvoid get(FESA::Device* d) {\n}", "src/OldCode/Server/Set.cpp", "void set() {\n}");
		final FesaProjectExplorer explorer = (FesaProjectExplorer) Ui.page().showView(FesaProjectExplorer.ID);
		WizardUi.select(explorer, "OldCode");
		WizardUi.menu(explorer, "Upgrade Code from FESA 2 to 3", null);

		assertEquals("#include <fesa/Server.h>\n//UPDATEME FESA:: => fesa::\nvoid get(FESA::Device* d) {\n}",
				Fixture.read(project.getFile("src/OldCode/Server/Get.cpp")));
		assertEquals("void set() {\n}", Fixture.read(project.getFile("src/OldCode/Server/Set.cpp")));
	}
}
