/*
 * A Runnable that fetches a remote XML document and compares a version element with the installed
 * app's versionCode. When they differ, it shows a non-cancelable dialog built from other elements
 * of the response. Unless forced, it returns early when a date string saved in shared preferences
 * equals today's date. Before building the dialog it calls Looper.prepare, which fails on a thread
 * that already has a Looper. Looper.loop then keeps the thread handling the dialog's messages.
 */
package app.browser2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import app.action.DialogActionListener;
import app.browser.DialogClickListener;
import app.browser3.R;
import app.browser3.StringDecoder;
import app.browser3.WebViewActivity2;
import keys.DialogKeyListener;

public final class UpdateChecker implements Runnable {
    /**
     * When true, the once-per-day check is skipped.
     */
    public final boolean forced;
    public final WebViewActivity2 context;
    /**
     * The address the XML response is fetched from.
     */
    public final String url;

    public UpdateChecker(boolean forced, WebViewActivity2 context, String url) {
        this.forced = forced;
        this.context = context;
        this.url = url;
        emptyString();
    }

    public static void note(String label, String value) {
    }

    public static String emptyString() {
        return "";
    }

    @Override
    public final void run() {
        Context activity = this.context;
        boolean isForced = this.forced;
        emptyString();
        // unless forced, stop when the stored date is today's
        if (!isForced) {
            emptyString();
            // DateFormat.getDateInstance uses the default locale, so the stored value matches only
            // if it was written in that same format.
            SharedPreferences sharedPreferences = activity.getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
            emptyString();
            note("", "");
            if (sharedPreferences.getString(StringDecoder.decode(""), "")
                    .equals(DateFormat.getDateInstance()
                            .format(new Date()))) {
                emptyString();
                return;
            }
        }
        String address = this.url;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        String responseText = "";
        // Any failure to connect or read leaves responseText empty, which fails the contains test
        // below and ends the run without a dialog.
        readResponse:
        {
            try (InputStream inputStream = ((HttpURLConnection) new URL(address).openConnection()).getInputStream()) {
                byte[] buffer = new byte[1024];
                // Reads in 1 KB chunks until read returns -1 at the end of the stream.
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(buffer, 0, read);
                }
            } catch (Exception e) {
                break readResponse;
            }
            // toString decodes the collected bytes with the platform default charset.
            String response = byteArrayOutputStream.toString();
            emptyString();

            // When the response starts with a decoded marker, its first character is dropped
            // before parsing.
            responseText = response.startsWith(StringDecoder.decode("")) ? response.substring(1) : response;
        }
        emptyString();
        note("", "");
        String versionTag = StringDecoder.decode("");
        // Parsing only starts when the raw text contains the version tag name.
        if (responseText.contains(versionTag)) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Refusing DOCTYPE declarations stops the parser from processing entity
                // declarations in the downloaded XML.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // not every parser knows this feature
            }
            try {
                DocumentBuilder documentBuilder = factory.newDocumentBuilder();
                InputSource inputSource = new InputSource();
                inputSource.setCharacterStream(new StringReader(responseText));
                Document parse = documentBuilder.parse(inputSource);
                // Each value comes from the first element with that tag; a missing element makes
                // item(0) null, and the resulting exception is caught below, so no dialog appears.
                String latestVersion = parse.getElementsByTagName(versionTag)
                        .item(0)
                        .getTextContent()
                        .trim();
                emptyString();
                note("", "");
                // The negative button later passes this flag to DialogActionListener kind 1, which
                // ends the process only when the flag is empty.
                String exitFlag = parse.getElementsByTagName(StringDecoder.decode(""))
                        .item(0)
                        .getTextContent()
                        .toLowerCase()
                        .trim();
                emptyString();
                note("", "");
                String messageText = parse.getElementsByTagName(StringDecoder.decode(""))
                        .item(0)
                        .getTextContent()
                        .trim();
                emptyString();
                String positiveValue = parse.getElementsByTagName(StringDecoder.decode(""))
                        .item(0)
                        .getTextContent()
                        .trim();
                StringBuilder versionBuilder = new StringBuilder().append("");
                long versionCode = 0;
                try {
                    // versionCode stays 0 if the lookup fails, so any published version other than
                    // "0" brings up the dialog.
                    versionCode = (long) activity
                            .getApplicationContext()
                            .getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0).versionCode;
                } catch (Exception ignored) {
                }
                // Any difference, higher or lower, triggers the dialog; the comparison is on text,
                // so "10" and "010" also count as different.
                if (!versionBuilder.append(versionCode).toString().equals(latestVersion)) {
                    Looper.prepare();
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    AlertDialog dialog = builder.create();
                    emptyString();
                    note("", "");
                    dialog.setTitle(StringDecoder.decode(""));
                    emptyString();
                    dialog.setMessage(StringDecoder.decode("") + messageText);
                    dialog
                            .setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.app_dialog_btn_ok),
                                    new DialogClickListener(
                                            this, positiveValue, 1));
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.app_dialog_btn_cancel),
                            new DialogActionListener(1, exitFlag));
                    dialog.setCancelable(false);
                    // The dialog cannot be cancelled and has a key listener of kind 0; the
                    // positive button's DialogClickListener receives this checker and
                    // positiveValue.
                    dialog.setOnKeyListener(new DialogKeyListener(0));
                    dialog.show();
                    // loop does not return until the looper quits, so the thread stays inside run
                    // while it handles the dialog's messages.
                    Looper.loop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        emptyString();
    }
}
