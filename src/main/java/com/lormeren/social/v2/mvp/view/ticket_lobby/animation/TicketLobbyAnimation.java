/*
 * Drives the ticket lobby's animations: each public callback is one lobby event, such as room
 * created, back from sharing, room ready or not ready for owner or guest, seat swaps, match start,
 * and chat open or close. Every method acts on views held in the shared viewElements. It builds
 * CoreViewAnimation chains by choosing a view with currentView, adding alpha, scale, move or flip
 * steps, and starting the chain. Private helpers either start their own chain or add steps to a
 * chain the caller passes in and return it, so one caller can merge several effects and its final
 * listener into one sequence. Endless loops (partner pulse, pointing hand, spinners) run until a
 * later event calls CoreViewAnimation.stopAllAnimations.
 */
package com.lormeren.social.v2.mvp.view.ticket_lobby.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeren.animations.AnimationAttributes;
import com.lormeren.animations.CoreViewAnimation;
import com.lormeren.animations.FlipAnimation;
import com.lormeren.animations.IAnimationListener;
import com.lormeren.social.v2.mvp.view.ticket_lobby.ITicketLobbyCardView;
import com.lormeren.social.v2.mvp.view.ticket_lobby.TicketLobbyViewElements;
import com.lormeren.social.v2.mvp.view.ticket_lobby.TicketShareOptionView;
import com.lormeren.social.v2.mvp.view.ticket_lobby.ViewPlayerSeatPositionDiff;

public class TicketLobbyAnimation implements ITicketLobbyAnimation {
    /**
     * Every view this class animates comes from here; it is set once in the constructor and read
     * by every method, so the views must be inflated and stay the same instances for the lobby's
     * lifetime.
     */
    private TicketLobbyViewElements viewElements;

    public TicketLobbyAnimation(TicketLobbyViewElements viewElements) {
        this.viewElements = viewElements;
    }

