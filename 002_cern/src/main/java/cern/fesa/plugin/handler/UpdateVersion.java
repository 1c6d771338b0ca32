package cern.fesa.plugin.handler;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.Version;
import cern.fesa.model.VersionRegistry;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.model.entity.FesaModel;
import cern.fesa.model.exception.FesaException;
import cern.fesa.plugin.core.FesaDocument;
import cern.fesa.plugin.editor.FesaEditor;
import cern.fesa.plugin.popup.ExceptionDialog;
import cern.fesa.plugin.wizard.update.UpdateVersionWizard;
import cern.fesa.utils.FesaUtils;
import cern.fesa.utils.ServiceLocator;
import cern.fesa.utils.xml.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler class for updating FESA version
 *
 */
public class UpdateVersion extends BaseHandler
{
	private static final Logger LOGGER = Logger.getLogger(UpdateVersion.class);

	/**
	 * Update version of the model
	 */
	private void updateVersion(ExecutionEvent event, FesaDocument document, String version, VersionRegistry vr)
			throws Exception 
	{
		// Both the editor path and the file path read this file, so a document without a file
		// fails here before anything is changed.
		String docName = document.getFile().getName();

		FesaEditor editor = retrieveDocumentEditor(event, document);
		// Refuse to continue if the editor has unsaved changes
		if (!ensureDocumentSaved(editor, document))
		{
			LOGGER.info(docName + " update version cancelled. Please save the document first.");
		} 
		else
		{
			String pathToCurrentDocument = document.getFile().getFullPath().toOSString();

			FesaModel m = document.getModel();
			Version oldVersion = new Version(m.getFesaVersion());
			Version newVersion = new Version(version);

			LOGGER.info("Update FESA version of " + document.getModel().getName() + " from " + oldVersion + " to " + newVersion);

			// Set the version and schema
			m.setFesaVersion(version);			
			// The schema is looked up for the target version and the model's own class, so version
			// and schema are written out together.
			m.setSchema(vr.getXSDSchema(version, m.getClass()));

			// An open editor receives the new content through its buffer; without one, the XML is
			// written straight to the file on disk.
			if(editor!=null){

				editor.flushAndReveal(m.getXmlContent());
			}else{

				XmlUtils.writeXMLDocument(m.getXmlContent(), document.getFile().getLocation().toFile());

			}

			// Proceed with the update of the document
			if (m instanceof FesaClass || m instanceof FesaDeployUnit)
			{
				// Class sources are migrated between the old and the new FESA version first
				if (m instanceof FesaClass)
				{
					migrateClass(document.getFile().getProject().getLocation().toFile(), oldVersion, newVersion);
				}
				// Source code synchronization is needed only for classes and deploy unit
				if (m.validate().size() == 0)
				{
					LOGGER.info("Run code synchronization for " + m.getName());
					SynchronizeSourceCode synchronizer = new SynchronizeSourceCode();
					synchronizer.synchronize(event, document);
					// Blocks until the synchronization job ends, so instance documents are only
					// migrated after the source code matches the new version.
					synchronizer.getCurrentJob().join();
					System.err.println("code sync done");
				}
				else
				{
					LOGGER.trace(docName + " is invalid. No code synchronization performed.");
				} 

				// Validation runs again after synchronization, so instances are migrated only if
				// the deploy unit is still valid at this point.
				if (m instanceof FesaDeployUnit && m.validate().size() == 0)
				{
					// Migrate related instance(s)
					// There can be various instance documents
					for (FesaDocument i : retrieveInstanceDocuments(document))
					{
						try
						{
							// Reassigned so the catch below reports the instance that failed
							// rather than the deploy unit.
							pathToCurrentDocument = i.getFile().getFullPath().toOSString();
							LOGGER.info("Update FESA version of " + i.getFile().getName() + " in " + i.getFile().getFullPath().toOSString());
							// Update version of the instance depending on the deploy unit documents
							updateVersion(event, i, version, vr);
						}
						catch (NoSuchElementException e)
						{
							// Only NoSuchElementException is absorbed per instance; any other
							// exception ends this loop and the caller's document loop.
							LOGGER.error("Error during update of " + pathToCurrentDocument + " ( " + e.getMessage() + " )");
						}
					}
				}
				else
				{
					LOGGER.trace(docName + " is invalid. No update of instance documents performed.");
				}
			}

			LOGGER.info(docName + " was updated to version " + version);
		}

	}

