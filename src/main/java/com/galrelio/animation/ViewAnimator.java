package com.galrelio.animation;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeren.currency.WalletManager;
import com.lormeren.currency.WalletType;
import com.lormeren.util.DialogMaker;
import com.galrelio.buraco.R;
import com.galrelio.buraco.reward.Monetization;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.menu.SplashActivity;
import com.galrelio.multiplayer.GameSelectionActivity;
import com.galrelio.multiplayer.LobbyActivity;
import com.galrelio.singleplayer.SPNewGameActivity;
import com.galrelio.util.DeviceInfoHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewAnimator {
    /**
     * Set in the constructor and cleared by destroy(). Methods test it first and do nothing when
     * it is null. Listener callbacks also test it before posting any Runnable, so callbacks are
     * dropped after destroy().
     */
    private Activity activity;
    /**
     * Ids disabled when any listener-built animation starts and re-enabled when it ends, repeats
     * or is cancelled. After hideViewsForAnimation it points at the same list object as
     * hiddenViews.
     */
    private List<Integer> disabledViews = new ArrayList<>();
    /**
     * Ids hidden by hideViewsForAnimation. They build up across calls until showHiddenViews makes
     * them visible again and swaps in a new empty list.
     */
    private List<Integer> hiddenViews = new ArrayList<>();

    /**
     * Static, so it is shared by every instance. Listener starts, repeats and count-update frames
     * set it true; listener ends and cancels set it false, and so does executeOnEndAnimation. The
     * hide steps at the end of the coin flights only hide the coin when it is false, so a newer
     * animation keeps the coin on screen.
     */
    public static boolean isAnimationPlaying;

    /**
     * Toggle read by canPlayAnimation so that start and exit animations strictly alternate. It
     * begins false, so the first call that can pass is a start animation.
     */
    private boolean hasPlayedStartAnimation;

    public ViewAnimator(Activity pActivity) {
        activity = pActivity;
    }

    /**
     * After this call the public methods return early and listeners stop posting callbacks.
     * Animations already running are not cancelled and still finish on their views.
     */
    public void destroy() {
        activity = null;
    }

    /**
     * No-animation path. It clears the shared flag even when the activity is gone, then hands the
     * Runnable to the UI thread. With a null activity the callback is dropped, so a caller waiting
     * for it never continues.
     */
    private void executeOnEndAnimation(Runnable pOnAnimationEnd) {
        isAnimationPlaying = false;

        if(activity == null) {
            return;
        }

        if(pOnAnimationEnd != null) {
            // When the caller is already on the UI thread, runOnUiThread runs the Runnable
            // immediately, before this method returns; from any other thread it is queued.
            activity.runOnUiThread(pOnAnimationEnd);
        }
    }

    /**
     * Plain 500 ms alpha fade with no listener, so it leaves isAnimationPlaying and the disabled
     * views alone. In power save mode nothing happens and the view keeps its current alpha, so a
     * fade-out leaves the view as it was.
     */
    public void startFadeAnimation (View pView, boolean pIsFadeIn) {
        if(activity == null) {
            return;
        }

        if(DeviceInfoHelper.isPowerSaveModeEnabled(activity)){
            return;
        }

        float initialValue = pIsFadeIn ? 0 : 1;
        float finalValue = pIsFadeIn ? 1 : 0;
        // The "alpha" property name makes ObjectAnimator call the view's setAlpha on every frame.
        Animator animator = ObjectAnimator.ofFloat(pView, "alpha", new float[] { initialValue, finalValue });
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Makes the view clickable and gives it a press effect. Each click plays a sound, runs the
     * action, and blocks further clicks until a 100 ms shrink to 90% and a 100 ms grow back have
     * both finished. A null view or a destroyed activity leaves the view untouched.
     */
    public void addScaleAnimationOnClick(final View pView, final Runnable pOnClickAction) {
        if(activity == null || pView == null) {
            return;
        }

        pView.setClickable(true);
        pView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The action is dispatched before the press animation, not after it. onClick runs
                // on the UI thread, so runOnUiThread runs the action right here, even before the
                // view is made unclickable.
                executeOnEndAnimation(pOnClickAction);
                //Desabilitamos a view de forma temporária para evitar multiplos clicks.
                v.setClickable(false);
                // The sound plays on every accepted click, in power save mode too.
                GameSoundsManager.INSTANCE.playAction();

                // With no animation to wait for, the view is made clickable again at once, so in
                // power save mode only the action's own work holds back a second click.
                if(DeviceInfoHelper.isPowerSaveModeEnabled(activity)) {
                    v.setClickable(true);
                } else {
                    // First half of the press, from 100% down to 90%. Its end callback starts the
                    // second half, whose end callback restores clickability, so a click is locked
                    // for about 200 ms. Both halves go through buildAnimationListener, so they
                    // also toggle isAnimationPlaying and the recorded views.
                    Float[] scaleXRange = new Float[]{1f, 0.9f};
                    Float[] scaleYRange = new Float[]{1f, 0.9f};

                    startScaleAnimation(pView, 100, scaleXRange, scaleYRange, null, new Runnable() {

                        @Override
                        public void run() {
                            Float[] scaleXRange = new Float[]{0.9f, 1f};
                            Float[] scaleYRange = new Float[]{0.9f, 1f};

                            startScaleAnimation(pView, 100, scaleXRange, scaleYRange, null, new Runnable() {

                                @Override
                                public void run() {
                                    v.setClickable(true);
                                }
                            });
                        }
                    });
                }
            }
        });
    }


    //Animação de efeito scale (scale in and out)
    public void startScaleAnimation(View pView, long pDuration, Float[] pScaleX, Float[] pScaleY, TimeInterpolator pTimeInterpolator, Runnable pOnAnimationEnd) {
        // pScaleX and pScaleY each need at least a from and a to value; only the first two are
        // used. A null interpolator falls back to linear in defineAnimatorSet.
        if(activity == null) {
            return;
        }

        // In power save mode the view is not scaled, but pOnAnimationEnd still runs through
        // executeOnEndAnimation, so chained steps go on.
        if(!DeviceInfoHelper.isPowerSaveModeEnabled(activity)) {
            String[] animationTypes = new String[]{"scaleX", "scaleY"};

            Map<String, Float[]> values = new HashMap<String, Float[]>();
            values.put(animationTypes[0], pScaleX);
            values.put(animationTypes[1], pScaleY);

            // The listener lands on the last animator, scaleY. Both animators get the same
            // duration at the next step, so the end callback fires when the whole scale has
            // finished.
            AnimatorSet animatorSet = defineAnimatorSet(pView, animationTypes, values,
                    buildAnimationListener(null, pOnAnimationEnd, null, null), pTimeInterpolator);

            // AnimatorSet.setDuration overrides the duration of every child animator, which is why
            // the children are built without one.
            animatorSet.setDuration(pDuration).start();
        } else {
            executeOnEndAnimation(pOnAnimationEnd);
        }
    }

    //Animação para aumentar o número do TextView de forma progressiva
    public void startAnimationNumberIncrease(final TextView pTextView, final int pInitialValue, final int pFinalValue, final long pDuration, final Runnable pOnAnimationEnd) {
        // Counts the text from pInitialValue to pFinalValue, so it also counts down when the final
        // value is smaller; startAnimationSpendResource uses it that way. In power save mode the
        // text is left unchanged and only the callback runs.
        if(activity == null) {
            return;
        }

        if(DeviceInfoHelper.isPowerSaveModeEnabled(activity)) {
            executeOnEndAnimation(pOnAnimationEnd);
        } else {
            // The animator is built and started on the UI thread because its update listener calls
            // setText, which must run there.
            activity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    ValueAnimator animator = new ValueAnimator();
                    // With an accelerate interpolator the number changes slowly at first and then
                    // faster toward pFinalValue.
                    animator.setInterpolator(new AccelerateInterpolator());
                    // setIntValues makes getAnimatedValue return Integer, which the cast in the
                    // update listener depends on. Example: 1400 to 1500 over 800 ms shows whole
                    // numbers only, ending exactly on 1500.
                    animator.setIntValues(pInitialValue, pFinalValue);
                    animator.setDuration(pDuration);
                    animator.setRepeatCount(0);

                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Set on every frame so the coin hide steps, which check the flag,
                            // keep the coin visible while a count is still running.
                            isAnimationPlaying = true;
                            pTextView.setText(String.valueOf((Integer) animation.getAnimatedValue()));
                        }
                    });

                    // The end listener clears the flag, re-enables the recorded views and then
                    // posts pOnAnimationEnd; starting the count also disables them and shows
                    // hidden views.
                    animator.addListener(buildAnimationListener(null, pOnAnimationEnd, null, null));
                    animator.start();
                }
            });
        }
    }

    /**
     * Lets only alternating calls through. Starting with the flag false: canPlayAnimation(true)
     * returns true and sets the flag; a second canPlayAnimation(true) returns false;
     * canPlayAnimation(false) returns true and clears it; a second canPlayAnimation(false) returns
     * false.
     */
    public boolean canPlayAnimation(boolean pIsStartAnimation){
        if(pIsStartAnimation && !hasPlayedStartAnimation) {
            hasPlayedStartAnimation = true;
            return true;
        } else if(!pIsStartAnimation && hasPlayedStartAnimation) {
            hasPlayedStartAnimation = false;
            return true;
        } else {
            return false;
        }
    }

    //Animação da notificação
    // de novos atributos
    public void startNewFeatureNotificationAnimation(final boolean pIsStartAnimation, final View pNewNotification) {
        // Pops the notification in or out over 400 ms with no callback. In power save mode it does
        // nothing at all, so an exit leaves the notification fully shown.
        if(activity == null) {
            return;
        }

        if(DeviceInfoHelper.isPowerSaveModeEnabled(activity)) {
            return;
        } else {
            activity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    String[] animationTypes = new String[]{"scaleX", "scaleY", "alpha"};
                    Map<String, Float[]> values = new HashMap<String, Float[]>();

                    Float[] scaleXRange;
                    Float[] scaleYRange;
                    Float[] alphaRange;

                    // A start grows the view from half size to full while fading it in; an exit
                    // does the reverse.
                    if(pIsStartAnimation) {
                        scaleXRange = new Float[]{0.5f, 1.0f};
                        scaleYRange = new Float[]{0.5f, 1.0f};
                        alphaRange = new Float[]{0f, 1f};
                    } else {
                        scaleXRange = new Float[]{1.0f, 0.5f};
                        scaleYRange = new Float[]{1.0f, 0.5f};
                        alphaRange = new Float[]{1f, 0f};
                    }

                    values.put(animationTypes[0], scaleXRange);
                    values.put(animationTypes[1], scaleYRange);
                    values.put(animationTypes[2], alphaRange);

                    //A notificação só é animada se estiver visível
                    if(pNewNotification != null && pNewNotification.getVisibility() == View.VISIBLE) {
                        // No listener is passed, so this animation leaves isAnimationPlaying and
                        // the disabled views alone. The overshoot interpolator lets the scale pass
                        // 1.0 briefly before settling.
                        AnimatorSet animatorRubySet = defineAnimatorSet(pNewNotification, animationTypes, values,
                                null, new OvershootInterpolator());
                        animatorRubySet.setDuration(400).start();
                    }
                }
            });
        }

    }

    //Animação para o menu de opções
    public void startAnimationOptionsMenu(final boolean pIsStartAnimation, final View pButtonOptions, final View pButtonAchievements, final View pButtonLeaderboards, final View pButtonGameStats) {
        // Plays the same 500 ms scale and fade on up to four option buttons. There is no end
        // callback, and in power save mode nothing is animated.
        if(activity == null) {
            return;
        }

        if(DeviceInfoHelper.isPowerSaveModeEnabled(activity)) {
            return;
        } else {
            activity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    String[] animationTypes = new String[]{"scaleX", "scaleY", "alpha"};
                    Map<String, Float[]> values = new HashMap<String, Float[]>();

                    Float[] scaleXRange;
                    Float[] scaleYRange;
                    Float[] alphaRange;

                    // A start grows each button from 70% to full size while fading it in; an exit
                    // shrinks and fades it out.
                    if(pIsStartAnimation) {
                        scaleXRange = new Float[]{0.7f, 1.0f};
                        scaleYRange = new Float[]{0.7f, 1.0f};
                        alphaRange = new Float[]{0f, 1f};
                    } else {
                        scaleXRange = new Float[]{1.0f, 0.7f};
                        scaleYRange = new Float[]{1.0f, 0.7f};
                        alphaRange = new Float[]{1f, 0f};
                    }

                    values.put(animationTypes[0], scaleXRange);
                    values.put(animationTypes[1], scaleYRange);
                    values.put(animationTypes[2], alphaRange);

                    // All four buttons share one values map, which works because defineAnimatorSet
                    // only reads it. A null or non-visible button is skipped and keeps its current
                    // scale and alpha.
                    if(pButtonOptions != null && pButtonOptions.getVisibility() == View.VISIBLE) {
                        // The three-argument overload attaches no listener and uses linear timing.
                        AnimatorSet animatorLobbySet = defineAnimatorSet(pButtonOptions, animationTypes, values);
                        animatorLobbySet.setDuration(500).start();
                    }

                    if(pButtonAchievements != null && pButtonAchievements.getVisibility() == View.VISIBLE) {
                        AnimatorSet animatorLobbySet = defineAnimatorSet(pButtonAchievements, animationTypes, values);
                        animatorLobbySet.setDuration(500).start();
                    }

                    if(pButtonLeaderboards != null && pButtonLeaderboards.getVisibility() == View.VISIBLE) {
                        AnimatorSet animatorLobbySet = defineAnimatorSet(pButtonLeaderboards, animationTypes, values);
                        animatorLobbySet.setDuration(500).start();
                    }

                    if(pButtonGameStats != null && pButtonGameStats.getVisibility() == View.VISIBLE) {
                        AnimatorSet animatorLobbySet = defineAnimatorSet(pButtonGameStats, animationTypes, values);
                        animatorLobbySet.setDuration(500).start();
                    }
                }
            });
        }
    }

    //Animação para a view do header
    public void startAnimationHeader(final boolean pIsStartAnimation,final View pImageViewPlus,final View pImageViewPlus2,
                                     final View pLinearLayoutRubiesContainer, final View pLinearLayoutCoinsContainer,
                                     final View pButtonBack, final boolean pIsContainerAnimated) {
        // Slides the header's currency containers and their plus icons, and scales the back
        // button. Which parts move depends on the direction and on
        // BaseMenuActivity.lastActivityClass, which this method clears after use. There is no end
        // callback.
        if(activity == null) {
            return;
        }

        if(DeviceInfoHelper.isPowerSaveModeEnabled(activity)) {
            return;
        } else {
            activity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    String[] animationTypes = new String[]{"translationY", "alpha"};
                    Map<String, Float[]> values = new HashMap<String, Float[]>();

                    Float[] translationYRange;
                    Float[] alphaRange;

                    if(pIsStartAnimation) {
                        // A start drops the parts from 200 px above their place while fading them
                        // in; an exit lifts them back up and fades them out.
                        translationYRange = new Float[]{-200f, 0f};
                        alphaRange = new Float[]{0f, 1f};
                    } else {
                        translationYRange = new Float[]{0f, -200f};
                        alphaRange = new Float[]{1f, 0f};
                    }

                    values.put(animationTypes[0], translationYRange);
                    values.put(animationTypes[1], alphaRange);

                    // On a start the containers are only animated when the previous screen was the
                    // splash screen.
                    Boolean isFromSplash = BaseMenuActivity.lastActivityClass != null && BaseMenuActivity.lastActivityClass.equals(SplashActivity.class);

                    // An exit always enters this block. Even when pIsContainerAnimated is false,
                    // lastActivityClass is still cleared below.
                    if(!pIsStartAnimation || isFromSplash) {
                        if(pIsContainerAnimated){
                            if(pLinearLayoutRubiesContainer != null && pLinearLayoutRubiesContainer.getVisibility() == View.VISIBLE) {
                                AnimatorSet animatorRubySet = defineAnimatorSet(pLinearLayoutRubiesContainer, animationTypes, values);
                                animatorRubySet.setDuration(800).start();
                            }

                            if(pImageViewPlus != null && pImageViewPlus.getVisibility() == View.VISIBLE) {
                                AnimatorSet animatorPlusSet = defineAnimatorSet(pImageViewPlus, animationTypes, values);
                                animatorPlusSet.setDuration(800).start();
                            }

                            if(pLinearLayoutCoinsContainer != null && pLinearLayoutCoinsContainer.getVisibility() == View.VISIBLE) {
                                AnimatorSet animatorCoinSet = defineAnimatorSet(pLinearLayoutCoinsContainer, animationTypes, values);
                                // The coin container and its plus icon run 1000 ms against 800 ms
                                // for the rubies, so the two groups land one after the other.
                                animatorCoinSet.setDuration(1000).start();
                            }

                            if(pImageViewPlus2 != null && pImageViewPlus2.getVisibility() == View.VISIBLE) {
                                AnimatorSet animatorPlusSet = defineAnimatorSet(pImageViewPlus2, animationTypes, values);
                                animatorPlusSet.setDuration(1000).start();
                            }
                        }

                        //Atualizamos a lastactivityclass para null
                        BaseMenuActivity.lastActivityClass = null;
                    }

                    //A animação da seta só é executada em casos não especiais
                    if(!pIsStartAnimation || (pButtonBack != null && pButtonBack.getVisibility() == View.VISIBLE &&
                            BaseMenuActivity.lastActivityClass != null && !BaseMenuActivity.lastActivityClass.equals(SPNewGameActivity.class) && !BaseMenuActivity.lastActivityClass.equals(GameSelectionActivity.class) && !BaseMenuActivity.lastActivityClass.equals(LobbyActivity.class))){
                        // Reached on every exit, and on a start only when the back button is
                        // visible and the previous screen is known and not one of the three listed
                        // classes. The block above clears lastActivityClass whenever it runs on a
                        // start, so a start coming from the splash screen never scales the back
                        // arrow in.
                        String[] animationButtonTypes = new String[]{"scaleX", "scaleY", "alpha"};
                        Map<String, Float[]> buttonValues = new HashMap<String, Float[]>();
                        Float[] buttonScaleXRange;
                        Float[] buttonScaleYRange;
                        Float[] buttonAlphaRange;

                        // The back button grows from 70% while fading in on a start, and shrinks
                        // and fades out on an exit, over 400 ms.
                        if(pIsStartAnimation) {
                            buttonScaleXRange = new Float[]{0.7f, 1.0f};
                            buttonScaleYRange = new Float[]{0.7f, 1.0f};
                            buttonAlphaRange = new Float[]{0f, 1f};
                        } else {
                            buttonScaleXRange = new Float[]{1.0f, 0.7f};
                            buttonScaleYRange = new Float[]{1.0f, 0.7f};
                            buttonAlphaRange = new Float[]{1f, 0f};
                        }

                        buttonValues.put(animationButtonTypes[0], buttonScaleXRange);
                        buttonValues.put(animationButtonTypes[1], buttonScaleYRange);
                        buttonValues.put(animationButtonTypes[2], buttonAlphaRange);

                        AnimatorSet animatorButtonBackSet = defineAnimatorSet(pButtonBack, animationButtonTypes, buttonValues);
                        animatorButtonBackSet.setDuration(400).start();

                        //Atualizamos a lastactivityclass para null
                        BaseMenuActivity.lastActivityClass = null;
                    }
                }
            });
        }
    }

    //Animação para a seleção dos tipos de jogo
    public void startAnimationGameSelection(final boolean pIsStartAnimation, final View pTextViewGameTypeSelection, final View pButtonOpenBuraco, final View pButtonClosedBuraco, final View pButtonClosedBuracoSTBL, final Runnable pOnAnimationEnd) {
        // Fades the title and slides up to three game-type buttons with staggered timings. When
        // canPlayAnimation refuses a repeated start or a repeated exit, the method returns without
        // running pOnAnimationEnd.
        if(activity == null) {
            return;
        }

        if(!canPlayAnimation(pIsStartAnimation)){
            return;
        } else if(DeviceInfoHelper.isPowerSaveModeEnabled(activity)) {
            executeOnEndAnimation(pOnAnimationEnd);
        } else {
            activity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    Map<String, Float[]> values = new HashMap<String, Float[]>();
                    String[] animationTypes;
                    Float[] alphaRange;

                    // The title only fades, over 600 ms.
                    animationTypes = new String[]{"alpha"};

                    if(pIsStartAnimation) {
                        alphaRange = new Float[]{0f, 1f};
                    } else {
                        alphaRange = new Float[]{1f, 0f};
                    }

                    values.put(animationTypes[0], alphaRange);
                    AnimatorSet animatorTextViewGameTypeSelectionSet = defineAnimatorSet(pTextViewGameTypeSelection, animationTypes, values);
                    animatorTextViewGameTypeSelectionSet.setDuration(600).start();

                    animationTypes = new String[]{"translationY", "alpha"};

                    Float[] translationRange;

                    if(pIsStartAnimation) {
                        // On a start the buttons rise from 800 px below; on an exit they leave 600
                        // px upward, not back down.
                        translationRange = new Float[]{800f, 0f};
                        alphaRange = new Float[]{0f, 1f};
                    } else {
                        translationRange = new Float[]{0f, -600f};
                        alphaRange = new Float[]{1f, 0f};
                    }

                    values = new HashMap<String, Float[]>();
                    values.put(animationTypes[0], translationRange);
                    values.put(animationTypes[1], alphaRange);

                    // Only the last button gets this listener. At 900 ms it outlasts the 500 ms
                    // and 700 ms buttons and the 600 ms title, so pOnAnimationEnd runs after
                    // everything has stopped.
                    Animator.AnimatorListener listener =  buildAnimationListener(null, pOnAnimationEnd, null, null);

                    // Durations of 500, 700 and 900 ms with anticipate-overshoot make the buttons
                    // swing in one after another.
                    AnimatorSet animatorSetSeis = defineAnimatorSet(pButtonOpenBuraco, animationTypes, values, null, new AnticipateOvershootInterpolator());
                    animatorSetSeis.setDuration(500).start();

                    AnimatorSet animatorSetOito = defineAnimatorSet(pButtonClosedBuraco, animationTypes, values, null, new AnticipateOvershootInterpolator());
                    animatorSetOito.setDuration(700).start();

                    AnimatorSet animatorSetDois = defineAnimatorSet(pButtonClosedBuracoSTBL, animationTypes, values, listener, new AnticipateOvershootInterpolator());
                    animatorSetDois.setDuration(900).start();
                }
            });
        }
    }

    //Animação para o lobby
    public void startAnimationLobby(final boolean pIsStartAnimation, final View pTextViewBuracoType, final View pTextViewNumberOfOnlinePlayers, final View pLinearLayoutRules, final View pButtonTwoPlayers, final View pButtonFourPlayers, final Runnable pOnAnimationEnd) {
        // Lobby entrance and exit: the texts fade, the rules panel moves vertically, and the two
        // player-count buttons slide in from opposite sides. The canPlayAnimation gate works the
        // same way as in the game selection.
        if(activity == null) {
            return;
        }

        if(!canPlayAnimation(pIsStartAnimation)){
            return;
        } else if(DeviceInfoHelper.isPowerSaveModeEnabled(activity)) {
            executeOnEndAnimation(pOnAnimationEnd);
        } else {
            activity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    Map<String, Float[]> values = new HashMap<String, Float[]>();
                    String[] animationTypes;
                    Float[] alphaRange;

                    animationTypes = new String[]{"alpha"};

                    if(pIsStartAnimation) {
                        alphaRange = new Float[]{0f, 1f};
                    } else {
                        alphaRange = new Float[]{1f, 0f};
                    }

                    values.put(animationTypes[0], alphaRange);
                    // The title and the online-player count share one map and a 300 ms fade.
                    AnimatorSet animatorSetBuracoTitle = defineAnimatorSet(pTextViewBuracoType, animationTypes, values);
                    animatorSetBuracoTitle.setDuration(300).start();

                    AnimatorSet animatorSetNumberOfOnlinePlayers = defineAnimatorSet(pTextViewNumberOfOnlinePlayers, animationTypes, values);
                    animatorSetNumberOfOnlinePlayers.setDuration(300).start();

                    animationTypes = new String[]{"translationY", "alpha"};

                    Float[] translationRange;

                    if(pIsStartAnimation) {
                        // The rules panel comes up from 300 px below on a start and goes back down
                        // on an exit, accelerating as it goes.
                        translationRange = new Float[]{300f, 0f};
                        alphaRange = new Float[]{0f, 1f};
                    } else {
                        translationRange = new Float[]{0f, 300f};
                        alphaRange = new Float[]{1f, 0f};
                    }

                    values = new HashMap<String, Float[]>();
                    values.put(animationTypes[0], translationRange);
                    values.put(animationTypes[1], alphaRange);
                    AnimatorSet animatorSetCinco = defineAnimatorSet(pLinearLayoutRules, animationTypes, values, null, new AccelerateInterpolator());
                    animatorSetCinco.setDuration(300).start();

                    animationTypes = new String[]{"translationX", "alpha"};

                    Float[] horizontalTranslationRange;

                    if(pIsStartAnimation) {
                        // The two-player button slides in from 400 px to the left; below, the
                        // four-player button comes from 200 px to the right, and an exit sends
                        // each back the way it came.
                        horizontalTranslationRange = new Float[]{-400f, 0f};
                        alphaRange = new Float[]{0f, 1f};
                    } else {
                        horizontalTranslationRange = new Float[]{0f, -400f};
                        alphaRange = new Float[]{1f, 0f};
                    }

                    values = new HashMap<String, Float[]>();
                    values.put(animationTypes[0], horizontalTranslationRange);
                    values.put(animationTypes[1], alphaRange);

                    AnimatorSet animatorSetQuatro = defineAnimatorSet(pButtonTwoPlayers, animationTypes, values, null, new AnticipateOvershootInterpolator());
                    animatorSetQuatro.setDuration(400).start();

                    if(pIsStartAnimation) {
                        horizontalTranslationRange = new Float[]{200f, 0f};
                        alphaRange = new Float[]{0f, 1f};
                    } else {
                        horizontalTranslationRange = new Float[]{0f, 200f};
                        alphaRange = new Float[]{1f, 0f};
                    }

                    values = new HashMap<String, Float[]>();
                    values.put(animationTypes[0], horizontalTranslationRange);
                    values.put(animationTypes[1], alphaRange);

                    // The callback is tied to the four-player button. At 400 ms it ends together
                    // with the two-player button and after the 300 ms parts, so nothing is still
                    // moving when pOnAnimationEnd runs.
                    Animator.AnimatorListener listener =  buildAnimationListener(null, pOnAnimationEnd, null, null);
                    AnimatorSet animatorSetDois = defineAnimatorSet(pButtonFourPlayers, animationTypes, values, listener, new AnticipateOvershootInterpolator());
                    animatorSetDois.setDuration(400).start();
                }
            });
        }
    }

    //Animação que faz uma view desaparecer, e a sua antagônica aparecer, com um efeito de fade
    public void startAnimationFadeFromTo(View fromObject, View toObject, int startDelay, int length, Runnable pOnAnimationEnd) {
        // Cross-fades two views: fromObject goes from opaque to transparent while toObject goes
        // the other way, both after startDelay ms and over length ms. Visibility is not changed,
        // only alpha.
        if(activity == null) {
            return;
        }

        if(DeviceInfoHelper.isPowerSaveModeEnabled(activity)) {
            executeOnEndAnimation(pOnAnimationEnd);
        } else {
            Map<String, Float[]> values = new HashMap<String, Float[]>();
            values.put("alpha", new Float[] { 1f, 0f });

            // keySet().toArray fills the one-slot array with the single "alpha" key.
            String[] types = values.keySet().toArray(new String[1]);
            // Only the outgoing view's set carries the callback. Both sets share the same delay
            // and length, so they finish together.
            Animator.AnimatorListener listener =  buildAnimationListener(null, pOnAnimationEnd, null, null);
            AnimatorSet set = defineAnimatorSet(fromObject, types, values, listener, new LinearInterpolator());
            // The start delay runs before any child animator starts. The duration set next then
            // applies to each child, so the whole effect takes startDelay plus length ms.
            set.setStartDelay(startDelay);
            set.setDuration(length).start();

            values = new HashMap<String, Float[]>();
            values.put("alpha", new Float[] { 0f, 1f });

            types = values.keySet().toArray(new String[1]);
            set = defineAnimatorSet(toObject, types, values,null, new LinearInterpolator());
            set.setStartDelay(startDelay);
            set.setDuration(length).start();
        }
    }

    //Animação que faz a view aparecer, com um efeito de fade e scale up
    public void startAnimationScaleUpFadeIn (View object, int startDelay, int length, Runnable pOnAnimationEnd) {
        // Grows the view from nothing to full size while fading it in. Visibility is not changed,
        // so the view must already be VISIBLE for this to show.
        if(activity == null) {
            return;
        }

        if(DeviceInfoHelper.isPowerSaveModeEnabled(activity)) {
            executeOnEndAnimation(pOnAnimationEnd);
        } else {
            Map<String, Float[]> values = new HashMap<String, Float[]>();
            values.put("alpha", new Float[] { 0f, 1f });
            values.put("scaleX", new Float[] { 0f, 1f });
            values.put("scaleY", new Float[] { 0f, 1f });

            // HashMap iteration order is not specified, so the listener ends up on whichever of
            // the three properties comes last. All three share one duration, so the end callback
            // fires at the same time either way.
            String[] types = values.keySet().toArray(new String[3]);
            Animator.AnimatorListener listener =  buildAnimationListener(null, pOnAnimationEnd, null, null);
            // With anticipate-overshoot the values first move back past their start value, then go
            // beyond 1 before settling, which gives the pop effect.
            AnimatorSet set = defineAnimatorSet(object, types, values, listener, new AnticipateOvershootInterpolator());
            set.setStartDelay(startDelay);
            set.setDuration(length).start();
        }
    }

    //Animação que faz a view sair, com um efeito de fade e scale down
    public void startAnimationScaleDownFadeOff (View object, int startDelay, int length, Runnable pOnAnimationEnd) {
        // Mirror of the scale-up: shrinks the view to nothing while fading it out, and leaves it
        // VISIBLE at zero scale and alpha.
        if(activity == null) {
            return;
        }

        if(DeviceInfoHelper.isPowerSaveModeEnabled(activity)) {
            executeOnEndAnimation(pOnAnimationEnd);
        } else {
            Map<String, Float[]> values = new HashMap<String, Float[]>();
            values.put("alpha", new Float[] { 1f, 0f });
            values.put("scaleX", new Float[] { 1f, 0f });
            values.put("scaleY", new Float[] { 1f, 0f });

            String[] types = values.keySet().toArray(new String[3]);
            Animator.AnimatorListener listener =  buildAnimationListener(null, pOnAnimationEnd, null, null);
            AnimatorSet set = defineAnimatorSet(object, types, values, listener, new AnticipateOvershootInterpolator());
            set.setStartDelay(startDelay);
            set.setDuration(length).start();
        }
    }


    /******Listviews*********/
    public void startAnimationListView(View pView, boolean pIsStartAnimation, Runnable pOnAnimationEnd, long pDuration) {
        // Slides a list in from 800 px below or out 800 px upward while fading it, over pDuration
        // ms. The end callback sits on the set's last animator.
        if(activity == null) {
            return;
        }

        if(DeviceInfoHelper.isPowerSaveModeEnabled(activity)) {
            executeOnEndAnimation(pOnAnimationEnd);
        } else {
            String[] animationTypes = new String[]{"translationY", "alpha"};

            Float[] translationRange;
            Float[] alphaRange;
            if(pIsStartAnimation) {
                // On a start the list rises into place; on an exit it keeps moving up, so it
                // leaves through the top, not the bottom.
                translationRange = new Float[]{800f, 0f};
                alphaRange = new Float[]{0f, 1f};
            } else {
                translationRange = new Float[]{0f, -800f};
                alphaRange = new Float[]{1f, 0f};
            }

            Map<String, Float[]> values = new HashMap<String, Float[]>();
            values.put(animationTypes[0], translationRange);
            values.put(animationTypes[1], alphaRange);

            AnimatorSet animatorOnlinePlayersNumberSet = defineAnimatorSet(pView, animationTypes, values,
                    buildAnimationListener(null, pOnAnimationEnd, null, null), new AnticipateOvershootInterpolator());

            animatorOnlinePlayersNumberSet.setDuration(pDuration).start();
        }
    }

    /**
     * Three-step coin flight for turning rubies into coins. The coin grows in beside the ruby
     * button, flies to the coin counter, then bursts and fades, while the coin text counts up by
     * one ruby's value. pOnAnimationEnd runs when the flight lands, not when the burst finishes.
     */
    public void startAnimationExchangeRubyToCoins(final Runnable pOnAnimationEnd) {
        if(activity == null) {
            return;
        }

        if(DeviceInfoHelper.isPowerSaveModeEnabled(activity)) {
            executeOnEndAnimation(pOnAnimationEnd);
        } else {
            activity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    // The three views are looked up by id in the activity, so the current layout
                    // must contain all of them.
                    final View imageViewAnimatedCoins = activity.findViewById(R.id.imageViewAnimatedCoin);
                    imageViewAnimatedCoins.setVisibility(View.VISIBLE);

                    final View containerCoinCenter = activity.findViewById(R.id.imageViewContainerCoinCenter);

                    final View rubyToCoins = activity.findViewById(R.id.imageViewRubyToCoins);
                    final int[] initialPosXY = {0, 0};

                    rubyToCoins.getLocationOnScreen(initialPosXY);
                    // Lines the coin's right edge up with the ruby view's right edge. Example:
                    // ruby at x=100 and 80 wide, coin 30 wide, so the coin starts at x=150.
                    initialPosXY[0] += rubyToCoins.getWidth() - imageViewAnimatedCoins.getWidth();

                    // setX and setY take screen coordinates from getLocationOnScreen, so the coin
                    // lands on the ruby only when its parent sits at the screen origin.
                    imageViewAnimatedCoins.setX(initialPosXY[0]);
                    imageViewAnimatedCoins.setY(initialPosXY[1]);

                    final int[] finalPosXY = {0,0};
                    containerCoinCenter.getLocationOnScreen(finalPosXY);

                    //Animação scale up
                    String[] animationTypes = new String[]{"scaleX", "scaleY", "alpha"};
                    Map<String, Float[]> values = new HashMap<String, Float[]>();

                    // Step one, 800 ms: the coin fades in while growing to 1.7 times its size.
                    Float[] scaleXRange = new Float[]{1f, 1.7f};
                    Float[] scaleYRange = new Float[]{1f, 1.7f};
                    Float[] alphaRange = new Float[]{0f, 1f};

                    values.put(animationTypes[0], scaleXRange);
                    values.put(animationTypes[1], scaleYRange);
                    values.put(animationTypes[2], alphaRange);

                    Runnable onFirstStepEnd = new Runnable() {

                        @Override
                        public void run() {
                            //Movimentação da posição inicial até a final
                            String[] animationTypes = new String[]{"translationX", "translationY", "scaleX", "scaleY"};
                            Map<String, Float[]> values = new HashMap<String, Float[]>();

                            // Step two, 400 ms: moves the coin from the ruby to the counter's
                            // screen position while shrinking it from 1.7 to 0.8.
                            Float[] translationXRange = new Float[]{(float) initialPosXY[0], (float) finalPosXY[0]};
                            Float[] translationYRange = new Float[]{(float) initialPosXY[1], (float) finalPosXY[1]};

                            Float[] scaleXRange = new Float[]{1.7f, 0.8f};
                            Float[] scaleYRange = new Float[]{1.7f, 0.8f};

                            values.put(animationTypes[0], translationXRange);
                            values.put(animationTypes[1], translationYRange);
                            values.put(animationTypes[2], scaleXRange);
                            values.put(animationTypes[3], scaleYRange);

                            Runnable onSecondStepEnd = new Runnable() {
                                @Override
                                public void run() {
                                    //Animação scale up and scale down
                                    String[] animationTypes = new String[]{"scaleX", "scaleY", "alpha"};
                                    Map<String, Float[]> values = new HashMap<String, Float[]>();

                                    // Step three, 400 ms: the coin grows to twice its size while
                                    // fading out, a burst over the counter.
                                    Float[] scaleXRange = new Float[]{0.8f, 2f};
                                    Float[] scaleYRange = new Float[]{0.8f, 2f};

                                    Float[] alphaRange = new Float[]{1f, 0f};

                                    values.put(animationTypes[0], scaleXRange);
                                    values.put(animationTypes[1], scaleYRange);
                                    values.put(animationTypes[2], alphaRange);

                                    Runnable hideCoins = new Runnable() {

                                        @Override
                                        public void run() {
                                            // The coin is hidden only if no animation has set the
                                            // flag since, which stops a newer flight from losing
                                            // its coin.
                                            if(!isAnimationPlaying) {
                                                imageViewAnimatedCoins.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    };

                                    Animator.AnimatorListener listener =  buildAnimationListener(null, hideCoins, null, null);
                                    AnimatorSet animatorLobbySet = defineAnimatorSet(imageViewAnimatedCoins, animationTypes, values, listener, new DecelerateInterpolator());
                                    animatorLobbySet.setDuration(400).start();
                                }
                            };

                            Runnable updateCoinsValue = new Runnable() {

                                @Override
                                public void run() {
                                    final TextView textViewValueCoins = (TextView) activity.findViewById(R.id.textViewValueCoins);

                                    Monetization monetization = Monetization.getInstance(activity);
                                    // The wallet already holds the new total, so the count starts
                                    // one ruby's value below it. Example: wallet 1500 and a ruby
                                    // worth 100 count from 1400 to 1500.
                                    int initialCount = WalletManager.instance().getValue(WalletType.COIN) - monetization.getOneRubyValueWithCoins();
                                    int finalCount = initialCount + monetization.getOneRubyValueWithCoins();

                                    startAnimationNumberIncrease(textViewValueCoins, initialCount, finalCount, 800, null);
                                }
                            };

                            // When step two ends, the three Runnables are posted in array order:
                            // the caller's callback, then the 800 ms count, then the burst.
                            Runnable[] listeners = new Runnable[3];
                            listeners[0] = pOnAnimationEnd;
                            listeners[1] = updateCoinsValue;
                            listeners[2] = onSecondStepEnd;

                            // The array overload lets one end event fire several Runnables; null
                            // entries are skipped.
                            Animator.AnimatorListener moveAnimationListener =  buildAnimationListener(null, listeners, null, null);
                            Animator moveBiggerCoinAnimator = defineAnimatorSet(imageViewAnimatedCoins, animationTypes, values, moveAnimationListener, new AccelerateInterpolator());
                            moveBiggerCoinAnimator.setDuration(400).start();
                        }
                    };

                    // Step one's listener starts step two; each step's listener also toggles the
                    // flag and the recorded views.
                    Animator.AnimatorListener listener =  buildAnimationListener(null, onFirstStepEnd, null, null);
                    AnimatorSet scaleUpCoinAnimator = defineAnimatorSet(imageViewAnimatedCoins, animationTypes, values, listener, new DecelerateInterpolator());
                    scaleUpCoinAnimator.setDuration(800).start();
                }
            });
        }
    }

    //Metodo público pra facilitar a chamada do método abaixo
    public void startAnimationSpendResource(final View pAnimatedResource, final int pAnimatedDrawable, final View pStartPointView, final View pEndPointView, final Runnable pOnAnimationEnd, int spentCount) {
        // Same as the full overload, with the animated image's top-left corner placed on each
        // target's top-left corner instead of centring it.
        startAnimationSpendResource(pAnimatedResource, pAnimatedDrawable, pStartPointView, pEndPointView, pOnAnimationEnd, spentCount, false);
    }

    /**
     * Flies pAnimatedResource from pStartPointView to pEndPointView in 500 ms, then grows it to
     * three times its size while fading it out. When the flight lands, the coin text counts down
     * by spentCount, and pOnAnimationEnd runs only after that 800 ms count, not after the flight.
     */
    public void startAnimationSpendResource(final View pAnimatedResource, final int pAnimatedDrawable, final View pStartPointView, final View pEndPointView, final Runnable pOnAnimationEnd, final int spentCount, final boolean pIsAlignToCenter) {
        if(activity == null) {
            return;
        }

        if(DeviceInfoHelper.isPowerSaveModeEnabled(activity)) {
            executeOnEndAnimation(pOnAnimationEnd);
        } else {
            activity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    // The drawable is only applied when the view is an ImageView; other views keep
                    // their look and still fly.
                    if(pAnimatedResource instanceof ImageView) {
                        ((ImageView) pAnimatedResource).setImageResource(pAnimatedDrawable);
                    }

                    // Resets the view from any earlier run, which left it at three times its size
                    // and fully transparent.
                    pAnimatedResource.setVisibility(View.VISIBLE);
                    pAnimatedResource.setAlpha(1);
                    pAnimatedResource.setScaleX(1);
                    pAnimatedResource.setScaleY(1);

                    final int[] startCoordinates = {0, 0};
                    pStartPointView.getLocationOnScreen(startCoordinates);

                    final int[] endCoordinates = {0, 0};
                    pEndPointView.getLocationOnScreen(endCoordinates);

                    final float startPositionX;
                    final float startPositionY;
                    final float endPositionX;
                    final float endPositionY;

                    float imageCenterX;
                    float imageCenterY;

                    float endCenterX;
                    float endCenterY;

                    //Alinha o centro da imagem, ao centro do alvo
                    if(pIsAlignToCenter) {
                        // Example: a 40×40 image with a 100×60 target at (300, 100) gives an end
                        // position of (300+50-20, 100+30-20) = (330, 110). The halves are integer
                        // divisions, so a width of 41 gives 20.
                        imageCenterX = pAnimatedResource.getWidth() / 2;
                        imageCenterY = pAnimatedResource.getHeight() / 2;

                        startPositionX = (float) startCoordinates[0] + imageCenterX;
                        startPositionY = (float) startCoordinates[1] + imageCenterY;

                        endCenterX = pEndPointView.getWidth() / 2;
                        endCenterY = pEndPointView.getHeight() / 2;

                        endPositionX = (float) endCoordinates[0] + endCenterX - imageCenterX;
                        endPositionY = (float) endCoordinates[1] + endCenterY - imageCenterY;
                    } else {
                        startPositionX = (float) startCoordinates[0];
                        startPositionY = (float) startCoordinates[1];
                        endPositionX = (float) endCoordinates[0];
                        endPositionY = (float) endCoordinates[1];
                    }

                    //Animação de deslocamento do ponto A ao B
                    String[] animationTypes = new String[]{"translationX", "translationY"};

                    // The start translation is applied at once, so the view appears at the start
                    // point before the first frame.
                    pAnimatedResource.setTranslationX(startPositionX);
                    pAnimatedResource.setTranslationY(startPositionY);

                    Float[] translationXRange = new Float[]{(float) startPositionX, endPositionX};
                    Float[] translationYRange = new Float[]{(float) startPositionY, endPositionY};

                    Map<String, Float[]> values = new HashMap<String, Float[]>();

                    values.put(animationTypes[0], translationXRange);
                    values.put(animationTypes[1], translationYRange);

                    Runnable[] listeners = new Runnable[1];
                    listeners[0] = new Runnable() {
                        @Override
                        public void run() {
                            //Animação de destaque (scale up and scale down)
                            String[] animationTypes = new String[]{"scaleX", "scaleY", "alpha"};
                            Map<String, Float[]> values = new HashMap<String, Float[]>();

                            // Second step, 800 ms: the image grows to three times its size while
                            // fading out.
                            Float[] scaleXRange = new Float[]{1f, 3f};
                            Float[] scaleYRange = new Float[]{1f, 3f};
                            Float[] alphaRange = new Float[]{1f, 0f};

                            values.put(animationTypes[0], scaleXRange);
                            values.put(animationTypes[1], scaleYRange);
                            values.put(animationTypes[2], alphaRange);

                            Runnable[] listeners = new Runnable[2];
                            listeners[0] = new Runnable() {

                                @Override
                                public void run() {
                                    // Hidden only when no other animation has set the flag since,
                                    // so a newer run keeps its image.
                                    if(!isAnimationPlaying) {
                                        pAnimatedResource.setVisibility(View.INVISIBLE);
                                    }
                                }
                            };

                            listeners[1] = new Runnable() {

                                @Override
                                public void run() {
                                    TextView textViewValueCoins = (TextView) activity.findViewById(R.id.textViewValueCoins);

                                    // The wallet is read before the spend is shown. Example: 1000
                                    // coins with spentCount 250 counts down from 1000 to 750.
                                    int initialCount = WalletManager.instance().getValue(WalletType.COIN);
                                    int finalCount = initialCount  - spentCount;

                                    // pOnAnimationEnd goes to the count animation, so the caller
                                    // continues once the text has finished counting.
                                    startAnimationNumberIncrease(textViewValueCoins, initialCount, finalCount, 800, pOnAnimationEnd);
                                }
                            };

                            Animator.AnimatorListener listener =  buildAnimationListener(null, listeners, null, null);

                            AnimatorSet coinAnimatorSet = defineAnimatorSet(pAnimatedResource, animationTypes, values, listener, new DecelerateInterpolator());
                            coinAnimatorSet.setDuration(800).start();
                        }
                    };

                    Animator.AnimatorListener listener = buildAnimationListener(null, listeners, null, null);

                    AnimatorSet coinAnimatorSet = defineAnimatorSet(pAnimatedResource, animationTypes, values, listener, new AccelerateInterpolator());
                    // First step: 500 ms accelerating flight between the two points.
                    coinAnimatorSet.setDuration(500).start();
                }
            });
        }
    }

    /*Animação das coins que o jogador ganha, a partir do popup aberto*/
    public void startAnimationCoinsReceived(final int pCoinsReceived, boolean alreadyGiven, final Runnable pOnAnimationEnd) {
        // Starts the received-coins flight from the icon of the dialog currently held by
        // DialogMaker. With no dialog, only the end callback runs.
        if(DialogMaker.getDialog() == null) {
            executeOnEndAnimation(pOnAnimationEnd);
        } else {
            //Neste caso consideramos o ponto inicial como a posição do ícone do dialog
            View view = DialogMaker.getDialog().findViewById(R.id.imageViewIcon);

            int[] coordinates = {0, 0};
            // The icon's screen position becomes the coin's starting translation.
            view.getLocationOnScreen(coordinates);

            float initialPosX = coordinates[0];
            float initialPosY = coordinates[1];

            // The dialog's decor view is the container searched for the animated coin image.
            startAnimationCoinsReceived(DialogMaker.getDialog().getWindow().getDecorView(), initialPosX, initialPosY,
                    pCoinsReceived, alreadyGiven, pOnAnimationEnd);
        }
    }

    /**
     * Three-step flight for received coins: grow in place, fly to the coin counter, then burst.
     * The coin image is looked up in container, but the counter and the coin text are looked up in
     * the activity.
     */
    public void startAnimationCoinsReceived(final View container, final float initialPosX, final float initialPosY,
                                            final int pCoinsReceived, final boolean alreadyGiven, final Runnable pOnAnimationEnd) {
        if(activity == null) {
            return;
        }

        if(DeviceInfoHelper.isPowerSaveModeEnabled(activity)) {
            executeOnEndAnimation(pOnAnimationEnd);
        } else {
            activity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    final View imageViewAnimatedCoin =  container.findViewById(R.id.imageViewAnimatedCoin);
                    imageViewAnimatedCoin.setVisibility(View.VISIBLE);

                    final View containerCoinCenter = activity.findViewById(R.id.imageViewContainerCoinCenter);

                    // The given positions are applied as translations, so they match the screen
                    // only when the coin's layout position is at the origin.
                    imageViewAnimatedCoin.setTranslationX(initialPosX);
                    imageViewAnimatedCoin.setTranslationY(initialPosY);

                    int[] coordinates = {0, 0};
                    containerCoinCenter.getLocationOnScreen(coordinates);

                    final float finalPosX = (float) coordinates[0];
                    final float finalPosY = (float) coordinates[1];

                    //Animação scale up
                    String[] animationTypes = new String[]{"scaleX", "scaleY", "alpha"};
                    Map<String, Float[]> values = new HashMap<String, Float[]>();

                    Float[] scaleXRange = new Float[]{1f, 1.7f};
                    Float[] scaleYRange = new Float[]{1f, 1.7f};
                    // Step one, 800 ms: the coin grows to 1.7 times its size while going from half
                    // to full opacity.
                    Float[] alphaRange = new Float[]{0.5f, 1f};

                    values.put(animationTypes[0], scaleXRange);
                    values.put(animationTypes[1], scaleYRange);
                    values.put(animationTypes[2], alphaRange);

                    Runnable onFirstStepEnd = new Runnable() {

                        @Override
                        public void run() {
                            //Movimentação da posição inicial até a final
                            String[] animationTypes = new String[]{"translationX", "translationY", "scaleX", "scaleY"};
                            Map<String, Float[]> values = new HashMap<String, Float[]>();

                            Float[] translationXRange = new Float[]{initialPosX, finalPosX};
                            Float[] translationYRange = new Float[]{initialPosY, finalPosY};
                            // Step two, 400 ms: flies to the counter while shrinking from 1.7 to
                            // 0.8.
                            Float[] scaleXRange = new Float[]{1.7f, 0.8f};
                            Float[] scaleYRange = new Float[]{1.7f, 0.8f};

                            values.put(animationTypes[0], translationXRange);
                            values.put(animationTypes[1], translationYRange);
                            values.put(animationTypes[2], scaleXRange);
                            values.put(animationTypes[3], scaleYRange);

                            Runnable onSecondStepEnd = new Runnable() {
                                @Override
                                public void run() {
                                    //Animação scale up and scale down
                                    String[] animationTypes = new String[]{"scaleX", "scaleY", "alpha"};
                                    Map<String, Float[]> values = new HashMap<String, Float[]>();

                                    Float[] scaleXRange = new Float[]{0.8f, 2f};
                                    Float[] scaleYRange = new Float[]{0.8f, 2f};
                                    Float[] alphaRange = new Float[]{1f, 0f};

                                    values.put(animationTypes[0], scaleXRange);
                                    values.put(animationTypes[1], scaleYRange);
                                    values.put(animationTypes[2], alphaRange);

                                    Runnable hideCoin = new Runnable() {

                                        @Override
                                        public void run() {
                                            if(!isAnimationPlaying) {
                                                imageViewAnimatedCoin.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    };

                                    Animator.AnimatorListener listener =  buildAnimationListener(null, hideCoin, null, null);
                                    AnimatorSet animatorLobbySet = defineAnimatorSet(imageViewAnimatedCoin, animationTypes, values, listener,
                                            new DecelerateInterpolator());
                                    // Step three: a quick 250 ms burst to twice the size while
                                    // fading out.
                                    animatorLobbySet.setDuration(250).start();
                                }
                            };

                            // At landing the count is posted first and the burst second;
                            // pOnAnimationEnd waits for the 800 ms count.
                            Runnable[] listeners = new Runnable[2];
                            listeners[0] = new Runnable() {

                                @Override
                                public void run() {
                                    final TextView textViewValueCoins = (TextView) activity.findViewById(R.id.textViewValueCoins);

                                    int initialCount;
                                    int finalCount;

                                    // With alreadyGiven the wallet already holds the coins.
                                    // Example: wallet 500 and 100 received counts from 400 to 500;
                                    // otherwise the count goes from 500 to 600.
                                    if(alreadyGiven) {
                                        finalCount = WalletManager.instance().getValue(WalletType.COIN);
                                        initialCount = finalCount  - pCoinsReceived;
                                    } else {
                                        initialCount = WalletManager.instance().getValue(WalletType.COIN);
                                        finalCount = initialCount  + pCoinsReceived;
                                    }

                                    startAnimationNumberIncrease(textViewValueCoins, initialCount, finalCount, 800, pOnAnimationEnd);
                                }
                            };
                            listeners[1] = onSecondStepEnd;

                            Animator.AnimatorListener listener =  buildAnimationListener(null, listeners, null, null);

                            AnimatorSet coinAnimatorSet = defineAnimatorSet(imageViewAnimatedCoin, animationTypes, values, listener,
                                    new AccelerateInterpolator());
                            coinAnimatorSet.setDuration(400).start();
                        }
                    };

                    Animator.AnimatorListener listener =  buildAnimationListener(null, onFirstStepEnd, null, null);
                    AnimatorSet coinAnimatorSet = defineAnimatorSet(imageViewAnimatedCoin, animationTypes, values, listener, new DecelerateInterpolator());
                    coinAnimatorSet.setDuration(800).start();
                }
            });
        }
    }

    //Inicia uma animação de sprite e aguarda sua finalização para executar a sequencia
    private SpriteAnimation startSpriteAnimation(SpriteEntity[] pSpriteEntities, Runnable pRunnable) {
        // pSpriteEntities must not be empty: its first tile's width and height size the sprite
        // view. The view then gets the animation and an end callback, the animation starts, and it
        // is returned to the caller.
        SpriteAnimation spriteAnimation = new SpriteAnimation(pSpriteEntities);
        SpriteView spriteView = (SpriteView) activity.findViewById(R.id.spriteView);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pSpriteEntities[0].getTileWidth(), pSpriteEntities[0].getTileHeight());
        spriteView.setLayoutParams(layoutParams);

        spriteView.setAnimation(spriteAnimation);
        spriteView.setOnAnimationEnd(pRunnable);
        spriteAnimation.startAnimation();

        return spriteAnimation;
    }

    /**
     * Hides the given views so a later listener-built animation can reveal them. Null entries are
     * skipped; in power save mode nothing is hidden or recorded.
     */
    public void hideViewsForAnimation(View... pViews) {
        if(activity == null) {
            return;
        }

        if(DeviceInfoHelper.isPowerSaveModeEnabled(activity)) {
            return;
        } else {
            for(View view: pViews) {
                if(view != null) {
                    view.setVisibility(View.INVISIBLE);
                    // The id is recorded so showHiddenViews can find the view again. Repeated
                    // calls add to the same list until it is emptied.
                    hiddenViews.add(view.getId());
                }
            }

            // Assigns the same list object, not a copy. After showHiddenViews swaps in a new
            // hiddenViews, disabledViews keeps the old ids until the next call here.
            disabledViews = hiddenViews;
        }
    }

    /**
     * Called by every listener start, so hidden views reappear as soon as any animation built by
     * buildAnimationListener begins.
     */
    public void showHiddenViews() {
        if(activity == null) {
            return;
        }

        //A disabledList é a mesma que a HiddenViews
        for (Integer id : hiddenViews) {
            // Each recorded id must still resolve in the activity's layout, because the looked-up
            // view is used without a null check.
            activity.findViewById(id).setVisibility(View.VISIBLE);
        }

        // Starts a new list rather than clearing the old one, which disabledViews may still point
        // at.
        hiddenViews = new ArrayList<Integer>();
    }

    /**
     * Disables the header buttons and every id in disabledViews while an animation runs. In power
     * save mode nothing is disabled.
     */
    public void disableAnimatedViews() {
        if(activity == null) {
            return;
        }

        if(DeviceInfoHelper.isPowerSaveModeEnabled(activity)) {
            return;
        } else {
            disableHeader();

            for (Integer id : disabledViews) {
                activity.findViewById(id).setEnabled(false);
            }
        }
    }

    /**
     * Has no power save check, so the header and recorded views are always re-enabled, whichever
     * branch disabled them.
     */
    public void enableAnimatedViews() {
        if(activity == null) {
            return;
        }

        enableHeader();

        for (Integer id : disabledViews) {
            activity.findViewById(id).setEnabled(true);
        }
    }

    /**
     * The header views are optional on a screen: ids that don't resolve are skipped.
     */
    public void disableHeader() {
        if(activity == null) {
            return;
        }

        View buttonBack = activity.findViewById(R.id.buttonBack);
        View linearLayoutRubiesContainer = activity.findViewById(R.id.linearLayoutRubiesContainer);
        View linearLayoutCoinsContainer = activity.findViewById(R.id.linearLayoutCoinsContainer);

        if(buttonBack != null) {
            buttonBack.setEnabled(false);
        }

        if(linearLayoutRubiesContainer != null) {
            linearLayoutRubiesContainer.setEnabled(false);
        }

        if(linearLayoutCoinsContainer != null) {
            linearLayoutCoinsContainer.setEnabled(false);
        }
    }

    public void enableHeader() {
        if(activity == null) {
            return;
        }

        View buttonBack = activity.findViewById(R.id.buttonBack);
        View linearLayoutRubiesContainer = activity.findViewById(R.id.linearLayoutRubiesContainer);
        View linearLayoutCoinsContainer = activity.findViewById(R.id.linearLayoutCoinsContainer);

        if(buttonBack != null) {
            buttonBack.setEnabled(true);
        }
        if(linearLayoutRubiesContainer != null) {
            linearLayoutRubiesContainer.setEnabled(true);
        }
        if(linearLayoutCoinsContainer != null) {
            linearLayoutCoinsContainer.setEnabled(true);
        }
    }

    /**
     * Not called by the animation listener; callers pair it with enableOptions themselves around
     * the options-menu animation.
     */
    public void disableOptions() {
        if(activity == null) {
            return;
        }

        View buttonOptions = activity.findViewById(R.id.buttonOptions);
        View buttonGameStats = activity.findViewById(R.id.buttonGameStats);
        View buttonLeaderboards = activity.findViewById(R.id.buttonLeaderboards);
        View buttonAchievements = activity.findViewById(R.id.buttonAchievements);

        if(buttonOptions != null) {
            buttonOptions.setEnabled(false);
        }
        if(buttonGameStats != null) {
            buttonGameStats.setEnabled(false);
        }
        if(buttonLeaderboards != null) {
            buttonLeaderboards.setEnabled(false);
        }
        if(buttonAchievements != null) {
            buttonAchievements.setEnabled(false);
        }
    }

    public void enableOptions() {
        if(activity == null) {
            return;
        }

        View buttonOptions = activity.findViewById(R.id.buttonOptions);
        View buttonGameStats = activity.findViewById(R.id.buttonGameStats);
        View buttonLeaderboards = activity.findViewById(R.id.buttonLeaderboards);
        View buttonAchievements = activity.findViewById(R.id.buttonAchievements);

        if(buttonOptions != null) {
            buttonOptions.setEnabled(true);
        }
        if(buttonGameStats != null) {
            buttonGameStats.setEnabled(true);
        }
        if(buttonLeaderboards != null) {
            buttonLeaderboards.setEnabled(true);
        }
        if(buttonAchievements != null) {
            buttonAchievements.setEnabled(true);
        }
    }

    //Conjunto de métodos pra facilitar a criação da lógica da animation.
    public AnimatorListener buildAnimationListener(final Runnable pOnAnimationStart, final Runnable pOnAnimationEnd, final Runnable pOnAnimationCancel, final Runnable pOnAnimationRepeat) {
        // Wraps each single Runnable in a one-slot array for the array overload; null slots are
        // skipped there, so any of the four may be null.
        Runnable[] pOnAnimationStartThread = new Runnable[1];
        pOnAnimationStartThread[0] = pOnAnimationStart;

        Runnable[] pOnAnimationEndThread = new Runnable[1];
        pOnAnimationEndThread[0] = pOnAnimationEnd;

        Runnable[] pOnAnimationCancelThread = new Runnable[1];
        pOnAnimationCancelThread[0] = pOnAnimationCancel;

        Runnable[] pOnAnimationRepeatThread = new Runnable[1];
        pOnAnimationRepeatThread[0] = pOnAnimationRepeat;

        return buildAnimationListener(pOnAnimationStartThread, pOnAnimationEndThread, pOnAnimationCancelThread, pOnAnimationRepeatThread);
    }

    /**
     * Builds the listener that every callback-bearing animation here uses. Callbacks in each array
     * are posted to the UI thread in array order, and only while the activity is still set.
     */
    public AnimatorListener buildAnimationListener(final Runnable[] pOnAnimationStart, final Runnable[] pOnAnimationEnd, final Runnable[] pOnAnimationCancel, final Runnable[] pOnAnimationRepeat) {
        AnimatorListener listener = new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Marks an animation as playing before the caller's start Runnables are posted.
                isAnimationPlaying = true;

                // Views are disabled first and hidden views shown second. Both read lists that
                // hideViewsForAnimation filled, and showHiddenViews then empties only hiddenViews.
                disableAnimatedViews();
                showHiddenViews();

                if(pOnAnimationStart != null && activity != null) {
                    for (Runnable pOnAnimationStartLocal : pOnAnimationStart) {
                        if(pOnAnimationStartLocal != null) {
                            activity.runOnUiThread(pOnAnimationStartLocal);
                        }
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                isAnimationPlaying = true;
                // A repeat re-enables the recorded views, unlike the start, which disables them.
                enableAnimatedViews();

                if(pOnAnimationRepeat != null && activity != null) {
                    for (Runnable pOnAnimationRepeatLocal : pOnAnimationRepeat) {
                        if(pOnAnimationRepeatLocal != null) {
                            activity.runOnUiThread(pOnAnimationRepeatLocal);
                        }
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimationPlaying = false;
                // Views are re-enabled before end callbacks are posted, so a callback that starts
                // the next step disables them again in that step's start.
                enableAnimatedViews();

                if(pOnAnimationEnd != null && activity != null) {
                    for (Runnable pOnAnimationEndLocal : pOnAnimationEnd) {
                        if(pOnAnimationEndLocal != null) {
                            activity.runOnUiThread(pOnAnimationEndLocal);
                        }
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel clears the flag and re-enables views like an end, but runs the cancel
                // Runnables, not the end ones.
                isAnimationPlaying = false;
                enableAnimatedViews();

                if(pOnAnimationCancel != null && activity != null) {
                    for (Runnable pOnAnimationCancelLocal : pOnAnimationCancel) {
                        if(pOnAnimationCancelLocal != null) {
                            activity.runOnUiThread(pOnAnimationCancelLocal);
                        }
                    }
                }
            }
        };

        return listener;
    }

    /**
     * Defaults: no listener and linear timing.
     */
    public AnimatorSet defineAnimatorSet(View pView, String[] pAnimationsType, Map<String, Float[]> pAnimationValues) {
        return defineAnimatorSet(pView, pAnimationsType, pAnimationValues, null, null);
    }

    /**
     * Builds one ObjectAnimator per property name. Each name needs a map entry of at least two
     * values, the from and the to; a missing entry throws NullPointerException. pAnimationsType
     * must not be empty when a listener is passed, since the listener goes on the last animator.
     */
    public AnimatorSet defineAnimatorSet(View pView, String[] pAnimationsType, Map<String, Float[]> pAnimationValues, AnimatorListener pAnimationListener, TimeInterpolator pTimeInterpolator) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator[] objectAnimator = new ObjectAnimator[pAnimationsType.length];

        for (int index = 0; index < pAnimationsType.length; index++) {
            // Only the first two values of each array are used, as the start and end of that
            // property.
            objectAnimator[index] = ObjectAnimator.ofFloat(pView, pAnimationsType[index], new float[] { pAnimationValues.get(pAnimationsType[index])[0], pAnimationValues.get(pAnimationsType[index])[1] });

            // One interpolator instance is shared by every animator in the set.
            if(pTimeInterpolator != null) {
                objectAnimator[index].setInterpolator(pTimeInterpolator);
            } else {
                objectAnimator[index].setInterpolator(new LinearInterpolator());
            }
        }

        if(pAnimationListener != null) {
            // Only the last animator reports start and end. Because the set's setDuration gives
            // every child the same length, its end marks the end of the whole set.
            objectAnimator[pAnimationsType.length - 1].addListener(pAnimationListener);
        }

        // playTogether starts every child at once. The caller sets the duration and start delay
        // and then calls start.
        animatorSet.playTogether(objectAnimator);
        return animatorSet;
    }
}
