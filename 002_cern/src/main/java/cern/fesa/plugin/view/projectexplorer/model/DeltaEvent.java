package cern.fesa.plugin.view.projectexplorer.model;

import java.util.EventObject;

/**
 * A change of the project explorer's model: the object added to or removed from the view.
 */
public class DeltaEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public DeltaEvent(Object actedUpon) {
		super(actedUpon);
	}
}
