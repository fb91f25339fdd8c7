/*
 * Binds an expandable device item whose root is a
 * DataSmartPassSelectDeviceDataWithTargetsItemView. The layout has a header with open and close
 * icons and a title, and a content area holding a target container. bind resolves the six views by
 * ID from header to targetContainer and throws a NullPointerException naming the first one not
 * found. The binding only stores references; showing, hiding or filling these views is done by
 * whoever holds it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanretix.android.welsavio.views.DataSmartPassSelectDeviceDataWithTargetsItemView;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;

/**
 * Binds a device accordion item with its backup targets.
 */
public final class DeviceDataWithTargetsBinding {
    @NonNull
    private final DataSmartPassSelectDeviceDataWithTargetsItemView rootView;

    @NonNull
    public final LinearLayout header;

    /**
     * Both openIcon and closeIcon are required, and bind fails if either is absent.
     */
    @NonNull
    public final ImageView openIcon;

    @NonNull
    public final ImageView closeIcon;

    @NonNull
    public final TextView title;

    @NonNull
    public final LinearLayout content;

    /**
     * Found by its own ID under the root, independently of the content lookup; bind does not check
     * that it sits inside content.
     */
    @NonNull
    public final LinearLayout targetContainer;

    private DeviceDataWithTargetsBinding(@NonNull DataSmartPassSelectDeviceDataWithTargetsItemView rootView, @NonNull LinearLayout header, @NonNull ImageView openIcon, @NonNull ImageView closeIcon, @NonNull TextView title, @NonNull LinearLayout content, @NonNull LinearLayout targetContainer) {
        this.rootView = rootView;
        this.header = header;
        this.openIcon = openIcon;
        this.closeIcon = closeIcon;
        this.title = title;
        this.content = content;
        this.targetContainer = targetContainer;
    }

    @NonNull
    public DataSmartPassSelectDeviceDataWithTargetsItemView getRoot() {
        return rootView;
    }

    /**
     * If header exists but closeIcon does not, two lookups succeed and the error names closeIcon.
     * The title lookup and the later ones are never made.
     */
    @NonNull
    public static DeviceDataWithTargetsBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        missingId: {
            id = R.id.header;
            LinearLayout header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.openIcon;
            ImageView openIcon = ViewBindings.findChildViewById(rootView, id);
            if (openIcon == null) {
                break missingId;
            }

            id = R.id.closeIcon;
            ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
            if (closeIcon == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Resolved as a LinearLayout, so a view of another class under this ID throws
            // ClassCastException here instead of reporting a missing ID.
            id = R.id.content;
            LinearLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = R.id.targetContainer;
            LinearLayout targetContainer = ViewBindings.findChildViewById(rootView, id);
            if (targetContainer == null) {
                break missingId;
            }

            // The root cast happens only after all six lookups succeed, and throws
            // ClassCastException if rootView is of another type.
            return new DeviceDataWithTargetsBinding((DataSmartPassSelectDeviceDataWithTargetsItemView) rootView, header, openIcon, closeIcon, title, content, targetContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
