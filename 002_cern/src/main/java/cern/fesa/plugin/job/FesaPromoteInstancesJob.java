/*
 * Promotes an existing FESA instance file in a FEC to a new instance built from the FEC's current
 * schema. It merges the old content into it and keeps the original as a backup. run loads the
 * instance, renames the file to its backup name, and creates a fresh instance at the original
 * name. It then merges the new file with the backup using PromotionUtil and writes the merged DOM
 * to the target, after which the FEC folder is refreshed. Cancellation is checked before any
 * change and again after the backup exists. Any exception becomes a pop-up status.
 */
package cern.fesa.plugin.job;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.IFesaInstantiationManagement;
import cern.fesa.control.promotion.PromotionUtil;
import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.model.entity.FesaInstantiationClass;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.validation.FesaXSDSchema;
import cern.fesa.plugin.popup.ExceptionDialog;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.utils.GlobalPathSearchUtils;
import cern.fesa.plugin.view.FesaConsoleView;
import cern.fesa.utils.FesaUtils;
import cern.fesa.utils.xml.XmlUtils;

import java.io.File;
import java.io.IOException;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class FesaPromoteInstancesJob extends Job {
  public static Logger LOGGER = Logger.getLogger(FesaPromoteInstancesJob.class);

  private FesaDeployUnit fesaDeployUnit;
  private File fec;
  private File instanceFile;

  public FesaPromoteInstancesJob(FesaDeployUnit fesaDU, File aFec, File theInstanceFile) {
    super("Promoting " + fesaDU.getDeployUnitName());
    fesaDeployUnit = fesaDU;
    fec = aFec;
    instanceFile = theInstanceFile;
  }

  /*
   * Promote the instance file, keeping a backup of the original
   */
  @Override
  public IStatus run(IProgressMonitor monitor) {
    IStatus s2;
    try {
      // A cancel request before work starts leaves the files untouched.
      if (monitor.isCanceled()) return Status.CANCEL_STATUS;
      // Retrieve the management class for the FEC from the configurator
      IFesaInstantiationManagement fesaInstantiationManagement = FesaConfigurator
                .getInstance().getInstantiationManagement();
      String instanceFileName = instanceFile.getName();

      FesaXSDSchema schemaToBeDelivered = null;

      // The instance is looked up by file name inside the FEC. A missing schema stops the job
      // before any file is renamed.
      FesaInstantiationClass instanceToBePromoted = FesaUtils.getInstanceFromFEC(fec, instanceFileName);
      schemaToBeDelivered = instanceToBePromoted.getSchema();
      if (schemaToBeDelivered == null) {
        throw new FesaException(FesaException.INSTANTIATION_MISSING, new String[0]);
      }

      // The backup name is the instance name plus BACKUP_EXTENSION in the FEC folder. For example,
      // inst.xml with BACKUP_EXTENSION .bak gives fec/inst.xml.bak.
      File instanceFileBackup = new File(fec.getAbsolutePath() + File.separator
                + instanceFileName + FesaConstants.BACKUP_EXTENSION);
      // An old backup is deleted first, so the rename has a free target and the backup always
      // holds the file from this run.
      if (instanceFileBackup.exists()) instanceFileBackup.delete();
      // If the rename fails, the job stops before the original file is overwritten.
      boolean renamed = instanceFile.renameTo(instanceFileBackup);
      if (!renamed) {
        throw new IOException("Could not rename " + instanceFile.getAbsolutePath() + " to "
                + instanceFileBackup.getAbsolutePath());
      }

      if (renamed) {
        // The console note is queued on the display thread. Adding the extension to the original
        // name gives the backup's name.
        Display.getDefault().asyncExec(new Runnable() {
          @Override
          public void run() {
            FesaConsoleView.getDefault().println("Original " + instanceFile.getName()
                        + " renamed to " + instanceFile.getName()
                        + FesaConstants.BACKUP_EXTENSION);
          }
        });
      }
      // Cancelling here returns with the original only under its backup name, because the new
      // instance has not been created yet.
      if (monitor.isCanceled()) return Status.CANCEL_STATUS;

      IFolder fecUnderVersionControl = FesaPluginUtils.transformFolder(instanceFile.getParentFile());

      File instantiationSchemaFEC = new File(GlobalPathSearchUtils
                .getDeployXmlFolderFromFEC(fecUnderVersionControl) + File.separator + fec.getName() + FesaConstants.DEPLOY_INSTANCE_SCHEMA_FILENAME);

      // The new instance is created at the original path, using the FEC's instance schema, which
      // is built the same way as when a new instance is created.
      FesaInstantiationClass newInstance = fesaInstantiationManagement.createNewInstance(fesaDeployUnit, instanceFile, instantiationSchemaFEC, fec.getName());

      // targetFile is fec/<original name>, the file that the merged XML overwrites.
      File targetFile = new File(fec.getAbsolutePath() + File.separator + instanceFileName);

      // XMLMerge before promotion
      String xml = PromotionUtil.mergeAndUpdate(instanceFile, instanceFileBackup);
        
      try {
        // If the merged XML cannot be parsed, the error is logged and the job fails; the target
        // then holds the fresh default instance, and the old content stays in the backup.
        newInstance.setXmlContent(XmlUtils.extractDOM(xml));
      } catch (SAXNotRecognizedException | SAXNotSupportedException | TransformerException | IOException e) {
        LOGGER.error(e.getMessage());
        throw e;
      }
      // Writing happens only after the merged XML has parsed, so the target never holds partly
      // parsed content.
      XmlUtils.writeXMLDocument(newInstance.getXmlContent(), targetFile);
      // The refresh makes Eclipse see the new file and the backup.
      fecUnderVersionControl.refreshLocal(IResource.DEPTH_INFINITE, null);

      monitor.done();
      s2 = Status.OK_STATUS;
    } catch (Exception e) {
      monitor.done();
      s2 = ExceptionDialog.createStatusForPopUp(e);
    }
    return s2;
  }

  // Set the job family:
  @Override
  public boolean belongsTo(Object family) {
    // The family matches by reference (==) against fesaDeployUnit.getName(), not by equals.
    if (family == fesaDeployUnit.getName()) return true;
    return false;
  }

}
