/*
 * Writes a minimal OSGi bundle jar: a manifest with Bundle-ManifestVersion 2, a symbolic name and
 * a version, the given classes copied as bytes from their own loaders, and optionally
 * AndroidManifest.xml at the root, where BundleFramework.registerReceivers looks. No
 * Import-Package is written; android classes reach the bundle through the framework's android.*
 * boot delegation.
 */
package org.synebex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/** Builds a plugin bundle jar at test time from class bytes and an optional AndroidManifest.xml. */
public class PluginJar {
	/**
	 * One receiver, plugin.PluginReceiver, with PING and PONG in a single intent-filter, so any
	 * other action is not delivered.
	 */
	public static final String RECEIVER_MANIFEST = "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"plugin\">"
			+ "<application><receiver android:name=\"plugin.PluginReceiver\"><intent-filter>"
			+ "<action android:name=\"plugin.PING\"/><action android:name=\"plugin.PONG\"/>"
			+ "</intent-filter></receiver></application></manifest>";

	public static File build(File file, String name, String androidManifest, Class<?>... classes) throws Exception {
		Manifest manifest = new Manifest();
		Attributes main = manifest.getMainAttributes();
		main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		main.putValue("Bundle-ManifestVersion", "2");
		main.putValue("Bundle-SymbolicName", name);
		main.putValue("Bundle-Version", "1.0.0");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file), manifest)) {
			for (Class<?> c : classes) {
				// The entry path mirrors the package, e.g. plugin.PluginReceiver becomes
				// plugin/PluginReceiver.class; only the classes passed in are copied, not their
				// nested classes.
				String path = c.getName().replace('.', '/') + ".class";
				out.putNextEntry(new JarEntry(path));
				try (InputStream in = c.getClassLoader().getResourceAsStream(path)) {
					in.transferTo(out);
				}
			}
			if (androidManifest != null) {
				out.putNextEntry(new JarEntry("AndroidManifest.xml"));
				out.write(androidManifest.getBytes(StandardCharsets.UTF_8));
			}
		}
		return file;
	}
}
