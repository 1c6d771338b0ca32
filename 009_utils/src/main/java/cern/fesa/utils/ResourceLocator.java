package cern.fesa.utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

/**
 * class with usefull utils for retrieving the resources necessary in the FESA
 * deploy process
 */
public class ResourceLocator {

	/*
	 * Types of files include xml and python
	 */
	public enum ResourceType {
		XML_RESOURCE, PYTHON_RESOURCE
	}
	
	/** The logger. */
	private static final Logger LOGGER = Logger.getLogger(ResourceLocator.class);
	
	/**
	 * Folder paths
	 */
	private String baseResourcesLocations;
	private String shareLocation;
	private String modelLocation;
	private String codegenLocation;
	private String codegenCoreLocation;
	/**
	 * True while the first comma-separated entry of baseResourcesLocations is a local location
	 * prepended by addLocalResourcesLocation; removeLocalResourcesLocation relies on that
	 * position.
	 */
	private boolean isLoacalResourcesAdded = false;

	public void setBaseResourcesLocations(String resourcesLocations) {
		baseResourcesLocations = resourcesLocations;
	}

	public void setShareLocation(String shareLocation) {
		this.shareLocation = shareLocation;
	}

	public void setModelLocation(String modelLocation) {
		this.modelLocation = modelLocation;
	}

	public void setCodegenLocation(String codegenLocation) {
		this.codegenLocation = codegenLocation;
	}
	
	public void setCodegenCoreLocation(String codegenCoreLocation) {
		this.codegenCoreLocation = codegenCoreLocation;
	}
	
	public void addLocalResourcesLocation(String localResourcesLocation) {
		// Only one local location is kept at a time. Any earlier one is dropped before the new one
		// is prepended, so repeated calls do not pile up entries.
		if (isLoacalResourcesAdded) {
			removeLocalResourcesLocation();
		}
		// Prepending makes the local location the first one getURL searches, so its resources take
		// precedence. For example, "/local" added to "a,b" gives "/local,a,b".
		baseResourcesLocations = localResourcesLocation + "," + baseResourcesLocations;
		isLoacalResourcesAdded = true;
	}
	
	public void removeLocalResourcesLocation() {
		if (isLoacalResourcesAdded) {
			// Drops everything up to and including the first comma, which is the prepended local
			// entry. For example, "/local,a,b" becomes "a,b".
			baseResourcesLocations = baseResourcesLocations.substring(baseResourcesLocations.indexOf(',') + 1);
			isLoacalResourcesAdded = false;
		}		
	}
	
	public String[] getSplitedBaseResourcesLocations() {
		return baseResourcesLocations.split(",");
	}

	/**
	 * Model resource
	 * @param resourceName is the name of the resource
	 * @param resourceType xml or python
	 * @param fesaVersion of the class
	 * @return the resource URL
	 */
	public URL getModelResourceURL(String resourceName, ResourceType resourceType, String fesaVersion) {
		return getURL(resourceName, resourceType, fesaVersion, modelLocation);
	}

	/**
	 * Codegen Core resource
	 * @param resourceName is the name of the resource
	 * @param resourceType xml or python
	 * @param fesaVersion of the class
	 * @return the resource URL
	 */
	public URL getCodegenCoreResourceURL(String resourceName, ResourceType resourceType, String fesaVersion) {
		return getURL(resourceName, resourceType, fesaVersion, codegenCoreLocation);
	}
	
	/**
	 * Codegen resource
	 * @param resourceName is the name of the resource
	 * @param resourceType xml or python
	 * @param fesaVersion of the class
	 * @return the resource URL
	 */
	public URL getCodegenResourceURL(String resourceName, ResourceType resourceType, String fesaVersion) {
		return getURL(resourceName, resourceType, fesaVersion, codegenLocation);
	}
	
	/**
	 * Other resources
	 * @param resourceName is the name of the resource
	 * @param resourceType xml or python
	 * @return the resource URL
	 */
	public URL getResourceURL(String resourceName, ResourceType resourceType) {
		// Shared resources have no version, so the candidate folder is the base location,
		// File.separator, the share location and the type folder.
		return getURL(resourceName, resourceType, "", shareLocation);
	}
	
	/**
	 * The Resource locator will parse the base resources location paths
	 * and look for the resources. There are two types of resources, python and xml.
	 * Each candidate folder is built as
	 * ${BASE_RESOURCES_PATH}${fesaVersion}/${location}${typeFolder}
	 * and the first base location containing the resource wins.
	 * @param resourceName is the name of the resource, e.g. PropertyRequiredEnumFields.xml
	 * @param resourceType is either XML or Python file
	 * @param fesaVersion of the class (empty for shared resources)
	 * @param location is the model, codegen core, codegen or share location
	 * @return the URL pointing to the resource
	 */
	private URL getURL(String resourceName, ResourceType resourceType, String fesaVersion, String location) {		
		for (String baseLocation : baseResourcesLocations.split(",")) {
			URL directory = null;
			// Only one separator is inserted, after the version, so base locations and location
			// strings must end with their own separator. For example, "file:/opt/res/", "7.0",
			// "model/" and XML give "file:/opt/res/7.0" + File.separator + "model/xml/".
			String path = baseLocation + fesaVersion + File.separator + location + resourceTypeFolder(resourceType);
			try {
				// A base location with a URL scheme is used as is. Anything else fails here and is
				// converted from a file system path to a file URL.
				directory = new URL(path);
			} catch (Exception ex) { // Not a URL, treat it as a file system path
				try {
					directory = Paths.get(path).toUri().toURL();
				} catch (MalformedURLException malformed) {
					continue;
				}
			}
			if (directory != null) {
				try {
					// The resource name is appended as text, so the directory URL must already end
					// with a separator.
					URL result = new URL(directory.toString() + resourceName);
					// Opening and closing a stream is the existence check. Any failure logs and
					// moves on to the next base location.
					result.openStream().close();
					return result;
				} catch (Exception ex) {
					LOGGER.info("Resource not found: " + resourceName + " in " + path);
				}
			}
		}
		// Thrown when no base location yields a readable resource.
		throw new NoSuchElementException("Resource not found: " + resourceName);
	}
	
	/**
	 * Method that find the path location of different types of FESA resources
	 * @param resourceType xml or python
	 * @return the folder for the resource
	 */
	private String resourceTypeFolder(ResourceType resourceType){
		// A null type gets no subfolder.
		String type = "";
		if (resourceType == ResourceType.XML_RESOURCE) {
			type = "xml/";
		} else if (resourceType == ResourceType.PYTHON_RESOURCE) {
			type = "py/";
		}
		return type;
	}
}
