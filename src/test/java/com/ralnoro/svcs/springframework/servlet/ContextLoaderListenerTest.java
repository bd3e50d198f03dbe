/*
 * Drives ContextLoaderListener with a mock servlet context and checks its two error attributes.
 * CONTEXT_INITIALIZATION_ERRORS is set to Boolean.TRUE when startup throws, and
 * CONTEXT_DESTRUCTION_ERRORS when shutdown throws; in both cases the original exception still
 * propagates. The second test also confirms that a good start stores the root web application
 * context and leaves the initialization attribute unset.
 */
package com.ralnoro.svcs.springframework.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import javax.servlet.ServletContextEvent;

import org.junit.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;

/**
 * Job 1: the listener starts the web application's Spring context, and records a failure to start or stop it.
 */
public class ContextLoaderListenerTest
{
	@Test
	public void recordsAndRethrowsAFailureToStart()
	{
		MockServletContext servletContext = new MockServletContext();
		// The test expects this context file to fail with a BeanCreationException while it starts.
		servletContext.addInitParameter("contextConfigLocation", "classpath:listener-broken-context.xml");
		try
		{
			new ContextLoaderListener().contextInitialized(new ServletContextEvent(servletContext));
			fail("the context cannot start");
		}
		catch (BeanCreationException e)
		{
			assertEquals(Boolean.TRUE, servletContext.getAttribute(ContextLoaderListener.CONTEXT_INITIALIZATION_ERRORS));
		}
	}

	@Test
	public void startsTheContextAndRecordsAndRethrowsAFailureToStop()
	{
		// removeAttribute always throws, so the removal of the root context attribute during
		// contextDestroyed fails.
		MockServletContext servletContext = new MockServletContext()
		{
			/** The context's attribute cannot be removed, so stopping fails. */
			@Override
			public void removeAttribute(String name)
			{
				throw new IllegalStateException("already stopped");
			}
		};
		servletContext.addInitParameter("contextConfigLocation", "classpath:listener-context.xml");
		ContextLoaderListener listener = new ContextLoaderListener();
		listener.contextInitialized(new ServletContextEvent(servletContext));
		WebApplicationContext context = (WebApplicationContext) servletContext
				.getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
		// The greeting bean from listener-context.xml is expected to be the string started, which
		// proves the context was built and stored.
		assertEquals("started", context.getBean("greeting"));
		assertNull(servletContext.getAttribute(ContextLoaderListener.CONTEXT_INITIALIZATION_ERRORS));
		try
		{
			listener.contextDestroyed(new ServletContextEvent(servletContext));
			fail("the context cannot stop");
		}
		catch (IllegalStateException e)
		{
			// The flag is still set, even though the listener rethrows the exception from
			// removeAttribute.
			assertEquals(Boolean.TRUE, servletContext.getAttribute(ContextLoaderListener.CONTEXT_DESTRUCTION_ERRORS));
		}
	}
}
