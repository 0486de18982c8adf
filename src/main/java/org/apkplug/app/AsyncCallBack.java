/*
 * Callback that BundleFramework calls on its start thread after launch returns.
 */
package org.apkplug.app;

/**
 * Told once a framework started off the calling thread is up.
 */
public interface AsyncCallBack
{
	void onFrameworkStarted(FrameworkInstance framework);
}
