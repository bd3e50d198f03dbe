package com.ralnoro.svcs.springframework.config;

import java.util.Properties;

import javax.servlet.ServletContext;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.core.io.Resource;
import org.springframework.web.context.support.ServletContextResource;

/**
 * Resource implementation for {@link javax.servlet.ServletContext}-relative
 * resources. Upon a <code>createRelative</code> call will interpret relative
 * paths as relative to the containing folder of the current resource. This
 * implementation resolves placeholders using the properties object provided
 * upon construction.
 * 
 */
public class PropertyAwareServletContextResource extends ServletContextResource
{
    private static final Logger logger = Logger.getLogger(PropertyAwareServletContextResource.class);

    public static final String PLACEHOLDER_PREFIX = "${";

    public static final String PLACEHOLDER_SUFFIX = "}";

    private Properties properties = new Properties();


    /**
     * Create a new PropertyAwareServletContextResource.
     * 
     * @param servletContext
     *            the ServletContext to load from
     * @param path
     *            the absolute path within the ServletContext
     * @param properties
     *            The properties object to use for property resolution. Should
     *            not be null.
     */
    public PropertyAwareServletContextResource(ServletContext servletContext,
            String path,
            Properties properties)
    {
        super(servletContext, path);
        this.properties = properties;

    }


    /**
     * Create a new resource handle for the given relative path, relative to the
     * containing folder of the current resource. Supports placeholder resolution
     * using properties given at construction
     */
    @Override
    public Resource createRelative(String relativePath)
    {
        // Placeholders are resolved before the path is made relative, so a property value may hold
        // path separators.
        relativePath = resolvePlaceholders(relativePath);

        return super.createRelative(relativePath);
    }


    /**
     * Resolves placeholders using the properties object provided upon
     * construction. Placeholders that cannot be resolved are left unchanged.
     * 
     * @param text
     *            The text to use in placeholder resolution
     * @return The text with placeholders replaced with values
     */
    private String resolvePlaceholders(String text)
    {
        // The buffer is edited while the original text stays intact for log messages, which always
        // quote the unresolved input.
        StringBuffer buf = new StringBuffer(text);
        int startIndex = text.indexOf(PLACEHOLDER_PREFIX);
        while (startIndex != -1)
        {
            // The suffix search starts past the prefix, so "${}" yields an empty placeholder name
            // rather than matching inside the prefix.
            int endIndex = buf.indexOf(PLACEHOLDER_SUFFIX, startIndex + PLACEHOLDER_PREFIX.length());
            if (endIndex != -1)
            {
                String placeholder = buf.substring(
                        startIndex + PLACEHOLDER_PREFIX.length(),
                        endIndex);
                // Default resume point is just after an unresolved placeholder, so it is left in
                // place and the scan moves on.
                int nextIndex = endIndex + PLACEHOLDER_SUFFIX.length();
                try
                {
                    String propVal = properties.getProperty(placeholder);
                    if (propVal != null)
                    {
                        if (logger.isInfoEnabled())
                        {
                            logger.info("Resolved '" + placeholder + "' in [" + text
                                    + "]" + " via properties object. "
                                    + "You can safely ignore previous ERROR level log "
                                    + "messages related to this placeholder for this "
                                    + "application.");
                        }
                        // Replacement shifts later indexes; for "${a}/x" with a=dir, "${a}" (4
                        // chars) becomes "dir" (3 chars).
                        buf.replace(startIndex, endIndex + PLACEHOLDER_SUFFIX.length(), propVal);
                        // Resuming at the end of the inserted value means a value that itself
                        // contains "${" is not resolved again, which avoids endless expansion.
                        nextIndex = startIndex + propVal.length();
                    }
                    else
                    {
                        if (logger.isEnabledFor(Level.WARN))
                        {
                            logger.warn("Could not resolve placeholder '" + placeholder
                                    + "' in [" + text + "]: via properties object.");
                        }
                    }
                }
                catch (Throwable ex)
                {
                    if (logger.isEnabledFor(Level.WARN))
                    {
                        logger.warn("Could not resolve placeholder '" + placeholder
                                + "' in [" + text + "] as system property: " + ex);
                    }
                }
                startIndex = buf.indexOf(PLACEHOLDER_PREFIX, nextIndex);
            }
            else
            {
                // An unterminated prefix ends the scan; the rest of the text is returned
                // unchanged.
                startIndex = -1;
            }
        }
        return buf.toString();
    }

}
