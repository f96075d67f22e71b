/*
 * Exercises AudioCacheService under Robolectric against a local HTTP server that serves a
 * 50000-byte pattern. The tests check download, the already-cached path, refusal of HTML, cancel,
 * delete, and saving the cache index to a file and loading it back. A receiver registered in setUp
 * records every cache and saver broadcast action in heard. Downloads and saves finish
 * asynchronously, so tests wait on that list through host.runUntil. The release latch holds
 * /slow.mp3 mid-body until a test or tearDown opens it.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String SAVER_SAVED = "com.example.mp3.hiphop.jawa2017.AudioCacheSaver.broadcast.SAVED";
    private static final byte[] AUDIO = new byte[50000];

    static {
        // Each byte is its index cast to byte, a pattern that repeats every 256 bytes. A copy that
        // drops or reorders bytes therefore fails assertArrayEquals.
        for (int i = 0; i < AUDIO.length; i++) {
            AUDIO[i] = (byte) i;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Actions are kept in arrival order. Tests clear the list between phases, so an earlier
     * broadcast cannot satisfy a later wait.
     */
    private final List<String> heard = new ArrayList<>();
    private HttpServer server;
    /**
     * Both fields are set on the server's thread and read by the test. accept keeps the last
     * Accept header, and requests counts hits over all routes.
     */
    private volatile String accept;
    private volatile int requests;
    private ServiceHost host;
    private AudioCacheService service;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/song.mp3", ex -> answer(ex, "audio/mpeg", false));
        server.createContext("/page.mp3", ex -> answer(ex, "text/html; charset=utf-8", false));
        server.createContext("/slow.mp3", ex -> answer(ex, "audio/mpeg", true));
        server.start();

        IntentFilter filter = new IntentFilter(SAVER_SAVED);
        for (String action : new String[] {AudioCacheService.BROADCAST_DOWNLOADED,
                AudioCacheService.BROADCAST_ALREADY_IN_CACHE, AudioCacheService.BROADCAST_ERROR,
                AudioCacheService.BROADCAST_DELETED, AudioCacheService.BROADCAST_LOADED}) {
            filter.addAction(action);
        }
        // An intent filter matches only if it lists every category the intent carries, so DEFAULT
        // is added for broadcasts sent with it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);

        host = new ServiceHost();
        service = host.create(AudioCacheService.class);
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
    }

    // Serves AUDIO as type; slow stops after the first part until released.
    private void answer(HttpExchange ex, String type, boolean slow) throws IOException {
        // The body is sent as 1000 bytes, then 49000, with the slow route waiting on release in
        // between. Together they match the declared 50000.
        requests++;
        accept = ex.getRequestHeaders().getFirst("Accept");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, AUDIO.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(AUDIO, 0, 1000);
            out.flush();
            if (slow) {
                release.await(10, TimeUnit.SECONDS);
            }
            out.write(AUDIO, 1000, AUDIO.length - 1000);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private String download(String path) {
        String uri = url(path);
        assertTrue(service.startDownload(uri, false, false));
        // The wait accepts ERROR as well as DOWNLOADED, so a refused download returns instead of
        // stalling. Callers check which one was heard.
        host.runUntil(() -> heard.contains(AudioCacheService.BROADCAST_DOWNLOADED)
                || heard.contains(AudioCacheService.BROADCAST_ERROR));
        return uri;
    }

    @Test
    public void downloadPutsFileInCache() throws IOException {
        String uri = download("/song.mp3");
        assertTrue(heard.contains(AudioCacheService.BROADCAST_DOWNLOADED));
        assertEquals("audio/*", accept);
        assertTrue(service.isCached(uri));
        assertEquals(CacheStatus.DOWNLOADED, service.getStatus(uri));
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(service.getFilePath(uri)).toPath()));
    }

    @Test
    public void cachedTrackIsNotFetchedAgain() {
        String uri = download("/song.mp3");
        // A second request for a cached URI starts no service and only broadcasts
        // ALREADY_IN_CACHE. requests stays at 1, from the first download, and the status moves
        // from DOWNLOADED to READY.
        assertTrue(service.startDownload(uri, false, true));
        assertNull(shadowOf(app).getNextStartedService());
        host.runUntil(() -> heard.contains(AudioCacheService.BROADCAST_ALREADY_IN_CACHE));
        assertEquals(1, requests);
        assertEquals(CacheStatus.READY, service.getStatus(uri));
    }

    @Test
    public void htmlAnswerIsRefused() {
        String uri = download("/page.mp3");
        // A 200 reply typed text/html is treated as a failure: status ERROR, nothing cached and no
        // file left behind.
        assertTrue(heard.contains(AudioCacheService.BROADCAST_ERROR));
        assertEquals(CacheStatus.ERROR, service.getStatus(uri));
        assertFalse(service.isCached(uri));
        assertFalse(new File(service.getFilePath(uri)).exists());
    }

    @Test
    public void cancelStopsDownload() {
        String uri = url("/slow.mp3");
        service.startDownload(uri, false, false);
        host.runUntil(() -> service.getStatus(uri) == CacheStatus.DOWNLOADING);
        // The cancel is sent while the server holds the body after 1000 bytes. deliver() hands it
        // over before release lets the transfer go on, so the service sees the cancel first and
        // ends CANCELLED with no file kept.
        service.cancelDownload(uri);
        host.deliver();
        release.countDown();
        host.runUntil(() -> service.getStatus(uri) == CacheStatus.CANCELLED);
        assertFalse(service.isCached(uri));
        assertFalse(new File(service.getFilePath(uri)).exists());
    }

    @Test
    public void deleteRemovesCachedFile() {
        String uri = download("/song.mp3");
        String path = service.getFilePath(uri);
        // The delete reports success at once. The DELETED broadcast marks the moment the file is
        // gone.
        assertTrue(service.deleteCachedFile(uri));
        host.runUntil(() -> heard.contains(AudioCacheService.BROADCAST_DELETED));
        assertFalse(service.isCached(uri));
        assertFalse(new File(path).exists());
    }

    @Test
    public void savedItemsLoadIntoNewService() {
        // switchCache names the index file, and LOADED marks it read before any download is added.
        service.switchCache("test_cache.dat");
        host.runUntil(() -> heard.contains(AudioCacheService.BROADCAST_LOADED));
        String uri = download("/song.mp3");
        service.setProgress(uri, 42);
        String path = service.getFilePath(uri);
        // onDestroy saves the index through AudioCacheSaver, whose SAVED broadcast marks the file
        // written.
        service.onDestroy();
        host.runUntil(() -> heard.contains(SAVER_SAVED));

        heard.clear();
        // A fresh instance loading the same file must restore status, path and the progress of 42.
        AudioCacheService next = host.create(AudioCacheService.class);
        next.switchCache("test_cache.dat");
        host.runUntil(() -> heard.contains(AudioCacheService.BROADCAST_LOADED));
        assertTrue(next.isCached(uri));
        assertEquals(CacheStatus.DOWNLOADED, next.getStatus(uri));
        assertEquals(path, next.getFilePath(uri));
        assertEquals(42, next.getItem(uri).progress);
    }

    @Test
    public void switchCacheSavesBeforeLoading() {
        service.switchCache("a.dat");
        host.runUntil(() -> heard.contains(AudioCacheService.BROADCAST_LOADED));
        // x is a bare key that was never downloaded. Marking it cached lets the save and reload be
        // traced.
        service.setCached("x", true);

        heard.clear();
        service.switchCache("b.dat");
        // Switching to b.dat first starts AudioCacheSaver with a.dat, so the old index is written
        // before the new one loads. peek leaves the intent queued.
        Intent first = shadowOf(app).peekNextStartedService();
        assertEquals(AudioCacheSaver.class.getName(), first.getComponent().getClassName());
        assertEquals("a.dat", first.getStringExtra(AudioCacheService.EXTRA_FILENAME));
        host.runUntil(() -> heard.contains(AudioCacheService.BROADCAST_LOADED));
        // b.dat has no entry for x, and switching back to a.dat restores it.
        assertFalse(service.isCached("x"));

        heard.clear();
        service.switchCache("a.dat");
        host.runUntil(() -> heard.contains(AudioCacheService.BROADCAST_LOADED));
        assertTrue(service.isCached("x"));
    }
}
