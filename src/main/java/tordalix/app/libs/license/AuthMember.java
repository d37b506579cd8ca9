package tordalix.app.libs.license;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import tordalix.app.libs.auth.ui.EmailAuthDialog;
import tordalix.app.libs.auth.ui.PhoneAuthDialog;
import tordalix.app.libs.password.ui.ChangePasswordDialog;

/**
 * Chooses and shows a password, phone or email auth dialog for a member. The object that last did
 * so is kept in a static field.
 */
public class AuthMember {
	private static String protectPasswdKey = "protect_passwd", policyPasswdKey = "policy_passwd", protectType = "protect", policyType = "policy", policyKeyType = "policy_key";
	private static AuthMember instance;
	private AuthListener callback;
	private boolean authorized;
	private Handler handler;
	
	/** 배경구별하기 위한 변수 */
	public ArrayList<View> backgroundViews;
	
	public interface AuthListener<T> {
		/** Resource type is html(url) */
		public static final String TYPE_HTML = "HTML";
		/** Resource type is image */
		public static final String TYPE_IMAGE = "IMAGE";
		/** Resource type is video */
		public static final String TYPE_VIDEO = "VIDEO";
		
		public static final int TYPE_ONE = 1;
		public static final int TYPE_TWO = 2;
		public static final int TYPE_THREE = 3;
		
		/**
		 * Return the Resource Type
		 * 
		 * @return {@link AuthListener#TYPE_HTML}({@link AuthListener#TYPE_VIDEO}, {@link AuthListener#TYPE_IMAGE})
		 */
		public String getMediaType();

		/**
		 * @return Auth Resource
		 */
		public T getContent();

		/**
		 * 보여주기전 페이지 로딩.... page finished loading
		 */
		public void onLoad();

		/**
		 * 보여주기 전 페이지 준비 summoning page.
		 */
		public void onReady();

		/**
		 * 자료 보여주기
		 */
		public void onStart();
		
		/**
		 * 자료 정지하기
		 */
		public void onStop();
		

		/**
		 * Called every time content's appear again.
		 */
		public void onResume();

		/**
		 * Called every time you leave from this page.
		 */
		public void onPause();

		/**
		 * Called once when you leave from this page.
		 */
		public void onClose();

		/**
		 * Called once when you exceed from valid period.
		 */
		public void onError();

		/**
		 * Recall content again.
		 */
		public void onRefresh();
	}

	/**
	 * AuthMember Constructor
	 * 
	 * @param context
	 * @param type
	 * @param resType
	 */
	public AuthMember(Context context, int type, String resType, String mobile, String email, int memberNo) {
		// The handler is created before the null check, so both the early exit and the default
		// branch can post message 0 on it.
		handler = new AuthMemberHandler(this);
		instance = this;
		if (resType == null) {
			handler.sendEmptyMessage(0);
			return;
		}

		switch (type) {
		case AuthListener.TYPE_THREE:
			// Dispatch order matters: the two password keys win first, then policy_key or a null
			// or empty email picks phone-only, and only otherwise does the email dialog open. A
			// failure here is only logged and no handler message is sent.
			try {
				// password change
				if (resType.equals(protectPasswdKey) || resType.equals(policyPasswdKey)) {
					ChangePasswordDialog authDialog = new ChangePasswordDialog(context, resType, memberNo);
					authDialog.setOnDismissListener(new PasswordDismissListener(this));
					authDialog.show();
				}
				// phone auth only
				else if (resType.equals(policyKeyType) || email == null
						|| email.equals("")) {
					PhoneAuthDialog authDialog = new PhoneAuthDialog(
							context, resType, mobile, memberNo);
					authDialog.setOnDismissListener(new PhoneDismissListener(
							this));
					authDialog.show();
				} else {
					EmailAuthDialog authDialog = new EmailAuthDialog(
							context, resType, mobile, email, memberNo);
					authDialog.setOnDismissListener(new EmailDismissListener(
							this));
					authDialog.show();
				}
			} catch (Exception e) {
				Log.e("trace", "AuthMember Exception:" + e);
			}
			break;
		// Every type other than TYPE_THREE only posts message 0 and opens no dialog.
		default:
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Get AuthMember Instance Method
	 * 
	 * @return the auth member instance
	 */
	public static AuthMember getInstance() {
		// Null until the six-argument constructor or showAuthDialog runs; the no-argument one does
		// not set it.
		return instance;
	}

	/**
	 * ShowAuthDialog
	 * 
	 * @param context
	 * @param type
	 * @param resType
	 */
	private void showAuthDialog(Context context, int type, String resType,	String mobile, String email, int memberNo) {
		// Same dispatch as the constructor, but reuses the existing handler and registers this
		// object as the instance again.
		instance = this;
		if (resType == null) {
			handler.sendEmptyMessage(0);
			return;
		}

		switch (type) {
		case AuthListener.TYPE_THREE:
			try {
				// password change
				if (resType.equals(protectPasswdKey)
						|| resType.equals(policyPasswdKey)) {
					ChangePasswordDialog authDialog = new ChangePasswordDialog(
							context, resType, memberNo);
					authDialog.setOnDismissListener(new PasswordDismissListener(this));
					authDialog.show();
				}
				// phone auth only
				else if (resType.equals(policyKeyType) || email == null || email.equals("")) {
					PhoneAuthDialog authDialog = new PhoneAuthDialog(context, resType, mobile, memberNo);
					authDialog.setOnDismissListener(new PhoneDismissListener(this));
					authDialog.show();
				} else {
					EmailAuthDialog authDialog = new EmailAuthDialog(context, resType, mobile, email, memberNo);
					authDialog.setOnDismissListener(new EmailDismissListener(this));
					authDialog.show();
				}
			} catch (Exception e) {
				Log.e("trace", "AuthMember Exception:" + e);
			}
			break;
		default:
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * The background must be a BitmapDrawable, otherwise the cast throws ClassCastException. A
	 * null background is skipped.
	 */
	public static void releaseBackground(View view) {
		Drawable background = view.getBackground();
		if (background != null) {
			// Clearing the callback first detaches the drawable from the view; clearing the
			// background afterwards keeps the view from drawing the recycled bitmap.
			background.setCallback(null);
			((BitmapDrawable) background).getBitmap().recycle();
			view.setBackgroundDrawable(null);
		}
	}

	public AuthMember() {
		// Only this constructor creates backgroundViews; objects from the six-argument one
		// leave it null.
		backgroundViews = new ArrayList<View>();
	}

	public void setBackground(View target, Resources res, int resId) {
		// A view already tracked has its old bitmap recycled before the new one is set. A new view
		// is only added, so each view appears once.
		if (backgroundViews.contains(target))
			releaseBackground(target);
		else
			backgroundViews.add(target);
		target.setBackgroundDrawable(new BitmapDrawable(res,	BitmapFactory.decodeResource(res, resId)));
	}

	/** 해당하는 엑티비티를 AuthListener로 만든다. */
	private void setCallback(AuthListener authListener) {
		this.callback = authListener;
	}

	/** 해당하는 엑티비티를 AuthListener를 가져온다. */
	public final AuthListener getCallback() {
		return callback;
	}

	/** 인증 */
	public final void setAuthorized() {
		authorized = true;
	}

	public void releaseBackgrounds() {
		// Views stay in the list after release, so a second pass finds a null background and skips
		// them.
		for (View target : backgroundViews) {
			releaseBackground(target);
		}
	}
}
