/*
 * Shrinks its text one pixel at a time until it fits. The size set at construction, or last given
 * through setTextSize, is kept as the maximum. Every change of size, text or layout reruns the
 * search from that maximum, so the text can grow back when space returns.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text shrinks until it fits; the size given to setTextSize is the largest.
 */
public class AutoResizeTextViewNew extends TextView {

	private float maxTextSize;

	public AutoResizeTextViewNew(Context context) {
		this(context, null);
	}

	public AutoResizeTextViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.maxTextSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		// getTextSize returns pixels, so the maximum is kept in pixels whatever unit was passed.
		maxTextSize = getTextSize();
		resize();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resize();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		resize();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		resize();
	}

	private void resize() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		CharSequence text = getText();
		if (width <= 0 || height <= 0 || text == null || text.length() == 0) {
			return;
		}
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		// Text fits when it stays within the height and, if a line limit is set, within that
		// limit. Example: with a 40 px maximum, if 40 and 39 overflow but 38 fits, the size
		// becomes 38. If nothing fits, the loop stops at 1.
		while (size > 1) {
			paint.setTextSize(size);
			StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
					getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
			if (layout.getHeight() <= height && (getMaxLines() < 1 || layout.getLineCount() <= getMaxLines())) {
				break;
			}
			size--;
		}
		if (size != getTextSize()) {
			// Calling super directly keeps the override above from taking the shrunk size as the
			// new maximum.
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
