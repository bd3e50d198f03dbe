/*
 * Checks the namespace when the container identifier is weblogic. The connection factory bean is a
 * ConnectionFactoryDecorator that looks the factory up through a JndiTemplate. The template's
 * environment carries the decoded JMS user and password. svcs:subject-provider picks the class for
 * this container.
 */
package com.ralnoro.svcs.springframework.config;

import static org.junit.Assert.assertEquals;

import com.ralnoro.svcs.authentication.weblogic.ConnectionFactoryDecorator;

import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.jndi.JndiTemplate;

/**
 * Jobs 5 and 7 on WebLogic, set by the system property: the connection factory looked up with the
 * JMS credentials, and WebLogic's subject provider.
 */
public class WebLogicContainerTest
{
	@BeforeClass
	public static void onWebLogicWithJmsAuthentication()
	{
		System.setProperty("sas.container.identifier", "weblogic");
		System.setProperty("sas.jms.authentication.enabled", "true");
	}

	@Test
	public void connectionFactoryDecoratorLooksUpTheResourceRefWithTheDecodedCredentials() throws Exception
	{
		// resource-ref='true' makes the lookup prepend java:comp/env/. That is why the factory is
		// bound under the full name while the element names jms/cf.
		SvcsTestSupport.bindBrokerAndDatabase("weblogic", "java:comp/env/jms/cf");
		GenericXmlApplicationContext context = SvcsTestSupport.context("<svcs:env-configurer/>"
				+ "<svcs:jms-connection-factory id='cf' jndi-name='jms/cf' resource-ref='true'/>");

		// The template is its own bean, named from the container id, jndiTemplate and the element
		// id.
		Properties environment = context.getBean("weblogic.jndiTemplate.cf", JndiTemplate.class).getEnvironment();
		// The credentials sit under the standard JNDI principal and credentials keys, as the
		// broker's user and password.
		assertEquals("jmsuser", environment.getProperty("java.naming.security.principal"));
		assertEquals("jmspass", environment.getProperty("java.naming.security.credentials"));
		context.getBean("cf", ConnectionFactoryDecorator.class).createConnection().start();
	}

	@Test
	public void subjectProviderOfWebLogic()
	{
		assertEquals("com.ralnoro.svcs.authentication.weblogic.WeblogicSubjectProvider", SvcsTestSupport.subjectProviderClassName());
	}
}
