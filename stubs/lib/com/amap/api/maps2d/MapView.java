/*
 * Stand-in for AMap 2D map SDK's MapView (com.amap.api.maps2d): a plain stand-in, a View that draws the map state of
 * its AMap (no tiles: a plain grid, the "my location" point, marker pins and the open info window) and takes touches:
 * a tap becomes the LatLng of the tapped point (or a marker tap), a drag moves the camera.
 */
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

/**
 * Draws the camera state of its AMap instead of map tiles: a grid that moves with the camera, a
 * blue location dot, one coloured pin per marker and the open info window. A tap that never moves
 * past the touch slop goes to AMap.onTap, and a drag goes to AMap.onDrag. This differs from the
 * AMap SDK's MapView, which renders real map tiles.
 */
public class MapView extends View {

	private static final String KEY_CAMERA = "com.amap.api.maps2d.MapView.camera";

	private final AMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new AMap(this);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public AMap getMap() {
		return map;
	}

	/** 恢复保存的视角 */
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			double[] c = savedInstanceState.getDoubleArray(KEY_CAMERA);
			if (c != null) {
				map.restoreCamera(new LatLng(c[0], c[1]), (float) c[2]);
			}
		}
	}

	/**
	 * This and onPause are empty in this stub, whereas the AMap SDK's MapView must be given these
	 * lifecycle calls.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	/** 停用定位源并清除标记 */
	public void onDestroy() {
		map.onDestroy();
	}

	public void onSaveInstanceState(Bundle outState) {
		CameraPosition p = map.getCameraPosition();
		outState.putDoubleArray(KEY_CAMERA, new double[] { p.target.latitude, p.target.longitude, p.zoom });
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				map.onDrag(x - lastX, y - lastY);
				lastX = x;
				lastY = y;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				map.onTap(x, y);
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float d = getResources().getDisplayMetrics().density;
		int w = getWidth(), h = getHeight();
		canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
		// 网格随地图移动
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(Color.rgb(0xDD, 0xD8, 0xCE));
		CameraPosition p = map.getCameraPosition();
		float step = 64 * d;
		float ox = (float) -((AMap.worldX(p.target.longitude, p.zoom) - w / 2.0) % step);
		float oy = (float) -((AMap.worldY(p.target.latitude, p.zoom) - h / 2.0) % step);
		for (float x = ox; x < w; x += step) {
			canvas.drawLine(x, 0, x, h, paint);
		}
		for (float y = oy; y < h; y += step) {
			canvas.drawLine(0, y, w, y, paint);
		}
		if (map.myLocation != null) {
			float[] s = map.toScreen(map.myLocation);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(s[0], s[1], 9 * d, paint);
			paint.setColor(Color.rgb(0x2F, 0x80, 0xED));
			canvas.drawCircle(s[0], s[1], 7 * d, paint);
		}
		for (Marker marker : map.markers) {
			if (marker.getPosition() == null) {
				continue;
			}
			float[] s = map.toScreen(marker.getPosition());
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(marker.getIcon() != null ? marker.getIcon().getColor() : Color.RED);
			paint.setStrokeWidth(3 * d);
			canvas.drawLine(s[0], s[1], s[0], s[1] - 20 * d, paint);
			canvas.drawCircle(s[0], s[1] - 24 * d, 8 * d, paint);
		}
		Marker info = map.infoWindowMarker;
		if (info != null && info.getPosition() != null) {
			drawInfoWindow(canvas, info, d);
		}
	}

	private void drawInfoWindow(Canvas canvas, Marker marker, float d) {
		String title = marker.getTitle() == null ? "" : marker.getTitle();
		String snippet = marker.getSnippet() == null ? "" : marker.getSnippet();
		float[] s = map.toScreen(marker.getPosition());
		paint.setTextSize(13 * d);
		float width = Math.max(paint.measureText(title), paint.measureText(snippet)) + 16 * d;
		float lineH = 17 * d;
		float bottom = s[1] - 36 * d;
		RectF box = new RectF(s[0] - width / 2, bottom - 2 * lineH - 8 * d, s[0] + width / 2, bottom);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawRoundRect(box, 4 * d, 4 * d, paint);
		paint.setColor(Color.BLACK);
		canvas.drawText(title, box.left + 8 * d, box.top + lineH, paint);
		paint.setColor(Color.DKGRAY);
		canvas.drawText(snippet, box.left + 8 * d, box.top + 2 * lineH, paint);
	}
}
