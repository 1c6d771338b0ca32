/*
 * Supplies tree content for a workspace explorer of FESA projects and keeps the attached viewer
 * current. getChildren turns a class or deploy project into a fixed, ordered set made of its main
 * file, key source, generated and docs folders, and then its top-level files. Plain folders show
 * their raw members. inputChanged records the viewer and subscribes to workspace changes,
 * resourceChanged refreshes that viewer, and dispose unsubscribes.
 */
package cern.fesa.plugin.workspace.explorer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

/**
 * The content of the project.
 */
public class ProjectContent implements ITreeContentProvider, IResourceChangeListener {

    /**
     * Set by inputChanged and read by resourceChanged; while it is null, change events are
     * ignored.
     */
    private Viewer attachedViewer;
    private static final Object[] NO_OBJECTS = new Object[0];

    public void dispose() {
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        this.attachedViewer = viewer;
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
    }

    /**
     * A workspace root lists its projects, a project or folder input shows what getChildren gives
     * it, and any other input is empty.
     */
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof IWorkspaceRoot) {
            return ((IWorkspaceRoot) inputElement).getProjects();
        }

        if (inputElement instanceof IProject || inputElement instanceof IFolder) {
            return getChildren(inputElement);
        }

        return NO_OBJECTS;
    }

    /**
     * The nature picks the main file: for a class project named Foo it is src/Foo.design, and for
     * a deploy project it is src/Foo.deploy, preceded by src/test. Projects with neither nature
     * have no children.
     */
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof IProject) {
            List<Object> children = new ArrayList<Object>();
            IProject p = ((IProject) parentElement);
            IFile mainFile = null;
            String name = p.getName();
            try {
                if (p.hasNature("cern.fesa.plugin.core.fesaClassProjectNature")) {
                    mainFile = p.getFile("src/" + name + ".design");
                } else if (p.hasNature("cern.fesa.plugin.core.fesaDeployProjectNature")) {
                    mainFile = p.getFile("src/" + name + ".deploy");
                    addRessource(children, p.getFolder("/src/test"));
                } else {
                    return NO_OBJECTS;
                }
                addRessource(children, mainFile);
                addRessource(children, p.getFolder("src/" + name + "/RealTime"));
                addRessource(children, p.getFolder("src/" + name + "/Server"));
                addRessource(children, p.getFolder("src/" + name + "/Common"));
                addRessource(children, p.getFolder("generated/cpp/" + name + "/GeneratedCode"));
                addRessource(children, p.getFolder("generated/xml"));
                addRessource(children, p.getFolder("docs"));

                // Only top-level files are appended, so top-level folders not named above stay
                // hidden.
                for (IResource r : p.members()) {
                    if (r instanceof IFile) {
                        addRessource(children, r);
                    }
                }
            } catch (CoreException e) {
                // Ignore
            }

            // A CoreException, such as one from hasNature on a closed project, ends the walk, and
            // the entries gathered until then are returned.
            return children.toArray();
        }

        if (parentElement instanceof IFolder) {
            try {
                return ((IFolder) parentElement).members();
            } catch (CoreException e) {
                return NO_OBJECTS;
            }
        }

        return NO_OBJECTS;
    }

    /**
     * getFile and getFolder return handles whether or not the resource exists, so the exists check
     * keeps absent paths out of the tree.
     */
    private static void addRessource(final List<Object> resourceList, final IResource resource) {
        if (resource != null && resource.exists()) {
            resourceList.add(resource);
        }
    }

    /**
     * A folder reports its project as parent. Files ending in design, deploy or specific also
     * report the project, like the main file getChildren lists there, and other files report their
     * real parent.
     */
    public Object getParent(Object element) {
        if (element instanceof IProject) {
            return ((IProject) element).getWorkspace().getRoot();
        }

        if (element instanceof IFolder) {
            return ((IResource) element).getProject();
        }

        if (element instanceof IFile) {
            IFile file = (IFile) element;
            if (file.getFileExtension() != null && file.getFileExtension().matches("design|deploy|specific")) {
                return file.getProject();
            }

            return ((IResource) element).getParent();
        }
        return null;
    }

    /**
     * Every project claims children, even one getChildren returns empty for. A folder claims them
     * only when it has members, while files and unreadable folders claim none.
     */
    public boolean hasChildren(Object element) {
        IResource[] members = null;
        try {
            if (element instanceof IFolder) {
                members = ((IFolder) element).members();
            }
        } catch (CoreException e) {
            // ignore
        }

        if ((element instanceof IProject) || (members != null && members.length > 0)) {
            return true;
        }

        return false;
    }

    /**
     * Workspace events can arrive off the UI thread, so the refresh is posted with asyncExec.
     * Events before a viewer is attached or after its control is disposed are dropped.
     */
    public void resourceChanged(IResourceChangeEvent event) {
        if ((attachedViewer == null) || (attachedViewer.getControl().isDisposed())) {
            return;
        }
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                attachedViewer.refresh();
            }
        });
    }
}
