/*
 * Generates test-client source for a FESA class in a background job. run calls generateTestClient
 * with the source and output directories and builds an INFO or ERROR status. It also posts UI work
 * to the SWT display thread: a console line on success and, in every case, a reset of the active
 * shell's cursor. belongsTo lets callers group or find these jobs by the class name.
 */
package cern.fesa.plugin.job;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.IFesaClassManagement;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.exception.FesaException;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.view.FesaConsoleView;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class FesaGenerateClientJob extends Job {
  private static final Logger LOGGER = Logger.getLogger(FesaGenerateClientJob.class);
  private FesaClass fesaClass;
  private File srcDirectory;
  private File outputDirectory;

  public FesaGenerateClientJob(FesaClass fesaClass, File srcDirectory, File outputDirectory) {
    super("Generating client " + fesaClass.getName());
    this.fesaClass = fesaClass;
    this.srcDirectory = srcDirectory;
    this.outputDirectory = outputDirectory;
  }

  @Override
  public IStatus run(IProgressMonitor monitor) {
    IStatus s2 = null;
    monitor.beginTask("generating source code", 0);
    try {
      IFesaClassManagement classMgnt = FesaConfigurator.getInstance().getClassManagement();

      classMgnt.generateTestClient(srcDirectory, fesaClass, outputDirectory);
      // Success is reported as INFO, not OK, and carries the localized completion message so the
      // caller can show it.
      s2 = new Status(IStatus.INFO, "fesa.plugin.ui", FesaPluginConfigurator.getMessage(FesaPluginConstants.SOURCE_CODE_COMPLETED));
      // The console is a UI part, so the write is queued with asyncExec onto the display thread
      // instead of running on the job's worker thread.
      Display.getDefault().asyncExec(new Runnable() {
        @Override
        public void run() {
          FesaConsoleView.getDefault().println(FesaPluginConfigurator.getMessage(FesaPluginConstants.SOURCE_CODE_COMPLETED));
        }
      });
    } catch (FesaException e) {
      s2 = new Status(IStatus.ERROR, "fesa.plugin.ui", IStatus.OK, e.getMessage(), e);
      LOGGER.error(e.getMessage());
    } catch (Exception e) {
      s2 = new Status(IStatus.ERROR, "fesa.plugin.ui", IStatus.OK, e.getMessage(), e);
      LOGGER.error(e.getMessage());
    } finally {
      // Queued on both success and failure, this resets the active shell's cursor to the default.
      // The null check skips the reset when no shell is active at the time it runs.
      Display.getDefault().asyncExec(new Runnable() {
        @Override
        public void run() {
          if (Display.getDefault().getActiveShell() != null) {
            Display.getDefault().getActiveShell().setCursor(null);
          }
        }

      });

    }
    monitor.done();
    return s2;
  }

  // Set the job family:
  @Override
  public boolean belongsTo(Object family) {
    // The family matches only by reference (==). A caller must pass the same String object that
    // fesaClass.getName() returns, because an equal copy gives false.
    if (family == fesaClass.getName()) {
      return true;
    }
    return false;
  }
}
