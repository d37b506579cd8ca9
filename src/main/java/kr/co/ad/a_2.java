package kr.co.ad;

import android.content.Context;
import android.widget.FrameLayout;

import com.rentanix.adlib.AdError;

/**
 * AdViewBase under the names the mediation's ad types (AdlibGappingAd, AdlibIconAd) use:
 * h the listener, v_2 the position, c_3 the last ad id, g the ad type, q_2 keep-alive (destroy
 * on pause); a() destroys the ad, b() stops it.
 */
public class a_2 extends AdViewBase {
	protected m h;
	protected String v_2;
	protected String c_3;
	protected u g;
	protected boolean q_2;

	public a_2(Context context) {
		super(context);
	}

	public a_2(Context context, FrameLayout layout) {
		super(context, layout);
	}

	public void setAdListener(m listener) {
		h = listener;
	}

	public void setGappingMenuState(v state) {
		closeButton = state == v.CLOSE_EXCEPT;
	}

	public void loadAd(String adId, u type) {
		final m to = h;
		listener = to == null ? null : new AdListener() {
			public void onReceivedInteraction(String url) { to.onReceivedInteraction(url); }
			public void onChangeStatus(AdStatus status) { to.onChangeStatus(p.valueOf(status.name())); }
			public void onFailedToReceiveAd(AdError error) { to.onFailedToReceiveAd(error); }
			public void onReceiveAd() { to.onReceiveAd(); }
			public void onReceiveEvent(AdEvent event) { to.onReceiveEvent(o.valueOf(event.name())); }
		};
		position = v_2;
		c_3 = adId;
		g = type;
		loadAd(adId, AdType.valueOf(type.name()));
	}

	public void a() {
		destroy();
	}

	public void b() {
		stopAd();
	}
}
