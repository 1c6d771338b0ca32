package cern.fesa.model.exception;

import cern.fesa.model.entity.FesaModel;

/**
 *
 * Exception thrown for some user design modifications which are never tolerated inside a FESA model.
 * Since the design models are always persisted in XML format, there are some changes inside the XML (including changes
 * on xml node attributes) which are entirely forbidden (or non-cascadable).
 * A roll back operation will force the state of the current design document to return to a valid document where
 * no forbidden changes are performed.
 * This exception will trigger a roll back operation in the perspectives.
 */
public class FesaRollBackException extends FesaException
{

  /**
   * Fixed so that serialized instances stay compatible while the class shape is unchanged.
   */
  private static final long serialVersionUID = 1L;

  // ------------------------------------------------------------------------------------------------------- //
  // Error messages for the Roll Back Exception. These errors are used when checking for Roll Back Exception.
  // For cascadable changes in the project the error message will be resumed as warnings
  // -------------------------------------------------------------------------------------------------------//

  /**
   * Message used when the loaded document has imported fesa version which is different from the real FESA version.
   * This is a fatal fesaError for the derived component/class design.
   *
   */
  public static String MISMATCH_FESA_VERSION = "FESAR_0011";

  /**
   * Message used when the loaded document has its xsd schema modified
   */
  public static String XSD_SCHEMA_MODIFIED = "FESAR_0012";

  // ------------------------------------------------- //
  // Error messages for the class design.
  // ------------------------------------------------- //

  /**
   * Message used when the loaded document has modified the class name compared with the initial name.
   */
  public static String FESA_CLASS_NAME_CHANGED = "FESAR_1022";


  // ------------------------------------------------- //
  // Error messages for the Deploy Unit design.
  // ------------------------------------------------- //

  /**
   * Message displayed when the loaded deploy unit design has its DU name modified
   */
  public static String FESA_DEPLOYUNIT_NAME_CHANGED = "FESAR_1032";


  /**
   * Message displayed when the user has renamed the custom xml origin tags
   */
  public static String FESA_BACKWARD_COMPATIBILITY_BROKEN = "FESAR_1030";

  /**
   * The model that detected the forbidden change, so the handler knows which document to roll
   * back. It is null for the empty constructor.
   */
  private FesaModel fesaDocument;

  /**
   * Carries no code, message or model.
   */
  public FesaRollBackException()
  {
    super();
  }

  /**
   * The message is resolved from the code and arguments exactly as in FesaException.
   */
  public FesaRollBackException(final String errorCode, final FesaModel fesaDocument,
      final String... arguments)
  {
    super(errorCode, arguments);
    this.fesaDocument = fesaDocument;

  }

  /**
   * The cause must not be null, because the superclass logs its message.
   */
  public FesaRollBackException(final String errorCode, final FesaModel fesaDocument,
      final Throwable cause, final String... arguments)
  {
    super(errorCode, cause, arguments);
    this.fesaDocument = fesaDocument;
  }

  /**
   * Returns null when the exception was created with the empty constructor.
   */
  public FesaModel getFesaDocument()
  {
    return fesaDocument;
  }
}
