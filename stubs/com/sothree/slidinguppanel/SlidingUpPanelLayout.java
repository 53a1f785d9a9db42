// Stand-in for AndroidSlidingUpPanel (com.sothree.slidinguppanel.SlidingUpPanelLayout, built on the old support
// library): a vertical layout of two children, the main content and the panel. COLLAPSED shows the panel at its
// panel height (attr umanoPanelHeight when the app declares it, else 68dp) under the content, EXPANDED and ANCHORED
// give the panel the whole layout, HIDDEN shows only the content.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SlidingUpPanelLayout extends LinearLayout {
    public enum PanelState { EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING }

    private PanelState panelState = PanelState.COLLAPSED;
    private final int panelHeight;

    public SlidingUpPanelLayout(Context context) { this(context, null); }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int height = Math.round(68 * context.getResources().getDisplayMetrics().density);
        int attr = context.getResources().getIdentifier("umanoPanelHeight", "attr", context.getPackageName());
        if (attr != 0 && attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {attr});
            height = a.getDimensionPixelSize(0, height);
            a.recycle();
        }
        panelHeight = height;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        layOut();
    }

    public PanelState getPanelState() { return panelState; }

    public void setPanelState(PanelState state) {
        if (state == null || state == PanelState.DRAGGING) throw new IllegalArgumentException("Panel state cannot be null or DRAGGING.");
        panelState = state;
        layOut();
    }

    private void layOut() {
        if (getChildCount() < 2) return;
        boolean open = panelState == PanelState.EXPANDED || panelState == PanelState.ANCHORED;
        View content = getChildAt(0), panel = getChildAt(1);
        content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        content.setVisibility(open ? GONE : VISIBLE);
        panel.setLayoutParams(open ? new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f) : new LayoutParams(LayoutParams.MATCH_PARENT, panelHeight));
        panel.setVisibility(panelState == PanelState.HIDDEN ? GONE : VISIBLE);
    }
}
