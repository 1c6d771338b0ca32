package cern.fesa.plugin.editor.table;

import cern.fesa.model.constants.FesaXPathConstants;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The rows of the instance editor's table: the device instances of the class shown.
 */
public enum ModelProvider {
	INSTANCE;

	private List<FesaDeviceInstance> instances = new ArrayList<FesaDeviceInstance>();

	/** @return the current rows; the table removes rows from this list */
	public List<FesaDeviceInstance> getInstances() {
		return instances;
	}

	/**
	 * Replaces the rows by one per device-instance element of the list.
	 * 
	 * @return the new rows
	 */
	public List<FesaDeviceInstance> getInstances(NodeList nodes) {
		List<FesaDeviceInstance> rows = new ArrayList<FesaDeviceInstance>();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				rows.add(new FesaDeviceInstance(nodes.item(i)));
			}
		}
		instances = rows;
		return instances;
	}

	/** @return the row whose instance has the given name, or null */
	public FesaDeviceInstance getInstance(String instanceName) {
		for (FesaDeviceInstance instance : instances) {
			if (instanceName.equals(instance.getElement(FesaXPathConstants.FESA_INSTANCE))) {
				return instance;
			}
		}
		return null;
	}

	/** @return the columns of all rows, in the order they first appear */
	public List<String> getColumnNames() {
		Set<String> names = new LinkedHashSet<String>();
		for (FesaDeviceInstance instance : instances) {
			names.addAll(instance.getElements().keySet());
		}
		return new ArrayList<String>(names);
	}

	/**
	 * Sets the column to the value in every row that has the column.
	 * 
	 * @return true if a cell changed
	 */
	public boolean setValueForAllInstances(String columnName, String newValue) {
		boolean changed = false;
		for (FesaDeviceInstance instance : instances) {
			changed |= setValue(instance, columnName, newValue);
		}
		return changed;
	}

	/**
	 * Sets the column to the value in the rows at the given indices.
	 * 
	 * @return true if a cell changed
	 */
	public boolean setValueForSelectedInstances(int[] indices, String columnName, String newValue) {
		boolean changed = false;
		for (int index : indices) {
			if (index >= 0 && index < instances.size()) {
				changed |= setValue(instances.get(index), columnName, newValue);
			}
		}
		return changed;
	}

	private static boolean setValue(FesaDeviceInstance instance, String columnName, String newValue) {
		String oldValue = instance.getElement(columnName);
		if (oldValue == null || oldValue.equals(newValue)) {
			return false;
		}
		instance.set(columnName, newValue, null);
		return true;
	}
}
