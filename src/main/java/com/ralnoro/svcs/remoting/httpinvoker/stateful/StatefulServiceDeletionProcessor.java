package com.ralnoro.svcs.remoting.httpinvoker.stateful;

import com.ralnoro.svcs.remoting.RemoteInvocationProcessor;

import java.util.Collections;
import java.util.Set;

import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;

/**
 * Post-processor that, after one of the delete methods has run, releases the kept stateful objects
 * that were passed to it.
 * 
 * @see ServerRemoteInvocationStatefulServiceIdProcessor
 */
public class StatefulServiceDeletionProcessor implements RemoteInvocationProcessor
{
	private Set<String> deleteStatefulMethodNames = Collections.emptySet();

	public void setDeleteStatefulMethodNames(Set<String> deleteStatefulMethodNames)
	{
		this.deleteStatefulMethodNames = deleteStatefulMethodNames;
	}

	public RemoteInvocationResult process(RemoteInvocation invocation, RemoteInvocationResult result)
	{
		// Runs only after the delete method has succeeded, because the exporter skips
		// post-processors on a failure; a failed delete keeps its objects.
		if (deleteStatefulMethodNames.contains(invocation.getMethodName()))
		{
			for (Object argument : invocation.getArguments())
			{
				// By now the arguments are the kept objects, not their ids, so they are released
				// by identity. An argument that is not kept changes nothing.
				ServerRemoteInvocationStatefulServiceResultIdProcessor.releaseStatefulObjectInstance(argument);
			}
		}
		return result;
	}
}
