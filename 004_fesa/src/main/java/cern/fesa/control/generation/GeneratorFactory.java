/*
 * Builds a Generator from an XML element that describes one. It reads child elements in a fixed
 * order: generator file, output file pattern, parameter names, overwrite flag and an optional
 * condition. It then chooses the XSL implementation when the element's node name matches
 * XSL_GENERATOR, and the Python one otherwise. Each required child must appear exactly once, or an
 * IllegalArgumentException reports the first one missing. The Python branch also needs one
 * controller list holding at least one controller.
 */
package cern.fesa.control.generation;

import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.exception.FesaException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This factory enables the creation of FESA generators defined through a XML Element definition.
 *
 * @see Generator
 * @see XslGenerator
 * @see PythonGenerator
 */
public abstract class GeneratorFactory {

	/** XSL generator. */
	public static final String XSL_GENERATOR = "FESA-template";

	/** Python generator. */
	public static final String PYTHON_GENERATOR = "FESA-python";

	/**
	 * Creates an XSL generator when the element is named after {@link #XSL_GENERATOR}, otherwise a Python generator.
	 */
	public static Generator createGenerator(Element generator) throws FesaException {
		String generatorType = generator.getNodeName();
		String generatorFile = null;
		String outputFile = null;
		boolean overwrite = false;
		String condition = null;
		String[] parameterNames = null;

		// getElementsByTagName matches descendants at any depth, so a nested element with the same
		// tag also counts toward the exactly-one checks below.
		NodeList file = generator.getElementsByTagName(FesaConstants.FESA_TEMPLATE_FILE);
		if (file.getLength() == 1) {
			generatorFile = file.item(0).getTextContent();

			NodeList outputList = generator.getElementsByTagName(FesaConstants.FESA_TEMPLATE_OUTPUT);
			if (outputList.getLength() == 1) {
				outputFile = outputList.item(0).getTextContent();

				NodeList parameterList = generator.getElementsByTagName(FesaConstants.FESA_TEMPLATE_PARAMETER);
				// With no parameter elements this becomes a zero-length array rather than null, so
				// a generator's loop over it runs zero times.
				parameterNames = new String[parameterList.getLength()];
				for (int i = 0; i < parameterList.getLength(); i++) {
					parameterNames[i] = parameterList.item(i).getTextContent();
				}

				NodeList overwriteList = generator.getElementsByTagName(FesaConstants.FESA_TEMPLATE_OVERWRITE);
				if (overwriteList.getLength() == 1) {
					// Only the exact, case-sensitive text "true" turns overwriting on; "True" or "
					// true" yields false.
					overwrite = overwriteList.item(0).getTextContent().equals("true");

					NodeList conditionList = generator.getElementsByTagName(FesaConstants.FESA_TEMPLATE_CONDITION);
					// The condition is optional, and it stays null when the element is absent or
					// repeated.
					if (conditionList.getLength() == 1) {
						condition = conditionList.item(0).getTextContent();
					}

					// Any node name other than XSL_GENERATOR, including an unexpected one, falls
					// through to the Python branch.
					if (XSL_GENERATOR.equals(generatorType)) {
						return new XslGenerator(generatorFile, outputFile, condition, overwrite, parameterNames);
					} else {
						String[] controllers = null;
						NodeList controllerList = generator.getElementsByTagName(FesaConstants.FESA_PYTHON_CONTROLLER_LIST);
						if (controllerList.getLength() == 1) {
							// Controllers are collected from anywhere under the generator element,
							// not only from inside the controller list.
							NodeList ctrls = generator.getElementsByTagName(FesaConstants.FESA_PYTHON_CONTROLLER);
							if (ctrls.getLength() > 0) {
								controllers = new String[ctrls.getLength()];
								for (int i = 0; i < ctrls.getLength(); i++) {
									controllers[i] = ctrls.item(i).getTextContent();
								}
								return new PythonGenerator(generatorFile, outputFile, controllers, condition, overwrite, parameterNames);
							} else {
								throw new IllegalArgumentException("The given Element must specify at least one python controller");
							}
						} else {
							throw new IllegalArgumentException("The given Element must specify one python controller list");
						}
					}
				} else {
					throw new IllegalArgumentException("The given Element must specify one override condition");
				}
			} else {
				throw new IllegalArgumentException("The given Element must specify one output file pattern");
			}
		} else {
			throw new IllegalArgumentException("The given Element must specify one generator file");
		}
	}
}
