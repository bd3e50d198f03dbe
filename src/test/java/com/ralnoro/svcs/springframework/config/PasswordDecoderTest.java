/*
 * Checks the PasswordDecoder and the helper that registers it under the name sas.passwordDecoder.
 * The first test declares the decoder as an ordinary bean beside three String beans and reads the
 * values the beans end up with. The second test works on bare registries and creates no bean.
 */
package com.ralnoro.svcs.springframework.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * Job 12: encoded passwords in bean definitions reach the beans decoded.
 */
public class PasswordDecoderTest
{
	private static String bean(String id, String value)
	{
		// Each String bean takes the raw value as its constructor argument, so the bean shows what
		// the decoder left in its definition.
		return "<bean id='" + id + "' class='java.lang.String'><constructor-arg value='" + value + "'/></bean>";
	}

	@Test
	public void decodesEncodedValuesAndKeepsPlainAndUndecodableOnes()
	{
		GenericXmlApplicationContext context = SvcsTestSupport.context("<bean class='" + PasswordDecoder.class.getName()
				+ "'/>" + bean("encoded", "{sas}c2VjcmV0") + bean("plain", "secret") + bean("undecodable", "{sas}not base64!"));
		// The {sas}-prefixed value must arrive as the same text as the plain bean, while plain
		// values pass unchanged.
		assertEquals("secret", context.getBean("encoded"));
		assertEquals("secret", context.getBean("plain"));
		// A {sas} value that cannot be decoded is kept as written, and the context still starts.
		assertEquals("{sas}not base64!", context.getBean("undecodable"));
	}

	@Test
	public void registeredOnceKeepingAnExistingDefinition()
	{
		DefaultListableBeanFactory registry = new DefaultListableBeanFactory();
		registry.registerBeanDefinition("sas.passwordDecoder", BeanDefinitionBuilder.rootBeanDefinition(String.class)
				.getBeanDefinition());
		// An existing definition under the name is left in place, even one of an unrelated class.
		// Only an empty registry gets the PasswordDecoder.
		SasNamespaceUtils.registerPasswordDecoderIfNecessary(registry);
		assertEquals(String.class.getName(), registry.getBeanDefinition("sas.passwordDecoder").getBeanClassName());

		registry = new DefaultListableBeanFactory();
		SasNamespaceUtils.registerPasswordDecoderIfNecessary(registry);
		assertEquals(PasswordDecoder.class.getName(), registry.getBeanDefinition("sas.passwordDecoder").getBeanClassName());
	}
}
