/*
 * Wraps the Play Store in-app billing service behind one app-wide object that callers bind per
 * context. The binder delivered to the shared connection is stored in a map under the context that
 * was current when binding started, and every billing call looks up the service for that context.
 * Product queries, purchases, subscriptions and restores run on AsyncTask's executor and report to
 * a StoreItemManagerListener. A shared processing flag turns away overlapping requests. A purchase
 * finishes only when onActivityResult receives the buy result. createInstance must run before
 * instance(), and the service must be connected before any billing call.
 */
package com.lormeren.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.lormeren.billing.helper.BillingInformationHelper;
import com.lormeren.gamesapplication.GamesApplication;
import com.lormeren.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

class StoreItemManager {

    private static final String TAG = "StoreItemManager";

    /**
     * Compared against the codes returned by isBillingSupported and the RESPONSE_CODE entries of
     * billing bundles.
     */
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private static final int RESULT_ERROR = 6;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    /**
     * Filled once by createInstance and returned by instance(); later createInstance calls keep
     * the first object.
     */
    protected static StoreItemManager instance;

    /**
     * The application context is kept, not the caller's, so package-name lookups and preferences
     * do not hold an Activity alive.
     */
    private Context appCtx;
    /**
     * Set just before each bindService so onServiceConnected can log how long the bind took.
     */
    private long startTime;
    private static final String IS_REMOVED_AD_PURCHASED_KEY = "adIsRemoveAdPurchasedKey";
    /**
     * Passed when launching the buy intent; onActivityResult only handles results that carry this
     * code.
     */
    private static final int BUY_REQUEST_CODE = 5700;
    /**
     * Product of the purchase in flight, used in onActivityResult messages and cleared there.
     */
    private String currentProductId;

    /**
     * Busy flag set by fetch, purchase, subscribe and restore and cleared on their completion
     * paths; it is read and written both on the caller's thread and on AsyncTask workers.
     */
    protected boolean processing = false;

    /**
     * Context of the latest bindService call; onServiceConnected files the binder under it and all
     * billing calls look the service up by it, so binding a second context redirects later calls
     * to that context's entry.
     */
    protected Context currentBindContext = null;
    /**
     * Set only while unbindService runs, to pick which map entry to drop.
     */
    protected Context currentUnbindContext = null;

    /**
     * Listener of the latest started operation; onActivityResult reports purchase outcomes to it
     * because the launching Runnable has already returned.
     */
    private StoreItemManagerListener callbacks;

    /**
     * Connected billing binders keyed by the context that bound them; an entry exists only after
     * onServiceConnected has run.
     */
    protected HashMap<Context, IInAppBillingService> services;

    // Stores the billing service per bound context
    private ServiceConnection connection = new ServiceConnection() {

        // One connection object serves every bindService call, so it cannot tell which context
        // bound; it stores the binder under currentBindContext, which is the right key only if no
        // other bindService call happened meanwhile.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // Milliseconds since the last bindService call, e.g. started at 1000 and connected at
            // 1250 gives 250.
            long bindTime = System.currentTimeMillis() - startTime;

            TestLogger.debug(TAG,"onServiceConnected() - services.size(): "+services.size()+" | DetailedInfos: "+getDetailedInfos()+" | bindStartTime: "+bindTime);

            // asInterface wraps the raw binder in the AIDL proxy used for all later calls.
            IInAppBillingService billingService = IInAppBillingService.Stub.asInterface(service);

            services.put(currentBindContext, billingService);
        }

