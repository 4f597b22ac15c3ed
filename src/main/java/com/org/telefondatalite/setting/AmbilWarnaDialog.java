/*
 * Builds a color picker dialog around one HSV triple. The starting color is split into hue,
 * saturation and value. Touches on the hue strip and on the square rewrite parts of that triple,
 * and each change repaints the new-color swatch from it. OK hands the current color to the
 * listener, while Cancel and dismissing with back both call onCancel; show must be called to
 * display it.
 */
package com.org.telefondatalite.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.org.telefondatalite.R;

/**
 * Диалог выбора цвета: полоса тона и квадрат насыщенности/яркости, старый и новый цвет.
 */
public class AmbilWarnaDialog {

	public interface OnAmbilWarnaListener {
		void onCancel(AmbilWarnaDialog dialog);

		void onOk(AmbilWarnaDialog dialog, int color);
	}

	final AlertDialog dialog;
	final OnAmbilWarnaListener listener;
	final AmbilWarnaSquare viewSatVal;
	final View viewNewColor;
	/**
	 * Holds hue 0-360, saturation 0-1 and value 0-1; the touch handlers and getColor all share it.
	 */
	final float[] currentColorHsv = new float[3];

	public AmbilWarnaDialog(Context context, int color, OnAmbilWarnaListener listener) {
		this.listener = listener;
		Color.colorToHSV(color, currentColorHsv);

		View view = LayoutInflater.from(context).inflate(R.layout.ambilwarna_dialog, null);
		viewSatVal = (AmbilWarnaSquare) view.findViewById(R.id.ambilwarna_viewSatBri);
		viewSatVal.setHue(currentColorHsv[0]);
		view.findViewById(R.id.ambilwarna_oldColor).setBackgroundColor(color);
		viewNewColor = view.findViewById(R.id.ambilwarna_newColor);
		viewNewColor.setBackgroundColor(getColor());

		// тон: сверху 360, снизу 0
		view.findViewById(R.id.ambilwarna_viewHue).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hue runs from the top of the strip down. For example, a touch a quarter of the
				// way down gives 360 - 90 = 270.
				currentColorHsv[0] = 360.f - 360.f * part(event.getY(), v.getHeight());
				// A touch at the very top gives 360, which is folded to 0, the same hue, so the
				// hue stays below 360.
				if (currentColorHsv[0] == 360.f) currentColorHsv[0] = 0.f;
				viewSatVal.setHue(currentColorHsv[0]);
				viewNewColor.setBackgroundColor(getColor());
				return true;
			}
		});
		// насыщенность слева направо, яркость снизу вверх
		viewSatVal.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// For example, a touch halfway across and two fifths down gives saturation 0.5 and
				// value 0.6.
				currentColorHsv[1] = part(event.getX(), v.getWidth());
				currentColorHsv[2] = 1.f - part(event.getY(), v.getHeight());
				viewNewColor.setBackgroundColor(getColor());
				return true;
			}
		});

		dialog = new AlertDialog.Builder(context)
				.setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						AmbilWarnaDialog.this.listener.onOk(AmbilWarnaDialog.this, getColor());
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						AmbilWarnaDialog.this.listener.onCancel(AmbilWarnaDialog.this);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						AmbilWarnaDialog.this.listener.onCancel(AmbilWarnaDialog.this);
					}
				})
				.create();
	}

	/** Доля 0..1 координаты касания внутри вида. */
	private static float part(float pos, int size) {
		// Returns 0 for a view that has not been measured yet, which avoids a division by zero.
		if (size <= 0) return 0.f;
		// Clamps touches dragged outside the view. For example, pos -20 gives 0, and pos 250 in a
		// 200-pixel view gives 1.
		return Math.max(0.f, Math.min(1.f, pos / size));
	}

	private int getColor() {
		return Color.HSVToColor(currentColorHsv);
	}

	public void show() {
		dialog.show();
	}
}
