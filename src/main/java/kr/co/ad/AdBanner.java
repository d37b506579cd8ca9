package kr.co.ad;

import android.content.Context;
import android.os.Handler;
import android.widget.FrameLayout;

import com.rentanix.adlib.AdError;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The Class AdBanner.
 */
public final class AdBanner extends AdViewBase implements AdListener {
	private AdListener adListener;
	
	private Timer refreshTimer;
	private TimerTask refreshTask;
	private boolean pausedLoad = false;
	private boolean fastRefresh = false;
	private boolean useVirtual = false;
	
	/**
	 * Instantiates a new ad banner.
	 *
	 * @param context the context
	 * @param adListener the ad listener
	 */
	public AdBanner(Context context, AdListener adListener) {
		super(context);
		resetFlags();
		this.adListener = adListener;
	}
	
	/**
	 * Instantiates a new ad banner.
	 *
	 * @param context the context
	 * @param adListener the ad listener
	 * @param layout the layout
	 */
	public AdBanner(Context context, AdListener adListener, FrameLayout layout) {
		super(context, layout);
		resetFlags();
		this.adListener = adListener;
	}
	
	/**
	 * "fast refresh"가 설정된 경우 20초 주기로 광고 갱신 요청한다.<br>
	 * 그렇지 않은 경우는 새로운 배너 광고가 보여지는 시간과 동일하게 갱신을 요청한다.
	 *
	 * @param duration the new refresh timer
	 * @see AdListener#onReceiveAd() 광고가 보여지는 시점
	 */
	private void scheduleRefresh(int duration) {
		// Cancelling also drops refreshTask, so a fresh task is always built below; a TimerTask
		// that was scheduled once cannot be scheduled again.
		cancelRefreshTimer();

		if(refreshTask == null) {
			refreshTask = new RefreshTask(this);
		}
		refreshTimer = new Timer();
		
		// A duration of zero or less falls back to 5 minutes.
		duration = (duration <= 0) ? 5 /* 5분 기본 */ : duration;
		
		// The interval is in milliseconds: fast refresh gives 20000, and a duration of 5 gives 5 *
		// 60 * 1000 = 300000.
		int interval = this.fastRefresh ? (20 * 1000) : (duration * 60 * 1000);
		
		// This runs once, not repeatedly; the next refresh needs another scheduleRefresh call.
		refreshTimer.schedule(refreshTask, interval);
	}
	
	/**
	 * Attach layout.
	 *
	 * @param layout the layout
	 */
	private void attachLayout(FrameLayout layout) {
		// Before initialization nothing is attached, and only the failure callback is fired.
		if(!initialized) {
			if(adListener != null) {
				adListener.onFailedToReceiveAd(AdError.GAPPING_NOT_READY_FOR_PLAY);
			}
		} else {
			this.layout = layout;
			attachToLayout();
		}
	}
	
	/**
	 * 배너광고를 화면 하단에 노출시킨다.
	 *
	 * @param adId the ad id
	 */
	private void loadBottomBanner(String adId) {
		this.position = "BOTTOM";
		loadAd(adId, AdType.BANNER);
	}
	
	/**
	 * 광고를 플로팅 형태로 노출시킨다.
	 *
	 * @param adId the ad id
	 * @param position the position
	 */
	private void loadFloatingBanner(String adId, FloatingPosition position) {
		if(position != null) {
			this.position = position.name();
		} else {
			this.position = FloatingPosition.LEFT.name();
		}
		// Floating defaults apply on every call and replace any earlier sized values.
		this.offsetX = 0.3f;
		this.offsetY = 0.3f;
		this.scale = 1.5f;
		loadAd(adId, AdType.FLOATING);
	}
	
	/**
	 * 플로팅 광고에 offset과 scale값을 설정한다.
	 *
	 * @param adId the ad id
	 * @param position the position
	 * @param scale 배율
	 * @param offsetX X좌표
	 * @param offsetY Y좌표
	 */
	private void loadFloatingBannerSized(String adId, FloatingPosition position, float scale, float offsetX, float offsetY) {
		if(position != null) {
			this.position	= position.name();
		} else {
			this.position	= FloatingPosition.LEFT.name();
		}
		// Out-of-range values are ignored, not clamped, so the previous offset or scale stays in
		// effect.
		if(offsetX >= 0 && offsetX <= 1) {
			this.offsetX = offsetX;
		}
		if(offsetY >= 0 && offsetY <= 1) {
			this.offsetY = offsetY;
		}
		if(scale >= 0.7f && scale <= 3f) {
			this.scale = scale;
		}
		loadAd(adId, AdType.FLOATING);
	}
	
	/**
	 * Load virtual ad.
	 *
	 * @param adId the ad id
	 * @param position the position
	 */
	private void loadVirtualAd(String adId, VirtualAdStyle position) {
		if(position != null) {
			this.position	= position.getValue();
		} else {
			this.position	= VirtualAdStyle.DEFAULT.getValue();
		}
		loadAd(adId, AdType.VIRTUAL);
	}
	
