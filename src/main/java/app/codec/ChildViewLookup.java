/*
 * Offers several alias names that all forward to ViewBindings.findChildViewById, swapping the id
 * and the view into that method's argument order, so every name finds the same child view.
 */
package app.codec;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/**
 * The binding classes' child-view lookup, under the names they call it by, with the id first.
 */
public final class ChildViewLookup {

    private ChildViewLookup() {
    }

    /**
     * T is taken from the caller's target type, so the result is cast unchecked to it.
     */
    public static <T extends View> T findChildViewById(int id, View rootView) {
        return ViewBindings.findChildViewById(rootView, id);
    }

    public static <T extends View> T findChildView(int id, View rootView) {
        return findChildViewById(id, rootView);
    }

    public static <T extends View> T find(int id, View rootView) {
        return findChildViewById(id, rootView);
    }

    public static <T extends View> T findView(int id, View rootView) {
        return findChildViewById(id, rootView);
    }

    public static <T extends View> T findViewChildById(int id, View rootView) {
        return findChildViewById(id, rootView);
    }

    public static <T extends View> T findChild(int id, View rootView) {
        return findChildViewById(id, rootView);
    }
}
