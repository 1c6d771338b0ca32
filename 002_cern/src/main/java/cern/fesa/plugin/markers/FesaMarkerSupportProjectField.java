/*
 * Supplies a marker view column showing the name of the project that owns each marker's resource.
 */
package cern.fesa.plugin.markers;

import org.eclipse.ui.views.markers.MarkerField;
import org.eclipse.ui.views.markers.MarkerItem;

public class FesaMarkerSupportProjectField extends MarkerField {
	public static String ID = "cern.fesa.plugin.markers.fesaMarkerSupportProject"; //$NON-NLS-1$

	@Override
	public String getValue(MarkerItem item) {
		// A null item gives an empty cell.
		if (item != null)
			return item.getMarker().getResource().getProject().getName();
		return "";
	}
}
