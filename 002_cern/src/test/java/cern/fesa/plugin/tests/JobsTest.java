package cern.fesa.plugin.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cern.fesa.labcontrol.FesaLabConstants;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.plugin.job.FesaGenerateDeployUnitSourceJob;
import cern.fesa.utils.FesaUtils;
import cern.fesa.utils.xml.XmlUtils;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs the FESA menu starts on a class and on a deploy unit with a FEC and its instances: source code,
 * delivery to a CPU, promotion of the instances, test client; the projects show what they wrote.
 */
public class JobsTest {

	private IFile instance;
	private IProject magnet;
	private IProject deployUnit;

	@Before
	public void classAndDeployUnit() throws Exception {
		FesaLabConstants.FESA_DONTGENERATE = false; // the expert switches as they come, whatever a test set
		FesaLabConstants.FESA_DONTCOMPILE = false;
		instance = InstanceEditorTest.instances();
		deployUnit = instance.getProject();
		magnet = deployUnit.getWorkspace().getRoot().getProject("Magnet");
		Fixture.folders(deployUnit);
	}

	@After
	public void checkTheRepositoryAgain() {
		FesaLabConstants.FESA_DONTCHECKREPOSITORY = false;
	}

	/** Chooses the command of the FESA menu on the file in the explorer, and waits until its jobs are done. */
	static void run(final IFile file, final String command) throws Exception {
		Fixture.menu(Fixture.explorer(file), "FESA", command);
		Ui.settle();
	}

	/** Whether the workspace shows the file of the project, once the project is refreshed. */
	private static boolean shows(final IProject project, final String path) {
		return Ui.waitUntil(() -> project.getFile(path).exists(), 5000);
	}

	@Test
	public void synchronizeClassCodeAndGenerateDeployUnitCode() throws Exception {
		run(magnet.getFile("src/Magnet.design"), "Synchronize Source Code");
		for (final String path : new String[] { "generated/cpp/Magnet/GeneratedCode/SettingProperty.h", "src/Magnet/RealTime/Acquire.cpp",
				"src/Magnet/RealTime/RTDeviceClass.h", "Makefile", "generated/xml/MagnetInheritedView.xml" }) {
			assertTrue(path, shows(magnet, path));
		}
		run(deployUnit.getFile("src/MagnetDU.deploy"), "Synchronize Source Code");
		for (final String path : new String[] { "Makefile", "generated/cpp/MagnetDU/GeneratedCode/MagnetDU_M.cpp",
				"generated/xml/FEC1TimingConfig.xml", "src/test/FEC1/start_MagnetDU_M.sh" }) {
			assertTrue(path, shows(deployUnit, path));
		}
	}

	@Test
	public void deployUnitCodeJobShowsItsFilesInTheWorkspace() throws Exception {
		final FesaDeployUnit model = new FesaDeployUnit();
		model.setXmlContent(XmlUtils.extractDOM(deployUnit.getFile("src/MagnetDU.deploy").getLocation().toFile()));
		final FesaGenerateDeployUnitSourceJob job = new FesaGenerateDeployUnitSourceJob(model, deployUnit.getFolder("src").getLocation().toFile());
		job.schedule();
		job.join();
		assertTrue(job.getResult().isOK());
		assertTrue(deployUnit.getFile("Makefile").exists());
	}

	/** Arms the answer of the delivery wizard: its first page, that of the files out of the repository, then the CPU. */
	private static String[] deliveryWizard() {
		final String[] seen = new String[2];
		final Runnable[] watch = new Runnable[1];
		watch[0] = () -> {
			for (final Shell dialog : Ui.dialogs()) {
				for (final Label label : Ui.find(dialog, Label.class)) {
					seen[0] = label.getText().contains("Files not synchronized with the repository") ? label.getText() : seen[0];
				}
				if (seen[0] != null) {
					Ui.click(Ui.button(dialog, "&Next >"));
					final Combo cpus = Ui.find(dialog, Combo.class).get(0);
					seen[1] = cpus.getText();
					Ui.click(Ui.button(dialog, "&Finish"));
					return;
				}
			}
			Ui.display().timerExec(100, watch[0]);
		};
		Ui.display().timerExec(100, watch[0]);
		return seen;
	}

