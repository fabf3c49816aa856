package com.solmetro.launcher.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.solmetro.gd.widget.GDTextView;

public class AppsTitleTextView extends GDTextView {

	public final float paddingPx;

	public AppsTitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// 4dp in pixels, for example 8px at density 2.0.
		paddingPx = getResources().getDisplayMetrics().density * 4.0f;
	}

	public AppsTitleTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public boolean onPreDraw() {
		float currentLetterSpacing = getLetterSpacing();
		float newLetterSpacing = 0f;
		// The width is measured with a fresh paint at the same size, so the current spacing and
		// scale don't affect this check.
		if (getDefaultPaintTextWidth() >= getParentContainerWidth() || getDefaultPaintTextWidth() >= getWidth()) {
			newLetterSpacing = -0.07f;
		}
		setLetterSpacing(newLetterSpacing);
		boolean changed = newLetterSpacing != currentLetterSpacing;

		if (!changed) {
			float currentTextScaleX = getTextScaleX();
			float newTextScaleX = 1.0f;
			if (getLayout() != null && getLayout().getEllipsisCount(0) > 0) {
				newTextScaleX = 0.8f;
			}
			getPaint().setTextScaleX(newTextScaleX);
			changed = newTextScaleX != currentTextScaleX;
		}

		// Only the unchanged case lets the superclass decide whether to draw.
		return !changed && super.onPreDraw();
	}

	private int getDefaultPaintTextWidth() {
		Rect textBounds = new Rect();
		TextPaint defaultPaint = new TextPaint();
		defaultPaint.setTextSize(getPaint().getTextSize());
		defaultPaint.getTextBounds(getText().toString(), 0, getText().length(), textBounds);
		return textBounds.width();
	}

	private float getHorizontalPadding() {
		return getPaddingLeft() + getPaddingRight() + paddingPx;
	}

	private int getParentContainerWidth() {
		Rect parentRect = new Rect();
		((View)getParent()).getDrawingRect(parentRect);
		// For example, a parent 300 wide with paddings of 10 and 10 plus 8 extra leaves 272.
		return (int) (parentRect.width() - getHorizontalPadding());
	}
}
