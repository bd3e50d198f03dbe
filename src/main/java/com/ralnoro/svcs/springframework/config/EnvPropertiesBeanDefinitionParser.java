package com.ralnoro.svcs.springframework.config;

import com.ralnoro.framework.services.config.dao.PropertySetFactoryBean;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.jdbc.datasource.lookup.DataSourceLookupFailureException;
import org.springframework.jdbc.datasource.lookup.JndiDataSourceLookup;
import org.springframework.util.StringUtils;
import org.w3c.dom.Element;

/**
 * <p>
 * This class parses the data source definition from the supplied element, or from a known location if no element is declared. The looks for a data
 * source definition using a {@code datasource-ref}, then in JNDI. If it can't locate one using these techniques, {@link IllegalStateException} is
 * thrown.
 * </p>
 * <p>
 * If a data source is found, a bean definition is returned that is of type {@link PropertySetFactoryBean}, configured with a reference to the data
 * source bean.
 * </p>
 * 
 * @see com.ralnoro.framework.services.config.dao.PropertySetFactoryBean
 */
public class EnvPropertiesBeanDefinitionParser extends AbstractBeanDefinitionParser {

	private static final Logger logger = Logger.getLogger(EnvPropertiesBeanDefinitionParser.class);

	/**
	 * Tried in this order; the first that resolves wins.
	 */
	static final List<String> DEFAULT_JNDI_NAMES = Arrays.asList("java:comp/env/jdbc/SASAPP",
			"sas/jdbc/SharedServices");

	private static JndiDataSourceLookup locator = new JndiDataSourceLookup();

	/**
	 * Returns null when no name resolves; lookup failures are logged and skipped, not rethrown.
	 */
	private static String getFirstValidJndiDatasourceName(final List<String> jndiNames) {
		for (final String name : jndiNames) {
			try {
				final DataSource dataSource = locator.getDataSource(name);
				if (null != dataSource) {
					return name;
				}
			} catch (final DataSourceLookupFailureException e) {
				if (logger.isInfoEnabled()) {
					logger.info("Datasource with name '" + name + "' does not exist", e);
				}
			}
		}
		return null;
	}

	static String getDataSourceReference(final Element element,
			final ParserContext parserContext) {
		// An explicit datasource-ref takes precedence and is returned without any JNDI check.
		final String datasourceRef = element.getAttribute("datasource-ref");
		if (!StringUtils.hasText(datasourceRef)) {

			if (logger.isInfoEnabled()) {
				logger.info("No data source reference specified");
			}

			// attempt lookup via JNDI
			String jndiName = element.getAttribute("jndi-name");
			List<String> jndiNames = null;

			if (!StringUtils.hasText(jndiName)) {

				// Hit up default locations
				if (logger.isInfoEnabled()) {
					logger.info("Searching for data source using default JNDI names: "
							+ StringUtils.collectionToDelimitedString(DEFAULT_JNDI_NAMES, ", "));
				}

				jndiNames = DEFAULT_JNDI_NAMES;
				// The variable is reused to hold the first name that resolved, or null if none
				// did.
				jndiName = getFirstValidJndiDatasourceName(jndiNames);

			} else {

				// Hit up specified jndi-name
				if (logger.isInfoEnabled()) {
					logger.info("Searching for data source using JNDI name: " + jndiName);
				}

				jndiNames = Collections.singletonList(jndiName);
				jndiName = getFirstValidJndiDatasourceName(jndiNames);

			}

			// Reached with null when every candidate failed, whether default or explicitly given.
			if (!StringUtils.hasText(jndiName)) {

				final StringBuilder sb = new StringBuilder();
				sb.append("Could not find data source using JNDI names: ");
				sb.append(StringUtils.collectionToDelimitedString(jndiNames, ", "));

				logger.error(sb.toString());

				// Couldn't find data source using jndi.
				throw new IllegalStateException("Could not find data source using JNDI.");

			} else {

				// Found data source using jndi.
				// Create a new data source definition and register it under a generated name
				final DatasourceBeanDefinitionParser datasourceParser = new DatasourceBeanDefinitionParser();

				// The found name overrides the jndiName the parser copied from the element, which
				// is blank when defaults were searched.
				final BeanDefinition definition = datasourceParser.parse(element, parserContext);
				definition.getPropertyValues().addPropertyValue("jndiName", jndiName);
				final String beanName = parserContext.getReaderContext().generateBeanName(
						definition);
				// Registered under a generated name so the caller can refer to it by name.
				parserContext.getRegistry().registerBeanDefinition(beanName, definition);
				return beanName;
			}
		} else {

			// Data source specified as a bean already.
			return datasourceRef;
		}
	}

	/**
	 * Builds a PropertySetFactoryBean wired to the data source; the data source must resolve first
	 * or IllegalStateException propagates.
	 */
	static BeanDefinitionHolder getEnvironmentPropertiesDefinition(final Element element, final ParserContext parserContext) {

		final BeanDefinitionBuilder propertiesBuilder =
				BeanDefinitionBuilder.rootBeanDefinition(PropertySetFactoryBean.class);
		// The properties definition is set as the containing bean, so getDataSourceReference sees
		// a nested context.
		final ParserContext innerContext =
				new ParserContext(parserContext.getReaderContext(), parserContext.getDelegate(), propertiesBuilder
						.getRawBeanDefinition());

		final String datasourceRef =
				EnvPropertiesBeanDefinitionParser.getDataSourceReference(element, innerContext);

		propertiesBuilder.addPropertyReference("dataSource", datasourceRef);

		// Done with bean definition.
		final AbstractBeanDefinition definition = propertiesBuilder.getBeanDefinition();

		// Nested, the element is an env-configurer, whose id names the configurer itself.
		final String beanName =
				parserContext.isNested() ? null : element.getAttribute("id");
		if (!StringUtils.hasText(beanName)) {

			// No id given: generate a bean name based on the bean definition.
			final String generatedBeanName = parserContext.getReaderContext().generateBeanName(definition);
			// Registered only in a nested context; at top level, registration is left to the base
			// parser's parse method.
			if (null != parserContext.getContainingBeanDefinition()) {
				// Register definition using generated bean name.
				parserContext.getRegistry().registerBeanDefinition(generatedBeanName, definition);
			}

			return new BeanDefinitionHolder(definition, generatedBeanName);

		}

		// Same rule as above: registration here happens only when nested inside another
		// definition.
		if (null != parserContext.getContainingBeanDefinition()) {
			parserContext.getRegistry().registerBeanDefinition(beanName, definition);
		}

		return new BeanDefinitionHolder(definition, beanName);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.springframework.beans.factory.xml.AbstractBeanDefinitionParser#parseInternal
	 * (org.w3c.dom.Element,
	 * org.springframework.beans.factory.xml.ParserContext)
	 */
	@Override
	protected AbstractBeanDefinition parseInternal(final Element element,
			final ParserContext parserContext) {

		// Returns only the definition; the id or generated name is applied again by the base
		// class.
		return (AbstractBeanDefinition) getEnvironmentPropertiesDefinition(element, parserContext).getBeanDefinition();

	}

}
