package com.ralnoro.svcs.springframework.config;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;

/**
 * <p>
 * Extends {@link AbstractJndiBeanDefinitionParser}, to include customizations specific to a datasource JNDI lookup (e.g. WebSphere proxy interface).
 * </p>
 * 
 * @see AbstractJndiBeanDefinitionParser
 */
public class DatasourceBeanDefinitionParser extends AbstractJndiBeanDefinitionParser {
	
	private static final Logger logger = Logger.getLogger(DatasourceBeanDefinitionParser.class);

	/**
	 * Consulted on every parse; detection results are fixed at class load.
	 */
	ApplicationServerIdentifier containerIdentifier = new ApplicationServerIdentifier();

	/*
	 * Include WebSphere-specific customization for JNDI datasource lookups.
	 */
	@Override
	protected void customizeBeanDefinition(final BeanDefinitionBuilder builder) {
		// Only for WebSphere is a proxy interface added, so the looked-up object is exposed as a
		// javax.sql.DataSource.
		if (containerIdentifier.isWebSphere()) {
			builder.addPropertyValue("proxyInterface", "javax.sql.DataSource");
			logger.debug("Customized definition with proxyInterface for WebSphere...");
		}
	}

}
