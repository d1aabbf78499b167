/*
 * Shows a compact store screen, started with startActivityForResult, that lists part of the
 * billing items and links to the full coin and ruby stores. onCreate runs setupStore, setupViews
 * and setupButtons in that order, then queries the store items, which reach setupAdapter. Wallet
 * conversion outcomes arrive through StoresActivityListener and set the activity result. The
 * caller's analytics name, taken from the intent, prefixes the screen name this class reports.
 */
package com.galrelio.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.lormeren.currency.WalletManager;
import com.lormeren.currency.WalletType;
import com.lormeren.util.Logger;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.billing.model.BillingItem;
import com.galrelio.buraco.R;
import com.galrelio.buraco.reward.model.RewardItem;
import com.galrelio.menu.HeaderMenuView;

import java.util.List;

public class MiniStoreActivity extends StoresActivity implements StoresActivityListener{

	private final String		TAG = MiniStoreActivity.class.getSimpleName();
	private String previousAnalyticsScreen = "noScreen";
	
	/**
	 * resultCode is passed as the request code, so the caller's onActivityResult receives it along
	 * with RESULT_OK or RESULT_CANCELED from the wallet conversion callbacks below.
	 */
	public static void startMiniStoreActivity(Activity currentActivity, String previousAnalyticsString, RewardItem.MatchType matchType, int resultCode) {
		Intent intent = new Intent(currentActivity, MiniStoreActivity.class);
		intent.putExtra("analytics_name", previousAnalyticsString);
		intent.putExtra("match_type", matchType);
		currentActivity.startActivityForResult(intent, resultCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_mini_store);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		// Registers this activity as the superclass's listener, so conversion success or cancel
		// reaches the overrides at the end of this class.
		this.listener = this;
		
		// setupStore runs first so previousAnalyticsScreen is read from the intent before the
		// buttons, whose click handler reports getAnalyticsScreenName, are wired.
		setupStore();
		setupViews();
		setupButtons();

		Logger.logDebug(TAG, "FEATURE_BILLING", "onCreate()",
				"StoresActivity.queryStoreItems()");
		queryStoreItems();

		AnalyticsManager.instance().sendEvent("noCoinsPopup", "view", "noCoinsPopup");

		// This extra event is sent only when the coin balance is exactly zero; a low but positive
		// balance reports just the popup view.
		if(WalletManager.instance().getValue(WalletType.COIN) == 0){
			AnalyticsManager.instance().sendEvent("noCoins", "empty", "noCoins");
		}
	}

	@Override
	protected void onClickBackButton(){
		super.onClickBackButton();
	}

	@Override
	protected String getAnalyticsScreenName(){
		// No separator is inserted: an extra of "lobby" gives "lobbynoCoinsStore", and without the
		// extra the name is "noScreennoCoinsStore".
		return previousAnalyticsScreen.concat("noCoinsStore");
	}

	@Override
	protected void setupAdapter(List<BillingItem> billingItems,  boolean shouldAnimateEntrance) {
		// For more than three items only the second half is shown: with six items, subList(3, 6)
		// keeps indices 3 to 5. Three or fewer pass through unchanged. subList is a view backed by
		// the given list, not a copy.
		if(billingItems.size() > 3){
			List<BillingItem> modifiedItems = billingItems.subList(billingItems.size()/2, (billingItems.size()/2) + billingItems.size()/2);
			super.setupAdapter(modifiedItems, shouldAnimateEntrance);
		}else{
			super.setupAdapter(billingItems, shouldAnimateEntrance);
		}
	}

	@Override
	protected void setupStore(){
		super.setupStore();

		// Checks if there is an intent coming and if this coming has previous analytics name 
		if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("analytics_name")){
			previousAnalyticsScreen = getIntent().getExtras().getString("analytics_name");
		}
	}

	@Override
	protected void setupViews() {
		super.setupViews();

		headerMenuView = (HeaderMenuView) findViewById(R.id.viewHeaderMenu);
		// findViewById returns null when the layout has no such view, and the currency refresh is
		// then skipped.
		if(headerMenuView != null){
			headerMenuView.updateCurrencyValues();
		}
	}

	@Override
	protected void setupButtons() {
		super.setupButtons();
		
		// The back button is hidden; closing goes through imageButtonClose, which calls
		// onClickBackButton.
		View buttonBack = (View) this.findViewById(R.id.buttonBack);
		if(buttonBack != null)
			buttonBack.setVisibility(View.GONE);
		
		View buttonGoToStore = (View) this.findViewById(R.id.goToStoreButton);
		viewAnimator.addScaleAnimationOnClick(buttonGoToStore, new Runnable() {
			@Override
			public void run() {
				// isFinishing blocks a second tap while the activity is already closing, so the
				// full store is not opened twice.
				if(!MiniStoreActivity.this.isFinishing()){
					finish();
					// This button passes false and logs a click; the coin and ruby containers
					// below pass true and log nothing.
					openStore(WalletType.COIN,false);
					AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "click", "button.store");
				}
			}
		});

		View linearLayoutCoins = this.findViewById(R.id.linearLayoutCoinsContainer);
		viewAnimator.addScaleAnimationOnClick(linearLayoutCoins, new Runnable() {
			@Override
			public void run() {
				if(!MiniStoreActivity.this.isFinishing()){
					finish();
					openStore(WalletType.COIN, true);
				}				
			}
		});
		
		View linearLayoutRubies = this.findViewById(R.id.linearLayoutRubiesContainer);
		viewAnimator.addScaleAnimationOnClick(linearLayoutRubies, new Runnable() {
			@Override
			public void run() {
				if(!MiniStoreActivity.this.isFinishing()){
					finish();
					openStore(WalletType.RUBY, true);
				}
			}
		});
		
		View imageButtonClose = this.findViewById(R.id.imageButtonClose);
		viewAnimator.addScaleAnimationOnClick(imageButtonClose, new Runnable() {
			@Override
			public void run() {
				onClickBackButton();
			}
		});
	}

	/**
	 * Empty override, so the superclass's options-button setup does nothing on this screen.
	 */
	@Override
	protected void setupOptionsButton() {}
	
	@Override
	public void onWalletConversionSuccess() {
		Logger.log(getClass().getSimpleName(), "onWalletConversionSuccess");
		if( !isFinishing()){
			// Disabling the decor view and clearing focus keeps further taps from reaching the
			// store while the activity finishes.
			getWindow().getDecorView().setEnabled(false);
			getWindow().getDecorView().clearFocus();
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onWalletConversionCancel() {
		Logger.log(getClass().getSimpleName(), "onWalletConversionCancel");
		// Unlike success, cancel records RESULT_CANCELED without finishing, so the screen stays
		// open and returns that result unless setResult is called again before it closes.
		getWindow().getDecorView().setEnabled(false);
		getWindow().getDecorView().clearFocus();
		setResult(RESULT_CANCELED);
	}
}
