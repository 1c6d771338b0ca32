package cern.fesa.plugin.view.projectexplorer;

/*
 * This class represents a sort of invisible root for the FESA plugin related resources in the Workspace
 */
public class FesaProjectWorkbenchRoot
{
}
