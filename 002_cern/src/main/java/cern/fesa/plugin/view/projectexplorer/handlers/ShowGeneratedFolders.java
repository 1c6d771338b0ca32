/*
 * Handles the menu toggle for showing the FESA generated directory. It flips the command's toggle
 * state, adds the generated directory to the ignore list or removes it from that list, refreshes
 * the FESA project explorer, and writes the shown state to the plug-in preference store.
 */
package cern.fesa.plugin.view.projectexplorer.handlers;

import cern.fesa.model.constants.FesaConstants;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.view.projectexplorer.FesaProjectExplorer;
import cern.fesa.plugin.view.projectexplorer.utils.FesaWorkspaceUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler for the "FESA Generated" action, located in the Project Explorer's Menu
 *
 */
public class ShowGeneratedFolders extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// This holds the toggle state before flipping, so the new, shown state is !oldValue.
		boolean oldValue = HandlerUtil.toggleCommandState(event.getCommand());

		// sync internal state
		if (!oldValue) {
			// A new state of true (old false) shows the directory by taking
			// FESA_GENERATED_DIRECTORY off the ignore list. A new state of false puts it back, so
			// ignored always means hidden.
			FesaWorkspaceUtils.removeFromIgnoredDirectories(FesaConstants.FESA_GENERATED_DIRECTORY);
		} else if (oldValue) {
			FesaWorkspaceUtils.addToIgnoredDirectories(FesaConstants.FESA_GENERATED_DIRECTORY);
		}
		FesaProjectExplorer.update();

		// persist state
		IPreferenceStore preferences = FesaPluginConfigurator.getDefault().getPreferenceStore();
		// The preference records the shown state, which is the inverse of whether the directory is
		// on the ignore list.
		preferences.setValue(FesaPluginConstants.FESA_WORKSPACE_SHOW_GENERATED_FOLDERS, !oldValue);

		return null;
	}

}
