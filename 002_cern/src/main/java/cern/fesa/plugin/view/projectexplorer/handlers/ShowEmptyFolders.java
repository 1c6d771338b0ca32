/*
 * Handles the menu toggle for showing empty folders. It flips the command's toggle state, passes
 * the new flag to the workspace utilities, refreshes the FESA project explorer, and writes the
 * flag to the plug-in preference store.
 */
package cern.fesa.plugin.view.projectexplorer.handlers;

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
 * Handler for the "Show Empty Folders" action, located in the Project Explorer's Menu
 *
 */
public class ShowEmptyFolders extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The returned value is the toggle state before flipping, so !oldValue is what the menu
		// now shows. For example, a checked entry (true) makes false the value that is set and
		// stored.
		boolean oldValue = HandlerUtil.toggleCommandState(event.getCommand());

		// sync internal state
		FesaWorkspaceUtils.setShowEmptyFolders(!oldValue);
		FesaProjectExplorer.update();

		// persist state
		IPreferenceStore preferences = FesaPluginConfigurator.getDefault().getPreferenceStore();
		// Stores the same new value under FESA_WORKSPACE_SHOW_EMPTY_FOLDERS, so the saved
		// preference matches the flag given to FesaWorkspaceUtils.
		preferences.setValue(FesaPluginConstants.FESA_WORKSPACE_SHOW_EMPTY_FOLDERS, !oldValue);
		return null;
	}

}
