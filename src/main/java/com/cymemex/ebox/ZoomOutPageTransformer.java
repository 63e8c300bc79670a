/*
 * Page transformer that shrinks pages as they move away from the centre and shifts them toward it;
 * pages one position or more away are held at MIN_SCALE.
 */
package com.cymemex.ebox;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.8f;

	final int padding;

	public ZoomOutPageTransformer(Context context, int paddingDimenId) {
		padding = context.getResources().getDimensionPixelOffset(paddingDimenId);
	}

	@Override
	public void transformPage(View page, float position) {
		if (position >= -1 && position <= 1) {
			// Scale falls linearly with distance, so position 0.5 gives 1 - 0.5 * 0.2 = 0.9.
			float scale = 1 - Math.abs(position) * (1 - MIN_SCALE);
			setTransformPage(page, scale, position);
		} else {
			setTransformPage(page, MIN_SCALE, position);
		}
	}

	void setTransformPage(View view, float scale, float position) {
		if(view!=null) {
			float translationX = getTranslationX(view, scale, position);
			view.setTranslationX(translationX);
			view.setScaleX(scale);
			view.setScaleY(scale);
		}
	}

	float getTranslationX(View view, float scale, float position) {
		float offset;
		if (position == 0) {
			offset = 0;
		} else {
			int width = view.getWidth();
			float moveToRight = width * (1 - scale) / 2f;
			// The shift makes up half the width lost to scaling plus up to 1.4 times the padding;
			// it points toward the centre, so pages to the right move left.
			offset = (float) (moveToRight + Math.min(1, Math.abs(position)) * padding * 1.4);
			offset = offset * (position > 0 ? -1 : 1);
		}
		return offset;
	}
}
