/*
 * Sets up CDT managed-build settings for a FESA project. configureCDTSettings creates a project
 * description and configuration from the plugin's own project type. configureIncludes runs a dry
 * "make -n" for the first configured CPU, takes the -I and -isystem paths from the first g++
 * command it prints, and stores them as the compiler's include-path option; it calls
 * configureCDTSettings first when the default configuration has no FESA compiler tool.
 * configureMakeTargets adds a "clean" target plus one target per make target and CPU. Errors in
 * those two methods are logged, not thrown.
 */
package cern.fesa.plugin.core;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.utils.FesaUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.IMakeTargetManager;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Handles the CDT project configuration and management.
 * 
 */
public abstract class CDTProjectManager {

    private static final Logger LOGGER = Logger.getLogger(CDTProjectManager.class);

    /**
     * Group 3 is the path after -I or -isystem, with optional spaces between flag and path: "-I
     * /opt/inc" yields "/opt/inc".
     */
    private static final String INCLUDE_PATTERN = "((-I|-isystem) *(\\S+))+";
    /**
     * The plus signs are escaped because + is a regex quantifier.
     */
    private static final String COMPILER = "g\\+\\+";
    private static final String MAKE_DRY = "make -n";
    private static final String CLEAN = "clean";
    
    public static void configureCDTSettings(IProject project) throws CoreException, BuildException {

        // The description, managed project and configuration are built in memory and only written
        // to the project by setProjectDescription at the end.
        ICProjectDescription des = CoreModel.getDefault().createProjectDescription(project, false);
        IManagedBuildInfo info = ManagedBuildManager.createBuildInfo(project);
        IProjectType projectType = ManagedBuildManager.getProjectType("cern.fesa.plugin.build.project");
        IManagedProject managedProject = ManagedBuildManager.createManagedProject(project, projectType);
        info.setManagedProject(managedProject);

        IConfiguration conf = projectType.getConfiguration("cern.fesa.plugin.build.configuration");
        // Derives a fresh id from the template configuration's id so the new child configuration
        // does not clash with it.
        String id = ManagedBuildManager.calculateChildId(conf.getId(), null);
        IConfiguration configuration = managedProject.createConfiguration(conf, id);

        des.createConfiguration("org.eclipse.cdt.managedbuilder.core.configurationDataProvider",
                configuration.getConfigurationData());

        CoreModel.getDefault().setProjectDescription(project, des);

    }

