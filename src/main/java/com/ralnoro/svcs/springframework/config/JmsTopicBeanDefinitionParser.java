/*
 * Adjusts the JNDI topic bean definition built by AbstractJndiBeanDefinitionParser: on WebSphere
 * it adds a proxyInterface of javax.jms.Topic, and on any other server it leaves the definition
 * unchanged.
 */
package com.ralnoro.svcs.springframework.config;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;

public class JmsTopicBeanDefinitionParser extends AbstractJndiBeanDefinitionParser
{
	private static final Logger logger = Logger.getLogger(JmsTopicBeanDefinitionParser.class);
	ApplicationServerIdentifier containerIdentifier = new ApplicationServerIdentifier();
	
	/* (non-Javadoc)
	 * @see com.ralnoro.svcs.springframework.config.AbstractJndiBeanDefinitionParser#customizeBeanDefinition(org.springframework.beans.factory.support.BeanDefinitionBuilder)
	 */
	@Override
	protected void customizeBeanDefinition(BeanDefinitionBuilder builder)
	{
		// Checked on each call through the identifier held by this parser.
		if (containerIdentifier.isWebSphere())
		{
			builder.addPropertyValue("proxyInterface", "javax.jms.Topic");
			logger.debug("Customized definition with proxyInterface for WebSphere...");
		}

	}

}
