/*
 * Visitor callbacks: one for FESA project containers, one for FESA files, each with
 * caller-supplied data.
 */
package cern.fesa.plugin.view.projectexplorer.model;

public interface IModelVisitor {

	public void visitFesaProject(FesaContainerObject fesaProjectObject, Object data);

	public void visitFesaFile(FesaFileObject fesaFile, Object data);

}
