package cern.fesa.plugin.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Marks a project as a FESA deploy unit and pairs it with the CDT C and C++ natures.
 */
public class FesaDeployProjectNature extends FesaProjectNature {

    public static final String NATURE_ID = "cern.fesa.plugin.core.fesaDeployProjectNature";

    /**
     * adds the deploy unit nature to the project
     * 
     * @param project
     */
    public static void addDeployUnitNature(IProject project) throws CoreException {
        addNature(project, NATURE_ID, null);
        addNature(project, "org.eclipse.cdt.core.cnature", null);
        addNature(project, "org.eclipse.cdt.core.ccnature", null);
    }

    /**
     * removes the deploy unit nature from the project
     * 
     * @param project
     */
    public static void removeDeployUnitNature(IProject project) throws CoreException {
        // Removes the natures in the reverse order they were added: C++ before C.
        removeNature(project, NATURE_ID, null);
        removeNature(project, "org.eclipse.cdt.core.ccnature", null);
        removeNature(project, "org.eclipse.cdt.core.cnature", null);
    }

    /**
     * sets the project as a deploy unit project
     * 
     * @param project
     * @throws CoreException
     */
    public static void convertToDeployUnitProject(IProject project) throws CoreException {
        // Clears all natures first, so a former class project loses the class nature.
        removeAllNatures(project);
        addDeployUnitNature(project);
    }
}
