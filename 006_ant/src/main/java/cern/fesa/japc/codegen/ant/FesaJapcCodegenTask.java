package cern.fesa.japc.codegen.ant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Java;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.Reference;

/**
 * Ant task which controls the JAPC code generation for FESA devices
 */
public class FesaJapcCodegenTask extends Task {

    /**
     * This default is used when the descriptor can't be opened, can't be read, or has no version
     * near the top. It has a mapped stylesheet, so such descriptors are still transformed with the
     * 2.9 rules.
     */
    private static final String UNKNOWN_FESA_VERSION     = "2.9";
    private static final String FESA_VERSION_PREFIX      = " fwk-version=\"";
    private static final String FESA_VERSION_SUFFIX      = "\"";

    /* List of all known transformations, indexed by FESA version */
    private static final Map<String, String> transformationVersions = new HashMap<String, String>(2);

    /* The classpath used to launch the xslt transformation and codegen */
    private Path classpath;

    /* The directory containing the descriptor XML files */
    private File srcdir;

    /* The path to the output directoy */
    private File destdir;

    /* Should we define the standalone mode or not */
    private boolean standaloneMode = false;

    static {
        // Keys must equal the attribute text exactly. Any other value makes the descriptor be
        // skipped with a message, not fail the build.
        transformationVersions.put("2.9", "generate_2_9.xsl");
        transformationVersions.put("2.10", "generate_2_10.xsl");
    }
    
    
    /**
     * @param srcdir the srcdir to set
     */
    public void setSrcdir(File srcdir) {
        this.srcdir = srcdir;
    }


    /**
     * @param destdir the destdir to set
     */
    public void setDestdir(File destdir) {
        this.destdir = destdir;
    }


    /**
     * @param classpath the classpath to set
     */
    public void setClasspath(Path classpath) {
        this.classpath = classpath;
    }

    /**
     * Sets the classpath reference object
     * @param ref the reference object to set
     * @see #setClasspath
     */
    public void setClasspathRef(Reference ref) {
        createClasspath().setRefid(ref);
    }

    public void setStandaloneMode(boolean standalonMode) {
        this.standaloneMode = standalonMode;
    }
    
    /**
     * Creates a new Classpath instance and sets it to be
     * the classpath according to the specification.
     *
     * @return a classpath to fill in
     * @see #setClasspath
     * @see #setClasspathRef
     */
    public Path createClasspath() {
        if (classpath == null) {
            classpath = new Path(getProject());
        }
        // Each call adds a nested path to the same classpath, so repeated classpath refs
        // accumulate. setClasspath replaces the whole path instead.
        return classpath.createPath();
    }

    /**
     * Framework triggered execution method.
     * <p>
     *
     * @exception BuildException
     *                Triggered exception.
     */
    public void execute() throws BuildException {
        // Both directories are checked before scanning, so nothing is generated when either is
        // missing.
        if (srcdir == null) {
            throw new BuildException(
                    "Need to specify the source directory to use (where is/are the descriptor(s)");
        }
        if (destdir == null) {
            throw new BuildException("Need to specify the destination directory");
        }
        
        System.out.println("Standalone mode         : " + standaloneMode);
        System.out.println("Source directory        : " + srcdir);
        System.out.println("Destination directory   : " + destdir);
        System.out.println("======================================================================");

        DirectoryScanner ds = new DirectoryScanner();
        
        ds.setBasedir(srcdir);
        ds.setIncludes(new String[] {"**/*.xml"});
        // Copies under build or bin output directories are excluded, as is FesaDeviceFields.xml,
        // which is not a device descriptor.
        ds.setExcludes(new String[] {"**/build/**", "**/bin/**", "**/FesaDeviceFields.xml"});
        ds.scan();        

        String[] files = ds.getIncludedFiles();
        
        for (int i=0; i<files.length; i++ ) {
            codegenOneDescriptor(new File(srcdir, files[i]));  
            System.out.println("======================================================================");
        }
    }
    