        // Called by the system when the connection is lost; it removes the entry keyed by
        // currentUnbindContext, which is null outside unbindService.
        @Override
        public void onServiceDisconnected(ComponentName name) {

            TestLogger.debug(TAG, "onServiceDisconnected() - ComponentName: "+name.toString());

            services.remove(currentUnbindContext);
            currentUnbindContext = null;
        }
    };


    /**
     * Only the first call creates the object; a later call with another context is ignored.
     */
    public static void createInstance(Context context) {

        if (instance == null) {

            instance = new StoreItemManager(context);
        }
    }

    public static StoreItemManager instance() {

        if (instance == null) {

            throw new RuntimeException("You MUST call createInstance(Context) before using this API.");
        }

        return instance;
    }

    /**
     * Sets up the library logger before anything else logs.
     */
    protected StoreItemManager(Context context) {

        Logger.create(context, BillingInformationHelper.getLibName());

        appCtx = context.getApplicationContext();
        services = new HashMap<>();
    }

    /**
     * Records the context before binding because the connection result arrives later and is filed
     * under currentBindContext; a null context only logs.
     */
    public void bindService(Context contextToBind) {

        TestLogger.debug(TAG, "bindService() - services.size(): "+services.size()+" ---- DetailedInfos: "+getDetailedInfos());
        TestLogger.debug(TAG, String.format("bindService() - currentBindContext: %s  --  nextBindContext: %s", getActivityNameFromContext(currentBindContext), getActivityNameFromContext(contextToBind)));

        if (contextToBind != null) {

            currentBindContext = contextToBind;
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // Restricts the bind to the Play Store package; bindService rejects fully implicit
            // service intents on Android 5.0 and later.
            intent.setPackage("com.android.vending");
            startTime = System.currentTimeMillis();
            contextToBind.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinds only contexts whose binder has already arrived in the map; a context whose
     * connection has not yet been delivered is left bound. Exceptions from unbinding are printed
     * and swallowed.
     */
    public void unbindService(Context contextToUnbind) {

        TestLogger.debug(TAG, "unbindService() - services.size(): "+services.size()+" ---- DetailedInfos: "+getDetailedInfos());
        TestLogger.debug(TAG, String.format("bindService() - currentUNBindContext: %s  --  nextBUNindContext: %s", getActivityNameFromContext(currentUnbindContext),getActivityNameFromContext(contextToUnbind) ));

        if (contextToUnbind != null) {

            try {

                currentUnbindContext = contextToUnbind;
                if(services.containsKey(currentUnbindContext)) {
                    contextToUnbind.unbindService(connection);
                    // The entry is removed here because onServiceDisconnected is not called for an
                    // unbind the app requests itself.
                    services.remove(currentUnbindContext);
                    currentUnbindContext = null;
                }
                else {
                    currentUnbindContext = null;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * True only once onServiceConnected has stored a binder for exactly this context object.
     */
    public boolean isServiceBoundToContext(Context boundContext) {

        return services.get(boundContext) != null;
    }

    /**
     * Asks the service for currentBindContext whether "inapp" billing works at the given API
     * version. A missing service, any non-zero result or a RemoteException gives false; a missing
     * service is also logged to Crashlytics as a non-fatal exception.
     */
    public boolean canMakePayments(int pApiVersion) {

        boolean canPay = true;

        try {

            IInAppBillingService service = services.get(currentBindContext);

            if (service == null) {

                String message = String.format(Locale.getDefault(), "(%s) cannot make payments, service == null", getClass().getName());
                BillingInformationHelper.instance().log(message);
                TestLogger.debug(TAG, message);

                Crashlytics.logException(new RuntimeException("StoreItemManager with IInAppBillingService == null. Verify your code!!!"));
                return false;
            }

            int result = service.isBillingSupported(pApiVersion, appCtx.getPackageName(), "inapp");

            if (result != RESULT_OK) {

                canPay = false;
                BillingInformationHelper.instance().log(String.format(Locale.getDefault(), "(%s) cannot make payments result code: %d", getClass().getName(), result));

            } else {

                BillingInformationHelper.instance().log(String.format("(%s) can make payments!", getClass().getName()));
            }

        } catch (RemoteException e) {
            canPay = false;
            e.printStackTrace();
        }

        return canPay;
    }

    /**
     * Reads the persisted remove-ads flag, false when never written.
     */
    public boolean removeAdsPurchased() {

        return PreferenceManager.getDefaultSharedPreferences(appCtx).getBoolean(IS_REMOVED_AD_PURCHASED_KEY, false);
    }

    /**
     * Only ever writes true; nothing in this class sets the flag back to false.
     */
    public void updateRemoveAdsPurchased() {

        PreferenceManager.getDefaultSharedPreferences(appCtx).edit().putBoolean(IS_REMOVED_AD_PURCHASED_KEY, true).apply();
    }

    //region Products API.

    public void fetchProductsInfo(String[] productIds, StoreItemManagerListener callbacks) {

        // Queries one-time products ("inapp").
        setProductsInfo("inapp", productIds, callbacks);
    }

    public void fetchSubscriptionsInfo(String[] pIds, StoreItemManagerListener callbacks) {

        // Same query for subscription products ("subs").
        setProductsInfo("subs", pIds, callbacks);
    }

    /**
     * The busy check comes before the support check, so a rejected call never touches the service.
     * processing is set on the caller's thread before dispatch, so a second request made before
     * the worker runs is already turned away. Listener methods run on the worker thread, not the
     * main thread.
     */
    private void setProductsInfo(final String pSkuType, String[] pIds, final StoreItemManagerListener callbacks) {

        BillingInformationHelper.instance().log(String.format("(%s) try to get products info...", getClass().getName()));

        if (processing) {

            if (callbacks != null) {
                callbacks.onError("There is a transaction in execution, wait it finish and try again later.");
            }

            return;
        }

        if (!canMakePayments(3)) {

            if (callbacks != null) {
                callbacks.onError("This device does not support billing. Verify the device settings and try again.");
            }

            return;
        }

        processing = true;
        this.callbacks = callbacks;

        // Bundle only accepts an ArrayList of ids, so the array is copied; pIds must not be null,
        // since Arrays.asList throws on a null array.
        final ArrayList<String> skuList = new ArrayList<>();
        skuList.addAll(Arrays.asList(pIds));

        final Bundle bundle = new Bundle();
        bundle.putStringArrayList("ITEM_ID_LIST", skuList);

        // AsyncTask.execute runs the Runnable on the shared serial executor, keeping the blocking
        // IPC off the caller's thread.
        AsyncTask.execute(new Runnable() {

            @Override
            public void run() {

                // Looked up again on the worker because currentBindContext may have changed since
                // canMakePayments checked it.
                final IInAppBillingService inAppBillingService = services.get(currentBindContext);

                if (inAppBillingService == null) {

                    // Attaches the binding state to the crash report before throwing on the worker
                    // thread.
                    Crashlytics.setString("detailedInfo", getDetailedInfos());
                    throw new RuntimeException("Recovered IInAppBillingService is null.");
                }

                Bundle skuDetails = null;

                try {
                    skuDetails = inAppBillingService.getSkuDetails(3, appCtx.getPackageName(), pSkuType, bundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                if (skuDetails != null) {

                    // Bundle.getInt returns 0 for a missing key, which equals RESULT_OK.
                    int responseCode = skuDetails.getInt("RESPONSE_CODE");

                    if (responseCode == RESULT_OK) {

                        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                        if (responseList != null) {

                            ArrayList<ProductInfo> infos = new ArrayList<>();

                            // An entry whose JSON fails to parse is skipped, e.g. three details
                            // with one malformed yields two products.
                            for (int i = 0; i < responseList.size(); i++) {

                                String detail = responseList.get(i);

                                try {

                                    ProductInfo info = new ProductInfo(detail);

                                    infos.add(info);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Cleared before the callback so the listener can start another
                            // operation from inside onFetchedProducts.
                            processing = false;

                            if (callbacks != null) {
                                callbacks.onFetchedProducts(infos.toArray(new ProductInfo[infos.size()]));
                            }

                        } else {

                            processing = false;

                            if (callbacks != null) {
                                callbacks.onError("ResponseList null. Occurred some error getting response list.");
                            }
                        }

                    } else {

                        processing = false;

                        BillingInformationHelper.instance().log(String.format(Locale.getDefault(), "(%s) error with responseCode: %d", getClass().getName(), responseCode));

                        if (callbacks != null) {
                            callbacks.onError(String.format(Locale.getDefault(), "Response code: %d", responseCode));
                        }
                    }

                } else {

                    processing = false;

                    BillingInformationHelper.instance().log(String.format("(%s) could not get sku details from the store.", getClass().getName()));

                    if (callbacks != null) {
                        callbacks.onError("Couldn't get Sku Details from the store.");
                    }
                }
            }
        });
    }

    /**
     * On success the buy UI is launched and processing stays true until onActivityResult clears
     * it. If the store reports the item already owned, existing one-time purchases are restored
     * and the listener gets onRestore instead of onComplete.
     */
    public void purchaseProduct(final ProductInfo productInfo, final StoreItemManagerListener callbacks) {

        BillingInformationHelper.instance().log(
                String.format("(%s) try to purchase product id: %s", getClass().getName(), productInfo.getProductId()));

        if (processing) {

            if (callbacks != null) {
                callbacks.onError("There is a transaction in execution, wait it finish and try again later.");
            }

            return;
        }

        if (!canMakePayments(3)) {

            if (callbacks != null) {
                callbacks.onError("This device does not support billing. Verify the device settings and try again.");
            }

            return;
        }

        // Stored before dispatch so onActivityResult can name the product in its messages.
        currentProductId = productInfo.getProductId();
        processing = true;
        this.callbacks = callbacks;

        AsyncTask.execute(new Runnable() {

            @Override
            public void run() {

                IInAppBillingService service = services.get(currentBindContext);

                String skuType = "inapp";
                Bundle buyIntentBundle = null;

                try {
                    // The product id also goes in as the developer payload (last argument).
                    buyIntentBundle = service.getBuyIntent(
                            3,
                            appCtx.getPackageName(),
                            productInfo.getProductId(),
                            skuType,
                            productInfo.getProductId());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                if (buyIntentBundle != null) {

                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                    if (pendingIntent != null) {

                        // The result of the launched intent comes back through onActivityResult
                        // with BUY_REQUEST_CODE.
                        boolean success = GamesApplication.instance().startIntentSenderForResult(
                                pendingIntent.getIntentSender(),
                                BUY_REQUEST_CODE, new Intent(), 0, 0, 0);

                        if (!success) {

                            processing = false;

                            if (callbacks != null) {
                                callbacks.onError("Could not startIntentSenderForResult in purchase.");
                            }
                        }

                    } else {

                        BillingInformationHelper.instance().log(
                                String.format("(%s) response from purchase: %s", getClass().getName(), buyIntentBundle.toString()));

                        int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");

                        // processing has to be cleared first, because restorePreviouslyProducts
                        // does nothing while it is true.
                        if (responseCode == RESULT_ITEM_ALREADY_OWNED) {

                            processing = false;

                            restorePreviouslyProducts(skuType, callbacks);
                        }

                    }
                } else {

                    if (callbacks != null) {
                        callbacks.onError("BuyIntent null. Occurred some error getting the buy intent.");
                    }
                }
            }
        });
    }

    /**
     * Before buying, it reads the current subscriptions synchronously; if any exist, the buy
     * intent replaces all of them with the new product, otherwise it is a plain subscription
     * purchase.
     */
    public void subscribe(final ProductInfo productInfo, final StoreItemManagerListener callbacks) {

        BillingInformationHelper.instance().log(
                String.format("(%s) try to purchase product id: %s", getClass().getName(), productInfo.getProductId()));

        if (processing) {

            if (callbacks != null) {
                callbacks.onError("There is a transaction in execution, wait it finish and try again later.");
            }

            return;
        }

        // This IPC runs on the caller's thread and before the support check, so the service for
        // currentBindContext must already be connected.
        List<String> listSku = listSubscriptionsData();
        final boolean hasActiveSubscription = listSku.size() > 0;
        // Replacing an active subscription requires billing API version 5
        int supportedApiVersion = hasActiveSubscription ? 5 : 3;
        if (!canMakePayments(supportedApiVersion)) {

            callbacks.onError("This device does not support billing. Verify the device settings and try again.");

            return;
        }

        currentProductId = productInfo.getProductId();
        processing = true;
        this.callbacks = callbacks;

        // Final copies for capture by the anonymous Runnable.
        final int apiVersion = supportedApiVersion;
        final List<String> listSku2 = listSku;
        AsyncTask.execute(new Runnable() {

            @Override
            public void run() {

                IInAppBillingService service = services.get(currentBindContext);

                String skuType = "subs";
                Bundle buyIntentBundle = null;

                try {
                    if (hasActiveSubscription) {
                        // Every active subscription id found earlier is passed as a SKU to be
                        // replaced by the new product.
                        buyIntentBundle = service.getBuyIntentToReplaceSkus(
                                apiVersion,
                                appCtx.getPackageName(),
                                listSku2,
                                productInfo.getProductId(),
                                skuType,
                                productInfo.getProductId());
                    } else {
                        buyIntentBundle = service.getBuyIntent(
                                apiVersion,
                                appCtx.getPackageName(),
                                productInfo.getProductId(),
                                skuType,
                                productInfo.getProductId());
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                if (buyIntentBundle != null) {

                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                    if (pendingIntent != null) {

                        boolean success = GamesApplication.instance().startIntentSenderForResult(
                                pendingIntent.getIntentSender(),
                                BUY_REQUEST_CODE, new Intent(), 0, 0, 0);

                        if (!success) {

                            processing = false;

                            if (callbacks != null) {
                                callbacks.onError("Could not startIntentSenderForResult in purchase.");
                            }
                        }

                    } else {

                        BillingInformationHelper.instance().log(
                                String.format("(%s) response from purchase: %s", getClass().getName(), buyIntentBundle.toString()));

                        int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");

                        if (responseCode == RESULT_ITEM_ALREADY_OWNED) {
                            restorePreviouslyProducts(skuType, callbacks);
                        }

                    }
                } else {

                    if (callbacks != null) {
                        callbacks.onError("BuyIntent null. Occurred some error getting the buy intent.");
                    }
                }

                // Cleared at the end of every worker path, including after a successful launch, so
                // unlike purchaseProduct the flag does not stay set while the buy UI is open.
                processing = false;
            }
        });
    }

    /**
     * Returns product ids of owned subscriptions from the first page of getPurchases (empty
     * continuation token). Any failure gives an empty list. A parse error stops the loop but keeps
     * ids read so far, e.g. [A, malformed, C] gives [A].
     */
    private List<String> listSubscriptionsData() {

        IInAppBillingService service = services.get(currentBindContext);

        List<String> skuList = new ArrayList<>();

        Bundle ownedItems = null;

        try {

            ownedItems = service.getPurchases(3, appCtx.getPackageName(), "subs", "");

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (ownedItems != null) {

            int responseCode = ownedItems.getInt("RESPONSE_CODE");

            if (responseCode == RESULT_OK) {

                ArrayList<String> purchaseDataStringList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                if (purchaseDataStringList != null && purchaseDataStringList.size() > 0) {

                    try {
                        PurchaseData data;
                        for (String purchaseDataString : purchaseDataStringList) {
                            data = new PurchaseData(purchaseDataString);
                            skuList.add(data.getProductId());
                        }

                    } catch (JSONException ignored) {}
                }
            }
        }
        return skuList;
    }

    /**
     * Returns the last subscription purchase on the first page of owned subscriptions, or null
     * when there is none or reading or parsing fails.
     */
    public PurchaseData getSubscriptionData() {

        IInAppBillingService service = services.get(currentBindContext);

        PurchaseData purchaseData = null;

        Bundle ownedItems = null;

        try {

            ownedItems = service.getPurchases(3, appCtx.getPackageName(), "subs", "");

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (ownedItems != null) {

            int responseCode = ownedItems.getInt("RESPONSE_CODE");

            if (responseCode == RESULT_OK) {

                ArrayList<String> purchaseDataStringList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                if (purchaseDataStringList != null) {

                    int size = purchaseDataStringList.size();

                    if (size > 0) {

                        try {

                            // size - 1 picks the last entry, e.g. three purchases gives index 2.
                            String purchaseDataString = purchaseDataStringList.get(size - 1);
                            purchaseData = new PurchaseData(purchaseDataString);

                        } catch (JSONException e) {}
                    }
                }
            }
        }

        return purchaseData;
    }

    /**
     * Has to receive the buy intent's result for the purchase flow to finish. For any request code
     * it ends by clearing processing and currentProductId. Result codes other than OK and CANCELED
     * reach the listener not at all.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == BUY_REQUEST_CODE) {

            String purchaseDataString = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            processing = false;

            if (resultCode == Activity.RESULT_OK) {

                BillingInformationHelper.instance().log(
                        String.format("(%s) buy result, intent extras: %s", getClass().getName(), data.getExtras()));

                PurchaseData purchaseData = null;

                // If the payload is null or malformed and parsing throws, purchaseData stays null
                // and the listener gets onError.
                try {

                    purchaseData = new PurchaseData(purchaseDataString);
                    // The signature is attached as received; it is not checked here.
                    purchaseData.setDataSignature(dataSignature);

                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }

                if (purchaseData != null) {

                    String sku = purchaseData.getProductId();

                    BillingInformationHelper.instance().log(
                            String.format("(%s) successfully bought product: %s", getClass().getName(), sku));

                    if (callbacks != null) {
                        callbacks.onComplete(purchaseData);
                    }

                } else {

                    BillingInformationHelper.instance().log(
                            String.format("(%s) failed to parse json data...", getClass().getName()));

                    if (callbacks != null) {
                        callbacks.onError("Failed to buy product: " + currentProductId);
                    }
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {

                BillingInformationHelper.instance().log(String.format(
                        "(%s) user canceled the buy process... productId: %s", getClass().getName(), currentProductId));

                if (callbacks != null) {
                    callbacks.onCancel();
                }
            }
        }

        processing = false;
        currentProductId = null;
    }

    /**
     * Runs entirely on a worker thread, and listener methods are called there. When another
     * operation is in progress it returns without calling the listener.
     */
    public void restorePreviouslyProducts(final String pSkuType, final StoreItemManagerListener callbacks) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                if (processing) {
                    return;
                }

                if (!canMakePayments(3)) {

                    if (callbacks != null) {
                        callbacks.onError("This device does not support billing. Verify the device settings and try again.");
                    }

                    return;
                }

                // Set around the synchronous restore so fetch or purchase calls made meanwhile are
                // turned away.
                processing = true;

                ArrayList<PurchaseData> list = restoreProducts(pSkuType, null);

                processing = false;

                if (list != null) {

                    if (callbacks != null) {
                        callbacks.onRestore(list);
                    }

                } else {

                    BillingInformationHelper.instance().log(String.format("(%s) could not get purchases...", getClass().getName()));

                    if (callbacks != null) {
                        callbacks.onError("Could not restore purchases...");
                    }
                }
            }
        });
    }

    /**
     * Reads owned purchases page by page, following continuation tokens recursively. A purchase is
     * kept only if its product id is in the owned-item list and a signature list exists; its
     * signature is taken from the same index, since the lists are parallel. Failures and non-OK
     * codes give an empty list, so callers cannot tell an error from having no purchases.
     */
    private ArrayList<PurchaseData> restoreProducts(String pSkuType, String continueToken) {

        BillingInformationHelper.instance().log(String.format("(%s) try to restore already purchased products", getClass().getName()));

        // A missing service throws after attaching diagnostics to the crash report.
        IInAppBillingService service = services.get(currentBindContext);

        if (service == null) {

            Crashlytics.setString("detailedInfo", getDetailedInfos());
            throw new RuntimeException("Recovered IInAppBillingService is null.");
        }

        Bundle ownedItems = null;

        try {

            ownedItems = service.getPurchases(3, appCtx.getPackageName(), pSkuType, continueToken);

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        int responseCode = 0;
        ArrayList<String> ownedSkus = null;
        ArrayList<String> purchaseDataStringList = null;
        ArrayList<String> signatureList = null;
        String continuationToken = null;
        ArrayList<PurchaseData> list = null;

        if (ownedItems != null) {

            responseCode = ownedItems.getInt("RESPONSE_CODE");

            if (responseCode == RESULT_OK) {

                ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                purchaseDataStringList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                BillingInformationHelper.instance().log(String.format(
                        "(%s) resolving purchases, responseCode: %s, continuationToken: %s", getClass().getName(), responseCode, continuationToken));

                try {

                    list = new ArrayList<>();

                    if (purchaseDataStringList != null) {

                        for (int i = 0; i < purchaseDataStringList.size(); i++) {

                            // One malformed entry raises JSONException, which discards the whole
                            // page and stops pagination.
                            PurchaseData data = new PurchaseData(purchaseDataStringList.get(i));

                            if (ownedSkus != null && ownedSkus.contains(data.getProductId())) {

                                if (signatureList != null) {

                                    data.setDataSignature(signatureList.get(i));
                                    list.add(data);
                                }
                            }
                        }
                    } else {
                        list = null;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    list = null;
                }

                if (list != null) {

                    for (int i = 0; i < list.size(); i++) {

                        PurchaseData purchaseData = list.get(i);

                        BillingInformationHelper.instance().log(String.format(
                                "(%s) purchased items restored, sku: %s, signature: %s, purchaseData: %s",
                                getClass().getName(), purchaseData.getProductId(), purchaseData.getDataSignature(), purchaseData.toString()));
                    }

                    if (continuationToken != null) {

                        // Each further page adds one recursion level, e.g. two purchases with
                        // token T, then one with no token, gives three.
                        list.addAll(restoreProducts(pSkuType, continuationToken));
                    }

                    return list;

                } else {

                    // Parse failure or a missing data list gives an empty page, and its
                    // continuation token is not followed.
                    return new ArrayList<>();
                }

            }
        }

        list = new ArrayList<>();
        return list;
    }

    //endregion

    //region Listeners.

    interface StoreItemManagerListener {

        /**
         * Gets the parsed products minus entries that failed to parse, on a worker thread.
         */
        void onFetchedProducts(ProductInfo[] infos);
        /**
         * Called from onActivityResult with the parsed purchase and its signature.
         */
        void onComplete(PurchaseData purchaseData);
        /**
         * Called only when the buy UI returns Activity.RESULT_CANCELED.
         */
        void onCancel();
        /**
         * Receives the restored purchases, possibly an empty list.
         */
        void onRestore(List<PurchaseData> purchases);
        void onError(String message);
    }

    //endregion

    //region TEST METHOD

    public String getDetailedInfos() {

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("[servicesMapSize: ").append((services == null ? "null" : services.size())).append("], ");

        if(services != null)
        {
            String contextString = "";
            for( Context context : services.keySet()) {
                contextString += getActivityNameFromContext(context) + "|";
            }
            stringBuilder.append("[contextsMapKeys: ").append(contextString).append("], ");
        }

        stringBuilder.append("[contextToBIND: ").append(getActivityNameFromContext(currentBindContext)).append("], ");
        stringBuilder.append("[contextToUNBIND: ").append(getActivityNameFromContext(currentUnbindContext)).append("], ");
        stringBuilder.append("[currentAppCtxIsNull: ").append((appCtx == null)).append("], ");

        return stringBuilder.toString();
    }

    /**
     * Returns the manifest class name for an Activity context, and null for null, non-Activity
     * contexts or a failed lookup.
     */
    private String getActivityNameFromContext(Context context) {

        String activityName = null;

        if (context != null) {

            PackageManager pm = context.getPackageManager();

            try {

                if (context instanceof Activity) {

                    ActivityInfo info = pm.getActivityInfo(((Activity) context).getComponentName(), 0);
                    activityName = info.name;
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return activityName;
    }

    //endregion

}
