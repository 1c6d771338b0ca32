package cern.fesa.model.validation;

import cern.fesa.model.exception.FesaException;

import java.io.IOException;
import java.net.URL;

/**
 * Schema for FESA class documentations
 * 
 */
public class FesaClassDocXSDSchema extends FesaXSDSchema {
    private static final long serialVersionUID = 1L;

    /**
     * @param url
     * @throws FesaException
     * @throws IOException
     */
    public FesaClassDocXSDSchema(URL url) throws FesaException, IOException {
        // Plain XSD schema: unlike FesaClxXSDSchema subclasses, it loads no CLIX rule files.
        super(url);
    }
}
