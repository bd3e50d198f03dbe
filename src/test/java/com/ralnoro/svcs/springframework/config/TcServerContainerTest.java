/*
 * Checks the namespace when the container identifier is vfabrictcsvr and JMS authentication is on.
 * The connection factory is wrapped in a credential adapter, and the raw factory is kept under a
 * prefixed name. The JTA element looks the manager up at its own jndi-name, and
 * svcs:subject-provider picks the class for this container. The system properties are set once
 * before the tests, because the definitions depend on them.
 */
package com.ralnoro.svcs.springframework.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.jms.ConnectionFactory;
import javax.transaction.TransactionManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.jms.connection.UserCredentialsConnectionFactoryAdapter;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.transaction.jta.JtaTransactionManager;

/**
 * Jobs 5, 6 and 7 on tc Server, set by the system property: the JMS credentials from the
 * environment properties, the transaction manager at the element's JNDI name, and tc Server's
 * subject provider.
 */
public class TcServerContainerTest
{
	@BeforeClass
	public static void onTcServerWithJmsAuthentication()
	{
		System.setProperty("sas.container.identifier", "vfabrictcsvr");
		System.setProperty("sas.jms.authentication.enabled", "true");
	}

	@Test
	public void connectionFactoryConnectsWithTheDecodedEnvironmentCredentials() throws Exception
	{
		// The broker is named tcserver, distinct from the brokers of the other container tests, so
		// each test class starts its own broker.
		ConnectionFactory connectionFactory = SvcsTestSupport.bindBrokerAndDatabase("tcserver", "jms/cf");
		GenericXmlApplicationContext context = SvcsTestSupport.context("<svcs:env-configurer/>"
				+ "<svcs:jms-connection-factory id='cf' jndi-name='jms/cf'/>");

		// The prefix is this container's id, so the same element yields a different unsecure bean
		// name here than under jboss.
		assertSame(connectionFactory, context.getBean("vfabrictcsvr.unsecureFactory.cf"));
		// The connection only starts if the broker accepts the credentials the adapter passes.
		context.getBean("cf", UserCredentialsConnectionFactoryAdapter.class).createConnection().start();
	}

	@Test
	public void transactionManagerAtTheJndiNameAndTheSubjectProviderOfTcServer() throws Exception
	{
		TransactionManager transactionManager = JndiNamespaceTest.transactionManager();
		// Unlike the no-container case in JndiNamespaceTest, the manager is bound exactly at the
		// element's java:/TxMgr, and only there.
		SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind("java:/TxMgr", transactionManager);
		GenericXmlApplicationContext context = SvcsTestSupport.context("<svcs:jta-transaction-manager jndi-name='java:/TxMgr'/>");
		assertSame(transactionManager, context.getBean("transactionManager", JtaTransactionManager.class).getTransactionManager());

		assertEquals("com.ralnoro.svcs.authentication.vfabrictcsvr.VfabricTCSvrSubjectProvider", SvcsTestSupport.subjectProviderClassName());
	}
}
