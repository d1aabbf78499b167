/*
 * Shows a four-page swipeable walkthrough with a bottom button bar whose buttons change from page
 * to page, and decides through WalkthroughModel and a saved quit count whether the screen should
 * open at all. Each page change updates selectedPageIndex before the bar is redrawn, so every
 * button shown is tagged with the page it appeared on and click analytics can report that page.
 * Skipping, with the not-now button or the back key, increments the quit count, and confirming
 * marks the walkthrough as seen. Every exit goes through finishAndStartMainScreenActivity, which
 * may grant a one-time coin bonus before opening the main screen.
 */
package com.galrelio.buraco.walkthrough;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lormeren.currency.WalletManager;
import com.lormeren.currency.WalletType;
import com.lormeren.spiad.SpiadManager;
import com.lormeren.util.Logger;
import com.lormeren.util.PreferencesUtil;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.animation.ViewAnimator;
import com.galrelio.buraco.R;
import com.galrelio.help.FAQActivity;
import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.menu.MainScreenActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Screen that demonstrates how to use the "Heart-to-Ruby" and the "Ruby-to-Coin" features to
 * users who just updated the app version.
 * It stops being displayed once the user confirms it or after it has been skipped twice.
 */
public class WalkthroughActivity extends BaseMenuActivity {
    private static final String TAG = "WalkthroughActivity";

    /**
     * Once the saved quit count reaches this value, shouldOpenThisActivity returns false: counts 0
     * and 1 allow the screen, and 2 hides it.
     */
    private static final int MAX_WALKTHROUGH_DISPLAYS = 2;
    /**
     * Page currently selected in the pager, starting at 0. It is written on each page change,
     * becomes the tag of buttons shown afterwards, and is the page reported when back is pressed.
     */
    private int selectedPageIndex;

    private WalkthroughModel walkthroughModel;


