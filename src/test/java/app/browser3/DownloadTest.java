/*
 * Drives downloads end to end against a local HttpServer started before each test. One route
 * serves a fixed body with Range support and holds back each half until the test releases the
 * halves semaphore; another streams a body of unknown length whose second half waits on the rest
 * latch. Tests start a download through the name prompt from DownloadNameTask, step the server
 * with sendHalf or rest, and poll the main looper with waitUntil, where okdownload delivers its
 * callbacks. The toolbar title and buttons, toasts, the written file and the media scanner's saved
 * paths show the outcome, and stop releases every waiting handler before shutting the server down.
 */
package app.browser3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.liulishuo.okdownload.StatusUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import app.AppTest;
import app.browser2.AppUtils;
import app.browser2.NameRules;
import app.config.AppConfig;

public class DownloadTest extends AppTest {
    /**
     * 300000 bytes, so a full request is sent as two halves of 150000.
     */
    static final byte[] BODY = new byte[300_000];
    /**
     * Each permit lets one waiting half go; it starts at 0, so the server blocks until the test
     * releases a permit.
     */
    final Semaphore halves = new Semaphore(0);
    /**
     * Counted down once to release the second half of the unknown-length body.
     */
    final CountDownLatch rest = new CountDownLatch(1);
    HttpServer server;
    String url;

