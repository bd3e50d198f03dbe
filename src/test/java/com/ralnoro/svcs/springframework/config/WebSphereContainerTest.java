/*
 * Checks the bean definitions when the container identifier is websphere and JMS authentication is
 * on. No context is refreshed, so nothing is looked up in JNDI. Each JNDI-backed element gets a
 * proxyInterface property naming the type its proxy implements. svcs:subject-provider picks the
 * class for this container.
 */
package com.ralnoro.svcs.springframework.config;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

/**
 * Jobs 3, 4, 5 and 7 on WebSphere, set by the system property: the JNDI resources behind proxy
 * interfaces, whether or not JMS authentication is on, and WebSphere's subject provider.
 */
public class WebSphereContainerTest
{
	@BeforeClass
	public static void onWebSphereWithJmsAuthentication()
	{
		System.setProperty("sas.container.identifier", "websphere");
		System.setProperty("sas.jms.authentication.enabled", "true");
	}

	@Test
	public void jndiResourcesBehindProxyInterfacesAndTheSubjectProviderOfWebSphere()
	{
		DefaultListableBeanFactory factory = SvcsTestSupport.definitions("<svcs:datasource id='db' jndi-name='jdbc/db'/>"
				+ "<svcs:jms-queue id='queue' jndi-name='jms/queue'/><svcs:jms-topic id='topic' jndi-name='jms/topic'/>"
				+ "<svcs:jms-connection-factory id='cf' jndi-name='jms/cf'/><svcs:subject-provider/>");
		assertEquals("javax.sql.DataSource", proxyInterface(factory, "db"));
		assertEquals("javax.jms.Queue", proxyInterface(factory, "queue"));
		assertEquals("javax.jms.Topic", proxyInterface(factory, "topic"));
		// Under this container the connection factory is defined even with authentication on,
		// unlike the no-container case in JndiNamespaceTest.
		assertEquals("javax.jms.ConnectionFactory", proxyInterface(factory, "cf"));
		assertEquals("com.ralnoro.svcs.authentication.websphere.WebsphereSubjectProvider",
				factory.getBeanDefinition("jaasSubjectProvider").getBeanClassName());
	}

	/**
	 * Returns the proxyInterface property value as stored in the definition. If the property is
	 * absent, getPropertyValue returns null and this throws a NullPointerException.
	 */
	private static Object proxyInterface(DefaultListableBeanFactory factory, String beanName)
	{
		return factory.getBeanDefinition(beanName).getPropertyValues().getPropertyValue("proxyInterface").getValue();
	}
}
