/*
 * For each selected project, the project's file system location and the lab's mapping file are
 * passed to a converter, and the file names it returns are collected and logged. If any project
 * fails, that project and every later one are logged as not upgraded and the exception is shown in
 * a dialog. Either way the base handler's execute runs last.
 */
package cern.fesa.plugin.handler;

import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.popup.ExceptionDialog;

import com.renvobex.fesapromotor.FileConverter;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;

/** 
 * This class is used for upgrading a c++ device class from fesa2 to fesa3
 */
public class UpgradeCode2to3 extends  BaseHandler{

	private static final Logger LOGGER = Logger.getLogger(UpgradeCode2to3.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		List<IProject> projects = null;

		// Counts the projects already converted, so the error path can skip them. For example, if
		// the second of three projects throws, the count is 1 and the last two are reported.
		int indexProjInProcess = 0;
		String pathToMappingFile = FesaPluginConfigurator.getDefault().getFesaConfigurator().getLabConfigurator().getMappingFile();
		FileConverter Fc = new FileConverter();
		List<String> filesChanged = new ArrayList<>();

		try{
			projects = retrieveProjects( event );
			for (IProject p : projects) {
				filesChanged.addAll (Fc.updateToFesa3(p.getLocation().toOSString(), pathToMappingFile));
				indexProjInProcess++;
			}

			if(filesChanged.isEmpty()) {
				LOGGER.info("All the files are fesa 3 compatible");
			}else {
				LOGGER.info("These files have been processed:");
				LOGGER.info(filesChanged.toString());
				LOGGER.info("Changes are notified with the tag UPDATEME");
			}


		} catch (Exception e) {
			// A null list means that retrieving the projects itself threw.
			if(projects!=null){
				for (IProject p : projects.subList(indexProjInProcess, projects.size())) {			
					LOGGER.error(p.getName()+": Project was not upgraded to fesa 3");
				}
			}else{
				LOGGER.error("No projects were upgraded to fesa 3");
			}
			ExceptionDialog.openException(e);
		}
		return super.execute(event);
	}
}
