package cern.fesa.dms.metamodel.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The type of a field or IO item, read from its type child: scalar, array or array2D with a
 * primitive type attribute, or custom-type-scalar, custom-type-array or custom-type-array2D naming a
 * custom type in data-type-name-ref. Array sizes are literal (dim, dim1, dim2) or constants
 * (custom-constant-dim, custom-constant-dim1, custom-constant-dim2 with constant-name-ref). An
 * element without a type child keeps null types and zero sizes.
 */
public class IoType {
    private static final String CUSTOM_PREFIX = "custom-type-";

    protected String _fesaIoType;
    protected String _primitiveDataType;
    private String _customDataType;
    private String _constDim1;
    private String _constDim2;
    private int _literalDim1;
    private int _literalDim2;

    public IoType(Element elem) {
        for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling()) {
            String name = n.getNodeName();
            if (!(n instanceof Element)) {
                continue;
            }
            if (name.startsWith(CUSTOM_PREFIX)) {
                name = name.substring(CUSTOM_PREFIX.length());
                _customDataType = ((Element) n).getAttribute("data-type-name-ref");
            } else if (name.equals("scalar") || name.equals("array") || name.equals("array2D")) {
                _primitiveDataType = ((Element) n).getAttribute("type");
            } else {
                continue;
            }
            _fesaIoType = name;
            readDims((Element) n);
            return;
        }
    }

    private void readDims(Element type) {
        for (Node n = type.getFirstChild(); n != null; n = n.getNextSibling()) {
            String name = n.getNodeName();
            if (name.equals("dim") || name.equals("dim1")) {
                _literalDim1 = toInt(n.getTextContent());
            } else if (name.equals("dim2")) {
                _literalDim2 = toInt(n.getTextContent());
            } else if (name.equals("custom-constant-dim") || name.equals("custom-constant-dim1")) {
                _constDim1 = ((Element) n).getAttribute("constant-name-ref");
            } else if (name.equals("custom-constant-dim2")) {
                _constDim2 = ((Element) n).getAttribute("constant-name-ref");
            }
        }
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getFesaIoType() {
        return _fesaIoType;
    }

    public String getPrimitiveDataType() {
        return _primitiveDataType;
    }

    public String getCustomDataType() {
        return _customDataType;
    }

    public String getConstDim1() {
        return _constDim1;
    }

    public String getConstDim2() {
        return _constDim2;
    }

    public int getLiteralDim1() {
        return _literalDim1;
    }

    public int getLiteralDim2() {
        return _literalDim2;
    }
}
