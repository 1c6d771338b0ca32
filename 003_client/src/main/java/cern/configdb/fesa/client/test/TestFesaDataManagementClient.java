/*
 * Runs a manual insertion against the DEV configuration environment, with every input held as a
 * local in main. Three booleans choose which of the class design, deployment and
 * instantiation-unit inserts run. As set, only the class design is inserted, read from a path
 * built from the class name. A single catch handles any failure in reading or inserting: it prints
 * the error and stops the remaining steps.
 */
package cern.configdb.fesa.client.test;

import cern.configdb.fesa.client.FesaDataManagementClient;
import cern.configdb.fesa.server.Util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

public class TestFesaDataManagementClient {
	
	
	private enum Architecture {
		L865,
		L866
	}
	
	
	
	public static void main(String[] args) {
		FesaDataManagementClient fdm = FesaDataManagementClient.getInstance(FesaDataManagementClient.DbEnvironment.DEV);
		
		
		String className = "LTIM";
		// The L865 constant's name becomes the architecture string shared by the class and
		// deployment inserts.
		String architecture = Architecture.L865.toString();
		String deploy = "LTIM_DU";
		
		boolean insertClass = true;
		boolean insertDeploy = false;
		boolean insertInstance = false;
		
		String fecName = "cfc-150-mkkfh";
		String instance = "DeviceData_MKKfaLeir_DU_3.1.2";
		
		
		try {
			System.out.println("Inserting XML");
			if (insertClass) {
				// The %1$s placeholder reuses the single className argument twice, so LTIM gives a
				// path ending in LTIM\src\LTIM.design.
				fdm.insertClassDesign(Util.readFile(String.format("C:\\svn\\acc-fesa\\trunk\\fesa-class\\%1$s\\src\\%1$s.design", className)), "jdoe", architecture);
				System.out.println("Class inserted successfully");
			}
			if (insertDeploy) {
				String path = "C:\\temp\\CryoDU.deploy";
				fdm.insertDeployment(Util.readFile(path), "jdoe" , architecture );
				System.out.println("Deployment inserted successfully");
			}
			if (insertInstance) {
				String temp = "C:\\temp\\instance_BCTTTPS.instance";
				fdm.insertInstantiationUnit(Util.readFile(temp), fecName, "jdoe", FesaDataManagementClient.InsertionMode.NORMAL);
				System.out.println("Instance inserted successfully");
			}
			System.out.println("Process finished successfully");
		} catch (Exception e) {
			System.out.println("Error trying to insert XML");
			e.printStackTrace();
		}

		
	} 
	
	 /**
	  * Reads all bytes first, then decodes them with the given charset; an IOException reaches the
	  * caller.
	  */
	 public static String readFile(String path, Charset encoding) 
			  throws IOException 
			{
			  byte[] encoded = Files.readAllBytes(Paths.get(path));
			  return encoding.decode(ByteBuffer.wrap(encoded)).toString();
			}

}
