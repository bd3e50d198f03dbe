/*
 * Wraps Spring's context loader listener so that a failure while starting or closing the web
 * application context is logged and recorded as a Boolean.TRUE servlet context attribute.
 * Listeners that run later can read CONTEXT_INITIALIZATION_ERRORS or CONTEXT_DESTRUCTION_ERRORS to
 * learn of the failure. handleThrowable then decides whether the failure is rethrown.
 */
package com.ralnoro.svcs.springframework.servlet;

import javax.servlet.ServletContextEvent;

import org.apache.log4j.Logger;

/**
 * Extension of core ContextLoaderListener that allows application code to query
 * if initialization or destruction encountered an error.
 */
public class ContextLoaderListener extends org.springframework.web.context.ContextLoaderListener
{
    private static final Logger logger = Logger.getLogger(ContextLoaderListener.class);

    public static final String CONTEXT_INITIALIZATION_ERRORS = "sas.svcs.contextInitializationErrors";

    public static final String CONTEXT_DESTRUCTION_ERRORS = "sas.svcs.contextDestructionErrors";


    @Override
    public void contextDestroyed(ServletContextEvent event)
    {
        try
        {
            super.contextDestroyed(event);
        }
        catch (Throwable t)
        {
            logger.warn("Caught an error during destruction. Information saved for future listeners.", t);
            // The flag is set before handleThrowable may rethrow, because nothing after the throw
            // would run; this class never removes the attribute.
            event.getServletContext().setAttribute(CONTEXT_DESTRUCTION_ERRORS, Boolean.TRUE);
            handleThrowable(t);
        }
    }


    @Override
    public void contextInitialized(ServletContextEvent event)
    {
        try
        {
            super.contextInitialized(event);
        }
        catch (Throwable t)
        {
            logger.warn("Caught an error during initialization. Information saved for future listeners.", t);
            event.getServletContext().setAttribute(CONTEXT_INITIALIZATION_ERRORS, Boolean.TRUE);
            handleThrowable(t);
        }
    }


    private void handleThrowable(Throwable t)
    {
        // Errors and runtime exceptions are rethrown unchanged so the container still sees the
        // failure. A checked Throwable cannot be rethrown from methods that do not declare it, so
        // it is only logged and the listener call returns normally.
        if (t instanceof Error)
            throw (Error) t;
        else if (t instanceof RuntimeException)
            throw (RuntimeException) t;
        else
            logger.error("Caught a non-runtime exception in listener startup. This shouldn't happen per the method contract.");
    }

}
