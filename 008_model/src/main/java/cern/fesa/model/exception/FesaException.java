package cern.fesa.model.exception;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;

/**
 * 
 * The base class exception for all the defined exceptions during a FESA activity.
 * All the fesa exceptions are routed through this class and they differentiate by means of various error codes.
 * For internal (system) errors, a global error is printed with log4j. For design errors, localized error are printed
 */
public class FesaException extends Exception
{

  /**
   * Fixed so that serialized instances stay compatible while the class shape is unchanged.
   */
  private static final long serialVersionUID = 100051545L;
  // logger
  private static final Logger LOGGER = Logger.getLogger(FesaException.class);

  /**
   * Error code for this super exception.
   */
  private String errorCode;

  /**
   * Resource bundle used to translate the error message based on the specified error code
   */
  private static ResourceBundle bundle;


  // - Error codes that can be thrown by the system.

  /**
   * error code for untracked runtime exceptions
   */
  public static String UNKNOWN_ERROR = "FESA_0001";

  /**
   * error code in case of fesa misconfiguration
   */
  public static String FESA_CONFIGURATION_ERROR = "FESA_0002";

  /**
   * error code in case of xml parsing exception
   */
  public static String XML_PARSING_ERROR = "FESA_0003";


  /**
   * error code in case xsd schema was not found
   */
  public static String XSD_SCHEMA_NOT_FOUND = "FESA_0005";

  /**
   * error code when xslt transformation is impossible due to missing xslt template
   */
  public static String XSLT_TEMPLATE_NOT_FOUND = "FESA_0006";

  /**
   * error code in case of Fesa Directory Not Found
   */
  public static String FESA_DIRECTORY_NOT_EXISTS = "FESA_0007";

  /**
   * Error code thrown by a fatal xsl transformation error
   */
  public static String XSLT_TEMPLATE_ERROR = "FESA_0009";

  /**
   * error code in case an file is not found on the java classpath.
   */
  public static String RESOURCE_NOT_FOUND = "FESA_0010";

  /**
   * error code in case the fesa version attribute is null while configuring the fesa version.
   */
  public static String FESA_VERSION_NOT_SPECIFIED = "FESA_0011";

  /**
   * error code in case the xpath xml configuration file is not good and xpath configuration cannot be parsed.
   */
  public static String FESA_XPATH_CONFIGURATION_ERROR = "FESA_0012";


  /**
   * error code when a the fesa document validation fails. It can be a syntax error xpath or xsd schema error.
   */
  public static String FESA_DOCUMENT_CONTAIN_ERRORS = "FESA_0013";

  /**
   * error code when the timing configuration file is not found
   */
  public static String FESA_TIMING_NETWORK_FILE_NOT_FOUND = "FESA_0015";

  /**
   * error code for the timing network file which is not right format
   */
  public static String FESA_TIMING_NETWORK_NOT_RIGHT_FORMAT = "FESA_0016";

  /**
   * error code in case of invalid version number given just now
   */
  public static String FESA_INVALID_VERSION_NUMBER = "FESA_0017";

  // generic misc exceptions for the perspectives
  /**
   * error code in case new classes could not be created
   */
  public static String CREATE_NEW_DESIGN_FAILED = "FESA_1002";

  /**
   * error code in case of error during uploading source code
   */
  public static String UPLOAD_SOURCE_CODE_REPOSITORY_FAILED = "FESA_1003";

  /**
   * error code in case of directory path not found for fesa synchronization
   */
  public static String SYNCHRONIZATION_DIRECTORY_NOT_EXISTS = "FESA_1005";

  /**
   * error code if import of design fails
   */
  public static String IMPORT_DESIGN_FAILED = "FESA_1006";

  /**
   * error code if export of design fails
   */
  public static String EXPORT_DESIGN_FAILED = "FESA_1007";

  /**
   * error code if export of deploy unit fails
   */
  public static String EXPORT_DEPLOY_FAILED = "FESA_1008";

  /**
   * error code in case of error during synchronization
   */
  public static String SYNCHRONIZATION_ERROR = "FESA_1009";

  /**
   * error code in case of error during generating views
   */
  public static String GENERATING_INHERITED_VIEW_FAILED = "FESA_1010";

