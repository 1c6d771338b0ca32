package cern.configdb.fesa.client;

import cern.configdb.fesa.server.FesaDataManagementServer;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class FesaDataManagementClient {
	
	
	
	
	/**
	 * Each environment names a Spring XML configuration file, loaded from the classpath when the
	 * first client for that environment is created.
	 */
	public enum DbEnvironment {
		LOCAL("local_client_config.xml"),
		PRO("prod_client_config.xml"),
		NEXT("next_client_config.xml"),
		TEST("test_client_config.xml"),
		DEV("dev_client_config.xml"),
		GSI_DIRECT("gsi_direct_config.xml");
		
		private String configFile;
		
		private DbEnvironment(String file) {
			configFile = file;
		}
		
		public String getConfigFileName() {
			return configFile;
		} 
	}

	public enum InsertionMode {
		NORMAL, WIPE
	}
	
	private FesaDataManagementServer fesaDataManagementServer;
	/**
	 * Holds at most one client per environment, created on first request. Only synchronized
	 * getInstance reads or writes it, because HashMap is not thread-safe. The static block sets
	 * the datasource property before any client can build a Spring context.
	 */
	private static final Map<DbEnvironment, FesaDataManagementClient> instances;
	
	static{
	    // Datasource properties file used by the Spring configurations
	    System.setProperty("config.properties", "gsi_dev_datasource.properties");
	    instances = new HashMap<DbEnvironment, FesaDataManagementClient>();
	}

	
	/**
	 * Clients are only created through getInstance. fesaDataManagementServer stays null until
	 * initialize has run.
	 */
	private FesaDataManagementClient() {
		
	}
	
	

	/**
	 * Inserts or updates an FESA Class to the designated Configuration server
	 * 
	 * @param classDesign The XML to be inserted/updated
	 * @param username The username who wants to insert this class into the Configuration server
	 * @param architecture The architecture of the class
	 */
	public void insertClassDesign(String classDesign, String username, String architecture) {
		// The insert and extract methods pass their arguments straight to the server, with no
		// checks on the client side.
		fesaDataManagementServer.insertClassDesign(classDesign, username, architecture);
	}
	
	/**
	 * Inserts or updates a FESA Deployment to the designated Configuration Server.
	 * 
	 * @param deployment deployment data to be inserted/updated in the Configuration Server
	 * @param username user who inserts the data
	 * @param architecture FESA DeploymentUnits architecture
	 */
	public void insertDeployment(String deployment, String username, String architecture) {
		fesaDataManagementServer.insertDeployment(deployment, username, architecture);
	}
	
	
	/**
	 * Inserts or updates a FESA Instantiation Unit into the Configuration Server. 
	 * 
	 *  
	 * @param instanceUnit Instantiation Unit data xml
	 * @param fecName Name of the FESA Front-end Computer (FEC) that this instance is related to 
	 * @param username User who is inserting the instantiation unit
	 */
	public void insertInstantiationUnit(String instanceUnit, String fecName, String username) {
		fesaDataManagementServer.insertInstantiationUnit(instanceUnit, fecName, username);
	}
	
	
	/**
	 * Inserts or updates a FESA Instantiation Unit into the Configuration Server.
	 * 
	 *  
	 * @param instanceUnit Instantiation Unit data xml
	 * @param fecName Name of the FESA Front-end Computer (FEC)
	 * @param username User who is inserting the instantiation unit
	 * @param insertionMode NORMAL or WIPE mode, passed to the server by name
	 * 
	 */
	public void insertInstantiationUnit(String instanceUnit, String fecName, String username, InsertionMode insertionMode) {
		// The mode is sent as its constant name, for example "WIPE", so renaming a constant
		// changes what the server receives. A null mode throws NullPointerException here.
		fesaDataManagementServer.insertInstantiationUnit(instanceUnit, fecName, username, insertionMode.toString());
	}
	
	
	/**
	 * Extracts the instantiation unit from the database for the given FESA DeploymentUnit (deployment unit name, FEC name)
	 * 
	 * @param deployUnitName DeploymentUnit name
	 * @param serverName FESA Front-end Computer name
	 * @return Instantiation Unit data 
	 */
	public String extractInstantiationUnit(String deployUnitName, String serverName) {
		return fesaDataManagementServer.extractInstantiationUnit(deployUnitName, serverName);
	}
	
	
	
	/**
	 * Returns the FesaDataManagementClient instance for the given environment,
	 * creating and initializing it on first use.
	 * 
	 * @param env Configuration server that will be connected.
	 * @return A FesaDataManagementClient instance.
	 */
	public static synchronized FesaDataManagementClient getInstance(DbEnvironment env) {
		// If initialize throws, for example on a missing config file or bean, nothing is stored
		// and the next call tries again.
		if (!instances.containsKey(env)) {
			FesaDataManagementClient newInstance = new FesaDataManagementClient();
			newInstance.initialize(env);
			instances.put(env, newInstance);
		}
		return instances.get(env);
	}
	
	private void initialize(DbEnvironment env) {
	    System.out.println("Connecting on " + env+ " server");
	    // Runs once per environment because the client is cached. The cast fails with
	    // ClassCastException if the bean has another type.
	    ApplicationContext appContext = new ClassPathXmlApplicationContext(env.getConfigFileName());
	    fesaDataManagementServer = (FesaDataManagementServer) appContext.getBean("fesaDataManagementServer");
	}
	

}