    public static void configureIncludes(IProject project) {
        try {
            String[] cpus = FesaConfigurator.getInstance().getLabConfigurator().getCpus();
            // Only the first CPU drives the dry run: cpus {"cpuA","cpuB"} gives "make -n
            // CPU=cpuA".
            String makeDry = MAKE_DRY + " CPU=" + cpus[0];
            InputStream stream = FesaUtils.processOutput(makeDry, project.getLocation().toFile());
            String line;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
                line = reader.readLine();
                // Skips lines until one whose first word ends in g++, such as "/usr/bin/g++ -c
                // ..."; line is null if output ends first.
                while (line != null && !line.matches("\\S*" + COMPILER + ".*")) {
                    line = reader.readLine();
                }
            }
            // Also reached when make printed nothing at all.
            if (line == null) {
                LOGGER.error("Could not configure includes. executing" + makeDry
                        + "failed");
                return;
            }
            Pattern includePattern = Pattern.compile(INCLUDE_PATTERN);
            Matcher m = includePattern.matcher(line);
            // The set drops duplicate paths and keeps the order of the include paths.
            Set<String> paths = new LinkedHashSet<String>();
            // Each find() returns one flag with its path; the LinkedHashSet drops repeats.
            while (m.find()) {
                String path = m.group(3);
                File includePath = new File(path);
                if (includePath.isAbsolute()) {
                    // A missing absolute path is retried with the first CPU name replaced by each
                    // other CPU in turn. With cpus {"cpuA","cpuB"}, a missing "/x/cpuA/inc"
                    // becomes "/x/cpuB/inc". If none exists, the last candidate is kept.
                    int i = 1;
                    while (!includePath.exists() && (i < cpus.length)) {
                        String fallbackPath = path.replace(cpus[0], cpus[i]);
                        includePath = new File(fallbackPath);
                        i++;
                    }
                    paths.add(includePath.getPath());
                } else if (path.startsWith("../")) {
                    path = path.substring(2);
                    paths.add("\"${workspace_loc:" + path + "}\"");
                }
            }

            IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
            IConfiguration conf = info.getDefaultConfiguration();
            ITool compiler = getFesaCompiler(conf);
            // No FESA compiler tool means the plugin's build configuration is missing, so it is
            // created and the build info and configuration are read again.
            if (compiler == null) {
                configureCDTSettings(project);
                info = ManagedBuildManager.getBuildInfo(project);
                conf = info.getDefaultConfiguration();
                compiler = getFesaCompiler(conf);
            }
            IOption includes = compiler
                    .getOptionBySuperClassId("gnu.cpp.compiler.option.include.paths");

            // When the option is inherited from a parent tool, a local copy is created on this
            // compiler so the value is stored on this tool.
            if (!includes.getParent().equals(compiler)) {
                includes = compiler.createOption(includes, ManagedBuildManager
                        .calculateChildId(includes.getId(), null),
                        includes.getName(), false);
            }

            // Replaces the whole include list with the collected paths.
            ManagedBuildManager.setOption(conf, compiler, includes, paths
                    .toArray(new String[paths.size()]));
            // Writes the changed build settings to the project.
            ManagedBuildManager.saveBuildInfo(project, true);
        } catch (IOException | CoreException | BuildException e) {

            LOGGER.error("Could not configure CDT project includes: " + e.getMessage());
        }
    }

    public static void configureMakeTargets(IProject project) {

        IMakeTargetManager mgr = MakeCorePlugin.getDefault().getTargetManager();

        // Every new target uses the project's first target builder.
        String targetBuilderID = mgr.getTargetBuilders(project)[0];
        String[] cpus = FesaConfigurator.getInstance().getLabConfigurator().getCpus();
        String options = "-j4";

        try {
            // Copied into an ArrayList because Arrays.asList is fixed-size and new targets are
            // appended.
            List<IMakeTarget> targets = new ArrayList<IMakeTarget>(Arrays.asList(mgr
                    .getTargets(project)));

            // Targets are matched by name, so repeated calls add no duplicates.
            if (!containsTarget(targets, CLEAN)) {
                IMakeTarget t = mgr.createTarget(project, CLEAN, targetBuilderID);
                configureNewTarget(t, CLEAN);
                targets.add(t);
            }
            String[] makeTargets = FesaConfigurator.getInstance().getMakeTargets();
            for (String cpu : cpus) {
                for (String target : makeTargets) {
                    // Example: make target "all" and cpu "cpuA" give the name "all cpuA" and the
                    // build arguments "-j4 CPU=cpuA".
                    String targetName = target + " " + cpu;
                    if (!containsTarget(targets, targetName)) {

                        IMakeTarget t = mgr.createTarget(project, targetName, targetBuilderID);
                        configureNewTarget(t, options + " CPU=" + cpu);
                        targets.add(t);
                    }
                }

            }

            // Stores the full list, existing targets plus the new ones.
            mgr.setTargets(project, targets.toArray(new IMakeTarget[targets.size()]));

        } catch (CoreException e) {
            LOGGER.error("Could not configure CDT targets: " + e.getMessage());
        }

    }

    /**
     * @param targets
     *            the existing make targets
     * @param targetName
     *            the name to look for
     * @return true if a target with the given name exists
     */
    private static boolean containsTarget(List<IMakeTarget> targets, String targetName) {
        // Linear scan comparing names exactly; an empty list gives false.
        boolean found = false;
        for (IMakeTarget target : targets) {
            if (target.getName().equals(targetName)) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * @param target
     *            the new make target
     * @param command
     *            the build target arguments
     * @throws CoreException
     */
    private static void configureNewTarget(IMakeTarget target, String command) throws CoreException {
        // Keeps the default build command and passes the given string as its build target
        // arguments.
        target.setUseDefaultBuildCmd(true);
        target.setBuildAttribute(IMakeTarget.BUILD_TARGET, command);
    }

    private static ITool getFesaCompiler(IConfiguration configuration) {

        IToolChain toolChain = configuration.getToolChain();
        // Only the first tool derived from the FESA compiler is used. The null result when none
        // exists lets configureIncludes create the settings.
        ITool[] compilers = toolChain.getToolsBySuperClassId("cern.fesa.plugin.build.compiler");
        if (compilers.length == 0) {
            return null;
        }
        return compilers[0];
    }

}
