package com.galrelio.buraco.reward;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Wraps one AdMob rewarded ad. It loads as soon as it is built and reloads after each dismissal or
 * failed show attempt.
 */
public class VideoAd {
    /**
     * Null until a load succeeds, and again after a failed show. It is not cleared after a shown ad;
     * it is replaced when the reload finishes.
     */
    private RewardedAd mRewardedAd;
    private VideoAdListener listener;
    private Activity activity;
    /** Whether the ad being shown has earned its reward. */
    private boolean rewarded;

    public VideoAd(Activity activity) {
        this.activity = activity;
        // Inicializa o SDK do AdMob
        MobileAds.initialize(this.activity, initializationStatus -> Log.d("VideoAd", "SDK Initialized"));
        // Carrega o anúncio em vídeo recompensado
        loadRewardedVideoAd();
    }

    private void loadRewardedVideoAd() {
        // Use o ID de bloco fornecido para carregar o anúncio
        RewardedAd.load(activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        Log.d("VideoAd", "Rewarded ad loaded.");
                        mRewardedAd = rewardedAd;
                        // Configura o conteúdo de tela cheia
                        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("VideoAd", "Ad showed fullscreen content.");
                                if (listener != null) {
                                    listener.onVideoAdShown(true);
                                }
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("VideoAd", "Ad was dismissed.");
                                // Closed before the reward was earned: reported as a cancel, so the
                                // waiting RewardActivity closes.
                                if (!rewarded && listener != null) {
                                    listener.onVideoAdCanceled();
                                }
                                // Recarrega o anúncio em vídeo recompensado
                                loadRewardedVideoAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("VideoAd", "Ad failed to show.");
                                mRewardedAd = null;
                                if (listener != null) {
                                    listener.onVideoAdShown(false);
                                }
                                // Recarrega o anúncio em vídeo recompensado
                                loadRewardedVideoAd();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d("VideoAd", "Rewarded ad failed to load.");
                        // A load failure is reported as a cancel, so a waiting RewardActivity
                        // still closes.
                        if (listener != null) {
                            listener.onVideoAdCanceled();
                        }
                    }
                });
    }

    public void showVideo(VideoAdListener listener) {
        this.listener = listener;
        if (mRewardedAd != null) {
            rewarded = false;
            // The lambda uses the listener passed to this call, so a later showVideo with another
            // listener does not redirect this reward.
            mRewardedAd.show(activity, rewardItem -> {
                Log.d("VideoAd", "User earned the reward.");
                rewarded = true;
                if (listener != null) {
                    listener.onVideoAdRewarded();
                }
            });
        } else {
            Log.d("VideoAd", "The rewarded ad wasn't ready yet.");
            // Reported synchronously. When called from RewardActivity.onResume, this closes the
            // activity with REWARD_RESULT_CODE_WILL_NOT_SHOW.
            if (this.listener != null) {
                this.listener.onVideoAdShown(false);
            }
            // Recarrega o anúncio se ele não estiver pronto
            loadRewardedVideoAd();
        }
    }

    public interface VideoAdListener {
        void onVideoAdRewarded();
        void onVideoAdCanceled();
        void onVideoAdShown(boolean shown);
    }

    /**
     * True only after a load has succeeded. It does not check whether that ad was already shown.
     */
    public boolean isRewardedVideoAvailable() {
        // Retorna true se houver um anúncio carregado e pronto para ser exibido
        return mRewardedAd != null;
    }
}
