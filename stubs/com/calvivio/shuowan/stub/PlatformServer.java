// Stand-in for the platform servers: the ApiUrls and ServerUrls hosts, VersionTool's update.php, the patch download and the portal/debug pages.
package com.calvivio.shuowan.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * One HTTP server on a loopback port, reached as the HTTP proxy (http.proxyHost/http.proxyPort, see setProxy):
 * requests arrive with absolute URIs, whatever the host; they are dispatched on the path alone.
 * Data: platform-data.json beside this file (classpath first, then stubs/... under the working directory).
 * Orders are kept in memory and stay unpaid until a test calls markPaid(orderId).
 *
 * Reply formats
 * - ApiUrls paths (ApiClient): form-encoded POST in; {"code":1|0,"msg":"..","data":...} out, code 1 = success.
 *   /Account/getAccountByImei  data: user name (an account made for a new imei)
 *   /Account/login             params user (name or phone), password; data {"username","userid","account","login_key","phone",
 *                              "logintime","sign"}; the user counts as logged in with that login_key
 *   /Account/logout            params userid, login_key; logs that login out; data null
 *   /Index/testDbConnection    code 1
 *   /Event/getEvent            data [{"id","status","title","brief","url","operate_type"}]
 *   /Coupon/receiveCoupon      param id; code 1 the first time for a user, then 0
 *   /Pay/getPayWay             data [{"name","type"}]
 *   /Coupon/getCoupon          data [coupons of the data file]
 *   /Voucher/getVoucher        data [vouchers of the data file]
 *   /Pay/pay                   params price, coupon_id, voucher_id, voucher_due_id: the order's amount is the price less
 *                              the coupon and vouchers of the data file they name (see amount(orderId)); data {"orderid","paytime"}
 *   /Pay/pay?funcode=WP001&mhtOrderNo=..  (GET, WeChat QR) key=value reply: responseCode=A001&tn=<code to draw>,
 *                              or responseCode=A002&responseMsg=<reason> for an unknown or cancelled order
 *   /Pay/alipayQrcodePrecreate data {"orderid","paytime","qrcode"}
 *   /pay/appConsume            param orderid; data: tn (21 digits)
 *   /Pay/queryOrder, /Pay/alipayQuery, /Pay/ylzfQuery
 *                              param orderid; paid: code 1, data "sucess"; otherwise code 0, "订单未支付"
 *   /Pay/orderCancel           param orderid; code 1, or 0 for an order the stand-in never made
 * - ServerUrls paths (TtbRequester): body = gzip(Base64(UTF-8 JSON)); reply the same way.
 *   /web/sdk/ttbpay/getTTB.php  {"a":appid,"b":userid} -> {"a":1,"b":balance}
 *   /web/sdk/ttbpay/ttbnew.php  TtbRequester.requestTtbPay's fields -> {"a":1,"b":"支付成功"} only when markPaid(g) was
 *                               called and the balance of user f covers b (then b is taken off); else {"a":0,"b":reason}
 *   /web/tongji/gameonline.php  {"userid","login_key",..} -> {"a":"1","b":"在线"} for a user logged in with that key,
 *                               else {"a":"-2","b":"不在线"}
 *   /web/sdk/updateGame.php     -> versions.updateGame of the data file ({"allowed","versionCode","url"})
 * - /web/tongji/timecount.php (GameOnlineUtil's play-time report, plain GET, query data=JSON) -> {"a":"1"}, plain JSON.
 * - /web/sdk/update.php (VersionTool, plain GET) -> versions.update ({"version","url"}), plain JSON.
 * - patch.path (/patch/patch.jar) -> the bytes of patch.text.
 * - Pages (/, /sdkfloat.php, /websdk/..., /web/sdkfloat/...): a small HTML page naming the path. Anything else: 404.
 */
public final class PlatformServer {

	/** One path's handler. */
	public interface Route {
		void handle(Call call) throws Exception;
	}

	/** One request and its reply. */
	public static final class Call {
		public final String host;
		public final String path;
		public final String query;
		public final byte[] body;
		int status = 200;
		String type = "text/plain; charset=UTF-8";
		byte[] reply = new byte[0];

		Call(String host, String path, String query, byte[] body) {
			this.host = host;
			this.path = path;
			this.query = query;
			this.body = body;
		}

		/** Query and form-encoded body parameters. */
		public Map<String, String> form() {
			Map<String, String> params = new LinkedHashMap<>();
			parseForm(query, params);
			parseForm(new String(body, StandardCharsets.UTF_8), params);
			return params;
		}

		public String param(String name) {
			String value = form().get(name);
			return value == null ? "" : value;
		}

		/** TtbRequester's body: gunzip, then Base64; a body that is not encoded is taken as it is. */
		public String ttbText() throws IOException {
			if (body.length == 0) {
				return "";
			}
			String text = new String(gunzip(body), StandardCharsets.UTF_8);
			try {
				return new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return text;
			}
		}

		public JSONObject ttbJson() throws IOException, JSONException {
			return new JSONObject(ttbText());
		}

		/** ApiClient's reply. */
		public void api(int code, String msg, Object data) throws JSONException {
			JSONObject json = new JSONObject();
			json.put("code", code);
			json.put("msg", msg);
			json.put("data", data == null ? JSONObject.NULL : data);
			json(json.toString());
		}

		/** TtbRequester's reply: Base64 of the text, gzip-compressed. */
		public void ttb(JSONObject json) throws IOException {
			String encoded = Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
			bytes("text/html", gzip(encoded.getBytes(StandardCharsets.US_ASCII)));
		}

		public void json(String text) {
			bytes("application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		}

		public void html(String text) {
			bytes("text/html; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		}

		public void bytes(String contentType, byte[] data) {
			type = contentType;
			reply = data;
		}

		public void status(int code) {
			status = code;
		}
	}

	/** An order of /Pay/pay or /Pay/alipayQrcodePrecreate. */
	static final class Order {
		final String id;
		final String time;
		final double amount;
		boolean cancelled;

		Order(String id, String time, double amount) {
			this.id = id;
			this.time = time;
			this.amount = amount;
		}
	}

	private final Map<String, Route> routes = new LinkedHashMap<>();
	private final JSONObject data;
	private final Map<String, Order> orders = new LinkedHashMap<>();
	private final Set<String> paid = new HashSet<>();
	private final Set<String> received = new HashSet<>();
	/** Logged-in users: userid -> login_key. */
	private final Map<String, String> logins = new HashMap<>();
	private final List<String> requests = new ArrayList<>();
	private String lastOrderId;
	private int sequence;
	private HttpServer server;
	private ExecutorService executor;

	public PlatformServer() {
		try {
			data = new JSONObject(new String(readData(), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("platform-data.json: " + e, e);
		}
		accountRoutes();
		eventRoutes();
		payRoutes();
		ttbRoutes();
		playTimeRoutes();
		updateRoutes();
		pageRoutes();
	}

	// ---------------- control (tests and the example) ----------------

	public PlatformServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "platform-stub");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(executor);
		server.createContext("/", this::dispatch);
		server.start();
		return this;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Makes this JVM's HttpURLConnection and android.net.Proxy (so the Apache client) go through the stand-in. */
	public static void setProxy(int port) {
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	public static void clearProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The data file's content; a test may change it before the SDK asks. */
	public JSONObject data() {
		return data;
	}

	/** A test's own call: the order (or ttbnew.php's field g) counts as paid from now on. */
	public synchronized void markPaid(String orderId) {
		paid.add(orderId);
	}

	public synchronized String lastOrderId() {
		return lastOrderId;
	}

	/** What that order of /Pay/pay or /Pay/alipayQrcodePrecreate charges. */
	public synchronized double amount(String orderId) {
		return orders.get(orderId).amount;
	}

	/** The paths asked so far, in order. */
	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	/** Adds or replaces the handler of a path; a path ending in "/" also serves everything under it. */
	public void route(String path, Route route) {
		routes.put(path, route);
	}

	// ---------------- accounts ----------------

	private void accountRoutes() {
		route("/Index/testDbConnection", call -> call.api(1, "ok", null));
		route("/Account/getAccountByImei", this::accountByImei);
		route("/Account/login", this::login);
		route("/Account/logout", call -> {
			synchronized (this) {
				logins.remove(call.param("userid"), call.param("login_key"));
			}
			call.api(1, "注销成功", null);
		});
	}

	private synchronized void accountByImei(Call call) throws JSONException {
		String imei = call.param("imei");
		if (imei.isEmpty()) {
			call.api(0, "设备号为空", null);
			return;
		}
		JSONObject known = findItem("accounts", "imei", imei);
		if (known != null) {
			call.api(1, "成功", known.getString("user"));
			return;
		}
		JSONArray accounts = data.getJSONArray("accounts");
		int next = accounts.length() + 1;
		JSONObject account = new JSONObject();
		account.put("user", "sw" + (100000 + next));
		account.put("password", "pw" + next);
		account.put("userid", String.valueOf(20000 + next));
		account.put("balance", 0);
		account.put("imei", imei);
		accounts.put(account);
		call.api(1, "成功", account.getString("user"));
	}

	private void login(Call call) throws JSONException {
		String user = call.param("user");
		String password = call.param("password");
		JSONObject account = findItem("accounts", "user", user);
		if (account == null && !user.isEmpty()) {
			account = findItem("accounts", "phone", user);
		}
		if (account == null || !password.equals(account.optString("password"))) {
			call.api(0, "用户名或密码错误", null);
			return;
		}
		JSONObject info = new JSONObject();
		info.put("username", account.getString("user"));
		info.put("userid", account.getString("userid"));
		info.put("account", account.getString("user"));
		info.put("login_key", "key" + account.getString("userid"));
		info.put("phone", account.optString("phone"));
		String loginTime = String.valueOf(System.currentTimeMillis() / 1000);
		info.put("logintime", loginTime);
		info.put("sign", Integer.toHexString((account.getString("userid") + loginTime).hashCode()));
		synchronized (this) {
			logins.put(info.getString("userid"), info.getString("login_key"));
		}
		call.api(1, "登录成功", info);
	}

	/** The first item of that list of the data file whose field has that value, or null. */
	private synchronized JSONObject findItem(String list, String field, String value) throws JSONException {
		JSONArray items = data.getJSONArray(list);
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (value.equals(item.optString(field))) {
				return item;
			}
		}
		return null;
	}

	// ---------------- events ----------------

	private void eventRoutes() {
		route("/Event/getEvent", call -> call.api(1, "成功", data.getJSONArray("events")));
		route("/Coupon/receiveCoupon", this::receiveCoupon);
	}

	private synchronized void receiveCoupon(Call call) throws JSONException {
		if (received.add(call.param("userid") + "/" + call.param("id"))) {
			call.api(1, "领取成功", null);
		} else {
			call.api(0, "已经领取过了", null);
		}
	}

	// ---------------- pay ----------------

	private void payRoutes() {
		route("/Pay/getPayWay", call -> call.api(1, "成功", data.getJSONArray("payWays")));
		route("/Coupon/getCoupon", call -> call.api(1, "成功", data.getJSONArray("coupons")));
		route("/Voucher/getVoucher", call -> call.api(1, "成功", data.getJSONArray("vouchers")));
		route("/Pay/pay", call -> {
			if (call.param("funcode").isEmpty()) {
				call.api(1, "下单成功", orderJson(newOrder(call)));
			} else {
				wechatQrcode(call);
			}
		});
		route("/Pay/alipayQrcodePrecreate", call -> {
			Order order = newOrder(call);
			call.api(1, "下单成功", orderJson(order).put("qrcode", "https://qr.alipay.example/" + order.id));
		});
		route("/pay/appConsume", this::unionOrder);
		route("/Pay/queryOrder", this::queryOrder);
		route("/Pay/alipayQuery", this::queryOrder);
		route("/Pay/ylzfQuery", this::queryOrder);
		route("/Pay/orderCancel", this::cancelOrder);
	}

	private synchronized Order newOrder(Call call) throws JSONException {
		BigDecimal amount = new BigDecimal(call.param("price")).subtract(discount("coupons", call.param("coupon_id")))
				.subtract(discount("vouchers", call.param("voucher_id"))).subtract(discount("vouchers", call.param("voucher_due_id")));
		sequence++;
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		Order order = new Order("SW" + time + sequence, time, Math.max(0, amount.doubleValue()));
		orders.put(order.id, order);
		lastOrderId = order.id;
		return order;
	}

	private BigDecimal discount(String list, String id) throws JSONException {
		JSONObject item = findItem(list, "id", id);
		return item == null ? BigDecimal.ZERO : new BigDecimal(item.getString("amount"));
	}

	private static JSONObject orderJson(Order order) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("orderid", order.id);
		json.put("paytime", order.time);
		return json;
	}

	private synchronized void unionOrder(Call call) throws JSONException {
		Order order = orders.get(call.param("orderid"));
		if (order == null) {
			call.api(0, "订单不存在", null);
			return;
		}
		call.api(1, "成功", String.format("%021d", 100000000L + sequence++));
	}

	/** WeChat QR (ShuoWanUtils.sendPayRequest, GET with funcode=WP001): key=value reply, the code to draw in tn. */
	private synchronized void wechatQrcode(Call call) {
		Order order = orders.get(call.param("mhtOrderNo"));
		if (order == null || order.cancelled) {
			call.bytes("text/plain; charset=UTF-8", ("funcode=WP001&responseCode=A002&responseMsg="
					+ URLEncoder.encode("订单不存在", StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
			return;
		}
		call.bytes("text/plain; charset=UTF-8", ("funcode=WP001&responseCode=A001&mhtOrderNo=" + order.id
				+ "&tn=weixin://wxpay/bizpayurl?pr=" + order.id).getBytes(StandardCharsets.UTF_8));
	}

	private synchronized void queryOrder(Call call) throws JSONException {
		Order order = orders.get(call.param("orderid"));
		if (order != null && paid.contains(order.id) && !order.cancelled) {
			call.api(1, "支付成功", "sucess");
		} else {
			call.api(0, "订单未支付", null);
		}
	}

	private synchronized void cancelOrder(Call call) throws JSONException {
		Order order = orders.get(call.param("orderid"));
		if (order == null) {
			call.api(0, "订单不存在", null);
			return;
		}
		if (!paid.contains(order.id)) {
			order.cancelled = true;
		}
		call.api(1, "订单已取消", null);
	}

	// ---------------- platform coin and online (TtbRequester) ----------------

	private void ttbRoutes() {
		route("/web/sdk/ttbpay/getTTB.php", this::queryTtb);
		route("/web/sdk/ttbpay/ttbnew.php", this::ttbPay);
		route("/web/tongji/gameonline.php", this::online);
	}

	private synchronized void online(Call call) throws Exception {
		JSONObject request = call.ttbJson();
		String key = logins.get(request.optString("userid"));
		boolean online = key != null && key.equals(request.optString("login_key"));
		call.ttb(new JSONObject().put("a", online ? "1" : "-2").put("b", online ? "在线" : "不在线"));
	}

	private void queryTtb(Call call) throws Exception {
		JSONObject account = findItem("accounts", "userid", call.ttbJson().optString("b"));
		JSONObject reply = new JSONObject();
		reply.put("a", account == null ? 0 : 1);
		reply.put("b", account == null ? 0 : account.optInt("balance"));
		call.ttb(reply);
	}

	private synchronized void ttbPay(Call call) throws Exception {
		JSONObject request = call.ttbJson();
		int money = request.optInt("b");
		JSONObject account = findItem("accounts", "userid", request.optString("f"));
		JSONObject reply = new JSONObject();
		if (!paid.contains(request.optString("g"))) {
			reply.put("a", 0).put("b", "订单未支付");
		} else if (account == null || account.optInt("balance") < money) {
			reply.put("a", 0).put("b", "说玩币余额不足");
		} else {
			account.put("balance", account.optInt("balance") - money);
			reply.put("a", 1).put("b", "支付成功");
		}
		call.ttb(reply);
	}

	// ---------------- play time (GameOnlineUtil) ----------------

	private void playTimeRoutes() {
		route("/web/tongji/timecount.php", call -> call.json("{\"a\":\"1\"}"));
	}

	// ---------------- SDK update ----------------

	private void updateRoutes() {
		route("/web/sdk/updateGame.php", call -> call.ttb(data.getJSONObject("versions").getJSONObject("updateGame")));
		route("/web/sdk/update.php", call -> call.json(data.getJSONObject("versions").getJSONObject("update").toString()));
		route(data.optJSONObject("patch").optString("path"), call -> call.bytes("application/java-archive",
				data.getJSONObject("patch").getString("text").getBytes(StandardCharsets.UTF_8)));
	}

	// ---------------- portal and debug pages ----------------

	private void pageRoutes() {
		Route page = call -> call.html("<html><head><title>" + call.host + "</title></head><body><h1>" + call.host
				+ call.path + "</h1><p>" + (call.query == null ? "" : call.query.replace("<", "&lt;")) + "</p></body></html>");
		route("/", page);
		route("/sdkfloat.php", page);
		route("/websdk/", page);
		route("/web/sdkfloat/", page);
	}

	// ---------------- plumbing ----------------

	private Route find(String path) {
		Route route = routes.get(path);
		if (route != null) {
			return route;
		}
		String best = null;
		for (String key : routes.keySet()) {
			if (key.endsWith("/") && key.length() > 1 && path.startsWith(key) && (best == null || key.length() > best.length())) {
				best = key;
			}
		}
		return best == null ? null : routes.get(best);
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		try {
			String host = exchange.getRequestURI().getHost();
			if (host == null) {
				host = exchange.getRequestHeaders().getFirst("Host");
			}
			String path = exchange.getRequestURI().getPath();
			Call call = new Call(host, path, exchange.getRequestURI().getRawQuery(), readAll(exchange.getRequestBody()));
			synchronized (this) {
				requests.add(path);
			}
			Route route = find(path);
			if (route == null) {
				call.status(404);
				call.html("<html><body>404 " + path + "</body></html>");
			} else {
				try {
					route.handle(call);
				} catch (Exception e) {
					call.status(500);
					call.bytes("text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				}
			}
			exchange.getResponseHeaders().set("Content-Type", call.type);
			exchange.sendResponseHeaders(call.status, call.reply.length == 0 ? -1 : call.reply.length);
			if (call.reply.length > 0) {
				OutputStream out = exchange.getResponseBody();
				out.write(call.reply);
				out.close();
			}
		} finally {
			exchange.close();
		}
	}

	private static byte[] readData() throws IOException {
		InputStream in = PlatformServer.class.getResourceAsStream("platform-data.json");
		if (in != null) {
			return readAll(in);
		}
		return Files.readAllBytes(new File("stubs/com/calvivio/shuowan/stub/platform-data.json").toPath());
	}

	private static void parseForm(String text, Map<String, String> params) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(data);
		gzip.close();
		return out.toByteArray();
	}

	static byte[] gunzip(byte[] data) throws IOException {
		return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
	}
}
