/*
 * Shows the tutorial images from a resource array in a ViewPager with page-indicator dots. Next
 * moves one page forward and becomes Done on the last page, where Skip is hidden. Done or Skip
 * records a per-user "tutorial seen" flag in preferences and opens the main activity. Back is
 * ignored, so the only way out is through these buttons.
 */
package com.privebex.android.truetarget;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.privebex.android.truetarget.adapter.TutorialPagerAdapter;
import com.privebex.android.widget.PageIndicatorDots;

public class TutorialActivity extends OnlineActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private TutorialPagerAdapter tutorialPagerAdapter;
    private Button skipButton, nextButton;
    private PageIndicatorDots pageIndicatorDots;
    private static final String TAG = "TutorialActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_tutorial_layout);

        skipButton = (Button) findViewById(R.id.skip_button);
        skipButton.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);

        // The array length sets both the number of dots and the number of adapter pages, so the
        // two stay in step.
        TypedArray images = getResources().obtainTypedArray(R.array.tutorial_images);

        pageIndicatorDots = (PageIndicatorDots) findViewById(R.id.pageIndicator);
        pageIndicatorDots.setNumPages(images.length());
        pageIndicatorDots.setSelectedPage(0);
        tutorialPagerAdapter = new TutorialPagerAdapter(this, images);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(tutorialPagerAdapter);
        viewPager.setCurrentItem(0);
        // The listener is registered after setCurrentItem(0), so no callback fires for the first
        // page, which is why the dots are set to page 0 by hand above.
        viewPager.setOnPageChangeListener(this);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        return inflater.inflate(R.layout.image_tutorial_layout, null);
    }

    private void giveResult() {
        // The preferences file and key both end with the user's eid, so the flag is kept per user.
        SharedPreferences preferences = getSharedPreferences("MainActivity" + getUser_2().getEid(), MODE_PRIVATE);
        String key = "tutorial.prompt.5_7_7" + getUser_2().getEid();
        preferences.edit().putBoolean(key, true).apply();

        startMainActivity(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_button:
                // Example with 4 images: pages are 0 to 3, so Next on pages 0 to 2 moves forward
                // and Next on page 3 finishes the tutorial.
                if (viewPager.getCurrentItem() < tutorialPagerAdapter.getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                else {
                    giveResult();
                }
                break;
            case R.id.skip_button:
                giveResult();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the button label, Skip's visibility and the dots in step with the page, whether it
        // was reached by Next or by swiping.
        if (position == tutorialPagerAdapter.getCount() - 1) {
            nextButton.setText(getString(R.string.done));
            skipButton.setVisibility(View.GONE);
        } else {
            nextButton.setText(getString(R.string.NEXT));
            skipButton.setVisibility(View.VISIBLE);
        }
        pageIndicatorDots.setSelectedPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean enableHomeIconActionSlidingMenu() {
        return false;
    }

    @Override
    protected void handleBackPressed() {
        // Do nothing
    }
}
