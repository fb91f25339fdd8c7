/*
 * Wraps a RelativeLayout root that has no looked-up children: the binding's layout field and its
 * root are the same view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.lanretix.android.welsavio.R;

public final class SimpleRelativeBinding {

    private final RelativeLayout rootView;

    public final RelativeLayout layout;

    private SimpleRelativeBinding(RelativeLayout rootView, RelativeLayout layout) {
        this.rootView = rootView;
        this.layout = layout;
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout parameters from one and is never
     * attached.
     */
    public static SimpleRelativeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SimpleRelativeBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                boolean attachToParent) {
        View view = inflater.inflate(R.layout.simple_relative, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Needs no id lookups. A null root throws NullPointerException with the message rootView, and
     * a root that is not a RelativeLayout throws ClassCastException at the cast.
     */
    public static SimpleRelativeBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        } else {
            RelativeLayout layout = (RelativeLayout) rootView;
            return new SimpleRelativeBinding(layout, layout);
        }
    }
}
