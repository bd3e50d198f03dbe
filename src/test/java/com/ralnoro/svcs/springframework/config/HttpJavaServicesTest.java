/*
 * Exercises the httpJavaServices element around the example note service. Serialized invocations
 * are posted straight to the exported "/notes" handler, so the whole chain of pre-processors,
 * service and post-processors runs without a server. Each test varies the stateful attributes of
 * one httpJavaService and then checks either what a client would get back or the bean definitions
 * the parser produced.
 */
package com.ralnoro.svcs.springframework.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.svcs.cluster.httpinvoker.stateful.ServerRemoteInvocationStatefulServiceURIProcessor;
import com.ralnoro.svcs.example.NoteService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;
import org.springframework.web.HttpRequestHandler;

/**
 * Job 11: svcs:httpJavaServices exports each service over HTTP invoker at "/" + id, with the
 * stateful processing its attributes ask for.
 */
public class HttpJavaServicesTest
{
	/**
	 * Leaves httpJavaServices unclosed, so each test adds its service and the closing tag.
	 * localNote is a prototype, so each stateful result gets its own StringBuilder.
	 */
	private static final String BEANS = "<bean id='executor' class='org.springframework.remoting.support.DefaultRemoteInvocationExecutor'/>"
			+ "<bean id='noteService' class='com.ralnoro.svcs.example.ExampleNoteService' p:greeting='Hello'"
			+ " xmlns:p='http://www.springframework.org/schema/p'/>"
			+ "<bean id='localNote' class='java.lang.StringBuilder' scope='prototype'/>"
			+ "<svcs:httpJavaServices id='services' executor-ref='executor'>";

	private static String service(String statefulAttributes)
	{
		return "<svcs:httpJavaService id='notes' service='noteService' serviceInterface='" + NoteService.class.getName()
				+ "' " + statefulAttributes + "/>";
	}

	/** Posts the invocation to the "/notes" handler as an HTTP invoker client does. */
	private static Object call(ApplicationContext context, String methodName, Object argument) throws Throwable
	{
		Method method = null;
		for (Method candidate : NoteService.class.getMethods())
		{
			if (candidate.getName().equals(methodName))
			{
				method = candidate;
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(body);
		out.writeObject(new RemoteInvocation(methodName, method.getParameterTypes(), new Object[] { argument }));
		out.close();
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/notes");
		request.setContent(body.toByteArray());
		MockHttpServletResponse response = new MockHttpServletResponse();
		context.getBean("/notes", HttpRequestHandler.class).handleRequest(request, response);
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(response.getContentAsByteArray()));
		// recreate() returns the value, or rethrows the exception the server put in the result, so
		// a failure on the server reaches the test as a thrown exception.
		return ((RemoteInvocationResult) in.readObject()).recreate();
	}

	@Test
	public void plainServiceAnswersAndIsListed() throws Throwable
	{
		ApplicationContext context = SvcsTestSupport.context(BEANS + service("") + "</svcs:httpJavaServices>");
		assertEquals("some text", call(context, "read", "some text"));
		assertEquals(Collections.singletonList(NoteService.class.getName()), context.getBean("services", List.class));
	}

	@Test
	public void statefulResultsComeBackAsUrisUntilDeleted() throws Throwable
	{
		ApplicationContext context = SvcsTestSupport.context(BEANS
				+ service("returnsStatefulMethods='open' deleteMethods='close'") + "</svcs:httpJavaServices>");
		// open returns "Hello, world"; it is kept under a new UUID and comes back as a
		// stateful:<uuid> URI.
		URI note = (URI) call(context, "open", "world");
		assertEquals("Hello, world", call(context, "read", note));
		// For a delete method, the URI pre-processor releases the note and passes the bare id, so
		// close answers with the UUID rather than the note's text.
		assertEquals("closed " + note.getSchemeSpecificPart(), call(context, "close", note));
		try
		{
			// The id is no longer kept, so the pre-processor throws. The exporter returns that
			// exception as the result, and recreate() rethrows it with the URI in its message.
			call(context, "read", note);
			fail("the note is released");
		}
		catch (IllegalArgumentException e)
		{
			assertTrue(e.getMessage().contains(note.toString()));
		}
	}

	@Test
	public void statefulResultsBecomeLocalBeansKeptUnderAnIdUntilDeleted() throws Throwable
	{
		ApplicationContext context = SvcsTestSupport.context(BEANS
				+ service("returnsStatefulMethods='open' returnsStatefulBeans='localNote' deleteMethods='close'")
				+ "</svcs:httpJavaServices>");
		// open's "Hello, world" is first wrapped in a new localNote StringBuilder and then kept
		// under an id, which comes back as a plain String.
		String id = (String) call(context, "open", "world");
		assertEquals("Hello, world", call(context, "read", id));
		// close receives the StringBuilder itself and answers "closed Hello, world"; the deletion
		// post-processor then releases that instance.
		assertEquals("closed Hello, world", call(context, "close", id));
		// Nothing is kept under the id any more, so the String passes through unchanged and read
		// returns the id itself.
		assertEquals(id, call(context, "read", id));
		assertSame(context.getBean("noteService"), context.getBean("services." + NoteService.class.getName()));
	}

	@Test
	public void oneUriPreProcessorForDeleteAndStatefulMethods()
	{
		// Inspects the parsed definition of the "/notes" exporter without starting a context.
		List<?> preProcessors = (List<?>) SvcsTestSupport.definitions(BEANS
				+ service("returnsStatefulMethods='open' returnsStatefulBeans='localNote' deleteMethods='close'")
				+ "</svcs:httpJavaServices>").getBeanDefinition("/notes").getPropertyValues()
				.getPropertyValue("preProcessors").getValue();
		int uriProcessors = 0;
		for (Object preProcessor : preProcessors)
		{
			uriProcessors += preProcessor instanceof ServerRemoteInvocationStatefulServiceURIProcessor ? 1 : 0;
		}
		assertEquals(1, uriProcessors);
	}

	@Test
	public void statefulMethodsWithoutABeanEachAreRefused()
	{
		try
		{
			// Two stateful methods paired with one bean give lists of different lengths, which the
			// parser refuses with a message that names the element.
			SvcsTestSupport.definitions(BEANS + service("returnsStatefulMethods='open,read' returnsStatefulBeans='localNote'")
					+ "</svcs:httpJavaServices>");
			fail("read has no stateful bean");
		}
		catch (BeanDefinitionStoreException e)
		{
			assertTrue(e.getCause().getMessage().contains("httpJavaService"));
		}
	}
}
