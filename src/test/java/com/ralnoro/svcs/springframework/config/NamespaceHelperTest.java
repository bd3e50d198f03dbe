package com.ralnoro.svcs.springframework.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 13: an integer from an element's value or a system property, at least the minimum.
 */
public class NamespaceHelperTest
{
	@Test
	public void valueOrSystemPropertyAtLeastTheMinimum()
	{
		// Worked numbers with the property set to 12: "7" gives 7; blank gives the property, 12;
		// null gives max(12, 20) = 20. "abc" gives the minimum 5, not the property.
		System.setProperty("svcs.test.size", "12");
		assertEquals(7, NamespaceHelper.getIntegerValue("7", "svcs.test.size", 1));
		assertEquals(12, NamespaceHelper.getIntegerValue(" ", "svcs.test.size", 1));
		assertEquals(20, NamespaceHelper.getIntegerValue(null, "svcs.test.size", 20));
		assertEquals(5, NamespaceHelper.getIntegerValue("abc", "svcs.test.size", 5));
	}
}
