package com.ralnoro.svcs.springframework.config;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.xml.NamespaceHandlerSupport;
import org.springframework.util.StringUtils;
import org.w3c.dom.Element;

/**
 * The handler of the svcs namespace: registers a parser for each element, and reads the stateful
 * attributes of the httpJavaService elements for {@link HttpJavaServiceBeanDefinitionParser}.
 */
public class SvcsNamespaceHandler extends NamespaceHandlerSupport
{
    private static final Logger logger = Logger.getLogger(SvcsNamespaceHandler.class);

    public void init()
    {
        registerBeanDefinitionParser("datasource", new DatasourceBeanDefinitionParser());
        registerBeanDefinitionParser("jms-connection-factory", new JmsConnectionFactoryBeanDefinitionParser());
        registerBeanDefinitionParser("jms-queue", new JmsQueueBeanDefinitionParser());
        registerBeanDefinitionParser("jms-topic", new JmsTopicBeanDefinitionParser());
        registerBeanDefinitionParser("jta-transaction-manager", new JtaTransactionManagerParser());
        registerBeanDefinitionParser("subject-provider", new SubjectProviderBeanDefinitionParser());
        registerBeanDefinitionParser("env-properties", new EnvPropertiesBeanDefinitionParser());
        registerBeanDefinitionParser("env-configurer", new EnvConfigurerBeanDefinitionParser());
        registerBeanDefinitionParser("env-service-url-dao", new EnvServiceURLDAOBeanDefinitionParser());
        // The name is shared with the parser so that both stay in step.
        registerBeanDefinitionParser(HttpJavaServiceBeanDefinitionParser.REMOTE_SERVICES_ELEMENT,
                new HttpJavaServiceBeanDefinitionParser());
    }


    /**
     * @return the names in the service's returnsStatefulMethods attribute, in order
     */
    public static List<String> parseReturnsStatefulMethodNames(Element serviceElement)
    {
        // Tokens are trimmed and empty ones dropped, so "open, read" gives [open, read]. A missing
        // attribute reads as "" and gives an empty list.
        return parseNames(serviceElement, "returnsStatefulMethods");
    }


    /**
     * @return the names in the service's returnsStatefulBeans attribute, in order
     */
    public static List<String> parseReturnsStatefulBeanNames(Element serviceElement)
    {
        // Paired by position with the returnsStatefulMethods names; see addStatefulMethodsMap.
        return parseNames(serviceElement, "returnsStatefulBeans");
    }


    /**
     * @return the names in the service's deleteMethods attribute
     */
    public static Set<String> getDeleteMethodNames(Element serviceElement)
    {
        // A name that is given twice appears once; the first-seen order is kept.
        return new LinkedHashSet<String>(parseNames(serviceElement, "deleteMethods"));
    }


    /**
     * Sets on the definition the map of each stateful method to its local bean, the two lists
     * paired in order.
     * 
     * @throws IllegalArgumentException
     *             naming the element when the lists differ in length
     */
    public static void addStatefulMethodsMap(BeanDefinitionBuilder builder, List<String> methodNames,
            List<String> beanNames, String elementName)
    {
        // For example, methods "open,read" with the single bean "localNote" give sizes 2 and 1 and
        // are refused. The message names the element.
        if (methodNames.size() != beanNames.size())
        {
            throw new IllegalArgumentException("Every stateful method of an " + elementName
                    + " needs one stateful bean, in the same order: " + methodNames + " and " + beanNames);
        }
        Map<String, String> statefulMethodsMap = new LinkedHashMap<String, String>();
        for (int i = 0; i < methodNames.size(); i++)
        {
            // If a method name is given twice, the later bean replaces the earlier one, and the
            // method keeps its first position.
            statefulMethodsMap.put(methodNames.get(i), beanNames.get(i));
        }
        builder.addPropertyValue("statefulMethodsMap", statefulMethodsMap);
    }


    /**
     * Gives the service bean the alias {@code <container id>.<service interface>}, by which the
     * service of a container's local stateful beans is looked up.
     */
    public static void parseStatefulServiceProxyInformation(Element containerElement, BeanDefinitionRegistry registry,
            String serviceName, String serviceInterface)
    {
        // For the container "services" and the NoteService interface, the alias is
        // "services.com.ralnoro.svcs.example.NoteService". A container without an id gives an
        // alias that starts with ".".
        String alias = containerElement.getAttribute("id") + "." + serviceInterface;
        logger.debug("Registering alias " + alias + " for " + serviceName);
        registry.registerAlias(serviceName, alias);
    }


    private static List<String> parseNames(Element element, String attributeName)
    {
        // Arrays.asList returns a fixed-size list, so callers cannot add to it or remove from it.
        return Arrays.asList(StringUtils.tokenizeToStringArray(element.getAttribute(attributeName), ","));
    }
}
