/*
 * Suggests names of known FESA classes for a class-name element inside an association, composition
 * or deploy-unit class element. Project classes are listed first and delivered classes after them,
 * and the class open in the editor is left out. An empty list passes the request on down the
 * chain.
 */
package cern.fesa.plugin.editor.autocomplete.chainOfResponsibility;

import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.plugin.view.FesaConsoleView;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ClassesInProjectFinder extends ClassAbstractFinder {

    public ClassesInProjectFinder() {
    }

    @Override
    public List<String> internalPossibleValues(Node aNode) {
        List<String> result = new ArrayList<String>();
        List<String> resultLocal = new ArrayList<String>();
        List<String> resultRemote = new ArrayList<String>();
        Element element = getElement(aNode);

        String association = FesaXPathConstants.ASSOCIATION;
        String composition = FesaXPathConstants.COMPOSITION;
        String className = FesaXPathConstants.CLASS_NAME_ELEMENT_RELATIVE_PATH;
        String duClassElement = FesaXPathConstants.DEPLOY_UNIT_CLASS_ELEMENT_RELATIVE_PATH;

        String parentName = element.getParentNode().getNodeName();
        String nodeName = element.getNodeName();

        // Both the parent's name and the element's own name must match; otherwise nothing is
        // looked up and the result stays empty.
        if ((parentName.equals(association) || parentName.equals(composition) || parentName.equals(duClassElement))
                && nodeName.equals(className)) {
            try {
                updateClasses();
                // Local and delivered names are collected into separate lists, so repeats are
                // removed within each list but not between the two lists.
                findClasses(getClassesInProject(), resultLocal);
                findClasses(getDeliveredClasses(), resultRemote);
                
                result.addAll(resultLocal);
                result.addAll(resultRemote);
            } catch (Exception e) {
                FesaConsoleView.getDefault().println(e.getMessage());
            }
        }
        return result;
    }

    /**
     * @param classes List of classes to iterate through
     * @param values Names of classes will be added to this list
     */
    private void findClasses(List<FesaClass> classes, List<String> values) {
        // The current class name is read once per call rather than once per class. Any class with
        // the same name is skipped, so a class is never offered as a partner of itself.
        String fesaClassName = getCurrentFesaClassName();
        for (FesaClass f : classes) {
            String newClassName = f.getName();
            if (!values.contains(newClassName) && !fesaClassName.equals(newClassName)) {
                values.add(newClassName);
            }
        }
    }
}
