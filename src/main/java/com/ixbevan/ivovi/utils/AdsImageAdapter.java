/*
 * Pages a ViewPager through a fixed array of drawable ids, building one ImageView per page on
 * demand. The view that instantiateItem adds is also the key it returns, which is why
 * isViewFromObject compares by identity and destroyItem can cast the key back to a View and remove
 * it.
 */
package com.ixbevan.ivovi.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * One ImageView page per drawable resource id.
 */
public class AdsImageAdapter extends PagerAdapter {

    private Context context;
    private int[] images;

    public AdsImageAdapter(Context context, int[] images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        // position runs from 0 to getCount() - 1, so it always indexes images.
        imageView.setImageResource(images[position]);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
