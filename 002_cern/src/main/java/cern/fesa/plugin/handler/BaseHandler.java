package cern.fesa.plugin.handler;

import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.exception.FesaException;
import cern.fesa.plugin.core.FesaDocument;
import cern.fesa.plugin.editor.FesaEditor;
import cern.fesa.plugin.utils.FesaPluginUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Base of the handlers that work on the FESA documents or projects of the command's context: the
 * FESA editor the command is run from, or the files and projects selected in a view.
 */
public abstract class BaseHandler extends AbstractHandler {

	private static final Logger LOGGER = Logger.getLogger(BaseHandler.class);

	/**
	 * Refreshes the projects of the command's context, so the files the command wrote on disk are
	 * seen by the workspace; subclasses call it when they are done.
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		for (IProject project : retrieveProjects(event)) {
			try {
				project.refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (CoreException e) {
				LOGGER.error(e.getMessage());
			}
		}
		return null;
	}

	/**
	 * @return the document of the FESA editor the command is run from, or else the FESA documents
	 *         selected (a selected project stands for its class or deploy-unit document)
	 */
	protected List<FesaDocument> retrieveDocuments(ExecutionEvent event) throws FesaException, CoreException {
		List<FesaDocument> documents = new ArrayList<FesaDocument>();
		IWorkbenchPart part = HandlerUtil.getActivePart(event);
		if (part instanceof FesaEditor) {
			FesaEditor editor = (FesaEditor) part;
			IFile file = ((IFileEditorInput) editor.getEditorInput()).getFile();
			documents.add(new FesaDocument(file));
			return documents;
		}
		for (Object element : selectedElements(event)) {
			IFile file = Adapters.adapt(element, IFile.class);
			if (file == null) {
				IProject project = Adapters.adapt(element, IProject.class);
				if (project != null && FesaPluginUtils.isFESAProject(project)) {
					String extension = FesaPluginUtils.isClassProject(project) ? FesaConstants.CLASS_EXTENSION
							: FesaConstants.DEPLOY_EXTENSION;
					file = project.getFile(FesaConstants.FESA_SRC_DIRECTORY + "/" + project.getName() + extension);
				}
			}
			if (file != null) {
				documents.add(new FesaDocument(file));
			}
		}
		return documents;
	}

	/**
	 * @return the projects of the command's context: the project of the FESA editor it is run from,
	 *         or else the projects of the resources selected
	 */
	protected List<IProject> retrieveProjects(ExecutionEvent event) {
		Set<IProject> projects = new LinkedHashSet<IProject>();
		IWorkbenchPart part = HandlerUtil.getActivePart(event);
		if (part instanceof FesaEditor) {
			projects.add(((IFileEditorInput) ((FesaEditor) part).getEditorInput()).getFile().getProject());
		} else {
			for (Object element : selectedElements(event)) {
				IResource resource = Adapters.adapt(element, IResource.class);
				if (resource != null) {
					projects.add(resource.getProject());
				}
			}
		}
		return new ArrayList<IProject>(projects);
	}

	/**
	 * @return the FESA editor open on the document in the active page, or null if there is none
	 */
	protected FesaEditor retrieveDocumentEditor(ExecutionEvent event, FesaDocument document) {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		if (window == null || window.getActivePage() == null) {
			return null;
		}
		IEditorPart editor = window.getActivePage().findEditor(new FileEditorInput(document.getFile()));
		return editor instanceof FesaEditor ? (FesaEditor) editor : null;
	}

	/**
	 * Offers to save the editor of the document when it has unsaved changes; the document then
	 * takes the editor's model, which the editor's next save checks.
	 * 
	 * @param editor
	 *            the editor of the document, or null if none is open
	 * @return true if the document on disk holds what the editor shows, false if the user declined
	 *         to save
	 */
	protected boolean ensureDocumentSaved(FesaEditor editor, FesaDocument document) {
		if (editor == null) {
			return true;
		}
		if (editor.isDirty()) {
			if (!MessageDialog.openQuestion(editor.getSite().getShell(), "Save",
					document.getFile().getName() + " has been changed. Do you want to save it first?")) {
				return false;
			}
			editor.doSave(new NullProgressMonitor());
		}
		document.setModel(editor.getTmpFesaModel());
		return true;
	}

	/**
	 * @return the instance documents of the deploy unit's project
	 */
	protected List<FesaDocument> retrieveInstanceDocuments(FesaDocument deployUnit) throws CoreException, FesaException {
		final List<IFile> files = new ArrayList<IFile>();
		deployUnit.getFile().getProject().accept(resource -> {
			if (resource.getType() == IResource.FILE && resource.getName().endsWith(FesaConstants.INSTANTIATE_EXTENSION)) {
				files.add((IFile) resource);
			}
			return true;
		});
		List<FesaDocument> documents = new ArrayList<FesaDocument>();
		for (IFile file : files) {
			documents.add(new FesaDocument(file));
		}
		return documents;
	}

	private static List<?> selectedElements(ExecutionEvent event) {
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		if (selection instanceof IStructuredSelection) {
			return ((IStructuredSelection) selection).toList();
		}
		return new ArrayList<Object>();
	}
}
