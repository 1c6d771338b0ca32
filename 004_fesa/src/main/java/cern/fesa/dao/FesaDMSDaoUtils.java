package cern.fesa.dao;

import cern.configdb.fesa.client.FesaDataManagementClient;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.log4j.Logger;

public class FesaDMSDaoUtils {
	
	private static final Logger LOGGER = Logger.getLogger(FesaDMSDaoUtils.class) ;
	
	/**
	 * Names are matched case-sensitively, and any unknown name falls back to PRO. A null name
	 * throws NullPointerException from the switch.
	 */
	public static FesaDataManagementClient.DbEnvironment getDbEnv(String dbEnv) {
		switch (dbEnv) {
		case "DEV":
			return FesaDataManagementClient.DbEnvironment.DEV;
		case "TEST":
			return FesaDataManagementClient.DbEnvironment.TEST;
		case "NEXT":
			return FesaDataManagementClient.DbEnvironment.NEXT;
		case "PRO":
			return FesaDataManagementClient.DbEnvironment.PRO;
		case "LOCAL":
			return FesaDataManagementClient.DbEnvironment.LOCAL;
		case "GSI_DIRECT":
			return FesaDataManagementClient.DbEnvironment.GSI_DIRECT;
		default:
		  return FesaDataManagementClient.DbEnvironment.PRO;
		}
	}
	
	/**
	 * Reads the whole file with the default charset.
	 *
	 * @param aFilePath
	 *            path of the file to read
	 * @return the file content, or null if no path is given
	 * @throws IOException
	 *             if the file cannot be read
	 */
	public static String getFileContent(String aFilePath) throws IOException {
		// A null or empty path is not an error for the caller: it is logged and null is returned.
		if ((aFilePath != null) && (!aFilePath.isEmpty())) {
			byte [] encodedBytes = Files.readAllBytes(Paths.get(aFilePath));
			// Decoding uses the JVM default charset, so the result depends on platform settings,
			// and malformed bytes are replaced rather than rejected.
			Charset c =  Charset.defaultCharset();
			String doc = c.decode(ByteBuffer.wrap(encodedBytes)).toString();
			return doc;
		} else {
			LOGGER.error("No parameters given.");
		}
		return null;
	}
}
