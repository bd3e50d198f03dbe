/*
 * Checks the namespace when no container identifier is set: JMS resources, the JTA transaction
 * manager and the subject provider come from JNDI or from defaults. Each test builds its own mock
 * JNDI context before loading the XML. The @After method clears the authentication property that
 * one test sets, so it cannot change how the other tests parse.
 */
package com.ralnoro.svcs.springframework.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.transaction.TransactionManager;

import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.transaction.jta.JtaTransactionManager;

/**
 * Jobs 4, 5, 6 and 7 on an application server that is neither set nor detected: JMS resources,
 * the JTA transaction manager and the subject provider from JNDI.
 */
public class JndiNamespaceTest
{
	/** A transaction manager as an application server binds it; only its identity is used. */
	static TransactionManager transactionManager()
	{
		// This is a dynamic proxy whose every method returns null. The assertions only compare its
		// identity, so it needs no behaviour. TcServerContainerTest reuses it.
		return (TransactionManager) Proxy.newProxyInstance(JndiNamespaceTest.class.getClassLoader(),
				new Class<?>[] { TransactionManager.class }, new InvocationHandler()
				{
					public Object invoke(Object proxy, Method method, Object[] args)
					{
						return null;
					}
				});
	}

	@After
	public void disableJmsAuthentication()
	{
		// Clearing runs after each test so that the true value set by the authentication test
		// cannot change how the connection-factory element is parsed in later tests.
		System.clearProperty("sas.jms.authentication.enabled");
	}

	@Test
	public void queueMessagesAndTopicThroughTheJndiConnectionFactory() throws Exception
	{
		ConnectionFactory connectionFactory = SvcsTestSupport.bindBrokerAndDatabase("plain", "jms/cf");
		// getCurrentContextBuilder returns the builder that bindBrokerAndDatabase just activated,
		// so the queue and topic join the same context as the factory.
		SimpleNamingContextBuilder jndi = SimpleNamingContextBuilder.getCurrentContextBuilder();
		jndi.bind("jms/orders", new ActiveMQQueue("orders"));
		jndi.bind("jms/news", new ActiveMQTopic("news"));
		GenericXmlApplicationContext context = SvcsTestSupport.context("<svcs:jms-connection-factory id='cf' jndi-name='jms/cf'/>"
				+ "<svcs:jms-queue id='orders' jndi-name='jms/orders'/><svcs:jms-topic id='news' jndi-name='jms/news'/>");

		// With no container id, the bean is the JNDI object itself, not a credential adapter.
		assertSame(connectionFactory, context.getBean("cf"));
		assertEquals(new ActiveMQTopic("news"), context.getBean("news"));
		JmsTemplate jms = new JmsTemplate(context.getBean("cf", ConnectionFactory.class));
		// The five-second timeout makes receive return null instead of blocking forever. The cast
		// and getText then fail the test.
		jms.setReceiveTimeout(5000);
		// The message goes out and comes back on the same queue bean, through the JNDI factory.
		jms.send(context.getBean("orders", javax.jms.Queue.class), new MessageCreator()
		{
			public Message createMessage(Session session) throws JMSException
			{
				return session.createTextMessage("one order");
			}
		});
		assertEquals("one order", ((TextMessage) jms.receive(context.getBean("orders", javax.jms.Queue.class))).getText());
	}

	@Test
	public void noConnectionFactoryWithJmsAuthenticationOnAnotherServer()
	{
		// With authentication on and no recognised container, the element registers no factory
		// definition, but the password decoder is still registered.
		System.setProperty("sas.jms.authentication.enabled", "true");
		DefaultListableBeanFactory factory = SvcsTestSupport.definitions("<svcs:jms-connection-factory id='cf' jndi-name='jms/cf'/>");
		assertFalse(factory.containsBeanDefinition("cf"));
		assertTrue(factory.containsBeanDefinition("sas.passwordDecoder"));
	}

	@Test
	public void transactionManagerFoundInJndiAndTheDefaultSubjectProvider() throws Exception
	{
		TransactionManager transactionManager = transactionManager();
		// Only java:comp/TransactionManager is bound. The element names java:/TxMgr, which this
		// fresh context lacks, so the assertion shows the manager is still found under the
		// java:comp name.
		SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind("java:comp/TransactionManager", transactionManager);
		GenericXmlApplicationContext context = SvcsTestSupport.context("<svcs:jta-transaction-manager jndi-name='java:/TxMgr'/>");
		assertSame(transactionManager, context.getBean("transactionManager", JtaTransactionManager.class).getTransactionManager());

		// Without a container id, svcs:subject-provider falls back to this class.
		assertEquals("com.ralnoro.svcs.authentication.sasauth.SubjectlessProvider", SvcsTestSupport.subjectProviderClassName());
	}
}
