/*
 * Starts the framework through FrameworkWrapper in a Robolectric app and installs the jars named
 * by -Dplugins. It then broadcasts -Daction if given, and prints the application class, the
 * framework status and every bundle's id, symbolic name and state before shutting down.
 */
package org.bramevo.moduleloader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.synebex.FrameworkWrapper;

/**
 * The start example (see README): the host app's part, with Robolectric as its Android. Not run by
 * the test command; run it with -Dtest=StartExample -Dplugins=a.jar,b.jar -Daction=some.ACTION.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void run() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A new temporary storage folder on each run, so no bundles survive from an earlier run.
		String storage = Files.createTempDirectory("felix-cache").toString();
		FrameworkWrapper framework = new FrameworkWrapper();
		framework.start(Collections.emptyList(), app, key -> Constants.FRAMEWORK_STORAGE.equals(key) ? storage : null, null);
		// The default empty string splits into one empty entry, which is skipped. Paths are made
		// absolute because installBundle takes a URL location.
		for (String jar : System.getProperty("plugins", "").split(",")) {
			if (!jar.isEmpty())
				framework.getSystemBundleContext().installBundle(new File(jar).getAbsoluteFile().toURI().toString());
		}
		String action = System.getProperty("action", "");
		if (!action.isEmpty())
			app.sendBroadcast(new Intent(action));
		// Runs the main looper's queued work, including broadcast delivery, before the state is
		// printed.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("application " + app.getClass().getName() + ", framework status " + framework.getFrameworkStatus());
		for (Bundle bundle : framework.getSystemBundleContext().getBundles())
			System.out.println("bundle " + bundle.getBundleId() + " " + bundle.getSymbolicName() + " state " + bundle.getState());
		framework.shutdown();
	}
}
