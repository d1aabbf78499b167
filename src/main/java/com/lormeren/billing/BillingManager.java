/*
 * Wraps the Play Billing client in a process-wide singleton that lists in-app products, launches
 * purchases, consumes them and keeps a remove-ads flag in the default shared preferences.
 * createInstance must run before instance(), and the constructor builds the client and starts
 * connecting at once. fetchProductsInfo and purchaseProduct each store their caller's listener in
 * one shared field, and every later result goes to whichever listener was stored last, including
 * purchase updates from the client. A purchase runs as: fetch product details, call
 * purchaseProduct, then the update listener turns each purchased item into PurchaseData for
 * onComplete, which the caller can pass to consumePurchase.
 */
package com.lormeren.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lormeren.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class BillingManager {

    /**
     * Preference key under which removeAdsPurchased reads, and both updateRemoveAdsPurchased
     * methods write, the remove-ads flag.
     */
    private static final String IS_REMOVED_AD_PURCHASED_KEY = "adIsRemoveAdPurchasedKey";
    private BillingClient billingClient;

    private Context applicationContext;
    /**
     * One listener serves product queries, purchase errors and purchase updates alike; a second
     * fetchProductsInfo or purchaseProduct call made before the first one's callback arrives sends
     * the first call's result to the new listener.
     */
    private BillingManagerListener listener;

    private static BillingManager instance;
    /**
     * There is no lazy creation here because building the manager needs a Context, so this throws
     * until createInstance has run.
     */
    public static BillingManager instance() {
        if (instance == null) {
            throw new IllegalStateException("BillingManager is not initialized. Call initialize() first.");
        }
        return instance;
    }

    /**
     * Only the first call builds the manager; later calls are ignored, even when they pass a
     * different context.
     */
    public static void createInstance(Context context) {
        if (instance == null) {
            instance = new BillingManager(context);
        }
    }

    // Construtor privado para garantir que apenas uma instância seja criada
    private BillingManager(Context context) {
        // Keeping the application context rather than the caller's context lets the singleton
        // outlive the activity that created it.
        this.applicationContext = context.getApplicationContext();

        // Inicialização do BillingClient
        this.billingClient = BillingClient.newBuilder(applicationContext)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                        // A list can hold several purchases; each PURCHASED one produces its own
                        // onComplete. Pending ones are not paid yet: a list of only pending
                        // purchases ends the flow as not completed (onCancel), so the caller does
                        // not wait on it.
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                            // Example: an update list of [pending, purchased] gives one onComplete
                            // and no onCancel, while [pending] alone gives only onCancel.
                            boolean hasPurchased = false;
                            for (Purchase purchase : purchases) {
                                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                    continue;
                                }
                                hasPurchased = true;
                                PurchaseData data = null;
                                try {
                                    String jsonPurchaseInfo = purchase.getOriginalJson();

                                    // The signature comes from the Purchase object, not from its
                                    // JSON, so it is attached separately after parsing.
                                    data = new PurchaseData(jsonPurchaseInfo);
                                    data.setDataSignature(purchase.getSignature());
                                } catch (JSONException | NullPointerException e) {
                                    // A parse failure leaves data null, which is then reported
                                    // through onError rather than silently skipped.
                                    e.printStackTrace();
                                }

                                if (data != null) {
                                    String sku = data.getProductId();

                                    if (listener != null) {
                                        listener.onComplete(data);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onError("Failed to buy product: ");
                                    }
                                }
                            }
                            if (!hasPurchased && listener != null) {
                                listener.onCancel();
                            }
                        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            // Handle the user cancelling the purchase here.
                            if (listener != null) {
                                listener.onCancel();
                            }
                        } else {
                            // We failed to purchase the item.
                            if (listener != null) {
                                // Any other response code lands here; so does an OK response with
                                // a null purchase list, which then reports the client's debug
                                // message as an error.
                                listener.onError(result.getDebugMessage());
                            }
                        }
                    }
                })
                .enablePendingPurchases()
                .build();

        // Inicialização da conexão
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // This first connection only logs its outcome and nothing waits on it;
                // purchaseProduct checks isReady itself, and callers needing a ready client can
                // use startConnection with a runnable.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    Logger.log(BillingManager.class, "onBillingSetupFinished Success");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is not retried here; bindService or startConnection reconnect
                // when asked.
                Logger.log(BillingManager.class, "onBillingSetupFinished Disconnected");
            }
        });
    }

    /**
     * Starts another connection attempt and runs the runnable only when setup returns OK; a failed
     * setup or a later disconnect runs nothing, and a null runnable is allowed.
     */
    public void startConnection(Runnable onConnectedRunnable) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (onConnectedRunnable != null) {
                        onConnectedRunnable.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Conexão com o serviço de faturamento perdida
            }
        });
    }



    /**
     * Kept for callers written against the older billing service: the client connects when it is
     * not ready yet.
     */
    public void bindService() {
        if (!billingClient.isReady()) {
            startConnection(null);
        }
    }

    /**
     * The client is shared by the whole process, so it stays connected.
     */
    public void unbindService() {
    }

    /**
     * BillingClient reports purchases through the PurchasesUpdatedListener, so activity results
     * carry nothing for it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Queries the given ids as in-app products and answers once through the stored listener:
     * onFetchedProducts with the entries that parsed, or onError when the response is not OK or
     * the list is null. An OK response with no known ids yields an empty array, not an error.
     */
    public void fetchProductsInfo(String[] products, BillingManagerListener blistener) {
        // Defina o listener
        listener = blistener;

        // Converter o array de produtos para uma lista
        List<String> productList = Arrays.asList(products);

        // Criar os parâmetros para a consulta
        SkuDetailsParams.Builder queryParams = SkuDetailsParams.newBuilder();
        queryParams.setSkusList(productList).setType(BillingClient.SkuType.INAPP);

        // Consultar os detalhes do SKU
        billingClient.querySkuDetailsAsync(queryParams.build(),
                (responseCode, skuDetailsList) -> {
                    List<ProductInfo> productInfoList = new ArrayList<>();
                    // Verificar a resposta
                    if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            try {
                                // Each entry is rebuilt from its original JSON so callers read
                                // fields through ProductInfo; an entry that fails to parse is
                                // dropped, so the array can be shorter than the response list.
                                productInfoList.add( new ProductInfo(skuDetails.getOriginalJson()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if(listener != null) {
                            listener.onFetchedProducts(productInfoList.toArray(new ProductInfo[productInfoList.size()]));
                        }
                    } else {
                        if(listener != null) {
                            listener.onError("ResponseList null. Occurred some error getting response list.");
                        }
                    }
                });
    }

    /**
     * Needs a ready client; it queries the product id again because launching the flow needs a
     * SkuDetails object, which ProductInfo does not carry. Only errors are reported from here; the
     * purchase outcome arrives later through the client's update listener in the constructor.
     */
    public void purchaseProduct(Activity activity, ProductInfo productInfo, BillingManagerListener blistener) {
        listener = blistener;

        if (billingClient != null && billingClient.isReady()) {
            // This check sits inside the ready branch, so with a client that is not ready a null
            // productInfo gets the not-ready error instead.
            if(productInfo == null) {
                if(listener != null) {
                    listener.onError("ProductInfo is null");
                }
                return;
            }

            // Crie uma lista de SKUs que você quer consultar.
            List<String> skuList = new ArrayList<>();
            skuList.add(productInfo.getProductId());

            SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
            skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

            // Consultar os produtos para obter informações detalhadas
            billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    // Matching by id picks the requested product out of the
                                    // response; the first match launches the flow and returns, so
                                    // no error follows it.
                                    if (skuDetails.getSku().equals(productInfo.getProductId())) {
                                        // Neste ponto, você pode iniciar o fluxo de compra
                                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                .setSkuDetails(skuDetails)
                                                .build();

                                        billingClient.launchBillingFlow(activity, billingFlowParams);
                                        return;
                                    }
                                }
                                // Reached when the response was OK and non-empty but no entry
                                // carried the requested id.
                                if(listener != null) {
                                    listener.onError("Não foi possível encontrar os detalhes do produto.");
                                }
                            } else {
                                if(listener != null) {
                                    listener.onError("Erro ao recuperar os detalhes do produto.");
                                }
                            }
                        }
                    });
        } else {
            if(listener != null) {
                listener.onError("Billing Client is not ready");
            }
        }
    }

    /**
     * The boolean is true only when the consume call returned OK; the same PurchaseData is handed
     * back in either case.
     */
    public interface BillingConsumptionListener{
        public void onConsumptionFinished(boolean infoToServer, PurchaseData purchaseInfo);
    }

    /**
     * Consuming the purchase token lets the same in-app product be bought again. The listener
     * parameter shadows the shared field, so this callback does not replace the purchase listener.
     */
    public void consumePurchase(PurchaseData purchaseData, BillingConsumptionListener listener) {
        // Crie os parâmetros de consumo
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseData.getPurchaseToken())
                        .build();

        // Inicie o consumo
        billingClient.consumeAsync(consumeParams,
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        // Verifique se o consumo foi bem-sucedido
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // O consumo foi bem-sucedido
                            if(listener != null){
                                listener.onConsumptionFinished(true, purchaseData);
                            }

                        } else {
                            // O consumo falhou
                            if(listener != null){
                                listener.onConsumptionFinished(false, purchaseData);
                            }

                        }
                    }
                });
    }

    /**
     * Reads the flag from the default shared preferences; it is false until one of the update
     * methods has stored true.
     */
    public boolean removeAdsPurchased() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        return sharedPreferences.getBoolean(IS_REMOVED_AD_PURCHASED_KEY, false);
    }

    /**
     * apply() writes to disk in the background, but a read in the same process right after it
     * already sees the new value.
     */
    public void updateRemoveAdsPurchased(boolean newValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_REMOVED_AD_PURCHASED_KEY, newValue);
        editor.apply();
    }

    /**
     * Same effect as updateRemoveAdsPurchased(true).
     */
    public void updateRemoveAdsPurchased() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_REMOVED_AD_PURCHASED_KEY, true);
        editor.apply();
    }

    public void restorePreviouslyProducts(BillingManagerListener callbacks) {
        callbacks.onError("Could not restore Purchases");
    }

    /**
     * onComplete fires once per purchased item in an update, onCancel covers a user cancel and an
     * update without purchased items, and onError carries either a fixed message or the client's
     * debug message.
     */
    public interface BillingManagerListener {
        void onComplete(PurchaseData purchase);
        void onRestore(List<PurchaseData> purchases);
        void onError(String error);
        void onCancel();

        void onFetchedProducts(ProductInfo[] productsInfos);
    }
}
