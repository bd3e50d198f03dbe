/*
 * Checks the env elements of the svcs namespace. Each test binds a data source into JNDI, builds a
 * context from a snippet of svcs XML and asserts on the beans it yields. The data source is built
 * once per class, and JNDI is emptied before each test, so a test sees only the names it binds
 * itself.
 */
package com.ralnoro.svcs.springframework.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.framework.services.config.dao.ServiceURLDAO;

import java.util.Properties;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

/**
 * Jobs 3, 8, 9 and 10: svcs:datasource, svcs:env-properties, svcs:env-configurer and
 * svcs:env-service-url-dao over a database found in JNDI.
 */
public class EnvNamespaceTest
{
	/**
	 * Uses the default @{...} syntax, where the text after a colon is the fallback; greeting
	 * should come from the database, while blank and missing should fall back to their defaults.
	 */
	private static final String PLACEHOLDER_BEANS = "<bean id='greeting' class='java.lang.String'><constructor-arg value='@{greeting}'/></bean>"
			+ "<bean id='blank' class='java.lang.String'><constructor-arg value='@{blank:blank default}'/></bean>"
			+ "<bean id='missing' class='java.lang.String'><constructor-arg value='@{missing:missing default}'/></bean>";

	private static DataSource database;

	private SimpleNamingContextBuilder jndi;

	@BeforeClass
	public static void createDatabase()
	{
		database = SvcsTestSupport.database("env");
	}

	@Before
	public void emptyJndi() throws Exception
	{
		// A fresh, empty JNDI context for each test keeps one test's bindings from serving
		// another's lookups; the refusal test relies on this.
		jndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
	}

	@Test
	public void configurerResolvesPlaceholdersFromTheDatabaseAtTheDefaultJndiName()
	{
		// The configurer is given no jndi-name attribute, so this is the name it is expected to
		// look up by default.
		jndi.bind("java:comp/env/jdbc/SASAPP", database);
		GenericXmlApplicationContext context = SvcsTestSupport.context("<svcs:env-configurer/>" + PLACEHOLDER_BEANS);
		assertEquals("Hello from the database", context.getBean("greeting"));
		assertEquals("blank default", context.getBean("blank"));
		assertEquals("missing default", context.getBean("missing"));
	}

	@Test
	public void configurerWithAnIdAndItsOwnPlaceholderSyntax()
	{
		jndi.bind("jdbc/test", database);
		GenericXmlApplicationContext context = SvcsTestSupport.context("<svcs:env-configurer id='env' jndi-name='jdbc/test'"
				+ " placeholder-prefix='%[' placeholder-suffix=']'/>"
				+ "<bean id='greeting' class='java.lang.String'><constructor-arg value='%[greeting] and @{greeting}'/></bean>");
		// With the prefix %[ and the suffix ], only the first placeholder resolves, and the
		// @{greeting} text stays as written.
		assertEquals("Hello from the database and @{greeting}", context.getBean("greeting"));
		assertTrue(context.getBean("env") instanceof DefaultProvidedPropertyPlaceholderConfigurer);
	}

	@Test
	public void configurerUsesTheEnvironmentPropertiesOfADatasourceRef()
	{
		jndi.bind("jdbc/test", database);
		GenericXmlApplicationContext context = SvcsTestSupport.context("<svcs:datasource id='db' jndi-name='jdbc/test'/>"
				+ "<svcs:env-properties id='props' datasource-ref='db'/>"
				+ "<svcs:env-configurer environment-ref='props'/>" + PLACEHOLDER_BEANS);
		assertSame(database, context.getBean("db"));
		assertEquals("jmsuser", context.getBean("props", Properties.class).get("webappsrv.configure.jmssecurity.userid"));
		assertEquals("Hello from the database", context.getBean("greeting"));
	}

	@Test
	public void environmentPropertiesFromAJndiNameOrTheSecondDefaultName()
	{
		jndi.bind("jdbc/test", database);
		// Only this second default name is bound, so the element with no jndi-name can find its
		// data source only here.
		jndi.bind("sas/jdbc/SharedServices", database);
		GenericXmlApplicationContext context = SvcsTestSupport.context("<svcs:env-properties id='named' jndi-name='jdbc/test'/>"
				+ "<svcs:env-properties id='defaulted'/>");
		assertEquals("Hello from the database", context.getBean("named", Properties.class).get("greeting"));
		assertEquals("Hello from the database", context.getBean("defaulted", Properties.class).get("greeting"));
	}

	@Test
	public void environmentPropertiesWithoutADataSourceAreRefused()
	{
		try
		{
			// Nothing is bound in JNDI, so reading the definitions is expected to fail with a
			// BeanDefinitionStoreException that wraps an IllegalStateException.
			SvcsTestSupport.definitions("<svcs:env-properties id='props'/>");
			fail("no data source can be found");
		}
		catch (BeanDefinitionStoreException e)
		{
			assertTrue(e.getCause() instanceof IllegalStateException);
		}
	}

	@Test
	public void serviceUrlDaoFindsAUrlInTheDatabase()
	{
		jndi.bind("jdbc/test", database);
		GenericXmlApplicationContext context = SvcsTestSupport.context("<svcs:env-service-url-dao id='urls' jndi-name='jdbc/test'/>");
		assertEquals("http://localhost:8080/orders", context.getBean("urls", ServiceURLDAO.class).getServiceURL("orders"));
	}
}
