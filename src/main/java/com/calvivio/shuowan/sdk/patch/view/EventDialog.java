/*
 * Event announcement panel built in initView, filled through setId, setContent, setUrl and
 * setOperateType, then shown inside its own AlertDialog by show. Its one action button either
 * calls ApiClient.receiveCoupon for the event id while a progress dialog is shown, or starts
 * SDKActivity with the stored url and dismisses the dialog. The setters must run before show and
 * clicks, because onClick reads eventId, url and receive and dismisses the dialog that show
 * creates.
 */
package com.calvivio.shuowan.sdk.patch.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivio.shuowan.sdk.SDKActivity;
import com.calvivio.shuowan.sdk.patch.utils.ApiClient;
import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;
import com.calvivio.shuowan.sdk.widget.ShuoWanProgressDialog;

/**
 * 活动弹窗：标题和简介，按钮打开活动页面或领取代金券
 */
public final class EventDialog extends TitledContentView {

	/**
	 * Created in show; show must therefore run before the page-opening branch of onClick dismisses
	 * it.
	 */
	Dialog dialog;
	int eventId;
	/**
	 * Becomes true in show as soon as the event id has been recorded.
	 */
	boolean voucherSaved;

	private String url;
	private boolean receive;
	private TextView messageView;
	private Button actionButton;

	public EventDialog(Context context) {
		super(context);
	}

	@Override
	protected void initView(Context context) {
		setWidth(getPixelWith720(560));
		setPadding(0, 0, 0, getPixelWith720(40));
		setTitle("活动公告");
		hideSecondTitle();

		messageView = new TextView(context);
		// This fixed id is what the button's BELOW rule refers to, so both values must stay equal.
		messageView.setId(703720);
		messageView.setTextColor(0xffffffff);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelWith720(24));
		messageView.setPadding(getPixelWith720(37), getPixelWith720(30), getPixelWith720(37), 0);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(messageView, lp);

		actionButton = ShuoWanUtils.createButton(context, "查看详情", -15805158,
				-15947499, getPixelWith720(200), getPixelWith720(50));
		actionButton.setTextColor(0xffffffff);
		lp = new RelativeLayout.LayoutParams(getPixelWith720(200), getPixelWith720(50));
		lp.addRule(RelativeLayout.BELOW, 703720);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.topMargin = getPixelWith720(40);
		addView(actionButton, lp);
	}

	@Override
	protected void initValue(Context context) {
		setBackgroundColor(0xcc000000);
	}

	@Override
	protected void initListener(Context context) {
		actionButton.setOnClickListener(this);
	}

	/** 活动id，状态1的活动按id只弹一次 */
	@Override
	public void setId(int id) {
		// Keeps the view id and the event id used for the shown-event record and the coupon call
		// identical.
		super.setId(id);
		eventId = id;
	}

	/** 内容（html） */
	public void setContent(String content) {
		messageView.setText(Html.fromHtml(content));
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** true：按钮领取代金券；false：按钮打开活动页面 */
	public void setOperateType(boolean receive) {
		this.receive = receive;
		actionButton.setText(receive ? "立即领取" : "查看详情");
	}

	/** 弹出；活动id随即记下（状态1的活动下次不再弹出） */
	public void show() {
		// The event is recorded before the dialog appears, so it counts as shown even if the user
		// closes it at once.
		ShuoWanUtils.saveShownEvent(getContext(), eventId);
		voucherSaved = true;
		dialog = new AlertDialog.Builder(getContext()).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new BackKeyListener(this));
		dialog.show();
		// The content is set after show, because an AlertDialog installs its own layout when first
		// shown and would replace a view set earlier.
		dialog.setContentView(this);
	}

	@Override
	public void onClick(View v) {
		if (v != actionButton) {
			return;
		}
		if (receive) {
			ShuoWanProgressDialog progressDialog = ShuoWanUtils.showProgressDialog(getContext());
			// The handler is given this view and the progress dialog that was just opened.
			ApiClient.receiveCoupon(getContext(), eventId, new PatchResultHandler(this, progressDialog));
		} else {
			Intent intent = new Intent(getContext(), SDKActivity.class);
			// The url travels to SDKActivity in the "h" extra.
			intent.putExtra("h", url);
			getContext().startActivity(intent);
			dialog.dismiss();
		}
	}
}
