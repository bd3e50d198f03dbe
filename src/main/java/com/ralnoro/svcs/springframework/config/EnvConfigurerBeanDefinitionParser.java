/*
 * Turns an element into a bean definition for DefaultProvidedPropertyPlaceholderConfigurer, whose
 * properties come from a referenced bean. parseInternal builds the configurer first. It then asks
 * getEnvPropertiesRef for the properties bean name, passing the configurer's raw definition, so
 * any generated properties bean is parsed as nested within it. Placeholder prefix and suffix fall
 * back to "@{" and "}" when their attributes are blank, and an id is generated when the element
 * lacks one.
 */
package com.ralnoro.svcs.springframework.config;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.util.StringUtils;
import org.w3c.dom.Element;

/**
 * <p>
 * A {@link BeanDefinitionParser} that can create a bean definition extending {@link DefaultProvidedPropertyPlaceholderConfigurer}, parsing the
 * underlying properties from an optional {@code environment-ref} attribute. If no value is provided for {@code environment-ref}, a reference to a
 * generated {@link EnvPropertiesBeanDefinitionParser environment properties bean} is used for resolving values of properties.
 * </p>
 * 
 * @see DefaultProvidedPropertyPlaceholderConfigurer
 * @see EnvPropertiesBeanDefinitionParser
 * @see AbstractBeanDefinitionParser
 */
public class EnvConfigurerBeanDefinitionParser extends AbstractBeanDefinitionParser {

	private static Logger logger = Logger.getLogger(EnvConfigurerBeanDefinitionParser.class);

	/**
	 * Returns environment-ref as is when it has text, without checking that such a bean exists.
	 * Otherwise it builds a context whose containing definition is parent, which makes it nested.
	 * As a result, EnvPropertiesBeanDefinitionParser ignores the element's id, registers the
	 * properties bean under a generated name and returns that name. Datasource lookup failures
	 * there surface as IllegalStateException.
	 */
	String getEnvPropertiesRef(final Element element, final ParserContext parserContext, final BeanDefinition parent) {
		final String environmentRef = element.getAttribute("environment-ref");
		if (StringUtils.hasText(environmentRef)) {
			if (logger.isInfoEnabled()) {
				logger.info("Using pre-existing environment properties bean named '" + environmentRef + "'");
			}
			return environmentRef;
		} else {
			if (logger.isInfoEnabled()) {
				logger.info("Generating environment properties");
			}
			final ParserContext innerContext = new ParserContext(parserContext.getReaderContext(), parserContext
					.getDelegate(), parent);
			final BeanDefinitionHolder namedDefinition = EnvPropertiesBeanDefinitionParser
					.getEnvironmentPropertiesDefinition(element, innerContext);
			return namedDefinition.getBeanName();
		}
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
		final BeanDefinitionBuilder configurerBuilder = BeanDefinitionBuilder
				.rootBeanDefinition(DefaultProvidedPropertyPlaceholderConfigurer.class);
		final String prefix = element.getAttribute("placeholder-prefix");
		final String suffix = element.getAttribute("placeholder-suffix");
		// Needs the builder to exist first, because its raw definition becomes the containing bean
		// of any generated properties bean.
		final String envRef = getEnvPropertiesRef(element, parserContext, configurerBuilder.getRawBeanDefinition());
		configurerBuilder.addPropertyReference("properties", envRef);
		if (StringUtils.hasText(prefix)) {
			configurerBuilder.addPropertyValue("placeholderPrefix", prefix);
		} else {
			// Example: with neither attribute set, a value written as @{db.url:jdbc} is resolved
			// by this configurer, with jdbc as its default.
			configurerBuilder.addPropertyValue("placeholderPrefix", "@{");
		}
		if (StringUtils.hasText(suffix)) {
			configurerBuilder.addPropertyValue("placeholderSuffix", suffix);
		} else {
			configurerBuilder.addPropertyValue("placeholderSuffix", "}");
		}
		return configurerBuilder.getBeanDefinition();
	}

	/**
	 * An element without an id still registers, under a generated name, rather than being reported
	 * as an error.
	 */
	@Override
	protected boolean shouldGenerateIdAsFallback() {
		return true;
	}

}
