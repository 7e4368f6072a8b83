/*
 * Static helpers that show a message, given as a string resource id or as text, in an AlertDialog
 * whose only button is OK, which just closes it.
 */
package util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** Shows a message in a dialog with an OK button. */
public final class AlertUtils {
    private AlertUtils() {
    }

    public static void showAlert(Context context, int messageId) {
        showAlertText(context, context.getString(messageId));
    }

    public static void showAlertText(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
