/*
 * An Eclipse preference page that sets three text colors for the FESA XML design view, either one
 * at a time through color selectors or through preset buttons. On OK it writes the colors to the
 * plug-in's preference store and to the shared FesaConfigurator. The three RGB fields are the
 * working copy: createContents seeds them from the configurator, each selector listener and preset
 * overwrites them, and performOk reads only them. init must run before performOk, because it
 * supplies the store. When the check box is set, performOk then saves, closes and reopens open
 * editors so they show the new colors; otherwise it prints a reminder to the console.
 */
package cern.fesa.plugin.preference;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.editor.FesaClassDocEditor;
import cern.fesa.plugin.editor.FesaClassEditor;
import cern.fesa.plugin.editor.FesaDeployUnitEditor;
import cern.fesa.plugin.editor.FesaInstantiationEditor;
import cern.fesa.plugin.popup.ExceptionDialog;
import cern.fesa.plugin.view.FesaConsoleView;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * The preferences page for the XML editor in the FESA plug-in.
 * 
 * @see FesaPluginValidationPreferencesPage
 */
public class FesaPluginXMLEditorPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {
    /**
     * The logger for this class.
     */
    private static final Logger LOGGER = Logger.getLogger(FesaPluginXMLEditorPreferencesPage.class);

    /**
     * Set in init; performOk writes nine int channels here, three per color, and then saves.
     */
    private ScopedPreferenceStore preferences;

    /**
     * The button created by the matching ColorSelector, kept so it can be placed with absolute
     * bounds.
     */
    private Button selectTextColorDesignViewContent;
    /**
     * Working copy of the main design view text color. The first selector's listener, every preset
     * and performDefaults write it, and performOk reads it.
     */
    RGB textColorDesignViewContent;
    ColorSelector colorSelector;

    private Button selectTextColorDesignViewContentDefault;
    /**
     * Working copy of the default-content color, paired with colorSelector1 in the same way.
     */
    RGB textColorDesignViewContentDefault;
    ColorSelector colorSelector1;

    private Button selectTextColorDesignViewContentEditable;
    /**
     * Working copy of the editable-content color, paired with colorSelector2.
     */
    RGB textColorDesignViewContentEditable;
    ColorSelector colorSelector2;

    /**
     * Each preset overwrites all three working colors and the three selectors that display them.
     */
    private Button presetAllBlack;
    private Button presetOceanBlue;
    private Button presetRainbow;
    private Button presetDefault;
    /**
     * Not read from or written to the store, so it starts cleared every time the page is built.
     */
    private Button closeOpenAllEditors;

    /**
     * Constructs the content structures in the XML editor preferences page.
     * 
     * @return the SWT composite which contains the complete preference page for the XML editor of the FESA plug-in.
     * @see PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    protected Control createContents(Composite parent) {
        // No layout is set on this composite, so each child is positioned by setBounds in pixels.
        // Moving or resizing one widget means adjusting its neighbours by hand.
        Composite entryTable = new Composite(parent, SWT.NONE);
        // The colors currently in use are read from the live configurator each time the page is
        // built, not from the preference store.
        FesaConfigurator cfg = FesaPluginConfigurator.getDefault().getFesaConfigurator();

        /*
         * Copy the current values
         */
        textColorDesignViewContent = new RGB(cfg.getXMLEditorDesignViewTextColorContent_red(), cfg
                .getXMLEditorDesignViewTextColorContent_green(), cfg.getXMLEditorDesignViewTextColorContent_blue());
        // These working RGB objects are separate from the ones handed to the selectors below. The
        // presets change their channels in place without affecting what a selector holds.
        textColorDesignViewContentDefault = new RGB(cfg.getXMLEditorDesignViewTextColorDefaultContent_red(), cfg
                .getXMLEditorDesignViewTextColorDefaultContent_green(), cfg
                .getXMLEditorDesignViewTextColorDefaultContent_blue());
        textColorDesignViewContentEditable = new RGB(cfg.getXMLEditorDesignViewTextColorContentEditable_red(), cfg
                .getXMLEditorDesignViewTextColorContentEditable_green(), cfg
                .getXMLEditorDesignViewTextColorContentEditable_blue());

        Label lblDesignEditorText = new Label(entryTable, SWT.NONE);
        lblDesignEditorText.setBounds(10, 38, 225, 17);
        lblDesignEditorText.setText("Design Editor Text Color");

