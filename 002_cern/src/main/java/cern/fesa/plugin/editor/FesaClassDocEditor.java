/*
 * Editor for class documentation files; it seeds the shared working model with an empty
 * FesaClassDoc and keeps the parent's actions for a valid document.
 */
package cern.fesa.plugin.editor;

import cern.fesa.model.entity.FesaClassDoc;

public class FesaClassDocEditor extends FesaEditor {

	public FesaClassDocEditor() {
		super();
		tmpFesaModel = new FesaClassDoc();
		id = ID;
		
		
	}

	/**  
	 * ({@inheritDoc})
	 */
	protected void actionsIfValid(){
		super.actionsIfValid();
				
		
	}
	
	public static String ID = "cern.fesa.plugin.editors.fesaClassDocEditor";



}
