/*
 * A title-less dialog with a transparent background around a ChoiceDialogView. The chosen button
 * is recorded in confirmed before dismiss, so the dismiss listener can read it.
 */
package com.calvivio.shuowan.sdk.floatview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.calvivio.shuowan.sdk.patch.view.ChoiceDialogView;
import com.calvivio.shuowan.sdk.patch.view.ChoiceListener;

/**
 * 第一次把浮标拖到隐藏区域时的提示框
 */
final class TipDialog extends Dialog implements ChoiceListener
{
	/** 按了确认（右边的按钮） */
	boolean confirmed;

	TipDialog(Context context)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(new ChoiceDialogView(context, this));
		// Touching outside the dialog does not close it.
		setCanceledOnTouchOutside(false);
	}

	final TipDialog setListener(TipDismissListener listener)
	{
		// Returns this so the call can be chained after the constructor.
		setOnDismissListener(listener);
		return this;
	}

	@Override
	public final void onChoice(boolean confirm)
	{
		// Must be set before dismiss, since the dismiss listener reads it. Closing by the back key
		// leaves it at its previous value, which is false for a new dialog.
		confirmed=confirm;
		dismiss();
	}
}
