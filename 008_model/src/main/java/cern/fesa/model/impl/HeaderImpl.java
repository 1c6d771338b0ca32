package cern.fesa.model.impl;

import cern.fesa.model.Header;
import cern.fesa.model.exception.FesaException;
import cern.fesa.utils.xml.XPathUtils;

import javax.xml.xpath.XPathExpressionException;

import org.springframework.util.Assert;
import org.w3c.dom.Element;

/**
 * Representation of a FESA header
 */
public abstract class HeaderImpl implements Header {

    /**
     * The regular expression used to separate the version level numbers.
     */
    private static final String VERSION_SEPARATOR_REGEX = "\\.";
    /**
     * The name.
     */
    private String name;

    /**
     * The major version number.
     */
    private int majorVersion;

    /**
     * The minor version number.
     */
    private int minorVersion;

    /**
     * The tiny version number.
     */
    private int tinyVersion;
    /**
     * Null when the header is built from values. In that case the setters change only the fields
     * and never touch XML.
     */
    private final Element element;

    /**
     * The constructor of the header
     * 
     * @param name
     * @param majorVersion
     * @param minorVersion
     * @param tinyVersion
     */
    public HeaderImpl(String name, int majorVersion, int minorVersion, int tinyVersion) {

        super();
        this.name = name;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.tinyVersion = tinyVersion;
        element = null;
    }

    /**
     * Default constructor creating a header based on the given element
     * that is the parentElement
     * 
     * @param parentElement the parent element containing the header
     * @throws FesaException
     */
    public HeaderImpl(Element parentElement) throws FesaException {
        super();

        try {
            // The abstract path getters are called here, during construction, so subclasses must
            // answer them without using their own fields.
            this.element = parentElement;
            // first list children
            name = XPathUtils.getXPathElementValue(parentElement, getNameRelativePath());
            String version;

            version = XPathUtils.getXPathElementValue(parentElement, getMajorVersionRelativePath());
            // Integer.parseInt throws an unchecked NumberFormatException when the text is not an
            // integer. Only XPathExpressionException is wrapped into FesaException.
            majorVersion = Integer.parseInt(version);

            version = XPathUtils.getXPathElementValue(parentElement, getMinorVersionRelativePath());
            minorVersion = Integer.parseInt(version);

            version = XPathUtils.getXPathElementValue(parentElement, getTinyVersionRelativePath());
            tinyVersion = Integer.parseInt(version);

        } catch (XPathExpressionException e) {

            throw new FesaException(FesaException.XML_PARSING_ERROR, e);
        }
    }

    public HeaderImpl(String name, String version) {
        this.name = name;
        try {
            // Splits on a literal dot: "1.2.3" gives [1, 2, 3]. "1.2" or "1.2." yields two items,
            // because trailing empty strings are dropped, and fails the assertion. "1.2.x" fails
            // parsing and is rethrown as IllegalArgumentException. A null version throws
            // NullPointerException.
            String[] items = version.split(VERSION_SEPARATOR_REGEX);
            Assert.isTrue(items.length == 3, "The given version [" + version + "] doesn't conform to the X.Y.Z format");
            majorVersion = Integer.parseInt(items[0]);
            minorVersion = Integer.parseInt(items[1]);
            tinyVersion = Integer.parseInt(items[2]);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("The given version [" + version + "] doesn't conform to the X.Y.Z format");
        }
        // Set after the try block. The catch always throws, so this final field is assigned
        // exactly once on every normal path.
        element = null;
    }

    /**
     * Accessor of name field
     * 
     * @return the name
     */
    @Override
    public String getName() {

        return name;
    }

    /**
     * Accessor of majorVersion field
     * 
     * @return the majorVersion
     */
    @Override
    public int getMajorVersion() {

        return majorVersion;
    }

    /**
     * Accessor of minorVersion field
     * 
     * @return the minorVersion
     */
    @Override
    public int getMinorVersion() {

        return minorVersion;
    }

    /**
     * Accessor of tinyVersion field
     * 
     * @return the tinyVersion
     */
    @Override
    public int getTinyVersion() {

        return tinyVersion;
    }

    /**
     * @return all the version as a String
     */
    @Override
    public String getVersion() {

        // For 1, 2 and 3 this gives "1.2.3", the same format the string constructor accepts.
        return new StringBuilder(String.valueOf(majorVersion)).append(".").append(minorVersion).append(".").append(tinyVersion).toString();
    }

    /**
     * Accessor of name field
     * 
     * @param name the name to set
     * @throws FesaException
     */
    @Override
    public void setName(String name) throws FesaException {

        // The field is changed before the element is written. If the write fails, the object and
        // its XML disagree.
        this.name = name;
        updateElement();
    }

    /**
     * Accessor of majorVersion field
     * 
     * @param majorVersion the majorVersion to set
     * @throws FesaException
     */
    @Override
    public void setMajorVersion(int majorVersion) throws FesaException {

        this.majorVersion = majorVersion;
        updateElement();
    }

    /**
     * Accessor of minorVersion field
     * 
     * @param minorVersion the minorVersion to set
     * @throws FesaException
     */
    @Override
    public void setMinorVersion(int minorVersion) throws FesaException {

        this.minorVersion = minorVersion;
        updateElement();
    }

    /**
     * Accessor of tinyVersion field
     * 
     * @param tinyVersion the tinyVersion to set
     * @throws FesaException
     */
    @Override
    public void setTinyVersion(int tinyVersion) throws FesaException {

        this.tinyVersion = tinyVersion;
        updateElement();
    }

    /**
     * Updates the reference corresponding W3C Element (if given)
     * 
     * @throws FesaException
     */
    private void updateElement() throws FesaException {

        // Value-built headers have no element to keep in sync.
        if (element == null) {

            return;
        }

        Element child;
        try {
            // All four children are rewritten on every setter call, not just the changed one. Each
            // path must therefore find its element.
            child = XPathUtils.getXPathElement(element, getNameRelativePath());
            child.setTextContent(name);
            child = XPathUtils.getXPathElement(element, getMajorVersionRelativePath());
            child.setTextContent(String.valueOf(majorVersion));
            child = XPathUtils.getXPathElement(element, getMinorVersionRelativePath());
            child.setTextContent(String.valueOf(minorVersion));
            child = XPathUtils.getXPathElement(element, getTinyVersionRelativePath());
            child.setTextContent(String.valueOf(tinyVersion));
        } catch (XPathExpressionException e) {
            throw new FesaException(FesaException.XML_PARSING_ERROR, e);
        }
    }

    /**
     * 
     * @return the tiny version relative path
     */
    protected abstract String getTinyVersionRelativePath();

    /**
     * 
     * @return the minor version relative path
     */
    protected abstract String getMinorVersionRelativePath();

    /**
     * 
     * @return the major version relative path
     */
    protected abstract String getMajorVersionRelativePath();

    /**
     * 
     * @return the name relative path
     */
    protected abstract String getNameRelativePath();

}
