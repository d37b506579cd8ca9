/*
 * Acts on the payment request's reply: a non-null msg.obj is read as a JSONObject, and a true
 * result loads poq_url into the activity's WebView.
 */
package tordalix.app.libs.payment;

import android.os.Handler;
import android.os.Message;

import tordalix.app.libs.dialog.MessageDialog;

import org.json.JSONObject;

final class PhoneResultHandler extends Handler {

	private PhonePaymentActivity activity = null;

	PhoneResultHandler(PhonePaymentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {

		/*
		 * 결과 메세지 해석
		 */
		if( msg.obj != null ) {

			JSONObject data = (JSONObject) msg.obj;
			// Otherwise, a non-null errmsg is shown in a dialog. A missing result, or a true
			// result without poq_url, throws JSONException, which is only printed;
			// {"result":false} with no errmsg does nothing.
			try {
				/*
				 * 정상 결과인 경우 결제 페이지로 이동
				 */
				if( data.getBoolean("result") == true ) {
					/*
					 * 결제 페이지로 이동을 한다.
					 */
					String url = data.getString("poq_url");
					this.activity.webView.loadUrl(url);

				} else if( !data.isNull("errmsg") ) {
					/*
					 * 메시지를 출력한다.
					 */
					String errmsg = data.getString("errmsg");
					final MessageDialog dialog = new MessageDialog(this.activity, errmsg, false);
					dialog.show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
