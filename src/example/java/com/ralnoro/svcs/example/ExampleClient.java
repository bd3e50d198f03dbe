package com.ralnoro.svcs.example;

import org.springframework.remoting.RemoteInvocationFailureException;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;

/**
 * Calls the example's note service over HTTP invoker: opens a note, reads it, closes it and tries
 * to read it again. The service's URL is the first argument.
 */
public class ExampleClient
{
	public static void main(String[] args)
	{
		HttpInvokerProxyFactoryBean proxy = new HttpInvokerProxyFactoryBean();
		proxy.setServiceUrl(args.length > 0 ? args[0] : "http://localhost:8080/remoting/notes");
		proxy.setServiceInterface(NoteService.class);
		// Builds the proxy; getObject before this call has no proxy to hand out.
		proxy.afterPropertiesSet();
		NoteService notes = (NoteService) proxy.getObject();

		Object note = notes.open("world");
		System.out.println("open(\"world\") = " + note);
		System.out.println("read(note) = " + notes.read(note));
		System.out.println("close(note) = " + notes.close(note));
		// The note is closed now, so this read is expected to fail.
		try
		{
			notes.read(note);
		}
		catch (RemoteInvocationFailureException e)
		{
			// A failure raised outside the service method, such as by a pre-processor, reaches the
			// client wrapped in RemoteInvocationFailureException, with that failure as the cause.
			System.out.println("read(note) after close: " + e.getCause());
		}
	}
}
