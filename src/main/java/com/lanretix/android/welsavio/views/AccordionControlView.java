/*
 * Header bar of an expandable section. After inflation it binds a header, an open icon, a close
 * icon and a title from its layout. Header clicks go to a single optional listener, and applyState
 * shows one icon or the other and updates the title for an AccordionState phase. Subclasses can
 * bind different views by overriding initViews and passing their own holder to bindViews. Until
 * onFinishInflate has run, applyState, setEnabled and setName do nothing.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.AccordionControlBinding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanretix.android.welsavio.R;

public class AccordionControlView extends RelativeLayout {

    /**
     * Class that keeps references
     */
    protected static class ControlViews {
        final View header;
        final ImageView openIcon;
        final ImageView closeIcon;
        final TextView title;

        ControlViews(View header, ImageView openIcon, ImageView closeIcon, TextView title) {
            this.header = header;
            this.openIcon = openIcon;
            this.closeIcon = closeIcon;
            this.title = title;
        }
    }

    /** Listener notified when the header is clicked */
    public interface ControlEventListener {
        void onEvent();
    }

    /**
     * Null until bindViews runs; every method that touches the views checks it first.
     */
    ControlViews viewHolder = null;

    public AccordionControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccordionControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void onHeaderClick(View view) {
        fireEvent();
    }

    protected void bindViews(ControlViews viewHolder) {
        this.viewHolder = viewHolder;
        // The click handler is attached here rather than in initViews, so a holder passed in by a
        // subclass also gets header clicks.
        viewHolder.header.setOnClickListener(this::onHeaderClick);
    }

    protected void initViews() {
        AccordionControlBinding viewHolder = AccordionControlBinding.bind(this);
        bindViews(new ControlViews(
                viewHolder.header,
                viewHolder.openIcon,
                viewHolder.closeIcon,
                viewHolder.title)
        );
    }

    private ControlEventListener eventListener;

    /**
     * Public, so callers can trigger the listener without a click. With no listener set, it does
     * nothing.
     */
    public void fireEvent() {
        if (eventListener != null) {
            eventListener.onEvent();
        }
    }

    /** Switches the icons and, unless passTitle is set, the title for the given phase */
    public void applyState(AccordionState.AccordionPhase phase, boolean passTitle) {
        if (viewHolder == null) {
            return;
        }

        // Close shows the close icon and the ExpMore label. Every other phase, not just one named
        // value, takes the else branch and shows the open icon and the ExpClose label.
        if (phase == AccordionState.AccordionPhase.Close) {
            viewHolder.openIcon.setVisibility(GONE);
            viewHolder.closeIcon.setVisibility(VISIBLE);
            if (!passTitle) {
                viewHolder.title.setText(R.string.CmnButton_ExpMore_lbl);
            }
        } else {
            viewHolder.openIcon.setVisibility(VISIBLE);
            viewHolder.closeIcon.setVisibility(GONE);
            if (!passTitle) {
                viewHolder.title.setText(R.string.CmnButton_ExpClose_lbl);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Called after super so the inflated children exist when the binding looks them up.
        this.initViews();
    }


    /** {@inheritDoc} */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (this.viewHolder != null) {
            viewHolder.header.setEnabled(enabled);
            // Setting clickable as well as enabled keeps a disabled header from firing fireEvent.
            viewHolder.header.setClickable(enabled);
        }
    }

    /**
     * The view this control opens and closes; a plain control has none.
     */
    public View getAccordionTarget() {
        // This plain control has no target and returns null; subclasses can override it.
        return null;
    }

    public void setName(int nameRes) {
        if (viewHolder != null) {
            viewHolder.title.setText(nameRes);
        }
    }

    public void setOnEventListener(ControlEventListener listener) {
        // Holds one listener; a new call replaces the previous one, and null removes it.
        eventListener = listener;
    }
}
