/*
 * ClassLoader.loadClass asks the parent (the replaced loader) first and calls findClass only when
 * that fails. findClass then tries each non-system bundle of BundleFramework.getCurrent, in the
 * order getBundles gives.
 */
package org.synebex;

import android.content.Context;

import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

/**
 * The application's class loader once MyApplication has swapped it in: host classes come from the
 * loader it replaced, and a class that one lacks from the bundles of the running framework.
 */
public class DelegatingClassLoader extends ClassLoader {
	public DelegatingClassLoader(Context context, ClassLoader original) {
		super(original);
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		BundleFramework framework = BundleFramework.getCurrent();
		// While there is no framework, or it is not ACTIVE (for example during an asynchronous
		// start), the lookup fails at once.
		if (framework != null && framework.getFrameworkStatus() == Bundle.ACTIVE) {
			for (Bundle bundle : framework.getSystemBundleContext().getBundles()) {
				if (bundle.getBundleId() == Constants.SYSTEM_BUNDLE_ID) {
					continue;
				}
				try {
					// The first bundle that has the class wins, so with two plugins defining the
					// same name the earlier one's class is returned.
					return bundle.loadClass(name);
				} catch (ClassNotFoundException e) {
					// try the next bundle
				}
			}
		}
		throw new ClassNotFoundException(name);
	}
}
