package cern.fesa.plugin.workspace.explorer;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.ui.views.navigator.ResourceComparator;

/**
 * The content sorter.
 */
public class ContentSorter extends ViewerSorter {

    /**
     * Anything the rule below leaves undecided is ordered by resource name.
     */
    private ResourceComparator resourceComparator = new ResourceComparator(ResourceComparator.NAME);

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        if (e1 instanceof IFile && e2 instanceof IFile) {
            IFile f1 = (IFile) e1;
            IFile f2 = (IFile) e2;

            // A file whose whole name is a word followed by .design, .deploy or .instance sorts
            // ahead of an entry whose name does not match.
            String regex = "\\w+\\.(design|deploy|instance)";
            if (f1.getName().matches(regex) && !f2.getName().matches(regex)) {
                return -1;
            }

            if (f2.getName().matches(regex) && !f1.getName().matches(regex)) {
                return 1;
            }

        }

        return resourceComparator.compare(viewer, e1, e2);
    }
}
