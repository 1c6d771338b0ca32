/*
 * Offers a radio button per class template for the chosen FESA version, plus an "Other..." button
 * that picks a template file from disk, and holds the current choice in currentSelection for
 * getTemplate. setFesaVersion, createControl and enableButtons(true) all rebuild the buttons
 * through redrawButtons. redrawButtons does nothing while no version is set, so the buttons appear
 * only after setFesaVersion. Template buttons update the choice through mouseDown, using the index
 * stored in each button's data.
 */
package cern.fesa.plugin.pages;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.IFesaClassManagement;
import cern.fesa.model.entity.FesaClassTemplate;
import cern.fesa.model.exception.FesaException;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.popup.ExceptionDialog;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;

public class FesaSelectionTemplateWizardPage extends WizardPage implements MouseListener {

	private final static Logger LOGGER = Logger.getLogger(FesaSelectionTemplateWizardPage.class);
	/**
	 * Returned by getTemplate. Each rebuild sets it to the first template, a click or a file pick
	 * replaces it, and disabling the buttons sets it to null.
	 */
	private FesaClassTemplate currentSelection = null;
	private FesaClassTemplate[] templates;
	private Composite buttonsPanel;
	private Button openButton;
	/**
	 * While this is null or empty, redrawButtons only logs and builds no buttons.
	 */
	private String fesaVersion;

	public FesaSelectionTemplateWizardPage() {
		super(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_DESIGN_TEMPLATE_TITLE));
		setTitle(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_DESIGN_TEMPLATE_TITLE));
		setDescription(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_DESIGN_TEMPLATE_DESCRIPTION));

	}

	public void createControl(final Composite parent) {

		buttonsPanel = new Composite(parent, SWT.NONE);
		RowLayout layout = new RowLayout();
		layout.type = SWT.VERTICAL;
		layout.marginLeft = 50;
		layout.marginRight = 50;
		layout.marginTop = 20;
		layout.marginBottom = 50;
		layout.spacing = 20;
		buttonsPanel.setLayout(layout);
		setControl(buttonsPanel);
		try {
			// Before setFesaVersion has run this builds nothing, so the panel stays empty.
			redrawButtons();
		} catch (FesaException e) {
			LOGGER.error(e.getMessage());
			ExceptionDialog.openException(e);
		}

	}

	public void mouseDoubleClick(final MouseEvent e) {

	}

	/**
	 * Disposes the old buttons, then loads the templates for fesaVersion. It adds one radio per
	 * template and the "Other..." radio, then selects the first template.
	 */
	private void redrawButtons() throws FesaException {
		final IFesaClassManagement management = FesaConfigurator.getInstance().getClassManagement();
		if (!(fesaVersion == null) && !(fesaVersion.equals(""))) {
			for (Control c : buttonsPanel.getChildren()) {
				c.dispose();
			}
			templates = management.getFESAClassTemplates(fesaVersion);
			if (!(buttonsPanel.getChildren().length > 0)) {

				for (int i = 0; i < templates.length; i++) {
					Button button = new Button(buttonsPanel, SWT.RADIO);
					button.setText(templates[i].getTemplateName());
					button.addMouseListener(this);
					// mouseDown casts this index back into the templates array, so it must match
					// the array position.
					button.setData(new Integer(i));
					button.setToolTipText(templates[i].getDescription());
					button.pack();

					// Pre-selecting the first radio matches the currentSelection = templates[0]
					// assignment below.
					if (i == 0)
						button.setSelection(true);

				}

				// This button carries no Integer data, so mouseDown skips it and only the
				// selection listener handles it.
				openButton = new Button(buttonsPanel, SWT.RADIO);
				openButton.setText("Other...");
				openButton.setToolTipText("Choose Template...");
				openButton.pack();

				openButton.addSelectionListener(new SelectionAdapter() {

					public void widgetSelected(final SelectionEvent event) {
						// A radio also fires widgetSelected when it is deselected, so the dialog
						// opens only when this button becomes selected.
						if (openButton.getSelection()) {
							final FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
							String[] extensions = { "*.xml", "*.design" };
							dialog.setFilterExtensions(extensions);
							String filename = dialog.open();
							// If the dialog is cancelled, filename is null and the previous
							// selection stays.
							if (filename != null) {
								// Splits at the last separator; for example, "/a/b/t.design" gives
								// name "t.design", path "/a/b" and template name "t", with an
								// empty description.
								int index = filename.lastIndexOf(File.separator);
								String name = filename.substring(index + 1, filename.length());
								String path = filename.substring(0, index);
								final FesaClassTemplate chosen = new FesaClassTemplate(name.substring(0,
										name.lastIndexOf(".")), "", path, name);
								currentSelection = chosen;
							}

						}

					}
				});

			}
			// Runs after every rebuild, so a template picked earlier is replaced by the first
			// template. With no templates, the old value stays.
			if (templates.length > 0)
				currentSelection = templates[0];
			this.setPageComplete(true);
			buttonsPanel.layout();
			buttonsPanel.pack();
		} else {
			LOGGER.debug("No fesa version set");
		}
	}

	public void mouseDown(final MouseEvent e) {

		if (e.widget instanceof Button) {
			final Button tmpButton = (Button) e.widget;
			if (tmpButton.getData() instanceof Integer) {
				Integer index = (Integer) tmpButton.getData();
				// For example, a click on the third template button (data 2) selects templates[2].
				currentSelection = templates[index.intValue()];
				setPageComplete(true);
			}
		}

	}

	public void mouseUp(final MouseEvent e) {

	}

	public FesaClassTemplate getTemplate() {

		return currentSelection;
	}

	public void setCurrentSelection(final FesaClassTemplate currentSelection) {
		this.currentSelection = currentSelection;
	}

	/**
	 * Changing the version rebuilds the buttons at once, which discards the earlier choice.
	 */
	public void setFesaVersion(final String fesaVersion) {
		this.fesaVersion = fesaVersion;
		try {
			redrawButtons();
		} catch (FesaException e) {
			LOGGER.error(e.getMessage());
			ExceptionDialog.openException(e);
		}

	}

	/**
	 * Disabling disposes the buttons and clears the selection, so getTemplate returns null
	 * while the page still counts as complete.
	 */
	public void enableButtons(final boolean enable) {
		if (enable == true) {
			try {
				redrawButtons();
			} catch (FesaException e) {
				LOGGER.error(e.getMessage());
				ExceptionDialog.openException(e);
			}
		} else if (enable == false) {
			// This loop casts every child to Button, which holds because redrawButtons only adds
			// buttons to this panel.
			if (!buttonsPanel.isDisposed()) {
				while (buttonsPanel.getChildren().length > 0) {
					((Button) buttonsPanel.getChildren()[0]).dispose();
				}

				buttonsPanel.layout();
			}
			currentSelection = null;
			setPageComplete(true);
		}

	}
}
