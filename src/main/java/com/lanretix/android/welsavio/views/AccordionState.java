package com.lanretix.android.welsavio.views;

import android.view.View;
import android.view.ViewParent;

/**
 * Opens and closes the target view under an accordion header. Opening scrolls the header to the
 * top of the attached scroll view, so the opened part comes into sight.
 */
public class AccordionState {

    public enum AccordionPhase {
        Open,
        Close
    }

    private View header;
    private View target;
    private View scrollView = null;
    private AccordionPhase phase;

    /**
     * @param closed true starts with the target hidden
     */
    public AccordionState(View header, View target, boolean closed) {
        this.header = header;
        this.target = target;
        setPhase(closed ? AccordionPhase.Close : AccordionPhase.Open);
    }

    public AccordionPhase getPhase() {
        return phase;
    }

    /**
     * Shows or hides the target for the phase; it does not scroll.
     */
    public void setPhase(AccordionPhase phase) {
        this.phase = phase;
        if (target != null) {
            target.setVisibility(phase == AccordionPhase.Open ? View.VISIBLE : View.GONE);
        }
    }

    public void toggle() {
        if (phase == AccordionPhase.Open) {
            setPhase(AccordionPhase.Close);
        } else {
            setPhase(AccordionPhase.Open);
            scrollToHeader();
        }
    }

    public void attachScrollView(View scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * Drops the views; the phase stays readable.
     */
    public void release() {
        header = null;
        target = null;
        scrollView = null;
    }

    private void scrollToHeader() {
        final View scroll = scrollView;
        final View view = header;
        if (scroll == null || view == null) {
            return;
        }
        // Runs after the layout pass, once the opened target has its size.
        scroll.post(() -> {
            int top = 0;
            View current = view;
            // The header's offset inside the scroll view's content, summed up its parents.
            while (current != null && current != scroll) {
                top += current.getTop();
                ViewParent parent = current.getParent();
                current = parent instanceof View ? (View) parent : null;
            }
            if (current == scroll) {
                scroll.scrollTo(0, top);
            }
        });
    }
}
