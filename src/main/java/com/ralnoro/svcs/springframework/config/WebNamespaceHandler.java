/*
 * Maps each custom XML element of this namespace to a parser that turns it into a bean definition
 * for a servlet filter or servlet class. Spring's NamespaceHandlerSupport calls init once to fill
 * its element-to-parser table, then hands each element to the parser registered under that
 * element's local name. Except for navigation-filter, each parser only fixes the class name, and
 * AbstractSimpleBeanDefinitionParser maps the element's attributes onto bean properties.
 */
package com.ralnoro.svcs.springframework.config;

import org.springframework.beans.factory.xml.AbstractSimpleBeanDefinitionParser;
import org.springframework.beans.factory.xml.NamespaceHandlerSupport;
import org.w3c.dom.Element;

public class WebNamespaceHandler extends NamespaceHandlerSupport
{
    public void init()
    {
        // navigation-filter needs its own parser because its class depends on an attribute value
        // rather than being fixed.
        registerBeanDefinitionParser("navigation-filter", 
                new AbstractSimpleBeanDefinitionParser()
                {  
                    @Override
                    protected String getBeanClassName(Element element)  
                    {  
                        // An absent attribute yields no true value, and Boolean.parseBoolean
                        // accepts only "true" in any letter case, so use-referer-header="TRUE"
                        // selects ReferrerNavigationFilter while "yes", "1" or a missing attribute
                        // selects NavigationFilter.
                        String value = element.getAttribute("use-referer-header");
                        if(Boolean.parseBoolean(value))
                            return "com.ralnoro.svcs.webapp.servlet.filters.ReferrerNavigationFilter";
                        else
                            return "com.ralnoro.svcs.webapp.servlet.filters.NavigationFilter";
                    }
                    
                    // use-referer-header only chooses the class, so it is left out of the
                    // attributes copied onto the bean; otherwise the parser would try to set a
                    // matching property on the filter bean.
                    @Override
                    protected boolean isEligibleAttribute(String attributeName)
                    {
                        return super.isEligibleAttribute(attributeName) &&
                               !("use-referer-header".equals(attributeName));
                    }
                });
        
        // From here on, each element maps to one fixed class through
        // SimpleBeanClassNameBeanDefinitionParser, and its attributes become properties of that
        // class.
        registerBeanDefinitionParser("security-filter", 
                new SimpleBeanClassNameBeanDefinitionParser("com.ralnoro.svcs.webapp.servlet.filters.SecurityFilter"));
        
        registerBeanDefinitionParser("platform-services-filter", 
                new SimpleBeanClassNameBeanDefinitionParser("com.ralnoro.svcs.webapp.servlet.filters.PlatformServicesFilter"));
        
        registerBeanDefinitionParser("authentication-filter", 
                new SimpleBeanClassNameBeanDefinitionParser("com.ralnoro.svcs.webapp.servlet.filters.AuthenticationFilter"));
        
        registerBeanDefinitionParser("theme-support-filter", 
                new SimpleBeanClassNameBeanDefinitionParser("com.ralnoro.svcs.webapp.servlet.filters.ThemeSupportFilter"));
        
        registerBeanDefinitionParser("locale-filter", 
                new SimpleBeanClassNameBeanDefinitionParser("com.ralnoro.svcs.webapp.servlet.filters.LocaleFilter"));
        
        registerBeanDefinitionParser("request-override-filter", 
                new SimpleBeanClassNameBeanDefinitionParser("com.ralnoro.svcs.webapp.servlet.filters.RequestOverrideFilter"));
                                     
        registerBeanDefinitionParser("local-platform-services-filter", 
                new SimpleBeanClassNameBeanDefinitionParser("com.ralnoro.svcs.webapp.servlet.filters.LocalPlatformServicesFilter"));
        
        registerBeanDefinitionParser("canonical-redirection-filter", 
                new SimpleBeanClassNameBeanDefinitionParser("com.ralnoro.svcs.webapp.servlet.filters.CanonicalRedirectionFilter"));
        
        registerBeanDefinitionParser("character-encoding-filter", 
                new SimpleBeanClassNameBeanDefinitionParser("com.ralnoro.framework.webapp.servlet.CharacterEncodingFilter"));
        
        registerBeanDefinitionParser("sanitizing-request-filter", 
                new SimpleBeanClassNameBeanDefinitionParser("com.ralnoro.framework.webapp.servlet.SanitizingRequestFilter"));
        
        registerBeanDefinitionParser("request-context-filter", 
                new SimpleBeanClassNameBeanDefinitionParser("com.ralnoro.framework.webapp.servlet.ContextFilter"));
        
        registerBeanDefinitionParser("director-servlet", 
                new SimpleBeanClassNameBeanDefinitionParser("com.ralnoro.svcs.webapp.servlet.http.DirectorServlet"));
        
        registerBeanDefinitionParser("return-servlet", 
                new SimpleBeanClassNameBeanDefinitionParser("com.ralnoro.svcs.webapp.servlet.http.ReturnServlet"));
        
        registerBeanDefinitionParser("logoff-servlet", 
                new SimpleBeanClassNameBeanDefinitionParser("com.ralnoro.svcs.webapp.servlet.http.LogoffServlet"));
        
        registerBeanDefinitionParser("preferences-servlet", 
                new SimpleBeanClassNameBeanDefinitionParser("com.ralnoro.svcs.webapp.servlet.http.PreferencesServlet"));
        
        registerBeanDefinitionParser("logging-change-servlet", 
                new SimpleBeanClassNameBeanDefinitionParser("com.ralnoro.svcs.webapp.servlet.http.LoggingAdminServlet"));
    }
    
    /**
     * Parser for elements whose bean class does not depend on the element; init creates one
     * instance per element name, each holding the class name passed to its constructor.
     */
    static class SimpleBeanClassNameBeanDefinitionParser extends AbstractSimpleBeanDefinitionParser
    {
        private String beanClassName;
        public SimpleBeanClassNameBeanDefinitionParser(String beanClassName)
        {
            this.beanClassName = beanClassName;
        }
        /**
         * Ignores the element and returns the class name stored at construction.
         */
        protected String getBeanClassName(Element element)  
        {  
            return beanClassName;
        }
    }
}
