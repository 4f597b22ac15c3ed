/*
 * Draws the saturation/value square for one hue as two combined gradients, and setHue repaints it.
 * The hue sits in a three-slot HSV array whose saturation and value stay at 1, so it always yields
 * the fully saturated, full-brightness colour.
 */
package com.org.telefondatalite.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Квадрат насыщенности (слева направо) и яркости (сверху вниз) для выбранного тона.
 */
public class AmbilWarnaSquare extends View {

	private final Paint paint = new Paint();
	private final float[] color = { 1.f, 1.f, 1.f };

	public AmbilWarnaSquare(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHue(float hue) {
		color[0] = hue;
		// The square depends only on the hue, so a new hue needs a redraw.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The shaders are rebuilt on every draw, so a change of view size is picked up without
		// extra code.
		Shader value = new LinearGradient(0.f, 0.f, 0.f, getHeight(), 0xffffffff, 0xff000000,
				Shader.TileMode.CLAMP);
		Shader saturation = new LinearGradient(0.f, 0.f, getWidth(), 0.f, 0xffffffff,
				Color.HSVToColor(color), Shader.TileMode.CLAMP);
		// MULTIPLY of the vertical white-to-black ramp with the horizontal white-to-hue ramp puts
		// white at the top left, the pure hue at the top right and black along the whole bottom
		// edge.
		paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(0.f, 0.f, getWidth(), getHeight(), paint);
	}
}
