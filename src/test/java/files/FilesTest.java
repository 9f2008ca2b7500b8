/*
 * Checks three file helpers: detecting an extension from a file's leading bytes, writing the
 * decoded payload of a base64 data URL to a path, and looking up a MIME type from a file name's
 * extension.
 */
package files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.AppTest;
import app.action.CoreConstants;
import filetype.FileTypeDetector;

public class FilesTest extends AppTest {

    /**
     * Writes the given bytes to a fresh temp file in the app cache and returns the detected
     * extension; taking ints lets byte values above 127 be written without casts.
     */
    private static String typeOf(int... head) throws Exception {
        byte[] bytes = new byte[head.length];
        for (int i = 0; i < head.length; i++) {
            bytes[i] = (byte) head[i];
        }
        File file = File.createTempFile("head", null, RuntimeEnvironment.getApplication().getCacheDir());
        Files.write(file.toPath(), bytes);
        return FileTypeDetector.detectExtension(file);
    }

    @Test
    public void detectExtensionReadsMagicBytes() throws Exception {
        assertEquals("png", typeOf(0x89, 'P', 'N', 'G', 13, 10, 26, 10));
        assertEquals("jpg", typeOf(0xFF, 0xD8, 0xFF, 0xE1));
        assertEquals("gif", typeOf('G', 'I', 'F', '8', '9', 'a'));
        assertEquals("bmp", typeOf('B', 'M', 0, 0));
        assertEquals("pdf", typeOf('%', 'P', 'D', 'F', '-', '1'));
        assertEquals("zip", typeOf('P', 'K', 3, 4, 20, 0));
        assertEquals("rar", typeOf('R', 'a', 'r', '!', 0x1A, 7));
        // WEBP is reported only when bytes 8 to 11 read WEBP after RIFF; the four size bytes in
        // between are ignored.
        assertEquals("webp", typeOf('R', 'I', 'F', 'F', 0, 0, 0, 0, 'W', 'E', 'B', 'P'));
        // For MP4, the first four bytes are a box length and the ftyp tag sits at offset 4.
        assertEquals("mp4", typeOf(0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'));
        assertEquals("mp3", typeOf('I', 'D', '3', 4));
        // a RIFF that is no WEBP (a WAV), a file shorter than the magic, an empty and a missing file
        assertEquals("bin", typeOf('R', 'I', 'F', 'F', 0, 0, 0, 0, 'W', 'A', 'V', 'E'));
        // Three bytes of the eight-byte PNG signature are not enough and fall back to bin.
        assertEquals("bin", typeOf(0x89, 'P', 'N'));
        assertEquals("bin", typeOf());
        // A missing file also yields bin rather than an exception.
        assertEquals("bin", FileTypeDetector.detectExtension(new File("/nonexistent/x")));
    }

    @Test
    public void saveDataWritesTheBase64AfterTheComma() throws Exception {
        byte[] content = {1, 2, 3, (byte) 0xFE, 0};
        // NO_WRAP keeps the encoding on one line, as it appears inside a data URL.
        String base64 = Base64.encodeToString(content, Base64.NO_WRAP);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved");

        // Only the text after the comma is decoded; the media type before it does not change what
        // is written.
        FileStore.saveData("data:application/octet-stream;base64," + base64, file.getPath());
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        // no comma: the whole text is the data; an existing file is replaced, not appended to
        FileStore.saveData(Base64.encodeToString(new byte[] {9}, Base64.NO_WRAP), file.getPath());
        assertArrayEquals(new byte[] {9}, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void mimeTypeFromTheNamesExtension() {
        // The lookup takes the part after the last dot and ignores case, so a.b.JPG maps to
        // image/jpeg.
        assertEquals("application/pdf", CoreConstants.getMimeType(new File("/d/report.pdf")));
        assertEquals("image/jpeg", CoreConstants.getMimeType(new File("/d/a.b.JPG")));
        // Unknown or absent extensions fall back to the wildcard type.
        assertEquals("*/*", CoreConstants.getMimeType(new File("/d/archive.unknownext")));
        assertEquals("*/*", CoreConstants.getMimeType(new File("/d/noextension")));
    }
}
