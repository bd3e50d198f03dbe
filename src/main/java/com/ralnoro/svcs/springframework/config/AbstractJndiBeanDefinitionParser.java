package com.ralnoro.svcs.springframework.config;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.AbstractSingleBeanDefinitionParser;
import org.springframework.jndi.JndiObjectFactoryBean;
import org.w3c.dom.Element;

/**
 * <p>
 * A {@link org.springframework.beans.factory.xml.BeanDefinitionParser} that creates beans of type {@link JndiObjectFactoryBean},
 * with properties set from the XML. Subclasses implement the {@link #customizeBeanDefinition(BeanDefinitionBuilder)} method.
 * </p>
 * 
 * @see AbstractBeanDefinitionParser
 * @see DatasourceBeanDefinitionParser
 */
public abstract class AbstractJndiBeanDefinitionParser extends AbstractSingleBeanDefinitionParser {

	private static final Logger logger = Logger.getLogger(AbstractJndiBeanDefinitionParser.class);

	/**
	 * <p>
	 * Allows subclasses an opportunity to customize the bean definition prior to its use beyond the XML.
	 * </p>
	 * 
	 * @param builder
	 *            the bean definition builder
	 */
	protected abstract void customizeBeanDefinition(final BeanDefinitionBuilder builder);

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.springframework.beans.factory.xml.AbstractSingleBeanDefinitionParser
	 * #doParse(org.w3c.dom.Element,
	 * org.springframework.beans.factory.support.BeanDefinitionBuilder)
	 */
	@Override
	protected void doParse(final Element element, final BeanDefinitionBuilder builder) {
		// A missing jndi-name attribute yields an empty string from the DOM, not null, so the
		// property is always set.
		final String jndiName = element.getAttribute("jndi-name");
		// Absent or any value other than "true" (case-insensitive) parses to false.
		final boolean resourceRef = Boolean.parseBoolean(element.getAttribute("resource-ref"));
		builder.addPropertyValue("resourceRef", resourceRef);
		builder.addPropertyValue("jndiName", jndiName);
		logger.debug("Builder created with jndiName=" + jndiName + " and resourceRef=" + resourceRef);		
		// Called last so subclasses can override or add to the jndiName and resourceRef values set
		// above.
		customizeBeanDefinition(builder);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.springframework.beans.factory.xml.AbstractBeanDefinitionParser#getBeanClass
	 * (org.w3c.dom.Element)
	 */
	@Override
	protected Class<?> getBeanClass(final Element element) {
		// Every definition built by this parser is a JndiObjectFactoryBean, whatever the element
		// name.
		return JndiObjectFactoryBean.class;
	}

}
