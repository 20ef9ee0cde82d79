/*
 * Makes ViewPager2 pages appear to flip about their vertical axis in place instead of sliding.
 * Each page is pinned at its origin by undoing the pager's offset. It is shown only while closer
 * than half a page to centre, and it is rotated by an angle tied to its position.
 */
package com.draveria.rdhmemberapp.Models;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class VerticalFlipTransformation
        implements ViewPager2.PageTransformer {
    public void transformPage(View page, float position) {
        page.setTranslationX(-position * page.getWidth());
        page.setCameraDistance(12000);
        if ((position < 0.5) && (position > -0.5)) {
            page.setVisibility(View.VISIBLE);
        } else {
            page.setVisibility(View.INVISIBLE);
        }

        if (position < -1f) {
            // This page is way off-screen to the left.
            page.setAlpha(0f);
        }
        else if (position <= 0) {
            page.setAlpha(1f);
            // At position -0.5 the angle is 180 × 1.5 = 270 degrees, and it reaches 360 at 0, so
            // the page turns face-on as it settles; the right-hand branch mirrors this with
            // negative angles.
            page.setRotationY(180 * (1f - Math.abs(position) + 1f));
        }
        else if (position <= 1) {
            page.setAlpha(1f);
            page.setRotationY(180 * (1f - Math.abs(position) + 1f) * -1);
        }
        else {
            page.setAlpha(0f);
        }
    }
}
