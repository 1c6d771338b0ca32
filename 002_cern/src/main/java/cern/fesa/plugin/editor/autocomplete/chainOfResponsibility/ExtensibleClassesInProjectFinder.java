/*
 * Suggests parent classes for the class-name element of an inheritance element. Only classes
 * marked extensible are offered, and the class being edited is left out. Candidates come first
 * from the project cache and then from the delivered one.
 */
package cern.fesa.plugin.editor.autocomplete.chainOfResponsibility;

import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.plugin.view.FesaConsoleView;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ExtensibleClassesInProjectFinder extends ClassAbstractFinder {

	@Override
	public List<String> internalPossibleValues(Node aNode)
   { 	  
      List<String> result = new ArrayList<String>();
      Element element = getElement(aNode);

      String fesaInheritance = FesaXPathConstants.INHERITANCE;
      String classNameRelativePath = FesaXPathConstants.CLASS_NAME_ELEMENT_RELATIVE_PATH;
      String parentName = element.getParentNode().getNodeName();
      String nodeName = element.getNodeName();
      
      // Any other element yields an empty list, so the next finder in the chain is tried.
      if (parentName.equals(fesaInheritance) && nodeName.equals(classNameRelativePath))
      {
         try
         {
        	 updateClasses();
        	 findExtensibleClasses(getClassesInProject(), result);
        	 // Both calls append to the same list, so a name already taken from the project is not
        	 // repeated from the delivered classes. The order follows the caches, and the list is
        	 // not sorted.
        	 findExtensibleClasses(getDeliveredClasses(), result);
         }
         catch (Exception e)
         {
            FesaConsoleView.getDefault().println(e.getMessage());
         }
      }
      return result;
   }
	
   /**
    * @param classes List of classes to iterate through
    * @param values Names of classes will be added to this list
    */
   private void findExtensibleClasses(final List<FesaClass> classes, final List<String> values)
   {
	      String fesaClassName = getCurrentFesaClassName();
	      for (FesaClass f : classes) 
	      {
	         String newClassName = f.getName();
	         if (!values.contains(newClassName) && 
	             !fesaClassName.equals(newClassName) && 
	              f.isExtensible()) 
	         {
	            values.add(newClassName);
	         }
	      }

	   }
}
