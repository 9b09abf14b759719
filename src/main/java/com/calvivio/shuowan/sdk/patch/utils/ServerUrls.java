/*
 * Holds the current server host and builds each endpoint URL from it. switchHost flips between a
 * primary and a backup host and also toggles ApiUrls. The getters therefore return URLs on
 * whichever host is current when they are called.
 */
package com.calvivio.shuowan.sdk.patch.utils;

import android.os.Environment;

public final class ServerUrls {
   /**
    * Config directory under the external storage root, fixed when the class loads.
    */
   public static final String CONFIG_DIR = Environment.getExternalStorageDirectory().toString() + "/.com/shuowan/config";
   private static String baseUrl = "http://primary.example";

   /**
    * Each call alternates the host, so two calls in a row return to the original one.
    */
   public static void switchHost() {
      ApiUrls.toggleBaseUrl();
      if(baseUrl.equals("http://primary.example")) {
         baseUrl = "http://backup.example";
      } else {
         baseUrl = "http://primary.example";
      }

   }

   public static String getUpdateGameUrl() {
      return baseUrl + "/web/sdk/updateGame.php";
   }

   public static String getTtbPayUrl() {
      return baseUrl + "/web/sdk/ttbpay/getTTB.php";
   }

   public static String getTtbNewUrl() {
      return baseUrl + "/web/sdk/ttbpay/ttbnew.php";
   }

   public static String getGameSearchUrl() {
      // Ends with a path separator, ready for an id to be appended.
      return baseUrl + "/websdk/index.php?s=/Index/glSearch/gameid/";
   }

   public static String getSdkUrl() {
      return baseUrl + "/websdk/";
   }

   public static String getGiftUrl() {
      return baseUrl + "/web/sdkfloat/gift.php";
   }

   public static String getKefuUrl() {
      return baseUrl + "/web/sdkfloat/kefu.php";
   }

   public static String getFindPswUrl() {
      return baseUrl + "/websdk/index.php?s=/Index/findPswPhone/imei/";
   }

   public static String getGameOnlineUrl() {
      return baseUrl + "/web/tongji/gameonline.php";
   }

   public static String getTimeCountUrl() {
      return baseUrl + "/web/tongji/timecount.php";
   }
}
