package cern.fesa.plugin.view.projectexplorer.model;

/**
 * This is the FESA view's change listener interface called to process the changes in the view.
 */

public interface IDeltaListener {

	/**
	 * Called for each element the event reports as added to the view.
	 */
	public void add(DeltaEvent event);

	public void remove(DeltaEvent event);
}
