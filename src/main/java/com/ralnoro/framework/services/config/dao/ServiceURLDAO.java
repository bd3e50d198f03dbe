package com.ralnoro.framework.services.config.dao;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * <p>
 * Finds the URL of a service by the service's name in the {@code SERVICE_URL} table of the data
 * source (see {@code schema.sql} beside this class).
 * </p>
 */
public class ServiceURLDAO extends JdbcDaoSupport {
	private static final Logger logger = Logger.getLogger(ServiceURLDAO.class);

	private static final String URL_QUERY = "SELECT URL FROM SERVICE_URL WHERE SERVICE_NAME = ?";

	/**
	 * @param serviceName
	 *            the service's name
	 * @return the service's URL
	 * @throws org.springframework.dao.EmptyResultDataAccessException
	 *             when the database holds no URL for that name
	 */
	public String getServiceURL(final String serviceName) {
		if (logger.isDebugEnabled()) {
			logger.debug("Finding URL of service '" + serviceName + "'");
		}
		// Exactly one row must match; more than one throws IncorrectResultSizeDataAccessException.
		return getJdbcTemplate().queryForObject(URL_QUERY, String.class, serviceName);
	}

}
