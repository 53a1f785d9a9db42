// Stand-in for Fluid Slider (com.ramotion.fluidslider.FluidSlider): a plain bar with start and end texts and a round
// bubble at the position (0..1) showing bubbleText. Dragging sets the position and calls positionListener; lifting
// the finger calls endTrackingListener. The listeners are Kotlin function types, as in the library.
package com.ramotion.fluidslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class FluidSlider extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float position = 0.5f;
    private String bubbleText;
    private String startText = "0";
    private String endText = "100";
    private Function1<Float, Unit> positionListener;
    private Function0<Unit> endTrackingListener;

    public FluidSlider(Context context) { this(context, null); }

    public FluidSlider(Context context, AttributeSet attrs) { super(context, attrs); }

    public float getPosition() { return position; }

    public void setPosition(float position) {
        this.position = Math.max(0f, Math.min(1f, position));
        invalidate();
    }

    public String getBubbleText() { return bubbleText; }

    public void setBubbleText(String text) { bubbleText = text; invalidate(); }

    public String getStartText() { return startText; }

    public void setStartText(String text) { startText = text; invalidate(); }

    public String getEndText() { return endText; }

    public void setEndText(String text) { endText = text; invalidate(); }

    public Function1<Float, Unit> getPositionListener() { return positionListener; }

    public void setPositionListener(Function1<Float, Unit> listener) { positionListener = listener; }

    public Function0<Unit> getEndTrackingListener() { return endTrackingListener; }

    public void setEndTrackingListener(Function0<Unit> listener) { endTrackingListener = listener; }

    private float bubbleRadius() { return getHeight() / 2f; }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            // A press anywhere on the bar jumps the bubble to the finger, whereas the library
            // starts tracking only when the press lands on the bubble; this stub also has no
            // begin-tracking listener.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                float r = bubbleRadius();
                setPosition((e.getX() - r) / Math.max(1f, getWidth() - 2 * r));
                if (positionListener != null) positionListener.invoke(position);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (endTrackingListener != null) endTrackingListener.invoke();
                return true;
            default:
                return super.onTouchEvent(e);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int height = Math.round(56 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(height, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = bubbleRadius(), w = getWidth(), h = getHeight();
        // Colours are fixed here, where the library takes bar, bubble and text colours from
        // attributes and setters.
        paint.setColor(Color.rgb(97, 104, 231));
        canvas.drawRoundRect(0, h * 0.2f, w, h * 0.8f, h * 0.3f, h * 0.3f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(h * 0.25f);
        float baseline = h / 2f + paint.getTextSize() / 3f;
        paint.setTextAlign(Paint.Align.LEFT);
        if (startText != null) canvas.drawText(startText, h * 0.3f, baseline, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        if (endText != null) canvas.drawText(endText, w - h * 0.3f, baseline, paint);
        float cx = r + position * (w - 2 * r);
        canvas.drawCircle(cx, h / 2f, r * 0.9f, paint);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        String text = bubbleText != null ? bubbleText : String.valueOf((int) (position * 100));
        canvas.drawText(text, cx, baseline, paint);
    }
}
