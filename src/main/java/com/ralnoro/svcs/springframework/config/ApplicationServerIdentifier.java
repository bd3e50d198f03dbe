/*
 * Reports which application server hosts the code, one check per server. A container value read
 * once into a static field overrides detection. When that value is non-null, a check is true only
 * if it equals that server's key, so at most one check passes. Otherwise each check reports
 * whether a marker class of that server loaded through this class's loader at class
 * initialization.
 */
package com.ralnoro.svcs.springframework.config;

import com.ralnoro.framework.commons.util.SystemProperty;

import org.springframework.util.ClassUtils;

public class ApplicationServerIdentifier {

	private static String containerSystemProperty = SystemProperty.SAS_CONTAINER_IDENTIFIER
			.get();

	private static final boolean weblogicPresent = ClassUtils.isPresent(
			"weblogic.security.Security", ApplicationServerIdentifier.class.getClassLoader());

	private static final boolean webspherePresent = ClassUtils.isPresent(
			"com.ibm.websphere.security.auth.WSSubject", ApplicationServerIdentifier.class
					.getClassLoader());

	private static final boolean jbossPresent = ClassUtils.isPresent(
			"org.jboss.security.SecurityAssociation", ApplicationServerIdentifier.class
					.getClassLoader());

	private static final boolean vfabrictcsvrPresent = ClassUtils.isPresent(
			"com.springsource.tcruntime.instance.TcRuntimeInstance", ApplicationServerIdentifier.class
					.getClassLoader());

	public boolean isJBoss() {
		return getBoolean("jboss", jbossPresent);
	}

	public boolean isVfabricTCSvr() {
		return getBoolean("vfabrictcsvr", vfabrictcsvrPresent);
	}

	public boolean isWebLogic() {
		return getBoolean("weblogic", weblogicPresent);
	}

	public boolean isWebSphere() {
		return getBoolean("websphere", webspherePresent);
	}

	/**
	 * Example: with the value "jboss", isJBoss is true and isWebSphere is false even when
	 * WebSphere classes are present; the comparison is case-sensitive.
	 */
	private boolean getBoolean(final String propertyValue, final boolean present) {
		if (null != containerSystemProperty) {
			return containerSystemProperty.equals(propertyValue);
		}
		return present;
	}

}
