package com.ralnoro.svcs.springframework.config;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;

/**
 * I want to override this bean definition so I can create the appropriate destination signature if
 * I want.  Right now, this is always needed for WebSphere.
 *
 */
public class JmsQueueBeanDefinitionParser extends AbstractJndiBeanDefinitionParser
{
	private static final Logger logger = Logger.getLogger(JmsQueueBeanDefinitionParser.class);
	ApplicationServerIdentifier containerIdentifier = new ApplicationServerIdentifier();
	
	/* (non-Javadoc)
	 * @see com.ralnoro.svcs.springframework.config.AbstractJndiBeanDefinitionParser#customizeBeanDefinition(org.springframework.beans.factory.support.BeanDefinitionBuilder)
	 */
	@Override
	protected void customizeBeanDefinition(BeanDefinitionBuilder builder)
	{
		// Only WebSphere gets a javax.jms.Queue proxy interface; other containers keep the base
		// JNDI definition unchanged.
		if (containerIdentifier.isWebSphere())
		{
			builder.addPropertyValue("proxyInterface", "javax.jms.Queue");
			logger.debug("Customized definition with proxyInterface for WebSphere...");
		}

	}

}
