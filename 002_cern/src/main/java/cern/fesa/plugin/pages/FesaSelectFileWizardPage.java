package cern.fesa.plugin.pages;

import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.dialogs.WizardExportResourcesPage;

/**
 * WizardPage of the FESA-Plugin for the selection of a file.
 * 
 * @see WizardExportResourcesPage
 */
public class FesaSelectFileWizardPage extends WizardExportResourcesPage {

    protected List<String> types;

    /**
     * Constructor.
     * 
     * @param types
     *            allowed file endings
     * @param selection
     *            of the user.
     */
    public FesaSelectFileWizardPage(List<String> types, IStructuredSelection selection) {

        // The page name is empty, and only title and description are shown.
        super("", selection);

        setTitle(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECTION_FILE_TITLE));
        setDescription(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECTION_FILE_DESCRIPTION));
        this.types = types;

    }

    /**
     * 
     * 
     * @return the first selected resource as a file.
     */
    public IFile getSelectedFile() {
        // Requires at least one selected resource, otherwise get(0) throws. Throws
        // ClassCastException if the first resource is not a file.
        return (IFile) (getSelectedResources().get(0));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<String> getTypesToExport() {
        // The list is returned exactly as passed to the constructor.
        return types;
    }

    /**
     * Overridden to do nothing.
     * {@inheritDoc}
     */
    @Override
    protected void createDestinationGroup(Composite parent) {

    }

    /**
     * Overridden to do nothing.
     * {@inheritDoc}
     */
    @Override
    public void handleEvent(Event event) {

    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public boolean isPageComplete() {

        // The page is complete as soon as any resource is selected. This guarantees
        // getSelectedFile has an entry.
        if (getSelectedResources().size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<IResource> getSelectedResources() {
        // Narrows the raw list of the superclass to IResource, hence the unchecked suppression.
        return super.getSelectedResources();
    }
}
