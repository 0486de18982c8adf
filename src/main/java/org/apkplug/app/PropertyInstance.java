package org.apkplug.app;

/**
 * The host's properties for the framework, such as org.osgi.framework.storage, the folder the
 * framework keeps its bundles in.
 */
public interface PropertyInstance
{
	/** The value under key, or null when the host has none. */
	String getProperty(String key);
}
