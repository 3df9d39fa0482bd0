package com.velrovan.tubeplayers.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when a headset is plugged in or out.
 */
public class HardwareReceiver extends BroadcastReceiver {
	private Context context;
	private HardwareListener listener;
	
	public interface HardwareListener {
		void onHardwareConnected();
		
		void onHardwareStopped();
	}
	
	public HardwareReceiver(Context context) {
		this.context = context;
	}
	
	public void setListener(HardwareListener listener) {
		this.listener = listener;
	}
	
	public void register() {
		context.registerReceiver(this, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}
	
	public void unregister() {
		context.unregisterReceiver(this);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The sticky broadcast replayed at registration is the current state, not a change.
		if (isInitialStickyBroadcast()) {
			return;
		}
		int state = intent.getIntExtra("state", -1);
		if (state == 1) {
			listener.onHardwareConnected();
		} else if (state == 0) {
			listener.onHardwareStopped();
		}
	}
}
