package com.ralnoro.framework.commons.util;

/**
 * <p>
 * The JVM system properties that configure the services stack, each read when asked for.
 * </p>
 * <ul>
 * <li>{@code sas.container.identifier}: the application server (jboss, vfabrictcsvr, weblogic,
 * websphere); unset, the server is detected from its classes.</li>
 * <li>{@code sas.jms.authentication.enabled}: {@code true} turns JMS authentication on.</li>
 * </ul>
 */
public enum SystemProperty {

	SAS_CONTAINER_IDENTIFIER("sas.container.identifier"),

	JMS_AUTHENTICATION_ENABLED("sas.jms.authentication.enabled");

	private final String propertyName;

	private SystemProperty(final String propertyName) {
		this.propertyName = propertyName;
	}

	/**
	 * @return the property's value, or null when it is unset
	 */
	public String get() {
		// Read on every call, so a property set later in the run is seen.
		return System.getProperty(propertyName);
	}

	/**
	 * @return true only when the property is set to "true", in any case
	 */
	public boolean getBoolean() {
		// Boolean.getBoolean looks up the system property of that name; unset, or any value but
		// "true" in any case, gives false.
		return Boolean.getBoolean(propertyName);
	}

}
