package com.ralnoro.svcs.springframework.config;

import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionVisitor;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.core.Ordered;

/**
 * Basic BeanDefinitionVisitor implementation that will take an encoded BeanDefinition and provide the value. This is
 * set up like this because I don't want to write a method for each decorated implementation such as the BeanDefinition
 * here and a PropertyPlaceholderConfigurer. Plus, the PropertyPlaceholderConfigurer allows loading properties files,
 * this doesn't because Spring has already done its pass through the file. If a value cannot be decoded, the original
 * value is kept.
 * 
 */
public class PasswordDecoder implements BeanFactoryPostProcessor, Ordered {

    // BFPP
    private static final Logger logger = Logger.getLogger(PasswordDecoder.class);

    /**
     * Integer.MAX_VALUE is the lowest precedence, so by default this runs after other ordered
     * post-processors.
     */
    private int order = Integer.MAX_VALUE;
    /**
     * One visitor instance is shared across all bean definitions.
     */
    private BeanDefinitionVisitor visitor = new PasswordVisitor();

    /**
     * There's no risk ordering right now, but this is here and configurable just in case.
     * 
     * @return The ordering.
     */
    public int getOrder() {
        return order;
    }

    /**
     * Sets the order that we're actually executed as.
     * 
     * @param order
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.springframework.beans.factory.config.BeanFactoryPostProcessor#postProcessBeanFactory(org.springframework
     * .beans.factory.config.ConfigurableListableBeanFactory)
     */
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        // Every registered definition is visited, and decoded strings are written back into the
        // definitions themselves.
        String[] beanNames = beanFactory.getBeanDefinitionNames();
        for (int i = 0; i < beanNames.length; i++) {
            BeanDefinition definition = beanFactory.getBeanDefinition(beanNames[i]);
            visitor.visitBeanDefinition(definition);
        }
    }

    /**
     * Internal visitor class that decodes values when necessary.
     * 
     */
    static class PasswordVisitor extends BeanDefinitionVisitor {

        /**
         * The only meaningful functional method for this.
         */
        protected String resolveStringValue(String value) {
            try {
                // Values that are not encoded pass through unchanged.
                if (!SasPasswordString.isEncoded(value)) {
                    return value;
                }
                return SasPasswordString.decode(value);
            } catch (SasPasswordEncodingException e) {
                // On a decode failure the error is logged and the still-encoded value is kept, so
                // startup continues.
                logger.error("String appeared to be a SAS Password value, but was unable to be decoded.", e);
            }
            return value;
        }
    }
}
