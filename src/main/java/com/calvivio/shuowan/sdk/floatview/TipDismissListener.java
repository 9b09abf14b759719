/*
 * Handles TipDialog closing. Without confirmation the owner's restore runs. With confirmation a
 * preference is written and the owner is flagged dismissed and removed.
 */
package com.calvivio.shuowan.sdk.floatview;

import android.content.DialogInterface;

import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;

/**
 * 隐藏浮标的提示框关闭后：确认时移除浮标，以后不再提示；否则浮标回到原处
 */
final class TipDismissListener implements DialogInterface.OnDismissListener
{
	private FloatWindowView owner;

	TipDismissListener(FloatWindowView owner)
	{
		this.owner=owner;
	}

	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		// The cast holds because this listener is attached through TipDialog.setListener.
		if(!((TipDialog) dialog).confirmed)
		{
			owner.restore();
			return;
		}
		ShuoWanUtils.savePrefBoolean(owner.getContext(), "shuowan_config", "remove_float_tip", false);
		owner.dismissed=true;
		owner.removed=true;
	}
}
