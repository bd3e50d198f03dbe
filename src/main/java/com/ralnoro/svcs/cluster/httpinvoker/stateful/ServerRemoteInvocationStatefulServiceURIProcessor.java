package com.ralnoro.svcs.cluster.httpinvoker.stateful;

import com.ralnoro.svcs.remoting.RemoteInvocationProcessor;
import com.ralnoro.svcs.remoting.httpinvoker.stateful.ServerRemoteInvocationStatefulServiceResultIdProcessor;

import java.net.URI;
import java.util.Collections;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;

/**
 * Pre-processor that hands the service, in place of each argument that is a URI naming a kept
 * stateful object (see {@link ServerRemoteInvocationStatefulServiceResultURIProcessor}), that
 * object. For one of the delete methods, the object is released instead and its id passed on.
 * A URI naming no kept object fails the invocation.
 */
public class ServerRemoteInvocationStatefulServiceURIProcessor implements RemoteInvocationProcessor
{
	private static final Logger logger = Logger.getLogger(ServerRemoteInvocationStatefulServiceURIProcessor.class);

	private Set<String> deleteStatefulMethodNames = Collections.emptySet();

	public void setDeleteStatefulMethodNames(Set<String> deleteStatefulMethodNames)
	{
		this.deleteStatefulMethodNames = deleteStatefulMethodNames;
	}

	public RemoteInvocationResult process(RemoteInvocation invocation, RemoteInvocationResult result)
	{
		// Decided once per invocation: every stateful URI among the arguments is either released
		// or resolved.
		boolean deleting = deleteStatefulMethodNames.contains(invocation.getMethodName());
		Object[] arguments = invocation.getArguments();
		for (int i = 0; i < arguments.length; i++)
		{
			// URIs with another scheme, and all other arguments, reach the service unchanged.
			if (arguments[i] instanceof URI
					&& ServerRemoteInvocationStatefulServiceResultURIProcessor.STATEFUL_SCHEME
							.equals(((URI) arguments[i]).getScheme()))
			{
				// The scheme-specific part is the id, so "stateful:abc" gives "abc".
				String id = ((URI) arguments[i]).getSchemeSpecificPart();
				// An id that was never issued or is already released ends here; the exporter
				// returns this exception as the result and does not call the service.
				if (!ServerRemoteInvocationStatefulServiceResultIdProcessor.isStatefulObjectId(id))
				{
					throw new IllegalArgumentException("No stateful object is kept for " + arguments[i]);
				}
				if (deleting)
				{
					// Released before the service runs, so the object stays released even if the
					// delete method then fails.
					ServerRemoteInvocationStatefulServiceResultIdProcessor.releaseStatefulObject(id);
					// The array is changed in place, which is how the service sees the new
					// argument.
					arguments[i] = id;
				}
				else
				{
					logger.debug("Passing the stateful object named " + arguments[i]);
					arguments[i] = ServerRemoteInvocationStatefulServiceResultIdProcessor.getStatefulObject(id);
				}
			}
		}
		return result;
	}
}
