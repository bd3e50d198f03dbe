package com.ralnoro.svcs.remoting;

import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;

/**
 * One step of processing a remote invocation on the server. As a pre-processor it runs before the
 * service is called, gets no result and may change the invocation's arguments; as a
 * post-processor it runs after, and returns the result to hand on, which may be a new one in
 * place of the service's.
 * 
 * @see com.ralnoro.svcs.remoting.httpinvoker.PostProcessingHttpInvokerServiceExporter
 */
public interface RemoteInvocationProcessor
{
	/**
	 * @param invocation
	 *            the invocation from the client
	 * @param result
	 *            null before the service is called, else the result so far
	 * @return the result to hand on; ignored before the service is called
	 */
	RemoteInvocationResult process(RemoteInvocation invocation, RemoteInvocationResult result);
}