    /**
     * Launches the walkthrough from the given activity; whether it should be shown is decided
     * separately by shouldOpenThisActivity.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), WalkthroughActivity.class);
        activity.startActivity(intent);
    }

    /**
     * True only when the model finds the app updated from an eligible saved version and the
     * walkthrough not yet confirmed, and the user has skipped it fewer than
     * MAX_WALKTHROUGH_DISPLAYS times.
     */
    public static boolean shouldOpenThisActivity(Context context) {
        WalkthroughModel walkthroughModel = new WalkthroughModel();

        return walkthroughModel.isEligibleToSeeWalkthrough(context)
                && getCurrentQuitCount(context) < MAX_WALKTHROUGH_DISPLAYS;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place during the base
        // activity's own setup.
        verifyForLogin = false;
        super.onCreate(savedInstanceState, R.layout.activity_walkthrough);

        walkthroughModel = new WalkthroughModel();

        View buttonBack = this.findViewById(R.id.buttonBack);
        // The layout may not contain a back button; when it does, the button is hidden, because
        // skipping is the way out of this screen.
        if (buttonBack != null) buttonBack.setVisibility(View.GONE);

        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(mSectionsPagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                Logger.log(TAG, String.format("onPageSelected: %d", position));

                // Order matters: selectedPageIndex must be updated first, because
                // changeButtonsBarState tags the buttons it shows with that field.
                handleAnalyticsEvent(position);
                WalkthroughActivity.this.changeButtonsBarState(position);
            }

            private void handleAnalyticsEvent(int position) {
                selectedPageIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Logger.log(TAG, String.format("position: %d, positionOffset: %f, positionOffsetPixels: %d", position, positionOffset, positionOffsetPixels));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Logger.log(TAG, String.format("state: %d", state));
            }
        });

        CirclePageIndicator viewPagerIndicator = ((CirclePageIndicator) findViewById(R.id.viewPagerIndicator));
        viewPagerIndicator.setViewPager(viewPager);

        // The page listener reports only later changes, so the bar for page 0 is set up here
        // explicitly.
        initializeViewPagerStates();

        // Each of these buttons gets its page tag from showView, and onClickHandler reads that tag
        // when the button is clicked.
        setOnClickListener(R.id.buttonNotNow);
        setOnClickListener(R.id.buttonNext);
        setOnClickListener(R.id.buttonHelp);
        setOnClickListener(R.id.buttonUnderstand);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "walkthrough";
    }

    private void initializeViewPagerStates() {
        int firstPagePosition = 0;
        changeButtonsBarState(firstPagePosition);
    }


    /**
     * Adds a scale animation to the view with this id and, when that view is clicked, passes the
     * same id to onClickHandler.
     */
    public void setOnClickListener(final int resId) {
        ViewAnimator viewAnimator = new ViewAnimator(this);
        viewAnimator.addScaleAnimationOnClick(this.findViewById(resId), new Runnable() {
            @Override
            public void run() {
                onClickHandler(resId);
            }
        });
    }

    public void onClickHandler(int id) {
        Logger.log(TAG, String.format(Locale.getDefault(), "onClickHandler: %d", id));

        ViewPager viewPager = (ViewPager) WalkthroughActivity.this.findViewById(R.id.viewPager);
        // The tag is the page index stored by showView when the button was last shown, so the
        // event names the page the button belonged to.
        analyticsEventSender(((int) WalkthroughActivity.this.findViewById(id).getTag()), id);
        switch (id) {

            case R.id.buttonNotNow:
                onWalkthroughQuitCalled();
                break;
            case R.id.buttonNext:
                // Smooth-scrolls one page forward; the next button is hidden on the last page.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                break;
            case R.id.buttonHelp:
                FAQActivity.start(this);
                break;
            case R.id.buttonUnderstand:
                // Marking it seen makes isEligibleToSeeWalkthrough false from now on, and the quit
                // count is left unchanged on this path.
                setWalkthroughAlreadySeen(getApplicationContext());
                finishAndStartMainScreenActivity();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsManager.instance().sendScreenName(getAnalyticsScreenName());
        sendAnalyticsEvent(getAnalyticsScreenName(), "view", getAnalyticsScreenName());
    }

    @Override
    protected void setupOptionsButton() {
        //The walkthrough screen has no options button
    }

    @Override
    protected void onClickBackButton() {
        //The walkthrough has no back button, only the skip button.
    }

    @Override
    public void onBackPressed() {
        // In analyticsEventSender, -1 maps to the back button name and a back action, and the
        // event reports the page held in selectedPageIndex.
        analyticsEventSender(selectedPageIndex, -1);
        super.onBackPressed();

        //The back key behaves like the skip button
        onWalkthroughQuitCalled();
    }

    /**
     * Reads the stored count and saves it plus one; for example, 1 becomes 2, which is enough for
     * shouldOpenThisActivity to stop offering the screen.
     */
    private void onWalkthroughQuitCalled() {
        PreferencesUtil.savePreference(getApplicationContext(),
                R.string.prefkey_walkthrough_quit_count,
                getCurrentQuitCount(getApplicationContext()) + 1);

        finishAndStartMainScreenActivity();
    }


    private void finishAndStartMainScreenActivity() {
        // The bonus is handled before leaving, so both the skip path and the confirm path can
        // award it.
        applyHeartsToRubiesBonus();

        Intent intent = new Intent(this, MainScreenActivity.class);
        startActivity(intent);
        // Passing 0 for both animations turns off the transition between this screen and the main
        // screen.
        overridePendingTransition(0, 0);
        finish();
    }

    private void applyHeartsToRubiesBonus() {
        // Granted only when the app was updated and the already-gained flag is not set. Saving
        // that flag right after the wallet change limits the bonus to one award.
        if (walkthroughModel.userIsAbleToReceiveHeartsToRubiesBonus(getApplicationContext())) {
            int heartsToRubiesBonusRewardValue = this.monetization.getHeartsToRubiesBonusRewardValue();
            WalletManager.instance().apply(WalletType.COIN, heartsToRubiesBonusRewardValue);

            PreferencesUtil.savePreference(getApplicationContext(),
                    R.string.prefkey_hearts_to_rubies_bonus_user_already_gained, true);

            // Runs the SpiadManager sync after the wallet balance has changed.
            SpiadManager.instance().spiadSync();
        }
    }

    /**
     * Changes the button bar based on the current position of the selected page.
     * Necessary because some buttons are visible only on specific pages.
     * @param pagePosition position of the selected page
     */
    private void changeButtonsBarState(int pagePosition) {
        // Page 0 shows not-now and next, pages 1 and 2 show only next, and page 3 shows help and
        // understand. Any other position throws; the adapter supplies positions 0 to 3.
        switch (pagePosition) {

            case 0:
                showView(R.id.buttonNotNow, selectedPageIndex);
                showView(R.id.buttonNext, selectedPageIndex);
                goneView(R.id.buttonHelp);
                goneView(R.id.buttonUnderstand);
                break;

            case 1:
                goneView(R.id.buttonNotNow);
                showView(R.id.buttonNext, selectedPageIndex);
                goneView(R.id.buttonHelp);
                goneView(R.id.buttonUnderstand);
                break;

            case 2:
                goneView(R.id.buttonNotNow);
                showView(R.id.buttonNext, selectedPageIndex);
                goneView(R.id.buttonHelp);
                goneView(R.id.buttonUnderstand);
                break;

            case 3:
                goneView(R.id.buttonNotNow);
                goneView(R.id.buttonNext);
                showView(R.id.buttonHelp, selectedPageIndex);
                showView(R.id.buttonUnderstand, selectedPageIndex);
                break;

            default:
                throw new IllegalArgumentException("The current implementation not supports this page position. Review your logic, please!");
        }

        // The bar container itself is made visible after its buttons have been arranged.
        showView(R.id.linearLayoutBottomButtons);
    }

    private void showView(int resId) {
        this.findViewById(resId).setVisibility(View.VISIBLE);
    }

    /**
     * Besides showing the view, stores the page index as its tag so onClickHandler can read it
     * back.
     */
    private void showView(int resId, int page) {
        this.findViewById(resId).setVisibility(View.VISIBLE);
        this.findViewById(resId).setTag(page);
    }

    private void goneView(int resId) {
        this.findViewById(resId).setVisibility(View.GONE);
    }

    /**
     * Turns a page index into its analytics name; for example, 3 gives Last, and any other index
     * gives an empty name.
     */
    private void analyticsEventSender(int currentPage, int buttonPressed) {
        String pageName;
        switch (currentPage) {
            case 0:
                pageName = "First";
                break;
            case 1:
                pageName = "Second";
                break;
            case 2:
                pageName = "Third";
                break;
            case 3:
                pageName = "Last";
                break;
            default:
                pageName = "";
        }
        analyticsEventSender(pageName, buttonPressed);
    }

    /**
     * Maps the button id to an analytics name with a click action. -1 stands for the back key and
     * switches the action to back, and unknown ids give an empty name.
     */
    private void analyticsEventSender(String pageName, int buttonPressed) {
        String buttonName;
        String action = "click";
        switch (buttonPressed) {
            case R.id.buttonNotNow:
                buttonName = "button.notnow";
                break;
            case R.id.buttonNext:
                buttonName = "button.next";
                break;
            case R.id.buttonHelp:
                buttonName = "button.help";
                break;
            case R.id.buttonUnderstand:
                buttonName = "button.ok";
                break;
            case -1:
                buttonName = "button.back";
                action = "back";
                break;
            default:
                buttonName = "";
        }
        sendAnalyticsEvent(pageName, action, buttonName);
    }


    /**
     * UTILS
     */
    private static int getCurrentQuitCount(Context context) {
        // Defaults to 0 when the preference has never been saved, so a fresh install starts with
        // no skips.
        int currentQuitCount = PreferencesUtil.getIntPreference(
                context,
                R.string.prefkey_walkthrough_quit_count,
                0);

        Logger.log(TAG, "getCurrentQuitCount: " + currentQuitCount);

        return currentQuitCount;
    }

    private static void setWalkthroughAlreadySeen(Context context) {
        // Uses the same key that WalkthroughModel reads to decide whether the walkthrough was
        // already seen.
        PreferencesUtil.savePreference(context,
                R.string.prefkey_walkthrough_already_see,
                true);
    }


    /**
     * Sections of the ViewPager
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Holds the four page descriptions in display order, and the position given by the pager
         * indexes this list directly.
         */
        private List<WalkthroughPage> pageList = new ArrayList<>(4);

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);

            WalkthroughPage page;

            page = new WalkthroughPage(
                    R.color.walkthrough_page_1_bg,
                    R.drawable.icon_walkthrough_page_1_heart_to_ruby,
                    R.string.walkthrough_page_1_text_top,
                    R.string.walkthrough_page_1_text_bottom);
            // Only the first page overrides the white default text colour, using black.
            page.setDefaultTextColorResId(android.R.color.black);
            pageList.add(page);

            pageList.add(new WalkthroughPage(
                    R.color.walkthrough_page_2_bg,
                    R.drawable.icon_walkthrough_page_2_coin_and_cards,
                    R.string.walkthrough_page_2_text_top,
                    R.string.walkthrough_page_2_text_bottom));

            // The third page is the only one built with the extra alert text.
            pageList.add(new WalkthroughPage(
                    R.color.walkthrough_page_3_bg,
                    R.drawable.icon_walkthrough_page_3_ruby_to_coins,
                    R.string.walkthrough_page_3_text_top,
                    R.string.walkthrough_page_3_text_bottom,
                    R.string.walkthrough_page_3_text_bottom_alert));

            pageList.add(new WalkthroughPage(
                    R.color.walkthrough_page_4_bg,
                    R.drawable.icon_walkthrough_page_4_coins,
                    R.string.walkthrough_page_4_text_top,
                    R.string.walkthrough_page_4_text_bottom));
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a fragment that carries this page's description in its arguments.
            return WalkthroughFragment.newInstance(pageList.get(position));
        }

        @Override
        public int getCount() {
            return pageList.size();
        }

        public WalkthroughPage getPage(int position) {
            return pageList.get(position);
        }
    }

}
