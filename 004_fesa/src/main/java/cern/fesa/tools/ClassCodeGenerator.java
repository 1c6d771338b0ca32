/*
 * Generates code for a FESA class design. run in CodeGenerator parses the design into the
 * FesaClass from getModel, then calls setupFolderStructure and generateCode here, passing the
 * directory two levels above the design file. Both collaborators must be set through the setters
 * before run; otherwise the resulting exception is caught and logged by run.
 */
package cern.fesa.tools;

import cern.fesa.control.IFesaClassManagement;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.entity.FesaModel;
import cern.fesa.model.exception.FesaException;
import cern.fesa.utils.FolderStructureBuilderUtils;

import java.io.File;

public class ClassCodeGenerator extends CodeGenerator
{
  private FolderStructureBuilderUtils folderUtils;
  private IFesaClassManagement management;

  @Override
  protected FesaModel getModel() {
    return new FesaClass();
  }

  /**
   * For a design at /ws/MyClass/src/MyClass.design, the base directory is /ws/MyClass, so both
   * builders receive /ws and MyClass.
   */
  @Override
  protected void setupFolderStructure(File baseDirectory) {
    // The base class structure is created before the class structure, both in the base directory
    // itself.
    folderUtils.createBaseClassStructure(baseDirectory.getParentFile(), baseDirectory.getName());
    folderUtils.createClassStructure(baseDirectory.getParentFile(), baseDirectory.getName());
  }

  @Override
  protected void generateCode(FesaModel fesaModel, File baseDirectory) throws FesaException {

    if (!(fesaModel instanceof FesaClass)) {
      throw new IllegalArgumentException("FesaSynchronizeClassCode only accept FESA Class design file");
    }

    // Setup of the models
    FesaClass fesaClass = (FesaClass) fesaModel;

    // Synchronize the FESA design file with the source code
    this.management.synchronizeSourceCode(fesaClass, new File(baseDirectory.getPath()));
    // The three views are generated after synchronization, in this order. An exception from any
    // step stops the rest and reaches run, which only logs it.
    this.management.generateInheritedView(fesaClass, baseDirectory);
    this.management.generateComposedView(fesaClass, baseDirectory);
    this.management.generateSchedulingView(fesaClass, baseDirectory);
  }

  public void setFolderStructureBuilderUtils(FolderStructureBuilderUtils folderStructureBuilderUtils) {
    this.folderUtils = folderStructureBuilderUtils;
  }

  public void setIFesaClassManagement(IFesaClassManagement iFesaClassManagement) {
    this.management = iFesaClassManagement;
  }
}
