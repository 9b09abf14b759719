/*
 * Opens the pay screen through PayTestBase.open and checks its parts: the pay-way list and the
 * back-key confirm dialog, the product checks, the ticket arithmetic of ChargeView.useTicket,
 * coupon minimums in PayOptionsLayout.refreshPrices, and PayPager paging by tap and swipe. Private
 * ChargeView members are reached by reflection. Between steps the tests edit the activity's intent
 * extras and call the method again, then compare the new result.
 */
package com.calvivio.shuowan.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivio.shuowan.sdk.patch.model.PayItem;
import com.calvivio.shuowan.sdk.yt.PaymentErrorMsg;
import com.calvivio.shuowan.sdk.yt.SdkConfig;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The pay screen. */
@RunWith(RobolectricTestRunner.class)
public class PayScreenTest extends PayTestBase {

	@Test
	public void payScreenListsWaysAndBackKeepsOrCancels() throws Exception {
		// Replaces the server's pay ways before open, so the screen builds one page per way, two
		// here.
		server.data().put("payWays", new JSONArray("[{\"name\":\"说玩币\",\"type\":\"ptb\"},{\"name\":\"微信支付\",\"type\":\"wxzf\"}]"));
		open(6.00);

		assertEquals(2, chargeView.viewList.size());
		String column = texts(chargeView);
		assertTrue(column, column.contains("说玩币|") && column.contains("微信支付|"));
		// open waits for all four loads: the balance, vouchers, coupons and pay ways.
		assertTrue(server.requests().containsAll(List.of("/web/sdk/ttbpay/getTTB.php", "/Voucher/getVoucher", "/Coupon/getCoupon", "/Pay/getPayWay")));
		assertEquals(500, SdkConfig.ptbBalance);

		// back key -> confirm dialog -> keep paying: nothing reaches the game
		activity.onBackPressed();
		// The first button of the confirm dialog keeps paying; dialogView then returns null
		// because the dialog has closed.
		findAll(awaitDialog(ConfirmDialog.class), Button.class, new ArrayList<>()).get(0).performClick();
		assertNull(dialogView(ConfirmDialog.class));
		assertTrue(results.isEmpty());
		assertFalse(activity.isFinishing());

		// back key -> confirm dialog -> cancel: the game gets code 2 and the screen closes
		activity.onBackPressed();
		// The second button cancels, and the listener gets a PaymentErrorMsg with code 2 and the
		// price that was asked.
		findAll(awaitDialog(ConfirmDialog.class), Button.class, new ArrayList<>()).get(1).performClick();
		PaymentErrorMsg error = (PaymentErrorMsg) lastResult();
		assertEquals(2, error.code);
		assertEquals(6.0, error.money, 0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void productChecksToastAndClose() {
		open(6.00);
		// The cases are an empty name, a one-character description and a 1001-character
		// description, each passed through setData in turn.
		String[][] cases = { { "", "描述" }, { "元宝", "a" }, { "元宝", "x".repeat(1001) } };
		String[] toasts = { "商品名称不能为空", "商品描述字符长度在2-1000之间", "商品描述字符长度在2-1000之间" };
		for (int i = 0; i < cases.length; i++) {
			chargeView.setData(new Intent().putExtra("k", 6.0).putExtra("l", cases[i][0]).putExtra("m", cases[i][1]));
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// After a failed check the screen finishes.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void useTicketTakesOffVouchersAndCouponNeverBelowZero() throws Exception {
		open(6.00);
		// useTicket is private, so the test calls it by reflection after checking the tickets by
		// hand.
		Method useTicket = ChargeView.class.getDeclaredMethod("useTicket");
		useTicket.setAccessible(true);
		for (Object item : chargeView.ticketList) {
			((PayItem) item).checked = true; // v1 1.00 (type 1), v2 0.50 (type 2), c1 2.00
		}
		useTicket.invoke(chargeView);
		// 6.00 − 1.00 − 0.50 − 2.00 = 2.50. Each voucher type fills its own id field, and the
		// coupon fills couponId.
		assertEquals(2.5, chargeView.price, 0);
		assertEquals("v1", field("voucherId"));
		assertEquals("v2", field("voucherDueId"));
		assertEquals("c1", field("couponId"));

		// two decimals after a coupon
		activity.getIntent().putExtra("k", 0.3);
		chargeView.ticketList = new ArrayList<>(List.of(item(false, 0.1, "c9")));
		useTicket.invoke(chargeView);
		// 0.3 − 0.1 in double is 0.19999999999999998, so the exact 0.2 shows the result is rounded
		// to two decimals.
		assertEquals(0.2, chargeView.price, 0);

		// never below 0
		activity.getIntent().putExtra("k", 1.0);
		chargeView.ticketList = new ArrayList<>(List.of(item(true, 5, "v9")));
		useTicket.invoke(chargeView);
		// 1.0 − 5 would be −4; the price stops at 0 and the voucher is still recorded.
		assertEquals(0, chargeView.price, 0);
		assertEquals("v9", field("voucherId"));
		// There is no coupon among the tickets, so couponId is empty.
		assertEquals("", field("couponId"));
	}

	@Test
	public void refreshPricesOffersTheCouponOnlyFromItsMinimum() {
		open(6.00);
		PayOptionsLayout page = page("wxzf");
		CouponItemView coupon = coupon(page);
		// At 6.00 the coupon is below its minimum and is shown as inactive.
		page.refreshPrices();
		assertFalse(coupon.isActive());
		// the coupon needs 10: a tap shows its minimum
		coupon.performClick();
		// Tapping an inactive coupon does not check it; instead it opens CouponTipDialog showing
		// the minimum.
		assertFalse(coupon.isChecked());
		CouponTipDialog tip = dialogView(CouponTipDialog.class);
		assertNotNull(tip);
		assertTrue(texts(tip).contains("10"));

		activity.getIntent().putExtra("k", 12.0);
		// At 12.0 the same refresh makes the coupon active.
		page.refreshPrices();
		assertTrue(coupon.isActive());
		coupon.performClick();
		assertTrue(coupon.isChecked());
		String shown = texts(page);
		// c1 takes 2.00 off 12.0, shown as 10.0 next to the 12.0.
		assertTrue(shown, shown.contains("商品价格：10.0|12.0|"));
	}

	@Test
	public void pagerOpensTheLastWayAndTurnsOnTapAndSwipe() {
		// The remembered pay way is wxzf, second in the list, so the pager opens on index 1.
		RuntimeEnvironment.getApplication().getSharedPreferences("shuowan_config", Context.MODE_PRIVATE).edit()
				.putString("pay_way", "wxzf").commit();
		open(6.00);
		PayPager pager = chargeView.pager;
		int height = pager.getHeight();
		assertTrue(height > 0);
		assertEquals(1, pager.currentItem);
		// Pages are stacked vertically, one pager height each, so page n sits at scrollY n ×
		// height.
		assertEquals(height, pager.getScrollY());

		// a tap on the third name
		findAll(chargeView, TextView.class, new ArrayList<>()).stream()
				.filter(v -> "微信扫码".contentEquals(v.getText())).findFirst().get().performClick();
		assertEquals(2, pager.currentItem);
		assertEquals(2 * height, pager.getScrollY());
		// The cursor moves down one title height per page.
		assertEquals(2 * chargeView.titleHeight, ((RelativeLayout.LayoutParams) chargeView.cursor.getLayoutParams()).topMargin);

		// a swipe up turns to the next page
		long t = SystemClock.uptimeMillis();
		float x = pager.getWidth() / 2f;
		// Down at 90% of the height, five moves 20 ms apart rising 14% each, then up at 20% after
		// 120 ms: a fast upward swipe of 70% of a page.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, height * 0.9f, 0));
		for (int i = 1; i <= 5; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, height * (0.9f - i * 0.14f), 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, height * 0.2f, 0));
		// currentItem changes at once, while the scroll follows through computeScroll.
		assertEquals(3, pager.currentItem);
		// Robolectric draws no frames: give the pager the computeScroll calls drawing would make
		waitFor(() -> {
			pager.computeScroll();
			return pager.getScrollY() == 3 * height;
		});
		assertEquals(3 * chargeView.titleHeight, ((RelativeLayout.LayoutParams) chargeView.cursor.getLayoutParams()).topMargin);
	}

	/**
	 * Returns the first item that is not a voucher, since a page lists vouchers and coupons
	 * together.
	 */
	private CouponItemView coupon(PayOptionsLayout page) {
		for (Object view : page.itemViews) {
			if (!((CouponItemView) view).isVoucher()) {
				return (CouponItemView) view;
			}
		}
		throw new AssertionError("no coupon");
	}

	private Object field(String name) throws Exception {
		Field field = ChargeView.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(chargeView);
	}

	/**
	 * Every item has type 1 and is checked; voucher decides whether it counts as a voucher or a
	 * coupon.
	 */
	private static PayItem item(boolean voucher, double discount, String id) {
		PayItem item = new PayItem();
		item.isVoucher = voucher;
		item.type = 1;
		item.discount = discount;
		item.id = id;
		item.checked = true;
		return item;
	}
}
