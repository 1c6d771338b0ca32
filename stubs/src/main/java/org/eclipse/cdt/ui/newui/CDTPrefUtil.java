// Stand-in for the CDT host plug-in (Eclipse C/C++ tooling, not served by a registry here);
// only the members the plug-in calls, written from its callers, see README "Stand-ins under stubs/".
package org.eclipse.cdt.ui.newui;

import java.util.HashMap;
import java.util.Map;

/**
 * Boolean preferences of the C/C++ property pages, kept for this session.
 */
public class CDTPrefUtil {

	private static final Map<String, Boolean> VALUES = new HashMap<String, Boolean>();

	public static synchronized void setBool(String key, boolean value) {
		VALUES.put(key, value);
	}

	public static synchronized boolean getBool(String key) {
		Boolean value = VALUES.get(key);
		return value != null && value;
	}
}
