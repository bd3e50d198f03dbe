/*
 * Turns a container element of httpJavaService children into Spring bean definitions: one HTTP
 * invoker exporter per child, each registered under a slash plus the child's id, and a returned
 * ListFactoryBean definition whose source list gathers every child's serviceInterface. Before the
 * loop it checks whether any child names stateful beans it returns, and if one does, every child
 * in the container is set up for local proxying. For each child, its delete methods and its
 * stateful-returning methods decide which preprocessors and postprocessors are attached. The
 * exporter is the plain HttpInvokerServiceExporter only when both lists stay empty, and all
 * exporters share the container's executor-ref.
 */
package com.ralnoro.svcs.springframework.config;

import com.ralnoro.svcs.cluster.httpinvoker.stateful.ServerRemoteInvocationStatefulServiceResultURIProcessor;
import com.ralnoro.svcs.cluster.httpinvoker.stateful.ServerRemoteInvocationStatefulServiceURIProcessor;
import com.ralnoro.svcs.remoting.RemoteInvocationProcessor;
import com.ralnoro.svcs.remoting.httpinvoker.PostProcessingHttpInvokerServiceExporter;
import com.ralnoro.svcs.remoting.httpinvoker.stateful.ServerRemoteInvocationStatefulServiceIdProcessor;
import com.ralnoro.svcs.remoting.httpinvoker.stateful.ServerRemoteInvocationStatefulServiceResultIdProcessor;
import com.ralnoro.svcs.remoting.httpinvoker.stateful.ServerRemoteInvocationStatefulServiceResultProxyProcessor;
import com.ralnoro.svcs.remoting.httpinvoker.stateful.StatefulServiceDeletionProcessor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.config.ListFactoryBean;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.ManagedList;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.remoting.httpinvoker.HttpInvokerServiceExporter;
import org.springframework.util.StringUtils;
import org.springframework.util.xml.DomUtils;
import org.w3c.dom.Element;

public class HttpJavaServiceBeanDefinitionParser extends AbstractBeanDefinitionParser
{
	private static final Logger logger = Logger.getLogger(HttpJavaServiceBeanDefinitionParser.class);
	/**
	 * Attribute on the container naming the bean that becomes remoteInvocationExecutor on every
	 * exporter built from its children.
	 */
	public static final String REMOTE_SERVICE_EXECUTOR_REF_ATTR = "executor-ref";

	public static final String REMOTE_SERVICES_ELEMENT = "httpJavaServices";

	public static final String REMOTE_SERVICE_ELEMENT = "httpJavaService";

	// used to decide whether the services are set up for local proxying of stateful beans
	private static boolean doesAnyElementReturnStatefulBean(List<Element> elements)
	{
		// Stops at the first child with a non-empty stateful bean name list, so an empty list of
		// elements gives false.
		for (Element nextService : elements)
		{
			List<String> returnsStatefulBeanNameList = SvcsNamespaceHandler.parseReturnsStatefulBeanNames(nextService);

			if (!returnsStatefulBeanNameList.isEmpty())
			{
				return true;
			}
		}

		return false;
	}

