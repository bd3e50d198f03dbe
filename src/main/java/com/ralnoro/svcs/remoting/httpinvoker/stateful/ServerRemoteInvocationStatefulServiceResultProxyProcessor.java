package com.ralnoro.svcs.remoting.httpinvoker.stateful;

import com.ralnoro.svcs.remoting.RemoteInvocationProcessor;

import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;

/**
 * Post-processor that, after each of the stateful methods, puts in place of the returned value a
 * new instance of the method's local bean: a prototype bean, created from the bean factory with
 * the value as its constructor argument.
 */
public class ServerRemoteInvocationStatefulServiceResultProxyProcessor implements RemoteInvocationProcessor,
		BeanFactoryAware
{
	private static final Logger logger = Logger.getLogger(ServerRemoteInvocationStatefulServiceResultProxyProcessor.class);

	private BeanFactory beanFactory;

	/**
	 * Each stateful method's name to the name of its local bean.
	 */
	private Map<String, String> statefulMethodsMap;

	public void setBeanFactory(BeanFactory beanFactory)
	{
		this.beanFactory = beanFactory;
	}

	public void setStatefulMethodsMap(Map<String, String> statefulMethodsMap)
	{
		this.statefulMethodsMap = statefulMethodsMap;
	}

	public RemoteInvocationResult process(RemoteInvocation invocation, RemoteInvocationResult result)
	{
		// Methods missing from the map pass through unchanged.
		String beanName = statefulMethodsMap.get(invocation.getMethodName());
		if (null == beanName)
		{
			return result;
		}
		if (logger.isDebugEnabled())
		{
			logger.debug("Wrapping the result of " + invocation.getMethodName() + " in a new " + beanName);
		}
		// Each call creates a new instance of the bean, with the returned value as its constructor
		// argument. The wrapper then replaces the value, so any later post-processor sees only the
		// bean.
		return new RemoteInvocationResult(beanFactory.getBean(beanName, new Object[] { result.getValue() }));
	}
}
