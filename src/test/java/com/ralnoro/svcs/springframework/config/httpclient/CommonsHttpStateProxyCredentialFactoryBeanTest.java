/*
 * Checks that the factory bean builds an HttpState that holds proxy credentials only once a
 * username is set, and that those credentials are tied to the configured realm.
 */
package com.ralnoro.svcs.springframework.config.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.junit.Test;

/**
 * Job 15: an HttpState holding the proxy credentials.
 */
public class CommonsHttpStateProxyCredentialFactoryBeanTest
{
	@Test
	public void stateHoldsTheProxyCredentialsOnlyWithAUsername() throws Exception
	{
		CommonsHttpStateProxyCredentialFactoryBean factory = new CommonsHttpStateProxyCredentialFactoryBean();
		// With no username set, no proxy credentials are stored for any scope.
		assertNull(factory.getObject().getProxyCredentials(AuthScope.ANY));

		factory.setProxyUsername("proxyuser");
		factory.setProxyPassword("proxypass");
		factory.setProxyRealm("corp");
		HttpState state = factory.getObject();
		UsernamePasswordCredentials credentials = (UsernamePasswordCredentials) state
				.getProxyCredentials(new AuthScope("proxy.example", 3128, "corp"));
		assertEquals("proxyuser", credentials.getUserName());
		assertEquals("proxypass", credentials.getPassword());
		assertNull(state.getProxyCredentials(new AuthScope("proxy.example", 3128, "other")));
	}
}
