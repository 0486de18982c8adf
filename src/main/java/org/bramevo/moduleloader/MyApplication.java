/*
 * Replaces the class loader held by the application's package info with a DelegatingClassLoader
 * that wraps the original one, reaching the private fields by reflection. The original loader is
 * kept in a static field.
 */
package org.bramevo.moduleloader;

import android.app.Application;
import android.content.Context;

import org.synebex.DelegatingClassLoader;
import org.synebex.FieldAccessor;

public class MyApplication extends Application{
	public static ClassLoader originalClassLoader;
	
	public static ClassLoader defaultClassLoader = null;
	
	
	@Override
	//在该方法完成classloader的替换工作
	public void onCreate() {
		super.onCreate();
		
		
		// Any reflection failure is only logged, and the original loader stays in use.
		try{
			Context myBase = new FieldAccessor<Context> (this,"mBase").get();
			Object myPackageInfo = new FieldAccessor<Object>(myBase, "mPackageInfo").get();
			FieldAccessor<ClassLoader> classLoaderAccessor = new FieldAccessor<ClassLoader>(myPackageInfo, "mClassLoader");
			ClassLoader classLoader = classLoaderAccessor.get();
			originalClassLoader = classLoader;
			classLoaderAccessor.set(new DelegatingClassLoader(this,classLoader));
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	
	
	
}
