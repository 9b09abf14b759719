/*
 * Sends an online report for the game and marks the owner offline when the reply's "a" field
 * parses to -2 or 2.
 */
package com.calvivio.shuowan.sdk.patch.utils;

import com.calvivio.shuowan.sdk.yt.TtbRequester;

import org.json.JSONObject;

final class OnlineStatusChecker implements Runnable {
   private GameOnlineUtil owner;
   private final String gameId;

   OnlineStatusChecker(GameOnlineUtil owner, String gameId) {
      this.owner = owner;
      this.gameId = gameId;
   }

   @Override
   public final void run() {
      String response = TtbRequester.getInstance().reportOnline(this.owner.context, this.gameId);

      try {
         // A null or malformed reply, a missing field or a non-numeric code is only printed,
         // leaving the online status unchanged.
         int code = Integer.parseInt((new JSONObject(response)).getString("a"));
         if(code == -2 || code == 2) {
            this.owner.setOnlineStatus(false);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
