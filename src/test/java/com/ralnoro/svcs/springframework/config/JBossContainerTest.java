/*
 * Checks what the svcs namespace builds when the container identifier is jboss and JMS
 * authentication is on. The svcs:jms-connection-factory element keeps the JNDI factory under a
 * prefixed name and exposes a credential adapter under the element's id. svcs:subject-provider
 * picks the class for this container. Both system properties are set once before any test, because
 * the definitions the namespace produces depend on them.
 */
package com.ralnoro.svcs.springframework.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.jms.connection.UserCredentialsConnectionFactoryAdapter;

/**
 * Jobs 5 and 7 on JBoss, set by the system property: the JMS credentials from the environment
 * properties, and JBoss's subject provider.
 */
public class JBossContainerTest
{
	@BeforeClass
	public static void onJBossWithJmsAuthentication()
	{
		System.setProperty("sas.container.identifier", "jboss");
		System.setProperty("sas.jms.authentication.enabled", "true");
	}

	@Test
	public void connectionFactoryConnectsWithTheDecodedEnvironmentCredentials() throws Exception
	{
		// Starts an embedded broker named jboss and binds its factory at jms/cf, with a database,
		// in a fresh JNDI context, so the element's jndi-name resolves to this exact object.
		ConnectionFactory connectionFactory = SvcsTestSupport.bindBrokerAndDatabase("jboss", "jms/cf");
		GenericXmlApplicationContext context = SvcsTestSupport.context("<svcs:env-configurer/>"
				+ "<svcs:jms-connection-factory id='cf' jndi-name='jms/cf'/>");

		// The raw JNDI factory stays registered under the container id, then .unsecureFactory.,
		// then the element id.
		assertSame(connectionFactory, context.getBean("jboss.unsecureFactory.cf"));
		UserCredentialsConnectionFactoryAdapter secured = context.getBean("cf", UserCredentialsConnectionFactoryAdapter.class);
		Connection connection = secured.createConnection();
		connection.start();
		connection.close();

		// The broker also admits connections with no user, so a successful connection alone does
		// not prove credentials were sent. A wrong password for the named user must fail.
		secured.setPassword("wrong");
		try
		{
			secured.createConnection().start();
			fail("the broker refuses a wrong password");
		}
		catch (JMSException e)
		{
			// The broker's refusal reaches the caller as a JMSException whose cause is a
			// SecurityException.
			assertEquals(SecurityException.class, e.getCause().getClass());
		}
	}

	@Test
	public void subjectProviderOfJBoss()
	{
		assertEquals("com.ralnoro.svcs.authentication.jboss.JBossSubjectProvider", SvcsTestSupport.subjectProviderClassName());
	}
}
