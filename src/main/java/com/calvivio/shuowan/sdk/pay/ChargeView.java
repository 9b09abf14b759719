/*
 * Builds a full-screen portrait payment screen inside the hosting Activity. It has a title bar
 * with a back control, a left column of pay methods fetched from the server, and a pager on the
 * right with one options panel per method. The constructor lays out the views, shows a loading
 * dialog while config and tickets load, registers back and activity-result event callbacks, then
 * reads the order fields from the Activity's Intent. Each pay entry point recomputes price through
 * useTicket, creates an order and hands off to per-method listeners, dialogs or polling. Outcomes
 * reach SDKActivity.paymentListener, and the Activity is finished on success or cancel.
 */
package com.calvivio.shuowan.sdk.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.utils.MerchantTools;
import com.ipaynow.plugin.utils.PreSignMessageUtil;
import com.calvivio.shuowan.sdk.SDKActivity;
import com.calvivio.shuowan.sdk.entity.PayWay;
import com.calvivio.shuowan.sdk.config.SdkTextConfig;
import com.calvivio.shuowan.sdk.patch.model.PayItem;
import com.calvivio.shuowan.sdk.patch.callback.PayBackCallback;
import com.calvivio.shuowan.sdk.patch.callback.UnionCallback;
import com.calvivio.shuowan.sdk.patch.utils.ApiClient;
import com.calvivio.shuowan.sdk.patch.utils.ApiUrls;
import com.calvivio.shuowan.sdk.patch.utils.ConfigManager;
import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;
import com.calvivio.shuowan.sdk.patch.utils.SignUtils;
import com.calvivio.shuowan.sdk.patch.utils.StringUtils;
import com.calvivio.shuowan.sdk.patch.view.DialogActionBar;
import com.calvivio.shuowan.sdk.base.utils.Constants;
import com.calvivio.shuowan.sdk.base.utils.EventUtil;
import com.calvivio.shuowan.sdk.res.ResUtil;
import com.calvivio.shuowan.sdk.yt.PaymentCallbackInfo;
import com.calvivio.shuowan.sdk.yt.PaymentErrorMsg;
import com.calvivio.shuowan.sdk.yt.SdkConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeView extends RelativeLayout implements OnClickListener, ReceivePayResult {
	static final int MSG_QUERY_ALIPAY_ORDER = 0x00fffffc;
	static final int MSG_QUERY_WECHAT_ORDER = 0x00ffffff;
	private TextView title, tv_back;
	private ImageView back;
	private LinearLayout ll_back;
	private RelativeLayout ll_pay_way;
	View cursor;
	PayPager pager;
	/**
	 * PayWay entries; index i matches the tag of the i-th row TextView, the i-th entry of viewList
	 * and page i of the pager.
	 */
	List payList;
	List viewList;
	private int screenW;
	/**
	 * One tenth of the shorter screen side; used as the height of the title, of each pay-way row
	 * and of the cursor bands.
	 */
	int titleHeight;
	// 进行支付操作传递的参数
	private String productname;
	private String productdesc;
	private String attach;
	private String couponId = "";
	private String voucherId = "";
	private String voucherDueId = "";
	private String roleid;
	private String serverid;
	double price;
	/**
	 * Static, so the last pre-sign message built by wechatPay is shared by every ChargeView
	 * instance.
	 */
	static String preSignStr = null;
	private String sign;
	/**
	 * PayItem tickets; useTicket reads their checked flags, and every PayOptionsLayout gets the
	 * same list.
	 */
	List ticketList;
	View cursorFlag;
	private Activity act;
	
	public ChargeView(Context context) {
		super(context);
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		this.act = (Activity) context;
		act.setTheme(android.R.style.Theme_Black_NoTitleBar);
		act.getWindow().setAttributes(new WindowManager.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0, 0));
		act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Order matters: initValue and initListener use cursor, ll_back and pager, which only
		// initView creates, and setData runs last.
		initView();
		initValue();
		initListener();
		
		setData(act.getIntent());
	}

	private void initView() {
		setBackgroundColor(0xffffffff);
		Context context = getContext();
		screenW = ShuoWanUtils.getScreenWidth(context);
		int h = ShuoWanUtils.getScreenHeight(context);
		// Takes the smaller side so sizes come out the same in either orientation; for 1920x1080,
		// screenW is 1080 and titleHeight is 108.
		screenW = screenW >= h ? h : screenW;
		titleHeight = screenW / 10;
		title = ShuoWanUtils.createTextView(context, "充值中心", SdkTextConfig.textSize, 0xffffffff, false);
		title.setGravity(Gravity.CENTER);
		title.setBackgroundColor(0xff1f991d);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, titleHeight);
		addView(title, lp);

		ll_back = new LinearLayout(context);
		ll_back.setOrientation(LinearLayout.HORIZONTAL);
		ll_back.setGravity(Gravity.CENTER_VERTICAL);
		// With titleHeight 108, padding is 2, which gives the back icon a left margin of 20 and
		// top and bottom margins of 10.
		int padding = titleHeight / 45;
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, titleHeight);
		addView(ll_back, lp);

		back = new ImageView(context);
		back.setScaleType(ImageView.ScaleType.FIT_XY);
		back.setImageBitmap(ResUtil.getBitmap("bt_back.png"));
		back.setScaleX(0.3f);
		back.setScaleY(0.3f);
		
		int w = titleHeight / 2;
		lp = new LayoutParams(w, titleHeight);
		lp.leftMargin = padding * 10;
		lp.topMargin = padding * 5;
		lp.bottomMargin = padding * 5;
		ll_back.addView(back, lp);
		
		tv_back = new TextView(context);
		tv_back.setText("返回");
		tv_back.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (titleHeight / 2.5));
		tv_back.setTextColor(0xffffffff);
		tv_back.setGravity(Gravity.CENTER_VERTICAL);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.leftMargin = padding * 10;
		ll_back.addView(tv_back, lp);
		
		ll_pay_way = new RelativeLayout(context);
		ll_pay_way.setBackgroundColor(0xffffffff);
		// The left column is a fifth of screenW wide, and the pager gets the same left margin
		// below, so the two never overlap.
		lp = new LayoutParams(screenW / 5, LayoutParams.MATCH_PARENT);
		lp.topMargin = titleHeight;
		addView(ll_pay_way, lp);
		cursor = new View(context);
		cursor.setBackgroundColor(0xfff2f2f2);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleHeight);
		// The grey cursor band is one row high; moving it means changing its topMargin to
		// titleHeight times the row index.
		ll_pay_way.addView(cursor, lp1);

		pager = new PayPager(context);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.topMargin = titleHeight;
		lp.leftMargin = screenW / 5;
		addView(pager, lp);
	}

	/**
	 * These three calls start asynchronous loads whose results go to listeners that hold this
	 * view.
	 */
	final void getPayWay() {
		ApiClient.getPayWays(getContext(), new PayWayLoadListener(this));
	}

	final void getCoupon() {
		ApiClient.getCoupons(getContext(), new CouponLoadListener(this));
	}

	final void getVoucher() {
		ApiClient.getVouchers(getContext(), new TicketLoadListener(this));
	}

	/**
	 * Requires payList to be non-empty, because the first page is read after the loop. Row i sits
	 * at topMargin titleHeight*i, with a 1dp divider at titleHeight*(i+1).
	 */
	final void initPayWay() {
		cursor.setVisibility(View.VISIBLE);
		int c = payList.size();
		viewList = new ArrayList();
		int unit = ShuoWanUtils.getDialogWidth(getContext()) / 32;
		RelativeLayout.LayoutParams lp;
		for (int i = 0; i < c; i++) {
			TextView tv = new TextView(getContext());
			// The Integer tag is the row index that onClick passes to the pager.
			tv.setTag(i);
			tv.setTextColor(0xff000000);
			tv.setOnClickListener(this);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit * 1.5f);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setText(((PayWay) payList.get(i)).getName());
			tv.setPadding(titleHeight / 10, 0, 0, 0);
			lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleHeight);
			lp.topMargin = titleHeight * i;
			ll_pay_way.addView(tv, lp);

			View line = new View(getContext());
			line.setBackgroundColor(0xfff2f2f2);
			lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ShuoWanUtils.dpToPx(act, 1.0f));
			lp.topMargin = titleHeight * (i + 1);
			ll_pay_way.addView(line, lp);

			PayOptionsLayout payLayout = new PayOptionsLayout(getContext(), this);
			String money;
			// For price 6.0 and exchangeRate 10, the ptb panel shows "60.0说玩币"; other types show
			// "6.0元".
			if ("ptb".equals(((PayWay) payList.get(i)).getType())) {
				money = price * SdkConfig.exchangeRate + "说玩币";
			} else {
				money = price + "元";
			}
			payLayout.bindData(productname, money, ((PayWay) payList.get(i)).getName(), ((PayWay) payList.get(i)).getType(), ticketList);
			viewList.add(payLayout);
		}

		cursorFlag = new View(getContext());
		cursorFlag.setBackgroundColor(0xffffae00);
		lp = new RelativeLayout.LayoutParams(titleHeight / 10, titleHeight);
		ll_pay_way.addView(cursorFlag, lp);

		pager.setAdapter(new ViewListAdapter(viewList));
		((PayOptionsLayout) viewList.get(0)).refreshPrices();
		// Restores the pay type last saved under "pay_way" by pay or aliQrPay. A match moves the
		// pager, the cursor and the orange flag to that row; no saved value leaves page 0
		// selected.
		SharedPreferences sp = getContext().getSharedPreferences("shuowan_config", Context.MODE_PRIVATE);
		String payWay = sp.getString("pay_way", null);
		if (TextUtils.isEmpty(payWay)) {
			return;
		}
		c = payList.size();
		for (int i = 0; i < c; i++) {
			if (payWay.equals(((PayWay) payList.get(i)).getType())) {
				pager.setCurrentPage(i);
				lp = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
				RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) cursorFlag.getLayoutParams();
				lp.topMargin = titleHeight * i;
				lp1.topMargin = titleHeight * i;
				cursor.setLayoutParams(lp);
				cursorFlag.setLayoutParams(lp1);
				break;
			}
		}

	}

	/**
	 * The cursor stays hidden until initPayWay shows it, and the loading dialog stays up while
	 * fetchConfig and its listener run.
	 */
	private void initValue() {
		cursor.setVisibility(View.INVISIBLE);
		showPayingDialog("请稍后...");
		ApiClient.fetchConfig(getContext(), new TicketInitListener(this));
	}

	/**
	 * Always re-reads the undiscounted amount from extra "k", defaulting to 0, so discounts
	 * applied to price never affect it.
	 */
	public double getPrice() {
		return act.getIntent().getDoubleExtra("k", 0);
	}

	/**
	 * Removing all callbacks before adding leaves exactly one handler per event key, bound to this
	 * instance.
	 */
	private void initListener() {
		ll_back.setOnClickListener(this);
		pager.setPageChangeListener(new CursorHelper(this));
		if (ShuoWanUtils.isSdkAvailable()) {
			try {
				EventUtil.getInstance().removeAllCallback("event.key.activity_result");
				EventUtil.getInstance().addCallback("event.key.activity_result", new UnionCallback(this));
				EventUtil.getInstance().removeAllCallback("event.key.back");
				EventUtil.getInstance().addCallback("event.key.back", new PayBackCallback(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean performClick() {
		new ConfirmDialog(getContext(), this).showDialog();
		return true;
	}

	@Override
	public void onClick(View v) {
		// Any click other than the back bar must come from a pay-way row with an Integer tag; a
		// view without one would throw.
		if (v == ll_back) {
			new ConfirmDialog(getContext(), this).showDialog();
		} else {
			int index = (Integer) v.getTag();
			pager.setCurrentPage(index);
		}
	}

	/**
	 * finish() does not return from this method, so both checks run and both toasts can appear.
	 */
	public void setData(Intent mIntent) {
		roleid = mIntent.getStringExtra("i");
		serverid = mIntent.getStringExtra("j");
		price = mIntent.getDoubleExtra("k", 0);
		productname = mIntent.getStringExtra("l");
		productdesc = mIntent.getStringExtra("m");
		attach = mIntent.getStringExtra("o");
		if (TextUtils.isEmpty(productname)) {
			ShuoWanUtils.showToast(getContext(), "商品名称不能为空");
			finish();
		}
		// The description must be 2 to 1000 characters inclusive; "a" fails, "ab" passes.
		if (TextUtils.isEmpty(productdesc) || productdesc.length() < 2 || productdesc.length() > 1000) {
			ShuoWanUtils.showToast(getContext(), "商品描述字符长度在2-1000之间");
			finish();
		}
	}

	/**
	 * Only the back callback is removed here; the activity_result callback stays registered.
	 */
	final void finish() {
		if (ShuoWanUtils.isSdkAvailable()) {
			try {
				EventUtil.getInstance().removeAllCallback("event.key.back");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		((Activity) getContext()).finish();
	}

	/** 获取PTB充值的签名串 */
	private String getPtbOrderInfo() {
		// The ttb value is price times exchangeRate truncated to int, and memkey is left empty
		// when memKey is unset. ptbPay signs this string with SignUtils.sign.
		StringBuilder sb = new StringBuilder();
		sb.append("type=ptb").append("&ttb=").append((int) (price * SdkConfig.exchangeRate)).append("&imeil=").append(StringUtils.urlEncode(SdkConfig.deviceInfo.imei))
				.append("&appid=").append(SdkConfig.appId).append("&agent=").append(StringUtils.urlEncode(SdkConfig.agentId)).append("&username=")
				.append(StringUtils.urlEncode(SdkConfig.user.username)).append("&roleid=").append(StringUtils.urlEncode(roleid)).append("&serverid=")
				.append(StringUtils.urlEncode(serverid)).append("&gameid=").append(SdkConfig.gameId).append("&productname=").append(StringUtils.urlEncode(productname))
				.append("&productdesc=").append(StringUtils.urlEncode(productdesc)).append("&attach=").append(StringUtils.urlEncode(attach)).append("&memkey=")
				.append(TextUtils.isEmpty(SdkConfig.memKey) ? "" : StringUtils.urlEncode(SdkConfig.memKey));
		return new String(sb);
	}

	/**
	 * Relies on orderid and payTime already being set. The amount is converted from yuan to fen
	 * with rounding, so 12.34 becomes 1234. Without a connected network it offers the wireless
	 * settings instead.
	 */
	final void wechatPay() {
		hidePayingDialog();
		ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
		if ((activeNetworkInfo != null) && activeNetworkInfo.isConnected()) {

			int priceFen = (int) Math.round(price * 100);
			String mhtOrderType = "01";
			String orderid = this.orderid;
			String mhtOrderNo = orderid;
			String mhtOrderName = productname;
			String mhtOrderDetail = productdesc;
			String mhtOrderStartTime = payTime;
			String mhtReserved = roleid;
			String mhtOrderTimeOut = "3600";
			String payChannelType = "13";
			PreSignMessageUtil preSignMessageUtil = new PreSignMessageUtil();
			preSignMessageUtil.appId = "YOUR_IPAYNOW_APP_ID";
			preSignMessageUtil.mhtOrderName = mhtOrderName;
			preSignMessageUtil.mhtOrderType = mhtOrderType;
			preSignMessageUtil.mhtCurrencyType = "156";
			preSignMessageUtil.mhtOrderAmt = String.valueOf(priceFen);
			preSignMessageUtil.mhtOrderDetail = mhtOrderDetail;
			preSignMessageUtil.mhtOrderTimeOut = mhtOrderTimeOut;
			preSignMessageUtil.mhtOrderStartTime = mhtOrderStartTime;
			preSignMessageUtil.notifyUrl = ApiUrls.wxzfNotifyUrl();
			preSignMessageUtil.mhtCharset = "UTF-8";
			preSignMessageUtil.consumerId = mhtReserved;
			preSignMessageUtil.consumerName = SdkConfig.user.username;
			preSignMessageUtil.mhtOrderNo = mhtOrderNo;
			preSignMessageUtil.payChannelType = payChannelType;
			preSignStr = preSignMessageUtil.generatePreSignMessage();
			// The pre-sign message is URL-encoded and passed to PaySignTask as the value after
			// "paydata=".
			new PaySignTask(this).execute("paydata=", MerchantTools.urlEncode(preSignStr));
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setIcon(2130837504);
			builder.setTitle("网络状态");
			builder.setMessage("没有可用网络,是否进入设置面板");
			builder.setPositiveButton("是", new WirelessSettingsListener(this));
			builder.setNegativeButton("否", new EmptyToastListener(this));
			builder.create().show();
		}
	}

	/**
	 * Sends the amount in fen, and the same order id, time and amount go to the listener so later
	 * queries can reuse them.
	 */
	final void unionPay() {
		String orderid = this.orderid;
		int priceMoney = (int) Math.round(price * 100);
		String mhtOrderAmt = String.valueOf(priceMoney);
		String mhtOrderTime = payTime;
		ApiClient.createUnionOrder(getContext(), orderid, mhtOrderTime, mhtOrderAmt, new UnionPayCallback(this, orderid, mhtOrderTime, mhtOrderAmt));
	}

	/**
	 * Builds key="value" pairs joined by "&", signs the whole string with RSA, then appends the
	 * URL-encoded sign and the sign type. AliPayTask runs on a new thread. On any exception it
	 * only logs and toasts.
	 */
	final void aliPay() {
		hidePayingDialog();
		try {
			// 以下参数根据实际情况
			// 1获取订单号
			String tradeNo = orderid;
			// 2获取商户号
			String partner = "YOUR_ALIPAY_PARTNER_ID";
			// 3获取应用名称
			String application_name = productname;
			// 4获取标题
			String memo = productdesc;
			// 5获取金额
			double price = this.price;
			// 6获取notify_url
			String notify_url = StringUtils.urlEncode(ApiUrls.alipayNotifyUrl());
			String service = "mobile.securitypay.pay";
			String orderInfo = "partner=" + "\"" + partner + "\"";
			orderInfo += "&out_trade_no=" + "\"" + tradeNo + "\"";
			orderInfo += "&subject=" + "\"" + Uri.decode(application_name) + "\"";
			orderInfo += "&body=" + "\"" + Uri.decode(memo) + "\"";
			// total_fee uses the double's default text, so 6 yuan is sent as "6.0".
			orderInfo += "&total_fee=" + "\"" + price + "\"";
			orderInfo += "&notify_url=" + "\"" + notify_url + "\"";
			orderInfo += "&service=\"" + service + "\"";
			orderInfo += "&_input_charset=\"UTF-8\"";
			orderInfo += "&payment_type=\"1\"";
			orderInfo += "&seller_id=" + "\"" + "seller@shop.example" + "\"";
			orderInfo += "&it_b_pay=\"1m\"";

			String sign = ShuoWanUtils.signRsa(orderInfo, "YOUR_RSA_PRIVATE_KEY");
			sign = StringUtils.urlEncode(sign);

			final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
			Thread payThread = new Thread(new AliPayTask(this, payInfo));
			payThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			ShuoWanUtils.showToast(getContext(), "支付失败！" + e);
		}
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	/**
	 * new Handler() binds to the calling thread's Looper, so this must be called from a thread
	 * that has one. QueryOrderTask runs 2000 ms later.
	 */
	final void queryOrder() {
		showPayingDialog("查询中...");
		new Handler().postDelayed(new QueryOrderTask(this), 2000);
	}

	/**
	 * tempP keeps the original amount because useTicket then lowers price. The coin count is
	 * truncated: with price 0.05 and rate 10, ptb is 0, so the order is rejected.
	 */
	final void ptbPay() {
		double tempP = getPrice();
		useTicket();

		int ptb = (int) (price * SdkConfig.exchangeRate);
		if (ptb > SdkConfig.ptbBalance) {
			ShuoWanUtils.showToast(getContext(), "貌似说玩币不够！快去充值吧，骚年");
		} else if (ptb <= 0) {
			ShuoWanUtils.showToast(getContext(), "说玩币支付的金额不能小于1个说玩币");
		} else {
			// 开始支付
			sign = SignUtils.sign(getPtbOrderInfo());
			ConfigManager.startPayRequest(getContext(), ptb, roleid, productname, productdesc, serverid, attach, sign, couponId, new PtbPayListener(this, tempP));
		}
	}

	/* 支付成功 */
	public void paySuccess() {
		PaymentCallbackInfo pi = new PaymentCallbackInfo();
		pi.money = price;
		pi.msg = "支付成功";
		if(SDKActivity.paymentListener != null){
			SDKActivity.paymentListener.paymentSuccess(pi);
		}
		finish();
	}

	/**
	 * Forwards the error only when a listener is set and, unlike cancelPay, leaves the screen
	 * open.
	 */
	private void payError(String payType, int errCode, double money, String errMsg) {
		PaymentErrorMsg pl = new PaymentErrorMsg();
		pl.code = errCode;
		pl.msg = errMsg;
		pl.money = money;
		if(SDKActivity.paymentListener != null){
			SDKActivity.paymentListener.paymentError(pl);
		}
	}

	/**
	 * Saves "zfb" as the last pay type. It passes the undiscounted tempP together with the
	 * selected ticket ids.
	 */
	public void aliQrPay() {
		ShuoWanUtils.savePrefString(getContext(), "shuowan_config", "pay_way", "zfb");
		double tempP = getPrice();
		useTicket();
		showPayingDialog("正在生成订单...");
		ApiClient.createAliOrder(getContext(), "zfbqr", tempP, roleid, serverid, productname, couponId, voucherId, voucherDueId, attach, new AliQrListener(this, tempP));
	}

	final void queryAliQRcodeResult() {
		showPayingDialog("查询中...");
		new Handler().postDelayed(new AliQrQueryTask(this), 2000);

	}

	/**
	 * "wxqrzf" is saved as "wxzf" so the restore in initPayWay finds the wxzf row. The balance
	 * check applies only when no voucher is selected, and it puts price back to tempP. The 2000
	 * limit is checked against the discounted price.
	 */
	public void pay(String payType) {
		ShuoWanUtils.savePrefString(getContext(), "shuowan_config", "pay_way", "wxqrzf".equals(payType) ? "wxzf" : payType);
		double tempP = getPrice();
		useTicket();
		if ("ptb".equals(payType) && TextUtils.isEmpty(voucherId) && TextUtils.isEmpty(voucherDueId) && (int) (price * SdkConfig.exchangeRate) > SdkConfig.ptbBalance) {
			price = tempP;
			ShuoWanUtils.showToast(getContext(), "说玩币不够~");
		} else if (("wxzf".equals(payType) || "wxqrzf".equals(payType)) && price > 2000) {
			showDialog("微信支付上限为2000元，请选择其他支付方式", false);
		} else {
			showPayingDialog("正在生成订单...");
			ApiClient.createOrder(getContext(), payType, tempP, roleid, serverid, productname, couponId, voucherId, voucherDueId, attach, new PayListener(this, tempP, payType));
		}
	}

	/** 使用代金券、代金券余额、优惠券 */
	private void useTicket() {
		price = getPrice();
		couponId = "";
		voucherId = "";
		voucherDueId = "";
		if (ticketList != null && !ticketList.isEmpty()) {
			Iterator it = ticketList.iterator();
			while (it.hasNext()) {
				PayItem ticket = (PayItem) it.next();
				if (ticket.isVoucher) {
					if (ticket.checked) {
						if (ticket.type == 1) {
							voucherId = ticket.id;
						} else {
							voucherDueId = ticket.id;
						}
						price -= ticket.discount;
					}
				} else {
					if (ticket.checked) {
						price -= ticket.discount;
						price = new BigDecimal(price).setScale(2, RoundingMode.HALF_UP).doubleValue();// 四舍五入保留两位小数
						couponId = ticket.id;
					}
				}
			}
		}
		if (price < 0) {
			price = 0;
		}
	}

	/**
	 * PollTask first runs after 5 s and then every 3 s. Each call creates a new Timer and replaces
	 * the stored reference.
	 */
	final void startPolling(final String payType) {
		isPolling = false;
		isClosedQrDialog = false;
		pollingTimer = new Timer();
		pollingTimer.scheduleAtFixedRate(new PollTask(this, payType), 5000, 3000);
	}

	Timer pollingTimer;
	boolean isPolling;
	QrPayView qrDialog;
	boolean isClosedQrDialog;
	String payTime;
	String orderid;
	/**
	 * Created when the view is constructed, so it is tied to the Looper of the thread that builds
	 * the view.
	 */
	Handler mHandler = new PollHandler(this);
	String unionTn;
	/**
	 * Counts union queries; queryUnionOrder increments it, and nothing shown resets it.
	 */
	int queryTime = 0;

	final void queryUnionOrder() {
		queryTime++;
		String orderid = this.orderid;
		String mhtOrderTime = payTime;
		int priceMoney = (int) Math.round(price * 100);
		String mhtOrderAmt = String.valueOf(priceMoney);
		showPayingDialog("查询中...");
		ApiClient.queryUnionOrder(getContext(), orderid, mhtOrderTime, unionTn, mhtOrderAmt, new UnionQueryListener(this));
	}

	/**
	 * Charges the discounted price in fen, while originPrice is only forwarded to the listener.
	 */
	final void payByWechatQrcode(final double originPrice) {
		int priceFen = (int) Math.round(this.price * 100);
		ShuoWanUtils.sendPayRequest("13", orderid, productname, String.valueOf(priceFen), productdesc, payTime, roleid, "", new WechatQrListener(this, originPrice));
	}

	/**
	 * The HTML tip is set only for "wxqrzf". The dismiss listener is attached after show() and
	 * receives the type.
	 */
	final void showQrDialog(String typ, Bitmap bitmap) {
		qrDialog = new QrPayView(getContext());
		qrDialog.setAmount(String.valueOf(this.price));
		if ("wxqrzf".equals(typ)) {
			qrDialog.setTip("&nbsp;&nbsp;&nbsp;&nbsp;打开微信<br>&nbsp;&nbsp;&nbsp;&nbsp;扫一扫继续付款");
		}
		qrDialog.setQrCode(bitmap);
		qrDialog.show();
		qrDialog.setOnDismissListener(new QrDialogListener(this, typ));
	}

	private LoadingView payingDialog;

	/**
	 * The reference is cleared only when the dialog is showing; a dialog that is not showing is
	 * kept.
	 */
	final void hidePayingDialog() {
		if ((payingDialog != null) && (payingDialog.isShowing())) {
			payingDialog.dismiss();
			payingDialog = null;
		}
	}

	/**
	 * Hides any previous dialog first, so at most one loading dialog is referenced.
	 */
	private void showPayingDialog(String msg) {
		hidePayingDialog();
		payingDialog = new LoadingView(getContext());
		payingDialog.setMessage(msg);
		payingDialog.show();
	}

	/**
	 * The dialog cannot be dismissed by back or outside touch; only the single button's listener,
	 * which gets isCancel, closes it.
	 */
	private void showDialog(String msg, boolean isCancel) {
		AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
		dialog.setCancelable(false);
		dialog.show();
		DialogActionBar action = new DialogActionBar(dialog, getContext());
		action.setSingleButtonText("确定");
		action.setMessage(msg);
		action.setListener(new DialogConfirmListener(this, dialog, isCancel));
		dialog.setContentView(action);
	}
	
	/**
	 * "00" and "03" start an order query. "01" and "02" cancel the order and show a cancelable
	 * failure dialog. Other codes do nothing, and a null respCode throws.
	 */
	@Override
	public void onIpaynowTransResult(ResponseParams params) {
		String respCode = params.respCode;
		if (respCode.equals("00")) {
			queryOrder();
		}
		if (respCode.equals("02")) {
			ApiClient.cancelOrder(getContext(), orderid);
			new PayFailedDialog(getContext(), this).setCancelable(true).showDialog();
		} else if (respCode.equals("01")) {
			ApiClient.cancelOrder(getContext(), orderid);
			new PayFailedDialog(getContext(), this).setCancelable(true).showDialog();
		} else if (respCode.equals("03")) {
			queryOrder();
		}
	}

	/**
	 * Reports code 2 with the current price, then finishes the Activity.
	 */
	public void cancelPay() {
		PaymentErrorMsg msg = new PaymentErrorMsg();
		msg.code = 2;
		msg.msg = "取消支付";
		msg.money = price;
		if(SDKActivity.paymentListener != null){
			SDKActivity.paymentListener.paymentError(msg);
		}
		finish();
	}

	/** 处理银联支付的回调结果 */
	public void unionCallbackAction(int resultCode, Intent data) {
		if (resultCode == 2748) {
			new PayFailedDialog(getContext(), this).showDialog();
		} else if (resultCode == 2749) {
			showUnionPayResult(data);
		}
	}

	/**
	 * A missing "pay_result" shows the failure dialog. "success" always queries the order, whether
	 * the signature verifies, fails or the JSON cannot be parsed. "fail" and "cancel" cancel the
	 * union order first. Other values do nothing.
	 */
	private void showUnionPayResult(Intent data) {
		if (!data.hasExtra("pay_result")) {
			new PayFailedDialog(getContext(), this).showDialog();
			return;
		}
		String str = data.getExtras().getString("pay_result");
		if (str.equalsIgnoreCase("success")) {
			if (data.hasExtra("result_data")) {
				String result = data.getExtras().getString("result_data");
				try {
					JSONObject resultJson = new JSONObject(result);
					String sign = resultJson.getString("sign");
					String dataOrg = resultJson.getString("data");
					// The verification mode is "01" when Constants.debug is set and "00"
					// otherwise.
					String mode = Constants.debug ? "01" : "00";
					boolean ret = ShuoWanUtils.verifySignature(dataOrg, sign, mode);
					showPayingDialog("查询中...");
					if (ret) {
						queryUnionOrder();
					} else {
						queryUnionOrder();
					}
				} catch (JSONException e) {
					queryUnionOrder();
				}
			} else {

				queryUnionOrder();
			}
		} else if (str.equalsIgnoreCase("fail")) {
			ApiClient.cancelUnionOrder(getContext(), orderid, payTime, unionTn);
			new PayFailedDialog(getContext(), this).setCancelable(true).showDialog();
		} else if (str.equalsIgnoreCase("cancel")) {
			ApiClient.cancelUnionOrder(getContext(), orderid, payTime, unionTn);
			new PayFailedDialog(getContext(), this).setCancelable(true).showDialog();
		}
	}
}