    /** A file server that honours ranges; it sends each half of a body when the test lets it go. */
    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/report.pdf", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            int to = BODY.length - 1;
            if (range != null) { // bytes=from-[to]
                // For a header of bytes=100-, substring(6) gives 100-, and split drops the
                // trailing empty part. So from is 100, to stays 299999, and the reply carries
                // Content-Range bytes 100-299999/300000.
                String[] bounds = range.substring(6).split("-");
                from = Integer.parseInt(bounds[0]);
                to = bounds.length > 1 ? Integer.parseInt(bounds[1]) : to;
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + BODY.length);
            }
            // Bounds are inclusive: the full body gives 299999 - 0 + 1 = 300000.
            int length = to - from + 1;
            try (OutputStream out = exchange.getResponseBody()) {
                int half = length / 2; // each half waits for the test (okdownload's one-byte trial does not)
                // A one-byte request has half 0, so both waits are zero-second tryAcquire calls
                // that return at once. Larger ones give up after 5 seconds if no permit comes.
                halves.tryAcquire(half > 0 ? 5 : 0, TimeUnit.SECONDS);
                // Headers go out only after the first wait, so the client gets no response until
                // the test calls sendHalf.
                exchange.sendResponseHeaders(range == null ? 200 : 206, length);
                out.write(BODY, from, half);
                out.flush();
                halves.tryAcquire(half > 0 ? 5 : 0, TimeUnit.SECONDS);
                // The second half takes the remainder, so an odd length puts the extra byte here.
                out.write(BODY, from + half, length - half);
            } catch (Exception closedByClient) {
            }
        });
        server.createContext("/files/live.pdf", exchange -> { // tells no length (chunked); the rest waits for the test
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY, 0, BODY.length / 2);
                out.flush();
                // The wait is bounded at 5 seconds, so a failing test does not hold this handler
                // for good.
                rest.await(5, TimeUnit.SECONDS);
                out.write(BODY, BODY.length / 2, BODY.length / 2);
            } catch (Exception closedByClient) {
            }
        });
        // A cached pool serves several exchanges at once, so a handler blocked on the semaphore
        // does not stall other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/report.pdf";
    }

    @After
    public void stop() {
        // Ten permits and the latch free any handler still waiting before the server stops.
        halves.release(10);
        rest.countDown();
        server.stop(0);
    }

    /** Runs the main looper (okdownload's callbacks come there) until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, sleeping 10 ms and running 10 ms of looper time each round, so at
        // most about 5 seconds pass before the final assert fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Shared storage with room on it; all-files access granted. */
    static void storage() {
        ShadowEnvironment.addExternalDir("sdcard");
        // Registers 1000 blocks, all free and available, for the Pictures directory, so a space
        // query on that path sees room.
        ShadowStatFs.registerStats(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 1000, 1000, 1000);
    }

    /** Lets the server send the next half once the app waits for it and has taken the callbacks so far. */
    void sendHalf() throws InterruptedException {
        // hasQueuedThreads turns true only once a handler sits in tryAcquire, so the permit is not
        // spent early; idle first delivers the callbacks already queued.
        waitUntil(halves::hasQueuedThreads);
        idle(10);
        halves.release();
    }

    static PromptDialog namePrompt(WebViewActivity2 activity, String url) {
        new DownloadNameTask(activity, activity, url).run(); // as saveImageOrOpen runs it for a web URL on the main thread
        return (PromptDialog) ShadowDialog.getLatestDialog();
    }

    static String text(PromptDialog prompt, int id) {
        return ((TextView) prompt.findViewById(id)).getText().toString();
    }

    @Test
    public void pageDownloadGoesThroughTheListenerToSaveImageOrOpen() throws Exception {
        AppConfig.imageSaveEnabled = true;
        WebViewActivity2 activity = startBrowser();

        shadowOf(activity.systemWebView).getDownloadListener().onDownloadStart(url, "", "", "application/pdf", BODY.length);
        // the hidden prefix catches every URL: the page gets the saving script, built of hidden parts around the URL
        waitUntil(() -> (url + url).equals(shadowOf(activity.systemWebView).getLastLoadedUrl()));
        assertEquals(activity.getString(R.string.start_save_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void namePromptStartsTheDownloadWithProgressInTheToolbar() throws Exception {
        WebViewActivity2 activity = startBrowser();
        storage();
        PromptDialog prompt = namePrompt(activity, url);
        assertEquals(activity.getString(R.string.download_title), text(prompt, R.id.prompt_title));
        assertEquals(activity.getString(R.string.download_message, url), text(prompt, R.id.prompt_body));

        // Confirming closes the prompt and shows the toolbar; during the download the back button
        // is off and forward is on.
        prompt.findViewById(R.id.prompt_positive).performClick();

        assertFalse(prompt.isShowing());
        assertEquals(View.VISIBLE, activity.toolbarView.getVisibility());
        assertFalse(activity.backButton.isEnabled());
        assertTrue(activity.forwardButton.isEnabled());
        // After the first half the title shows the file name on line one, and line two ends in a
        // percentage strictly between 0 and 100.
        sendHalf();
        waitUntil(() -> activity.titleText.length() > 0);
        String[] lines = activity.titleText.getText().toString().split("\n");
        assertEquals("report.pdf", lines[0]);
        int percent = Integer.parseInt(lines[1].substring(lines[1].lastIndexOf(' ') + 1));
        assertTrue(percent > 0 && percent < 100);

        // The second half completes the task: the toolbar hides, the file matches BODY byte for
        // byte, the title ends in 100, and the path is handed to the media scanner.
        sendHalf();
        waitUntil(() -> activity.toolbarView.getVisibility() == View.GONE);
        File file = activity.downloadTask.getFile();
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        assertTrue(activity.titleText.getText().toString().endsWith(" 100"));
        assertEquals(activity.getString(R.string.text_file_download_completed, "report.pdf"), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
    }

    @Test
    public void downloadOfUnknownLengthIsDoneOnlyWhenItEnds() throws Exception {
        WebViewActivity2 activity = startBrowser();
        storage();
        // The live route differs only by name, so the same url is edited.
        namePrompt(activity, url.replace("report", "live")).findViewById(R.id.prompt_positive).performClick();
        waitUntil(() -> activity.titleText.length() > 0);
        String done = activity.getString(R.string.text_file_download_completed, "live.pdf");
        assertEquals(View.VISIBLE, activity.toolbarView.getVisibility());
        // With half the body and no known length the task is not yet done, so no completion toast
        // has been shown.
        assertFalse(ShadowToast.showedToast(done));

        rest.countDown();
        waitUntil(() -> activity.toolbarView.getVisibility() == View.GONE);
        File file = activity.downloadTask.getFile();
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
    }

    @Test
    public void toastFromTheDownloadWorkerIsShownOnTheUiThread() throws Exception {
        WebViewActivity2 activity = startBrowser();
        // The toast is requested from a worker thread. The worker must finish within 2 seconds,
        // and the toast appears only after the main looper runs.
        Thread worker = new Thread(() -> AppUtils.showToast(activity, "saved")); // as saveImageOrOpen runs for a download
        worker.start();
        worker.join(2000);
        assertFalse(worker.isAlive());
        idle(10);
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toolbarPausesAndClosesTheDownload() throws Exception {
        WebViewActivity2 activity = startBrowser();
        storage();
        namePrompt(activity, url).findViewById(R.id.prompt_positive).performClick();
        sendHalf();
        waitUntil(() -> activity.titleText.length() > 0);

        // After pausing, the back button is on and forward is off, the reverse of a running
        // download, and the task is no longer pending or running; the toolbar stays until close.
        activity.forwardButton.performClick(); // pause
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("", ShadowToast.getTextOfLatestToast()); // the cancelled message: hidden text
        assertFalse(StatusUtil.isSameTaskPendingOrRunning(activity.downloadTask));
        assertEquals(View.VISIBLE, activity.toolbarView.getVisibility());
        assertTrue(activity.backButton.isEnabled());
        assertFalse(activity.forwardButton.isEnabled());

        activity.refreshButton.performClick(); // close
        assertEquals(View.GONE, activity.toolbarView.getVisibility());
    }

    @Test
    public void x5ListenerWithImageSavingOffTellsTheUser() throws Exception {
        // With X5 and image saving off, the inner view's download listener shows the
        // noopen_image_save toast and leaves message_retry_max_limited_drop as the latest toast.
        AppConfig.useX5 = true;
        WebViewActivity2 activity = startBrowser();
        android.webkit.WebView inner = (android.webkit.WebView) activity.x5WebView.getView();
        shadowOf(inner).getDownloadListener().onDownloadStart(url, "", "", "application/pdf", BODY.length);
        waitUntil(() -> activity.getString(R.string.message_retry_max_limited_drop).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.noopen_image_save)));
    }

    @Test
    public void nameTaskShowsTheServersNameOrTheUrlsEndAndAsksForFileAccessFirst() {
        WebViewActivity2 activity = startBrowser();
        storage();
        NameRules.put(url, "[Annual report.pdf]"); // kept by saveImageOrOpen from the server's header
        assertEquals(activity.getString(R.string.download_message, "[Annual report.pdf]"), text(namePrompt(activity, url), R.id.prompt_body));
        // A long URL is cut to its last 40 characters in the prompt body.
        String longUrl = url + "?token=0123456789abcdefghij0123456789";
        assertEquals(activity.getString(R.string.download_message, longUrl.substring(longUrl.length() - 40)), text(namePrompt(activity, longUrl), R.id.prompt_body));

        // With all-files access ignored, the name task asks for that access instead of showing the
        // name prompt. The ask's positive button closes it and starts the settings screen.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        new DownloadNameTask(activity, activity, url).run();
        app.dialog.compat.AlertDialog ask = (app.dialog.compat.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.after_permission), ask.controller.messageView.getText().toString());
        ask.controller.positiveButton.performClick();
        assertFalse(ask.isShowing());
        assertEquals("", shadowOf(activity).getNextStartedActivity().getAction()); // the settings screen: hidden action
    }
}
