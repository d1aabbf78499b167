/*
 * Header bar layout that shows the player's ruby and coin balances, read from the WalletManager
 * singleton only when an update method is called. It does not refresh itself, so code that changes
 * a balance must call updateCurrencyValues, or one of the single-value updates, afterwards.
 */
package com.galrelio.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeren.currency.WalletManager;
import com.lormeren.currency.WalletType;
import com.galrelio.buraco.R;

public class HeaderMenuView extends RelativeLayout {

    private TextView rubiesTextView;
    private TextView coinsTextView;

    public HeaderMenuView(Context context) {
        super(context);
    }

    public HeaderMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HeaderMenuView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The two text views exist only after the XML children are inflated; a header built in
        // code without them keeps both fields null, and the update methods then do nothing.
        rubiesTextView = (TextView) findViewById(R.id.textViewValueRubies);
        coinsTextView = (TextView) findViewById(R.id.textViewValueCoins);
    }

    public void updateCurrencyValues() {
        updateRubiesValue();
        updateCoinsValue();
    }

    public void updateRubiesValue() {
        if (rubiesTextView != null) {
            rubiesTextView.setText(String.valueOf(WalletManager.instance().getValue(WalletType.RUBY)));
        }
    }

    public void updateCoinsValue() {
        if (coinsTextView != null) {
            coinsTextView.setText(String.valueOf(WalletManager.instance().getValue(WalletType.COIN)));
        }
    }
}
