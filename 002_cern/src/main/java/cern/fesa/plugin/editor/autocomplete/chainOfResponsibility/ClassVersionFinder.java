/*
 * Suggests version numbers for a referenced FESA class when the user edits its major, minor or
 * tiny version element inside an inheritance, association, composition or deploy-unit class
 * element. The sibling class-name element names the class to look up. Each matching class in the
 * project cache, and then in the delivered cache, adds its version. The combined list is
 * deduplicated and sorted, and an empty result lets the chain fall through to the next finder.
 */
package cern.fesa.plugin.editor.autocomplete.chainOfResponsibility;

import cern.fesa.model.DocumentUtils;
import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.plugin.view.FesaConsoleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ClassVersionFinder extends ClassAbstractFinder {

    @Override
    public List<String> internalPossibleValues(Node aNode) {
        List<String> result = new ArrayList<String>();
        // Attribute nodes are resolved to their owner element, so the checks below use the
        // element's own name and its parent's name in either case.
        Element element = getElement(aNode);

        String[] matchingArray = {FesaXPathConstants.INHERITANCE, FesaXPathConstants.ASSOCIATION,
            FesaXPathConstants.COMPOSITION, FesaXPathConstants.DEPLOY_UNIT_CLASS_ELEMENT_RELATIVE_PATH};

        List<String> matchingElements = Arrays.asList(matchingArray);
        String parentName = element.getParentNode().getNodeName();

        // Any other parent skips the lookup, and the method returns an empty list.
        if (matchingElements.contains(parentName)) {
            try {
                String className = FesaXPathConstants.CLASS_NAME_ELEMENT_RELATIVE_PATH;
                String majorVersion = FesaXPathConstants.CLASS_MAJOR_VERSION_ELEMENT_RELATIVE_PATH;
                String minorVersion = FesaXPathConstants.CLASS_MINOR_VERSION_ELEMENT_RELATIVE_PATH;
                String tinyVersion = FesaXPathConstants.CLASS_TINY_VERSION_ELEMENT_RELATIVE_PATH;

                String nodeName = element.getNodeName();
                Node ne = element.getParentNode();
                // The class name is read from the same parent that holds the version element, so
                // only versions of the class already named there are offered.
                String soughtClassName = DocumentUtils.getElementValue(ne, className);
                
                if (nodeName.equals(majorVersion)) {
                    // Refreshes the cached class lists at most once every ten seconds, and only
                    // when a version element is being edited.
                    updateClasses();
                    findMajorVersions(getClassesInProject(), soughtClassName, result);
                    findMajorVersions(getDeliveredClasses(), soughtClassName, result);
                } else if (nodeName.equals(minorVersion)) {
                    updateClasses();
                    findMinorVersions(getClassesInProject(), soughtClassName, result);
                    findMinorVersions(getDeliveredClasses(), soughtClassName, result);
                } else if (nodeName.equals(tinyVersion)) {
                    updateClasses();
                    findTinyVersions(getClassesInProject(), soughtClassName, result);
                    findTinyVersions(getDeliveredClasses(), soughtClassName, result);
                }
            } catch (Exception e) {
                // A failure is printed to the console, and any versions gathered before it are
                // still returned.
                FesaConsoleView.getDefault().println(e.getMessage());
            }
        }
        // Both caches can hold the same class and version, so a set removes the repeats; the set
        // loses the order, which is why the list is sorted afterwards.
        HashSet<String> resultTemp = new HashSet<String>();
        resultTemp.addAll(result);
        result.clear();
        result.addAll(resultTemp);
        // The sort compares strings, so versions 2, 10 and 1 come out as 1, 10, 2.
        Collections.sort(result);
        return result;
    }

    private void findMajorVersions(List<FesaClass> classes, String className, List<String> values) {
        for (FesaClass f : classes) {
            if (className.equals(f.getName())) {
                values.add(String.valueOf(f.getMajorVersion()));
            }
        }
    }

    private void findMinorVersions(List<FesaClass> classes, String className, List<String> values) {
        for (FesaClass f : classes) {
            if (className.equals(f.getName())) {
                values.add(String.valueOf(f.getMinorVersion()));
            }
        }
    }
    
    private void findTinyVersions(List<FesaClass> classes, String className, List<String> values) {
        for (FesaClass f : classes) {
            if (className.equals(f.getName())) {
            	int tinyVersion = f.getTinyVersion();
                values.add(String.valueOf(tinyVersion));
            }
        }
    }
}