  /**
   * error code in case of error during generating composed view
   */
  public static String GENERATING_COMPOSED_VIEW_FAILED = "FESA_1011";

  /**
   * error code if class name of design is empty
   */
  public static String CLASS_NAME_EMPTY = "FESA_1012";

  /**
   * error code if class version is negative
   */
  public static String VERSION_NUMER_NEGATIVE = "FESA_1013";

  /**
   * error code if delivery information is not retrieved
   */
  public static String FESA_DELIVERY_ERROR = "FESA_1014";

  /**
   * Each code is used as a bundle key. A code without an entry produces the "Error code not found"
   * message.
   */
  public static String NO_BEAN_FOUND = "FESA_1032";

  /**
   * error code to be shown on source code compilation
   */
  public static String SOURCE_CODE_COMPILATION_ERROR = "FESA_1015";

  /**
   * error code to notify the user that the template is not specified.
   */
  public static String NOT_TEMPLATE_SPECIFIED = "FESA_1016";

  /**
   * error code to notify the user that no element-model is specifed.
   */
  public static String NOT_ELEMENT_MODEL_FOUND = "FESA_1017";

  /**
   * error code to notify the user that the Class annotated directory is not available
   */
  public static String FESA_CLASS_DIRECTORY_NOT_EXIST = "FESA_1018";

  /**
   * error code to notify the user that the version class folder is missing
   */
  public static String FESA_INVALID_VERSION_CLASS_FOLDER = "FESA_1019";

  /**
   * error code to notify the user that the class folder is missing
   */
  public static String FESA_INVALID_CLASS_FOLDER = "FESA_1020";

  /**
   * error code if class version is not a number
   */
  public static String VERSION_NOT_A_NUMBER = "FESA_1021";

  /**
   * error code to notify the user that this is not a FESA Class
   */
  public static String FESA_INVALID_FESA_CLASS = "FESA_1023";

  /**
   * error code for message to notify the use
   */
  public static String MANDATORY_RESOURCE_NOT_IN_REPOSITORY = "FESA_1030";

  /**
   * Error code thrown if scheduling report generation fails.
   */
  public static String GENERATING_SCHEDULING_VIEW_FAILED = "FESA_1031";

  public static String GENERATING_CLASSDOC_HTML_FAILED = "FESA_1033";

  /**
   * Error code thrown if the generation of the class XML + DOC fails.
   */
  public static String GENERATING_CLASSDOC_XMLDOC_FAILED = "FESA_1034";

  // perspective deploy activities
  /**
   * error code in case new deploy unit could not be created
   */
  public static String CREATE_NEW_DEPLOY_UNIT_FAILED = "FESA_2002";

  /**
   * error code in case the micro environment for the execution of a deployed class cannot be created.
   */
  public static String GENERATE_DEPLOY_UNIT_CODE_FAILED = "FESA_2008";

  /**
   * error code in case an unexpected error occurs when implementing the deploy testing process.
   */
  public static String CLASS_VERSION_NOT_FOUND = "FESA_2009";

  /**
   * error code in case an unexpected error occurs when the cycle representative class state "$DEPLOYED" is not found
   * consistent"
   */
  public static String CLASSSTATE_CONSISTENCY_ERROR = "CLASSSTATE_CONSISTENCY_ERROR";


  // perspective instantiations activities
  // generic misc exceptions for the perspectives
  /**
   * error code when the instantiation schema could not be updated due to change of schema version or class version
   */
  public static String UPDATE_INSTANTIATION_SCHEMA_FAILED = "FESA_3001";

  /**
   * error code in case new instantiations could not be created
   */
  public static String CREATE_NEW_INSTANTIATION_FAILED = "FESA_3002";

  /**
   * error code in case an instantiation was not exported
   */
  public static String EXPORT_INSTANTIATION_FAILED = "FESA_3003";

  /**
   * error code in case an instantiation was not imported
   */
  public static String IMPORT_INSTANTIATION_FAILED = "FESA_3004";


  /**
   * error code in case of wrong file given for CPP source code configuration.
   */
  public static String CREATE_NEW_FEC_FAILED = "FESA_3005";

  /**
   * To check if the class and version identified by FIMSICO name and version is correct
   */
  public static String FESA_NAME_VERSION_NOT_MATCH = "FESA_3006";

