package com.ralnoro.framework.services.config.dao;

import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * <p>
 * A {@link FactoryBean} of the environment properties, read by name and value from the
 * {@code ENV_PROPERTY} table of the data source (see {@code schema.sql} beside this class). A
 * row whose value is NULL is left out.
 * </p>
 */
public class PropertySetFactoryBean extends JdbcDaoSupport implements FactoryBean<Properties> {
	private static final Logger logger = Logger.getLogger(PropertySetFactoryBean.class);

	/**
	 * NULL values are filtered out in the query because Properties, a Hashtable, throws
	 * NullPointerException on a null value.
	 */
	private static final String PROPERTIES_QUERY =
			"SELECT PROPERTY_NAME, PROPERTY_VALUE FROM ENV_PROPERTY WHERE PROPERTY_VALUE IS NOT NULL";

	public Properties getObject() throws Exception {
		final Properties properties = new Properties();
		for (final Map<String, Object> row : getJdbcTemplate().queryForList(PROPERTIES_QUERY)) {
			// A name that appears in more than one row keeps the value of the last row read. A
			// non-string column value fails the cast.
			properties.setProperty((String) row.get("PROPERTY_NAME"), (String) row.get("PROPERTY_VALUE"));
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Read " + properties.size() + " environment properties");
		}
		return properties;
	}

	public Class<?> getObjectType() {
		return Properties.class;
	}

	/**
	 * As a singleton the container asks for the object once, so rows changed later are not seen.
	 */
	public boolean isSingleton() {
		return true;
	}

}
