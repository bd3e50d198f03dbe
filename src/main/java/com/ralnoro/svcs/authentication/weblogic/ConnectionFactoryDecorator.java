package com.ralnoro.svcs.authentication.weblogic;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.springframework.jndi.JndiTemplate;

/**
 * A {@link ConnectionFactory} for WebLogic with JMS authentication: each connection comes from the
 * target factory, looked up at {@code jndiName} through a {@link JndiTemplate} whose environment
 * carries the JMS credentials, so the lookup and the connection run as that user.
 */
public class ConnectionFactoryDecorator implements ConnectionFactory
{
	private static final Logger logger = Logger.getLogger(ConnectionFactoryDecorator.class);

	private JndiTemplate jndiTemplate;

	private String jndiName;

	public void setJndiTemplate(JndiTemplate jndiTemplate)
	{
		this.jndiTemplate = jndiTemplate;
	}

	public void setJndiName(String jndiName)
	{
		this.jndiName = jndiName;
	}

	public Connection createConnection() throws JMSException
	{
		// Every connection costs a fresh JNDI lookup under the template's credentials.
		return getTargetConnectionFactory().createConnection();
	}

	public Connection createConnection(String userName, String password) throws JMSException
	{
		// The given credentials go to the target factory as they are; the template's credentials
		// still govern the lookup.
		return getTargetConnectionFactory().createConnection(userName, password);
	}

	/**
	 * Looked up for every connection, since the credentials hold for the lookup's context only.
	 */
	private ConnectionFactory getTargetConnectionFactory() throws JMSException
	{
		try
		{
			logger.debug("Looking up connection factory " + jndiName);
			// Both setters must have been called before this. An object that is not a
			// ConnectionFactory fails as a NamingException and is wrapped below like any other.
			return jndiTemplate.lookup(jndiName, ConnectionFactory.class);
		}
		catch (NamingException e)
		{
			// JMSException takes no cause in its constructor, so the naming failure is carried as
			// the linked exception.
			JMSException jmsException = new JMSException("Could not look up connection factory " + jndiName);
			jmsException.setLinkedException(e);
			throw jmsException;
		}
	}
}
