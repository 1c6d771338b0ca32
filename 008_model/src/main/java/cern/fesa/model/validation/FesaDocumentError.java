package cern.fesa.model.validation;

/**
 * One error found in a FESA document: its message, the XPath of the element it concerns when
 * known, and its line and column in the validated text when known (0 otherwise).
 */
public class FesaDocumentError {

  private String message;
  private final String xpath;
  private final int line;
  private final int column;

  public FesaDocumentError(String message) {
    this(message, null, 0, 0);
  }

  public FesaDocumentError(String message, String xpath) {
    this(message, xpath, 0, 0);
  }

  public FesaDocumentError(String message, int line, int column) {
    this(message, null, line, column);
  }

  public FesaDocumentError(String message, String xpath, int line, int column) {
    this.message = message;
    this.xpath = xpath;
    this.line = line;
    this.column = column;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getXpath() {
    return xpath;
  }

  @Override
  public String toString() {
    StringBuilder text = new StringBuilder(message);
    if (xpath != null) {
      text.append(" (").append(xpath).append(')');
    }
    if (line > 0) {
      text.append(" at line ").append(line).append(", column ").append(column);
    }
    return text.toString();
  }
}
