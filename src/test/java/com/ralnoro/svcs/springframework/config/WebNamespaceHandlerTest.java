/*
 * Loads web namespace elements as bean definitions without creating beans. It checks which class
 * each element maps to and which attributes become properties.
 */
package com.ralnoro.svcs.springframework.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

/**
 * Job 2: the web namespace turns each element into a bean definition of its class, with the
 * attributes as properties.
 */
public class WebNamespaceHandlerTest
{
	@Test
	public void elementsBecomeBeansOfTheirClassesWithTheirAttributesAsProperties()
	{
		DefaultListableBeanFactory factory = SvcsTestSupport.definitions(
				"<web:navigation-filter id='referrer' use-referer-header='true' home-page='/home'/>"
						+ "<web:navigation-filter id='plain'/>"
						+ "<web:character-encoding-filter id='encoding' encoding='UTF-8'/>");

		BeanDefinition referrer = factory.getBeanDefinition("referrer");
		// use-referer-header='true' selects the referrer subclass instead of being stored as a
		// property. The plain element gets NavigationFilter.
		assertEquals("com.ralnoro.svcs.webapp.servlet.filters.ReferrerNavigationFilter", referrer.getBeanClassName());
		// The home-page attribute becomes the camel-case property homePage.
		assertEquals("/home", referrer.getPropertyValues().getPropertyValue("homePage").getValue());
		assertFalse(referrer.getPropertyValues().contains("useRefererHeader"));
		assertEquals("com.ralnoro.svcs.webapp.servlet.filters.NavigationFilter",
				factory.getBeanDefinition("plain").getBeanClassName());

		BeanDefinition encoding = factory.getBeanDefinition("encoding");
		assertEquals("com.ralnoro.framework.webapp.servlet.CharacterEncodingFilter", encoding.getBeanClassName());
		// The encoding attribute is passed through unchanged as the encoding property.
		assertEquals("UTF-8", encoding.getPropertyValues().getPropertyValue("encoding").getValue());
	}
}
