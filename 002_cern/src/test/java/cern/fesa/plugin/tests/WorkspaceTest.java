/*
 * Checks the two project natures and the FESA problem marker that the plug-in registers. Each
 * nature is added to a fresh project through its class's static helper and then looked up by its
 * id. A marker of the FESA type is then created on a design file.
 */
package cern.fesa.plugin.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import cern.fesa.plugin.core.FesaClassProjectNature;
import cern.fesa.plugin.core.FesaDeployProjectNature;
import cern.fesa.plugin.core.FesaPluginIDs;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.junit.Test;

/** The workspace parts plugin.xml registers: the two project natures and the FESA problem marker. */
public class WorkspaceTest {

	@Test
	public void naturesAndProblemMarkers() throws Exception {
		final IProject design = Ui.project("NatureClass", new String[0], "src/NatureClass.design", "<equipment-model/>");
		FesaClassProjectNature.addClassNature(design);
		assertTrue(design.getNature(FesaPluginIDs.FESA_CLASSPROJECT_NATURE_ID) instanceof FesaClassProjectNature);
		final IProject deploy = Ui.project("NatureDU", new String[0]);
		FesaDeployProjectNature.addDeployUnitNature(deploy);
		assertTrue(deploy.getNature(FesaPluginIDs.FESA_DEPLOYPROJECT_NATURE_ID) instanceof FesaDeployProjectNature);

		final IMarker marker = design.getFile("src/NatureClass.design").createMarker(FesaPluginIDs.FESA_PROBLEM_MARKER);
		assertTrue(marker.isSubtypeOf(IMarker.PROBLEM));
		// findMarkers with subtypes included, over the whole project, returns exactly this marker,
		// so a FESA marker is found wherever problem markers are.
		assertArrayEquals(new IMarker[] { marker }, design.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE));
	}
}
