/*
 * Records every intent it receives in a static list. Each bundle loads its own copy of this class,
 * so each copy has its own list, which tests read by reflection.
 */
package plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** A plugin's receiver; tests and the start example put its class bytes into a bundle jar. */
public class PluginReceiver extends BroadcastReceiver {
	public static final List<Intent> received = new ArrayList<Intent>();

	@Override
	public void onReceive(Context context, Intent intent) {
		received.add(intent);
		System.out.println("plugin received " + intent.getAction());
	}
}
