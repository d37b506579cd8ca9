/*
 * Robolectric tests of ImageLoader's download, scaling and cache, plus one HttpProtocol request,
 * all against the StubServer. The image route returns a picture whose width and height come from
 * the query, so each test picks sizes whose scaled result is known in advance.
 */
package tordalix.app.libs.http;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.mobile.chatting.Wait;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;
import tordalix.app.libs.Stand;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** The loader downloads the stand-in's image, shrinks it to fit the 20x20 view, and caches the download. */
    @Test
    public void displayImageLoadsAndCachesTheImage() {
        String url = "http://" + StubServer.HOST + ":" + StubServer.PORT + "/tordalix/image?w=40&h=30&rgb=e53935";
        // 40x30 into a 20x20 view: the scale is min(20/40, 20/30) = 0.5, giving 20x15, so the
        // aspect ratio is kept.
        Bitmap shown = displayIn20x20(url);
        assertEquals(20, shown.getWidth());
        assertEquals(15, shown.getHeight());
        // The cache keeps the downloaded bitmap under its url at the full width of 40, not the
        // shrunken copy shown.
        assertEquals(40, ImageLoader.bitmapCache.get(url).getWidth());
    }

    /** A wide thin image shrunk to the view keeps a short side of one pixel. */
    @Test
    public void displayImageShrinksAThinImageToOnePixel() {
        // Scaling 400x2 by 20/400 = 0.05 would give a height of 0.1; the loader must keep 1 pixel
        // rather than 0.
        Bitmap shown = displayIn20x20("http://" + StubServer.HOST + ":" + StubServer.PORT + "/tordalix/image?w=400&h=2&rgb=1e88e5");
        assertEquals(20, shown.getWidth());
        assertEquals(1, shown.getHeight());
    }

    /** Shows the image of the url in a 20x20 view and returns the bitmap drawn. */
    private static Bitmap displayIn20x20(String url) {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // Laying the view out gives it the 20x20 size the loader scales to; an ImageView that has
        // not been laid out has zero width and height.
        view.layout(0, 0, 20, 20);
        ImageLoader.displayImage(url, view);
        // displayImage returns before the image arrives; the drawable becomes a BitmapDrawable
        // once loading is done.
        Wait.until(() -> view.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** A request with a meta param still sends every other field under its own name. */
    @Test
    public void aMetaParamKeepsTheOtherFieldsInPlace() {
        HttpProtocol http = new HttpProtocol(RuntimeEnvironment.getApplication());
        http.setShowProgress(false);
        http.addParam("mem_no", "41");
        // The meta param sits between two plain ones, so any shift in the field names after it
        // would show as a wrong mem_no or log.
        http.addMetaParam("hash", "5d41402a");
        http.addParam("log", "started");
        // setMethod comes last, after every field is in place.
        http.setMethod("upload.log");
        Wait.until(() -> Stand.lastCall("upload.log", "mem_no", "41") != null);
        assertEquals("started", Stand.lastCall("upload.log", "mem_no", "41").get("log").getAsString());
    }
}
