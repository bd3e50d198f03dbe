/*
 * Builds the Spring bean definition for a subject provider whose implementation class is chosen by
 * the checks on ApplicationServerIdentifier when the element is parsed. getBeanClassName returns
 * one of the class names below, and resolveId replaces the usual id handling with a constant.
 * Whatever attributes the element carries, the bean is registered as jaasSubjectProvider.
 */
package com.ralnoro.svcs.springframework.config;

import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.xml.AbstractSingleBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

public class SubjectProviderBeanDefinitionParser extends AbstractSingleBeanDefinitionParser
{
    private static final String WEBLOGIC_SUBJECT_PROVIDER_CLASS_NAME = "com.ralnoro.svcs.authentication.weblogic.WeblogicSubjectProvider";

    private static final String WEBSPHERE_SUBJECT_PROVIDER_CLASS_NAME = "com.ralnoro.svcs.authentication.websphere.WebsphereSubjectProvider";

    private static final String JBOSS_SUBJECT_PROVIDER_CLASS_NAME = "com.ralnoro.svcs.authentication.jboss.JBossSubjectProvider";

    private static final String VFABRICTCSVR_SUBJECT_PROVIDER_CLASS_NAME = "com.ralnoro.svcs.authentication.vfabrictcsvr.VfabricTCSvrSubjectProvider";

    private static final String DEFAULT_SUBJECT_PROVIDER_CLASS_NAME = "com.ralnoro.svcs.authentication.sasauth.SubjectlessProvider";

    private ApplicationServerIdentifier identifier = new ApplicationServerIdentifier();


    /**
     * {@inheritDoc}
     */
    @Override
    protected String getBeanClassName(Element element)
    {
        String className = DEFAULT_SUBJECT_PROVIDER_CLASS_NAME;

        // The checks run in a fixed order and the first match wins, so isJBoss takes precedence
        // over isWebSphere, isWebLogic and isVfabricTCSvr; if none of them is true, the
        // SubjectlessProvider class name set above is returned.
        if (identifier.isJBoss())
        {
            className = JBOSS_SUBJECT_PROVIDER_CLASS_NAME;
        }
        else if (identifier.isWebSphere())
        {
            className = WEBSPHERE_SUBJECT_PROVIDER_CLASS_NAME;
        }
        else if (identifier.isWebLogic())
        {
            className = WEBLOGIC_SUBJECT_PROVIDER_CLASS_NAME;
        }
        else if (identifier.isVfabricTCSvr())
        {
            className = VFABRICTCSVR_SUBJECT_PROVIDER_CLASS_NAME;
        }
        return className;
    }


    /**
     * Override superclass implementation to return this bean's name.
     */
    @Override
    protected String resolveId(Element element,
            AbstractBeanDefinition definition,
            ParserContext context)
            throws BeanDefinitionStoreException
    {
        // Any id attribute on the element is ignored, so the bean is registered under this name.
        return "jaasSubjectProvider";
    }

}
