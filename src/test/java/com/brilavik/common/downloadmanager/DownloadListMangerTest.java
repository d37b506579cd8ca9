/*
 * Drives DownloadListManger against the stub file server with one request per create call, and
 * reads the first state report as the manager's decision. The helper then waits for the result
 * and, on success, for the saved list to name the file, so each assertion sees finished work.
 */
package com.brilavik.common.downloadmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;

import com.mobile.chatting.Wait;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadListMangerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * These are thread-safe lists because callbacks fill them while the test thread polls through
     * Wait.until.
     */
    private final List<Integer> decisions = new CopyOnWriteArrayList<>();
    private final List<Integer> results = new CopyOnWriteArrayList<>();
    /**
     * When set, the listener cancels the download as soon as the manager reports state 4.
     */
    private boolean cancel;
    private final DownloadListManger manager = new DownloadListManger(ctx, false);
    private final File dir = new File(ctx.getFilesDir(), "adDownloadlist");

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** Asks for one ad file and returns the manager's decision (4 download, 5 on disk, 6 expired). */
    private int create(String name, String endDate) {
        decisions.clear();
        results.clear();
        manager.create(url(name),
                new FileData("", name, String.valueOf(System.currentTimeMillis()), endDate), new DownloadResultListener() {
                    public void downloadResult(int result) {
                        results.add(result);
                    }

                    public void downloadManager(int state) {
                        decisions.add(state);
                        // Cancelling from inside the state callback stops the download that has
                        // just been started.
                        if (state == 4 && cancel) manager.requestCancel();
                    }
                }, "adfiles");
        Wait.until(() -> !decisions.isEmpty());
        if (decisions.get(0) == 4) {
            Wait.until(() -> !results.isEmpty());
            if (results.get(0) == DownloadThread.RESULT.SUCCESS) Wait.until(() -> saved().contains("\"" + name + "\""));
        }
        return decisions.get(0);
    }

    private static String url(String name) {
        return "http://" + StubServer.HOST + ":" + StubServer.PORT + "/mezzo/file/" + name;
    }

    private String saved() {
        return new DownloadSharedList(ctx, "adfiles").getDownload();
    }

    @Test
    public void downloadsOnceKeepsAFileWithoutEndDateAndRefusesAnExpiredOne() throws Exception {
        // An end date of "0" is accepted, and the second request for the same name finds the file
        // kept.
        assertEquals(4, create("a.bin", "0"));
        assertEquals("ad file a.bin\n", new String(Files.readAllBytes(new File(dir, "a.bin").toPath()), "UTF-8"));
        assertEquals(5, create("a.bin", "0"));
        // An end date of 1000 ms after the epoch is long past, so the request is refused and
        // nothing is written.
        assertEquals(6, create("b.bin", "1000"));
        assertTrue(!new File(dir, "b.bin").exists());
    }

    @Test
    public void trimsTheListToTheLimitBeforeADownload() {
        // The end date is one day (86,400,000 ms) after now, so none of these files has expired.
        String end = String.valueOf(System.currentTimeMillis() + 86_400_000L);
        create("a.bin", end);
        create("b.bin", end);
        create("c.bin", end);
        // With setTime(1) in force, the fourth request leaves only its own file in the directory,
        // because the three earlier files are deleted before it runs.
        manager.setTime(1);
        create("d.bin", end);
        assertArrayEquals(new String[] {"d.bin"}, dir.list());
    }

    @Test
    public void aFailedOrCancelledDownloadLeavesNoFile() {
        String end = String.valueOf(System.currentTimeMillis() + 86_400_000L);
        // The stub's reply for cut.bin ends in OTHEREXCEPTION, and no file is left behind.
        assertEquals(4, create("cut.bin", end));
        assertEquals(DownloadThread.RESULT.OTHEREXCEPTION, (int) results.get(0));
        assertFalse(new File(dir, "cut.bin").exists());
        // cancel stays set for the rest of this test, so the next download is cancelled at state 4
        // and must also end in OTHEREXCEPTION with no file.
        cancel = true;
        assertEquals(4, create("c.bin", end));
        assertEquals(DownloadThread.RESULT.OTHEREXCEPTION, (int) results.get(0));
        assertFalse(new File(dir, "c.bin").exists());
    }

    @Test
    public void aResetForgetsTheOldList() throws Exception {
        String end = String.valueOf(System.currentTimeMillis() + 86_400_000L);
        dir.mkdirs();
        Files.write(new File(dir, "old.bin").toPath(), new byte[] {1});
        // Seeds a stored list naming old.bin whose modifiedmillis is eight days old (8 ×
        // 86,400,000 ms).
        new DownloadSharedList(ctx, "adfiles").saveDownload("{\"downloadlist\":[{\"filename\":\"old.bin\",\"fileStartDate\":\"0\","
                + "\"fileEndDate\":\"" + end + "\"}],\"modifiedmillis\":\"" + (System.currentTimeMillis() - 8 * 86_400_000L) + "\"}");
        assertEquals(4, create("a.bin", end));
        assertFalse(saved().contains("old.bin"));
        assertFalse(new File(dir, "old.bin").exists());
    }

    @Test
    public void aDownloadWithoutStateListenerStillReportsItsResult() {
        boolean[] ready = new boolean[1];
        // The Runnable flags when the thread is ready, and the listener is set and the thread
        // started only after that.
        DownloadThread thread = new DownloadThread(ctx, new DownloadData(url("s.bin"), "s.bin", "0"), new Handler(), () -> ready[0] = true);
        Wait.until(() -> ready[0]);
        thread.setListener(new DownloadResultListener() {
            public void downloadResult(int result) {
                results.add(result);
            }

            public void downloadManager(int state) {
            }
        }, null);
        thread.start();
        Wait.until(() -> results.contains(DownloadThread.RESULT.SUCCESS));
        Wait.until(() -> true); // runs the state report posted after the result
    }
}
