package cern.fesa.plugin.editor.autocomplete.internal;

import cern.fesa.plugin.core.FesaPluginConfigurator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.xml.ui.internal.tabletree.TreeContentHelper;
import org.w3c.dom.Attr;

/**
 * Small changes needed for removing from the properties view some attributes (user couln't change those attributes)
 * @see TreeContentHelper
 * 
 */
public class FESATreeContentHelper extends TreeContentHelper {

    @Override
    public Object[] getChildren(Object parent) {
	List<Object> ret = new ArrayList<Object>();
	Object[] temp = super.getChildren(parent);
	// Hidden attribute names are read from the lab configuration on every call, so a changed list
	// applies at the next call.
	List<String> hiddenAttributes = FesaPluginConfigurator.getDefault().getFesaConfigurator().getLabConfigurator().getHiddenAttributes();
	// Only Attr children are filtered out. Other node kinds always pass through, in their original
	// order.
	for (Object n : temp) {
	    if (n instanceof Attr) {
		Attr a = (Attr) n;
		if (!hiddenAttributes.contains(a.getName())) {
		    ret.add(n);
		}
	    } else
		ret.add(n);
	}
	return ret.toArray(new Object[ret.size()]);
    }

}
