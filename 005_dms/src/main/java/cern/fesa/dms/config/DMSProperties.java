package cern.fesa.dms.config;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Class to access the database properties.
 *
 * Example access,
 * <code>
 *    String jdbcURL = DMSProperties.getJdbcUrl();
 *    String jdbcUser = DMSProperties.getJdbcUser();
 *    String jdbcPassword = DMSProperties.getJdbcPassword();
 *    String fesaVersion = DMSProperties.getFesaVersion();
 * </code>
 */
public class DMSProperties {

    /**
     * Logger
     */
    private static Logger _logger = 
        Logger.getLogger( DMSProperties.class );
    
    /**
     * Configuration properties.
     */
    private static Properties allProps; 
        
    

    /**
     * Data source configuration properties.
     */
    private static Properties odsProps;   
    
    /**
     * Static initializer.
     */
    static {
        
        // Runs once, at class load. On an IOException only a warning is logged, so allProps may be
        // empty and odsProps may stay null. Every getter then returns null or fails.
        URL oraprops = null;
        try{

            //try to get properties resource.
            ClassLoader cl = DMSProperties.class.getClassLoader();
            oraprops = cl.getResource( "oracle.properties" );
                    
            // Load up the jdbc properties.
            allProps = new Properties();
            if ( oraprops == null ){
                throw new IOException( "resource oracle.properties not found" );
            }
            InputStream in = oraprops.openStream();
            try{
                allProps.load( in );
            }finally{
                in.close();
            }

            // Create data source properties by copying
            // from the properties file and stripping the 'ods.' prefix 
            // on the property keys.
            odsProps = new Properties();
            // Every key starting with "ods." is copied with the prefix cut off, so
            // "ods.MinLimit=1" becomes "MinLimit=1". Other keys are found only in allProps.
            Enumeration<String> en = (Enumeration<String>)allProps.propertyNames();
            while ( en.hasMoreElements() ){
                String s = en.nextElement();
                if ( s.startsWith( "ods." ) ){
                    String location = s.substring( 4 );
                    String value = allProps.getProperty(s );
                    odsProps.setProperty( location, value );
                }
            }
            
        }catch( IOException e ){
            _logger.warn( "DMSProperties#static{}: " + e.getMessage()	  );
        }
    }

    /**
     * Retrieve jdbc url
     * @return jdbc url string
     */
    public static String getJdbcUrl(){
        return ( allProps.getProperty( "jdbc.URL" ) );
    }

    /**
     * Retrieve jdbc user credentials
     * @return jdbc user
     */
    public static String getJdbcUser(){
        return ( allProps.getProperty( "jdbc.User" ) );
    }

    /**
     * Retrieve jdbc password
     * @return jdbc password
     */
    public static String getJdbcPassword(){
        return ( allProps.getProperty( "jdbc.Password" ) );
    }


    /**
     * Retrieve fesa xml build version.
     * @return fesa version
     */
    public static String getFesaVersion(){
        return ( allProps.getProperty( "framework.FesaVersion" ) );
    }

    /**
     * Retrieve the connection pool data source properties.
     */
    public static Properties getOracleDataSourceProperties(){
        // Returns the shared object itself, so changes made by one caller are seen by all later
        // callers.
        return ( odsProps );
    }

}
