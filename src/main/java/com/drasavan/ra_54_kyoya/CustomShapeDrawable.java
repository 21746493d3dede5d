/*
 * ShapeDrawable that paints its shape twice: first filled in one color, then outlined in another.
 * The fill paint copies the drawable's own paint, and the stroke paint copies the fill paint
 * before its style, width and color are changed. onDraw resizes the shape to the clip bounds,
 * fills it, then insets the canvas by half the stroke width before drawing the outline, so the
 * line is not cut off at the edges.
 */
package com.drasavan.ra_54_kyoya;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public class CustomShapeDrawable extends ShapeDrawable {
	private final Paint strokepaint;
	private final Paint fillpaint;
	private int strokeWidth;

	public CustomShapeDrawable(Shape s, int fillColor, int strokeColor, int strokeWidth) {
		super(s);
		this.strokeWidth = strokeWidth;
		fillpaint = new Paint(this.getPaint());
		fillpaint.setColor(fillColor);
		strokepaint = new Paint(fillpaint);
		strokepaint.setStyle(Paint.Style.STROKE);
		strokepaint.setStrokeWidth(this.strokeWidth);
		strokepaint.setColor(strokeColor);
	}


	@Override
	protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
		// The shape is sized from the clip's right and bottom edges, and the Paint argument is
		// ignored in favor of the two stored paints.
		shape.resize(canvas.getClipBounds().right,  canvas.getClipBounds().bottom);
		shape.draw(canvas, fillpaint);

		// 枠線が描画領域に収まるよう線幅の半分だけ内側へ縮める
		Matrix matrix = new Matrix();
		// For example, strokeWidth 4 on a 100x50 area maps the outline to (2,2)-(98,48), so the
		// outer edge of the line lands on the bounds; an odd width such as 5 insets by 2 because
		// of integer division.
		matrix.setRectToRect(
				new RectF(0, 0, canvas.getClipBounds().right, canvas.getClipBounds().bottom), 
				new RectF(
						strokeWidth/2,
						strokeWidth/2,
						canvas.getClipBounds().right   -  strokeWidth/2 ,
						canvas.getClipBounds().bottom - strokeWidth/2),
				Matrix.ScaleToFit.FILL);
		canvas.concat(matrix);
		shape.draw(canvas, strokepaint);
	}
}
