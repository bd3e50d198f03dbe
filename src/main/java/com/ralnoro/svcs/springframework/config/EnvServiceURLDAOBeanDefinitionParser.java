package com.ralnoro.svcs.springframework.config;

import com.ralnoro.framework.services.config.dao.ServiceURLDAO;

import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.util.StringUtils;
import org.w3c.dom.Element;

/**
 * <p>
 * This {@link AbstractBeanDefinitionParser} parses the data source definition from the supplied element, or from a known location if no element is
 * declared. The looks for a data source definition using a {@code datasource-ref}, then in JNDI. If it can't locate one using these techniques,
 * {@link IllegalStateException} is thrown.
 * </p>
 * <p>
 * If a data source is found, it is used to configured an instance of {@link ServiceURLDAO}.
 * </p>
 * 
 * @see com.ralnoro.framework.services.config.dao
 *      .PropertySetFactoryBean
 */
public class EnvServiceURLDAOBeanDefinitionParser extends AbstractBeanDefinitionParser {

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

		return (AbstractBeanDefinition) getServiceURLDAODefinition(element, parserContext).getBeanDefinition();

	}

	/**
	 * Same resolution and registration steps as the environment properties definition, but builds
	 * a ServiceURLDAO.
	 */
	private static BeanDefinitionHolder getServiceURLDAODefinition(final Element element,
			final ParserContext parserContext) {

		final BeanDefinitionBuilder beanDefinitionBuilder =
				BeanDefinitionBuilder.rootBeanDefinition(ServiceURLDAO.class);
		// The DAO definition acts as the containing bean, marking any data source definition built
		// by the lookup as nested.
		final ParserContext innerContext =
				new ParserContext(parserContext.getReaderContext(), parserContext.getDelegate(), beanDefinitionBuilder
						.getRawBeanDefinition());

		final String datasourceRef =
				EnvPropertiesBeanDefinitionParser.getDataSourceReference(element, innerContext);

		beanDefinitionBuilder.addPropertyReference("dataSource", datasourceRef);

		// Done with bean definition.
		final AbstractBeanDefinition definition = beanDefinitionBuilder.getBeanDefinition();

		final String beanName =
				element.getAttribute("id");
		if (!StringUtils.hasText(beanName)) {

			// No id given: generate a bean name based on the bean definition.
			final String generatedBeanName = parserContext.getReaderContext().generateBeanName(definition);
			// Registered here only when nested; at top level the base parser registers the
			// returned definition.
			if (null != parserContext.getContainingBeanDefinition()) {
				// Register definition using generated bean name.
				parserContext.getRegistry().registerBeanDefinition(generatedBeanName, definition);
			}

			return new BeanDefinitionHolder(definition, generatedBeanName);

		}

		// An explicit id is registered directly when nested, and is used as-is for the holder
		// otherwise.
		if (null != parserContext.getContainingBeanDefinition()) {
			parserContext.getRegistry().registerBeanDefinition(beanName, definition);
		}

		return new BeanDefinitionHolder(definition, beanName);

	}

}
