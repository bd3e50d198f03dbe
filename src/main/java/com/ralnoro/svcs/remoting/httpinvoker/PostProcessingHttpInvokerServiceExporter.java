package com.ralnoro.svcs.remoting.httpinvoker;

import com.ralnoro.svcs.remoting.RemoteInvocationProcessor;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.remoting.httpinvoker.HttpInvokerServiceExporter;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;

/**
 * An {@link HttpInvokerServiceExporter} that runs its pre-processors, in list order, on each
 * invocation before the service is called, and its post-processors, in list order, on the result
 * after. Post-processors do not run on a result that holds an exception; an exception from a
 * pre-processor is the result, and the service is not called.
 */
public class PostProcessingHttpInvokerServiceExporter extends HttpInvokerServiceExporter
{
	private static final Logger logger = Logger.getLogger(PostProcessingHttpInvokerServiceExporter.class);

	private List<RemoteInvocationProcessor> preProcessors = Collections.emptyList();

	private List<RemoteInvocationProcessor> postProcessors = Collections.emptyList();

	public void setPreProcessors(List<RemoteInvocationProcessor> preProcessors)
	{
		this.preProcessors = preProcessors;
	}

	public void setPostProcessors(List<RemoteInvocationProcessor> postProcessors)
	{
		this.postProcessors = postProcessors;
	}

	@Override
	protected RemoteInvocationResult invokeAndCreateResult(RemoteInvocation invocation, Object targetObject)
	{
		try
		{
			// Runs in list order, and each pre-processor sees the arguments as the ones before it
			// left them.
			for (RemoteInvocationProcessor preProcessor : preProcessors)
			{
				// The return value is ignored; pre-processors act only by changing the
				// invocation's arguments in place.
				preProcessor.process(invocation, null);
			}
		}
		catch (RuntimeException e)
		{
			logger.warn("Pre-processing of " + invocation + " failed", e);
			// The service is not called and no post-processor runs on this result.
			return new RemoteInvocationResult(e);
		}

		RemoteInvocationResult result = super.invokeAndCreateResult(invocation, targetObject);

		// A failed service call keeps nothing on the server, because the stateful post-processors
		// are skipped.
		if (!result.hasException())
		{
			for (RemoteInvocationProcessor postProcessor : postProcessors)
			{
				// Each post-processor gets the result of the one before it, so list order matters:
				// the id processor must run before the URI processor.
				result = postProcessor.process(invocation, result);
			}
		}
		return result;
	}
}
