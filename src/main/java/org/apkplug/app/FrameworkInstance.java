/*
 * Host-side view of a running plugin framework: its state, its system bundle and context for
 * installing bundles, display metrics, and shutdown.
 */
package org.apkplug.app;

import android.util.DisplayMetrics;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * A running plugin framework as the host sees it.
 */
public interface FrameworkInstance
{
	/** The OSGi state of the framework (32 = ACTIVE). */
	int getFrameworkStatus();

	Bundle getSystemBundle();

	BundleContext getSystemBundleContext();

	void setMetrics(DisplayMetrics metrics);

	void shutdown();
}
