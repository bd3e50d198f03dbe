package com.ralnoro.svcs.cluster.httpinvoker.stateful;

import com.ralnoro.svcs.remoting.RemoteInvocationProcessor;

import java.net.URI;
import java.util.Collections;
import java.util.Set;

import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;

/**
 * Post-processor that, after each of the stateful methods, returns in place of the id of the kept
 * object (see
 * {@link com.ralnoro.svcs.remoting.httpinvoker.stateful.ServerRemoteInvocationStatefulServiceResultIdProcessor}
 * , which runs first) a {@link URI} naming it: {@code stateful:<id>}.
 */
public class ServerRemoteInvocationStatefulServiceResultURIProcessor implements RemoteInvocationProcessor
{
	/**
	 * The scheme of the URIs that name kept stateful objects.
	 */
	static final String STATEFUL_SCHEME = "stateful";

	/**
	 * Empty until set, so by default every result passes through unchanged.
	 */
	private Set<String> returnsStatefulMethodNames = Collections.emptySet();

	public void setReturnsStatefulMethodNames(Set<String> returnsStatefulMethodNames)
	{
		this.returnsStatefulMethodNames = returnsStatefulMethodNames;
	}

	public RemoteInvocationResult process(RemoteInvocation invocation, RemoteInvocationResult result)
	{
		if (!returnsStatefulMethodNames.contains(invocation.getMethodName()))
		{
			return result;
		}
		// The value must already be the id from the id processor, or the URI is built from the
		// object's text. For example, the id "abc" gives the URI "stateful:abc".
		return new RemoteInvocationResult(URI.create(STATEFUL_SCHEME + ":" + result.getValue()));
	}
}