  /**
   * To check if the atomic action target platform configured is in accord with the platform of the Fec
   */
  public static String INSTANTIATION_MISSING = "FESA_3007";


  public static String FESA_FEC_DIRECTORY_NOT_EXIST = "FESA_3008";

  public static String FESA_TEST_DIRECTORY_NOT_EXIST = "FESA_3009";


  // perspective SVN activities
  // generic misc exceptions for the perspectives
  /**
   * error code in case svn authentication information and additional information are missing
   */
  public static String FESA_SVN_AUTHENICATION_MISSING = "FESA_4001";

  /**
   * error code in case problem in checking SVN repository
   */
  public static String FESA_SVN_REPOSITORY_ERROR = "FESA_4002";

  /**
   * error code in case the project contains unversioned sources
   */
  public static String FESA_PROJECT_CONTAINS_UNVERSIONED_SOURCES = "FESA_4003";

  /**
   * error code in case projects svn authentication details are wrong
   */
  public static String FESA_SVN_AUTHENICATION_WRONG = "FESA_4004";

  /**
   * 
   * Error code in case the svn project already exists
   */
  public static String FESA_SVN_PROJECT_EXISTS = "FESA_4005";

  /**
   * Empty constructor.
   */
  public FesaException()
  {
    // Leaves the error code null and the message empty.
    super();
  }

  /**
   * Exception base constructor.
   * @param errorCode the error code
   * @param arguments the arguments inserted into the error message
   */
  public FesaException(final String errorCode, final String... arguments)
  {
    // The message is resolved once, here, from whatever bundle is set at construction time.
    super(createMessage(errorCode, arguments));
    this.errorCode = errorCode;
  }

  /**
   * Exception base constructor.
   * @param errorCode the error code
   * @param cause the cause of the current exception
   * @param arguments the arguments inserted into the error message
   */
  public FesaException(final String errorCode, final Throwable cause, final String... arguments)
  {
    super(createMessage(errorCode, arguments), cause);
    this.errorCode = errorCode;
    // The cause must not be null, because its message is dereferenced for the debug log.
    LOGGER.debug("FesaException cause: " + cause.getMessage());
  }

  /**
   * retrieve the error code.
   * @return
   */
  public String getErrorCode()
  {
    // Returns null for instances built with the empty constructor.
    return errorCode;
  }

  /**
   * InITialize the error resource bundle
   * @param eResourceBundle
   */
  public static void setBundle(ResourceBundle eResourceBundle)
  {
    // The bundle is shared by all exceptions. Changing it affects only exceptions created
    // afterwards, since messages are resolved in the constructor.
    bundle = eResourceBundle;
  }

  /**
   * Builds the message from the bundle text for the code, with positional placeholders. Example:
   * the text "Class $1 missing in $2" with arguments {"A"} becomes "Class A missing in " once the
   * unfilled $2 is stripped.
   */
  private static String createMessage(final String errorCode, final String[] arguments)
  {
    // Without a bundle, every exception gets this fixed text and the arguments are ignored.
    String result = "Generic FESA exception";
    if (bundle != null)
    {
      try
      {
        // try to retrieve the localized message from the bundle
        result = bundle.getString(errorCode);
        // Substitute all the parameters that were not in the list passed in with nothing
        int filled = arguments == null ? 0 : Math.min(arguments.length, 9);
        result = result.replaceAll(filled == 0 ? "\\$." : "\\$(?![1-" + filled + "]).", "");
        // update the accepted arguments for the message
        if (arguments != null)
        {
          // Placeholders are 1-based: arguments[0] fills $1 and arguments[1] fills $2. Arguments
          // with no placeholder in the text are skipped.
          for (int i = 0; i < arguments.length; i++)
          {
            // Before this loop, every other "$" and the character following it are removed from
            // the text.
            String placeHolder = "$" + (i + 1);
            if (!result.contains(placeHolder))
            {
              continue;
            }
            // the argument is inserted literally, '$' and '\' in it are not regex replacement syntax
            result = result.replaceAll("\\" + placeHolder, Matcher.quoteReplacement(arguments[i]));
          }
        }

      }
      catch (MissingResourceException e)
      {
        // For an unknown code the arguments are dropped and only the code is reported.
        result = "Error code not found : " + errorCode;
      }
    }

    return result;
  }
}