	@Override
	protected AbstractBeanDefinition parseInternal(Element element, ParserContext context)
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("Parsing bean definition " + REMOTE_SERVICES_ELEMENT);
		}

		BeanDefinitionRegistry registry = context.getRegistry();

		// Definition returned to the caller; its sourceList is the serviceInterfaces list, which
		// the loop below fills, one entry per child.
		BeanDefinitionBuilder listBean = BeanDefinitionBuilder.rootBeanDefinition(ListFactoryBean.class);

		List<String> serviceInterfaces = new ArrayList<String>();
		listBean.addPropertyValue("sourceList", serviceInterfaces);

		// The container id is only used in debug output.
		String containerElId = element.getAttribute("id");

		if (logger.isDebugEnabled())
		{
			logger.debug("Parsing bean definition " + REMOTE_SERVICES_ELEMENT + "(" + containerElId + ")");
		}

		// Read once and applied to every child's exporter as the remoteInvocationExecutor
		// reference.
		String executorRef = element.getAttribute(REMOTE_SERVICE_EXECUTOR_REF_ATTR);

		if (logger.isDebugEnabled())
		{
			logger.debug("Found remote invocation executor for " + REMOTE_SERVICES_ELEMENT + " with reference '"
					+ executorRef + "'");
		}

		// Only direct children with this tag are exported; any other child elements are ignored.
		List<Element> serviceElements = DomUtils.getChildElementsByTagName(element, REMOTE_SERVICE_ELEMENT);

		if (logger.isDebugEnabled())
		{
			logger.debug("Found " + serviceElements.size() + " " + REMOTE_SERVICE_ELEMENT + "(s)" + " for "
					+ REMOTE_SERVICES_ELEMENT + "(" + containerElId + ")");
		}

		// Local proxying is used for all services as soon as any service returns stateful beans
		boolean proxyingLocalBeans = doesAnyElementReturnStatefulBean(serviceElements);

		for (Element nextService : serviceElements)
		{
			String serviceInterface = nextService.getAttribute("serviceInterface");
			String serviceName = nextService.getAttribute("service");
			// A missing or blank id falls back to the service bean name, e.g.
			// service="orderService" with no id is registered as "/orderService".
			String id = nextService.getAttribute("id");
			if (!StringUtils.hasText(id))
			{
				id = serviceName;
			}

			if (logger.isDebugEnabled())
			{
				logger.debug("Processing " + REMOTE_SERVICE_ELEMENT + "(" + id + ")" + "  serviceInterface="
						+ serviceInterface + ", serviceName=" + serviceName);
			}

			// Postprocessors go in a ManagedList because that list may hold a
			// RuntimeBeanReference, added below, which Spring resolves to the registered result
			// proxy processor bean.
			List<RemoteInvocationProcessor> preprocessors = new ArrayList<RemoteInvocationProcessor>(2);
			ManagedList postProcessors = new ManagedList(2);

			List<String> returnsStatefulMethodNameList = SvcsNamespaceHandler.parseReturnsStatefulMethodNames(nextService);

			if (logger.isDebugEnabled())
			{
				logger.debug(id + " has " + returnsStatefulMethodNameList.size() + " stateful return methods: "
						+ returnsStatefulMethodNameList);
			}

			List<String> returnsStatefulBeanNameList = SvcsNamespaceHandler.parseReturnsStatefulBeanNames(nextService);

			if (logger.isDebugEnabled())
			{
				logger.debug(id + " has " + returnsStatefulBeanNameList.size() + " returned stateful beans: "
						+ returnsStatefulBeanNameList);
			}

			Set<String> deleteMethods = SvcsNamespaceHandler.getDeleteMethodNames(nextService);

			if (logger.isDebugEnabled())
			{
				logger.debug(id + " has " + deleteMethods.size() + " delete methods: " + deleteMethods);
			}

			// Kept in a variable so the stateful-return branch can tell whether a URI preprocessor
			// was already added and not add a second one.
			ServerRemoteInvocationStatefulServiceURIProcessor uriProcessor = null;

			// We look for postprocessors by what is returned, we look for preprocessors by
			// what is deleted.
			if (!deleteMethods.isEmpty())
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("Adding " + ServerRemoteInvocationStatefulServiceIdProcessor.class.getName()
							+ " as preprocessor for " + id);
				}

				// we now have to extract the id from the passed parameter
				preprocessors.add(new ServerRemoteInvocationStatefulServiceIdProcessor());
				// Created for any child with delete methods; whether it also gets the delete
				// method names depends on the proxying mode below.
				uriProcessor = new ServerRemoteInvocationStatefulServiceURIProcessor();
				// if we're dealing with local service proxying, then we have to do extra
				// processing (stateful class management) and so we can't just pass the
				// remote id down to the service, we'll actually have to look up the local
				// service
				if (proxyingLocalBeans)
				{
					if (logger.isDebugEnabled())
					{
						logger.debug("Adding " + StatefulServiceDeletionProcessor.class.getName()
								+ " as postprocessor for " + id);
					}

					// In proxying mode the delete method names go to this postprocessor rather
					// than to the URI preprocessor.
					StatefulServiceDeletionProcessor deletionProcessor = new StatefulServiceDeletionProcessor();
					deletionProcessor.setDeleteStatefulMethodNames(deleteMethods);

					postProcessors.add(deletionProcessor);

					// Registers stateful proxy information through the registry, passing the
					// container element with this child's service name and interface.
					SvcsNamespaceHandler.parseStatefulServiceProxyInformation(element, registry, serviceName,
							serviceInterface);
				}
				else
				{
					if (logger.isDebugEnabled())
					{
						logger.debug("Setting delete methods on "
								+ ServerRemoteInvocationStatefulServiceURIProcessor.class.getName() + " for " + id);
					}

					// Without local proxying the URI preprocessor itself is told which methods
					// delete stateful services.
					uriProcessor.setDeleteStatefulMethodNames(deleteMethods);
				}

				if (logger.isDebugEnabled())
				{
					logger.debug("Adding " + ServerRemoteInvocationStatefulServiceURIProcessor.class.getName()
							+ " as preprocessor for " + id);
				}

				// The preprocessor order is the id processor first, then the URI processor.
				preprocessors.add(uriProcessor);

			}

			if (!returnsStatefulMethodNameList.isEmpty())
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("Adding " + ServerRemoteInvocationStatefulServiceResultIdProcessor.class.getName()
							+ " as postprocessor for " + id);
				}

				// Copying into a HashSet drops duplicate method names; the same set is given to
				// the result id processor and, outside proxying mode, to the URI result processor.
				Set<String> statefulMethodNamesSet = new HashSet<String>(returnsStatefulMethodNameList);

				ServerRemoteInvocationStatefulServiceResultIdProcessor resultIdProcessor = new ServerRemoteInvocationStatefulServiceResultIdProcessor();

				resultIdProcessor.setReturnsStatefulMethodNames(statefulMethodNamesSet);

				// this is dependent on the local processing of the service. Basically, if we have to process the
				// results
				// and transform them into local beans, we can't proxy the URI
				if (proxyingLocalBeans)
				{
					// we're going to have to add our preprocessor if it hasn't already been added as one may not
					// have been necessary, but now it is
					if (null == uriProcessor)
					{
						if (logger.isDebugEnabled())
						{
							logger.debug("Adding " + ServerRemoteInvocationStatefulServiceURIProcessor.class.getName()
									+ " as preprocessor for " + id
									+ " since one was not already added and we have a return stateful method name list");
						}

						// Reached only when the child had no delete methods, e.g. a child that
						// only returns stateful results in proxying mode ends with a single URI
						// preprocessor.
						uriProcessor = new ServerRemoteInvocationStatefulServiceURIProcessor();
						preprocessors.add(uriProcessor);
					}

					// For a child id "orders" this registers a separate bean named
					// "ordersResultProxyProcessor".
					String resultProxyProcessorId = id + "ResultProxyProcessor";

					if (logger.isDebugEnabled())
					{
						logger.debug("Registering bean of type "
								+ ServerRemoteInvocationStatefulServiceResultProxyProcessor.class.getName()
								+ " with id " + resultProxyProcessorId + " and adding it as a postprocessor for " + id);
					}

					BeanDefinitionBuilder resultProxyProcessorBean = BeanDefinitionBuilder
							.rootBeanDefinition(ServerRemoteInvocationStatefulServiceResultProxyProcessor.class);

					// The map is built from the stateful method names and the stateful bean names,
					// which are passed as two separate lists.
					SvcsNamespaceHandler.addStatefulMethodsMap(resultProxyProcessorBean, returnsStatefulMethodNameList,
							returnsStatefulBeanNameList, REMOTE_SERVICE_ELEMENT);

					registry.registerBeanDefinition(resultProxyProcessorId, resultProxyProcessorBean.getBeanDefinition());

					// The postprocessor order matters: with delete methods and stateful returns in
					// proxying mode the list is the deletion processor, the result proxy processor
					// reference, then the result id processor.
					postProcessors.add(new RuntimeBeanReference(resultProxyProcessorId));
					postProcessors.add(resultIdProcessor);
				}
				else
				{
					if (logger.isDebugEnabled())
					{
						logger.debug("Adding "
								+ ServerRemoteInvocationStatefulServiceResultURIProcessor.class.getName()
								+ " as postprocessor for " + id);
					}

					ServerRemoteInvocationStatefulServiceResultURIProcessor uriResultProcessor = new ServerRemoteInvocationStatefulServiceResultURIProcessor();
					uriResultProcessor.setReturnsStatefulMethodNames(statefulMethodNamesSet);

					// Outside proxying mode the result id processor runs before the URI result
					// processor.
					postProcessors.add(resultIdProcessor);
					postProcessors.add(uriResultProcessor);
				}
			}

			if (logger.isDebugEnabled())
			{
				logger.debug("Created a total of " + preprocessors.size() + " preprocessors and "
						+ postProcessors.size() + " postprocessors for " + id);
			}

			BeanDefinitionBuilder serviceBean;

			// A child with neither delete methods nor stateful-returning methods gets the plain
			// exporter and no processor properties.
			if (preprocessors.isEmpty() && postProcessors.isEmpty())
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("Preprocessors and postprocessors are empty, using bean type "
							+ HttpInvokerServiceExporter.class.getName() + " for bean " + id);
				}

				serviceBean = BeanDefinitionBuilder.rootBeanDefinition(HttpInvokerServiceExporter.class);
			}
			else
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("Preprocessors and postprocessors are not empty, using bean type "
							+ PostProcessingHttpInvokerServiceExporter.class.getName() + " for bean " + id);
				}

				serviceBean = BeanDefinitionBuilder
						.rootBeanDefinition(PostProcessingHttpInvokerServiceExporter.class);

				// Only a non-empty list is set; in this branch at least one of the two lists has
				// entries.
				if (!preprocessors.isEmpty())
				{
					serviceBean.addPropertyValue("preProcessors", preprocessors);
				}
				if (!postProcessors.isEmpty())
					serviceBean.addPropertyValue("postProcessors", postProcessors);
			}

			// These three properties are set on both exporter types.
			serviceBean.addPropertyReference("remoteInvocationExecutor", executorRef);
			serviceBean.addPropertyReference("service", serviceName);
			serviceBean.addPropertyValue("serviceInterface", serviceInterface);

			// Register the binding
			String registeredId = "/" + id;

			if (logger.isDebugEnabled())
			{
				logger.debug("Registering exported bean as " + registeredId);
			}

			// Bean names start with a slash, so a child with id "orders" is registered as
			// "/orders".
			registry.registerBeanDefinition(registeredId, serviceBean.getBeanDefinition());

			// Interfaces are appended in the same order as the child elements.
			serviceInterfaces.add(serviceInterface);
		}

		// this is the ListFactoryBean holding the list of exported service interfaces
		return listBean.getBeanDefinition();
	}
}
