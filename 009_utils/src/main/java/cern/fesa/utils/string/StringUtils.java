package cern.fesa.utils.string;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

public class StringUtils {

	/** The logger. */
	private static final Logger LOGGER = Logger.getLogger(StringUtils.class);
	
	/**
	 * Retrieves values inside quotes in the string. e.g. extractQuotes("my '112' '12' and 22", 0)
	 *  will retrieve "112" since it looks for "'" starting the search index.
	 * @param tmp the original string
	 * @param index is the starting position to look for the values
	 * @return the first value in the parameters between quotes starting from index
	 */
	public static String extractQuotes(String tmp, int index){
		Assert.notNull(tmp, "parameters cannot be null");
		Assert.state(index >= 0, "index cannot be negative");
		// The closing quote of one value can open the next. extractQuotes("a 'x' 'y'", 4) starts
		// at the quote after x and returns " ".
		int s1 = tmp.indexOf("'", index);
		int s2 = tmp.indexOf("'", s1+1);
		if (s1 != -1 && s2 != -1) {
			return tmp.substring(s1+1, s2);
		}
		// Returns an empty string, not null, when there is no quote pair at or after index.
		return "";
	}
	
	/**
	 * Replaces strings provided by parameters ${paramKey} in the originalPah
	 * with the values in the map associated with the keys
	 * @param originalPath of the string
	 * @param parameters map that contains the value to be replaced
	 * @return string containing all replacements
	 */
	public static String replaceParameters(String originalPath, Map<String, String> parameters) {
		Assert.notNull(originalPath, "originalPath cannot be null");	
		String result = originalPath;
		// A null map returns the input unchanged.
		if (parameters != null) {
			// Replacements run in map iteration order. Whether a ${key} placed by another value
			// gets expanded depends on that order. Placeholders without a map entry stay literal.
			for (String  key : parameters.keySet()) {
				String value = parameters.get(key);
				Assert.notNull(value, "Key values in the parameter map cannot be null");
				result = result.replace("${" + key + "}", value);
			}
		}
		return result;
	}
	
	/**
	 * Finds a string inside a file.
	 * 
	 * @param file where to look.
	 * @param textToFind the text to be found.
	 * @return true if the text has been found.
	 */
	public static boolean findStringInFile(File file, String textToFind) {
		Assert.notNull(file, "file cannot be null");
		Assert.notNull(textToFind, "textToFind cannot be null");
		Assert.state(!textToFind.isEmpty(), "textToFind cannot be empty");		

		try (BufferedReader reader = new BufferedReader(new FileReader(file))) { 
			// Matching is per line, so text spanning a line break is never found.
			for (String tmp = reader.readLine(); tmp != null; tmp = reader.readLine()) {
				if (tmp.contains(textToFind)) {
					return true;
				}
			}
			return false;
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * Replaces text in the file with a new text to be put in place.
	 * 
	 * @param file The file in which the replacement of the text will occur.
	 * @param textToReplace The text to be replaced.
	 * @param newText The replacement text.
	 * @throws IOException if the file cannot be read, or the temporary file cannot be
	 *             created, written or moved over the original file, which then stays as it was.
	 */
	public static void replaceStringInFile(File file, String textToReplace, String newText) throws IOException {
		Assert.notNull(file, "file cannot be null");
		Assert.notNull(textToReplace, "textToFind cannot be null");
		Assert.notNull(newText, "newText cannot be null");
		Assert.state(!textToReplace.isEmpty(), "textToFind cannot be empty");
		
		// Output goes to a temporary file that is then moved over the original, so the original is
		// never truncated while it is still being read.
		File tmpFile = File.createTempFile("FESA", "suffix");
		try (	BufferedReader reader = new BufferedReader(new FileReader(file));
				BufferedWriter writer = new BufferedWriter(new FileWriter(tmpFile));) {
			// Every line is rewritten with the platform line separator and a trailing newline, so
			// the original line endings are not preserved.
			for (String tmp = reader.readLine(); tmp != null; tmp = reader.readLine()) {
				writer.write(tmp.replace(textToReplace, newText));
				writer.newLine();
			}
			writer.flush();
		} catch (IOException ex) {
			LOGGER.error(ex.getMessage());
			Files.delete(tmpFile.toPath());
			throw ex;
		}
		
		Files.move(tmpFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
	
	/**
	 * Replaces text where inside a file. But limited to strings that are in between
	 * textLimit1 and textLimit2.
	 * 
	 * @param file The file in which the replacement of the text will occur.
	 * @param textLimit1 The first limit to start look fot the string to replace.
	 * @param textLimit2 The second limit to start look fot the string to replace.
	 * @param newText The new text placed in file.
	 * @throws IOException if the file cannot be read, or the temporary file cannot be
	 *             created, written or moved over the original file, which then stays as it was.
	 */
	public static void replaceLimitedStringsInFile(File file, String textLimit1, String textLimit2, String newText) throws IOException {
		Assert.notNull(file, "file cannot be null");
		Assert.notNull(textLimit1, "textLimit1 cannot be null");
		Assert.state(!textLimit1.isEmpty(), "textLimit1 cannot be empty");
		Assert.notNull(textLimit2, "textLimit2 cannot be null");
		Assert.state(!textLimit2.isEmpty(), "textLimit2 cannot be empty");
		Assert.notNull(newText, "newText cannot be null");
		File tmpFile = File.createTempFile("FESA", "suffix");
		try (	BufferedReader reader = new BufferedReader(new FileReader(file));
				BufferedWriter writer = new BufferedWriter(new FileWriter(tmpFile));) {
			for (String tmp = reader.readLine(); tmp != null; tmp = reader.readLine()) {
				// Lines from the one holding textLimit1 through the one holding textLimit2 are
				// joined without separators into one output line.
				if (tmp.contains(textLimit1)) {
					// Join the lines up to the one holding the second limit
					StringBuilder lines = new StringBuilder();
					for (;!tmp.contains(textLimit2); tmp = reader.readLine()) {
						lines.append(tmp);
					}
					lines.append(tmp);
					int pos1 = lines.indexOf(textLimit1);
					int pos2 = lines.indexOf(textLimit2, pos1 + textLimit1.length());
					// The cut starts after textLimit1 and includes textLimit2, so textLimit2 is
					// replaced too. With limits "=" and ";", "a=<x>;" and newText "1" become
					// "a=1".
					String stringToCut = lines.substring(pos1 + textLimit1.length(), pos2 + textLimit2.length());
					// Every occurrence of the cut text in the joined line is replaced, not only
					// the one between the limits.
					tmp = lines.toString().replace(stringToCut, newText);
				}
				writer.write(tmp);
				writer.newLine();
			}
			writer.flush();
		} catch (IOException ex) {
			LOGGER.error(ex.getMessage());
			Files.delete(tmpFile.toPath());
			throw ex;
		}
		
		Files.move(tmpFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

}
