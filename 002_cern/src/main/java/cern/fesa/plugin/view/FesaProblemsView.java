/*
 * Eclipse markers view limited to the marker content named in its constructor.
 */
package cern.fesa.plugin.view;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.views.markers.MarkerSupportView;

/**
 * Problems view showing the FESA markers.
 */

public class FesaProblemsView extends MarkerSupportView {
	public static String ID = "cern.fesa.plugin.views.problemsView";

	
	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
	}
	
	/**
	 * The constructor.
	 */
	public FesaProblemsView() {
		// This string is the ID of the marker content generator, which decides which markers the
		// view lists.
		super("cern.fesa.plugin.markers.fesaMarkerSupport");
	}
}
