/*
 * Builds the purchase tiles for a list of BillingItems. Each freshly inflated tile and its
 * children are sized from dimension resources through SmartLayout, and new tiles animate in one
 * after another. Every view getView returns is kept in allViews, which
 * animateAllItemsScaleDownFadeOff animates in reverse order and then empties. Taps and the ends of
 * the entrance and exit animations go to StoreItemBuyListener. Set the listener before views are
 * built, because each callback is skipped while it is null.
 */
package com.galrelio.billing.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeren.smartlayout.SmartLayout;
import com.galrelio.animation.ViewAnimator;
import com.galrelio.billing.model.BillingItem;
import com.galrelio.buraco.R;

import java.util.ArrayList;

public class StoreAdapter extends ArrayAdapter<BillingItem> {

	private ViewAnimator viewAnimator;
	private StoreItemBuyListener listener;
	private Activity activity;
	private boolean shouldAnimateEntrance = true;
	/**
	 * Views handed out by getView, each held at most once; the exit animation empties it, and
	 * later getView calls refill it.
	 */
	private ArrayList<View> allViews;
	
	public interface StoreItemBuyListener{
		public void onClickBuyWithMoney(BillingItem item);		
		public void onExitAnimationFinished(boolean reEnterOnEnd);
		public void onEntranceAnimationFinished();
	}

	public StoreAdapter(Activity pActivity) {
		// getView below inflates its own layout, so getView never uses the -1 resource id.
		super(pActivity.getApplicationContext(), -1);
		this.activity = pActivity;
		this.viewAnimator = new ViewAnimator(pActivity);
		allViews = new ArrayList<View>();		
	}

	public void setListener(StoreItemBuyListener listener) {
		this.listener = listener;
	}

	public void setShouldAnimateEntrance(boolean shouldAnimateEntrance) {
		this.shouldAnimateEntrance = shouldAnimateEntrance;
	}

	public void animateAllItemsScaleDownFadeOff(boolean reEnterOnEnd){
		if(allViews.size()>0){
			// Runs from last to first with (size - i) * 100 as the second argument. For three
			// views, index 2 gets 100, index 1 gets 200 and index 0 gets 300, so only the first
			// view, which gets the largest value, carries the end callback.
			for (int i = allViews.size()-1; i >=0  ; i--) {
				Runnable runOnEnd = null;
				if(i == 0){
					final boolean copyReEnterOnEnd = reEnterOnEnd;
					runOnEnd = new Runnable() {
						@Override
						public void run() {
							if(listener!=null){
								listener.onExitAnimationFinished(copyReEnterOnEnd);
							}
						}
					};
				}
				viewAnimator.startAnimationScaleDownFadeOff(allViews.get(i), (allViews.size()-i)*100, 300, runOnEnd);
			}
			// Cleared as soon as the animations are started, not when they end, so tiles built
			// meanwhile are tracked afresh.
			allViews.clear();
		}
		else if(listener!=null){
			// With no tracked views the listener is told at once and synchronously, so the exit
			// callback still arrives.
			listener.onExitAnimationFinished(reEnterOnEnd);
		}
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {

		LinearLayout.LayoutParams params;
		TextView textViewPrice, textViewValue;
		ImageView imageViewIcon;

		if (pConvertView == null) {
			pConvertView = View.inflate(this.activity, R.layout.list_view_dialog_buy_item, null);
			// A new tile starts invisible; either the entrance animation or setAlpha(1) below
			// makes it visible.
			pConvertView.setAlpha(0);

			int cellWidth = (int) SmartLayout.convertSizeValue(this.activity.getResources().getDisplayMetrics(),
					this.activity.getResources().getDimension(R.dimen.list_view_dialog_buy_item_width));
			int cellHeight = (int) SmartLayout.convertSizeValue(this.activity.getResources().getDisplayMetrics(),
					this.activity.getResources().getDimension(R.dimen.list_view_dialog_buy_item_height));
			pConvertView.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellHeight));

			textViewValue = (TextView) pConvertView.findViewById(R.id.textViewValue);
			// The converted size is applied as raw pixels (COMPLEX_UNIT_PX), so the platform does
			// not scale it again as sp.
			textViewValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					SmartLayout.convertSizeValue(this.activity.getResources().getDisplayMetrics(),
							this.activity.getResources().getDimension(R.dimen.list_view_dialog_buy_item_value_text_size)));

