package cern.fesa.plugin.view.projectexplorer.decorator;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.ui.PlatformUI;

/**
 * Error decorator that displays an error marker on the FESA file system hierarchy whenever a marker is detected.
 *  <ul>
 *      <li>if a problem is detected on a file , a decoration is added on the file, as well as on the project.</li>
 *      <li>if a problem is detected on a file in a subdirectory, a decoration is added on the file, as well as on the parent project.</li>
 *  </ul>
 */
public class FesaErrorDecorator implements ILightweightLabelDecorator {
    private final static Logger LOGGER = Logger.getLogger(FesaErrorDecorator.class);

    public static final String TOP_RIGHT = "TOP_RIGHT";
    public static final String TOP_LEFT = "TOP_LEFT";
    public static final String BOTTOM_RIGHT = "BOTTOM_RIGHT";
    public static final String BOTTOM_LEFT = "BOTTOM_LEFT";
    public static final String UNDERLAY = "UNDERLAY";

    private int quadrant;
    private ImageDescriptor descriptor;

    @Override
    public void decorate(Object element, IDecoration decoration) {
	if (!(element instanceof IResource)) {
	    // we do not care about anything else than a IFile or IProject
	    return;
	}
	final IResource resource = (IResource) element;
	// Projects are decorated only when open, accessible and carrying one of the two FESA natures;
	// other projects and folders get no overlay.
	if (element instanceof IProject) {
	    try {
		final IProject project = (IProject) element;
		if (!project.isOpen() || !project.isAccessible()) {
		    // do not consider non-open or non-accessible projects.
		    return;
		}
		if (project.hasNature("cern.fesa.plugin.core.fesaClassProjectNature") || (project.hasNature("cern.fesa.plugin.core.fesaDeployProjectNature"))) {
		    if (getMarker(resource) != null) {
			placeErrorMarker(decoration);
		    }
		    return;
		}
	    } catch (CoreException e) {
		LOGGER.error(e.getMessage());
	    }

	} else if (element instanceof IFile) {
	    // if there are markers on the file we do need to place a marker there.
	    if (getMarker(resource) != null) {
		placeErrorMarker(decoration);
	    }
	}
    }

    @Override
    public void addListener(ILabelProviderListener listener) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isLabelProperty(Object element, String property) {
	// Returning false tells viewers that no property change affects this decoration.
	return false;
    }

    @Override
    public void removeListener(ILabelProviderListener listener) {
    }

    private IMarker[] getMarker(IResource resource) {
	IMarker[] markers = null;
	try {
	    // Subtypes are included, and infinite depth makes a problem on any nested file also flag
	    // its project.
	    markers = resource.findMarkers("cern.fesa.problemmarker", true, IResource.DEPTH_INFINITE);
	} catch (CoreException e) {
	    LOGGER.error(e.getMessage(), e);
	    return null;
	}

	// An empty result and a lookup failure both become null, so callers only test for null.
	if (markers != null && markers.length != 0) { return markers; }
	return null;
    }

    private void placeErrorMarker(IDecoration decoration) {
	// The fields are overwritten on every call; the overlay is always the shared error image in
	// the bottom-left corner.
	final ImageDescriptor dsc = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_DEC_FIELD_ERROR");
	this.descriptor = dsc;
	this.quadrant = IDecoration.BOTTOM_LEFT;
	decoration.addOverlay(descriptor, quadrant);
    }
}
