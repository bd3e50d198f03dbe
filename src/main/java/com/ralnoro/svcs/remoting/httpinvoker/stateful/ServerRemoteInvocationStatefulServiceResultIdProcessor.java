package com.ralnoro.svcs.remoting.httpinvoker.stateful;

import com.ralnoro.svcs.remoting.RemoteInvocationProcessor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;

/**
 * Post-processor that keeps the object returned by one of the stateful methods on the server,
 * under a new unique id, and returns the id in its place. It holds the one store of kept objects
 * that all the stateful processors share.
 */
public class ServerRemoteInvocationStatefulServiceResultIdProcessor implements RemoteInvocationProcessor
{
	private static final Logger logger = Logger.getLogger(ServerRemoteInvocationStatefulServiceResultIdProcessor.class);

	/**
	 * Static: one store for every processor and exporter loaded by this class loader. Entries
	 * leave only through the release methods and never expire.
	 */
	private static final Map<String, Object> statefulObjects = Collections.synchronizedMap(new HashMap<String, Object>());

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
		// A random UUID, so an id cannot be derived from the object or from earlier ids.
		String id = UUID.randomUUID().toString();
		// A null value is kept as well: the id is then known to the store, but looks up null.
		statefulObjects.put(id, result.getValue());
		if (logger.isDebugEnabled())
		{
			logger.debug("Keeping the result of " + invocation.getMethodName() + " under id " + id);
		}
		// Only the id goes back to the client; the object stays on the server.
		return new RemoteInvocationResult(id);
	}

	/**
	 * @return whether an object is kept under the id
	 */
	public static boolean isStatefulObjectId(Object id)
	{
		// Keys are Strings, so an argument of any other type never matches.
		return statefulObjects.containsKey(id);
	}

	/**
	 * @return the object kept under the id
	 */
	public static Object getStatefulObject(Object id)
	{
		return statefulObjects.get(id);
	}

	/**
	 * Releases the object kept under the id.
	 */
	public static void releaseStatefulObject(String id)
	{
		logger.debug("Releasing stateful object " + id);
		statefulObjects.remove(id);
	}

	/**
	 * Releases the object, if it is kept.
	 */
	public static void releaseStatefulObjectInstance(Object statefulObject)
	{
		// Iterating a view of a synchronized map needs the map's own lock; without it, a
		// concurrent put or remove can break the loop.
		synchronized (statefulObjects)
		{
			for (Iterator<Object> kept = statefulObjects.values().iterator(); kept.hasNext();)
			{
				// Compared by identity, not equals, so an equal but different object stays kept.
				// Every id that holds this same instance is released.
				if (kept.next() == statefulObject)
				{
					kept.remove();
				}
			}
		}
	}
}
