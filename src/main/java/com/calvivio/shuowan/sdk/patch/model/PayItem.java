package com.calvivio.shuowan.sdk.patch.model;

/**
 * 充值中心的一张券：代金券（可多选，不限订单金额）或优惠券（单选，订单金额满 minPrice 才可用）。
 */
public class PayItem {
	/** 券ID，下单时作为 voucher_id / voucher_due_id / coupon_id */
	public String id;
	/** 代金券的种类：1 为代金券，其余为代金券余额 */
	public int type;
	/** 是否为代金券 */
	public boolean isVoucher;
	/** 是否已勾选 */
	public boolean checked;
	/** 抵扣金额（元） */
	public double discount;
	/** 优惠券可用的最低订单金额（元） */
	public int minPrice;
	/** 名称 */
	public String title;
	/** 右侧显示的面值 */
	public String value;
	/** 说明（有效期、使用条件） */
	public String description;
}
