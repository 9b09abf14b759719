// Stand-in for the ipaynow plugin's pre-sign message: the order fields as key=value pairs sorted by key, empty ones left out.
package com.ipaynow.plugin.utils;

import java.util.Map;
import java.util.TreeMap;

public class PreSignMessageUtil {
	public String appId;
	public String mhtOrderNo;
	public String mhtOrderName;
	public String mhtOrderType;
	public String mhtCurrencyType;
	public String mhtOrderAmt;
	public String mhtOrderDetail;
	public String mhtOrderTimeOut;
	public String mhtOrderStartTime;
	public String notifyUrl;
	public String mhtCharset;
	public String consumerId;
	public String consumerName;
	public String payChannelType;

	public String generatePreSignMessage() {
		Map<String, String> fields = new TreeMap<>();
		fields.put("appId", appId);
		fields.put("consumerId", consumerId);
		fields.put("consumerName", consumerName);
		fields.put("mhtCharset", mhtCharset);
		fields.put("mhtCurrencyType", mhtCurrencyType);
		fields.put("mhtOrderAmt", mhtOrderAmt);
		fields.put("mhtOrderDetail", mhtOrderDetail);
		fields.put("mhtOrderName", mhtOrderName);
		fields.put("mhtOrderNo", mhtOrderNo);
		fields.put("mhtOrderStartTime", mhtOrderStartTime);
		fields.put("mhtOrderTimeOut", mhtOrderTimeOut);
		fields.put("mhtOrderType", mhtOrderType);
		fields.put("notifyUrl", notifyUrl);
		fields.put("payChannelType", payChannelType);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (field.getValue() != null && !field.getValue().isEmpty()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(field.getKey()).append('=').append(field.getValue());
			}
		}
		return sb.toString();
	}
}
