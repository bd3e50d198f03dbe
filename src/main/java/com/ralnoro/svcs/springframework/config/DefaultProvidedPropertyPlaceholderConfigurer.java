package com.ralnoro.svcs.springframework.config;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * <p>
 * An extension of {@link PropertyPlaceholderConfigurer} that will allow a default value to be provided in the placeholder.
 * </p>
 * <p>
 * This class allows you to pass the default for the placeholder in the XML as follows:
 * 
 * <pre>
 * my.placeholder=@{my.prop:default-value}
 * </pre>
 * 
 * So, the property for {@code my.prop} may be resolved from the externalized environment properties configuration file, but if it's missing or
 * blank it will be resolved to {@code default-value}.
 * </p>
 * 
 * <p>
 * This is an alternative to specifying the same default value in the placeholder literal.
 * </p>
 * <p>
 * The default value of the {@code delimiter} is ":", but customized values can be passed using the setter method.
 * </p>
 * 
 * @see PropertyPlaceholderConfigurer
 */
public class DefaultProvidedPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer {

	private static final Logger logger = Logger.getLogger(DefaultProvidedPropertyPlaceholderConfigurer.class);

	private static final String DEFAULT_DELIMITER = ":";

	private String delimiter = DEFAULT_DELIMITER;

	public void setDelimiter(final String delimiter) {
		this.delimiter = delimiter;
	}

	@Override
	protected String resolvePlaceholder(final String placeholder, final Properties props,
			final int systemPropertiesMode) {
		final boolean debug = logger.isDebugEnabled();
		// Only the first delimiter splits, so for "a:b:c" the key is "a" and the default is "b:c".
		final int delimiterIndex = placeholder.indexOf(delimiter);
		// Index 0 means an empty key, so a placeholder starting with the delimiter is resolved
		// whole, without a default.
		if (delimiterIndex > 0) {
			final String key = placeholder.substring(0, delimiterIndex);
			final String defaultValue = placeholder.substring(delimiterIndex + delimiter.length());
			if (debug) {
				logger.debug("Resolving '" + key + "', with default value '" + defaultValue
						+ "'.");
			}
			final String resolvedValue = super.resolvePlaceholder(key, props, systemPropertiesMode);
			if (debug) {
				logger.debug("Resolved value is '" + resolvedValue + "'.");
			}
			// Null, empty or whitespace-only values fall back to the default; for "my.prop:x" with
			// my.prop blank, "x" is returned.
			if (resolvedValue != null && resolvedValue.trim().length() != 0) {
				return resolvedValue;
			} else {
				return defaultValue;
			}
		} else {
			return super.resolvePlaceholder(placeholder, props, systemPropertiesMode);
		}
	}

}
