/*
 * Runs the store screen, which lists coin or ruby packs in a three-column grid, sells them through
 * BuracoItemsManager, converts rubies to coins and grants coins for a watched rewarded video.
 * onCreate reads the requested store type and match type from the intent. queryStoreItems then
 * shows cached goods at once and refreshes them from itemsManager, and parseItemsAndSetAdapters
 * sorts, filters and hands them to a StoreAdapter. The isRequestedNewWindow flag and
 * ViewAnimator.isAnimationPlaying gate most clicks so that only one purchase, switch, exchange or
 * video runs at a time, and the callback that ends each action clears the flag. Wallet changes are
 * applied with isUpdateHeaderAvailable off so the header can count up after a dialog or animation,
 * and listener, when set, gets success or cancel as these actions or the closing animation end.
 */
package com.galrelio.billing;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.lormeren.analytics.EventSender;
import com.lormeren.analytics.StoreItemsNameConverter;
import com.lormeren.billing.PurchaseData;
import com.lormeren.currency.WalletManager;
import com.lormeren.currency.WalletType;
import com.lormeren.smartlayout.SmartLayout;
import com.lormeren.spiad.SpiadManager;
import com.lormeren.util.DialogMaker;
import com.lormeren.util.Logger;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.animation.ViewAnimator;
import com.galrelio.billing.adapter.StoreAdapter;
import com.galrelio.billing.model.BillingItem;
import com.galrelio.buraco.R;
import com.galrelio.buraco.reward.RewardActivity;
import com.galrelio.buraco.reward.model.RewardItem;
import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.multiplayer.login.LoginManager;
import com.galrelio.player.GalrelioPlayerManager;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Store screen built on BaseMenuActivity; it uses inherited state such as isRequestedNewWindow,
 * isUpdateHeaderAvailable, hasPlayedOnPauseEvent, viewAnimator, monetization and videoAd, and the
 * helpers walletApply, walletExchange, updateWalletHeader and updateMenuHeaderView.
 */
public class StoresActivity extends BaseMenuActivity {

    /**
     * Log tag taken from the class's simple name, so it follows a rename of the class.
     */
    private final String TAG = StoresActivity.class.getSimpleName();

    /**
     * Fetches goods and runs purchases; it is created in setupStore and receives connection
     * results from onConnectionSuccess and onError.
     */
    private BuracoItemsManager itemsManager;
    /**
     * Created lazily on the UI thread the first time parseItemsAndSetAdapters finds goods.
     * switchToCoinsStore and switchToRubiesStore call it without a null check, so they rely on the
     * list having been shown at least once.
     */
    private StoreAdapter storeAdapter;
    /**
     * Selects which goods are shown, COIN or RUBY. It starts as COIN, may be replaced from the
     * intent, and is flipped by the two switch methods before the list is rebuilt.
     */
    private WalletType storeType;
    /**
     * Stays null when the intent has no match_type extra; it is read only to get the match spend
     * value in onExitAnimationFinished.
     */
    private RewardItem.MatchType matchType;

    /**
     * Set when fresh goods arrive while an animation is playing; onEntranceAnimationFinished
     * consumes it and reparses, so a new list never replaces the grid in the middle of an
     * animation.
     */
    private boolean parseItemsAfterAnimation = false;

    /**
     * Optional receiver of conversion success or cancel; every use below checks it for null first.
     */
    protected StoresActivityListener listener;

    /**
     * Outcome callbacks stored by showVideoAd and run by onActivityResult according to the video
     * result code; each stays null until the first video request.
     */
    private Runnable onRewardedVideoAdRewarded;
    private Runnable onRewardedVideoAdCancel;
    private Runnable onRewardedWillNotShow;

    /**
     * The order matters here: setupStore must set storeType and create itemsManager before
     * setupButtons picks the visible tab and before queryStoreItems filters and fetches goods.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_store);
        // Requests a full-screen window, so the status bar is hidden while the store is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setupStore();
        setupButtons();
        setupViews();
        Logger.logDebug(TAG, "FEATURE_BILLING", "onCreate()", "queryStoreItems()");
        queryStoreItems();
    }

    /**
     * Defaults to the coin store. The store_type and match_type extras are fetched as plain
     * objects and cast, so a caller must put a WalletType and a RewardItem.MatchType under those
     * keys; any other type makes the cast throw ClassCastException.
     */
    protected void setupStore() {
        itemsManager = new BuracoItemsManager();
        storeType = WalletType.COIN;

        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("store_type")) {
                storeType = (WalletType) getIntent().getExtras().get("store_type");
            }

