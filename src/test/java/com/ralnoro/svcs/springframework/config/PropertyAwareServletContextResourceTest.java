/*
 * Checks that createRelative replaces the ${...} placeholders found in the given properties before
 * it resolves the path against the folder of the resource.
 */
package com.ralnoro.svcs.springframework.config;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Test;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.support.ServletContextResource;

/**
 * Job 14: a relative resource whose path holds ${...} placeholders.
 */
public class PropertyAwareServletContextResourceTest
{
	@Test
	public void createRelativeResolvesKnownPlaceholdersAndLeavesUnknownOnes()
	{
		Properties properties = new Properties();
		properties.setProperty("theme", "themes/blue");
		PropertyAwareServletContextResource resource = new PropertyAwareServletContextResource(
				new MockServletContext(), "/WEB-INF/config/app.xml", properties);

		ServletContextResource relative = (ServletContextResource) resource
				.createRelative("${theme}/${unknown}/style.css");
		// Worked through: ${theme} becomes themes/blue. ${unknown} has no property and stays
		// literal. The result is appended to /WEB-INF/config/, the folder of app.xml.
		assertEquals("/WEB-INF/config/themes/blue/${unknown}/style.css", relative.getPath());
	}
}
