/*
 * Dialog button listener that opens the system wireless settings screen from chargeView's context,
 * whichever button was clicked.
 */
package com.calvivio.shuowan.sdk.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class WirelessSettingsListener implements DialogInterface.OnClickListener {
	private ChargeView chargeView;

	WirelessSettingsListener(ChargeView chargeView) {
		this.chargeView = chargeView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		chargeView.getContext().startActivity(intent);
	}
}
