/*
 * The Handler is bound to the main looper whichever thread creates it. handleMessage ignores the
 * message and always delivers the one intent captured at construction. The delegate comes from
 * AbBroadcastReceiver.getDelegate; when it is null, nothing is delivered.
 */
package org.synebex;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.bramevo.BroadCastHandler.AbBroadcastReceiver;

/**
 * Hands a broadcast to the plugin's own receiver on the main looper.
 */
public class ReceiverHandler extends Handler {
	private AbBroadcastReceiver receiver = null;
	private PluginBundle bundle = null;
	private Intent intent = null;

	public ReceiverHandler(AbBroadcastReceiver receiver, PluginBundle bundle, Intent intent) {
		super(Looper.getMainLooper());
		this.receiver = receiver;
		this.bundle = bundle;
		this.intent = intent;
	}

	@Override
	public void handleMessage(Message msg) {
		BroadcastReceiver delegate = AbBroadcastReceiver.getDelegate(receiver);
		if (delegate != null) {
			delegate.onReceive(bundle.getContext(), intent);
		}
	}
}
