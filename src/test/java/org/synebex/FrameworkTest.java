/*
 * Robolectric tests of the framework through FrameworkWrapper. They cover the application's
 * class-loader swap, the activator and bundle life cycle, the asynchronous start, and delivery of
 * broadcasts to receivers declared in a plugin's AndroidManifest.xml. Plugin jars are built at
 * test time by PluginJar from this tree's plugin.PluginReceiver, so each bundle loads its own copy
 * of that class.
 */
package org.synebex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apkplug.app.FrameworkInstance;
import org.bramevo.moduleloader.MyApplication;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private FrameworkWrapper wrapper = new FrameworkWrapper();

	/**
	 * Runs after every test so each starts a fresh framework;
	 * frameworkRunsActivatorsInstallsBundlesAndShutsDown shows shutdown is tolerated when never
	 * started.
	 */
	@After
	public void shutdown() {
		wrapper.shutdown();
	}

	private Context start(List activators) {
		Context app = RuntimeEnvironment.getApplication();
		// Storage lives inside the per-test TemporaryFolder, so no bundle cache is shared between
		// tests.
		String storage = new File(folder.getRoot(), "cache").getPath();
		wrapper.start(activators, app, key -> Constants.FRAMEWORK_STORAGE.equals(key) ? storage : null, null);
		return app;
	}

	/**
	 * Installing triggers BundleFramework's synchronous listener, so the receivers in
	 * androidManifest are registered before this returns.
	 */
	private Bundle install(String name, String androidManifest, Class<?>... classes) throws Exception {
		File jar = PluginJar.build(folder.newFile(name + ".jar"), name, androidManifest, classes);
		return wrapper.getSystemBundleContext().installBundle(jar.toURI().toString());
	}

	@Test
	public void appSwapsInDelegatingLoaderThatFindsPluginClasses() throws Exception {
		Context app = start(Collections.emptyList());
		assertTrue(app instanceof MyApplication);
		// Follows the application's base context to its package info, and that to the class loader
		// the app loads classes with.
		Object packageInfo = new FieldAccessor<Object>(new FieldAccessor<Context>(app, "mBase").get(), "mPackageInfo").get();
		ClassLoader loader = new FieldAccessor<ClassLoader>(packageInfo, "mClassLoader").get();
		assertTrue(loader instanceof DelegatingClassLoader);
		Bundle bundle = install("plugin.loader", null, plugin.PluginReceiver.class);
		Class<?> c = loader.loadClass("plugin.PluginReceiver");
		// The class must come from the bundle, not from the copy on the test's class path.
		assertNotSame(plugin.PluginReceiver.class, c);
		assertSame(bundle.loadClass("plugin.PluginReceiver"), c);
		try {
			// No bundle has this class, so findClass ends in ClassNotFoundException.
			loader.loadClass("plugin.Missing");
			fail();
		} catch (ClassNotFoundException expected) {
		}
	}

	@Test
	public void frameworkRunsActivatorsInstallsBundlesAndShutsDown() throws Exception {
		// Before start the wrapper is expected to report -1 and nulls, and shutdown must not
		// throw.
		assertEquals(-1, wrapper.getFrameworkStatus());
		assertNull(wrapper.getSystemBundle());
		assertNull(wrapper.getSystemBundleContext());
		wrapper.shutdown();
		BundleContext[] started = new BundleContext[1];
		// An activator in the list is started with the system bundle and receives its context,
		// checked below against bundle id 0.
		start(Collections.singletonList(new BundleActivator() {
			public void start(BundleContext context) {
				started[0] = context;
			}

			public void stop(BundleContext context) {
			}
		}));
		assertEquals(Bundle.ACTIVE, wrapper.getFrameworkStatus());
		assertEquals(0, wrapper.getSystemBundle().getBundleId());
		assertSame(wrapper.getSystemBundle(), started[0].getBundle());
		Bundle bundle = install("plugin.life", null, plugin.PluginReceiver.class);
		bundle.start();
		assertEquals(Bundle.ACTIVE, bundle.getState());
		wrapper.shutdown();
		assertNotEquals(Bundle.ACTIVE, wrapper.getFrameworkStatus());
	}

	@Test
	public void asynchronousStartCallsBackWhenUp() throws Exception {
		CountDownLatch up = new CountDownLatch(1);
		FrameworkInstance[] told = new FrameworkInstance[1];
		// A separate storage folder from the synchronous tests' cache folder.
		String storage = new File(folder.getRoot(), "async").getPath();
		wrapper.start(Collections.emptyList(), RuntimeEnvironment.getApplication(),
				key -> Constants.FRAMEWORK_STORAGE.equals(key) ? storage : null, null, framework -> {
					told[0] = framework;
					up.countDown();
				});
		// The callback runs on the start thread; the latch bounds the wait at 30 seconds and makes
		// told[0] visible here.
		assertTrue(up.await(30, TimeUnit.SECONDS));
		assertEquals(Bundle.ACTIVE, told[0].getFrameworkStatus());
		assertEquals(Bundle.ACTIVE, wrapper.getFrameworkStatus());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void pluginReceiverGetsDeclaredBroadcasts() throws Exception {
		Context app = start(Collections.emptyList());
		Bundle bundle = install("plugin.receiver", PluginJar.RECEIVER_MANIFEST, plugin.PluginReceiver.class);
		// Installed only, never started by the test.
		assertEquals(Bundle.INSTALLED, bundle.getState());
		app.sendBroadcast(new Intent("plugin.PING"));
		app.sendBroadcast(new Intent("plugin.PONG"));
		app.sendBroadcast(new Intent("plugin.OTHER"));
		shadowOf(Looper.getMainLooper()).idle();
		// Delivering the broadcasts is expected to have started the bundle.
		assertEquals(Bundle.ACTIVE, bundle.getState());
		Class<?> receiver = bundle.loadClass("plugin.PluginReceiver");
		assertNotSame(plugin.PluginReceiver.class, receiver);
		// The bundle's copy of the class has its own static list, reached by reflection because
		// that class differs from the one compiled here.
		List<Intent> received = (List<Intent>) receiver.getField("received").get(null);
		// plugin.OTHER is not declared in the manifest, so only two arrive, in the order sent.
		assertEquals(2, received.size());
		assertEquals("plugin.PING", received.get(0).getAction());
		assertEquals("plugin.PONG", received.get(1).getAction());
		bundle.uninstall();
		app.sendBroadcast(new Intent("plugin.PING"));
		shadowOf(Looper.getMainLooper()).idle();
		// After uninstall, a declared action no longer reaches the receiver.
		assertEquals(2, received.size());
	}
}