	@Test
	public void deliverAClassAndADeployUnitToACpu() throws Exception {
		FesaLabConstants.FESA_DONTCHECKREPOSITORY = true; // the expert switch: projects not in a repository
		run(magnet.getFile("src/Magnet.design"), "Synchronize Source Code"); // with the views, which are delivered too
		String[] wizard = deliveryWizard();
		run(magnet.getFile("src/Magnet.design"), "Deliver...");
		assertTrue(wizard[0], wizard[0].contains("Magnet\n"));
		assertEquals("L865", wizard[1]);
		final String lib = System.getProperty("FESA_LIBS_CLASS").replace("${CPU}", "L865").replace("${CLASS_NAME}", "Magnet")
				.replace("${CLASS_VERSION}", "0.1.0");
		assertTrue(new File(lib, "libfesa-class-Magnet.a").isFile());
		assertTrue(shows(magnet, "build/lib/L865/libfesa-class-Magnet.a"));

		wizard = deliveryWizard();
		run(deployUnit.getFile("src/MagnetDU.deploy"), "Deliver...");
		assertEquals("L865", wizard[1]);
		final File bin = new File(System.getProperty("fesa.export.base"), "arch/L865/eqp_software/MagnetDU/development");
		assertTrue(new File(bin, "MagnetDU_M").isFile());
		assertTrue(shows(deployUnit, "build/bin/L865/MagnetDU_M"));
		// the class's design, views and headers went out with its library
		final String xml = System.getProperty("FESA_XML_CLASS").replace("${CLASS_NAME}", "Magnet").replace("${CLASS_VERSION}", "0.1.0");
		for (final String file : new String[] { "Magnet.design", "MagnetInheritedView.xml", "MagnetSchedulingView.xml" }) {
			assertTrue(file, new File(xml, file).isFile());
		}
		final String include = System.getProperty("FESA_INCLUDES_CLASS").replace("${CPU}", "L865").replace("${CLASS_NAME}", "Magnet")
				.replace("${CLASS_VERSION}", "0.1.0");
		assertTrue(new File(include, "Magnet/RealTime/Acquire.h").isFile());
		assertTrue(new File(include, "Magnet/GeneratedCode/SettingProperty.h").isFile());
	}

	@Test
	public void promoteTheInstancesToANewFieldOfTheClass() throws Exception {
		// the class's configuration field address becomes gain, and its instance schema with it by its code
		Fixture.write(magnet.getFile("src/Magnet.design"), Fixture.written(new FesaClass(), Fixture.read(magnet.getFile("src/Magnet.design"))
				.replaceAll("(?s)<field name=\"address\">.*?</field>", "<field name=\"gain\"><scalar type=\"double\"/></field>")));
		run(magnet.getFile("src/Magnet.design"), "Synchronize Source Code");
		final Runnable[] watch = new Runnable[1];
		final String[] instances = new String[1];
		watch[0] = () -> {
			for (final Shell dialog : Ui.dialogs()) {
				if (!Ui.find(dialog, org.eclipse.swt.widgets.List.class).isEmpty()) {
					instances[0] = String.join(",", Ui.find(dialog, org.eclipse.swt.widgets.List.class).get(0).getItems());
					assertTrue(Ui.button(dialog, "Promote all instances").getSelection());
					Ui.click(Ui.button(dialog, "&Finish"));
					return;
				}
			}
			Ui.display().timerExec(100, watch[0]);
		};
		Ui.display().timerExec(100, watch[0]);
		run(deployUnit.getFile("src/MagnetDU.deploy"), "Promote Instances...");
		assertEquals(instance.getParent().getLocation() + " : MagnetDU.instance", instances[0]);

		assertTrue(shows(deployUnit, "src/test/FEC1/MagnetDU.instance_backup"));
		final String promoted = Fixture.read(instance).replaceAll(">\\s+<", "><");
		for (int i = 1; i <= 3; i++) { // the old values in the new structure, without the field the class no longer has
			assertTrue(promoted, promoted.contains("<device-instance name=\"M" + i + "\"><configuration><gain><value>"));
			assertTrue(promoted, promoted.contains("</gain></configuration><setting><current><value>" + i
					+ ".5</value></current></setting></device-instance>"));
		}
		assertFalse(promoted, promoted.contains("<address>"));
		assertEquals(0, FesaUtils.getInstanceFromFEC(instance.getParent().getLocation().toFile(), instance.getName()).validate().size());
	}

	@Test
	public void generateTheTestClientOfAClass() throws Exception {
		run(magnet.getFile("src/Magnet.design"), "Generate Test Client");
		assertTrue(shows(magnet, "generated/bean/dist/Magnet-client.jar"));
		assertTrue(magnet.getFile("generated/bean/src/java/cern/fesa/japc/magnet/MagnetClient.java").exists());
		// a class with an enum and a bit enum: the client has their Java types too
		Fixture.write(magnet.getFile("src/Magnet.design"), Fixture.read(magnet.getFile("src/Magnet.design")).replace("<interface>",
				"<custom-types><enum name=\"Mode\"><item symbol=\"ON\" value=\"1\"/></enum><bit-enum-32bits name=\"Faults\">"
						+ "<item symbol=\"OVERHEAT\" value=\"1\"/></bit-enum-32bits></custom-types><interface>"));
		run(magnet.getFile("src/Magnet.design"), "Generate Test Client");
		assertTrue(shows(magnet, "generated/bean/src/java/cern/fesa/japc/magnet/enums/Mode.java"));
		assertTrue(shows(magnet, "generated/bean/src/java/cern/fesa/japc/magnet/bitmaps/Faults.java"));
	}
}
