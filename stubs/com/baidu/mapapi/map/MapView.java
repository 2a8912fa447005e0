// Stand-in for the Baidu map SDK (renderer and web services), not the SDK.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

/**
 * The map view (usable in XML). It draws no base map: lines and "my location" are painted on a
 * plain background, each Marker is a child ImageView (tagged with its Marker) placed with its
 * bottom centre on the marker's point, which calls the OnMarkerClickListener when tapped, and the
 * info window's view is a child placed above its point.
 */
public class MapView extends FrameLayout {

	private final BaiduMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFF2EFE9);
		map = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Both are empty here; the real MapView pauses and resumes its map rendering with the
	 * activity.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * Only drops the overlays and info window here; the real call also releases the map's
	 * rendering resources.
	 */
	public void onDestroy() {
		map.clear();
	}

	/** Rebuilds the child views from the map state and redraws. */
	void refresh() {
		removeAllViews();
		for (Overlay overlay : map.overlays) {
			if (overlay instanceof Marker) {
				addView(markerView((Marker) overlay), new LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
		if (map.infoWindow != null && map.infoWindow.view != null) {
			View info = map.infoWindow.view;
			if (info.getParent() instanceof ViewGroup) {
				((ViewGroup) info.getParent()).removeView(info);
			}
			addView(info, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		requestLayout();
		invalidate();
	}

	private View markerView(final Marker marker) {
		ImageView image = new ImageView(getContext());
		if (marker.icon != null) {
			image.setImageResource(marker.icon.resId);
		} else {
			ShapeDrawable dot = new ShapeDrawable(new OvalShape());
			int size = dp(16);
			dot.setIntrinsicWidth(size);
			dot.setIntrinsicHeight(size);
			dot.getPaint().setColor(Color.RED);
			image.setImageDrawable(dot);
		}
		image.setTag(marker);
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.markerClicked(marker);
			}
		});
		return image;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Projection projection = map.getProjection();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LatLng at;
			int yOffset = 0;
			if (child.getTag() instanceof Marker) {
				at = ((Marker) child.getTag()).position;
			} else if (map.infoWindow != null && child == map.infoWindow.view) {
				at = map.infoWindow.position;
				yOffset = map.infoWindow.yOffset;
			} else {
				continue;
			}
			if (at == null) {
				continue;
			}
			Point p = projection.toScreenLocation(at);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = p.x - w / 2;
			int y = p.y + yOffset - h;
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		requestLayout();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Projection projection = map.getProjection();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dp(4));
		paint.setColor(0xFF3A7BD5);
		for (Overlay overlay : map.overlays) {
			if (overlay instanceof Polyline) {
				Path path = new Path();
				boolean first = true;
				for (LatLng point : ((Polyline) overlay).getPoints()) {
					Point p = projection.toScreenLocation(point);
					if (first) {
						path.moveTo(p.x, p.y);
						first = false;
					} else {
						path.lineTo(p.x, p.y);
					}
				}
				canvas.drawPath(path, paint);
			}
		}
		if (map.myLocationEnabled && map.locationData != null) {
			Point p = projection.toScreenLocation(
					new LatLng(map.locationData.latitude, map.locationData.longitude));
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFF1E88E5);
			// Always a fixed dot: the configuration's custom marker and direction flag and the
			// data's accuracy and direction are never used here, while the real map draws the
			// custom icon, an accuracy circle and, when enabled, the heading.
			canvas.drawCircle(p.x, p.y, dp(6), paint);
		}
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

}
