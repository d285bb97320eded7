/*
 * Feeds a ViewPager one picture per page. instantiateItem builds a new ImageView, adds it to the
 * container and returns the view itself as the page key, so isViewFromObject only has to compare
 * identity and destroyItem removes that same view.
 */
package com.privitia.expresstrade.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privitia.expresstrade.R;

/**
 * The four guide pages, each one full-screen picture.
 */
public class GuidePagesAdapter extends PagerAdapter {
    private static final int[] PAGES = new int[]{
            R.mipmap.ic_guide_one, R.mipmap.ic_guide_two,
            R.mipmap.ic_guide_three, R.mipmap.ic_guide_four
    };
    private Context context;

    public GuidePagesAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * position must be from 0 to PAGES.length - 1; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // FIT_XY stretches the picture to fill the page and ignores its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(PAGES[position]);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
