package cern.fesa.utils;

/**
 * Maps a file name to a FESA document kind by its extension alone; the file contents are never
 * read.
 */
public class DocumentTypeResolver {

    // ------------------------------------------------------------------------
    // Public Inner Types
    // ------------------------------------------------------------------------   
    
    public enum DocumentType {
        CLASS_DOC, DEPLOYUNIT_DOC, INSTANCE_DOC, NON_FESA_DOC
    }
    
    // ------------------------------------------------------------------------
    // Public Final Static Fields
    // ------------------------------------------------------------------------
 
    public static final String INSTANCE_FILE_EXT = ".instance";
    public static final String DEPLOY_UNIT_EXT = ".deploy";
    public static final String CLASS_DESIGN_EXT = ".design";
 
    // ------------------------------------------------------------------------
    // Private Methods
    // ------------------------------------------------------------------------
    
    /**
     * Retrieves the extension of a file, including the leading dot.
     * @param aFileName Filename
     * @return File extension, or an empty string if there is none
     */
    private String getExtension(String aFileName) {
        // The last dot wins, so "a.instance.design" gives ".design" and "a" gives "". The dot is
        // searched in the whole string, path included.
        int idx = aFileName.lastIndexOf(".");
       
        if (idx == -1) {
        	return "";
        }
        
        String ext = aFileName.substring(idx, aFileName.length());
        return ext;
    }
    
    // ------------------------------------------------------------------------
    // Public Methods
    // ------------------------------------------------------------------------
  
    /**
     * Determines the document type based on the file extension.
     * @param fileName File name
     * @return Document type
     */
    public DocumentType getDocumentType(String fileName) {
        String ext = getExtension(fileName);
        
        // Comparison is exact and case-sensitive, so "a.DESIGN" is NON_FESA_DOC, as is any name
        // without one of the three extensions.
        if (ext.equals(CLASS_DESIGN_EXT)) {
        	return DocumentType.CLASS_DOC;
        }
        
        if (ext.equals(DEPLOY_UNIT_EXT)) {
        	return DocumentType.DEPLOYUNIT_DOC;
        }
        
        if (ext.equals(INSTANCE_FILE_EXT)) {
        	return DocumentType.INSTANCE_DOC;
        }
        
        return DocumentType.NON_FESA_DOC;
    }
  
}
