/*
 * Singleton that opens the gateway popup over the current activity's content view and launches
 * WebviewWindow, keeping the latest popup in a static field that onPause dismisses and clears.
 */
package com.obterex.sdk.payment.thirdparty.views;

import android.content.Intent;
import android.view.Gravity;

import com.obterex.sdk.payment.thirdparty.util.OrderContext;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;

public class WindowManager {
	private final static WindowManager instance = new WindowManager();
	private static GatewayWindow gatewayWindow = null;

	public static WindowManager getInstance() {
		return instance;
	}

	public void onPause() {
		if (gatewayWindow != null) {
			// Dismissed and nulled so a later pause does nothing; showing a popup again needs
			// another showGateway call.
			gatewayWindow.dismiss();
			gatewayWindow = null;
		}
	}

	public void onResume() {
	}

	public void showGateway() {
		gatewayWindow = new GatewayWindow();
		gatewayWindow.showAtLocation(
				ContextUtils.getCurrentActivity().<android.view.View>findViewById(
						android.R.id.content), Gravity.CENTER, 0, 0);
	}

	public void showWebframe() {
		// The cargo is saved before the activity starts; WebviewWindow.onDestroy wipes this same
		// key.
		LocalStorageUtils.save("fp__payment_thirdparty_through_cargo_tmp", OrderContext.getInstance().getThroughCargo());
		Intent intent = new Intent(ContextUtils.getCurrentActivity(),
				WebviewWindow.class);
		ContextUtils.getCurrentActivity().startActivity(intent);
	}
}
