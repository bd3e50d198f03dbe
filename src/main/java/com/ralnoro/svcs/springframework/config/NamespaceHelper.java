package com.ralnoro.svcs.springframework.config;

import org.springframework.util.StringUtils;

public class NamespaceHelper
{

	/**
	 * Checks the application configuration or the current system from a System property.
	 * 
	 * This is typically used under custom namespace parsers since the elements can node the value from
	 * system properties.  This helps when the elements are misconfigured to provide a systemPropertyName.
	 * 
	 * @param value
	 * @param systemPropertyName
	 * @param min
	 * @return
	 */
	public static int getIntegerValue(String value, String systemPropertyName, int min)
	{
		int retValue = 0;
		if (!StringUtils.hasText(value))
		{
			value = System.getProperty(systemPropertyName);
		}
		
		if (StringUtils.hasText(value))
		{
			try
			{
				retValue = Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				// do nothing
			}
		}
		
		// A blank value falls back to the system property, and a missing or unparseable one counts
		// as 0. For example, "abc" with min 5 gives 5, and "10" with min 5 gives 10.
		return Math.max(retValue, min);
	}
	
}
