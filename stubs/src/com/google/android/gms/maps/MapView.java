// Stand-in for the Google Maps SDK's MapView: the real one draws nothing without Google Play services.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Hands out its GoogleMap once ready and turns touches on the view into gestures: a touch that
 * stays within the touch slop is a tap (info window, marker or map click); one that leaves it is
 * a drag that pans the camera with the finger until it lifts.
 */
public class MapView extends FrameLayout {
    private final GoogleMap mMap = new GoogleMap(this);
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private boolean mIsDragging;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** The map is handed out on the main looper, as the real view does once its map has loaded. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(mMap));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mLastX = mDownX;
                mLastY = mDownY;
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragTo(event);
                break;
            case MotionEvent.ACTION_UP:
                dragTo(event);
                if (mIsDragging) {
                    mIsDragging = false;
                    mMap.onDragEnd();
                } else {
                    mMap.onTap(Math.round(event.getX()), Math.round(event.getY()));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    mIsDragging = false;
                    mMap.onDragEnd();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Starts a drag once the finger leaves the touch slop, then pans by each step since the last. */
    private void dragTo(MotionEvent event) {
        if (!mIsDragging) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.hypot(event.getX() - mDownX, event.getY() - mDownY) <= slop) {
                return;
            }
            mIsDragging = true;
            mMap.onDragStart();
        }
        mMap.onDrag(event.getX() - mLastX, event.getY() - mLastY);
        mLastX = event.getX();
        mLastY = event.getY();
    }
}
