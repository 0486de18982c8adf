/*
 * Wraps one bundle for the NotificationManagerWrapper that BundleFramework's service factory
 * builds for it; the id and wiring are read live from the bundle.
 */
package org.synebex;

import org.osgi.framework.Bundle;
import org.osgi.framework.wiring.BundleWiring;

/**
 * What the host knows of one bundle.
 */
public class BundleInfo {
	private Bundle bundle = null;

	public BundleInfo(Bundle bundle) {
		this.bundle = bundle;
	}

	public long getBundleId() {
		return bundle.getBundleId();
	}

	/**
	 * The bundle's wiring, whose class loader loads the plugin's classes; null while the bundle is
	 * not resolved.
	 */
	public BundleWiring getModule() {
		return bundle.adapt(BundleWiring.class);
	}
}
