package com.solnedex.arbrowser.general;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * TextView drawn turned by 90 degrees: topDown reads from top to bottom (turned clockwise), else
 * from bottom to top. Width and height are swapped when measuring.
 */
class VerticalTextView extends TextView {
	private final boolean topDown;

	VerticalTextView(Context context, boolean topDown) {
		super(context);
		this.topDown = topDown;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		canvas.save();
		if (topDown) {
			canvas.translate(getWidth(), 0);
			canvas.rotate(90);
		} else {
			canvas.translate(0, getHeight());
			canvas.rotate(-90);
		}
		canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
		if (getLayout() != null)
			getLayout().draw(canvas);
		canvas.restore();
	}
}
