/*
 * Map view that uses its redraws to tell a listener when the map pans, when a pan stops and when
 * the zoom level changes. dispatchDraw compares the current center and zoom with the values saved
 * at the previous draw, so detection follows the draw sequence. The listener is optional; the
 * state is tracked even when none is set.
 */
package com.miritec.android.ui.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.miritec.PanAndZoomListener;
import com.miritec.android.ui.BaseMapActivity;

public class EnhancedMapView extends MapView
{
  private static final String TAG = null;
  private BaseMapActivity baseActivity;
  private GestureDetector gestureDetector;
  private boolean isPanning;
  private GeoPoint lastMapCenter;
  private int lastZoomLevel;
  private PanAndZoomListener panAndZoomListener;

  public EnhancedMapView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
	lastZoomLevel = -1;
	isPanning = false;
  }

  public EnhancedMapView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
	lastZoomLevel = -1;
	isPanning = false;
  }

  /**
   * Casts its context to BaseMapActivity and to both gesture listener interfaces, so the context
   * must be all three or the cast throws. The other two constructors leave the activity and the
   * detector null.
   */
  public EnhancedMapView(Context paramContext, String paramString)
  {
    super(paramContext, paramString);
	lastZoomLevel = -1;
	isPanning = false;
    this.baseActivity = ((BaseMapActivity)paramContext);
    GestureDetector localGestureDetector = new GestureDetector((GestureDetector.OnGestureListener)paramContext);
    this.gestureDetector = localGestureDetector;
    this.gestureDetector.setOnDoubleTapListener((GestureDetector.OnDoubleTapListener)paramContext);
  }

  @Override
  protected void dispatchDraw(Canvas paramCanvas)
  {
    super.dispatchDraw(paramCanvas);
    // onPan fires on every draw while panning, including the draw that then finds the center
    // still. For example, draw 1 at center A has no saved center and sets panning. Draw 2 at B
    // fires onPan. Draw 3 at B fires onPan, then onPanEnd, and clears panning.
    if ((this.isPanning) && (this.panAndZoomListener != null))
      this.panAndZoomListener.onPan();
    GeoPoint localGeoPoint1 = getMapCenter();
    if ((this.lastMapCenter != null)
        && (this.lastMapCenter.getLatitudeE6() == localGeoPoint1.getLatitudeE6())
        && (this.lastMapCenter.getLongitudeE6() == localGeoPoint1.getLongitudeE6()))
    {
      // The center did not move since the last draw, so a running pan has ended
      if ((this.isPanning) && (this.panAndZoomListener != null))
        this.panAndZoomListener.onPanEnd();
      this.isPanning = false;
    }
    else
    {
      this.isPanning = true;
    }
    // lastZoomLevel starts at -1, which no map zoom level equals, so the first draw always reports
    // a zoom.
    if (getZoomLevel() != this.lastZoomLevel)
    {
      if (this.panAndZoomListener != null)
        this.panAndZoomListener.onZoom();
      this.lastZoomLevel = getZoomLevel();
    }
    this.lastMapCenter = getMapCenter();
  }

  public void setOnPanAndZoomListener(PanAndZoomListener panAndZoomListener)
  {
	this.panAndZoomListener = panAndZoomListener;
  }
}
