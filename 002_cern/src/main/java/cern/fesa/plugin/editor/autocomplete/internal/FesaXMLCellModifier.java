package cern.fesa.plugin.editor.autocomplete.internal;

import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.editor.autocomplete.FesaDesignAutocompletionHandler;
import cern.fesa.utils.xml.XmlUtils;

import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.wst.xml.ui.internal.tabletree.TreeExtension;
import org.eclipse.wst.xml.ui.internal.tabletree.XMLEditorMessages;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Cell modifier of the design view that provides a cell editor per cell.
 */
public class FesaXMLCellModifier implements ICellModifier, TreeExtension.ICellEditorProvider {
   /**
    * One handler builds the property descriptor, and so the cell editor, for every cell.
    */
   private FesaDesignAutocompletionHandler handler = new FesaDesignAutocompletionHandler();
   private FESATreeContentHelper treeContentHelper;
   private Composite tree;
   private FesaXMLTableTreeViewer treeViewer;

   /**
    * Constructor of FesaXMLCellModifier
    * @param treeContentHelper
    * @param treeViewer2
    */
   public FesaXMLCellModifier(FESATreeContentHelper treeContentHelper, FesaXMLTableTreeViewer treeViewer2) {
      this.treeContentHelper = treeContentHelper;
      this.treeViewer = treeViewer2;
      this.tree = treeViewer.getTree();
   }

   /**
    * @see ICellModifier
    */
   public boolean canModify(Object element, String property) {
      // Only allow editing of element (node) value
      boolean canModify = false;
      // Cannot modify a Document value
      if (element instanceof Node) {
         Node node = (Node) element;
         if (element instanceof Attr) {
            Attr attr = (Attr) element;
            // An attribute is locked when its owner element carries any attribute named in the
            // lab's not-modified list. A null list locks nothing.
            List<String> notModified = FesaPluginConfigurator.getDefault().getFesaConfigurator().getLabConfigurator().getNotModifiedElement();
            if (notModified != null) {
               for (String s : notModified) {
                  if (attr.getOwnerElement() != null) {
                     Element parent = attr.getOwnerElement();
                     if (parent.hasAttribute(s))
                        return false;
                  }
               }
            }
         }
         // Editing is limited to the XMLEditorMessages.XMLTreeExtension_1 column, and only for
         // nodes the helper reports as editable.
         canModify = (property == XMLEditorMessages.XMLTreeExtension_1) && treeContentHelper.isEditable(node);
         // The value column's editor (index 1) is rebuilt for each edit so that it fits the node
         // now being edited. The old editor is disposed first to release its widget.
         if (canModify) {
            // Trigger cell editor update
            CellEditor[] editors = treeViewer.getCellEditors();
            if (editors.length > 0) {
               if (editors[1] != null) {
                  editors[1].dispose();
               }
               editors[1] = getCellEditor(element, 1); // make new cell editor!
            }
         }
      }
      return canModify;
   }

   /**
    * @see ICellModifier
    */
   public Object getValue(Object element, String property) {
      String result = null;
      if (element instanceof Node) {
         result = treeContentHelper.getNodeValue((Node) element);
      }
      // Non-Node elements and nodes without a value show as an empty string, so the cell editor
      // never receives null.
      return result != null ? result : "";
   }

   /**
    * @see ICellModifier
    */
   public void modify(Object element, String property, Object value) {
      // "element" is coming in as an Item. Treeviewer sends it as a Item
      // in order to minimize performance hits
      Item item = (Item) element;
      // The DOM node is the data of the tree Item.
      String oldValue = treeContentHelper.getNodeValue((Node) item.getData());
      String newValue = value.toString();
      // Unchanged text is not written back, so no model change or viewer refresh happens.
      if (newValue != null && !newValue.equals(oldValue)) {
         String toSet = value.toString();
         // transform value to XML value
         toSet = XmlUtils.translateCharactersToXMLEntities(toSet);
         treeContentHelper.setNodeValue((Node) item.getData(), toSet);
         // Only visible expanded elements are refreshed so that their labels show the new value.
         treeViewer.update(treeViewer.getVisibleExpandedElements(), null);
      }
   }

   public CellEditor getCellEditor(Object o, int col) {
      // Expected call sequence is to call canModify first (which is used to
      // populate the cell editors), then this method is called.
      IPropertyDescriptor pd = handler.createPropertyDescriptor(o);
      // Returns null when the handler has no descriptor for the element; the cell then has no
      // editor.
      return pd != null ? pd.createPropertyEditor(tree) : null;
   }
}
