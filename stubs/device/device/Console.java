/*
 * STAND-IN for the phone: a console device. It runs the app under Robolectric, starting the
 * manifest's launcher activity, and plays the system's part: it starts the activities the app
 * starts, grants the permissions it asks for, and closes finished screens. After each step it
 * prints what is shown (the activity, any dialog, toasts, and the visible texts with their view
 * ids) and saves a screenshot PNG. It reads commands from stdin:
 *   tap ID | type ID TEXT | back | wait SECONDS | shot FILE | photo FILE | quit
 * "photo FILE" plays the camera or the picture picker that the app opened: it returns that image.
 */
package device;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Console {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Console.class);
        result.getFailures().forEach(f -> System.out.println("device failure: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Toast lastToast;
    private ShadowActivity.PermissionsRequest handledRequest;
    private int shots;

    @Test
    public void run() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(launch);
        settle(1);
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            String[] cmd = line.split(" ", 3);
            try {
                switch (cmd[0]) {
                    case "tap": find(cmd[1]).performClick(); break;
                    case "type": ((EditText) find(cmd[1])).setText(cmd.length > 2 ? cmd[2] : ""); break;
                    case "back": back(); break;
                    case "wait": settle(Double.parseDouble(cmd[1])); break;
                    case "shot": shot(cmd[1]); break;
                    case "photo": photo(new File(cmd[1]).getAbsoluteFile()); break;
                    case "quit": return;
                    default: System.out.println("unknown command: " + cmd[0]);
                }
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            settle(0.5);
            show();
        }
    }

    // ---- the system's part ----

    private void start(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        String name = component.getClassName();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> top = stack.peek();
        if (top != null) top.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        if (top != null) top.stop();
        stack.push(controller);
        System.out.println("[system] started " + name);
    }

    /** Runs the app's main thread for the given seconds, doing the system's part as it goes. */
    private void settle(double seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            system();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        system();
    }

    private void system() throws Exception {
        ActivityController<? extends Activity> top = stack.peek();
        if (top == null) return;
        Activity activity = top.get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null && request != handledRequest) {
            handledRequest = request;
            // Every permission request is granted here without asking, whereas Android shows the
            // user a system dialog in which each permission may be denied; the zero-filled array
            // reads as all granted because PackageManager.PERMISSION_GRANTED is 0.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            System.out.println("[system] permission request " + String.join(", ", request.requestedPermissions) + ": allowed");
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                continue; // answered above
            }
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                start(next);
            } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction()) || Intent.ACTION_CHOOSER.equals(next.getAction())) {
                // The camera or picker is not opened here, so the app gets nothing until a 'photo
                // FILE' command; on Android the other app runs and returns its own result.
                System.out.println("[system] " + (Intent.ACTION_CHOOSER.equals(next.getAction()) ? "picture picker" : "camera")
                        + " open: 'photo FILE' returns an image");
            } else {
                // An intent that nothing here handles is only logged, and the app's startActivity
                // call has already returned normally, whereas Android throws
                // ActivityNotFoundException when no installed app matches.
                System.out.println("[system] no app on this device handles " + next);
            }
        }
        for (ActivityController<? extends Activity> c : stack.toArray(new ActivityController[0])) {
            if (c.get().isFinishing()) {
                boolean wasTop = c == stack.peek();
                c.pause().stop().destroy();
                stack.remove(c);
                System.out.println("[system] finished " + c.get().getClass().getName());
                if (wasTop && stack.peek() != null) stack.peek().restart().start().resume();
            }
        }
    }

    /** The camera or picker that the top activity opened for a result returns the image file. */
    private void photo(File image) throws Exception {
        ActivityController<? extends Activity> top = stack.peek();
        ShadowActivity.IntentForResult asked = shadowOf(top.get()).getNextStartedActivityForResult();
        while (asked != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction())
                && !Intent.ACTION_CHOOSER.equals(asked.intent.getAction())) {
            asked = shadowOf(top.get()).getNextStartedActivityForResult();
        }
        if (asked == null) throw new IllegalStateException("no camera or picker is open");
        Intent result = new Intent();
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            new File(output.getPath()).getParentFile().mkdirs();
            Files.copy(image.toPath(), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
        } else {
            result.setData(Uri.fromFile(image));
        }
        // The result is always RESULT_OK here, while a real camera or picker returns
        // RESULT_CANCELED when the user backs out.
        shadowOf(top.get()).receiveResult(asked.intent, Activity.RESULT_OK, result);
    }

    private void back() {
        Dialog dialog = topDialog();
        if (dialog != null) dialog.onBackPressed();
        else if (stack.peek() != null) stack.peek().get().onBackPressed();
    }

    // ---- what is shown ----

    private Dialog topDialog() {
        Dialog top = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) top = d;
        }
        return top;
    }

    private View find(String id) {
        int resId = RuntimeEnvironment.getApplication().getResources().getIdentifier(id, "id", RuntimeEnvironment.getApplication().getPackageName());
        Dialog dialog = topDialog();
        View v = dialog != null ? shown(dialog.getWindow().getDecorView(), resId) : null;
        if (v == null && stack.peek() != null) v = shown(stack.peek().get().getWindow().getDecorView(), resId);
        if (v == null) throw new IllegalArgumentException("no view " + id + " on screen");
        return v;
    }

    /** The shown view of that id (a list's rows may all hold one, hidden but in the one shown). */
    private static View shown(View v, int id) {
        if (v.getId() == id && v.isShown()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    private void show() throws Exception {
        System.out.println("=== screen ===");
        ActivityController<? extends Activity> top = stack.peek();
        if (top == null) {
            System.out.println("(no activity: the app has closed)");
            return;
        }
        System.out.println("activity: " + top.get().getClass().getName());
        texts(top.get().getWindow().getDecorView(), "  ");
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            System.out.println("dialog: " + d.getClass().getName());
            texts(d.getWindow().getDecorView(), "  ");
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        shot("screen-" + (++shots) + ".png");
    }

    private void texts(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            String id = v.getId() > 0 ? idName(v.getId()) : "";
            if (text.length() > 0 || v instanceof EditText) {
                System.out.println(indent + (id.isEmpty() ? "" : "[" + id + "] ") + text);
            }
        } else if (v.getId() > 0 && v.isClickable()) {
            System.out.println(indent + "[" + idName(v.getId()) + "] (button)");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), indent);
        }
    }

    private static String idName(int id) {
        try {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return "";
        }
    }

    /** Draws the activity and the dialogs over it into a PNG. */
    private void shot(String file) throws Exception {
        ActivityController<? extends Activity> top = stack.peek();
        if (top == null) return;
        View root = top.get().getWindow().getDecorView();
        if (root.getWidth() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            View dv = d.getWindow().getDecorView();
            if (dv.getWidth() == 0) {
                dv.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
                dv.layout(0, 0, root.getWidth(), root.getHeight());
            }
            canvas.drawColor(0x66000000);
            dv.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot " + file + ")");
    }
}
