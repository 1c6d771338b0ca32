/*
 * Generates deployment-unit source code and its run script in a background job, then refreshes the
 * Eclipse project so the new files appear. Cancellation is checked before generation starts and
 * again before the refresh. Any exception becomes a pop-up status.
 */
package cern.fesa.plugin.job;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.IFesaDeployUnitManagement;
import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.plugin.popup.ExceptionDialog;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.utils.FesaUtils;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class FesaGenerateDeployUnitSourceJob extends Job {

  private FesaDeployUnit fesaDeployUnit;

  private File directory;

  public FesaGenerateDeployUnitSourceJob(FesaDeployUnit fesaDeployUnit, File directory) {

    super("Source code ");

    this.fesaDeployUnit = fesaDeployUnit;

    this.directory = directory;

  }

  @Override
  public IStatus run(IProgressMonitor monitor) {
    monitor.beginTask("Generate deployment-unit source code", 0);
    IStatus s2;
    try {

      // A cancel request made before work starts returns CANCEL_STATUS without generating
      // anything. Because the return is inside the try, monitor.done() is not called on this path.
      if (monitor.isCanceled()) return Status.CANCEL_STATUS;

      IFesaDeployUnitManagement deployUnitMgnt = FesaConfigurator
                .getInstance().getDeployUnitManagement();

      // Generate deployment code

      deployUnitMgnt.generateDeploymentCode(fesaDeployUnit, directory);

      // Generate Run script
      File deployUnitFile = new File(directory.getAbsolutePath()
                + File.separator + fesaDeployUnit.getName()
                + FesaConstants.DEPLOY_EXTENSION);

      // The run script goes to the test directory derived from the deploy-unit file path: for a
      // unit named X this is directory/X plus DEPLOY_EXTENSION.
      deployUnitMgnt.generateDeployRunScript(fesaDeployUnit, FesaUtils
                .getTestDirectory(deployUnitFile));

      // Cancelling here still leaves the generated code and script on disk, but skips the project
      // refresh.
      if (monitor.isCanceled()) return Status.CANCEL_STATUS;
      IFile ifile = FesaPluginUtils.transformFile(deployUnitFile);

      // transformFile may return null. In that case no refresh happens; otherwise the whole
      // project is refreshed to infinite depth.
      if (ifile != null) {
        ifile.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
      }
      monitor.done();
      s2 = Status.OK_STATUS;

    }
    catch (Exception e) {
      monitor.done();
      s2 = ExceptionDialog.createStatusForPopUp(e);
    }
    return s2;
  }

  // Set the job family:
  @Override
  public boolean belongsTo(Object family) {
    // The family matches by reference (==), so only the same String instance that
    // fesaDeployUnit.getName() returns selects this job.
    if (family == fesaDeployUnit.getName()) return true;
    return false;
  }
}
