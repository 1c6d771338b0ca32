/*
 * Works out where the XML root lives and which version is in use. Each is looked up first in a JVM
 * system property, then in an environment variable read through SystemEnv, then in a built-in or
 * properties-file default. The XML root is computed once, when getInstance first builds the
 * singleton, and kept in a static field. The version is looked up again on every getFesaVersion
 * call. A failure while reading the environment is logged, and the next source is tried.
 */
package cern.fesa.dms.config;

import java.io.IOException;

import org.apache.log4j.Logger;

public class DMSConfig  {
        
    //logger
    private static final Logger log = Logger.getLogger(DMSConfig.class);

    private static final String JVM_PROP_FESA_XML_ROOT = "fesa.xmlRoot";
    private static final String JVM_PROP_FESA_VERSION = "fesa.FESA_VERSION";    
    private static final String OS_PROP_FESA_XML_ROOT = "FESA_VERSION"; 
    private static final String FESA_VERSION_ENV_VAR="FESA_VERSION";
    private static final String FESA_XML_ROOT_PREFIX="http://xmlroot.example/private/java/fesa/";
    private static final String FESA_XML_ROOT_SUFFIX="/xml";
    private static final String DEFAULT_FESA_XML_ROOT="http://xmlroot.example/private/java/fesa/CURRENT_RELEASE/xml";

    
    
    /**
     * Only the constructor sets this, so it stays null until getInstance has run once;
     * getFesaXMLroot calls getInstance first for that reason.
     */
    private static String _fesaXMLroot;
    
    private static DMSConfig _instance = null;

    private DMSConfig() {
        _fesaXMLroot = retrieveFesaXMLroot();
    } 
    
    /**
     * The first call fixes _fesaXMLroot through the constructor, so later changes to the property
     * or the environment are not seen.
     */
    public synchronized static DMSConfig getInstance() {
        if (_instance == null){
            synchronized (DMSConfig.class) {
                if (_instance == null) {
                    _instance=new DMSConfig();                    
                }
            }
        }
        return _instance;
    }
    
    private static String retrieveFesaXMLroot() {
        String xmlRoot=null;
        
        //checking xmlRoot JVM property
        xmlRoot = System.getProperty(JVM_PROP_FESA_XML_ROOT);
        // When fesa.xmlRoot is set, it is used as given, with no prefix or suffix added.
        if (xmlRoot!=null)
            return xmlRoot;
        
        //checking FESA_VERSION environment variable
        try {
            SystemEnv systemEnv = SystemEnv.getOSenv();
            xmlRoot = systemEnv.getValue(OS_PROP_FESA_XML_ROOT);
            // An environment value V becomes FESA_XML_ROOT_PREFIX + V + "/xml", so only the middle
            // segment comes from the environment.
            if(xmlRoot!=null)
                return FESA_XML_ROOT_PREFIX + xmlRoot + FESA_XML_ROOT_SUFFIX;

        } catch (Throwable t) {
          // Any Throwable, not only IOException, falls through to the default root.
          log.error("Unable to get OS properties", t);
        }
        
        //returning default root absolute path
        return DEFAULT_FESA_XML_ROOT;  
    }
    
    
    public static String getFesaXMLroot(){
        getInstance();

        return _fesaXMLroot;
    }
    
    public static String getFesaVersion(){
        String fesaVersion = null;

        // checking fesa.FESA_VERSION JVM property
        fesaVersion = System.getProperty(JVM_PROP_FESA_VERSION);
        if (fesaVersion != null) {
            return fesaVersion;
        }

        // checking FESA_VERSION environment variable
        try {
            SystemEnv systemEnv = SystemEnv.getOSenv();
            fesaVersion = systemEnv.getValue(FESA_VERSION_ENV_VAR);
            if (fesaVersion!=null) {
                return fesaVersion;
            }
        } catch (IOException e) {
            log.error("Unable to get the value of FESA_VERSION: ", e);
        } 
        
        // The last resort is framework.FesaVersion from the properties file, which is null when
        // that key is absent or the file failed to load.
        return DMSProperties.getFesaVersion();
    }
    
 
    public static String getFesaXMLrootPrefix() {
        getInstance();
        return FESA_XML_ROOT_PREFIX;
    }

    public static String getFesaXMLrootSuffix() {
        getInstance();
        return FESA_XML_ROOT_SUFFIX;
    }


}
