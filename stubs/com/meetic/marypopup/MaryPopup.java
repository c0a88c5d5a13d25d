/*
 * Stand-in for the MaryPopup library (com.meetic.marypopup), which no package registry here
 * serves. Written from this app's calls alone: it lays a view over the activity's content on a
 * coloured overlay and takes it away again. It does not animate; the drag settings are kept and
 * change nothing.
 */
package com.meetic.marypopup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MaryPopup {

    private final Activity activity;
    private boolean cancellable, draggable, center, scaleDownDragging, fadeOutDragging;
    private int blackOverlayColor, backgroundColor;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private View content, from;
    private FrameLayout overlay;

    private MaryPopup(Activity activity) {
        this.activity = activity;
    }

    public static MaryPopup with(Activity activity) {
        return new MaryPopup(activity);
    }

    public MaryPopup cancellable(boolean cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    public MaryPopup draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MaryPopup center(boolean center) {
        this.center = center;
        return this;
    }

    public MaryPopup scaleDownDragging(boolean scaleDownDragging) {
        this.scaleDownDragging = scaleDownDragging;
        return this;
    }

    public MaryPopup fadeOutDragging(boolean fadeOutDragging) {
        this.fadeOutDragging = fadeOutDragging;
        return this;
    }

    public MaryPopup blackOverlayColor(int color) {
        this.blackOverlayColor = color;
        return this;
    }

    public MaryPopup backgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public MaryPopup width(int width) {
        this.width = width;
        return this;
    }

    public MaryPopup content(View content) {
        this.content = content;
        return this;
    }

    /** The view the real popup grows out of; here it is only kept. */
    public MaryPopup from(View from) {
        this.from = from;
        return this;
    }

    public void show() {
        close(false);
        if (content.getParent() != null) ((ViewGroup) content.getParent()).removeView(content);

        FrameLayout box = new FrameLayout(activity);
        box.setBackgroundColor(backgroundColor);
        box.setClickable(true);
        box.addView(content);

        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(blackOverlayColor);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancellable) close(true);
            }
        });
        overlay.addView(box, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT,
                center ? Gravity.CENTER : Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(overlay,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Takes the popup away and says whether one was open. The view leaves on the next frame, so
     * the window keeps its focus until the caller is done.
     */
    public boolean close(boolean animated) {
        if (overlay == null) return false;
        final FrameLayout shown = overlay;
        overlay = null;
        shown.post(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) shown.getParent()).removeView(shown);
            }
        });
        return true;
    }
}
