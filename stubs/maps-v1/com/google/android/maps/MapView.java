// Stand-in for Maps v1's MapView (com.google.android.maps): a Web Mercator map view that pans by touch and draws its overlays. There are no map tiles here, so the ground is a plain grid (green-tinted in satellite mode).
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

    private static final int TILE_SIZE = 256;
    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 21;
    private static final double EARTH_CIRCUMFERENCE_METERS = 40075016.686;

    private final List<Overlay> overlays = new ArrayList<>();
    private final MapController controller = new MapController(this);
    private final Paint groundPaint = new Paint();
    private final Paint gridPaint = new Paint();
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoom = 3;
    private boolean satellite;
    private Button zoomIn;
    private Button zoomOut;
    private float lastX;
    private float lastY;
    private boolean dragged;

    private final Projection projection = new Projection() {
        @Override
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) {
                out = new Point();
            }
            out.x = (int) Math.round(worldX(in.getLongitudeE6()) - worldX(center.getLongitudeE6()) + getWidth() / 2.0);
            out.y = (int) Math.round(worldY(in.getLatitudeE6()) - worldY(center.getLatitudeE6()) + getHeight() / 2.0);
            return out;
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            double wx = worldX(center.getLongitudeE6()) + x - getWidth() / 2.0;
            double wy = worldY(center.getLatitudeE6()) + y - getHeight() / 2.0;
            return fromWorld(wx, wy);
        }

        @Override
        public float metersToEquatorPixels(float meters) {
            return (float) (meters / (EARTH_CIRCUMFERENCE_METERS / worldSize()));
        }
    };

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The API key is ignored here, whereas the library's MapView needs a valid key to fetch its
     * map tiles.
     */
    public MapView(Context context, String apiKey) {
        super(context);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        setClickable(true);
        gridPaint.setColor(Color.rgb(0xCC, 0xCC, 0xCC));
        gridPaint.setStrokeWidth(1f);
        updateGround();
    }

    private void updateGround() {
        groundPaint.setColor(satellite ? Color.rgb(0x9C, 0xB8, 0x8A) : Color.rgb(0xF2, 0xEF, 0xE9));
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public Projection getProjection() {
        return projection;
    }

    public int getZoomLevel() {
        return zoom;
    }


    public void setSatellite(boolean on) {
        satellite = on;
        updateGround();
        invalidate();
    }

    public boolean isSatellite() {
        return satellite;
    }

    /** Shows or hides + and - buttons in the bottom right corner. */
    public void setBuiltInZoomControls(boolean on) {
        // Here the controls are two plain Buttons that stay on screen until turned off, while the
        // library's built-in zoom controls appear when the map is touched and fade out again.
        if (on && zoomIn == null) {
            zoomIn = new Button(getContext());
            zoomIn.setText("+");
            zoomIn.setOnClickListener(v -> setZoom(zoom + 1));
            zoomOut = new Button(getContext());
            zoomOut.setText("-");
            zoomOut.setOnClickListener(v -> setZoom(zoom - 1));
            addView(zoomIn);
            addView(zoomOut);
        } else if (!on && zoomIn != null) {
            removeView(zoomIn);
            removeView(zoomOut);
            zoomIn = null;
            zoomOut = null;
        }
    }

    void setCenter(GeoPoint point) {
        center = point;
        invalidate();
    }

    int setZoom(int level) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        invalidate();
        return zoom;
    }

    void zoomToSpan(int latSpanE6, int lonSpanE6) {
        int w = Math.max(1, getWidth());
        int h = Math.max(1, getHeight());
        int level = MAX_ZOOM;
        while (level > MIN_ZOOM) {
            double size = TILE_SIZE * Math.pow(2, level);
            double spanX = Math.abs(lonSpanE6) / 1E6 / 360.0 * size;
            double top = worldYAt(center.getLatitudeE6() + latSpanE6 / 2, size);
            double bottom = worldYAt(center.getLatitudeE6() - latSpanE6 / 2, size);
            if (spanX <= w && Math.abs(bottom - top) <= h) {
                break;
            }
            level--;
        }
        setZoom(level);
    }

    private double worldSize() {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    private double worldX(int lonE6) {
        return (lonE6 / 1E6 + 180.0) / 360.0 * worldSize();
    }

    private double worldY(int latE6) {
        return worldYAt(latE6, worldSize());
    }

    private static double worldYAt(int latE6, double size) {
        double lat = Math.toRadians(Math.max(-85.05, Math.min(85.05, latE6 / 1E6)));
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size;
    }

    private GeoPoint fromWorld(double wx, double wy) {
        double size = worldSize();
        double lon = wx / size * 360.0 - 180.0;
        double n = Math.PI - 2 * Math.PI * wy / size;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (zoomIn == null) {
            return;
        }
        int w = r - l;
        int h = b - t;
        zoomOut.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        zoomIn.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int bw = zoomOut.getMeasuredWidth();
        int bh = zoomOut.getMeasuredHeight();
        zoomOut.layout(w - bw, h - bh, w, h);
        zoomIn.layout(w - 2 * bw, h - bh, w - bw, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), groundPaint);
        double originX = worldX(center.getLongitudeE6()) - getWidth() / 2.0;
        double originY = worldY(center.getLatitudeE6()) - getHeight() / 2.0;
        for (double x = -(originX % TILE_SIZE); x < getWidth(); x += TILE_SIZE) {
            canvas.drawLine((float) x, 0, (float) x, getHeight(), gridPaint);
        }
        for (double y = -(originY % TILE_SIZE); y < getHeight(); y += TILE_SIZE) {
            canvas.drawLine(0, (float) y, getWidth(), (float) y, gridPaint);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        long now = System.currentTimeMillis();
        boolean again = false;
        for (Overlay o : new ArrayList<>(overlays)) {
            o.draw(canvas, this, true, now);
        }
        for (Overlay o : new ArrayList<>(overlays)) {
            again |= o.draw(canvas, this, false, now);
        }
        super.dispatchDraw(canvas);
        if (again) {
            postInvalidateOnAnimation();
        }
    }

    /** Dragging pans the map; a tap goes to the overlays, topmost first. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTouchEvent(event, this)) {
                return true;
            }
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                if (Math.abs(dx) + Math.abs(dy) > 2) {
                    dragged = true;
                }
                setCenter(projection.fromPixels((int) (getWidth() / 2f - dx), (int) (getHeight() / 2f - dy)));
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
                    for (int i = overlays.size() - 1; i >= 0; i--) {
                        if (overlays.get(i).onTap(p, this)) {
                            return true;
                        }
                    }
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
