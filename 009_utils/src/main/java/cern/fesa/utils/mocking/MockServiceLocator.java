package cern.fesa.utils.mocking;

import java.beans.Introspector;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper service locator. The ServiceLocator will access this class to retrieve
 * mocks. Mocks can be inserted in runtime for testing purposes.
 */
public final class MockServiceLocator {

	/**
	 * Keys are decapitalized simple names. Entries are global to the class loader and stay until
	 * they are overwritten.
	 */
	private static final Map<String, Object> mockBeans = new HashMap<String, Object>();

	/**
	 * Registers a mock so that the ServiceLocator returns it for the given
	 * interface type.
	 *
	 * @param interfaceType The service interface type the mock implements.
	 * @param bean The mock instance.
	 */
	public static <T> void setMockBean(final Class<T> interfaceType, final T bean) {
		// Uses the same key as ServiceLocator. Interfaces with the same simple name in different
		// packages share one entry.
		String interfaceName = interfaceType.getSimpleName();
		interfaceName = Introspector.decapitalize(interfaceName);
		// A later registration for the same interface replaces the earlier mock.
		mockBeans.put(interfaceName, bean);
	}

	/**
	 * Retrieves the mock if registered, otherwise return null.
	 *
	 * @param interfaceName The decapitalized service interface name for which
	 *                      the mock is stored.
	 * @return mock
	 */
	public static Object getMockBean(final String interfaceName) {
		return mockBeans.get(interfaceName);
	}
}
