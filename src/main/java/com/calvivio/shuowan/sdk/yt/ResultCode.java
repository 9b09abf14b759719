/*
 * Parses a coin-API reply into a numeric code and a message.
 */
package com.calvivio.shuowan.sdk.yt;

import org.json.JSONObject;

/**
 * 说玩币接口的返回结果：{"a": 结果码, "b": 提示信息}，a 为 1 或 11 时表示成功。
 */
public class ResultCode {

    public int code;

    public String message;

    public void parseTTBJson(JSONObject json) {
        // A missing "a" leaves code at -1, which is never a success value, and a missing "b"
        // leaves an empty message.
        code = json.optInt("a", -1);
        message = json.optString("b", "");
    }
}
