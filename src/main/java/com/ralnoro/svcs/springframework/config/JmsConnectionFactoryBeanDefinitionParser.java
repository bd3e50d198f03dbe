/*
 * Builds the JMS connection factory bean definition for an element, choosing by the JMS
 * authentication system property and the detected application server. With authentication enabled
 * and the server not WebSphere, it registers the password decoder first. On JBoss or vFabric tc
 * Server it then registers an unsecured JndiObjectFactoryBean under a prefixed id and returns a
 * UserCredentialsConnectionFactoryAdapter that references it. On WebLogic it registers a
 * JndiTemplate carrying credentials and returns a ConnectionFactoryDecorator, and on any other
 * server it returns null. Otherwise it returns a plain JndiObjectFactoryBean definition, which on
 * WebSphere also gets a proxy interface.
 */
package com.ralnoro.svcs.springframework.config;

import com.ralnoro.framework.commons.util.SystemProperty;
import com.ralnoro.svcs.authentication.weblogic.ConnectionFactoryDecorator;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.jms.connection.UserCredentialsConnectionFactoryAdapter;
import org.springframework.jndi.JndiObjectFactoryBean;
import org.springframework.jndi.JndiTemplate;
import org.w3c.dom.Element;

/**
 * This adds support for using JMS authetication in the stack.  It then tests 
 * to see which container the web-app is being run on and returning the correct buit of
 * app-server specific definitions for the connection factory.
 *
 */
public class JmsConnectionFactoryBeanDefinitionParser extends AbstractBeanDefinitionParser
{
	private static final Logger logger = Logger.getLogger(JmsConnectionFactoryBeanDefinitionParser.class);
	/**
	 * Queried on each parse to pick the server-specific branch.
	 */
	ApplicationServerIdentifier containerIdentifier = new ApplicationServerIdentifier();

	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.xml.AbstractBeanDefinitionParser#parseInternal(org.w3c.dom.Element, org.springframework.beans.factory.xml.ParserContext)
	 */
	@Override
	protected AbstractBeanDefinition parseInternal(Element element, ParserContext context)
	{
		// Passes only the registry on, so doParseInternal can be driven without a full
		// ParserContext.
		return doParseInternal(element, context.getRegistry());
	}
	
