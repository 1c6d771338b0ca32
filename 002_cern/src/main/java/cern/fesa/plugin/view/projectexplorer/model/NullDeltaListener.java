package cern.fesa.plugin.view.projectexplorer.model;

/**
 * The listener of a model object that nothing listens to: it ignores every change.
 */
public class NullDeltaListener implements IDeltaListener {

	private static final NullDeltaListener SOLE_INSTANCE = new NullDeltaListener();

	public static NullDeltaListener getSoleInstance() {
		return SOLE_INSTANCE;
	}

	private NullDeltaListener() {
	}

	public void add(DeltaEvent event) {
	}

	public void remove(DeltaEvent event) {
	}
}
