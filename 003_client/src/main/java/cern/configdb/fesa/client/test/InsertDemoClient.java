/*
 * Runs a one-off command-line insertion against the GSI_DIRECT configuration environment: main
 * gets the shared client for that environment, then three static flags decide whether it reads the
 * class design, deployment and instantiation-unit files from one fixed directory and sends each to
 * the matching client insert method. As the flags are set, only the instantiation unit is sent, in
 * NORMAL mode. A single catch handles any failure from reading or inserting: it prints the error
 * and skips the remaining steps.
 */
package cern.configdb.fesa.client.test;

import cern.configdb.fesa.client.FesaDataManagementClient;
import cern.configdb.fesa.server.Util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

public class InsertDemoClient {
	
	
	private enum Architecture {
		x86_64,
		i686
	}
	
	
	private static String pathToFiles = "/common/home/bel/asmith/lnx/workspace-FESA/configdb-fesa-client/src/test/ressources";
	private static String designFile = pathToFiles + "/PlinacMonitorIO.design";
	private static String deployFile = pathToFiles + "/PlinacMonitorIODU.deploy";
	private static String instanceFile = pathToFiles + "/DeviceData_PlinacMonitorIODU_0.1.0.instance";
	
	/**
	 * Each flag gates one insert step in main; the steps always run in the order class,
	 * deployment, instance, and any combination may be enabled.
	 */
	private static boolean insertClass = false;
	private static boolean insertDeploy = false;
	private static boolean insertInstance = true;
	
	private static String fecName = "asl730";
	
	/**
	 * The enum constant's name is used as the architecture string, so the class and deployment
	 * inserts send i686.
	 */
	private static final String arch = Architecture.i686.toString();
	
	
	public static void main(String[] args) {
		FesaDataManagementClient fdm = FesaDataManagementClient.getInstance(FesaDataManagementClient.DbEnvironment.GSI_DIRECT);
		
		try {
			System.out.println("Inserting XML");
			if (insertClass) {
				fdm.insertClassDesign(Util.readFile(designFile), "asmith", arch);
				System.out.println("Class inserted successfully");
			}
			if (insertDeploy) {
				fdm.insertDeployment(Util.readFile(deployFile), "asmith" , arch );
				System.out.println("Deployment inserted successfully");
			}
			if (insertInstance) {
				// Instantiation units are keyed by the FEC name rather than an architecture, and
				// NORMAL reaches the server as its name string.
				fdm.insertInstantiationUnit(Util.readFile(instanceFile), fecName, "jdoe", FesaDataManagementClient.InsertionMode.NORMAL);
				System.out.println("Instance inserted successfully");
			}
			System.out.println("Process finished successfully");
		} catch (Exception e) {
			System.out.println("Error trying to insert XML");
			e.printStackTrace();
		}

		
	} 
	
	 /**
	  * Reads the whole file into memory and decodes it in one pass with the given charset; an
	  * IOException from reading propagates to the caller.
	  */
	 public static String readFile(String path, Charset encoding) 
			  throws IOException 
			{
			  byte[] encoded = Files.readAllBytes(Paths.get(path));
			  return encoding.decode(ByteBuffer.wrap(encoded)).toString();
			}

}
