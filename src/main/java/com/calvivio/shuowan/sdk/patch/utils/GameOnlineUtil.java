/*
 * Tracks play time for the logged-in user while the game is in the foreground. start, pause,
 * resume and stop only flip volatile flags that an OnlineTimeTicker thread reads. post() and
 * timeCountForShouYouBao() send the two reports, each on another thread, and setOnlineStatus lets
 * the status check stop everything.
 */
package com.calvivio.shuowan.sdk.patch.utils;

import android.content.Context;

import com.calvivio.shuowan.sdk.patch.net.HttpRequest;
import com.calvivio.shuowan.sdk.patch.net.RequestConfig;
import com.calvivio.shuowan.sdk.yt.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏在线时长统计：游戏在前台时计时，每10分钟上报在线（并检查在线状态），每5分钟上报游戏时长。
 * 在线状态返回-2或2时停止计时。
 */
public class GameOnlineUtil {
   final Context context;
   /**
    * Volatile because the ticker and checker threads read these flags while the caller's thread
    * writes them.
    */
   volatile boolean running;
   volatile boolean foreground;
   volatile boolean paused;
   volatile boolean tickerRunning;
   volatile long lastTickMillis;
   volatile long postElapsed;
   volatile long timeCountElapsed;

   public GameOnlineUtil(Context context) {
      this.context = context;
   }

   /** 开始计时 */
   public void start() {
      // A second start while already running is ignored.
      if(running) {
         return;
      }
      running = true;
      foreground = true;
      paused = false;
      startTicker();
   }

   /** 游戏退到后台：暂停计时 */
   public void pause() {
      paused = true;
      foreground = false;
   }

   /** 游戏回到前台：继续计时（已停止的不再继续） */
   public void resume() {
      // After stop, whether called directly or through an offline status, resume does nothing;
      // only start begins again.
      if(!running) {
         return;
      }
      paused = false;
      foreground = true;
      startTicker();
   }

   /** 停止计时 */
   public void stop() {
      running = false;
      foreground = false;
      paused = true;
   }

   private void startTicker() {
      // tickerRunning prevents a second ticker thread. lastTickMillis is reset so elapsed time is
      // measured from this moment.
      if(!tickerRunning) {
         tickerRunning = true;
         lastTickMillis = System.currentTimeMillis();
         new Thread(new OnlineTimeTicker(this)).start();
      }
   }

   /** 在线状态检查的结果：不在线时停止计时 */
   void setOnlineStatus(boolean online) {
      if(!online) {
         stop();
      }
   }

   /** 上报在线（10分钟）并检查在线状态 */
   void post() {
      new Thread(new OnlineStatusChecker(this, params(600))).start();
   }

   /** 上报游戏时长（5分钟） */
   void timeCountForShouYouBao() {
      // The JSON is URL-encoded into a single "data" query parameter of a GET request.
      String url = ServerUrls.getTimeCountUrl() + "?data=" + StringUtils.urlEncode(params(300));
      new HttpRequest(new RequestConfig()).get(url, new TimeStatCallback());
   }

   private String params(int seconds) {
      JSONObject json = new JSONObject();
      try {
         json.put("appid", SdkConfig.appId);
         json.put("gameid", SdkConfig.gameId);
         json.put("agent", SdkConfig.agentId);
         // SdkConfig.user must be non-null here, because only JSONException is caught.
         json.put("username", SdkConfig.user.username);
         json.put("userid", SdkConfig.user.userId);
         json.put("login_key", SdkConfig.user.loginKey);
         // The caller passes 600 for the online report and 300 for the time count.
         json.put("time", seconds);
      } catch (JSONException e) {
         e.printStackTrace();
      }
      return json.toString();
   }
}
