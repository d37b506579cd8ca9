/*
 * Receives the empty messages AuthMember sends when it shows no dialog; handleMessage ignores
 * them.
 */
package tordalix.app.libs.license;

import android.os.Handler;
import android.os.Message;

final class AuthMemberHandler extends Handler {
	private AuthMember authMember;

	AuthMemberHandler(AuthMember authMember) {
		this.authMember = authMember;
	}

	public final void handleMessage(Message msg) {
	}
}
