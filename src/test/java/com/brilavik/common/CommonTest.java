/*
 * Robolectric tests of the common helpers: a plain HTTP request sent through Nt to the stub
 * server, AES decoding of bad input, and where ProgressManager places its bar.
 */
package com.brilavik.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.brilavik.common.network.Nt;
import com.brilavik.common.network.request.RequestSimple;
import com.mobile.chatting.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.GeneralSecurityException;

import stub.MezzoAds;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void aPlainHttpRequestIsSentAsGet() throws Exception {
        StubServer.start();
        // The ad ID travels only inside the AES-encoded m_i parameter, so finding it among the
        // stub's recorded params shows the server side read the encoded value.
        new Nt(ctx, null, false, false).execute(new RequestSimple(ctx, "http://" + StubServer.HOST + ":" + StubServer.PORT
                + "/sdk.mezzo/?m_i=" + AES256Cipher.AES_Encode("d_adid=nt-get&d_os_index=3") + "&e_version=2", null));
        // Waits for the matching event first, because the request completes asynchronously.
        Wait.until(() -> MezzoAds.events("sdk.mezzo").stream().anyMatch(e -> "nt-get".equals(e.params.get("d_adid"))));
        assertEquals("GET", MezzoAds.events("sdk.mezzo").stream().filter(e -> "nt-get".equals(e.params.get("d_adid")))
                .findFirst().get().params.get("method"));
    }

    @Test
    public void aWronglyPaddedCiphertextFailsAsACipherError() {
        // Decoding is expected to fail inside the cipher and surface as GeneralSecurityException.
        assertThrows(GeneralSecurityException.class, () -> AES256Cipher.AES_Decode("AAAAAAAAAAAAAAAAAAAAAA%3D%3D"));
    }

    @Test
    public void theProgressBarSitsInTheMiddleOfItsRoot() {
        RelativeLayout root = new RelativeLayout(ctx);
        ProgressManager.getInstance().create(ctx, root);
        // Exact 400 by 400 measure specs fix the root's size, so a centred child has its midpoint
        // at 200 on both axes.
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 400);
        View bar = root.getChildAt(0);
        assertEquals(200, (bar.getLeft() + bar.getRight()) / 2);
        assertEquals(200, (bar.getTop() + bar.getBottom()) / 2);
    }
}
