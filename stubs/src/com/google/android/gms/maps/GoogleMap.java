// Stand-in for the Google Maps SDK (play-services-maps), which draws nothing without Google Play services.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the markers, shapes and listeners the app hands it and a camera that moves as asked. Camera
 * moves report their start at once and their end (idle, then the callback's finish) on the main
 * looper; a move or drag that starts before the last move came to rest cancels it. Taps and drags on the MapView reach it through MapView. At most one marker shows its
 * info window, which stands 40 dp above the marker's position.
 */
public class GoogleMap {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    static final int INFO_WINDOW_OFFSET_DP = 40;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final View mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private Runnable mPendingIdle;
    private CancelableCallback mPendingCallback;
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int mPaddingLeft;
    private int mPaddingTop;
    private int mPaddingRight;
    private int mPaddingBottom;
    private boolean mIsMyLocationEnabled;
    private Marker mInfoWindowMarker;
    private View mInfoWindow;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMapClickListener mOnMapClickListener;
    private OnCameraIdleListener mOnCameraIdleListener;
    private OnCameraMoveStartedListener mOnCameraMoveStartedListener;

    GoogleMap(View view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::removeMarker, this::openInfoWindow);
        mMarkers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        return new Polygon(options);
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle(options);
    }

    public void clear() {
        closeInfoWindow();
        mMarkers.clear();
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /** Insets in pixels; the camera target becomes the centre of the map inside them. */
    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    /** True when the style is null (the default style) or a JSON array of style rules. */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style == null) {
            return true;
        }
        Parcel parcel = Parcel.obtain();
        try {
            style.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            String json = parcel.readString();
            if (json == null) {
                return false;
            }
            new JSONArray(json);
            return true;
        } catch (JSONException e) {
            return false;
        } finally {
            parcel.recycle();
        }
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        DisplayMetrics metrics = mView.getResources().getDisplayMetrics();
        int width = mView.getWidth() > 0 ? mView.getWidth() : metrics.widthPixels;
        int height = mView.getHeight() > 0 ? mView.getHeight() : metrics.heightPixels;
        return new Projection(mCamera, new Projection.Size(width, height, metrics.density,
                mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom));
    }

    public void moveCamera(CameraUpdate update) {
        move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, null);
    }

    public void animateCamera(CameraUpdate update) {
        move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, callback);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        if (durationMs <= 0) {
            throw new IllegalArgumentException("durationMs must be positive, was " + durationMs);
        }
        move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, callback);
    }

    void move(CameraUpdate update, int reason, CancelableCallback callback) {
        CameraPosition next = update.move.apply(mCamera, getProjection().size);
        if (mOnCameraMoveStartedListener != null) {
            mOnCameraMoveStartedListener.onCameraMoveStarted(reason);
        }
        mCamera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)));
        interruptPendingMove();
        mPendingCallback = callback;
        mPendingIdle = () -> {
            mPendingIdle = null;
            mPendingCallback = null;
            if (mOnCameraIdleListener != null) {
                mOnCameraIdleListener.onCameraIdle();
            }
            if (callback != null) {
                callback.onFinish();
            }
        };
        mHandler.post(mPendingIdle);
    }

    public boolean isMyLocationEnabled() {
        return mIsMyLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mIsMyLocationEnabled = enabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mOnCameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        mOnCameraMoveStartedListener = listener;
    }

    private void removeMarker(Marker marker) {
        mMarkers.remove(marker);
        if (mInfoWindowMarker == marker) {
            mInfoWindowMarker = null;
            mInfoWindow = null;
        }
    }

    /**
     * The adapter's whole window, else its contents in the default frame, else the title in the
     * default frame; null when there is none of these or the marker is no longer on the map.
     */
    private View openInfoWindow(Marker marker) {
        if (!mMarkers.contains(marker)) {
            return null;
        }
        Context context = mView.getContext();
        View window = mInfoWindowAdapter != null ? mInfoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = mInfoWindowAdapter != null ? mInfoWindowAdapter.getInfoContents(marker) : null;
            if (contents == null && marker.getTitle() != null) {
                TextView title = new TextView(context);
                title.setText(marker.getTitle());
                contents = title;
            }
            if (contents != null) {
                FrameLayout frame = new FrameLayout(context);
                frame.setBackgroundColor(Color.WHITE);
                int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
                frame.setPadding(padding, padding, padding, padding);
                frame.addView(contents, contents.getLayoutParams() != null ? contents.getLayoutParams()
                        : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                window = frame;
            }
        }
        if (window != null) {
            if (mInfoWindowMarker != null && mInfoWindowMarker != marker) {
                mInfoWindowMarker.hideInfoWindow();
            }
            mInfoWindowMarker = marker;
            mInfoWindow = window;
        }
        return window;
    }

    private void closeInfoWindow() {
        if (mInfoWindowMarker != null) {
            mInfoWindowMarker.hideInfoWindow();
        }
        mInfoWindowMarker = null;
        mInfoWindow = null;
    }

    /** Whether a screen point lies on the shown info window: its measured size, centred 40 dp above its marker. */
    private boolean isOnInfoWindow(Projection projection, int x, int y) {
        if (mInfoWindowMarker == null || !mInfoWindowMarker.isInfoWindowShown()) {
            return false;
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mInfoWindow.measure(unspecified, unspecified);
        Point anchor = projection.toScreenLocation(mInfoWindowMarker.getPosition());
        int left = anchor.x - mInfoWindow.getMeasuredWidth() / 2;
        int bottom = anchor.y - Math.round(INFO_WINDOW_OFFSET_DP * mView.getResources().getDisplayMetrics().density);
        return x >= left && x <= left + mInfoWindow.getMeasuredWidth()
                && y >= bottom - mInfoWindow.getMeasuredHeight() && y <= bottom;
    }

    /**
     * A tap at a screen point: the shown info window gets it first, then the topmost marker within
     * 24 dp, else the map. A marker whose listener does not take the click gets the default: the
     * camera centres on it and its info window opens. A tap on the map closes the info window.
     */
    void onTap(int x, int y) {
        Projection projection = getProjection();
        if (isOnInfoWindow(projection, x, y)) {
            if (mOnInfoWindowClickListener != null) {
                mOnInfoWindowClickListener.onInfoWindowClick(mInfoWindowMarker);
            }
            return;
        }
        float reach = 24 * mView.getResources().getDisplayMetrics().density;
        Marker hit = null;
        for (Marker marker : mMarkers) {
            Point point = projection.toScreenLocation(marker.getPosition());
            if (Math.hypot(point.x - x, point.y - y) <= reach && (hit == null || marker.getZIndex() >= hit.getZIndex())) {
                hit = marker;
            }
        }
        if (hit != null) {
            if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(hit)) {
                animateCamera(CameraUpdateFactory.newLatLngZoom(hit.getPosition(), mCamera.zoom));
                hit.showInfoWindow();
            }
        } else {
            closeInfoWindow();
            if (mOnMapClickListener != null) {
                mOnMapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
            }
        }
    }

    /** A move that has not come to rest yet is interrupted: it is cancelled and reports no idle. */
    private void interruptPendingMove() {
        if (mPendingIdle != null) {
            mHandler.removeCallbacks(mPendingIdle);
            CancelableCallback interrupted = mPendingCallback;
            mPendingIdle = null;
            mPendingCallback = null;
            if (interrupted != null) {
                interrupted.onCancel();
            }
        }
    }

    /** A drag has begun: the camera starts moving by gesture, ending any move under way. */
    void onDragStart() {
        interruptPendingMove();
        if (mOnCameraMoveStartedListener != null) {
            mOnCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
        }
    }

    /** The finger moved by dx, dy pixels: the map under it moves along, so the target moves the other way. */
    void onDrag(float dx, float dy) {
        Projection projection = getProjection();
        LatLng target = projection.fromScreenLocation(
                projection.size.centerXDp() * projection.size.density - dx,
                projection.size.centerYDp() * projection.size.density - dy);
        mCamera = new CameraPosition(target, mCamera.zoom);
    }

    /** The finger lifted: the camera comes to rest. */
    void onDragEnd() {
        mHandler.post(() -> {
            if (mOnCameraIdleListener != null) {
                mOnCameraIdleListener.onCameraIdle();
            }
        });
    }
}
