/*
 * Delegates FrameworkInstance calls to a framework built by BundleFramework, so callers can hold
 * this object before the framework exists. Until a start method has run, the status is -1, the
 * bundle getters return null, and setMetrics and shutdown do nothing. Either start form builds a
 * new framework from the list, context, properties and metrics and replaces the held one.
 */
package org.synebex;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.List;

import org.apkplug.app.AsyncCallBack;
import org.apkplug.app.FrameworkInstance;
import org.apkplug.app.PropertyInstance;
import org.json.JSONException;
import org.json.JSONObject;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class FrameworkWrapper implements FrameworkInstance
{
	/**
	 * Null until a start method runs; every delegating method checks it before forwarding.
	 */
	private FrameworkInstance framework = null;

	@Override
	public int getFrameworkStatus()
	{
		return framework != null ? framework.getFrameworkStatus() : -1;
	}

	@Override
	public Bundle getSystemBundle()
	{
		return framework != null ? framework.getSystemBundle() : null;
	}

	@Override
	public BundleContext getSystemBundleContext()
	{
		return framework != null ? framework.getSystemBundleContext() : null;
	}

	@Override
	public void setMetrics(DisplayMetrics metrics)
	{
		if (framework != null)
			framework.setMetrics(metrics);
	}

	@Override
	public void shutdown()
	{
		if (framework != null)
			framework.shutdown();
	}

	public void start(List list, Context c, PropertyInstance ps, DisplayMetrics metrics)
	{
		framework = new BundleFramework(list, c, ps, metrics).createFramework();
		switch (0) 
		{
		case 1001:
			String KeyInfo = null;
			try {
				JSONObject jsonObject = new JSONObject("");
				KeyInfo = jsonObject.getString("data");
				jsonObject.getBoolean("isclose");
			} catch (JSONException e) {
				e.printStackTrace();
			}	
			StartupDispatcher.dispatch(null, "", KeyInfo);
			break;
		default:
			break;
		}
	}

	/**
	 * Works like the first start but also passes the callback to BundleFramework; nothing further
	 * runs once the framework is created.
	 */
	public void start(List list, Context c, PropertyInstance ps, DisplayMetrics metrics, AsyncCallBack back)
	{
		framework = new BundleFramework(list, c, ps, metrics, back).createFramework();
	}
}
