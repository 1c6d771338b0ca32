/*
 * Answers workbench attribute tests on FESA project-view parents by reading the underlying
 * project. The name picks the test and the value is its argument. "open" compares the project's
 * open state with the value read as a boolean. "projectNature" or "nature" asks whether the
 * project has the nature named by the value. "projectPersistentProperty" scans the project's
 * persistent properties for entries showing repository sharing or C/C++ setup. Any other name, a
 * target that is not a FesaProjectParent, or a CoreException while reading the project gives
 * false.
 */
package cern.fesa.plugin.view.projectexplorer.actionfilter;

import cern.fesa.plugin.view.projectexplorer.model.FesaProjectParent;

import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.ui.IActionFilter;

/**
 * Tests open state, natures and persistent properties of FESA projects.
 */
public class ProjectActionFilter implements IActionFilter {
	private final static Logger LOGGER = Logger.getLogger(ProjectActionFilter.class);

	private static ProjectActionFilter singleton;
	private static String OPEN_VALUE = "open";
	private static String PROJECT_NATURE = "projectNature";
	private static String NATURE = "nature";
	private static String PERSISTENT_PROPERTY = "projectPersistentProperty";
	private static String REPOSITORY_VALUE = "org.eclipse.team.core.repository=org.eclipse.team.svn.core.svnnature";
	private static String REPOSITORY_QUALIFIER = "org.eclipse.team.core";
	private static String REPOSITORY_KEY = "org.eclipse.team.svn.core.svnnature";
	private static String REPOSITORY_LOCATION_QUALIFIER = "org.eclipse.team.svn";
	private static String REPOSITORY_LOCATION_STARTVALUE = "https://";
	private static String CPP_VALUE = "org.eclipse.cdt.managedbuilder.core.managedBuildNature";
	private static String CPP_NATURE = "org.eclipse.cdt.core.cnature";
	private static String CPP_AUTOTOOLS_NATURE = "org.eclipse.cdt.autotools.core.autotoolsNatureV2";
	private static String CPP_AUTOTOOLS_NATURE_2 = "org.eclipse.linuxtools.cdt.autotools.core.autotoolsNatureV2";
	private static String CDT_CORE = "org.eclipse.cdt.core";
	private static String CDT_MAKE_CORE = "org.eclipse.cdt.make.core";

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static ProjectActionFilter getSingleton() {
		if (singleton == null) {
			singleton = new ProjectActionFilter();
		}
		return singleton;
	}

	@Override
	public boolean testAttribute(Object target, String name, String value) {
		// check if the Object is a FESA Project View Parent
		if (target instanceof FesaProjectParent) {
			if (name.equals(OPEN_VALUE)) {
				// Boolean.valueOf reads any value other than a case-insensitive "true" as false,
				// so "yes" matches a closed project. A mismatch falls through to the final false.
				if (((FesaProjectParent) target).getProject().isOpen() == Boolean.valueOf(value)) { return true; }
			} else if (name.equals(PROJECT_NATURE) || name.equals(NATURE)) {
				try {
					// Passes the value straight through as a nature id, so the result is exactly
					// whether that nature is present.
					if (!((FesaProjectParent) target).getProject().hasNature(value)) { return false; }
					return true;
				} catch (CoreException e) {
					LOGGER.error(e.getMessage());
					return false;
				}
			} else if (name.equals(PERSISTENT_PROPERTY)) {
				Map<QualifiedName, String> persistentProperties;
				try {
					persistentProperties = ((FesaProjectParent) target).getProject().getPersistentProperties();
				} catch (CoreException e) {
					LOGGER.error(e.getMessage());
					return false;
				}
				Iterator<Map.Entry<QualifiedName, String>> it = persistentProperties.entrySet().iterator();
				// This flag starts false and is only ever set to true, so the result says whether
				// at least one entry matched, and a later entry cannot undo an earlier match.
				boolean returnValue = false;
				while (it.hasNext()) {

					Map.Entry<QualifiedName, String> pairs = it.next();
					// For REPOSITORY_VALUE, an entry matches in three cases: its qualifier
					// contains the project name, it is under REPOSITORY_QUALIFIER with value
					// REPOSITORY_KEY, or it is under REPOSITORY_LOCATION_QUALIFIER with a suitable
					// location field.
					if (value.equals(REPOSITORY_VALUE)) {
						if (pairs.getKey().getQualifier().contains(((FesaProjectParent) target).getProject().getName())) {
							returnValue = true;
						}
						if (pairs.getKey().getQualifier().equals(REPOSITORY_QUALIFIER)) {
							if (pairs.getValue().equals(REPOSITORY_KEY)) {
								returnValue = true;
							}
						} else if (pairs.getKey().getQualifier().equals(REPOSITORY_LOCATION_QUALIFIER)) {
							// Matches when the second ';'-separated field starts with
							// REPOSITORY_LOCATION_STARTVALUE; a value without one does not match.
							String[] fields = pairs.getValue().split(";");
							if (fields.length > 1 && fields[1].startsWith(REPOSITORY_LOCATION_STARTVALUE)) {
								returnValue = true;
							}
						}
					} else if (value.equals(CPP_VALUE) || value.equals(CPP_NATURE) || value.equals(CPP_AUTOTOOLS_NATURE)
							|| value.equals(CPP_AUTOTOOLS_NATURE_2)) {
						// For any of the four C/C++ values, only entries under CDT_CORE or
						// CDT_MAKE_CORE count. Such an entry matches when its value begins with
						// the project name; both branches apply this same test.
						if (pairs.getKey().getQualifier().equals(CDT_CORE)) {

							if (pairs.getValue().startsWith(((FesaProjectParent) target).getProject().getName())) {
								returnValue = true;
							}
						} else if (pairs.getKey().getQualifier().equals(CDT_MAKE_CORE)) {
							if (pairs.getValue().startsWith(((FesaProjectParent) target).getProject().getName())) {
								returnValue = true;
							}
						}
					}
				}
				// With no persistent properties the loop never runs and the result is false. A
				// value that is neither REPOSITORY_VALUE nor one of the C/C++ constants also gives
				// false.
				return returnValue;
			}
		}
		return false;
	}

}