        colorSelector = new ColorSelector(entryTable);
        selectTextColorDesignViewContent = colorSelector.getButton();
        // The label spans y 38 to 55 and the button spans y 26 to 55, so their bottom edges line
        // up. The other two rows repeat this with a 40 pixel step.
        selectTextColorDesignViewContent.setBounds(238, 26, 88, 29);
        RGB rgb = new RGB(cfg.getXMLEditorDesignViewTextColorContent_red(), cfg
                .getXMLEditorDesignViewTextColorContent_green(), cfg.getXMLEditorDesignViewTextColorContent_blue());
        colorSelector.setColorValue(rgb);
        // ColorSelector registers its own click handling when it is built, and that handling opens
        // the color dialog. By the time this listener runs, getColorValue gives the color picked,
        // or the old one if the dialog was cancelled.
        colorSelector.getButton().addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                textColorDesignViewContent = colorSelector.getColorValue();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                // nothing
            }
        });

        Label lblDesignEditorText1 = new Label(entryTable, SWT.NONE);
        lblDesignEditorText1.setBounds(10, 78, 225, 17);
        lblDesignEditorText1.setText("Default Design Editor Text Color");

        colorSelector1 = new ColorSelector(entryTable);
        selectTextColorDesignViewContentDefault = colorSelector1.getButton();
        selectTextColorDesignViewContentDefault.setBounds(238, 66, 88, 29);
        RGB default_rgb = new RGB(cfg.getXMLEditorDesignViewTextColorDefaultContent_red(), cfg
                .getXMLEditorDesignViewTextColorDefaultContent_green(), cfg
                .getXMLEditorDesignViewTextColorDefaultContent_blue());
        colorSelector1.setColorValue(default_rgb);
        // Same pattern as the first selector, feeding the default-content working color.
        colorSelector1.getButton().addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                textColorDesignViewContentDefault = colorSelector1.getColorValue();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                // nothing
            }
        });

        Label lblDesignEditorText2 = new Label(entryTable, SWT.NONE);
        lblDesignEditorText2.setBounds(10, 118, 225, 17);
        lblDesignEditorText2.setText("Design Editor Text Color (editable)");

        colorSelector2 = new ColorSelector(entryTable);
        selectTextColorDesignViewContentEditable = colorSelector2.getButton();
        selectTextColorDesignViewContentEditable.setBounds(238, 106, 88, 29);
        RGB editable_rgb = new RGB(cfg.getXMLEditorDesignViewTextColorContentEditable_red(), cfg
                .getXMLEditorDesignViewTextColorContentEditable_green(), cfg
                .getXMLEditorDesignViewTextColorContentEditable_blue());
        colorSelector2.setColorValue(editable_rgb);
        // Same pattern again, feeding the editable working color.
        colorSelector2.getButton().addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                textColorDesignViewContentEditable = colorSelector2.getColorValue();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                // nothing
            }
        });

        Label lblPredefinedColorSchema = new Label(entryTable, SWT.NONE);
        lblPredefinedColorSchema.setBounds(10, 178, 184, 17);
        lblPredefinedColorSchema.setText("Pre-defined Color Schema");
        presetAllBlack = new Button(entryTable, SWT.NONE);
        presetAllBlack.setBounds(10, 201, 88, 29);
        presetAllBlack.setText("All Black");
        presetAllBlack.addSelectionListener(new SelectionListener() {			
			public void widgetSelected(SelectionEvent e) {
				// The field and the selector must both change. performOk reads only the fields,
				// and the selectors only display the color.
				textColorDesignViewContent.red = textColorDesignViewContent.green = textColorDesignViewContent.blue = 0;
		    	textColorDesignViewContentDefault.red = textColorDesignViewContentDefault.green = textColorDesignViewContentDefault.blue = 0;
		    	textColorDesignViewContentEditable.red = textColorDesignViewContentEditable.green = textColorDesignViewContentEditable.blue = 0;
		    	// Fresh RGB instances are used, so later in-place edits of the working fields do
		    	// not reach the selector's stored value.
		    	colorSelector.setColorValue(new RGB(0,0,0));
		    	colorSelector1.setColorValue(new RGB(0,0,0));
		    	colorSelector2.setColorValue(new RGB(0,0,0));				
			}	
			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing
			}
		});

    	presetOceanBlue = new Button(entryTable, SWT.NONE);
        presetOceanBlue.setBounds(116, 201, 88, 29);
        presetOceanBlue.setText("Ocean Blue");
        presetOceanBlue.addSelectionListener(new SelectionListener() {
        	public void widgetSelected(SelectionEvent e) {
		    	// Ocean Blue sets main (24,116,205), default (0,206,209) and editable (0,0,128).
		    	// The selectors below receive the same triples, so the display matches what would
		    	// be saved.
		    	textColorDesignViewContent.red = 24;
		    	textColorDesignViewContent.green = 116;
		    	textColorDesignViewContent.blue = 205;
		    	textColorDesignViewContentDefault.red = 0;
		    	textColorDesignViewContentDefault.green = 206;
		    	textColorDesignViewContentDefault.blue = 209;
		    	textColorDesignViewContentEditable.red = 0;
		    	textColorDesignViewContentEditable.green = 0;
		    	textColorDesignViewContentEditable.blue = 128;
		    	colorSelector.setColorValue(new RGB(24,116,205));
		    	colorSelector1.setColorValue(new RGB(0,206,209));
		    	colorSelector2.setColorValue(new RGB(0, 0, 128));
        	}
			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing
			}
		});

        presetRainbow = new Button(entryTable, SWT.NONE);
        presetRainbow.setBounds(116, 236, 88, 29);
        presetRainbow.setText("Rainbow");
        presetRainbow.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
		    	// Rainbow sets main (205,205,0), default (238,118,33) and editable (205,79,57),
		    	// mirrored into the selectors below.
		    	textColorDesignViewContent.red = 205;
		    	textColorDesignViewContent.green = 205;
		    	textColorDesignViewContent.blue = 0;
		    	textColorDesignViewContentDefault.red = 238;
		    	textColorDesignViewContentDefault.green = 118;
		    	textColorDesignViewContentDefault.blue = 33;
		    	textColorDesignViewContentEditable.red = 205;
		    	textColorDesignViewContentEditable.green = 79;
		    	textColorDesignViewContentEditable.blue = 57;
		    	colorSelector.setColorValue(new RGB(205,205,0));
		    	colorSelector1.setColorValue(new RGB(238,118,33));
		    	colorSelector2.setColorValue(new RGB(205, 79,57));
        	}
			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing
			}
		});

        presetDefault = new Button(entryTable, SWT.NONE);
        presetDefault.setBounds(10, 236, 88, 29);
        presetDefault.setText("Default");
        presetDefault.addSelectionListener(new SelectionListener() {
        	public void widgetSelected(SelectionEvent e) {
        		// This shares performDefaults with the page's standard Restore Defaults button, so
        		// both give the same colors.
        		performDefaults();
        	}
			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing
			}
		});
        
        // performOk reads this after saving to decide whether to cycle the open editors.
        closeOpenAllEditors = new Button(entryTable, SWT.CHECK);
        closeOpenAllEditors.setBounds(10, 283, 301, 22);
        closeOpenAllEditors.setText("Automatically close and open all editors");

        return entryTable;
    }

    /**
     * Initializes the preference page for the workbench.
     */
    public void init(IWorkbench workbench) {
        // The page depends on the plug-in store being a ScopedPreferenceStore, because it needs
        // save(). Any other store type fails here with a ClassCastException.
        this.preferences = (ScopedPreferenceStore) FesaPluginConfigurator.getDefault().getPreferenceStore();
    }

    /**
     * Resets to the default settings.
     */
    protected void performDefaults() {
    	/*
    	 * fill dialog completely with default values
    	 */
    	colorSelector.setColorValue(new RGB(0, 0, 0));
     	// Defaults are black for the main and editable colors and (130,170,150) for the default
     	// content. The selectors are set first, then the working fields below.
     	colorSelector1.setColorValue(new RGB(130, 170, 150));
     	colorSelector2.setColorValue(new RGB(0, 0, 0));
    	
		/*
		 * copy values
		 */
    	textColorDesignViewContent.red = textColorDesignViewContent.green = textColorDesignViewContent.blue = 0;
    	// Channels are changed in place, so the working RGB objects stay the same instances that
    	// the preset listeners also modify.
    	textColorDesignViewContentDefault.red = 130;
    	textColorDesignViewContentDefault.green = 170;
    	textColorDesignViewContentDefault.blue = 150;
    	textColorDesignViewContentEditable.red = textColorDesignViewContentEditable.green = textColorDesignViewContentEditable.blue = 0;
    }

    /**
     * Saves the new settings and returns <code>true</code> indicating the save.
     * 
     * @return <code>true</code> always.
     * @see PreferencePage#performOk()
     */
    @Override
    public boolean performOk() {
        // Each color goes to two places: the store keeps it for later sessions, and the live
        // configurator passes it on to editors opened from now on.
        preferences.setValue(FesaPluginConstants.XML_EDITOR_COLOR_CONTENT_R, textColorDesignViewContent.red);
        preferences.setValue(FesaPluginConstants.XML_EDITOR_COLOR_CONTENT_G, textColorDesignViewContent.green);
        preferences.setValue(FesaPluginConstants.XML_EDITOR_COLOR_CONTENT_B, textColorDesignViewContent.blue);
		FesaPluginConfigurator.getDefault().getFesaConfigurator().setXMLEditorDesignViewTextColorContent(
				textColorDesignViewContent.red, textColorDesignViewContent.green, textColorDesignViewContent.blue);
		
		
        preferences.setValue(FesaPluginConstants.XML_EDITOR_COLOR_DEFAULT_R, textColorDesignViewContentDefault.red);
        preferences.setValue(FesaPluginConstants.XML_EDITOR_COLOR_DEFAULT_G, textColorDesignViewContentDefault.green);
        preferences.setValue(FesaPluginConstants.XML_EDITOR_COLOR_DEFAULT_B, textColorDesignViewContentDefault.blue);
		FesaPluginConfigurator.getDefault().getFesaConfigurator().setXMLEditorDesignViewTextColorDefaultContent(
				textColorDesignViewContentDefault.red, textColorDesignViewContentDefault.green,
				textColorDesignViewContentDefault.blue);
		
		
        preferences.setValue(FesaPluginConstants.XML_EDITOR_COLOR_EDITABLE_R, textColorDesignViewContentEditable.red);
        preferences.setValue(FesaPluginConstants.XML_EDITOR_COLOR_EDITABLE_G, textColorDesignViewContentEditable.green);
        preferences.setValue(FesaPluginConstants.XML_EDITOR_COLOR_EDITABLE_B, textColorDesignViewContentEditable.blue);
		FesaPluginConfigurator.getDefault().getFesaConfigurator().setXMLEditorDesignViewTextColorContentEditable(
				textColorDesignViewContentEditable.red, textColorDesignViewContentEditable.green,
				textColorDesignViewContentEditable.blue);		
		
        // A failed save is logged and shown, but the method still returns true. The page then
        // closes with the configurator already holding the new colors.
        try {
            this.preferences.save();
        } catch (IOException e) {
            LOGGER.error(e.getMessage());
            ExceptionDialog.openException(e);
        }
        
        // This runs after the configurator was updated, so editors reopened here pick up the new
        // colors.
        if(closeOpenAllEditors.getSelection()) {
        	closeAndOpenEditors();
        } else {
            FesaConsoleView.getDefault().println("To apply the text color changes re-open the editor(s).");
        }
        return true;
    }

    private void closeAndOpenEditors() {
    	// With no active window, nothing is closed or reopened, and the console reminder is not
    	// printed either.
    	if(PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
    		IWorkbenchPage pages[] = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages();
    		for(IWorkbenchPage page : pages) {
    			// Editors of every page of the active window are handled, one reference at a time.
    			IEditorReference[] references = page.getEditorReferences();
    			for(IEditorReference r : references) {
    				IFile file = null;
    				try {
    					// file stays null if the input cannot be restored or is not a workspace
    					// file. That editor is then closed and not reopened.
    					IEditorInput input = r.getEditorInput();
    					if(input instanceof IFileEditorInput) {
    						file = ((IFileEditorInput)input).getFile();
    					}
    				} catch (PartInitException e1) {
    					LOGGER.error(e1.getMessage());
    				}

    				// With confirm set to true, saveEditor asks the user before saving.
    				// closeEditor below is also called with save set to true.
    				if(r.isDirty()) {
    					/*
    					 * Try to save editor before closing.
    					 */
    					page.saveEditor(r.getEditor(false), true);
    				}
    				page.closeEditor(r.getEditor(false), true);
    				// Only editors with one of the four FESA editor IDs are reopened. For example,
    				// a plain text editor on a workspace file is closed and stays closed.
    				if(file != null) {
    					// Each file is reopened under the same editor ID it had before, so it
    					// returns in the same kind of editor.
    					if(r.getId().equals(FesaClassEditor.ID)){
    						try {
    							page.openEditor(new FileEditorInput(file), FesaClassEditor.ID);
    						} catch (PartInitException e) {
    							LOGGER.error(e.getMessage());
    						}
    					} else if(r.getId().equals(FesaDeployUnitEditor.ID)){
    						try {
    							page.openEditor(new FileEditorInput(file), FesaDeployUnitEditor.ID);
    						} catch (PartInitException e) {
    							LOGGER.error(e.getMessage());
    						}
    					} else if(r.getId().equals(FesaInstantiationEditor.ID)){
    						try {
    							page.openEditor(new FileEditorInput(file), FesaInstantiationEditor.ID);
    						} catch (PartInitException e) {
    							LOGGER.error(e.getMessage());
    						}
    					} else if(r.getId().equals(FesaClassDocEditor.ID)){
    						try {
    							page.openEditor(new FileEditorInput(file), FesaClassDocEditor.ID);
    						} catch (PartInitException e) {
    							LOGGER.error(e.getMessage());
    						}
    					}
    				}
    			}
    		}
    	}
	}
}
