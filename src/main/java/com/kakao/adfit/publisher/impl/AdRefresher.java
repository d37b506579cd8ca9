/*
 * Drives periodic ad refreshing for one ad view on a background thread and delivers results back
 * through a Handler. refresh starts the thread on the first move from READY to LIVE, pause and
 * refresh move the updater between waiting and running, and destroy marks the refresher DEAD and
 * interrupts the thread. Each loop pass decides whether to request, sends the result or error to
 * the handler, samples the screen state and sleeps for the view's request interval. Requests go
 * through the shared static AdCache, so a fresh cached item is reused instead of making a network
 * call.
 */
package com.kakao.adfit.publisher.impl;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Display;

import com.kakao.adfit.publisher.AdView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AdRefresher {
	
	/**
	 * LIVE is the only state in which the loop requests while a cached item exists; DEAD also ends
	 * the loop and makes a later automatic refresh throw.
	 */
	enum RefreshState {
		/**
		 * Ad Fit view will be refreshed, but not display any ads.
		 */
		READY,
		/**
		 * Ad Fit view is refreshing, and displaying ads.
		 */
		LIVE,
		/**
		 * Paused the refresh request anymore. but be able to recover.
		 */
		PAUSE,
		/**
		 * This state cannot recover. Use new instance.
		 */
		DEAD
	}
	
	/**
	 * Delivers the results of the background requests to the ad view.
	 */
	static class RefreshHandler extends Handler {
		/**
		 * Held weakly, so queued messages do not keep the refresher alive; messages arriving after
		 * it is collected are dropped.
		 */
		final WeakReference<AdRefresher> outer;
		
		public RefreshHandler(AdRefresher adRefresher) {
			outer = new WeakReference<AdRefresher>(adRefresher);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if (outer != null) {
				AdRefresher adRefresher = outer.get();
				if (adRefresher != null) {
					AdView adView =  adRefresher.adView;
					
					switch (msg.what) {
					// Failures reach the view only while the refresher still holds one; other
					// throwables become SDK exceptions, and a null payload uses the error's own
					// name as the message.
					case MSG_AD_FAILED:
						if (adView != null) {
							Throwable throwable = (Throwable) msg.obj;
							if (throwable instanceof AdException) {
								AdException adException = (AdException) msg.obj;
								adView.adFailed(adException.getSdkError(), adException.getMessage());
							} else {
								if (throwable != null) {
									adView.adFailed(AdError.AD_DOWNLOAD_ERROR_SDKEXCEPTION, throwable.toString());
								} else {
									adView.adFailed(AdError.AD_DOWNLOAD_ERROR_SDKEXCEPTION, AdError.AD_DOWNLOAD_ERROR_SDKEXCEPTION.toString());
								}
							}
						}
						break;
					// Unlike failures, updates go to updateAd without checking whether destroy has
					// cleared the view.
					case MSG_UPDATE_AD:
						AdItem adItem = (AdItem) msg.obj;
						adRefresher.updateAd(adItem);
						break;
					}	
				}
			}			
		}
	}
	
	/**
	 * Inner thread to refresh a screen URL at specified interval.
	 */
	final class AdViewUpdater implements Runnable {

        /**
         * Guards paused; the run loop waits on it and resume wakes it.
         */
        private final Object lock = new Object();
		private final WeakReference<AdView> adViewRef;
		/**
		 * Screen state sampled at the end of the previous pass; it starts true so the first pass
		 * can request.
		 */
		private boolean screenOn;
        private boolean paused = false;

        /**
		 * @param adView
		 *            Reference for the View to request at this background thread.
		 */
		AdViewUpdater(AdView adView) {
			adViewRef = new WeakReference<AdView>(adView);
			screenOn = true;
		}

		/**
		 * From API 20 the screen counts as on when any display is not off; older versions ask the
		 * power manager.
		 */
		private boolean isScreenOn(Context context) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
				boolean screenOn = false;
				DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
				for (Display display : dm.getDisplays()) {
					if (display.getState() != Display.STATE_OFF) {
						screenOn = true;
						break;
					}
				}
				return screenOn;
			} else {
				PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				return powerManager.isScreenOn();
			}
		}
		
		public final void pause() {
			synchronized (lock) {
				paused = true;
			}
		}

        public final void resume() {
            synchronized (lock) {
                paused = false;
                lock.notifyAll();
            }
        }

		@Override
		public final void run() {
			do {
				try {
					if (state == RefreshState.DEAD) {
						AdCommon.debug(TAG, "AdFit Ad updater thread is dead already.");
						break;
					}

					AdView adView = adViewRef.get();
					if (adView != null) {
						boolean adViewVisible = adView.isShown();
						boolean userPresent = screenOn;
						// With no cached item a request is forced even when the view is hidden,
						// the state is not LIVE or the screen was off; otherwise all three
						// conditions must hold.
						boolean requestAd = AdCache.hasCache() == false;
					    boolean isLive = state == RefreshState.LIVE;
						if (requestAd || (adViewVisible && isLive && userPresent))  {
							requestAd(adView);
						}

						// 현 상태 화면 유무 백업
						screenOn = isScreenOn(adView.getContext());
						
						// The interval is in seconds, so 30 sleeps 30,000 ms; destroy's interrupt
						// lands here as an InterruptedException, which the catch below turns into
						// a loop exit.
						Thread.sleep(adView.getRequestInterval()*1000);
						AdCommon.debug(TAG, adView.getRequestInterval() + "초 동안 Thread Sleep");
					} else {
						AdCommon.warn("AdFit view should be initialized before background thread start.");
                        // Without a view the updater parks itself in the wait below until resume
                        // is called.
                        paused = true;
					}
					
				} catch (Exception e) {
					AdCommon.debug(TAG, e.toString(), e);
					break;
				}

                // Checked after every pass, so pause takes effect only once the current request
                // and sleep finish; an interrupt while waiting ends the thread.
                synchronized (lock) {
                    while (paused) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            AdCommon.debug(TAG, "[AdViewUpdaterRunnable] run() - InterruptedException occurs.", e);
                            return;
                        }
                    }
                }

				// Clears and checks the interrupt flag so an interrupt that arrived outside sleep
				// and wait still ends the loop.
				if (Thread.interrupted()) {
					break;
				}
			} while (state != RefreshState.DEAD);
		}
	}
	
	private static final int MSG_AD_FAILED = 0;
	private static final int MSG_UPDATE_AD = 1;
	
	/**
	 * Static, so it reflects the thread priority last set or read by any instance.
	 */
	public static final AtomicInteger currentThreadPriority = new AtomicInteger(Thread.MIN_PRIORITY);
	
	private static final String TAG = AdRefresher.class.getSimpleName();

	private final RefreshHandler handler;
	private final AdParameterBuilder paramBuilder;
	private final AdViewUpdater updater;
	
	/**
	 * 실제 광고를 요청하는 Thread
	 */
	private final Thread thread;
	private AdView adView;
	
	private RefreshState state = RefreshState.READY;
	
	/**
	 * 자동 광고 갱신 사용 여부
	 */
	private boolean autoRefreshEnabled;
	
	public AdRefresher(AdView adView) {
		if (adView == null) {
			AdCommon.warn("Cannot initialize ad refresh task");
		}
		
		this.adView = adView;
		paramBuilder = AdParameterBuilder.getInstance(this.adView.getContext());
		
		// Created without a Looper argument, so it posts to the looper of the constructing thread
		// and results are handled there.
		handler = new RefreshHandler(this);
		updater = new AdViewUpdater(this.adView);
		// The thread is only created here; refresh starts it, and since a Thread can start once, a
		// refresher runs at most one loop.
		thread = new Thread(updater, "AdFit AdViewUpdater");
	}
	
	/**
	 * 실제 광고 요청을 한다.
	 * @param adView 갱신할 ad 뷰
	 */
	private void requestAd(AdView adView) {
		if (handler != null) { // 메인 스레드의 핸들러
			AdCommon.debug(TAG, "refreshAd");
			try {
				String url = AdCommon.getAdUrl();
				Map<String, Object> parameters = paramBuilder.makeAdParams(adView.getClientId());
				
				long lastTime = AdCache.getCachedTime();
				long currentTime = System.currentTimeMillis();
				AdItem item = AdCache.getCached(adView.getRequestInterval());
				if (item == null) {
					// rt reports seconds since the last cache store; stored 75 s ago with an
					// interval of 60, for example, the cache misses and rt is 75.
					if (lastTime != 0) {
						parameters.put("rt", (int)((currentTime - lastTime)/1000));
					}
					item = AdProtocolHandler.requestAd(this.adView.getContext(), url, parameters);
					AdCache.cache(item);
				}
				handler.sendMessage(handler.obtainMessage(MSG_UPDATE_AD, item));
				
			} catch (AdException e) {
				// An unknown client id pauses the loop so no further requests go out until refresh
				// resumes it; no-ad results are still reported but not logged.
				if (AdError.AD_DOWNLOAD_ERROR_UNKNOWN_CLIENTID == e.getSdkError()) {
					pause();
				}
				if (AdError.AD_DOWNLOAD_ERROR_NOAD != e.getSdkError()){
					AdCommon.debug(TAG, "SDK Exception", e);
				}
				handler.sendMessage(handler.obtainMessage(MSG_AD_FAILED, e));
			} catch (Throwable e) {
				AdCommon.debug(TAG, "SDK Exception", e);
				handler.sendMessage(handler.obtainMessage(MSG_AD_FAILED, e));
			}
			
		}
	}
	
	protected void pause() {
		// Only a LIVE refresher pauses; from READY, PAUSE or DEAD this does nothing.
		if (state.equals(RefreshState.LIVE)) {
			state = RefreshState.PAUSE;
			if (updater != null) {
				updater.pause();
				AdCommon.debug(TAG, "광고 Thread(" + updater + ") 일시 정지");
			}
		}
	}

	/**
	 * 광고 영역을 갱신 시작한다.
	 * @param immediate 특정 조건 여부와 상관없이 즉시 강제로 광고를 갱신할 때 사용을 요구한다.
	 */
	protected void refresh(boolean immediate) {
		if (adView == null) {
			AdCommon.error("Cannot draw ad.");
			return;
		}
		
		if (!adView.isViewVisible()) {
			return;
		}
		
		// 즉시 갱신일 시
		if (immediate) {
			// Storing null clears the item but stamps the current time, so hasCache is false,
			// getCached misses and the request goes out with rt near 0 on the calling thread.
			AdCache.cache(null);
			AdCommon.debug(TAG, "Ad request right away.");
			requestAd(adView);
		} else if (!autoRefreshEnabled) {
			AdCommon.debug(TAG, "AdFit view cannot be refreshed. Check out the network status of current device.");
			handler.sendMessage(handler.obtainMessage(MSG_AD_FAILED, 
					new AdException(AdError.AD_DOWNLOAD_ERROR_FAILTODRAW,
							"AdFit view cannot be refreshed. Check out the network status of current device.")));
		} else {
			// The first automatic refresh starts the thread; the DEAD check follows, so a
			// destroyed refresher throws instead of staying idle.
			if (RefreshState.READY.equals(state)) {
				AdCommon.debug(TAG, "광고 Thread(" + updater + ") 시작");
				state = RefreshState.LIVE;
				if (thread != null) {
					thread.start();
				}
			}
			
			if (state.equals(RefreshState.DEAD)) {
				throw new IllegalStateException("Ad Refresh state is already dead.");
			}
			
			if (RefreshState.PAUSE.equals(state)) {
				state = RefreshState.LIVE;
				if (updater != null) {
					if (adView.getAdViewState().isOpened()) {
						adView.resetAdViewState();
					}
					updater.resume();
					AdCommon.debug(TAG, "광고 Thread(" + updater + ") 재시작");
				}
			}
		}
	}
	
	/**
	 * 광고 표시를 종료
	 */
	@SuppressWarnings("deprecation")
	public void destroy() {
		// DEAD is set first so the loop exits on its next check; the interrupt breaks a sleep or
		// wait at once.
		state = RefreshState.DEAD;
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
			AdCommon.debug(TAG, "광고 Thread(" + thread.toString() + ") 정지");
		}
		pause();		
		adView = null;
	}
	
	/**
	 * 광고를 로드하기 위해 사용되는 Thread의 우선순위를 반환한다.
	 * @return Thread의 우선순위를 반환한다.
	 */
	public int getThreadPriority() {
		// Reads the live priority and stores it in the shared static counter; 0 means there is no
		// thread.
		if (thread != null) {
			currentThreadPriority.set(thread.getPriority());
			return currentThreadPriority.get();
		} else {
			return 0;
		}
	}	

	/**
	 * 강제 광고 요청<br>
	 * Test MODE에서만 동작한다.
	 */
	public void requestForceRefresh() {
		
		if (AdCommon.isTestMode()) {
			AdCommon.debug(TAG, "강제 요청");
			refresh(true);
		}
	}

	/**
	 * 전달된 AdItem을 사용하여 AdView 내용을 갱신한다.
	 * @param item AdView 내용 갱신을 위한 AdItem
	 */
	public abstract void updateAd(AdItem item);

	/**
	 * @param enabled
	 */
	public void setAutoRefreshEnabled(boolean enabled) {
		autoRefreshEnabled = enabled;
		if (autoRefreshEnabled) {
			refresh(false);
		} else {
			pause();
		}
	}

	
	/**
	 * 광고를 로드하기 위해 사용되는 Thread의 우선순위를 설정한다.
	 * @param newPriority 광고 Thread에 설정될 새로운 우선순위
	 */
	@SuppressWarnings("deprecation")
	public void setThreadPriority(int newPriority) {
		if (thread != null) {
			int origPriority = thread.getPriority();
			try {
				AdCommon.debug(TAG, "Current thread priority is " + origPriority);
				AdCommon.debug(TAG, "Try to change current thread priority : " + newPriority);
				// setPriority rejects values outside MIN_PRIORITY to MAX_PRIORITY with an
				// IllegalArgumentException; the catch restores the old value and leaves the static
				// counter unchanged.
				thread.setPriority(newPriority);
				currentThreadPriority.set(newPriority);
				
			} catch (Exception e) {
				AdCommon.debug(TAG, e.toString(), e);
				AdCommon.debug(TAG, "Reset to set default thread priority...");
				thread.setPriority(origPriority);
				return;
			}
			
			AdCommon.debug(TAG, "Thread priority has been changed into " + thread.getPriority());
		}
	}
}
