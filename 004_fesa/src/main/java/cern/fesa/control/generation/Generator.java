package cern.fesa.control.generation;

import cern.fesa.model.entity.FesaModel;
import cern.fesa.model.exception.FesaException;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * An interface for code generation.
 */
public interface Generator {
	/**
	 * Performs the code generation.
	 *
	 * @param fesaModel
	 * 		the FESA model.
	 * @param outDir
	 * 		the output directory.
	 * @param outputFileVariables
	 * 		a map with variables name and value that will be replaced in the output file name.
	 * @param codeParameters
	 * 		a map with variables name and value that will be replaces in the generator parameters and passed to the generator.
	 * @return the output files list, usually composed by a single file. May be an empty list when no file has been
	 * created.
	 * @throws FesaException
	 * 		on failure generating the output files.
	 */
	List<File> generate(FesaModel fesaModel, File outDir, Map<String, String> outputFileVariables, Map<String, String> codeParameters) throws FesaException;

	List<File> generate(Document xmlDocument, String fesaVersion, File outDir, Map<String, String> outputFileVariables, Map<String, String> codeParameters) throws FesaException;

	String getCondition();
}