			textViewPrice = (TextView) pConvertView.findViewById(R.id.textViewPrice);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) SmartLayout.convertSizeValue(this.activity.getResources().getDisplayMetrics(),
					this.activity.getResources().getDimension(R.dimen.list_view_dialog_buy_item_price_height)));
			textViewPrice.setLayoutParams(params);
			textViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					SmartLayout.convertSizeValue(this.activity.getResources().getDisplayMetrics(),
							this.activity.getResources().getDimension(R.dimen.list_view_dialog_buy_item_price_text_size)));

			imageViewIcon = (ImageView) pConvertView.findViewById(R.id.imageViewCellIcon);
			int imageWidth = (int) SmartLayout.convertSizeValue(this.activity.getResources().getDisplayMetrics(),
					this.activity.getResources().getDimension(R.dimen.list_view_dialog_buy_item_image_size));
			int imageHeight = (int) SmartLayout.convertSizeValue(this.activity.getResources().getDisplayMetrics(),
					this.activity.getResources().getDimension(R.dimen.list_view_dialog_buy_item_image_size));
			params = new LinearLayout.LayoutParams(imageWidth, imageHeight);
			params.setMargins(0, (int) SmartLayout.convertSizeValue(this.activity.getResources().getDisplayMetrics(),
					this.activity.getResources().getDimension(R.dimen.list_view_dialog_buy_item_image_margin_top)), 0, 0);
			imageViewIcon.setLayoutParams(params);

			if(shouldAnimateEntrance){
				final StoreAdapter ref = this;

				Runnable startNextOrLayoutCallback = null;
				// Only the last position gets a callback, so onEntranceAnimationFinished fires
				// only when that item's tile is newly inflated with entrance animation on; a
				// recycled last tile reports nothing.
				if (pPosition == ref.getCount() -1){
					startNextOrLayoutCallback = new Runnable() {
						@Override
						public void run() {
							if(listener!=null)
								listener.onEntranceAnimationFinished();
						}
					};
				}
				// The second argument is position * 100: position 0 gets 0, position 1 gets 100
				// and so on, which staggers the tiles.
				viewAnimator.startAnimationScaleUpFadeIn(pConvertView, pPosition*100, 300, startNextOrLayoutCallback);

			}else{
				pConvertView.setAlpha(1);
			}
		}	else {
			textViewValue = (TextView) pConvertView.findViewById(R.id.textViewValue);
			textViewPrice = (TextView) pConvertView.findViewById(R.id.textViewPrice);
			imageViewIcon = (ImageView) pConvertView.findViewById(R.id.imageViewCellIcon);
			// Recycled tiles show at full opacity at once; the entrance animation runs only for
			// newly inflated tiles.
			pConvertView.setAlpha(1);
		}

		// contains keeps a recycled view from being added again each time it is rebound to another
		// position.
		if (!allViews.contains(pConvertView)) {
			allViews.add(pConvertView);
		}

		// item is final so the click Runnable below can capture the item bound on this call.
		final BillingItem item = getItem(pPosition);

		if(textViewValue != null)
			textViewValue.setText(item.getValue());

		// Without product info the price text is left unchanged, so a recycled tile can keep the
		// previous item's price.
		if(textViewPrice != null && item.getProductInfo() != null)
			textViewPrice.setText(item.getProductInfo().getPrice());

		if(imageViewIcon != null){
			setIcons(pPosition, imageViewIcon);
		}		

		viewAnimator.addScaleAnimationOnClick(pConvertView, new Runnable() {
			@Override
			public void run() {
				if (listener != null){
					listener.onClickBuyWithMoney(item);
				}
			}
		});

		return pConvertView;
	}

	/**
	 * Picks the drawable from the position and from whether the virtual good type is
	 * "BURACO_COIN"; any other type gets the ruby drawable. Positions above 5 match no case and
	 * leave the icon unchanged, so a recycled tile keeps the previous item's icon.
	 */
	private void setIcons(int pPosition, ImageView imageViewIcon) {
		BillingItem item = getItem(pPosition);
		switch (pPosition) {
		case 0:
			if(item.getVirtualGoodType().equals("BURACO_COIN"))
				imageViewIcon.setImageResource(R.drawable.icon_coin_30000);
			else
				imageViewIcon.setImageResource(R.drawable.icon_rubi_500);
			break;

		case 1:
			if(item.getVirtualGoodType().equals("BURACO_COIN"))
				imageViewIcon.setImageResource(R.drawable.icon_coin_12000);
			else
				imageViewIcon.setImageResource(R.drawable.icon_rubi_300);
			break;

		case 2:
			if(item.getVirtualGoodType().equals("BURACO_COIN"))
				imageViewIcon.setImageResource(R.drawable.icon_coin_6000);
			else
				imageViewIcon.setImageResource(R.drawable.icon_rubi_100);
			break;

		case 3:
			if(item.getVirtualGoodType().equals("BURACO_COIN"))
				imageViewIcon.setImageResource(R.drawable.icon_coin_3000);
			else
				imageViewIcon.setImageResource(R.drawable.icon_rubi_50);
			break;

		case 4:
			if(item.getVirtualGoodType().equals("BURACO_COIN"))
				imageViewIcon.setImageResource(R.drawable.icon_coin_1800);
			else
				imageViewIcon.setImageResource(R.drawable.icon_rubi_30);
			break;

		case 5:
			if(item.getVirtualGoodType().equals("BURACO_COIN"))
				imageViewIcon.setImageResource(R.drawable.icon_coin_600);
			else
				imageViewIcon.setImageResource(R.drawable.icon_rubi_10);
			break;
		}
	}
}
