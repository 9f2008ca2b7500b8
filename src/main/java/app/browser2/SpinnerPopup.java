/*
 * Serves two unrelated roles, chosen by which constructor ran and recorded in kind. Kind 0 checks
 * an activation code typed into an EditText. It compares the first six characters with a hash of a
 * seed field plus a key, and may read an expiry day count from the characters after them. It then
 * writes results to the activity's preferences and reports the outcome in an AlertDialog. Kind 1
 * is the dialog popup behind a U_2 spinner through T_2: e builds and shows a single-choice list,
 * onClick applies the chosen position, and dismiss closes it. The Object fields hold different
 * types per kind, and each role's casts assume its own layout.
 */
package app.browser2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertController.RecycleListView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.action.CoreConstants;
import app.browser.DialogCancelListener;
import app.browser3.StringDecoder;
import app.browser3.WebViewActivity2;
import app.dialog.DialogBuilder;
import app.dialog.compat.DialogParams;
import l.L_2;
import l.N_2;
import l.T_2;
import l.U_2;

public final class SpinnerPopup implements DialogInterface.OnClickListener, T_2 {
    /**
     * 0 for the code check, 1 for the spinner popup; onClick takes the popup path for any non-zero
     * value.
     */
    public final int kind;
    /**
     * Kind 0: the EditText holding the typed code. Kind 1: the dialog currently shown, or null
     * when none; e sets it and dismiss clears it.
     */
    public KeyEvent.Callback anchor;
    /**
     * Kind 0: the WebViewActivity2. Kind 1: the prompt text used as the dialog title, set through
     * k.
     */
    public Object title;
    /**
     * Kind 0: the EditText whose text seeds the hash. Kind 1: the N_2 adapter listing the choices,
     * set through n.
     */
    public Object adapter;
    /**
     * Kind 0: the key String appended to the seed. Kind 1: the U_2 spinner that owns this popup.
     */
    public final Object owner;

    public SpinnerPopup(EditText editText, WebViewActivity2 owner, EditText editText2, String key) {
        this.kind = 0;
        this.anchor = editText;
        this.title = owner;
        this.adapter = editText2;
        this.owner = key;
        emptyString();
    }

    /**
     * anchor, title and adapter start as null in this role until e, k and n fill them.
     */
    public SpinnerPopup(U_2 owner) {
        this.kind = 1;
        this.owner = owner;
        emptyString();
    }

    public static void note(String label, String value) {
    }

    public static String emptyString() {
        return "";
    }

    @Override
    public final void a(int i) {
        emptyString();
        note("", "");
        String tag = StringDecoder.decode("");
        emptyString();
        note("", "");
        Log.e(tag, StringDecoder.decode(""));
        emptyString();
    }

    @Override
    public final boolean b() {
        app.dialog.compat.AlertDialog dialog = (app.dialog.compat.AlertDialog) this.anchor;
        return dialog != null ? dialog.isShowing() : false;
    }

    @Override
    public final int d() {
        return 0;
    }

    @Override
    public final void dismiss() {
        // Clearing anchor after dismissing makes b report false and turns a second dismiss into a
        // no-op.
        app.dialog.compat.AlertDialog dialog = (app.dialog.compat.AlertDialog) this.anchor;
        if (dialog != null) {
            dialog.dismiss();
            this.anchor = null;
        }
        emptyString();
    }

    @Override
    public final void e(int i, int i2) {
        // Without an adapter there is nothing to list, so no dialog is built.
        if ((N_2) this.adapter == null) {
            emptyString();
            return;
        }
        U_2 spinner = (U_2) this.owner;
        DialogBuilder builder = new DialogBuilder(spinner.getPopupContext());
        CharSequence charSequence = (CharSequence) this.title;
        DialogParams params = (DialogParams) builder.params;
        if (charSequence != null) {
            params.title = charSequence;
        }
        N_2 listAdapter = (N_2) this.adapter;
        // The spinner's current selection is passed as checkedItem, and this object as the item
        // listener whose default onClick branch applies a choice.
        int selectedItemPosition = spinner.getSelectedItemPosition();
        params.adapter = listAdapter;
        params.itemListener = this;
        params.checkedItem = selectedItemPosition;
        params.checkable = true;
        // The dialog is created before it is shown, so its list view exists and the caller's i and
        // i2 can be applied to it through L_2 first.
        this.anchor = builder.create();
        RecycleListView listView = ((app.dialog.compat.AlertDialog) this.anchor).controller.listView;
        L_2.d(listView, i);
        L_2.c(listView, i2);
        ((app.dialog.compat.AlertDialog) this.anchor).show();
        emptyString();
    }

