/*
 * Shows a four-page walkthrough in a ViewPager with a row of dots under it, then moves on to
 * MainActivity. Opening the screen marks the first launch as done. The page-change listener
 * redraws the dots and relabels the buttons. Next either advances a page or, on the last page,
 * leaves. Skip leaves from any page but the last, where it is hidden. The page count of 4 appears
 * in three places: updateDots, the Next handler and the adapter.
 */
package contri.contributiontohumanity.antitheft;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class HowItWorks extends AppCompatActivity {

    private ViewPager viewPager;
    private IntroPagerAdapter pagerAdapter;
    private LinearLayout dotsLayout;
    /**
     * Rebuilt on every page change, so it always holds the four dots shown right now.
     */
    private TextView[] dotViews;
    private Button skipButton;
    private Button nextButton;

    private AdManager tracker;

    /**
     * Clears and recreates all four dots, then darkens the one at currentPage. currentPage must be
     * 0 to 3, or the index goes out of bounds.
     */
    private void updateDots(int currentPage) {
        dotViews = new TextView[4];

        dotsLayout.removeAllViews();
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new TextView(this);
            dotViews[i].setText(Html.fromHtml("&#8226;"));
            dotViews[i].setTextSize(25);
            dotViews[i].setTextColor(Color.parseColor("#AAAAAA"));
            dotsLayout.addView(dotViews[i]);
        }

        if (dotViews.length > 0)
            dotViews[currentPage].setTextColor(Color.parseColor("#000000"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = AdManager.getInstance(this);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();
        // The action bar is hidden before the layout is set, so the walkthrough fills the screen.
        setContentView(R.layout.activity_intro);
        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        skipButton = findViewById(R.id.btn_skip);
        nextButton = findViewById(R.id.btn_next);

        // Mark the first launch as done
        SharedPreferences pref = getSharedPreferences("preferences_file",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The flag is cleared as soon as the screen opens, not when the walkthrough is finished,
        // so leaving partway still counts as done.
        editor.putBoolean("first_launch", false);
        editor.apply();

        // Draws the dots for page 0 by hand, because the listener is not called for the first
        // page.
        updateDots(0);

        pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        skipButton.setOnClickListener(view -> {
            startActivity(new Intent(HowItWorks.this, MainActivity.class));
            finish();
            tracker.recordClick(skipButton.getId(), null);
        });
        nextButton.setOnClickListener(v -> {
            // From page 2, current becomes 3 and the pager moves to the last page. From page 3,
            // current becomes 4, which fails the check, so the user leaves for MainActivity.
            int current = viewPager.getCurrentItem() + 1;
            if (current < 4) {
                viewPager.setCurrentItem(current);
            } else {
                startActivity(new Intent(HowItWorks.this, MainActivity.class));
                finish();
                tracker.recordClick(nextButton.getId(), null);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Created as a field initializer, so it already exists when onCreate registers it.
     */
    ViewPager.SimpleOnPageChangeListener pageChangeListener =
            new ViewPager.SimpleOnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    updateDots(position);

                    // Page 3 is the last page. It reads "Done" when the intent carries
                    // user_request=true (the tutorial was reopened on request) and "Start"
                    // otherwise.
                    if (position == 3) {
                        String buttonText = "Start";
                        if (getIntent() != null
                                && getIntent().getBooleanExtra("user_request", false)) {
                            buttonText = "Done";
                        }
                        nextButton.setText(buttonText);
                        skipButton.setVisibility(View.GONE);
                    } else {
                        nextButton.setText("Next");
                        skipButton.setVisibility(View.VISIBLE);
                    }
                }
            };

    /**
     * Provides the fragment for each tutorial page.
     */
    public final class IntroPagerAdapter extends FragmentPagerAdapter {

        public IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            // Fragment for the given page
            Fragment fragment = null;

            // Any position outside 0 to 3 leaves fragment null. getCount keeps the pager within
            // that range.
            switch (position) {
                case 0:
                    fragment = new WelcomeTutorialFragment();
                    break;
                case 1:
                    fragment = new IndividualTheftTutorialFragment();
                    break;
                case 2:
                    fragment = new AntiTheftTutorialFragment();
                    break;
                case 3:
                    fragment = new QuickSettingTutorialFragment();
                    break;
            }


            return fragment;
        }

        @Override
        public final int getCount() {
            // Must match the dot count in updateDots and the bound checked in the Next handler.
            return 4;
        }
    }
}
