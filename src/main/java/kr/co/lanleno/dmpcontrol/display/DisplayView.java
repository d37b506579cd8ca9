/*
 * Abstract base for ad display views. The constructor stores the loader's handler in a weak
 * reference, then calls the subclass init and throws when init returns false. Because init runs
 * inside this constructor, it runs before subclass field initializers, which then overwrite
 * anything init set in those fields. The ready flag is set from outside through setReady.
 */
package kr.co.lanleno.dmpcontrol.display;

import android.os.Handler;

import java.lang.ref.WeakReference;

import kr.co.lanleno.dmpcontrol.AdLayout;
import kr.co.lanleno.dmpcontrol.AdView2;
import kr.co.lanleno.dmpcontrol.util.ImageSize;
import kr.co.lanleno.dmpcontrol.util.LoadCallback;
import kr.co.lanleno.dmpcontrol.main.AdLoader;

public abstract class DisplayView extends ImageSize {
   private static final String TAG = "dispView";
   /**
    * Not final; WebDisplay.getDelay compares its argument against this value.
    */
   public static int MSG_CHECK = 100;
   private boolean ready = false;
   protected WeakReference<Handler> handlerRef;

   public DisplayView(AdLayout container, AdLoader adData, LoadCallback loadCb) throws Exception {
      // handlerRef holds null when the loader has no handler, so its users read null, not crash.
      if(adData.getHandler() != null) {
         // handlerRef is assigned before init runs, so subclass init code can already read it.
         this.handlerRef = new WeakReference(adData.getHandler());
      } else {
         this.handlerRef = new WeakReference(null);
      }

      if(!this.init(container, adData, loadCb)) {
         throw new Exception("dispView Init Error");
      }
   }

   public abstract void removeBefore(AdView2 adView);

   protected abstract boolean init(AdLayout container, AdLoader adData, LoadCallback loadCb);

   public abstract boolean isTimed();

   public abstract void lateInit();

   /**
    * Default delay of 0; WebDisplay overrides it.
    */
   public int getDelay(int what) {
      return 0;
   }

   public final void setReady(boolean ready) {
      this.ready = ready;
   }

   public final boolean isReady() {
      return this.ready;
   }
}
