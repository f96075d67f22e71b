/*
 * Tests three loaders of track information against a local HTTP server and Robolectric shadows:
 * HtmlFetchTask reading a Shoutcast status page, StreamInfoTask reading ID3v2 tags from a remote
 * MP3, and MetadataTask reading an asset through MediaMetadataRetriever. Each task runs through
 * finish, its listener writes into got, and the test reads got afterwards. The server answers
 * /7.html with statusPage and /song.mp3 with mp3, so each test sets the field its task will fetch
 * first.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The three track info sources: Shoutcast status page, remote ID3 tags, asset metadata. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    private HttpServer server;
    private String base;
    private volatile byte[] statusPage;
    private byte[] mp3;
    /**
     * Slot 0 holds a result or the failing URI, slot 1 the error code; a task that never calls
     * back leaves them as they were.
     */
    private final Object[] got = new Object[2];

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", ex -> reply(ex, statusPage));
        server.createContext("/song.mp3", ex -> reply(ex, mp3));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void reply(com.sun.net.httpserver.HttpExchange ex, byte[] body) throws java.io.IOException {
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void finish(AsyncTask<?, ?, ?> task) throws Exception {
        // get waits for the background work; idling the main looper then runs the task's
        // main-thread completion, so callbacks made there have happened before the asserts.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private final TrackInfoListener statsListener = new TrackInfoListener() {
        @Override
        public void onInfoLoaded(ShoutcastStats info) {
            got[0] = info;
        }

        @Override
        public void onError(String uri, int code) {
            got[0] = uri;
            got[1] = code;
        }
    };

    @Test
    public void htmlFetchTaskReadsTheSevenFiguresOfTheStatusPage() throws Exception {
        statusPage = ("<html><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>"
                + "12,1,40,100,9,128,Artist - Song, Live</body></html>").getBytes(StandardCharsets.UTF_8);
        // The server only answers /7.html, so the task must derive that page from the stream URI
        // it gets rather than fetch the URI itself.
        finish(new HtmlFetchTask(statsListener).execute(base + "/;stream.mp3"));

        ShoutcastStats stats = (ShoutcastStats) got[0];
        assertEquals(12, stats.getCurrentListeners());
        assertEquals(1, stats.getStreamStatus());
        assertEquals(40, stats.getPeakListeners());
        assertEquals(100, stats.getMaxListeners());
        assertEquals(9, stats.getUniqueListeners());
        assertEquals(128, stats.getBitrate());
        assertEquals("Artist - Song, Live", stats.getSongTitle());
    }

    @Test
    public void htmlFetchTaskReportsAPageThatIsNoStatusPage() throws Exception {
        String uri = base + "/;stream.mp3";
        // A page with no figure list gives -1, seven fields that are not numbers give -3, and a
        // server that no longer answers gives -2.
        statusPage = "<html><body>It works!</body></html>".getBytes(StandardCharsets.UTF_8);
        finish(new HtmlFetchTask(statsListener).execute(uri));
        assertEquals(uri, got[0]);
        assertEquals(-1, got[1]);

        statusPage = "<html><body>a,b,c,d,e,f,g</body></html>".getBytes(StandardCharsets.UTF_8);
        finish(new HtmlFetchTask(statsListener).execute(uri));
        assertEquals(-3, got[1]);

        server.stop(0);
        finish(new HtmlFetchTask(statsListener).execute(uri));
        assertEquals(-2, got[1]);
    }

    private static void frame(ByteArrayOutputStream out, String id, int encoding, byte[] text) {
        // An ID3v2.3 frame is a four-letter id, a four-byte big-endian size, two flag bytes and
        // the content, which here begins with the encoding byte; that byte is why the size is the
        // text length plus one.
        int size = text.length + 1;
        out.writeBytes(id.getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(new byte[] {(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0, (byte) encoding});
        out.writeBytes(text);
    }

    @Test
    public void streamInfoTaskReadsTheId3v2TagsOfARemoteFile() throws Exception {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        frame(frames, "TIT2", 0, "Jawa Flow".getBytes(StandardCharsets.ISO_8859_1));
        // Encodings 1 and 3 are UTF-16 with a byte order mark, which Java's UTF_16 writes, and
        // UTF-8, so the task must decode each frame by its own encoding byte.
        frame(frames, "TPE1", 1, "MC Ralmé".getBytes(StandardCharsets.UTF_16));
        frame(frames, "TALB", 3, "Hip Hop 2017".getBytes(StandardCharsets.UTF_8));
        frame(frames, "TYER", 0, "2017".getBytes(StandardCharsets.ISO_8859_1));
        frames.writeBytes(new byte[20]); // padding
        int size = frames.size();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The tag size is four bytes of seven bits each; filling only the low two with size >> 7
        // and size & 0x7f holds while the frames stay under 16384 bytes, and here they total 107.
        file.writeBytes(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, (byte) (size >> 7), (byte) (size & 0x7f)});
        file.writeBytes(frames.toByteArray());
        // A few bytes follow the tag so the body goes on past the frames, as an MP3 body does.
        file.writeBytes(new byte[] {(byte) 0xff, (byte) 0xfb, (byte) 0x90, 0x64, 0, 0, 0, 0});
        mp3 = file.toByteArray();

        finish(new StreamInfoTask(m -> got[0] = m).execute(base + "/song.mp3"));

        TrackMetadata metadata = (TrackMetadata) got[0];
        assertEquals("Jawa Flow", metadata.title);
        assertEquals("MC Ralmé", metadata.getArtist());
        assertEquals("Hip Hop 2017", metadata.getAlbum());
        assertEquals("2017", metadata.getYear());
    }

    @Test
    public void metadataTaskFilesEachKeyUnderItsOwnField() throws Exception {
        File file = File.createTempFile("track", ".mp3");
        Files.write(file.toPath(), new byte[64]);
        AssetFileDescriptor afd = new AssetFileDescriptor(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, 64);
        // The shadow keys metadata by data source, so this one must match the source the task
        // sets, built from the same descriptor with offset 0 and length 64.
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), 0, 64);
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ARTIST,
                MediaMetadataRetriever.METADATA_KEY_ALBUM, MediaMetadataRetriever.METADATA_KEY_YEAR,
                MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_GENRE};
        String[] values = {"Title", "Artist", "Album", "2017", "187000", "Hip Hop"};
        for (int i = 0; i < keys.length; i++) {
            ShadowMediaMetadataRetriever.addMetadata(source, keys[i], values[i]);
        }

        MetadataTask task = new MetadataTask(m -> got[0] = m);
        task.execute(afd);
        finish(task);

        TrackMetadata m = (TrackMetadata) got[0];
        assertEquals(values[0], m.title);
        assertEquals(values[1], m.getArtist());
        assertEquals(values[2], m.getAlbum());
        assertEquals(values[3], m.getYear());
        assertEquals(values[4], m.duration);
        assertEquals(values[5], m.genre);
    }
}
