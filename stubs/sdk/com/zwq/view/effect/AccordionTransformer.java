// Stand-in for a page-effect library's AccordionTransformer: a ViewPager page transition that folds
// the leaving page towards its outer edge and unfolds the coming one, like an accordion.
package com.zwq.view.effect;

import android.support.v4.view.ViewPager;
import android.view.View;

public class AccordionTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {
		if (position < -1 || position > 1) {
			return;
		}
		page.setPivotX(position < 0 ? 0 : page.getWidth());
		page.setScaleX(position < 0 ? 1f + position : 1f - position);
	}
}
