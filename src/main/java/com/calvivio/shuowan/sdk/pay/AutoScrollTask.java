/*
 * Runnable that puts its PayPager back into SCROLL_STATE_IDLE and only then repopulates the
 * pager's pages.
 */
package com.calvivio.shuowan.sdk.pay;

final class AutoScrollTask implements Runnable {

	private PayPager owner;

	AutoScrollTask(final PayPager owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.setScrollState(PayPager.SCROLL_STATE_IDLE);
		this.owner.populate();
	}
}