            if (getIntent().getExtras().containsKey("match_type")) {
                matchType = (RewardItem.MatchType) getIntent().getExtras().get("match_type");
            }
        }

        // Reports which item list was opened; a store type other than COIN or RUBY sends nothing.
        if (WalletType.COIN == storeType) {
            EventSender.getInstance(getApplicationContext()).sendViewItemListEvent("coins");
        } else if (WalletType.RUBY == storeType) {
            EventSender.getInstance(getApplicationContext()).sendViewItemListEvent("gems");
        }
    }

    /**
     * Cancels pending work in itemsManager and LoginManager and closes any open DialogMaker dialog
     * when the screen is torn down. itemsManager is null-checked in case setupStore never ran.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (itemsManager != null) {
            itemsManager.cancelPending();
        }
        LoginManager.instance().cancelPending();
        DialogMaker.close();
    }

    /**
     * Clears the busy flag each time the screen becomes visible again, for example after coming
     * back from the reward video screen, so the buttons respond again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isRequestedNewWindow = false;
    }

    /**
     * Reports the screen view, syncs SpiadManager and rechecks the exchange button, because the
     * ruby balance may have changed while the screen was away. The empty string is the category
     * used if the button gets disabled here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.instance().sendScreenName(getAnalyticsScreenName());
        AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "view", getAnalyticsScreenName());
        SpiadManager.instance().spiadSync();
        updateExchangeButtonState("");
    }

    /**
     * Records in the inherited flag that the pause event has happened.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hasPlayedOnPauseEvent = true;
    }

    /**
     * Finishes directly, without the header refresh that close() performs, and only when no window
     * request or animation is in progress. The flag is set first so that repeated back presses
     * cannot send the back event twice.
     */
    @Override
    protected void onClickBackButton() {
        if (!isFinishing() && !isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
            isRequestedNewWindow = true;
            AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "back", "button.cancel");
            if (!isFinishing()) finish();
        }
    }

    /**
     * Converts the grid's column width and spacings through SmartLayout using the display metrics
     * and fixes the grid at three columns. It then wires the back button to close() and the two
     * tab action layouts to the store switches.
     */
    protected void setupViews(){

        GridView gridView = findViewById(R.id.gridView);

        if(gridView != null) {
            gridView.setColumnWidth( (int) SmartLayout.convertSizeValue(getResources().getDisplayMetrics(), 214));
            gridView.setHorizontalSpacing((int) SmartLayout.convertSizeValue(getResources().getDisplayMetrics(), 16));
            gridView.setVerticalSpacing((int) SmartLayout.convertSizeValue(getResources().getDisplayMetrics(), 20));
            gridView.setNumColumns(3);
        }

        ImageButton buttonBack = findViewById(R.id.buttonBack);
        viewAnimator.addScaleAnimationOnClick(buttonBack, new Runnable() {
            @Override
            public void run() {
                close();
            }
        });

        View coinsActionLayout = findViewById(R.id.coinsActionLinearLayout);
        viewAnimator.addScaleAnimationOnClick(coinsActionLayout, new Runnable() {
            @Override
            public void run() {
                switchToCoinsStore();
            }
        });

        View rubiesActionLayout = findViewById(R.id.rubiesActionLinearLayout);
        viewAnimator.addScaleAnimationOnClick(rubiesActionLayout, new Runnable() {
            @Override
            public void run() {
                switchToRubiesStore();
            }
        });
    }

    /**
     * Ignored when the coin store is already showing or while busy. Otherwise it sets the busy
     * flag, records the click, flips storeType and the tabs, and starts the adapter's exit
     * animation. onExitAnimationFinished, when called with reEnter true, rebuilds the list for the
     * new storeType, and the end of the entrance animation clears the busy flag.
     */
    private void switchToCoinsStore(){

        if(storeType != WalletType.COIN && !isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {

            isRequestedNewWindow = true;
            AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(),
                    "click",
                    "button.coinsnew");

            EventSender.getInstance(getApplicationContext()).sendViewItemListEvent("coins");

            // storeType must change before the list is rebuilt, because parseItemsAndSetAdapters
            // filters the goods by it.
            storeType = WalletType.COIN;
            setupButtons();
            storeAdapter.animateAllItemsScaleDownFadeOff(true);
        }
    }

    /**
     * Mirror of switchToCoinsStore for rubies; both analytics events use the gems labels.
     */
    private void switchToRubiesStore(){

        if(storeType != WalletType.RUBY && !isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
            isRequestedNewWindow = true;
            AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(),
                    "click",
                    "button.gems");

            EventSender.getInstance(getApplicationContext()).sendViewItemListEvent("gems");

            storeType = WalletType.RUBY;
            setupButtons();
            storeAdapter.animateAllItemsScaleDownFadeOff(true);
        }
    }

    /**
     * Acts only when the state changes. With zero rubies, an enabled exchange button is disabled,
     * dimmed to half alpha, and two events are sent, the first under category. With a positive
     * balance, a disabled button is enabled again at full alpha. Repeated calls in the same state
     * do nothing, so the events are sent once per transition. A negative balance matches neither
     * branch.
     */
    private void updateExchangeButtonState(String category){
        LinearLayout linearLayoutConversion = findViewById(R.id.linearLayoutConversion);
        Button buttonConvertion = findViewById(R.id.convertionButton);

        if(WalletManager.instance().getValue(WalletType.RUBY) == 0
                && buttonConvertion != null
                && buttonConvertion.isEnabled()) {
            AnalyticsManager.instance().sendEvent(category, "disabled", "button.changeGems");
            AnalyticsManager.instance().sendEvent("noGems", "empty", "noGems");
            buttonConvertion.setEnabled(false);
            if (linearLayoutConversion != null) {
                linearLayoutConversion.setAlpha(0.5f);
            }
        } else if(WalletManager.instance().getValue(WalletType.RUBY) > 0
                && buttonConvertion != null
                && !buttonConvertion.isEnabled()){
            buttonConvertion.setEnabled(true);

            if(linearLayoutConversion != null){
                linearLayoutConversion.setAlpha(1f);
            }
        }

    }

    /**
     * Called from onCreate and again on each store switch, so it reorders the tab views for the
     * current storeType and attaches the click handlers again every time.
     */
    protected void setupButtons(){
        Button buttonConvertion = findViewById(R.id.convertionButton);
        View coinsLinearLayout = findViewById(R.id.coinsLinearLayout);
        View rubiesLinearLayout = findViewById(R.id.rubiesLinearLayout);
        View linearLayoutContainer = findViewById(R.id.linearLayoutContainer);

        TextView storeCoinsTitleTextView = findViewById(R.id.storeCoinsTitleTextView);
        TextView storeRubyTitleTextView = findViewById(R.id.storeRubyTitleTextView);

        // The bringToFront order leaves the selected tab's layout on top, the shared container
        // beneath it and the other tab at the back.
        if(storeType == WalletType.RUBY && coinsLinearLayout != null
                && linearLayoutContainer != null && rubiesLinearLayout != null){

            coinsLinearLayout.bringToFront();
            linearLayoutContainer.bringToFront();
            rubiesLinearLayout.bringToFront();

            // Fades from the coins title to the ruby title; the COIN branch fades the other way.
            viewAnimator.startAnimationFadeFromTo(storeCoinsTitleTextView, storeRubyTitleTextView, 0, 500, null);
        } else if(storeType == WalletType.COIN && rubiesLinearLayout != null
                && linearLayoutContainer != null && coinsLinearLayout != null){

            rubiesLinearLayout.bringToFront();
            linearLayoutContainer.bringToFront();
            coinsLinearLayout.bringToFront();

            viewAnimator.startAnimationFadeFromTo(storeRubyTitleTextView, storeCoinsTitleTextView, 0, 500, null);

        }

        // The exchange button converts rubies to coins whichever tab is showing.
        if(buttonConvertion != null){
                viewAnimator.addScaleAnimationOnClick(buttonConvertion, new Runnable() {
                @Override
                public void run() {
                   exchangeRubyToCoins();
                }
            });
        }

        Button rewardedVideoButton = findViewById(R.id.rewardedVideoButton);

        if(rewardedVideoButton != null){
            String watchVideoAndGainCoinsLabel = getString(R.string.store_watch_video_and_gain_coins);
            // Fills the label's format placeholder with the number of coins a rewarded video
            // grants, formatted for the default locale.
            rewardedVideoButton.setText(String.format(Locale.getDefault(), watchVideoAndGainCoinsLabel, monetization.getRewardedVideoValue()));

            viewAnimator.addScaleAnimationOnClick(rewardedVideoButton, new Runnable() {
                @Override
                public void run() {
                    // The category is built from the open tab, Coins or Gems, and the same
                    // category is passed on to every later video event.
                    if(!isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
                        isRequestedNewWindow = true;
                        String type = (storeType == WalletType.COIN) ? "Coins" : "Gems";
                        String category = getAnalyticsScreenName(type);
                        AnalyticsManager.instance().sendEvent(category,
                                "click",
                                "button.gaincoins");
                        StoresActivity.this.showVideo(category);
                    }
                }
            });
        }

        // When present, the coin and ruby containers act as extra tab switches that lead to the
        // same switch methods.
        if(linearLayoutCoinsContainer != null){
            viewAnimator.addScaleAnimationOnClick(linearLayoutCoinsContainer, new Runnable() {
                @Override
                public void run() {
                    switchToCoinsStore();
                }
            });
        }

        if(linearLayoutRubiesContainer != null){
            viewAnimator.addScaleAnimationOnClick(linearLayoutRubiesContainer, new Runnable() {
                @Override
                public void run() {
                    switchToRubiesStore();
                }
            });
        }

    }

    /**
     * Builds a temporary BillingItem from inline JSON whose value is the coin price of one ruby
     * and whose type is coins, with id -1 and no store product. buyCoinsWithRubies can then treat
     * the exchange like a pack bought for one ruby.
     */
    private void exchangeRubyToCoins() {
        if (!isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
            isRequestedNewWindow = true;
            try {
                BillingItem rubiesInCoins = new BillingItem("{" +
                        "\"active\":\"true\"," +
                        "\"application\":\"BURACO_REAL_ANDROID\"," +
                        "\"bonusValue\":\"0\"," +
                        "\"discount\":\"0\"," +
                        "\"id\":\"-1\"," +
                        "\"storeId\":\"\"," +
                        "\"storeProductId\":\"none\"," +
                        "\"value\":\"" + monetization.getOneRubyValueWithCoins() + "\"," +
                        "\"virtualGoodType\":\"BURACO_COIN\"" +
                        "}");
                buyCoinsWithRubies(rubiesInCoins);
            } catch (JSONException e) {
                e.printStackTrace();
                isRequestedNewWindow = false;
            }
        }
    }

    /**
     * Shows cached goods at once, then refreshes them in the background, with a loading dialog
     * only when there is no cache. updateList is true for a missing or non-empty cache and is
     * passed as the animate flag, so a cached non-empty list enters with animation and an empty
     * one does not. With no cache, parseItemsAndSetAdapters returns early and the fetch fills the
     * grid.
     */
    protected void queryStoreItems() {
        Logger.logDebug(TAG, "FEATURE_BILLING", "queryStoreItems(): ", "Loading store items.");

        final List<BillingItem> list = BuracoItemsManager.getStoreGoods();
        boolean showLoading = (list == null);

        if (showLoading) {
            DialogMaker.showSimpleLoading(this, false, null);
        }

        boolean updateList = (BuracoItemsManager.getStoreGoods() == null || BuracoItemsManager.getStoreGoods().size() > 0);
        parseItemsAndSetAdapters(updateList);

        // On success the grid is rebuilt without entrance animation. While an animation is playing
        // the rebuild is deferred through parseItemsAfterAnimation instead, and the deferral is
        // set only for a non-empty result.
        itemsManager.fetchAvailableItems(new BuracoItemsManager.BuracoItemsFetchListener() {
            @Override
            public void onItemsFetchSuccess(List<BillingItem> item) {
                DialogMaker.closeProgressDialog();
                Logger.logDebug(TAG, "FEATURE_BILLING", "queryStoreItems(): ", "onItemsFetchSuccess: List<BillingItem> - "+item.toString() );
                if (ViewAnimator.isAnimationPlaying){
                    parseItemsAfterAnimation = item != null && item.size() > 0;
                } else {
                    parseItemsAndSetAdapters(false);
                }
            }

            // Failures stay silent when goods are already cached. Otherwise the error dialog's
            // close action leaves the store and its OK button retries queryStoreItems from the
            // start.
            @Override
            public void onItemsFetchFailed() {
                Logger.logDebug(TAG, "FEATURE_BILLING", "queryStoreItems(): ", "onItemsFetchFailed" );
                DialogMaker.closeProgressDialog();
                // Only displays the error dialog if there are no goods set.
                if(BuracoItemsManager.getStoreGoods() == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HashMap<Object, Object> complexInfoMap = new HashMap<>();
                            complexInfoMap.put(DialogMaker.Values.TITLE, R.string.store_dialog_error_loading_products_title);
                            complexInfoMap.put(DialogMaker.Values.TEXT_INFO, R.string.store_dialog_error_loading_products_message);
                            complexInfoMap.put(DialogMaker.Values.BUTTON_CLOSE_ACTION, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    close();
                                }
                            });
                            complexInfoMap.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, com.lormeren.social.R.string.ok);
                            complexInfoMap.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    queryStoreItems();
                                }
                            });
                            DialogMaker.showComplexInfoDialogWithIcon(StoresActivity.this, complexInfoMap);
                        }
                    });
                }
            }

            // A login failure with no cached goods shows a login error, and dismissing that dialog
            // in any way closes the store.
            @Override
            public void onGoogleLoginFailed(int error) {
                Logger.logDebug(TAG, "FEATURE_BILLING", "queryStoreItems(): ", "onGoogleLoginFailed - errorCode: "+error );
                DialogMaker.closeProgressDialog();
                // Only displays the error dialog if there are no goods set.
                if(BuracoItemsManager.getStoreGoods() == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HashMap<Object, Object> complexInfoMap = new HashMap<>();
                            complexInfoMap.put(DialogMaker.Values.TITLE, R.string.error);
                            complexInfoMap.put(DialogMaker.Values.TEXT_INFO, R.string.login_error);
                            complexInfoMap.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, com.lormeren.social.R.string.ok);
                            complexInfoMap.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    close();
                                }
                            });
                            DialogMaker.showComplexInfoDialogWithIcon(StoresActivity.this, complexInfoMap);
                        }
                    });
                }
            }

        });

    }

    /**
     * Reads the current goods, sorts them by numeric value from highest to lowest, keeps only
     * those that match storeType, and shows them. For values 100, 2000 and 500 the order becomes
     * 2000, 500, 100. It returns without touching the grid when there are no goods yet. Adapter
     * work is posted to the UI thread, so the method can be called from fetch callbacks.
     */
    private void parseItemsAndSetAdapters(final boolean sholdAnimate){
        //Get all the available items
        final List<BillingItem> items = BuracoItemsManager.getStoreGoods();

        if(items == null) return;

        //Order by value in descending order
        BillingItem[] billingItemsArray = items.toArray(new BillingItem[items.size()]);
        Arrays.sort(billingItemsArray, new Comparator<BillingItem>() {
            @Override
            public int compare(BillingItem object1, BillingItem object2) {

                // Values are numeric strings; Integer.valueOf throws NumberFormatException for
                // anything else, and that exception would escape the sort.
                int integerValue1 = Integer.valueOf(object1.getValue());
                int integerValue2 = Integer.valueOf(object2.getValue());

                // Returns 1 when the first value is smaller, which places larger values first.
                return integerValue1 < integerValue2 ? 1 : (integerValue1 == integerValue2 ? 0 : -1);
            }
        });

        // The list read above is emptied and refilled with the filtered items in sorted order, so
        // the result depends on storeType at the time of the call.
        items.clear();

        //Only adds to the list items that match the current store type
        for(BillingItem item : billingItemsArray){

            // Goods are matched by their virtualGoodType string: BURACO_RUBY for the ruby store
            // and BURACO_COIN for the coin store.
            if((storeType == WalletType.RUBY && item.getVirtualGoodType().equals("BURACO_RUBY"))
                    || (storeType == WalletType.COIN && item.getVirtualGoodType().equals("BURACO_COIN"))){

                    items.add(item);
            }
        }

        // The adapter and its listener are made only once; later calls only repopulate it.
        if(storeAdapter == null) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Setup the adapter
                    storeAdapter = new StoreAdapter(StoresActivity.this);
                    storeAdapter.setListener(new StoreAdapter.StoreItemBuyListener() {

                        // Sends an event labelled with the pack value, for example
                        // button.buycoins500, then starts the purchase only when there is
                        // internet. Without internet the busy flag is released before the
                        // no-internet dialog, so the player can try again.
                        @Override
                        public void onClickBuyWithMoney(final BillingItem item) {
                            if (!isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
                                isRequestedNewWindow = true;
                                String buttonType = (storeType == WalletType.COIN) ? "button.buycoins" + item.getValue() : "button.buygems" + item.getValue();
                                String type = (storeType == WalletType.COIN) ? "Coins" : "Gems";
                                String category = getAnalyticsScreenName(type);
                                AnalyticsManager.instance().sendEvent(category,
                                        "click",
                                        buttonType);
                                if (isInternetAvailable(StoresActivity.this)) {
                                    buyItemWithGoogle(item);
                                } else {
                                    isRequestedNewWindow = false;
                                    StoresActivity.this.showHasNoInternetDialog(true, null);
                                }
                            }
                        }

                        // A store switch releases its busy flag here, and goods that arrived
                        // during the animation are shown here.
                        @Override
                        public void onEntranceAnimationFinished() {
                            isRequestedNewWindow = false;

                            if(parseItemsAfterAnimation){
                                parseItemsAfterAnimation = false;
                                parseItemsAndSetAdapters(false);
                            }
                        }

                        // With reEnter, the list is rebuilt for the new storeType with entrance
                        // animation. Otherwise the store is closing: listener gets cancel if the
                        // coin balance is below the spend value for matchType, success if not, and
                        // then the activity finishes.
                        @Override
                        public void onExitAnimationFinished(boolean reEnter) {
                            String type = (storeType == WalletType.COIN) ? "Coins" : "Gems";
                            String category = getAnalyticsScreenName(type);
                            AnalyticsManager.instance().sendEvent(category, "view", category);
                            if(reEnter){
                                parseItemsAndSetAdapters(true);
                            } else {

                                if(listener != null){
                                    if(WalletManager.instance().getValue(WalletType.COIN) < monetization.getMatchSpendValue(matchType)){
                                        listener.onWalletConversionCancel();
                                    } else {
                                        listener.onWalletConversionSuccess();
                                    }
                                }

                                if(!isFinishing()) finish();
                            }
                        }
                    });

                    // Runs inside the same UI-thread task that created the adapter, so
                    // setupAdapter never sees a null storeAdapter.
                    setupAdapter(items, sholdAnimate);

                }
            });

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Populate the adapter
                    setupAdapter(items, sholdAnimate);
                }
            });
        }
    }

    /**
     * Replaces the adapter's contents, reattaches it to the grid and closes any loading dialog. It
     * must run on the UI thread after storeAdapter exists. With no items, the busy flag is
     * released here instead of waiting for onEntranceAnimationFinished.
     */
    protected void setupAdapter(List<BillingItem> items, boolean sholdAnimate){
        storeAdapter.setShouldAnimateEntrance(sholdAnimate);

        storeAdapter.clear();
        storeAdapter.addAll(items);

        if (items.size() == 0) {
            isRequestedNewWindow = false;
        }

        GridView gridView = findViewById(R.id.gridView);
        // The adapter is set again each time so the grid redraws from the new contents.
        gridView.setAdapter(storeAdapter);

        DialogMaker.closeProgressDialog();
    }

    /**
     * The wallet has already been credited when this dialog opens, so on dismiss the header
     * counter runs from the old balance up to the new one. Example: after a 500-coin pack, with
     * 1500 coins now in the wallet, the count runs from 1000 to 1500 over 800 ms, and then
     * listener is told of success.
     */
    private void showDialogForBuySuccess(final BillingItem item){

        StoresActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final HashMap<Object, Object> complexInfoMap = new HashMap<>();

                complexInfoMap.put(DialogMaker.Values.TITLE, R.string.dialog_title_buy_succeed);
                complexInfoMap.put(DialogMaker.Values.DRAWABLE, (item.getVirtualGoodType().equals("BURACO_RUBY")? R.drawable.icon_ruby : R.drawable.icon_coin));
                complexInfoMap.put(DialogMaker.Values.ICON_EXTRA, R.drawable.icon_ok);
                complexInfoMap.put(DialogMaker.Values.TEXT_ICON, item.getValue());
                complexInfoMap.put(DialogMaker.Values.TEXT_INFO, R.string.success_buying);
                complexInfoMap.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_continue);
                complexInfoMap.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Turns header updates back on; onPurchaseSuccess switched them off before
                        // crediting the wallet.
                        isUpdateHeaderAvailable = true;

                        int maxIterationsAnimateValues = Integer.valueOf(item.getValue());
                        TextView textView;
                        int value;

                        if(item.getVirtualGoodType().equals("BURACO_RUBY")){

                            textView = findViewById(R.id.textViewValueRubies);
                            value = WalletManager.instance().getValue(WalletType.RUBY);
                        }
                        else {
                            textView = findViewById(R.id.textViewValueCoins);
                            value = WalletManager.instance().getValue(WalletType.COIN);
                        }

                        // initialValue is the balance before the purchase; finalValue works out to
                        // the current balance.
                        final int initialValue = value - maxIterationsAnimateValues;
                        final int finalValue = initialValue + maxIterationsAnimateValues;

                        // A ruby purchase may lift the balance from zero, so the exchange button
                        // state is checked again.
                        updateExchangeButtonState("");

                        viewAnimator.startAnimationNumberIncrease(textView, initialValue, finalValue, 800L, new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null){
                                    listener.onWalletConversionSuccess();
                                }

                            }
                        });
                    }
                });

                DialogMaker.showComplexInfoDialogWithIcon(StoresActivity.this,complexInfoMap);
            }
        });
    }

    /**
     * The analytics label follows the open tab, while the dialog icon follows the item's own type.
     */
    private void showDialogForBuyInvalid(final BillingItem item){
        StoresActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String type = (storeType == WalletType.COIN) ? "Coins" : "Gems";
                String category = getAnalyticsScreenName(type);
                AnalyticsManager.instance().sendEvent(category, "view", "storeInvalidPurchase" + ((storeType == WalletType.COIN) ? "Coins" : "Gems"));

                final HashMap<Object, Object> complexInfoMap = new HashMap<>();
                complexInfoMap.put(DialogMaker.Values.TITLE, R.string.dialog_title_buy_canceled);
                complexInfoMap.put(DialogMaker.Values.DRAWABLE, (item.getVirtualGoodType().equals("BURACO_RUBY")) ? R.drawable.icon_ruby : R.drawable.icon_coin);
                complexInfoMap.put(DialogMaker.Values.ICON_EXTRA, R.drawable.icon_no);
                complexInfoMap.put(DialogMaker.Values.TEXT_INFO, R.string.dialog_title_buy_invalid_info);
                complexInfoMap.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_continue);
                DialogMaker.showComplexInfoDialogWithIcon(StoresActivity.this,complexInfoMap);
            }
        });
    }

    /**
     * Shared by the canceled, failed and consume-failed purchase results; only the analytics label
     * says cancelled, and the dialog does not close the store.
     */
    private void showDialogForBuyCanceled(final BillingItem item){

        StoresActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String type = (storeType == WalletType.COIN) ? "Coins" : "Gems";
                String category = getAnalyticsScreenName(type);
                AnalyticsManager.instance().sendEvent(category, "view", "storeCancelledPurchase" + ((storeType == WalletType.COIN) ? "Coins" : "Gems"));

                final HashMap<Object, Object> complexInfoMap = new HashMap<>();
                complexInfoMap.put(DialogMaker.Values.TITLE, R.string.dialog_title_buy_canceled);
                complexInfoMap.put(DialogMaker.Values.DRAWABLE, (item.getVirtualGoodType().equals("BURACO_RUBY"))? R.drawable.icon_ruby : R.drawable.icon_coin);
                complexInfoMap.put(DialogMaker.Values.ICON_EXTRA, R.drawable.icon_no);
                complexInfoMap.put(DialogMaker.Values.TEXT_INFO, R.string.dialog_title_buy_canceled_info);
                complexInfoMap.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_continue);
                DialogMaker.showComplexInfoDialogWithIcon(StoresActivity.this,complexInfoMap);
            }
        });

    }

    /**
     * Spends rubies for the coins in item. The ruby cost is the item's coin value divided by the
     * coins per ruby, using integer division. For the item built by exchangeRubyToCoins this is
     * one ruby, for example 100 coins at 100 per ruby. With enough rubies the wallet changes at
     * once with header updates off, and the end of the exchange animation restores the header,
     * rechecks the button, releases the busy flag and notifies listener. Otherwise
     * closeRequestedWindow is called.
     */
    private void buyCoinsWithRubies(final BillingItem item){
        String type = (storeType == WalletType.COIN) ? "Coins" : "Gems";
        final String category = getAnalyticsScreenName(type);
        AnalyticsManager.instance().sendEvent(category,
                "click",
                "button.changeGems");

        final Integer coinsValue = Integer.valueOf(item.getValue());
        final Integer finalValue = coinsValue / monetization.getOneRubyValueWithCoins();

        if (WalletManager.instance().getValue(WalletType.RUBY) >= finalValue) {

            StoresActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnalyticsManager.instance().sendEvent(category, "converted", "button.changeGems", coinsValue.intValue());
                    isUpdateHeaderAvailable = false;
                    // walletExchange receives the rubies as a negative amount and the coins as a
                    // positive one.
                    walletExchange(-finalValue, coinsValue);

                    // The busy flag stays set until this animation ends, which blocks other
                    // actions during the exchange.
                    viewAnimator.startAnimationExchangeRubyToCoins(new Runnable() {
                        @Override
                        public void run() {
                            isRequestedNewWindow = false;
                            isUpdateHeaderAvailable = true;
                            updateWalletHeader();
                            updateExchangeButtonState(category);
                            if(listener != null){
                                listener.onWalletConversionSuccess();
                            }
                        }
                    });

                }
            });

        }else{
            closeRequestedWindow();
        }

    }

    /**
     * Starts a store purchase for item under the player's id, with a loading dialog showing, after
     * installing a listener for this item. Every result closes the loading dialog, sends an
     * analytics event whose label ends in the pack value, for example buycoins.success500, and
     * releases the busy flag. The view-item event is sent right after the purchase is started.
     */
    private void buyItemWithGoogle(final BillingItem item){

        DialogMaker.showSimpleLoading(this, false, null);

        itemsManager.setListener(new BuracoItemsManager.BuracoItemPurchaseListener() {
            @Override
            public void onPurchaseSuccess() {
                sendPurchaseSuccessEvent(item);

                DialogMaker.closeProgressDialog();
                String eventName = (storeType == WalletType.COIN) ? "buycoins.success" : "buygems.success";
                String type = (storeType == WalletType.COIN) ? "Coins" : "Gems";
                String category = getAnalyticsScreenName(type);
                AnalyticsManager.instance().sendEvent(category, "success", eventName + item.getValue());
                // Header updates are paused before the wallet is credited, so dismissing the
                // success dialog can animate the change.
                isUpdateHeaderAvailable = false;

                // The credit goes to the wallet named by the item's type; an item of any other
                // type is reported as a success but credits nothing.
                if (item.getVirtualGoodType().equals("BURACO_COIN")) {
                    walletApply(WalletType.COIN, Integer.parseInt(item.getValue()));
                } else if (item.getVirtualGoodType().equals("BURACO_RUBY")) {
                    walletApply(WalletType.RUBY, Integer.parseInt(item.getValue()));
                }

                showDialogForBuySuccess(item);
                isRequestedNewWindow = false;
            }

            @Override
            public void onPurchaseCanceled() {
                sendPurchaseErrorEvent(item);
                DialogMaker.closeProgressDialog();
                String eventName = (storeType == WalletType.COIN) ? "buycoins.canceled" : "buygems.canceled";
                String type = (storeType == WalletType.COIN) ? "Coins" : "Gems";
                String category = getAnalyticsScreenName(type);
                AnalyticsManager.instance().sendEvent(category,
                        "canceled",
                        eventName + item.getValue());

                showDialogForBuyCanceled(item);
                isRequestedNewWindow = false;
            }

            @Override
            public void onPurchaseInvalid() {
                sendPurchaseInvalidEvent(item);
                DialogMaker.closeProgressDialog();
                String eventName = (storeType == WalletType.COIN) ? "buycoins.invalid" : "buygems.invalid";
                String type = (storeType == WalletType.COIN) ? "Coins" : "Gems";
                String category = getAnalyticsScreenName(type);
                AnalyticsManager.instance().sendEvent(category,
                        "invalid",
                        eventName + item.getValue());

                showDialogForBuyInvalid(item);
                isRequestedNewWindow = false;
            }

            @Override
            public void onPurchaseFailed() {
                sendPurchaseErrorEvent(item);
                DialogMaker.closeProgressDialog();
                String eventName = (storeType == WalletType.COIN) ? "buycoins.failed" : "buygems.failed";
                String type = (storeType == WalletType.COIN) ? "Coins" : "Gems";
                String category = getAnalyticsScreenName(type);
                AnalyticsManager.instance().sendEvent(category,
                        "failed",
                        eventName + item.getValue());

                // A failed purchase reuses the canceled dialog.
                showDialogForBuyCanceled(item);
                isRequestedNewWindow = false;
            }

            // The item is not credited in this callback; it sends the error event and shows the
            // canceled dialog.
            @Override
            public void onPurchaseConsumeFailed(PurchaseData purchaseData) {
                sendPurchaseErrorEvent(item);
                DialogMaker.closeProgressDialog();
                String eventName = (storeType == WalletType.COIN) ? "buycoins.failed" : "buygems.failed";
                String type = (storeType == WalletType.COIN) ? "Coins" : "Gems";
                String category = getAnalyticsScreenName(type);
                AnalyticsManager.instance().sendEvent(category,
                        "failed",
                        eventName + item.getValue());

                showDialogForBuyCanceled(item);
                isRequestedNewWindow = false;
            }

            // The busy flag is released before the check, so the store stays usable even when no
            // dialog appears. The login error dialog shows only when no goods are cached, and it
            // closes the store when dismissed.
            @Override
            public void onGoogleLoginFailed(final int errorCode) {
                sendPurchaseErrorEvent(item);
                DialogMaker.closeProgressDialog();
                isRequestedNewWindow = false;

                // Only displays the error dialog if there are no goods set.
                if(BuracoItemsManager.getStoreGoods() == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HashMap<Object, Object> complexInfoMap = new HashMap<>();
                            complexInfoMap.put(DialogMaker.Values.TITLE, R.string.error);
                            complexInfoMap.put(DialogMaker.Values.TEXT_INFO, R.string.login_error);
                            complexInfoMap.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, com.lormeren.social.R.string.ok);
                            complexInfoMap.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    close();
                                }
                            });
                            DialogMaker.showComplexInfoDialogWithIcon(StoresActivity.this, complexInfoMap);
                        }
                    });
                }
            }

        });
        itemsManager.purchaseItem(this, item, GalrelioPlayerManager.getPlayerId(this));

        sendViewItemEvent(item);
    }

    /**
     * Converts the price from micro-units to currency units, for example 1990000 micros becomes
     * 1.99, and sends it with the item id, product id, type, currency and pack size. Any
     * exception, such as missing product info or a non-numeric value, is logged to Crashlytics so
     * it does not break the purchase flow.
     */
    private void sendViewItemEvent(BillingItem item) {
        try {
            double value = Double.valueOf(item.getProductInfo().getPriceAmountMicros().intValue()) / 1000000D;
            EventSender.getInstance(getApplicationContext()).sendViewItemEvent(item.getId(),
                    item.getStoreProductId(),
                    item.getVirtualGoodType(),
                    item.getProductInfo().getPriceCurrencyCode(),
                    value, Long.parseLong(item.getValue()));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Uses the same price conversion as sendViewItemEvent, but first maps the product id to its
     * analytics name through StoreItemsNameConverter.
     */
    private void sendPurchaseSuccessEvent(BillingItem item) {
        try {
            double value = Double.valueOf(item.getProductInfo().getPriceAmountMicros().intValue()) / 1000000D;
            String productNameInFirebase = item.getStoreProductId();
            productNameInFirebase = new StoreItemsNameConverter().getFirebaseName(productNameInFirebase);
            EventSender.getInstance(getApplicationContext()).sendOnPurchaseSuccessEvent(item.getId(),
                    productNameInFirebase,
                    item.getVirtualGoodType(),
                    item.getProductInfo().getPriceCurrencyCode(),
                    value, Long.parseLong(item.getValue()));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Used for canceled, failed, consume-failed and login-failed purchases; errors while building
     * the event are only logged.
     */
    private void sendPurchaseErrorEvent(BillingItem item) {
        try {
            double value = Double.valueOf(item.getProductInfo().getPriceAmountMicros().intValue()) / 1000000D;
            EventSender.getInstance(getApplicationContext()).sendOnPurchaseErrorEvent(item.getId(),
                    item.getStoreProductId(),
                    item.getVirtualGoodType(),
                    item.getProductInfo().getPriceCurrencyCode(),
                    value, Long.parseLong(item.getValue()));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Reports an invalid purchase with the same fields and price conversion as the other purchase
     * events.
     */
    private void sendPurchaseInvalidEvent(BillingItem item) {
        try {
            double value = Double.valueOf(item.getProductInfo().getPriceAmountMicros().intValue()) / 1000000D;
            EventSender.getInstance(getApplicationContext()).sendOnPurchaseInvalidEvent(item.getId(),
                    item.getStoreProductId(),
                    item.getVirtualGoodType(),
                    item.getProductInfo().getPriceCurrencyCode(),
                    value, Long.parseLong(item.getValue()));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Ignored while an animation is playing. It refreshes the menu header first and finishes, with
     * no exit transition, only in that refresh's callback. Unlike the other actions, it neither
     * checks nor sets isRequestedNewWindow.
     */
    private void close() {
        if (!ViewAnimator.isAnimationPlaying) {
            AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "back", "button.cancel");
            // Update menu header and close store.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StoresActivity.this.updateMenuHeaderView(new Runnable() {
                        @Override
                        public void run() {
                            StoresActivity.this.overridePendingTransition(0, 0);
                            finish();
                        }
                    });
                }
            });
        }
    }

    /**
     * When idle, back goes through onClickBackButton and super is skipped, so the default back
     * handling does not also run. While a window request is pending, every key is swallowed. While
     * only an animation plays, back and the other keys fall through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(!(isRequestedNewWindow || ViewAnimator.isAnimationPlaying) && keyCode == KeyEvent.KEYCODE_BACK){
            onClickBackButton();
            return false;
        }

        if(isRequestedNewWindow) return false;

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores the three outcome callbacks for onActivityResult, then opens RewardActivity on the UI
     * thread when a rewarded video is ready. If none is ready, a failure event is sent and the
     * no-video dialog is shown directly, and none of the stored callbacks, willNotShow included,
     * run in that case.
     */
    protected void showVideoAd(String category , Runnable canceled, Runnable rewarded , Runnable willNotShow){
        this.onRewardedVideoAdRewarded = rewarded;
        this.onRewardedVideoAdCancel = canceled;
        this.onRewardedWillNotShow = willNotShow;

        final String analyticsCategory = category;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(videoAd != null && videoAd.isRewardedVideoAvailable()){
                    RewardActivity.showActivityForResult(StoresActivity.this, videoAd);
                } else {
                    AnalyticsManager.instance().sendEvent(analyticsCategory, "reward", "gaincoin.failed");
                    showNoVideosAvailableDialog();
                }
            }
        });
    }

    /**
     * Supplies the three outcomes in the order canceled, rewarded, will-not-show. The rewarded
     * path pauses header updates, credits the video's coin value and opens the feedback dialog,
     * whose animation later restores the header.
     */
    protected void showVideo(final String analyticsCategory){

        this.showVideoAd(analyticsCategory, new Runnable() {
            @Override
            public void run() {
                EventSender.getInstance(getApplicationContext()).sendRewardVideoWatchedEvent("stop");
                AnalyticsManager.instance().sendEvent(analyticsCategory, "reward", "gaincoins.stop");
                showRewardCanceled(analyticsCategory);
            }
        }, new Runnable() {
            @Override
            public void run() {
                EventSender.getInstance(getApplicationContext()).sendRewardVideoWatchedEvent("success");
                AnalyticsManager.instance().sendEvent(analyticsCategory, "reward", "gaincoins.success");
                AnalyticsManager.instance().sendCoinRewardVideo();
                isUpdateHeaderAvailable = false;
                // Credits the configured rewarded-video coin amount; the header stays paused until
                // the feedback animation ends.
                walletApply(WalletType.COIN, monetization.getRewardedVideoValue());
                showRewardFeedback(analyticsCategory);
            }
        }, new Runnable() {
            @Override
            public void run() {
                EventSender.getInstance(getApplicationContext()).sendRewardVideoWatchedEvent("failed");
                AnalyticsManager.instance().sendEvent(analyticsCategory, "reward", "gaincoins.failed");
                showNoVideosAvailableDialog();
            }
        });
    }

    /**
     * Offers another video after a canceled one; the canceled text includes the coins a full video
     * would have granted.
     */
    protected void showRewardCanceled(final String analyticsCategory){
        HashMap<Object, Object> dialogMap = new HashMap<>();
        dialogMap.put(DialogMaker.Values.TITLE, R.string.dialog_title_video_canceled);
        dialogMap.put(DialogMaker.Values.DRAWABLE,R.drawable.icon_coin);
        dialogMap.put(DialogMaker.Values.ICON_EXTRA,R.drawable.icon_no);
        dialogMap.put(DialogMaker.Values.TEXT_INFO,String.format(getString(R.string.dialog_text_video_canceled), monetization.getRewardedVideoValue()));
        dialogMap.put(DialogMaker.Values.BUTTON_WITH_ICON_LABEL,R.string.button_watch_another_video);
        dialogMap.put(DialogMaker.Values.BUTTON_WITH_ICON_ACTION, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends Again exactly once: a category C becomes CAgain and CAgain stays CAgain,
                // so repeated retries do not make the label grow.
                String categoryForAnotherAddFeedbackDialog = analyticsCategory.replace("Again", "") + "Again";
                AnalyticsManager.instance().sendEvent(categoryForAnotherAddFeedbackDialog, "click", "button.gaincoins");
                showVideo(categoryForAnotherAddFeedbackDialog);
            }
        });
        dialogMap.put(DialogMaker.Values.BUTTON_CLOSE_ACTION, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.instance().sendEvent(analyticsCategory.replace("Again", "") + "Again", "back", "button.cancel");
            }
        });

        dialogMap.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        DialogMaker.showComplexInfoDialogWithIcon(this, dialogMap);
    }


    /**
     * Shows the coins just granted, runs the coins-received animation when the dialog appears and
     * refreshes the header when that animation ends. The watch-another button is listed under
     * DO_NOT_DISMISS_ME_IN_YOUR_ACTION and refreshes the header itself before starting the next
     * video.
     */
    protected void showRewardFeedback(final String analyticsCategory){
        HashMap<Object, Object> dialogMap = new HashMap<>();
        dialogMap.put(DialogMaker.Values.TITLE, R.string.dialog_title_coins_received);
        dialogMap.put(DialogMaker.Values.DRAWABLE,R.drawable.icon_coin);
        dialogMap.put(DialogMaker.Values.TEXT_TO_RIGHT_OF_ICON,"x"+String.valueOf(monetization.getRewardedVideoValue()));
        dialogMap.put(DialogMaker.Values.BUTTON_WITH_ICON_LABEL,R.string.button_watch_another_video);
        dialogMap.put(DialogMaker.Values.DO_NOT_DISMISS_ME_IN_YOUR_ACTION, DialogMaker.Values.BUTTON_WITH_ICON_ACTION);
        dialogMap.put(DialogMaker.Values.BUTTON_WITH_ICON_ACTION, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String categoryForAnotherAddFeedbackDialog = analyticsCategory.replace("Again", "") + "Again";
                AnalyticsManager.instance().sendEvent(categoryForAnotherAddFeedbackDialog, "click", "button.gaincoins");
                isUpdateHeaderAvailable = true;
                updateMenuHeaderView();
                showVideo(categoryForAnotherAddFeedbackDialog);
            }
        });
        dialogMap.put(DialogMaker.Values.BUTTON_CLOSE_ACTION, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.instance().sendEvent(analyticsCategory.replace("Again", "") + "Again", "back", "button.cancel");
            }
        });

        dialogMap.put(DialogMaker.Values.ON_SHOW_LISTENER, new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The header is updated only after the coins animation completes, so the count
                // does not jump ahead of it.
                viewAnimator.startAnimationCoinsReceived(monetization.getRewardedVideoValue(), true, new Runnable() {
                    @Override
                    public void run() {
                        isUpdateHeaderAvailable = true;
                        updateMenuHeaderView();
                    }
                });
            }
        });

        dialogMap.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // Dismissal by any route refreshes the header, which covers a dismissal before the
                // animation has finished.
                isUpdateHeaderAvailable = true;
                updateMenuHeaderView();

                // At 50 coins or more listener gets success, and below that cancel; listener is
                // optional in both cases.
                if(WalletManager.instance().getValue(WalletType.COIN) >= 50){
                    if(listener != null) {
                        listener.onWalletConversionSuccess();
                    }
                } else {
                    if(listener != null) {
                        listener.onWalletConversionCancel();
                    }
                }

            }
        });
        DialogMaker.showComplexInfoDialogWithIcon(this, dialogMap);
    }

    /**
     * Handles results from the reward video screen under request code 1001. Result 1 runs the
     * rewarded callback, 2 the canceled one and 3 the will-not-show one, each posted to the UI
     * thread. Other codes, and callbacks that are still null, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1001){ //Video Ad
            Logger.log(getClass(), "VIDEOAD REWARD_REQUEST_CODE");
            if (resultCode == 1){
                Logger.log(getClass(), "VIDEOAD REWARD_RESULT_CODE_REWARDED");
                if(onRewardedVideoAdRewarded != null) runOnUiThread(onRewardedVideoAdRewarded);
            }
            else if (resultCode == 2){
                Logger.log(getClass(), "VIDEOAD REWARD_RESULT_CODE_CANCELED");
                if(onRewardedVideoAdCancel != null) runOnUiThread(onRewardedVideoAdCancel);
            }
            else if (resultCode == 3){
                Logger.log(getClass(), "VIDEOAD REWARD_RESULT_CODE_WILL_NOT_SHOW");
                if(onRewardedWillNotShow != null) runOnUiThread(onRewardedWillNotShow);
            }
        }
    }

    @Override
    protected void setupOptionsButton() {
        // This activity do not have gears button
    }

    /**
     * Forwards connection success to itemsManager, which stays null until setupStore runs after
     * super.onCreate, hence the check.
     */
    @Override
    public void onConnectionSuccess() {
        super.onConnectionSuccess();
        if (itemsManager != null) itemsManager.onGoogleConnectSuccess();
    }

    /**
     * Forwards the connection error code to itemsManager, with the same null check.
     */
    @Override
    public void onError(int error) {
        super.onError(error);
        if (itemsManager != null) itemsManager.onGoogleConnectFailed(error);
    }

    /**
     * Base analytics screen name; the tab-specific names come from getAnalyticsScreenName called
     * with Coins or Gems.
     */
    @Override
    protected String getAnalyticsScreenName() {
        return "storenew";
    }

}
