/*
 * An immutable pair of a display name and a type code describing one payment method offered by the
 * charge center.
 */
package com.calvivio.shuowan.sdk.entity;

/**
 * 充值中心的一种支付方式：名称与类型（ptb、wxzf、wxqrzf、zfb、ylzf）
 */
public class PayWay {
	private final String name;
	private final String type;

	public PayWay(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
