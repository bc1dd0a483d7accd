/*
 * Feeds a ViewPager one tutorial page for each entry of a typed array of image resources.
 * instantiateItem inflates a page, sets its image, adds it to the container and returns the page
 * view itself as the page key. Because the key is the view, isViewFromObject is a plain identity
 * check and destroyItem removes that same object.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.privebex.android.truetarget.R;

public class TutorialPagerAdapter extends PagerAdapter{

    Context mContext;
    LayoutInflater mLayoutInflater;
    TypedArray tutorialImages;

    /**
     * PagerAdapterの親のViewクラスのadapterのカスタマイズ
     */
    public TutorialPagerAdapter(Context context, TypedArray tutorialImages) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.tutorialImages = tutorialImages;

    }

    /**
     * 適応したxmlのsetmentの数を決める
     */
    @Override
    public int getCount() {
        return this.tutorialImages.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * xmlを読み込んで表示させる viewpagerをつくる
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is inflated without attaching it and then added explicitly below, because
        // PagerAdapter expects instantiateItem to add the page to the container itself.
        View itemView = mLayoutInflater.inflate(R.layout.tutorial_pager_item, container, false);

        //一つのxmlにはイメージ一つ
        ImageView tutorialImage = (ImageView) itemView.findViewById(R.id.tutorialImage);
        // Falls back to -1 when the entry at this position holds no resource.
        tutorialImage.setImageResource(this.tutorialImages.getResourceId(position, -1));

        container.addView(itemView);
        return itemView;
    }

    /**
     * ページのviewの破棄.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is cast to LinearLayout, so the root of tutorial_pager_item must be a
        // LinearLayout or this throws.
        container.removeView((LinearLayout) object);
    }
}
