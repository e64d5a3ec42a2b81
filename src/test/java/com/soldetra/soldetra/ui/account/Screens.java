package com.soldetra.soldetra.ui.account;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldetra.soldetra.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What a person does on and reads from the account screens. */
public final class Screens {

    private Screens() {
    }

    /** Types into an AccountEditText (its inner field) or a plain EditText. */
    public static void type(View parent, int id, String text) {
        View view = parent.findViewById(id);
        EditText field = view instanceof EditText ? (EditText) view : (EditText) view.findViewById(R.id.et_input);
        field.setText(text);
    }

    /** The text in an AccountEditText (its inner field) or a TextView. */
    public static String text(View parent, int id) {
        View view = parent.findViewById(id);
        TextView field = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(R.id.et_input);
        return field.getText().toString();
    }

    public static void click(View parent, int id) {
        parent.findViewById(id).performClick();
    }

    /** The first view of this class under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The TextView under root that shows exactly this text, or null. */
    public static TextView withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** The text of the last toast ToastHelper showed in this test, or null. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(R.id.message_view)).getText().toString();
    }

    /** Whether a progress dialog (the spinner) is up. */
    public static boolean spinnerShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }
}
