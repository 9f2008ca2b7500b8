/*
 * Tells a file's type by reading at most its first 12 bytes and testing them against a fixed
 * series of signatures, returning the extension of the first one that matches. detectExtension
 * does the single read and the checks, and startsWith compares one prefix at a time against the
 * count of bytes actually read. Any read failure, and any file that matches no signature, gives
 * "bin".
 */
package filetype;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Tells a file's type from its first bytes. */
public final class FileTypeDetector {
    public final Context context;

    public FileTypeDetector(Context context) {
        this.context = context;
    }

    /** The extension (without dot) that the file's first bytes show; "bin" when none matches. */
    public static String detectExtension(File file) {
        // Twelve bytes is the longest span any check needs: the webp test reads indexes 8 to 11.
        byte[] head = new byte[12];
        int n;
        try (FileInputStream in = new FileInputStream(file)) {
            // One read may return fewer than 12 bytes, or -1 for an empty file, so n goes into
            // every check and bytes past it are never compared.
            n = in.read(head);
        } catch (IOException e) {
            // A missing or unreadable file gets the same answer as an unknown type.
            return "bin";
        }
        if (startsWith(head, n, 0x89, 'P', 'N', 'G')) return "png";
        if (startsWith(head, n, 0xFF, 0xD8, 0xFF)) return "jpg";
        if (startsWith(head, n, 'G', 'I', 'F', '8')) return "gif";
        if (startsWith(head, n, 'B', 'M')) return "bmp";
        if (startsWith(head, n, '%', 'P', 'D', 'F')) return "pdf";
        if (startsWith(head, n, 'P', 'K', 3, 4)) return "zip";
        if (startsWith(head, n, 'R', 'a', 'r', '!')) return "rar";
        if (n >= 12 && startsWith(head, n, 'R', 'I', 'F', 'F') && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') return "webp";
        // This check skips the first four bytes and looks only at 4 to 7, so it tests n itself
        // rather than going through startsWith.
        if (n >= 8 && head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p') return "mp4";
        if (startsWith(head, n, 'I', 'D', '3')) return "mp3";
        return "bin";
    }

    private static boolean startsWith(byte[] head, int length, int... magic) {
        // A signature longer than the bytes read cannot match. For example, a 2-byte file fails
        // the 3-byte jpg test, and an n of -1 fails every check.
        if (length < magic.length) return false;
        for (int i = 0; i < magic.length; i++) {
            // Masking turns the signed byte into 0 to 255 so it can equal ints such as 0x89 or
            // 0xFF; unmasked, a 0xFF byte reads as -1.
            if ((head[i] & 0xFF) != magic[i]) return false;
        }
        return true;
    }
}
