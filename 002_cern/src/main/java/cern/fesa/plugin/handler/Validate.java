/*
 * Validates each selected FESA document in turn and prints a valid or invalid line for it on the
 * plugin console. A document open in an editor must first be saved and is then checked through
 * that editor. Otherwise its model is validated, its XML is written back to the file, and each
 * error becomes a problem marker on that file. execute stops at the first exception, logs every
 * document not yet validated and shows the exception in a dialog.
 */
package cern.fesa.plugin.handler;

import cern.fesa.model.entity.FesaModel;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaRollBackException;
import cern.fesa.model.validation.FesaDocumentError;
import cern.fesa.plugin.core.FesaDocument;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.editor.FesaEditor;
import cern.fesa.plugin.popup.ExceptionDialog;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.view.FesaConsoleView;
import cern.fesa.utils.xml.XmlUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Handler class for validating the document
 *
 */
public class Validate extends BaseHandler
{
	private static final Logger LOGGER = Logger.getLogger(Validate.class);

	/**
	 * Validate a fesa document
	 */
	public boolean validateDocument(ExecutionEvent event, FesaDocument document) throws SAXNotRecognizedException,
			SAXNotSupportedException, FesaException, TransformerException, IOException
	{
		boolean isValid = false;
		String docName = document.getFile().getName();

		// A null editor means the document is not open, so the model branch below validates it
		// directly.
		FesaEditor editor = retrieveDocumentEditor(event, document);
		if (editor != null) 
		{
			// Refuse to continue if the editor has unsaved changes
			if (!ensureDocumentSaved(editor, document))
			{
				LOGGER.info(docName + " validation cancelled.");
				return false;
			} 

			// The recheck inside the rollback handler is not guarded, so an exception it throws
			// goes to the caller.
			try{
				isValid = editor.checkValidDocument();
			}catch(FesaRollBackException e){
				// On a rollback, the XML carried by the exception is flushed into the editor, and
				// the document takes the editor's temporary model before the check runs again.
				editor.flushAndReveal(e.getFesaDocument().getXmlContent());
				document.setModel(editor.getTmpFesaModel());
				isValid = editor.checkValidDocument();
			}catch(FesaException e){
				// Any other FesaException is only logged, and the document counts as invalid.
				LOGGER.error(e.getMessage());
				isValid = false;
			}

		}else{
			FesaModel m = document.getModel();
			IFile f = document.getFile();
			List<FesaDocumentError> errors = m.validate();
			// The file is rewritten from the model even when errors were found.
			XmlUtils.writeXMLDocument(m.getXmlContent(), f.getLocation().toFile());
			isValid = errors.isEmpty();
			{

				try {
					// Existing markers are cleared first, also of a document now valid, so
					// validating again replaces markers instead of piling up duplicates.
					f.deleteMarkers("cern.fesa.problemmarker", true, IResource.DEPTH_INFINITE);
					for(FesaDocumentError err: errors){

						// One marker is created per error. Each has error severity, a message
						// passed through FesaPluginUtils.mapErrorMessage and the file's raw OS
						// path as its location.
						IMarker marker = f.createMarker("cern.fesa.problemmarker");
						Map<String,Object> attributes = new HashMap<String, Object>();
						attributes.put(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
						attributes.put(IMarker.SOURCE_ID, "FESA");
						attributes.put(IMarker.MESSAGE, FesaPluginUtils.mapErrorMessage(err.getMessage()));
						attributes.put(IMarker.LOCATION, f.getRawLocation().toOSString());
						marker.setAttributes(attributes);
					}
				} catch (Exception e) {
					// A marker failure is only logged; the result of the validation stands.
					LOGGER.info("Could not attach error marker to invalid file "+docName);
				}

			}
		}

		// Print status on the console
		if (isValid)
		{
			FesaConsoleView.getDefault().println(FesaPluginConfigurator.getMessage(
					FesaPluginConstants.DOCUMENT_VALID) + ": " + docName);
		}
		else
		{
			FesaConsoleView.getDefault().println(FesaPluginConfigurator.getMessage(
					FesaPluginConstants.DOCUMENT_INVALID) + ": " + docName);
		}
		// execute ignores this result, so an invalid document does not stop the loop.
		return isValid;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		List<FesaDocument> documents = null;

		int indexDocInProcess = 0;

		try{
			documents = retrieveDocuments( event );

			for (FesaDocument d : documents) {
				validateDocument(event, d);
				// Only documents that returned without an exception are counted, so the error path
				// starts its report at the document that threw.
				indexDocInProcess++;
			}
		} catch (Exception e) {
			if(documents!=null){
				for (FesaDocument d : documents.subList(indexDocInProcess, documents.size())) {			
					LOGGER.error(d.getFile().getName()+": Document was not validated");
				}
			}else{
				LOGGER.error("No documents were validated");
			}
			ExceptionDialog.openException(e);
		}
		return super.execute(event);
	}
}
