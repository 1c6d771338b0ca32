package cern.fesa.utils;

import cern.fesa.utils.mocking.MockServiceLocator;

import java.beans.Introspector;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Service locator. It is a singleton factory that returns services from the
 * Spring application context, or mock classes for testing.
 */
public class ServiceLocator {

	/**
	 * Application context for services
	 */
	private static ApplicationContext applicationContext;

	/**
	 * Default application context system property key.
     */
	public static final String APPLICATION_CONTEXT_PROP = "APPLICATION_CONTEXT";

	/**
	 * Default application contexts
	 */
	private static final String APPLICATION_CONTEXT = System.getProperty(APPLICATION_CONTEXT_PROP, "classpath*:pluginApplicationContext.xml");

	/**
	 * Returns a named service object.
	 *
	 * @param interfaceClass
	 *            Class object of requested name
	 * @return appropriate service object
	 */
	public static <T> T getService(Class<T> interfaceClass) {
		// Lookup is by simple name only, so the bean registered under that name must implement
		// interfaceClass for this cast to hold.
		return (T) getService(interfaceClass.getSimpleName());
	}

	/**
	 * Returns a named service object.
	 *
	 * @param interfaceName
	 *            of requested name
	 * @return appropriate service object
	 */
	public static Object getService(String interfaceName) {
		String theInterfaceName = interfaceName;
		// Strips the package, so "a.b.FooService" is looked up as "FooService".
		int lastDotPos = interfaceName.lastIndexOf(".");
		if (lastDotPos != -1) {
			theInterfaceName = interfaceName.substring(lastDotPos + 1);
		}
		return getServiceFromName(theInterfaceName);
	}

	/**
	 * Does the bean lookup, first among the registered mocks and then via
	 * application context.
	 *
	 * @param interfaceName
	 *            of requested service object
	 * @return requested service object
	 */
	private static Object getServiceFromName(String interfaceName) {
		String theInterfaceName = interfaceName;
		// Decapitalizing gives the same key that MockServiceLocator.setMockBean uses. "FooService"
		// becomes "fooService", but "URLService" stays unchanged because its first two letters are
		// capitals.
		theInterfaceName = Introspector.decapitalize(interfaceName);
		// Mocks win over context beans, so tests can replace a service without changing the
		// context file.
		Object mock = MockServiceLocator.getMockBean(theInterfaceName);
		if (mock != null) {
			return mock;
		}
		return getAppContext().getBean(theInterfaceName);
	}

	/**
	 * Get application context spring
	 * 
	 * @return the application context
	 */
	private static synchronized ApplicationContext getAppContext() {
		if (applicationContext == null) {
			applicationContext = new ClassPathXmlApplicationContext(APPLICATION_CONTEXT);
		}
		return applicationContext;
	}

}
