package cern.fesa.plugin.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.plugin.core.FesaPluginIDs;
import cern.fesa.plugin.editor.FesaDeployUnitEditor;
import cern.fesa.plugin.view.FesaBrowserView;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Test;

/**
 * The deploy-unit editor shows the documentation of the element selected in the browser view; saving rebuilds
 * the include of its classes' views and their paths, and checks the priorities of the concurrency layers against
 * the priority order of the classes' scheduling units.
 */
public class DeployUnitEditorTest {

	/** A class whose scheduling unit Fast comes before Slow. */
	static final String MAGNET = "</data><actions><rt-action name=\"Acquire\"/></actions><scheduling-units>"
			+ "<scheduling-unit name=\"Fast\" rt-action-name-ref=\"Acquire\" prio-order=\"1\"/>"
			+ "<scheduling-unit name=\"Slow\" rt-action-name-ref=\"Acquire\" prio-order=\"2\"/></scheduling-units>";

	@After
	public void closeEditors() {
		Ui.page().closeAllEditors(false);
	}

	/** The class project Magnet (fields address and current) with its scheduling view; returns its design. */
	static FesaClass magnet() throws Exception {
		final FesaClass magnet = new FesaClass();
		final IProject project = Ui.project("Magnet", Fixture.CLASS, "src/Magnet.design",
				Fixture.written(magnet, Fixture.design("Magnet", "</data>", MAGNET, "\"value\"", "\"current\"", "<device-data>",
						"<device-data><configuration><field name=\"address\"><scalar type=\"int32_t\"/></field></configuration>")));
		FesaConfigurator.getInstance().getClassManagement().generateSchedulingView(magnet, project.getLocation().toFile());
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		return magnet;
	}

	/** The deploy unit MagnetDU of the class Magnet, with the given elements after its executable. */
	static String deployUnit(final String afterExecutable) throws Exception {
		return Fixture.written(new FesaDeployUnit(), "<deploy-unit xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<information><deploy-unit-name>MagnetDU</deploy-unit-name><deploy-unit-major-version>1</deploy-unit-major-version>"
				+ "<deploy-unit-minor-version>0</deploy-unit-minor-version><deploy-unit-tiny-version>0</deploy-unit-tiny-version>"
				+ "<description>Magnets</description><fesa-version>2.1.0</fesa-version></information>"
				+ Fixture.ref("class", "Magnet", 0, 1, 0) + "<executable><mixed extension=\"_M\"/></executable>" + afterExecutable
				+ "</deploy-unit>");
	}

	@Test
	public void elementDocsAndSaveRebuildsIncludesAndPathsAndChecksPriorities() throws Exception {
		magnet();
		Ui.project("Parent", Fixture.CLASS, "src/Parent.design", Fixture.written(new FesaClass(), Ui.design("Parent")));
		// first of the class Parent, with no scheduler
		final IFile deploy = Ui.project("MagnetDU", Fixture.DEPLOY, "src/MagnetDU.deploy", deployUnit("").replace(">Magnet<", ">Parent<"))
				.getFile("src/MagnetDU.deploy");
		final FesaDeployUnitEditor editor = (FesaDeployUnitEditor) IDE.openEditor(Ui.page(), deploy);
		Ui.settle();
		assertEquals("", Fixture.problems(deploy));

		final FesaBrowserView docs = (FesaBrowserView) Ui.page().showView(FesaBrowserView.ID);
		Ui.page().activate(editor);
		final Tree tree = editor.getDesignEditor().getTree();
		final TreeItem item = Fixture.item(tree, "class", 0);
		tree.setSelection(item);
		final Event click = new Event();
		click.item = item;
		tree.notifyListeners(SWT.Selection, click);
		final Browser browser = Ui.find(Ui.control(docs), Browser.class).get(0);
		assertTrue(Ui.waitUntil(() -> browser.getUrl().endsWith("deployment/docgen/html/deployment-doc.html#class")
				&& browser.getText().contains("A class of the deploy unit"), 20000));

		final IDocument source = Fixture.source(editor);
		// the class Magnet instead, and a scheduler where Slow, second in order, runs in the layer of higher priority:
		// one save gives Magnet's include and path and the priority error
		source.set(source.get().replace(">Parent<", ">Magnet<").replace("</executable>", "</executable><scheduler>"
				+ "<concurrency-layer name=\"High\" prio=\"50\"><scheduling-unit scheduling-unit-name-ref=\"Slow\"/></concurrency-layer>"
				+ "<concurrency-layer name=\"Low\" prio=\"10\"><scheduling-unit scheduling-unit-name-ref=\"Fast\"/></concurrency-layer>"
				+ "</scheduler>"));
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("org.eclipse.ui.file.save", null);
		Ui.settle();
		final String saved = Fixture.read(deploy).replaceAll(">\\s+<", "><");
		assertTrue(saved, saved.contains("<include><xi:include xmlns:xi=\"http://www.w3.org/2001/XInclude\" "
				+ "href=\"../../Magnet/generated/xml/MagnetSchedulingView.xml\">"));
		assertTrue(saved, saved.contains("<class-tiny-version>0</class-tiny-version><path>../Magnet</path></class>"));
		assertEquals("The scheduling unit 'Slow' is not located in the correct layer due to its priority order is '2' and there "
				+ "is another scheduling-unit with major priority.\n", Fixture.problems(deploy));
	}
}
