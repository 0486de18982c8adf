/*
 * Pairs a bundle with the host context. BundleFramework.getBundle makes a new one per call, and
 * ReceiverHandler passes getContext to the plugin's receiver, so plugins receive the host's
 * context.
 */
package org.synebex;

import android.content.Context;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

/**
 * An installed plugin bundle, with the host context it runs in.
 */
public class PluginBundle {
	private Bundle bundle = null;
	private Context context = null;

	public PluginBundle(Bundle bundle, Context context) {
		this.bundle = bundle;
		this.context = context;
	}

	public int getState() {
		return bundle.getState();
	}

	public void start() throws BundleException {
		bundle.start();
	}

	public BundleInfo getBundleInfo() {
		return new BundleInfo(bundle);
	}

	public Context getContext() {
		return context;
	}
}