    /**
     * Generates japc code based on FESA descriptor provided.
     * 
     * @param descriptor fesa descriptor XML file
     * @throws BuildException
     */
    private void codegenOneDescriptor(File descriptor) throws BuildException {
        
        System.out.println("FESA descriptor XML     : " + descriptor);
        
        String fesaVersion = getFesaVersion(descriptor);
        
        
        // Retrieve transformation file name for detected version in descriptor XML
        String transformationName = transformationVersions.get(fesaVersion);
        
        
        // Perform transformation only if we have a mapping conversion
        if (transformationName == null) {
            System.out.println("Can't find appropriate XSL transformation for "+ descriptor.getName() + "(FESA version: "+ fesaVersion+ ")");
            return;
        }
       

        // Echo FESA vesion info
        System.out.println("FESA version            : " + fesaVersion);
        
        
        // The xml transforming XSL file
        URL japcCodeGen = this.getClass().getClassLoader().getResource(transformationName);
        
        
        if (japcCodeGen == null) {
            System.out.println("Couldn't find " + transformationName + ". Make sure the xsl file is in the classpath!");
            return;
        } 
        
        String xslTransformFile = japcCodeGen.toExternalForm();
        
        
        /*******************************************************************************
        * Run the XML converter based on the XSL file obtained above from the defined
        * classpath.
        *******************************************************************************/
        Java javaTask = (Java) getProject().createTask("java");
        
        // This makes the forked process's output appear under this task's name in the Ant log.
        javaTask.setTaskName(getTaskName());
        javaTask.setClassname("org.apache.xalan.xslt.Process");
        javaTask.setClasspath(classpath);
        
        javaTask.createArg().setValue("-XSL");
        javaTask.createArg().setValue(xslTransformFile);
    
        javaTask.createArg().setValue("-IN");
        javaTask.createArg().setFile(descriptor);
    
        // Xalan takes the name and value as two separate arguments. The stylesheet receives the
        // destination directory as its outputDir parameter.
        javaTask.createArg().setValue("-PARAM");
        javaTask.createArg().setValue("outputDir");
        javaTask.createArg().setFile(destdir);
        
        if (standaloneMode) {
            javaTask.createJvmarg().setLine("-Djapc.fesa.gen.standalone=true");
        }
        
        // Forking runs Xalan in its own JVM with the given classpath. The standalone system
        // property set above only reaches a forked JVM.
        javaTask.setFork(true);
    
        // A non-zero exit aborts the whole build, and later descriptors are not processed. A
        // missing version mapping or stylesheet only skips the current one.
        if (javaTask.executeJava() != 0)
        {
            throw new BuildException("Error performing JAPC FESA codegen");
        }
    }
    
    /**
     * Extracts fesa version from descriptor XML file
     * 
     * @param descriptor Fesa descriptor XML file
     * @return version as string
     */
    private static String getFesaVersion(File descriptor) {
        BufferedReader br;
        try {
            br = new BufferedReader(new FileReader(descriptor));
        } catch (FileNotFoundException e) {
            System.out.println("Failed to find " + descriptor.getName() + ". Make sure it is in the classpath...");
            return UNKNOWN_FESA_VERSION;
        }


        // Only the first 10 lines are examined. A version attribute further down is ignored, and
        // the default is returned.
        try {
        for (int i = 0; i < 10; i++) {
            String line;
            try {
                line = br.readLine();
            } catch (IOException ioe) {
                System.out.println("Failed to read " + descriptor.getName());
                return UNKNOWN_FESA_VERSION;
            }

            if (line == null) {
                return UNKNOWN_FESA_VERSION;
            }

            // The prefix begins with a space, so the attribute matches only when whitespace
            // precedes it. For `<model fwk-version="2.10">` the value starts just past the opening
            // quote, and the closing quote is searched from there, giving "2.10".
            int bIndex = line.indexOf(FESA_VERSION_PREFIX);

            if (bIndex >= 0) {
                bIndex += FESA_VERSION_PREFIX.length();

                int eIndex = line.indexOf(FESA_VERSION_SUFFIX, bIndex);

                if (eIndex >= 0) {
                    return line.substring(bIndex, eIndex);
                }
            }
        }

        return UNKNOWN_FESA_VERSION;
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                // nothing more can be done here
            }
        }
    }
}
