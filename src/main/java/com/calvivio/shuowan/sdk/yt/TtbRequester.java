/*
 * Sends JSON parameters to the game server and reads its replies. postRequest encodes the text
 * with ShuoWanUtils.encodeString, gzips it through gzipCompress and gzipCopy, and posts it,
 * returning the body stream of a 200 reply or null. readGzipString turns that stream back into
 * text, falling back to readPlainString when the body is not gzip. The instance methods
 * requestTtbPay, reportOnline and queryTtb each pick a test or live URL from Constants.debug, call
 * postRequest and then readGzipString, and shape the text into a ResultCode, a JSON string or an
 * int balance.
 */
package com.calvivio.shuowan.sdk.yt;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.calvivio.shuowan.sdk.base.utils.Constants;
import com.calvivio.shuowan.sdk.patch.utils.ServerUrls;
import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class TtbRequester {

    /**
     * Created lazily by getInstance; the static helpers below work without it, and only the three
     * request methods need an instance to be called on.
     */
    private static TtbRequester instance;

    private TtbRequester() {
    }

    public static TtbRequester getInstance() {
        if (null == instance) {
            instance = new TtbRequester();
        }
        return instance;
    }

    /**
     * 发送经过编码并gzip压缩的POST请求，最多尝试3次，全部失败后切换服务器
     */
    public static InputStream postRequest(Context context, String url, String param) {
        InputStream in = null;
        // With no client, nothing is sent, the host is not switched and null is returned.
        HttpClient client = ShuoWanUtils.createClient(context);
        if (client != null) {
            HttpPost request = new HttpPost(url);
            request.setHeader("content-type", "text/html");
            if (param != null) {
                // The body is the encoded text turned into bytes with the platform default charset
                // and then gzipped. With a null param no body is set and the POST goes out empty.
                request.setEntity(new ByteArrayEntity(TtbRequester.gzipCompress(ShuoWanUtils.encodeString(param).getBytes())));
            }
            // The same request object is sent on each attempt. A non-200 status or an IOException
            // leads to a 3 second wait and another try, including after the third attempt. So
            // three failures cost about 9 seconds of sleeping before the host is switched and null
            // is returned.
            for (int attempt = 0; attempt < 3; attempt++) {
                try {
                    HttpResponse response = client.execute(request);
                    int code = response.getStatusLine().getStatusCode();
                    Log.i("GameSDK", "StatusCode:" + code);
                    if (code == 200) {
                        // The caller owns this open stream and reads it with readGzipString.
                        return response.getEntity().getContent();
                    }
                } catch (ConnectionPoolTimeoutException ex) {
                    Log.i("GameSDK", "连接超时");
                    // A pool timeout ends at once with null, with no further attempt and no host
                    // switch.
                    return in;
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                SystemClock.sleep(3000);
            }
            ServerUrls.switchHost();
        } else {
            Log.e("-------------->", "client==null");
        }
        return in;
    }

    public static String readGzipString(InputStream in) {
        if (in == null) {
            return null;
        }
        BufferedInputStream buffered = new BufferedInputStream(in);
        // Marking with an unlimited read limit keeps every byte consumed by the gzip attempt, so
        // reset can rewind to the body's first byte.
        buffered.mark(Integer.MAX_VALUE);
        try {
            GZIPInputStream gzipin = new GZIPInputStream(buffered);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count = 0;
            // The loop ends on a read of 0 as well as on -1.
            while ((count = gzipin.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            gzipin.close();
            out.close();
            // Unzipped bytes become a String in the default charset and then pass through
            // decodeString.
            return ShuoWanUtils.decodeString(new String(out.toByteArray()));
        } catch (IOException e) {
            e.printStackTrace();
            // If the body cannot be unzipped, it is read again from its start and returned as plain
            // text, without decodeString.
            try {
                // If reset fails, the error is ignored and the plain read continues from wherever
                // the gzip attempt stopped.
                buffered.reset();
            } catch (IOException t) {
            }
            return readPlainString(buffered);
        }
    }

    /**
     * Compresses everything from is into os until end of stream. finish writes the gzip trailer,
     * and closing gos also closes os.
     */
    private static void gzipCopy(InputStream is, OutputStream os) throws IOException {
        GZIPOutputStream gos = new GZIPOutputStream(os);
        byte[] data = new byte[1024];
        int count;
        while ((count = is.read(data, 0, data.length)) != -1) {
            gos.write(data, 0, count);
        }
        gos.finish();
        gos.close();
    }

    /**
     * Returns the gzip form of sourceByte, or null if anything throws. The bytes are complete once
     * gzipCopy returns, because it has already finished and closed the gzip stream.
     */
    public static byte[] gzipCompress(byte[] sourceByte) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(sourceByte);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            gzipCopy(bais, baos);
            byte[] result = baos.toByteArray();
            baos.flush();
            baos.close();
            bais.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads to end of stream and closes in whether or not reading succeeds, ignoring errors from
     * close. Returns null for a null stream or when a read fails.
     */
    private static String readPlainString(InputStream in) {
        if (in != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count = 0;
            try {
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                return new String(out.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception t) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * 请求台币充值，请在线程中调用此方法
     *
     * @param payType     支付方式
     * @param ptbAmount   说玩币数量
     * @param deviceId    设备ID
     * @param appId       应用ID
     * @param agentId     渠道ID
     * @param userId      用户ID
     * @param roleId      角色ID
     * @param serverId    区服ID
     * @param gameId      游戏ID
     * @param productName 商品名称
     * @param productDesc 商品描述
     * @param attach      透传参数
     * @param sign        签名
     * @param couponId    优惠券ID
     */
    public final ResultCode requestTtbPay(Context context, String payType, int ptbAmount, String deviceId, String appId,
                                          String agentId, String userId, String roleId, String serverId, String gameId,
                                          String productName, String productDesc, String attach, String sign, String couponId) {
        // Stays null if the reply cannot be read or is not valid JSON. When there is no response at
        // all, a ResultCode is returned with only message set.
        ResultCode resultCode = null;
        try {
            JSONObject params = new JSONObject();
            params.put("a", payType);
            // ptbAmount goes in as a JSON number. All other values go in as strings.
            params.put("b", ptbAmount);
            params.put("c", deviceId);
            params.put("d", appId);
            params.put("e", agentId);
            params.put("f", userId);
            params.put("g", roleId);
            params.put("h", serverId);
            params.put("j", gameId);
            params.put("k", productName);
            params.put("l", productDesc);
            params.put("m", attach);
            params.put("z", sign);
            params.put("p", couponId);
            // Constants.debug picks the test endpoint; otherwise ServerUrls supplies the live one.
            String url = Constants.debug ? "http://sdk-test.example/web/sdk/ttbpay/ttbnew.php"
                    : ServerUrls.getTtbNewUrl();
            InputStream in = TtbRequester.postRequest(context, url, params.toString());
            if (null == in) {
                resultCode = new ResultCode();
                resultCode.message = "网络连接错误，请检查当前网络状态！";
            } else {
                String str = TtbRequester.readGzipString(in);
                if (null != str) {
                    JSONObject json = new JSONObject(str);
                    resultCode = new ResultCode();
                    // parseTTBJson fills the new ResultCode from the reply's fields.
                    resultCode.parseTTBJson(json);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultCode;
    }

    public final String reportOnline(Context context, String params) {
        String url = Constants.debug ? "http://sdk-test.example/web/tongji/gameonline.php" : ServerUrls.getGameOnlineUrl();
        InputStream in = TtbRequester.postRequest(context, url, params);
        if (in == null) {
            JSONObject object = new JSONObject();
            try {
                // With no response, callers get JSON text with "-2" under "a" and a message under
                // "b" instead of null. The readGzipString call below can still return null.
                object.put("a", "-2");
                object.put("b", "网络连接错误");
            } catch (Exception t) {
            }
            return object.toString();
        }
        return readGzipString(in);
    }

    public final int queryTtb(Context context, String params) {
        String url = Constants.debug ? "http://sdk-test.example/web/sdk/ttbpay/getTTB.php" : ServerUrls.getTtbPayUrl();
        InputStream in = TtbRequester.postRequest(context, url, params);
        int balance = 0;
        if (null != in) {
            try {
                String str = readGzipString(in);
                if (null != str) {
                    JSONObject json = new JSONObject(str);
                    // A missing or null "b" gives 0. No response, unreadable text, or a value that
                    // getInt rejects also leave balance at 0, because the JSONException is caught.
                    // Example: {"b":25} yields 25, while {"b":null} yields 0.
                    balance = json.isNull("b") ? 0 : json.getInt("b");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return balance;
    }

}
