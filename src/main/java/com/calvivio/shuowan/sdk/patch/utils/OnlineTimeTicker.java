/*
 * Polls every 500 ms while the owner is running or in the foreground. It adds wall-clock time to
 * two counters that trigger the online report and the play-time report.
 */
package com.calvivio.shuowan.sdk.patch.utils;

import android.os.SystemClock;

final class OnlineTimeTicker implements Runnable {
   private GameOnlineUtil owner;

   OnlineTimeTicker(GameOnlineUtil owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      while(this.owner.running || this.owner.foreground) {
         SystemClock.sleep(500L);
         this.owner.tickerRunning = true;
         // The flags may change during the sleep, so they are checked again before any time is
         // counted.
         if(!this.owner.running && !this.owner.foreground) {
            break;
         }

         // lastTickMillis is advanced even while paused, so paused time is discarded rather than
         // counted later.
         long elapsed = System.currentTimeMillis() - this.owner.lastTickMillis;
         this.owner.lastTickMillis = System.currentTimeMillis();
         if(!this.owner.paused) {
            this.owner.postElapsed += elapsed;
            this.owner.timeCountElapsed += elapsed;
            // report online time every 10 minutes
            if(this.owner.postElapsed >= 600000L) {
               this.owner.postElapsed = 0L;
               this.owner.post();
            }

            // report play time every 5 minutes
            if(this.owner.timeCountElapsed >= 300000L) {
               this.owner.timeCountElapsed = 0L;
               this.owner.timeCountForShouYouBao();
            }
         }
      }

      this.owner.tickerRunning = false;
   }
}
