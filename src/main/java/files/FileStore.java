package files;

import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

/** Writes the data of a data URL (the base64 after its comma) to a file. */
public final class FileStore {
    public static void saveData(String data, String path) throws IOException {
        // With no comma, indexOf gives -1 and the whole string is decoded.
        String base64 = data.substring(data.indexOf(',') + 1);
        // Text that is not base64 makes decode throw before any file is opened.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        }
    }
}
