package com.ralnoro.svcs.springframework.config;

import java.util.Collections;

import javax.jms.ConnectionFactory;
import javax.sql.DataSource;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.security.AuthenticationUser;
import org.apache.activemq.security.SimpleAuthenticationPlugin;

import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

/**
 * Spring XML files using the namespaces, made from their beans, and the database and JMS broker
 * that the tests use.
 */
public class SvcsTestSupport
{
	private static Resource xml(String beans)
	{
		// getBytes uses the platform charset, so the beans passed in should stay ASCII.
		return new ByteArrayResource(("<beans xmlns='http://www.springframework.org/schema/beans'"
				+ " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'"
				+ " xmlns:svcs='http://www.ralnoro.com/schema/svcs' xmlns:web='http://www.ralnoro.com/schema/web'"
				+ " xsi:schemaLocation='http://www.springframework.org/schema/beans"
				+ " http://www.springframework.org/schema/beans/spring-beans-3.2.xsd"
				+ " http://www.ralnoro.com/schema/svcs http://www.ralnoro.com/schema/svcs/svcs.xsd"
				+ " http://www.ralnoro.com/schema/web http://www.ralnoro.com/schema/web/web.xsd'>" + beans + "</beans>")
				.getBytes());
	}

	/** The application context of a Spring XML file holding the beans. */
	public static GenericXmlApplicationContext context(String beans)
	{
		GenericXmlApplicationContext context = new GenericXmlApplicationContext();
		context.load(xml(beans));
		// refresh creates the singletons, so JNDI lookups and connection failures surface here.
		context.refresh();
		return context;
	}

	/** The bean definitions of a Spring XML file holding the beans, none of them created. */
	public static DefaultListableBeanFactory definitions(String beans)
	{
		// Unlike context, nothing is instantiated, so these definitions need no JNDI bindings or
		// broker.
		DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
		new XmlBeanDefinitionReader(factory).loadBeanDefinitions(xml(beans));
		return factory;
	}

	/** An H2 database made from the project's schema, holding test-data.sql. */
	public static DataSource database(String name)
	{
		// The name keeps each caller's in-memory database apart from the others.
		return new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2).setName(name)
				.addScript("classpath:com/ralnoro/framework/services/config/dao/schema.sql")
				.addScript("classpath:test-data.sql").build();
	}

	/**
	 * Starts an embedded broker, which accepts connections without a user, and the user jmsuser
	 * with the password jmspass.
	 */
	private static ConnectionFactory broker(String name) throws Exception
	{
		BrokerService broker = new BrokerService();
		broker.setBrokerName(name);
		// Not persistent and without JMX, so nothing outlives the test run.
		broker.setPersistent(false);
		broker.setUseJmx(false);
		SimpleAuthenticationPlugin authentication = new SimpleAuthenticationPlugin(
				Collections.singletonList(new AuthenticationUser("jmsuser", "jmspass", "users")));
		// Connections without a user are accepted. A wrong password is still refused.
		authentication.setAnonymousAccessAllowed(true);
		broker.setPlugins(new BrokerPlugin[] { authentication });
		broker.start();
		// create=false connects to the broker started above instead of creating one, so the broker
		// must be started first.
		return new ActiveMQConnectionFactory("vm://" + name + "?create=false");
	}

	/**
	 * Binds in a new JNDI context a broker's connection factory at the name, and the database at
	 * the first default name.
	 */
	public static ConnectionFactory bindBrokerAndDatabase(String name, String jndiName) throws Exception
	{
		ConnectionFactory connectionFactory = broker(name);
		// This replaces any earlier context, so each call starts with only these two bindings.
		SimpleNamingContextBuilder jndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
		jndi.bind(jndiName, connectionFactory);
		jndi.bind("java:comp/env/jdbc/SASAPP", database(name));
		return connectionFactory;
	}

	/** The class of the subject provider that svcs:subject-provider defines. */
	public static String subjectProviderClassName()
	{
		// Only definitions are read. The class depends on sas.container.identifier at the moment
		// of parsing.
		return definitions("<svcs:subject-provider/>").getBeanDefinition("jaasSubjectProvider").getBeanClassName();
	}
}