	/**
	 * Load virtual ad.
	 *
	 * @param adId the ad id
	 * @param position the position
	 * @param useVirtual the use virtual
	 */
	public void loadVirtualAdFlagged(String adId, VirtualAdStyle position, boolean useVirtual) {
		// Only when this flag is set do virtual-ad callbacks schedule their own refresh.
		this.useVirtual = useVirtual;
		if(position != null) {
			this.position	= position.getValue();
		} else {
			this.position	= VirtualAdStyle.DEFAULT.getValue();
		}
		loadAd(adId, AdType.VIRTUAL);
	}
	
	/**
	 * 광고 갱신 주기를 변경한다.<br>
	 * 기본값은 5분이며 설정시 그 주기와 맞추어서 최신광고를 갱신한다.<br>
	 * "fast refresh"가 설정된 경우 20초주기로 광고를 갱신받는다.
	 *
	 * @param frefresh the new fast refresh <b>default</b> false
	 */
	private void setFastRefresh(boolean frefresh) {
		this.fastRefresh = frefresh;
	}
	
	private void setLoadOnAttach(boolean refresh) {
		this.loadOnAttach = refresh;
	}
	
	private void setFallbackOnError(boolean fallback) {
		this.fallbackOnError = fallback;
	}
	
	private void resetFlags() {
		active = false;
		pending = false;
	}
	
	private boolean isFastRefresh() {
		return this.fastRefresh;
	}
	
	/**
	 * Sets the active.
	 */
	private void markActive() {
		active = true;
	}
	
	/**
	 * On resume.
	 */
	private void resumeLoad() {
		super.onResume();
		if(pausedLoad) {
			// A missing or empty last id, or no ad type, skips the reload but still clears
			// pausedLoad.
			if(lastAdId != null && !lastAdId.equals("") && adType != null) {
				// Only banner and floating ads are reloaded on resume; virtual ads are not.
				if(adType == AdType.BANNER || adType == AdType.FLOATING) {
					loadAd(lastAdId, adType);
				}
			}
			pausedLoad = false;
		}
	}
	
	/**
	 * On pause.
	 */
	private void handlePause() {
		super.onPause();
		// This flag makes resumeLoad reload the last ad.
		pausedLoad = true;

		// Banner and floating ads without keepAlive only have refresh turned off while paused;
		// every other case stops the ad and its timer.
		if(!keepAlive && (adType == AdType.BANNER || adType == AdType.FLOATING)) {
			setRefreshEnabled(false);
		} else {
			stopAd();
			cancelRefreshTimer();
		}
	}

	private void stopAdAndRefresh() {
		stopAd();
		cancelRefreshTimer();
	}
	
	/**
	 * Cancel refresh timer.
	 */
	private void cancelRefreshTimer() {
		try {
			if(refreshTimer != null) {
				refreshTimer.cancel();
				// purge removes the cancelled tasks from the timer's queue.
				refreshTimer.purge();
				refreshTimer = null;
			}
			if(refreshTask != null) {
				refreshTask = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reloads the last ad as a virtual ad.
	 */
	void reloadVirtualAd() {
		// Nothing happens until an ad id has been loaded and a view exists.
		if(lastAdId != null && adView != null) {
			adType = AdType.VIRTUAL;
			loadAd(lastAdId, adType);
		}
	}
	
	/* Event callback handlers */

	@Override
	public final void downloadEngine(String url, DownloadCallback callback) {
		super.downloadEngine(url, callback);
	}

	@Override
	public final void loadAd(String accountId, AdType adType) {
		// Registering this instance routes base-class callbacks through the handlers below before
		// they reach adListener.
		listener = this;
		super.loadAd(accountId, adType);
	}
	
	@Override
	public final void mediaMute(boolean mute) {
		super.mediaMute(mute);
	}
	
	@Override
	public final void onChangeStatus(AdStatus adStatus) {
		if(adListener != null) {
			adListener.onChangeStatus(adStatus);
		}
	}

	@Override
	public final void onFailedToReceiveAd(AdError error) {
		// In virtual mode, no-pak, no-ad and network errors schedule a retry after the refresh
		// interval; other errors go to handleFailure.
		if(useVirtual && adType == AdType.VIRTUAL) {
			if(error.equals(AdError.GAPPING_NO_PAK) || (error.equals(AdError.NO_AD) || error.equals(AdError.NETWORK_ERROR))) {
				// scheduleRefresh takes this value as minutes.
				scheduleRefresh(com.rentanix.adlib.platform.AdPlatform.getInstance().settings.getRefreshMinutes());
			} else {
				handleFailure();
			}
		} else {
			// With fallbackOnError set, a non-virtual failure does not call handleFailure.
			if(!fallbackOnError) {
				handleFailure();
			}
		}
		
		// The external listener is told about every failure, whichever branch ran above.
		if(adListener != null) {
			adListener.onFailedToReceiveAd(error);
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onReceiveAd() {
		if(useVirtual && adType == AdType.VIRTUAL) {
			scheduleRefresh(com.rentanix.adlib.platform.AdPlatform.getInstance().settings.getRefreshMinutes());
		}
		
		if(adListener != null) {
			adListener.onReceiveAd();
		}
	}

	@Override
	public final void onReceiveEvent(AdEvent event) {
		if(adListener != null) {
			adListener.onReceiveEvent(event);
		}
	}

	@Override
	public final void onReceivedInteraction(String url) {
		if(adListener != null) {
			adListener.onReceivedInteraction(url);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
	}

	@Override
	public final void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	Handler handler = new RefreshHandler(AdBanner.this);
}