    @Override
    public void onCreatingRoom(final IAnimationListener animationListener) {
        // One chain for all cards, so every card starts gliding together and the chain's end marks
        // the last card's arrival.
        CoreViewAnimation coreAnimation = new CoreViewAnimation();

        // Card i goes to placeholder i, so getCardPlaceholders() must be at least as long as
        // cardViews or the index lookup throws.
        for (int i = 0; i < viewElements.cardViews.length; i++) {
            moveViewAnimation(coreAnimation, viewElements.cardViews[i].getRootView(), viewElements.getCardPlaceholders()[i], 500);

            // Only the first card, presumably the local player's, gets the flip. The caller's
            // listener fires after that flip, not after the glide.
            if (i == 0) {
                final ITicketLobbyCardView ticketLobbyCardView = viewElements.cardViews[i];

                // This listener is registered on the shared glide chain, so the flip starts only
                // after every card has reached its placeholder.
                coreAnimation.onAnimationEnd(new IAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        ImageView imageViewCardFace = ticketLobbyCardView.getImageViewCardFace();
                        ImageView imageViewCardBack = ticketLobbyCardView.getImageViewCardBack();

                        // A separate chain, because the glide chain has already finished when this
                        // runs.
                        new CoreViewAnimation()
                                .addCustomAnimation(new FlipAnimation(imageViewCardFace, imageViewCardBack))
                                .onAnimationEnd(new IAnimationListener() {
                                    @Override
                                    public void onAnimationEnd() {
                                        animationListener.onAnimationEnd();
                                    }
                                }).start();
                    }
                });
            }
        }

        // Started only after the loop, so each move and the end listener are in place before
        // anything runs.
        coreAnimation.start();
    }

    /**
     * The me-mark fade-in runs on its own chain, so it overlaps the share animations instead of
     * waiting for them.
     */
    @Override
    public void onRoomCreated(final boolean isFourPlayersMatch,
                              boolean showCoachMark, final IAnimationListener animationListener) {
        new CoreViewAnimation().currentView(viewElements.viewMeMark)
                .addAlphaAnimation(new AnimationAttributes(0f, 1f, 200)).start();

        // The coach-mark path shows only the dark backdrop, share options and pointing hand;
        // timer, bots button and chat button are left for later events.
        if (showCoachMark) {
            showShareCoachMark(viewElements, animationListener);
        } else {
            showShareOptions(viewElements, new IAnimationListener() {
                @Override
                public void onAnimationEnd() {
                    showTicketRoomTimer(viewElements.ticketRoomTimer);
                    showCompleteRoomWithBotsButton(viewElements.buttonCompleteRoomWithBots,
                            viewElements.completeRoomWithBotsIconLabel);

                    // The chat button is shown only in four-player matches; in this path the
                    // listener fires as soon as all three of these show animations have been
                    // started, not when they finish.
                    if (isFourPlayersMatch) {
                        showChatButton(viewElements.buttonShowHideChat,
                                viewElements.textViewUnreadChatMessages, viewElements.chatIconLabel);
                    }

                    animationListener.onAnimationEnd();
                }
            });
        }
    }

    /**
     * Fades in the lobby message and then the four share options in a fixed order, each button
     * together with its label.
     */
    private void showShareOptions(TicketLobbyViewElements viewElements, IAnimationListener animationListener) {
        // The array order (Facebook, WhatsApp, Messenger, others) is the order in which the
        // options appear.
        TicketShareOptionView[] shareOptionViews = new TicketShareOptionView[]{
                new TicketShareOptionView(viewElements.buttonShareFacebook, viewElements.textViewFacebook),
                new TicketShareOptionView(viewElements.buttonShareWhatsapp, viewElements.textViewWhatsapp),
                new TicketShareOptionView(viewElements.buttonShareFacebookMessenger, viewElements.textViewFacebookMessenger),
                new TicketShareOptionView(viewElements.buttonShareOthers, viewElements.textViewOthers)
        };

        // One attributes object is shared by all nine fades, from 0.3 to 1 with a duration of 300,
        // so the views start partly visible instead of popping in from nothing.
        AnimationAttributes fadeInAnimationAttributes = new AnimationAttributes(.3f, 1f, 300);
        CoreViewAnimation coreViewAnimation = new CoreViewAnimation();
        // The lobby message is added before any startDelay call, so it gets no stagger delay.
        coreViewAnimation.currentView(viewElements.textViewLobbyMessage)
                .addAlphaAnimation(fadeInAnimationAttributes);

        // The delay grows by 150 per option, so the four options get 150, 300, 450 and 600, and
        // each later option shows up after the one before it.
        int nextStartDelay = 150;
        for (TicketShareOptionView view : shareOptionViews) {
            View button = view.getButton();
            TextView label = view.getLabel();

            coreViewAnimation.startDelay(nextStartDelay).currentView(button)
                    .addAlphaAnimation(fadeInAnimationAttributes)
                    .currentView(label)
                    .addAlphaAnimation(fadeInAnimationAttributes);

            nextStartDelay += 150;
        }

        // The caller's listener is attached to this one chain, so it fires once the staggered
        // fades have finished.
        coreViewAnimation.onAnimationEnd(animationListener).start();
    }

    private void showShareCoachMark(final TicketLobbyViewElements viewElements,
                                    final IAnimationListener animationListener) {
        // The backdrop is made VISIBLE before its alpha animation, because an animation on a
        // hidden view would not show.
        final View coachMarkDarkBg = viewElements.coachMarkDarkBg;
        coachMarkDarkBg.setVisibility(View.VISIBLE);

        // Waits 600 before darkening to 0.7, then the share options fade in, and only then does
        // the pointing hand appear.
        new CoreViewAnimation()
                .startDelay(600).currentView(coachMarkDarkBg).addAlphaAnimation(new AnimationAttributes(0f, 0.7f, 300))
                .onAnimationEnd(new IAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        showShareOptions(viewElements, new IAnimationListener() {
                            @Override
                            public void onAnimationEnd() {
                                showPointingHand(viewElements.pointingHand);
                                // The listener fires as soon as the hand animation has been
                                // started, while it is still scaling in.
                                animationListener.onAnimationEnd();
                            }
                        });
                    }
                })
                .start();
    }

    /**
     * Pops the hand in from scale 0 to 1 after a delay of 500, then starts an endless up-and-down
     * bob.
     */
    private void showPointingHand(final View pointingHand) {
        pointingHand.setVisibility(View.VISIBLE);

        new CoreViewAnimation()
                .startDelay(500).currentView(pointingHand).addScaleAnimation(new AnimationAttributes(0f, 1f, 500))
                .onAnimationEnd(new IAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        // moveY is assigned inside the first move's attributes (-100) and reused
                        // as the second move's start. Each cycle goes from 0 up to -100 and back
                        // to 0, so every repeat starts where the last one ended.
                        float moveY;

                        new CoreViewAnimation()
                                .currentView(pointingHand).waitLastAnimationEnd()
                                .addMoveYAnimation(new AnimationAttributes(0, moveY = -100, 500)).waitLastAnimationEnd()
                                .addMoveYAnimation(new AnimationAttributes(moveY, 0, 500)).setRepeatCount(Animation.INFINITE).start();
                    }
                }).start();
    }

    @Override
    public void onBackFromShare(boolean isFourPlayersMatch, final boolean showTicketRoomTimer,
                                final IAnimationListener animationListener) {
        // Stopping everything first ends the endless hand bob before hideShareCoachMark animates
        // it away.
        CoreViewAnimation.stopAllAnimations();
        hideShareCoachMark(viewElements.coachMarkDarkBg, viewElements.pointingHand);

        // Card 0 is left out; the rest are copied in order, so four cards give three opponents
        // taken from indices 1 to 3. With one card the array is empty, no flip runs and
        // animationListener is never called.
        int viewsQuantity = viewElements.cardViews.length - 1;
        final ITicketLobbyCardView[] oppenentCardViews = new ITicketLobbyCardView[viewsQuantity];

        for (int i = 0; i < viewsQuantity; i++) {
            oppenentCardViews[i] = viewElements.cardViews[i + 1];
        }

        for (int index = 0; index < oppenentCardViews.length; index++) {
            final ITicketLobbyCardView card = oppenentCardViews[index];
            // Only the last flip's end triggers the follow-up UI and the listener. When
            // showTicketRoomTimer is false, only animationListener is called.
            final boolean isLastIndex = (index == oppenentCardViews.length - 1);

            // Each opponent flips on its own chain, and all of them start at once.
            new CoreViewAnimation()
                    .addCustomAnimation(new FlipAnimation(card.getImageViewCardFace(), card.getImageViewCardBack()))
                    .onAnimationEnd(new IAnimationListener() {
                        @Override
                        public void onAnimationEnd() {
                            // Every card, not just the last, switches to its loading state once
                            // its own flip ends.
                            card.setLoadingState();

                            if (isLastIndex && showTicketRoomTimer) {
                                showTicketRoomTimer(viewElements.ticketRoomTimer);
                                showCompleteRoomWithBotsButton(viewElements.buttonCompleteRoomWithBots,
                                        viewElements.completeRoomWithBotsIconLabel);

                                if (isFourPlayersMatch) {
                                    showChatButton(viewElements.buttonShowHideChat,
                                            viewElements.textViewUnreadChatMessages,
                                            viewElements.chatIconLabel);
                                }
                            }

                            if (isLastIndex) {
                                animationListener.onAnimationEnd();
                            }
                        }
                    })
                    .start();
        }
    }

    /**
     * Fades the backdrop and shrinks the hand, after a delay of 500, from whatever alpha and scale
     * they have now. This means it does not jump even if the coach mark was only partly shown, or
     * never shown at all.
     */
    private void hideShareCoachMark(final View coachMarkDarkBg, final View pointingHand) {
        new CoreViewAnimation()
                .startDelay(500)
                .currentView(coachMarkDarkBg)
                .addAlphaAnimation(new AnimationAttributes(coachMarkDarkBg.getAlpha(), 0f, 500))
                .currentView(pointingHand)
                .addScaleAnimation(new AnimationAttributes(pointingHand.getScaleX(), 0, 500))
                .onAnimationEnd(new IAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        // Set to GONE only after the fades end; doing it earlier would cut the
                        // fade short.
                        coachMarkDarkBg.setVisibility(View.GONE);
                        pointingHand.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    /**
     * Switches the owner's lobby to the ready state. It darkens the screen, raises the title,
     * subtitle, start button and cards above the backdrop, and hides the share and control
     * widgets. It then shows either the partner-change arrows or the start button right away.
     */
    @Override
    public void onRoomReadyAsOwner(boolean showChangePartnerArrows,
                                   final IAnimationListener animationListener) {
        TextView textViewLobbyMessage = viewElements.textViewLobbyMessage;
        final View changePartnerArrowLeft = viewElements.changePartnerArrowLeft;
        final View changePartnerArrowRight = viewElements.changePartnerArrowRight;
        final View leftMark = viewElements.partnerMarkLeft;
        final View rightMark = viewElements.partnerMarkRight;
        final View viewStartMatchIcon = viewElements.viewStartMatchIcon;
        View coachMarkDarkBg = viewElements.coachMarkDarkBg;

        // Order matters: each bringToFront puts its view on top of its siblings, so raising the
        // backdrop first leaves the views raised after it drawn above it. This holds only for
        // views that share a parent.
        bringToFront(coachMarkDarkBg);
        bringToFront(viewElements.textViewLobbyTitle);
        bringToFront(viewElements.textViewLobbySubtitle);

        View buttonStartMatch = viewElements.buttonStartMatch;
        // VISIBLE here, but the button is shown through the alpha fade added to a chain below.
        buttonStartMatch.setVisibility(View.VISIBLE);
        bringToFront(buttonStartMatch);

        bringToFront(viewElements.playersCardsContainer);

        final View shareContainer = viewElements.shareContainer;

        AnimationAttributes fadeInAnimationAttributes = new AnimationAttributes(0f, 1f, 300);
        AnimationAttributes fadeOutAnimationAttributes = new AnimationAttributes(1f, 0f, 300);
        // Runs on its own chain, so the backdrop darkens at the same time as the fade-outs below.
        showRoomReadyAsOwnerCoachMark(coachMarkDarkBg);
        CoreViewAnimation coreViewAnimation = new CoreViewAnimation()
                .currentView(textViewLobbyMessage).addAlphaAnimation(fadeOutAnimationAttributes)
                .currentView(shareContainer).addAlphaAnimation(fadeOutAnimationAttributes);
        // The timer slide and the chat hide are added to this same chain, so they run with the
        // message and share fade-outs, before the waitLastAnimationEnd below.
        hideTicketRoomTimer(coreViewAnimation, viewElements.ticketRoomTimer);
        hideChatButton(coreViewAnimation,
                viewElements.buttonShowHideChat,
                viewElements.textViewUnreadChatMessages,
                viewElements.chatIconLabel);
        // The bots button is hidden on its own chain and is not part of the chain whose end calls
        // the listener.
        hideCompleteWithBotsButton(viewElements.buttonCompleteRoomWithBots,
                viewElements.completeRoomWithBotsIconLabel);
        coreViewAnimation.waitLastAnimationEnd();

        // With arrows, the arrows fade in after the fade-outs, and the partner marks start pulsing
        // when they finish.
        if (showChangePartnerArrows) {
            changePartnerArrowLeft.setVisibility(View.VISIBLE);
            changePartnerArrowRight.setVisibility(View.VISIBLE);
            coreViewAnimation.currentView(changePartnerArrowLeft)
                    .addAlphaAnimation(fadeInAnimationAttributes)
                    .currentView(changePartnerArrowRight)
                    .addAlphaAnimation(fadeInAnimationAttributes)
                    .onAnimationEnd(new IAnimationListener() {
                        @Override
                        public void onAnimationEnd() {
                            showChangePartnerMarks(leftMark, rightMark);
                        }
                    });
            // The start button gets its own chain delayed 2300, so it appears well after the
            // arrows and marks instead of with them.
            new CoreViewAnimation()
                    .currentView(buttonStartMatch).startDelay(2300)
                    .addAlphaAnimation(fadeInAnimationAttributes)
                    .onAnimationEnd(new IAnimationListener() {
                        @Override
                        public void onAnimationEnd() {
                            startRotationAnimation(viewStartMatchIcon, Animation.INFINITE);
                        }
                    }).start();
        } else {
            // Without arrows, the start button fades in right after the fade-outs, on the main
            // chain.
            coreViewAnimation.currentView(buttonStartMatch)
                    .addAlphaAnimation(fadeInAnimationAttributes)
                    .onAnimationEnd(new IAnimationListener() {
                        @Override
                        public void onAnimationEnd() {
                            startRotationAnimation(viewStartMatchIcon, Animation.INFINITE);
                        }
                    });
        }

        coreViewAnimation.onAnimationEnd(new IAnimationListener() {
            @Override
            public void onAnimationEnd() {
                // The container is faded to alpha 0 and then made INVISIBLE and disabled so it
                // takes no taps. onRoomNotReadyAsOwner turns both back on.
                shareContainer.setVisibility(View.INVISIBLE);
                shareContainer.setEnabled(false);
                animationListener.onAnimationEnd();
            }
        });
        coreViewAnimation.start();
    }

    /**
     * bringToFront changes only the view's drawing order inside its parent; requestLayout asks for
     * a layout pass so the new order shows on screen.
     */
    private void bringToFront(View view) {
        view.bringToFront();
        view.requestLayout();
    }

    /**
     * Makes both partner marks visible and pulses them together, endlessly, until
     * stopAllAnimations is called.
     */
    private void showChangePartnerMarks(View leftMark, View rightMark) {
        leftMark.setVisibility(View.VISIBLE);
        rightMark.setVisibility(View.VISIBLE);

        // Each half-cycle lasts 500. The marks first fade from 0 to 1 while growing from 1 to
        // 1.05, then fade from 1 to 0 while shrinking back to 1, and the pair repeats forever.
        AnimationAttributes alphaVisibleAnimation = new AnimationAttributes(1f, 0f, 500);
        AnimationAttributes alphaInvisibleAnimation = new AnimationAttributes(0f, 1f, 500);
        AnimationAttributes scaleUpAnimation = new AnimationAttributes(1f, 1.05f, 500);
        AnimationAttributes scaleDownAnimation = new AnimationAttributes(1.05f, 1f, 500);

        new CoreViewAnimation().currentView(leftMark)
                .addAlphaAnimation(alphaInvisibleAnimation)
                .addScaleAnimation(scaleUpAnimation)
                .currentView(rightMark)
                .addAlphaAnimation(alphaInvisibleAnimation)
                .addScaleAnimation(scaleUpAnimation)
                .waitLastAnimationEnd()
                .currentView(leftMark)
                .addAlphaAnimation(alphaVisibleAnimation)
                .addScaleAnimation(scaleDownAnimation)
                .currentView(rightMark)
                .addAlphaAnimation(alphaVisibleAnimation)
                .addScaleAnimation(scaleDownAnimation)
                .setRepeatCount(Animation.INFINITE)
                .start();
    }

    /**
     * The cast needs the backdrop's parent to be a RelativeLayout. Adding the ABOVE rule with
     * anchor 0 clears that rule, so the backdrop is no longer held above a sibling and can cover
     * the area it was kept out of.
     */
    private void showRoomReadyAsOwnerCoachMark(View coachMarkView) {
        ((RelativeLayout.LayoutParams)coachMarkView.getLayoutParams()).addRule(RelativeLayout.ABOVE, 0);
        coachMarkView.setVisibility(View.VISIBLE);

        // Fades to 0.7, not 1, so the views behind the backdrop stay faintly visible.
        new CoreViewAnimation()
                .currentView(coachMarkView).addAlphaAnimation(new AnimationAttributes(0f, .7f, 300))
                .start();
    }



    @Override
    public void onPositionChangedAsOwner(int positionFrom, int positionTo,
                                         final IAnimationListener animationListener) {
        // Both indexes go straight into cardViews, so they must be valid seat positions. If they
        // are equal, the view is moved to where it already is.
        ViewGroup cardViewGroupFrom = viewElements.cardViews[positionFrom].getRootView();
        ViewGroup cardViewGroupTo = viewElements.cardViews[positionTo].getRootView();
        CoreViewAnimation coreViewAnimation = new CoreViewAnimation();
        final View partnerMarkLeft = viewElements.partnerMarkLeft;
        final View partnerMarkRight = viewElements.partnerMarkRight;

        // The marks are hidden while the cards move, because they would otherwise sit over the
        // wrong seats during the swap. They come back once the swap ends.
        partnerMarkLeft.setVisibility(View.GONE);
        partnerMarkRight.setVisibility(View.GONE);

        swapViewsAnimation(coreViewAnimation, cardViewGroupFrom, cardViewGroupTo, 200)
                .onAnimationEnd(new IAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        partnerMarkLeft.setVisibility(View.VISIBLE);
                        partnerMarkRight.setVisibility(View.VISIBLE);
                        animationListener.onAnimationEnd();
                    }
                }).start();
    }

    @Override
    public void onRoomNotReadyAsOwner(boolean isFourPlayerMatch,
                                      final IAnimationListener animationListener) {
        // Stops the endless partner pulse and the spinning start icon started by
        // onRoomReadyAsOwner, so the fades below are not fighting those loops.
        CoreViewAnimation.stopAllAnimations();

        TextView textViewLobbyMessage = viewElements.textViewLobbyMessage;
        final View changePartnerArrowLeft = viewElements.changePartnerArrowLeft;
        final View changePartnerArrowRight = viewElements.changePartnerArrowRight;
        final View buttonStartMatch = viewElements.buttonStartMatch;
        View coachMarkDarkBg = viewElements.coachMarkDarkBg;
        final View shareContainer = viewElements.shareContainer;

        // The share container was made INVISIBLE and disabled at the end of onRoomReadyAsOwner.
        // Turning it back on here lets its alpha fade-in below be seen and lets it take taps
        // again.
        shareContainer.setVisibility(View.VISIBLE);
        shareContainer.setEnabled(true);

        viewElements.partnerMarkLeft.setVisibility(View.GONE);
        viewElements.partnerMarkRight.setVisibility(View.GONE);

        AnimationAttributes fadeInAnimationAttributes = new AnimationAttributes(0f, 1f, 300);

        // Timer, bots button and chat button come back on their own chains, at the same time as
        // the fades below.
        showTicketRoomTimer(viewElements.ticketRoomTimer);
        showCompleteRoomWithBotsButton(viewElements.buttonCompleteRoomWithBots,
                viewElements.completeRoomWithBotsIconLabel);

        if (isFourPlayerMatch) {
            showChatButton(viewElements.buttonShowHideChat,
                    viewElements.textViewUnreadChatMessages,
                    viewElements.chatIconLabel);
        }

        CoreViewAnimation coreViewAnimation = new CoreViewAnimation();
        // Fade-outs start from each view's current alpha. The backdrop sits at 0.7 and fades 0.7
        // to 0, so a view that is partly faded does not jump.
        coreViewAnimation.currentView(coachMarkDarkBg)
                .addAlphaAnimation(
                        buildFadeOutAnimationAttributes(coachMarkDarkBg, 300))
                .currentView(changePartnerArrowLeft)
                .addAlphaAnimation(
                        buildFadeOutAnimationAttributes(changePartnerArrowLeft, 300))
                .currentView(changePartnerArrowRight)
                .addAlphaAnimation(
                        buildFadeOutAnimationAttributes(changePartnerArrowRight, 300))
                .currentView(buttonStartMatch)
                .addAlphaAnimation(
                        buildFadeOutAnimationAttributes(buttonStartMatch, 300))
                .waitLastAnimationEnd()
                .currentView(textViewLobbyMessage)
                .addAlphaAnimation(fadeInAnimationAttributes)
                .currentView(shareContainer)
                .addAlphaAnimation(fadeInAnimationAttributes)
                .onAnimationEnd(new IAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        // Set to GONE only after the fade-in ends; the backdrop is left VISIBLE at
                        // alpha 0.
                        changePartnerArrowLeft.setVisibility(View.GONE);
                        changePartnerArrowRight.setVisibility(View.GONE);
                        buttonStartMatch.setVisibility(View.GONE);
                        animationListener.onAnimationEnd();
                    }
                }).start();
    }

    /**
     * Two-player owner start: only the share container fades out, then the loading spinner appears
     * and the listener fires.
     */
    @Override
    public void onStartMatchAsOwner2Players(final IAnimationListener animationListener) {
        AnimationAttributes fadeOutAnimationAttributes = new AnimationAttributes(1f, 0f, 500);
        new CoreViewAnimation()
                .currentView(viewElements.shareContainer).addAlphaAnimation(fadeOutAnimationAttributes)
                .onAnimationEnd(new IAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        showStartingMatchLoading(viewElements.viewLoading);
                        animationListener.onAnimationEnd();
                    }
                }).start();
    }

    /**
     * Owner start for larger rooms: the backdrop and start button fade out and the lobby message
     * fades back in, all together. The spinner starts only after they end.
     */
    @Override
    public void onStartMatchAsOwner(final IAnimationListener animationListener) {
        AnimationAttributes fadeOutAnimationAttributes = new AnimationAttributes(1f, 0f, 500);
        AnimationAttributes fadeInAnimationAttributes = new AnimationAttributes(0f, 1f, 500);
        new CoreViewAnimation()
                .currentView(viewElements.coachMarkDarkBg).addAlphaAnimation(fadeOutAnimationAttributes)
                .currentView(viewElements.buttonStartMatch).addAlphaAnimation(fadeOutAnimationAttributes)
                .currentView(viewElements.textViewLobbyMessage).addAlphaAnimation(fadeInAnimationAttributes)
                .onAnimationEnd(new IAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        showStartingMatchLoading(viewElements.viewLoading);
                        animationListener.onAnimationEnd();
                    }
                }).start();
    }

    @Override
    public void onDetailsReturned(IAnimationListener animationListener) {
        // Takes every card, including index 0, despite the variable's name.
        final ITicketLobbyCardView[] oppenentCardViews = viewElements.cardViews;
        View[] cardPlaceholders = viewElements.getCardPlaceholders();
        CoreViewAnimation coreViewAnimation = new CoreViewAnimation();

        // The same glide as onCreatingRoom but with no flip, so it puts all cards back on their
        // placeholders. cardPlaceholders must be at least as long as cardViews.
        for (int i = 0; i < oppenentCardViews.length; i++) {
            moveViewAnimation(coreViewAnimation, oppenentCardViews[i].getRootView(), cardPlaceholders[i], 500);
        }

        coreViewAnimation.onAnimationEnd(animationListener).start();
    }

    /**
     * Flips every card at once, each on its own chain. The timer and chat button are shown right
     * away, without waiting for the flips.
     */
    @Override
    public void onEnterRoom(boolean showChat, final IAnimationListener animationListener) {
        for (int i = 0; i < viewElements.cardViews.length; i++) {
            final ITicketLobbyCardView card = viewElements.cardViews[i];
            CoreViewAnimation cardAnimation = new CoreViewAnimation().addCustomAnimation(new FlipAnimation(card.getImageViewCardFace(), card.getImageViewCardBack()));

            // Only the last card's flip has a listener. The caller is notified first and then the
            // me-mark fades in; with no cards, the listener is never called.
            if (i == viewElements.cardViews.length - 1) {
                cardAnimation.onAnimationEnd(new IAnimationListener() {
                            @Override
                            public void onAnimationEnd() {
                                animationListener.onAnimationEnd();
                                new CoreViewAnimation().currentView(viewElements.viewMeMark)
                                        .addAlphaAnimation(new AnimationAttributes(0f, 1f, 200)).start();
                            }
                        }
                );
            }

            cardAnimation.start();
        }

        showTicketRoomTimer(viewElements.ticketRoomTimer);

        if (showChat) {
            showChatButton(viewElements.buttonShowHideChat,
                    viewElements.textViewUnreadChatMessages,
                    viewElements.chatIconLabel);
        }
    }

    /**
     * Guest ready state: hides the room timer and chat button, fades in the guest start timer and
     * the message, and pops the timer text with an overshoot. The timer view then spins without
     * end.
     */
    @Override
    public void onRoomReadyAsGuest(final IAnimationListener animationListener) {
        TextView textViewLobbyMessage = viewElements.textViewLobbyMessage;
        final View viewStartMatchTimer = viewElements.viewStartMatchTimerGuest;
        // Both timer views are made VISIBLE before their alpha and scale animations, so those
        // animations can be seen.
        viewStartMatchTimer.setVisibility(View.VISIBLE);

        TextView textViewStartMatchTimerGuest = viewElements.textViewStartMatchTimerGuest;
        textViewStartMatchTimerGuest.setVisibility(View.VISIBLE);

        AnimationAttributes fadeInAnimationAttributes   = new AnimationAttributes(0f, 1f, 300);
        AnimationAttributes textAnimationAttributes     = new AnimationAttributes(0f, 1f, 600);
        // The overshoot interpolator makes the text scale a little past 1 before settling, which
        // gives a pop effect.
        AnimationAttributes timerAnimationAttributes    = new AnimationAttributes(0f, 1f, 600, new OvershootInterpolator());

        CoreViewAnimation coreViewAnimation = new CoreViewAnimation();
        hideTicketRoomTimer(coreViewAnimation, viewElements.ticketRoomTimer);
        hideChatButton(coreViewAnimation,
                viewElements.buttonShowHideChat,
                viewElements.textViewUnreadChatMessages,
                viewElements.chatIconLabel);

        coreViewAnimation
                .currentView(viewStartMatchTimer)
                    .addAlphaAnimation(fadeInAnimationAttributes)
                .currentView(textViewLobbyMessage)
                    .addAlphaAnimation(textAnimationAttributes)
                .currentView(textViewStartMatchTimerGuest)
                    .addScaleAnimation(timerAnimationAttributes)
                .onAnimationEnd(new IAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        // The rotation is endless, so onRoomNotReadyAsGuest must call
                        // stopAllAnimations to stop it.
                        startRotationAnimation(viewStartMatchTimer, Animation.INFINITE);
                        animationListener.onAnimationEnd();
                    }
                }).start();
    }

    @Override
    public void onPositionChangedAsGuest(ViewPlayerSeatPositionDiff[] seatPositionDifferences,
                                         final IAnimationListener animationListener) {
        CoreViewAnimation coreViewAnimation = new CoreViewAnimation();

        // Every move is added to one chain with a duration of 200, so all affected cards slide at
        // once and the listener fires after the whole group.
        for (int i = 0; i < seatPositionDifferences.length; i++) {
            ViewPlayerSeatPositionDiff seatPositionDiff = seatPositionDifferences[i];

            int duration = 200;
            moveViewAnimation(coreViewAnimation,
                    seatPositionDiff.getPlayerCardView(),
                    seatPositionDiff.getDestination(),
                    duration);
        }

        coreViewAnimation.onAnimationEnd(animationListener).start();
    }

    @Override
    public void onRoomNotReadyAsGuest(boolean showChat, final IAnimationListener animationListener) {
        // Stops the endless spin of the guest timer before fading it out.
        CoreViewAnimation.stopAllAnimations();

        final View viewStartMatchTimer      = viewElements.viewStartMatchTimerGuest;
        final TextView textViewLobbyMessage = viewElements.textViewLobbyMessage;
        TextView textViewStartMatchTimerGuest = viewElements.textViewStartMatchTimerGuest;

        CoreViewAnimation coreViewAnimation = new CoreViewAnimation();

        showTicketRoomTimer(viewElements.ticketRoomTimer);

        if (showChat) {
            showChatButton(viewElements.buttonShowHideChat,
                    viewElements.textViewUnreadChatMessages,
                    viewElements.chatIconLabel);
        }

        // The message and timer fade from their current alpha. Their visibility is not changed, so
        // they stay in the layout at alpha 0.
        coreViewAnimation
                .currentView(textViewLobbyMessage)
                    .addAlphaAnimation(buildFadeOutAnimationAttributes(textViewLobbyMessage, 600))
                .currentView(viewStartMatchTimer)
                    .addAlphaAnimation(buildFadeOutAnimationAttributes(viewStartMatchTimer, 600))
                .currentView(textViewStartMatchTimerGuest)
                    .addScaleAnimation(new AnimationAttributes(1f, 0f, 600, new OvershootInterpolator()))
                .onAnimationEnd(animationListener)
                .start();
    }

    @Override
    public void onStartMatchAsGuest2Players(IAnimationListener animationListener) {
        CoreViewAnimation coreViewAnimation = new CoreViewAnimation();
        // The message starts at 0.3 so it brightens instead of appearing from nothing; it runs on
        // its own chain.
        coreViewAnimation.currentView(viewElements.textViewLobbyMessage)
                .addAlphaAnimation(new AnimationAttributes(.3f, 1f, 500)).start();

        for (int i = 0; i < viewElements.cardViews.length; i++) {
            final ITicketLobbyCardView card = viewElements.cardViews[i];
            CoreViewAnimation cardAnimation = new CoreViewAnimation()
                    .addCustomAnimation(new FlipAnimation(card.getImageViewCardFace(), card.getImageViewCardBack()));

            // As in onEnterRoom, only the last card's flip reports to the listener.
            if (i == viewElements.cardViews.length - 1) {
                cardAnimation.onAnimationEnd(animationListener);
            }

            cardAnimation.start();
        }

        // The loading spinner starts right away, alongside the flips.
        showStartingMatchLoading(viewElements.viewLoading);
    }

    @Override
    public void onStartMatchAsGuest(final IAnimationListener animationListener) {
        AnimationAttributes fadeOutAnimationAttributes = new AnimationAttributes(1f, 0f, 500);

        // Fades out the guest timer text and its spinning view together before the loading spinner
        // fades in.
        new CoreViewAnimation()
                .currentView(viewElements.textViewStartMatchTimerGuest).addAlphaAnimation(fadeOutAnimationAttributes)
                .currentView(viewElements.viewStartMatchTimerGuest).addAlphaAnimation(fadeOutAnimationAttributes)
                .onAnimationEnd(new IAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        showStartingMatchLoading(viewElements.viewLoading);
                        animationListener.onAnimationEnd();
                    }
                }).start();
        showStartingMatchLoading(viewElements.viewLoading);
    }

    @Override
    public void onShowChat() {
        // Hides the chat label first, then moves the chat button to the chat container's top-right
        // corner while spinning it once and fading in the hide icon.
        CoreViewAnimation coreViewAnimation = new CoreViewAnimation();
        View buttonShowHideChat = viewElements.buttonShowHideChat;
        View viewChatRightTopCornerSpot = viewElements.chatView.getChatContainerRightTopCornerSpot();
        ImageView imageViewButtonHideChat = viewElements.imageViewButtonHideChat;

        hideChatLabel(coreViewAnimation, viewElements.chatIconLabel);
        coreViewAnimation.waitLastAnimationEnd();

        // moveViewAnimation selects buttonShowHideChat as the current view, so the rotation added
        // next applies to the button.
        moveViewAnimation(coreViewAnimation, buttonShowHideChat, viewChatRightTopCornerSpot, 300)
                .addRotationAnimation(new AnimationAttributes(0, 360, 300))
                .currentView(imageViewButtonHideChat)
                .addAlphaAnimation(new AnimationAttributes(0, 1, 300))
                .start();
    }

    @Override
    public void onHideChat() {
        CoreViewAnimation coreViewAnimation = new CoreViewAnimation();
        View buttonShowHideChat = viewElements.buttonShowHideChat;
        ImageView imageViewButtonHideChat = viewElements.imageViewButtonHideChat;

        // Only the vertical offset is animated back to 0, from the button's current translationY.
        // The button spins once more while the hide icon fades out.
        coreViewAnimation
                .currentView(buttonShowHideChat).addMoveYAnimation(new AnimationAttributes(buttonShowHideChat.getTranslationY(), 0, 300))
                .addRotationAnimation(new AnimationAttributes(0, 360, 300))
                .currentView(imageViewButtonHideChat).addAlphaAnimation(new AnimationAttributes(1, 0, 300));

        // The chat label comes back only after the button and icon have finished.
        coreViewAnimation.waitLastAnimationEnd();

        showChatLabel(coreViewAnimation, viewElements.chatIconLabel);
        coreViewAnimation.start();
    }

    /**
     * Both moves read the two views' screen positions while the chain is being built, before
     * either view has moved. This way each view goes to the other's starting place and the second
     * move is not thrown off by the first.
     */
    private CoreViewAnimation swapViewsAnimation(CoreViewAnimation coreViewAnimation, View from, View to, int duration) {
        moveViewAnimation(coreViewAnimation, from, to, duration);
        moveViewAnimation(coreViewAnimation, to, from, duration);
        return coreViewAnimation;
    }

    /**
     * getLocationOnScreen includes the view's current translation, so the gap between the two
     * positions is added to the current translation. Example: from is at x 100 with translationX
     * 20, and to is at x 300. The new translationX is 300 - 100 + 20 = 220, so the view slides 200
     * right and lands on to.
     */
    private CoreViewAnimation moveViewAnimation(CoreViewAnimation coreViewAnimation, View from,
                                                View to, int duration) {
        int[] locationFrom = new int[2];
        int[] locationTo = new int[2];
        from.getLocationOnScreen(locationFrom);
        to.getLocationOnScreen(locationTo);
        return coreViewAnimation.currentView(from)
                .addMoveXAnimation(new AnimationAttributes(from.getTranslationX(), locationTo[0] - locationFrom[0] + from.getTranslationX(), duration))
                .addMoveYAnimation(new AnimationAttributes(from.getTranslationY(), locationTo[1] - locationFrom[1] + from.getTranslationY(), duration));
    }

    private void showTicketRoomTimer(View ticketRoomTimer) {
        ticketRoomTimer.setClickable(true);
        // Slides the timer left by its own width, from translationX 0 to -width. If the view has
        // not been laid out yet, its width is 0 and nothing moves.
        AnimationAttributes animationAttributes = new AnimationAttributes(0, -ticketRoomTimer.getWidth(), 300);
        new CoreViewAnimation().currentView(ticketRoomTimer).addMoveXAnimation(animationAttributes).start();
    }

    private CoreViewAnimation hideTicketRoomTimer(CoreViewAnimation coreViewAnimation, View ticketRoomTimer) {
        ticketRoomTimer.setClickable(false);
        // The reverse of showTicketRoomTimer: from -width back to 0. The timer is made unclickable
        // at once, before the slide runs.
        AnimationAttributes animationAttributes = new AnimationAttributes(-ticketRoomTimer.getWidth(), 0, 300);
        return coreViewAnimation.currentView(ticketRoomTimer).addMoveXAnimation(animationAttributes);
    }

    private void showChatButton(View buttonShowHideChat,
                                View textViewUnreadChatMessages, View viewChatIconLabel) {
        // Made clickable and VISIBLE before the scale-in, so the button shows and takes taps from
        // the start.
        buttonShowHideChat.setClickable(true);
        viewChatIconLabel.setClickable(true);
        buttonShowHideChat.setVisibility(View.VISIBLE);
        viewChatIconLabel.setVisibility(View.VISIBLE);

        CoreViewAnimation coreViewAnimation = new CoreViewAnimation();
        // Scales from 0 to 1 with an overshoot for a pop. The unread-count badge scales with the
        // button, and the label slides in after both.
        AnimationAttributes animationAttributes = new AnimationAttributes(0f, 1f, 200, new OvershootInterpolator());

        coreViewAnimation
                .currentView(buttonShowHideChat).addScaleAnimation(animationAttributes)
                .currentView(textViewUnreadChatMessages).addScaleAnimation(animationAttributes)
                .waitLastAnimationEnd();

        showChatLabel(coreViewAnimation, viewChatIconLabel);
        coreViewAnimation.start();
    }

    /**
     * Adds the hide steps to the caller's chain and returns it. The button and label are made
     * unclickable at once; the scale-out with overshoot runs first and the label slides out after
     * it.
     */
    private CoreViewAnimation hideChatButton(CoreViewAnimation coreViewAnimation,
                                             final View buttonShowHideChat, View textViewUnreadChatMessages, final View viewChatIconLabel) {
        buttonShowHideChat.setClickable(false);
        viewChatIconLabel.setClickable(false);

        AnimationAttributes animationAttributes = new AnimationAttributes(1, 0, 200, new OvershootInterpolator());
        coreViewAnimation
                .currentView(buttonShowHideChat).addScaleAnimation(animationAttributes)
                .currentView(textViewUnreadChatMessages).addScaleAnimation(animationAttributes)
                .waitLastAnimationEnd();

        hideChatLabel(coreViewAnimation, viewChatIconLabel);

        // Set to GONE only when the caller's chain ends, so the hide animations stay visible until
        // then.
        coreViewAnimation.onAnimationEnd(new IAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        buttonShowHideChat.setVisibility(View.GONE);
                        viewChatIconLabel.setVisibility(View.GONE);
                    }
                });

        return coreViewAnimation;
    }

    /**
     * The label slides in from one label-width to the right (width to 0) while fading from 0 to 1.
     */
    private CoreViewAnimation showChatLabel(CoreViewAnimation coreViewAnimation, View viewChatIconLabel) {
        return coreViewAnimation.currentView(viewChatIconLabel)
                .addAlphaAnimation(new AnimationAttributes(0, 1, 200))
                .addMoveXAnimation(new AnimationAttributes(viewChatIconLabel.getWidth(), 0, 200));
    }

    /**
     * The reverse of showChatLabel: it fades from 1 to 0 while sliding from 0 to one label-width
     * to the right.
     */
    private CoreViewAnimation hideChatLabel(CoreViewAnimation coreViewAnimation, View viewChatIconLabel) {
        return coreViewAnimation.currentView(viewChatIconLabel)
                .addAlphaAnimation(new AnimationAttributes(1, 0, 200))
                .addMoveXAnimation(new AnimationAttributes(0, viewChatIconLabel.getWidth(), 200));
    }

    /**
     * Makes the button and its label visible and clickable, pops the button in, and then slides
     * the label in from one label-width to the left while it fades in.
     */
    private void showCompleteRoomWithBotsButton(View buttonCompleteWithBots, View viewCompleteWithBotsIconLabel) {
        buttonCompleteWithBots.setVisibility(View.VISIBLE);
        viewCompleteWithBotsIconLabel.setVisibility(View.VISIBLE);
        buttonCompleteWithBots.setClickable(true);
        viewCompleteWithBotsIconLabel.setClickable(true);

        new CoreViewAnimation()
                .currentView(buttonCompleteWithBots)
                    .addScaleAnimation(new AnimationAttributes(0, 1, 200, new OvershootInterpolator()))
                    .waitLastAnimationEnd()
                .currentView(viewCompleteWithBotsIconLabel)
                    .addAlphaAnimation(new AnimationAttributes(0, 1, 200))
                    .addMoveXAnimation(new AnimationAttributes(-viewCompleteWithBotsIconLabel.getWidth(), 0, 200))
                .start();
    }

    /**
     * Runs on its own chain instead of the caller's, so its timing does not depend on the caller.
     * The controls are made unclickable right away; visibility is left unchanged.
     */
    private void hideCompleteWithBotsButton(View buttonCompleteWithBots, View viewCompleteWithBotsIconLabel) {
        buttonCompleteWithBots.setClickable(false);
        viewCompleteWithBotsIconLabel.setClickable(false);

        new CoreViewAnimation()
                .currentView(buttonCompleteWithBots)
                .addScaleAnimation(new AnimationAttributes(1, 0, 200, new OvershootInterpolator()))
                .waitLastAnimationEnd()
                .currentView(viewCompleteWithBotsIconLabel)
                .addAlphaAnimation(new AnimationAttributes(1, 0, 200))
                .addMoveXAnimation(new AnimationAttributes(0, -viewCompleteWithBotsIconLabel.getWidth(), 200))
                .start();
    }

    /**
     * Fades the loading view in, then starts an endless spin that runs until stopAllAnimations is
     * called.
     */
    private void showStartingMatchLoading(final View viewLoading) {
        AnimationAttributes fadeInAnimationAttributes = new AnimationAttributes(0f, 1f, 300);
        new CoreViewAnimation().currentView(viewLoading).addAlphaAnimation(fadeInAnimationAttributes)
                .onAnimationEnd(new IAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        startRotationAnimation(viewLoading, Animation.INFINITE);
                    }
                })
                .start();
    }

    /**
     * One full turn over a duration of 1000 with a linear interpolator. Speed stays constant, so
     * repeated turns join with no visible pause.
     */
    private void startRotationAnimation(View view, int repeatCount) {
        new CoreViewAnimation().currentView(view)
                .addRotationAnimation(new AnimationAttributes(0, 360, 1000, new LinearInterpolator()))
                .setRepeatCount(repeatCount).start();
    }

    /**
     * Builds attributes that fade from the view's current alpha to 0. Example: the backdrop at 0.7
     * fades 0.7 to 0, instead of jumping to 1 first.
     */
    private AnimationAttributes buildFadeOutAnimationAttributes(View view, int duration) {
        return new AnimationAttributes(view.getAlpha(), 0f, duration);
    }
}