	/**
	 * Execute the external script that migrate the class from one FESA version to another one
	 * 
	 * @param reverse The script is executed in reverse mode if this parameter is set to true 
	 */
	private void migrate(File directory, String migrationScriptName, boolean reverse) throws IOException, InterruptedException,
	FesaException
	{
		String toolsPath = FesaConfigurator.getInstance().getLabConfigurator().getFesaToolsPath();
		String migrationScript = toolsPath + "/migration/" + migrationScriptName;
		// Example: with reverse set, the command is the tools path plus
		// "/migration/RDA3Migration.py reverse", run in the given directory.
		String command = migrationScript;
		if (reverse)
		{
			command += " reverse";
		}
		LOGGER.info("Executing: " + command);
		LOGGER.info("In directory: " + directory);
		FesaUtils.launchProcess(command, directory);
	}

	/**
	 * Check if the FESA classes need a migration of the sources between the old version and the new one
	 * 
	 * @param oldVersion One FESA version (base version, from which we migrate the source code)
	 * @param newVersion Another FESA Version (target version, to which we migrate the source code)
	 */
	private void migrateClass(File directory, Version oldVersion, Version newVersion) throws IOException, InterruptedException,
	FesaException
	{
		Version v2_0_0 = new Version("2.0.0");
		Version v2_1_0 = new Version("2.1.0");

		// Check if some migration scripts need to be run
		if (newVersion.greaterThan(oldVersion))
		{
			// Upgrade from below 2.0.0 to 2.0.0 or later
			if (oldVersion.lowerThan(v2_0_0) && newVersion.greaterOrEqual(v2_0_0))
			{
				LOGGER.info("Migrating FESA class from version " + oldVersion.toString() + " to version 2.0.0 " + "(forward migration)");
				migrate(directory, "RDA3Migration.py", false);
			}
			// Potential upgrades from 2.0.0 
			if (oldVersion.lowerThan(v2_1_0) && newVersion.greaterOrEqual(v2_1_0))
			{
				LOGGER.info("Migrating FESA class from version 2.0.0 to version " + newVersion.toString() + " (forward migration)");
				migrate(directory, "migration2.0-2.1.py", false);
			}
		}
		else if (newVersion.lowerThan(oldVersion))
		{
			// Potential downgrade to 2.0.0 
			if (oldVersion.greaterOrEqual(v2_1_0) && newVersion.lowerThan(v2_1_0))
			{
				LOGGER.info("Migrating FESA class from version " + oldVersion.toString() + " to version 2.0.0 " + "(REVERSE migration)");
				migrate(directory, "migration2.0-2.1.py", true);
			}
			// Downgrade from 2.0.0 to below 2.0.0
			if (oldVersion.greaterOrEqual(v2_0_0) && newVersion.lowerThan(v2_0_0))
			{
				LOGGER.info("Migrating FESA class from version 2.0.0 to version " + newVersion.toString() + " (REVERSE migration)");
				migrate(directory, "RDA3Migration.py", true);
			}
		}
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		// Create the wizard
		UpdateVersionWizard versionPicker = new UpdateVersionWizard();
		WizardDialog wizard = new WizardDialog(HandlerUtil.getActiveShell(event), versionPicker);

		// Left null if retrieving the selection throws, so the catch can tell "nothing retrieved"
		// from a partial run.
		List<FesaDocument> documents = null;
		// Counts fully updated documents, so the catch reports only the failing document and those
		// after it.
		int indexDocInProcess = 0;
		try{
			documents = retrieveDocuments( event );

			// If the wizard is cancelled, no document is touched, and the base handler still runs.
			if (wizard.open() == Window.OK)
			{
				String version = versionPicker.getVersion();
				VersionRegistry vr = (VersionRegistry)ServiceLocator.getService(VersionRegistry.class);
				// The registry is configured for the chosen version once, before any document asks
				// it for a schema.
				vr.configureVersion(version);

				for (FesaDocument d : documents) {
					updateVersion(event, d, version, vr);
					indexDocInProcess++;
				}

			}


		} catch (Exception e) {
			if(documents!=null){
				for (FesaDocument d : documents.subList(indexDocInProcess, documents.size())) {			
					LOGGER.error(d.getFile().getName()+": Document was not updated to the new version", e);
				}
			}else{
				LOGGER.error("No documents were updated to the new version", e);
			}
			ExceptionDialog.openException(e);
		}
		return super.execute(event);
	}
}
