/*
 * Holds the template name, description, path and file name of a class template as four final
 * strings fixed at construction, with a getter for each and no further behaviour.
 */
package cern.fesa.model.entity;

/**
 * Class representing a FESA class template.
 */
public class FesaClassTemplate {

	private final String templateName;
	private final String description;
	private final String path;
	private final String fileName;

	public FesaClassTemplate(String templateName, String description, String path, String fileName) {
		this.templateName = templateName;
		this.description = description;
		this.path = path;
		this.fileName = fileName;
	}

	public String getTemplateName() {
		return templateName;
	}

	public String getDescription() {
		return description;
	}

	public String getPath() {
		return path;
	}

	public String getFileName() {
		return fileName;
	}

}
