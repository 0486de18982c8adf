package org.bramevo.BroadCastHandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.osgi.framework.Bundle;
import org.synebex.ReceiverHandler;
import org.synebex.BundleFramework;
import org.synebex.PluginBundle;

public class AbBroadcastReceiver extends BroadcastReceiver{
	private long bundleId = 0;
	private ResolveInfo resolveInfo = null;
	private BundleFramework oscar = null;
	private BroadcastReceiver delegate = null;
	
	/**
	 * Returns null until an onReceive call has loaded the plugin receiver.
	 */
	public static BroadcastReceiver getDelegate(AbBroadcastReceiver receiver){
		return receiver.delegate;
	}
	
	public AbBroadcastReceiver(BundleFramework oscar,long id,ResolveInfo resInfo){
		//你传入的参数是加载了插件的
		this.oscar = oscar;
		this.bundleId = id;
		this.resolveInfo = resInfo;
	}
	
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		//覆写broadcast的onReceive方法
		
		//从Framework中获取需要的bundle，并加载它
		PluginBundle bundle = oscar.getBundle(bundleId);
		// An unknown bundle id drops the broadcast without any message.
		if(bundle != null){
			//32: bundle 已处于 active 状态
			if(bundle.getState() != Bundle.ACTIVE){
				try {
					// A start failure is only logged, and delivery goes on.
					bundle.start();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			//通过加载得到的bundle，实例化对应的插件中的receiver
			if(delegate == null){
				try {
					// The instance is cached, so later broadcasts reuse it. If loading fails,
					// delegate stays null and the next broadcast tries again.
					delegate = (BroadcastReceiver)bundle.getBundleInfo().getModule().getClassLoader().loadClass(resolveInfo.activityInfo.name).newInstance();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			//发送给自定义的ReceiverHandler来处理
			new ReceiverHandler(this,bundle,intent).sendEmptyMessage(0); 
		}
		
	}

}
