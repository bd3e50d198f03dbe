package com.ralnoro.svcs.springframework.config.httpclient;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.springframework.beans.factory.FactoryBean;

/**
 * 
 * A factory bean for proxy credentials. If a proxy username is provided, then a
 * {@link HttpState} instance will contain the proxy credentials for the proxy
 * username provided. Otherwise the returned instance has no state.
 */
public class CommonsHttpStateProxyCredentialFactoryBean implements FactoryBean<HttpState>
{
    /** Proxy username. */
    private String proxyUsername;

    /** Proxy password. */
    private String proxyPassword;

    /** Proxy realm. null == any realm. */
    private String proxyRealm;

    /** Proxy scheme. null == any scheme. */
    private String proxyScheme;


    /** Constructor */
    public CommonsHttpStateProxyCredentialFactoryBean()
    {
        super();
    }


    /**
     * Set the proxy username.
     * 
     * @param proxyUsername
     *            The proxy username.
     */
    public void setProxyUsername(String proxyUsername)
    {
        this.proxyUsername = proxyUsername;
    }


    /**
     * Set the proxy password
     * 
     * @param proxyPassword
     *            The proxy password.
     */
    public void setProxyPassword(String proxyPassword)
    {
        this.proxyPassword = proxyPassword;
    }


    /**
     * Set the proxy realm.
     * 
     * @param proxyAuthRealm
     *            The proxy realm.
     */
    public void setProxyRealm(String proxyAuthRealm)
    {
        this.proxyRealm = proxyAuthRealm;
    }


    /**
     * Set the proxy authentication scheme.
     * 
     * @param proxyAuthScheme
     *            The proxy authentication scheme.
     */
    public void setProxyScheme(String proxyAuthScheme)
    {
        this.proxyScheme = proxyAuthScheme;
    }


    /** Return a {@link HttpState} object. */
    @Override
    public HttpState getObject() throws Exception
    {
        HttpState state = new HttpState();
        // Credentials are added only when a username is set; a null password is passed through as
        // is.
        if (null != proxyUsername)
        {
            // Any host and port match, so the credentials apply to whichever proxy the client
            // uses; a null realm or scheme likewise matches any.
            AuthScope authscope = new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, proxyRealm, proxyScheme);
            Credentials credentials = new UsernamePasswordCredentials(proxyUsername,
                    proxyPassword);
            state.setProxyCredentials(authscope, credentials);
        }
        return state;
    }


    public Class<?> getObjectType()
    {
        return HttpState.class;
    }


    /**
     * Not a singleton, so every injection receives a fresh HttpState and state is not shared
     * between clients.
     */
    public boolean isSingleton()
    {
        return false;
    }

}
