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

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** What a person does on and reads from a screen (first written for the account screens). */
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

    /** The first view under root (root itself first, then depth first) that passes the test, or null. */
    public static View first(View root, Predicate<View> test) {
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = first(group.getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of this class under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        return type.cast(first(root, type::isInstance));
    }

    /** The TextView under root that shows exactly this text, or null. */
    public static TextView withText(View root, String text) {
        return (TextView) first(root, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }

    /** Whether a shown TextView under root holds a text that passes the test. */
    public static boolean shows(View root, Predicate<String> text) {
        return first(root, view -> view instanceof TextView && view.isShown()
                && text.test(((TextView) view).getText().toString())) != null;
    }

    /** The texts of all TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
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
