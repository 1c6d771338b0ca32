package cern.fesa.plugin.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * 
 * The Fesa Class Nature to be imposed to a Project
 * 
 */
public class FesaClassProjectNature extends FesaProjectNature {

    public static final String NATURE_ID = "cern.fesa.plugin.core.fesaClassProjectNature";

    /**
     * adds the class nature to the project
     * 
     * @param project
     * @throws CoreException
     */
    public static void addClassNature(IProject project) throws CoreException {
        // Adds the FESA class nature, then the CDT C and C++ natures.
        addNature(project, NATURE_ID, null);
        addNature(project, "org.eclipse.cdt.core.cnature", null);
        addNature(project, "org.eclipse.cdt.core.ccnature", null);

    }

    /**
     * removes the class nature from the project
     * 
     * @param project
     * @throws CoreException
     */
    public static void removeClassNature(IProject project) throws CoreException {

        // Removes the natures in the reverse order they were added, so the C nature stays while
        // the C++ nature goes.
        removeNature(project, NATURE_ID, null);
        removeNature(project, "org.eclipse.cdt.core.ccnature", null);
        removeNature(project, "org.eclipse.cdt.core.cnature", null);

    }

    /**
     * sets the project as a class project
     * 
     * @param project
     * @throws CoreException
     */
    public static void convertToClassProject(IProject project) throws CoreException {
        // Clears every nature first, so a former deploy-unit project does not keep that nature.
        removeAllNatures(project);
        addClassNature(project);

    }

}