    @Override
    public final int g() {
        return 0;
    }

    @Override
    public final Drawable h() {
        emptyString();
        return null;
    }

    @Override
    public final CharSequence i() {
        CharSequence charSequence = (CharSequence) this.title;
        emptyString();
        return charSequence;
    }

    @Override
    public final void k(CharSequence charSequence) {
        this.title = charSequence;
        emptyString();
    }

    @Override
    public final void l(Drawable drawable) {
        emptyString();
        note("", "");
        String tag = StringDecoder.decode("");
        emptyString();
        note("", "");
        Log.e(tag, StringDecoder.decode(""));
        emptyString();
    }

    @Override
    public final void m(int i) {
        emptyString();
        String tag = StringDecoder.decode("");
        emptyString();
        Log.e(tag, StringDecoder.decode(""));
        emptyString();
    }

    @Override
    public final void n(ListAdapter listAdapter) {
        this.adapter = (N_2) listAdapter;
        emptyString();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                // Trimming keeps surrounding spaces out of both the length test and the
                // comparison.
                String enteredCode = ((EditText) this.anchor).getText()
                        .toString()
                        .trim();
                int length = enteredCode.length();
                Activity activity = (WebViewActivity2) this.title;
                emptyString();
                String errorMessage = StringDecoder.decode("");
                emptyString();
                note("", "");
                String buttonText = StringDecoder.decode("");
                emptyString();
                String dialogTitle = StringDecoder.decode("");
                String successMessage;
                // Codes of six characters or fewer carry no expiry and get the plain success
                // message.
                if (length > 6) {
                    // characters after the sixth are a hex day count, valid only as a multiple of 23
                    String daysHex = enteredCode.substring(6);
                    enteredCode = enteredCode.substring(0, 6);
                    Calendar calendar = Calendar.getInstance();
                    emptyString();
                    note("", "");
                    // Days are added to a fixed base date parsed from a decoded string, not to
                    // today.
                    calendar.setTime(new Date(StringDecoder.decode("")));
                    int days;
                    try {
                        days = Integer.parseInt(daysHex, 16);
                        // For example, the suffix "45" is 69 in hex, and 69 / 23 gives 3 days;
                        // "46" is 70, which is not a multiple of 23, so days becomes -1, the same
                        // as for a suffix that is not hex.
                        days = days % 23 == 0 ? days / 23 : -1;
                    } catch (NumberFormatException e) {
                        days = -1;
                    }
                    // Field 6 is Calendar.DAY_OF_YEAR, so this adds whole days; -1 moves the base
                    // date back one day.
                    calendar.add(6, days);
                    Date time = calendar.getTime();
                    // An expiry at or before the current moment rejects the code before the hash
                    // is computed.
                    if (time.compareTo(new Date()) <= 0) {
                        AlertDialog expiredDialog = new AlertDialog.Builder(activity).create();
                        expiredDialog.setMessage(errorMessage);
                        expiredDialog.setTitle(dialogTitle);
                        expiredDialog.setCancelable(false);
                        expiredDialog.setButton(-2, buttonText,
                                new DialogCancelListener(2));
                        expiredDialog.show();
                        emptyString();
                        return;
                    }
                    // The expiry is stored in its Date.toString form under a decoded key; commit
                    // writes it synchronously.
                    String expiry = time.toString();
                    int code = CoreConstants.code;
                    SharedPreferences.Editor edit = activity.getPreferences(0).edit();
                    emptyString();
                    note("", "");
                    edit.putString(StringDecoder.decode(""),
                            expiry);
                    edit.commit();
                    emptyString();
                    String prefix = StringDecoder.decode("");
                    emptyString();
                    note("", "");
                    String datePattern = StringDecoder.decode("");
                    // The success message places the expiry, formatted with a decoded pattern,
                    // between a decoded prefix and suffix.
                    String withDate = prefix + new SimpleDateFormat(datePattern)
                            .format(time);
                    emptyString();
                    successMessage = withDate + StringDecoder.decode("");
                } else {
                    emptyString();
                    successMessage = StringDecoder.decode("");
                }
                String seedText = ((EditText) this.adapter).getText()
                        .toString();
                String keyText = (String) this.owner;
                String expectedCode;
                try {
                    String combined = seedText + keyText;
                    emptyString();
                    note("", "");
                    MessageDigest digest = MessageDigest.getInstance("");
                    digest.update(combined.getBytes());
                    byte[] hash = digest.digest();
                    // Each byte becomes two lowercase hex digits: adding 256 to the unsigned value
                    // forces three digits, and the leading 1 is then dropped, so 0x0a gives "10a"
                    // and then "0a".
                    StringBuilder stringBuilder = new StringBuilder();
                    int index = 0;
                    while (index < hash.length) {
                        stringBuilder.append(Integer.toString((hash[index] & 255) + 256, 16)
                                .substring(1));
                        index++;
                    }
                    // The expected code is only the first six hex characters, which come from the
                    // first three hash bytes.
                    expectedCode = stringBuilder.toString().substring(0, 6);
                } catch (NoSuchAlgorithmException e2) {
                    e2.printStackTrace();
                    expectedCode = null;
                }
                // The comparison is case-sensitive, so only a lowercase hex code can match.
                if (expectedCode.equals(enteredCode)) {
                    int code = CoreConstants.code;
                    SharedPreferences.Editor editor = activity.getPreferences(0).edit();
                    emptyString();
                    note("", "");
                    // On a match, a decoded preference key is set to an empty string and the
                    // device code from AppUtils is saved, each with its own synchronous commit.
                    String prefKey = StringDecoder.decode("");
                    emptyString();
                    editor.putString(prefKey,
                            "");
                    editor.commit();
                    String deviceCode = AppUtils.getDeviceCode(activity);
                    SharedPreferences.Editor deviceEditor = activity.getPreferences(0).edit();
                    emptyString();
                    note("", "");
                    deviceEditor.putString(StringDecoder.decode(""), deviceCode);
                    deviceEditor.commit();
                    // All three outcome dialogs share the title and button text and cannot be
                    // cancelled; they differ in message and in the DialogCancelListener kind: 2
                    // for expired, 3 for success, 4 for mismatch.
                    AlertDialog successDialog = new AlertDialog.Builder(activity).create();
                    successDialog.setMessage(successMessage);
                    successDialog.setTitle(dialogTitle);
                    successDialog.setCancelable(false);
                    successDialog.setButton(-2, buttonText,
                            new DialogCancelListener(3));
                    successDialog.show();
                } else {
                    AlertDialog failureDialog = new AlertDialog.Builder(activity).create();
                    failureDialog.setMessage(errorMessage);
                    failureDialog.setTitle(dialogTitle);
                    failureDialog.setCancelable(false);
                    failureDialog.setButton(-2, buttonText,
                            new DialogCancelListener(4));
                    failureDialog.show();
                }
                emptyString();
                return;
            default:
                // Popup path: which is the position that was tapped in the list.
                U_2 spinner = (U_2) this.owner;
                spinner.setSelection(which);
                // The selection is updated first; performItemClick runs only when an item-click
                // listener is set, using the adapter's id for that position.
                if (spinner.getOnItemClickListener() != null) {
                    spinner.performItemClick(null, which,
                            ((N_2) this.adapter).getItemId(which));
                }
                // The popup closes after every choice, and anchor is cleared.
                dismiss();
                emptyString();
                return;
        }
    }

    @Override
    public final void p(int i) {
        emptyString();
        note("", "");
        String tag = StringDecoder.decode("");
        emptyString();
        note("", "");
        Log.e(tag, StringDecoder.decode(""));
        emptyString();
    }
}
