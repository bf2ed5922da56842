/*
 * Draws the view's content description as one line of centred white text over the normal image,
 * sizing the text each frame from the view's current width and height, and draws nothing extra
 * when the description is null or empty.
 */
package com.weldarix.tymarket.ui.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that writes its content description in white over its middle: the word on an
 * image button whose art is a plain colour placeholder.
 */
public class WordImageView extends ImageView {

	/**
	 * Set up once in the constructor with colour and alignment; onDraw only changes the text size
	 * before each draw.
	 */
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WordImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence word = getContentDescription();
		if (word == null || word.length() == 0) {
			return;
		}
		// At most 14sp, and small enough that the word fits the view's width and height.
		float density = getResources().getDisplayMetrics().scaledDensity;
		// Each character gets an equal share of the width less a 2sp margin on each side. Example:
		// scaledDensity 2, width 100 and a 4-letter word give (100 - 8) / 4 = 23 px, under the 28
		// px cap; a height of 30 then limits it to 21 px.
		float size = Math.min(14 * density, (getWidth() - 4 * density) / word.length());
		mPaint.setTextSize(Math.min(size, getHeight() * 0.7f));
		Paint.FontMetrics metrics = mPaint.getFontMetrics();
		// With centre alignment x is the text's middle; since ascent is negative, this y puts the
		// baseline so the span from ascent to descent sits centred in the height.
		canvas.drawText(word.toString(), getWidth() / 2f,
				(getHeight() - metrics.ascent - metrics.descent) / 2f, mPaint);
	}
}
