/*
 * Extends Spring's JTA transaction manager parser. On vFabric tc Server it sets
 * transactionManagerName from the element's jndi-name attribute before the inherited doParse runs;
 * on any other server it parses exactly as the superclass does.
 */
package com.ralnoro.svcs.springframework.config;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.transaction.config.JtaTransactionManagerBeanDefinitionParser;
import org.w3c.dom.Element;

public class JtaTransactionManagerParser extends JtaTransactionManagerBeanDefinitionParser  
{
	private static final Logger logger = Logger.getLogger(JtaTransactionManagerParser.class);
	ApplicationServerIdentifier containerIdentifier = new ApplicationServerIdentifier();
	
	/*
	 * On vFabric tc Server the transaction manager name is taken from the element's jndi-name attribute.
	 */
	@Override
	protected void doParse(Element element, BeanDefinitionBuilder builder)
	{
		if (containerIdentifier.isVfabricTCSvr())
		{
			String jndiName = element.getAttribute("jndi-name");
			if (logger.isDebugEnabled()) 
			{
				logger.debug("jndiName="+jndiName);
			}
			// A missing jndi-name attribute comes back as an empty string and is set as the name
			// unchanged.
			builder.addPropertyValue("transactionManagerName", jndiName);
		}
		
		// Always runs after the optional property is set, on every server.
		super.doParse(element, builder);
	}

}