	/**
	 * @param element
	 * @param registry
	 * @return the connection factory definition, or null for an unsupported container with JMS authentication
	 */
	protected AbstractBeanDefinition doParseInternal(Element element, BeanDefinitionRegistry registry)
	{
		String jndiName = element.getAttribute("jndi-name");
		// parseBoolean gives true only for "true" in any case, so a missing attribute (an empty
		// string) means false.
		boolean resourceRef = Boolean.parseBoolean(element.getAttribute("resource-ref"));
		String id = element.getAttribute("id");
		// WebSphere always takes the basic branch, even with JMS authentication enabled.
		if (SystemProperty.JMS_AUTHENTICATION_ENABLED.getBoolean() && !containerIdentifier.isWebSphere())
		{
			// Done before the server checks, so it happens even when the method ends up returning
			// null.
			SasNamespaceUtils.registerPasswordDecoderIfNecessary(registry);
			
			if (containerIdentifier.isJBoss())
			{
				// The unsecured factory is registered separately and wrapped with the credentials adapter.
				BeanDefinitionBuilder jndiDefinition = BeanDefinitionBuilder.rootBeanDefinition(JndiObjectFactoryBean.class);
				jndiDefinition.addPropertyValue("resourceRef", resourceRef); 
				jndiDefinition.addPropertyValue("jndiName", jndiName);
				
				// For id "cf" the unsecured factory is named "jboss.unsecureFactory.cf", while the
				// returned adapter is registered by the base parser under the element's own id.
				String jndiDefinitionId = "jboss.unsecureFactory."+id;
				
				registry.registerBeanDefinition(jndiDefinitionId, jndiDefinition.getBeanDefinition());
				
				BeanDefinitionBuilder factoryDef = BeanDefinitionBuilder.rootBeanDefinition(UserCredentialsConnectionFactoryAdapter.class);
				// Refers to the unsecured factory by bean name, so it must be registered under
				// exactly the id built above.
				factoryDef.addPropertyReference("targetConnectionFactory",jndiDefinitionId);
				factoryDef.addPropertyValue("username", "@{webappsrv.configure.jmssecurity.userid}");
				// The credentials are passed as these @{...} strings; nothing in this method
				// resolves them.
				factoryDef.addPropertyValue("password", "@{webappsrv.configure.jmssecurity.passwd}");
	
				logger.debug("Using jms authentication enabled jboss definition...");
				
				return factoryDef.getBeanDefinition();
			}
			else if (containerIdentifier.isVfabricTCSvr())
			{
				// The unsecured factory is registered separately and wrapped with the credentials adapter.
				BeanDefinitionBuilder jndiDefinition = BeanDefinitionBuilder.rootBeanDefinition(JndiObjectFactoryBean.class);
				jndiDefinition.addPropertyValue("resourceRef", resourceRef); 
				jndiDefinition.addPropertyValue("jndiName", jndiName);
				
				// Same layout as the JBoss branch except for the bean name prefix, e.g.
				// "vfabrictcsvr.unsecureFactory.cf".
				String jndiDefinitionId = "vfabrictcsvr.unsecureFactory."+id;
				
				registry.registerBeanDefinition(jndiDefinitionId, jndiDefinition.getBeanDefinition());
				
				BeanDefinitionBuilder factoryDef = BeanDefinitionBuilder.rootBeanDefinition(UserCredentialsConnectionFactoryAdapter.class);
				factoryDef.addPropertyReference("targetConnectionFactory",jndiDefinitionId);
				factoryDef.addPropertyValue("username", "@{webappsrv.configure.jmssecurity.userid}");
				factoryDef.addPropertyValue("password", "@{webappsrv.configure.jmssecurity.passwd}");
	
				logger.debug("Using jms authentication enabled vfabrictcsvr definition...");
				
				return factoryDef.getBeanDefinition();
			}
			else if (containerIdentifier.isWebLogic())
			{
				// These keys are the standard JNDI environment properties for principal,
				// credentials and authentication type.
				Properties props = new Properties();
				props.setProperty("java.naming.security.principal", "@{webappsrv.configure.jmssecurity.userid}");
				props.setProperty("java.naming.security.credentials", "@{webappsrv.configure.jmssecurity.passwd}");
				props.setProperty("java.naming.security.authentication", "simple");
				
				BeanDefinitionBuilder jndiTemplateDef = BeanDefinitionBuilder.rootBeanDefinition(JndiTemplate.class);
				jndiTemplateDef.addPropertyValue("environment", props);
				// The template is a separate bean, e.g. "weblogic.jndiTemplate.cf", which the
				// decorator refers to by name.
				String jndiTemplateId = "weblogic.jndiTemplate."+id;
				registry.registerBeanDefinition(jndiTemplateId, jndiTemplateDef.getBeanDefinition());

				
				BeanDefinitionBuilder decoratorDef = BeanDefinitionBuilder.rootBeanDefinition(ConnectionFactoryDecorator.class);
				decoratorDef.addPropertyReference("jndiTemplate", jndiTemplateId);
				// The decorator is given no resourceRef flag, so the prefix is added here:
				// resource-ref true with jndi-name "jms/CF" gives "java:comp/env/jms/CF".
				decoratorDef.addPropertyValue("jndiName",  resourceRef ? "java:comp/env/"+jndiName : jndiName);
				
				logger.debug("Using jms authentication enabled weblogic definition...");
				
				return decoratorDef.getBeanDefinition();
			}
			else {
				// Any other server gets no definition for this element, though the password
				// decoder may already have been registered above.
				return null;
			}
		}
		else {
			BeanDefinitionBuilder def = BeanDefinitionBuilder.rootBeanDefinition(JndiObjectFactoryBean.class);
			def.addPropertyValue("resourceRef", resourceRef);
			def.addPropertyValue("jndiName", jndiName);
			if (containerIdentifier.isWebSphere()) {
				// On WebSphere the factory bean is exposed through a javax.jms.ConnectionFactory
				// proxy interface.
				def.addPropertyValue("proxyInterface", "javax.jms.ConnectionFactory");
			}

			logger.debug("Using basic definition... on WebSphere or jms authentication is not enabled.");
			
			return def.getBeanDefinition();
		}
	}

}
