/*
 * Flows its child views into rows. onMeasure and onLayout walk the children in the same order with
 * the same wrap rule. A row breaks before any child that would overflow the width, unless the row
 * is still empty. mSpacing (8dp) goes between tags and between rows, and TagView also uses it for
 * padding. TagView is an inner class, so it reads the group's mSpacing and mBrightColor in its
 * constructor.
 */
package com.zenvotix.invenio.mp3.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Lays its tags out left to right, wrapping onto a new row when one is full.
 */
public class TagGroup extends ViewGroup {

	/**
	 * Opaque black by default; setBrightColor affects only TagViews created afterwards, because
	 * the colour is applied in their constructor.
	 */
	private int mBrightColor = 0xFF000000;
	private final int mSpacing;

	public TagGroup(Context context) {
		this(context, null);
	}

	public TagGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				getResources().getDisplayMetrics());
	}

	public void setBrightColor(int color) {
		mBrightColor = color;
	}

	public void setCustomTag(TagView tag) {
		addView(tag);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// An UNSPECIFIED width means no limit, so every child stays on one row and the measured
		// width is that row's length.
		boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int width = 0, height = 0, rowWidth = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// The rowWidth > 0 check keeps a child wider than the whole group on its own row
			// instead of leaving an empty row before it.
			if (!unbounded && rowWidth > 0 && rowWidth + w > widthSize) {
				height += rowHeight + mSpacing;
				rowWidth = 0;
				rowHeight = 0;
			}
			// Spacing is added after every child, the last one included; children 50 and 60 wide
			// with spacing 8 give rowWidth 50+8+60+8 = 126.
			rowWidth += w + mSpacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			width = Math.max(width, rowWidth);
		}
		// Adds the height of the last row, with no spacing after it.
		height += rowHeight;
		setMeasuredDimension(unbounded ? width : widthSize,
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Child positions are relative to this view and start at 0, so padding is not applied.
		int maxWidth = r - l;
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Uses the same wrap rule as onMeasure, so the rows break at the same children.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + mSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}

	/**
	 * One tag; state 1 draws its text in the group's bright colour.
	 */
	public class TagView extends TextView {

		public TagView(Context context, int state, CharSequence text) {
			super(context);
			setText(text);
			int pad = mSpacing;
			setPadding(pad, pad / 2, pad, pad / 2);
			// Any other state keeps TextView's default text colour.
			if (state == 1) {
				setTextColor(mBrightColor);
			}
		}
	}
}
