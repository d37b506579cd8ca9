/*
 * Shows the "errmsg" field of the JSONObject in msg.obj as a MessageDialog on the owner's context.
 * It runs on the main looper given at construction, because dialogs must be shown from the UI
 * thread.
 */
package tordalix.app.libs.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

import tordalix.app.libs.dialog.MessageDialog;

final class ErrorMessageHandler extends Handler {

    private HttpProtocol owner;
    ErrorMessageHandler(HttpProtocol owner, Looper mainLooper) {
        super(mainLooper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        JSONObject jObj = (JSONObject)msg.obj;
        try {
            // A missing, JSON-null or empty errmsg shows nothing. JSON errors inside the try are
            // swallowed, but an obj that is not a JSONObject already fails at the cast above,
            // outside the try.
            if(!jObj.isNull("errmsg")) {
                if(jObj.getString("errmsg").equals("")) {
                    return;
                }
                MessageDialog dlg = new MessageDialog(this.owner.context, jObj.getString("errmsg"), false);

                dlg.setOnDismissListener(new ErrorDismissListener(this, dlg));
                dlg.show();
            }
        }catch(Exception e){

        }
    }
}
