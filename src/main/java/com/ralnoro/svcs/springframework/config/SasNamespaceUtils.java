/*
 * Registers one PasswordDecoder bean definition under the fixed name sas.passwordDecoder.
 */
package com.ralnoro.svcs.springframework.config;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;

public class SasNamespaceUtils
{
    /**
     * Registers PasswordDecoder
     * bean, if not already registered.
     */
    public static void registerPasswordDecoderIfNecessary(BeanDefinitionRegistry registry)
    {
        // Repeated calls are harmless, because a definition already registered under this name, by
        // any caller, is left as it is.
        if (!(registry.containsBeanDefinition("sas.passwordDecoder")))
        {
            BeanDefinitionBuilder decoderDef = BeanDefinitionBuilder
                    .rootBeanDefinition(PasswordDecoder.class);

            registry.registerBeanDefinition("sas.passwordDecoder", decoderDef.getBeanDefinition());
        }
    }
}
