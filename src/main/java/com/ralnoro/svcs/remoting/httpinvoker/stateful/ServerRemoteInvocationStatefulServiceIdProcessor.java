package com.ralnoro.svcs.remoting.httpinvoker.stateful;

import com.ralnoro.svcs.remoting.RemoteInvocationProcessor;

import org.apache.log4j.Logger;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;

/**
 * Pre-processor that hands the service, in place of each argument that is the id of a kept
 * stateful object, that object.
 * 
 * @see ServerRemoteInvocationStatefulServiceResultIdProcessor
 */
public class ServerRemoteInvocationStatefulServiceIdProcessor implements RemoteInvocationProcessor
{
	private static final Logger logger = Logger.getLogger(ServerRemoteInvocationStatefulServiceIdProcessor.class);

	public RemoteInvocationResult process(RemoteInvocation invocation, RemoteInvocationResult result)
	{
		Object[] arguments = invocation.getArguments();
		for (int i = 0; i < arguments.length; i++)
		{
			// Any String argument equal to a kept id is replaced, even one meant as plain text.
			// Ids in other types are left alone.
			if (arguments[i] instanceof String
					&& ServerRemoteInvocationStatefulServiceResultIdProcessor.isStatefulObjectId(arguments[i]))
			{
				logger.debug("Passing the stateful object kept under id " + arguments[i]);
				// The object is not released here; it stays kept until a delete method releases
				// it.
				arguments[i] = ServerRemoteInvocationStatefulServiceResultIdProcessor.getStatefulObject(arguments[i]);
			}
		}
		return result;
	}
}
