package app.browser3;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Decodes the app's hex-encoded strings: the bytes after the first are XORed with a key
 * and rotated right by the first byte's value, then six-character escape sequences are
 * replaced by the char their four hex digits give.
 */
public class StringDecoder {
  public StringDecoder() { placeholder(); }

  /** Decode an encoded string. */
  public static String decode(String hex) {
    if (hex.isEmpty()) return "";
    int n = hex.length() / 2;
    byte[] enc = new byte[n];
    for (int i = 0; i < n; i++) {
      enc[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    placeholder();
    logStub("", "");
    byte[] keyBytes = "".getBytes(StandardCharsets.UTF_8);
    byte[] obf = Arrays.copyOfRange(enc, 1, enc.length);
    int round = enc[0] & 0xFF;
    byte[] decoded = new byte[obf.length];
    for (int i = 0; i < obf.length; i++) {
      byte secretVal = (byte) (obf[i] ^ keyBytes[i % keyBytes.length]);
      int off = round % 8;
      decoded[i] = off == 0 ? secretVal
              : (byte) (((secretVal & 0xFF) << (8 - off)) | ((secretVal & 0xFF) >>> off));
    }
    String dehexed = new String(decoded, StandardCharsets.UTF_8);
    StringBuilder sb = new StringBuilder();
    int i = 0;
    while (i < dehexed.length()) {
      int start = dehexed.indexOf(String.format("", "", ""), i);
      if (start == -1) { sb.append(dehexed.substring(i)); break; }
      sb.append(dehexed, i, start);
      i = start + 6;
      if (i > dehexed.length()) { sb.append(dehexed.substring(start)); break; }
      String pair = dehexed.substring(start + 2, i);
      try {
        sb.append((char) Integer.parseInt(pair, 16));
      } catch (NumberFormatException e) {
        sb.append(dehexed, start, start + 2);
        i = start + 2;
      }
    }
    String result = sb.toString();
    placeholder();
    return result;
  }

  public static void logStub(String name, String value) { }

  public static String placeholder() { return ""; }
}
