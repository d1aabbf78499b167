package com.lormeren.social;

import android.text.TextUtils;

import com.lormeren.social.android.ContextLoader;
import com.lormeren.social.challenge.ChallengeBundle;
import com.lormeren.social.exception.FacebookTokenRequiredException;
import com.lormeren.social.exception.UserAuthTokenRequiredException;

/**
 * Sets up the events broker for a screen: its invitation listeners and the challenge bundle its
 * invitations show, then init starts the broker with the player's web auth token.
 */
public class EventsBrokerBuilderV2 {

    private ContextLoader contextLoader;
    private ChallengeBundle challengeBundle;
    private EventsBrokerV2.InviteTicketMatchDialogListener inviteTicketMatchDialogListener;
    private EventsBrokerV2.InviteTicketMatchDialogInputListener inviteTicketMatchDialogInputListener;

    /**
     * Package-private: a builder comes only from EventsBrokerV2.with.
     */
    EventsBrokerBuilderV2(ContextLoader contextLoader) {
        this.contextLoader = contextLoader;
    }

    public EventsBrokerBuilderV2 setChallengeBundle(ChallengeBundle challengeBundle) {
        this.challengeBundle = challengeBundle;
        return this;
    }

    /**
     * Only one listener is kept, so a second call replaces the first.
     */
    public EventsBrokerBuilderV2 addInviteTicketMatchDialogListener(EventsBrokerV2.InviteTicketMatchDialogListener listener) {
        this.inviteTicketMatchDialogListener = listener;
        return this;
    }

    public EventsBrokerBuilderV2 addInviteTicketMatchDialogInputListener(EventsBrokerV2.InviteTicketMatchDialogInputListener listener) {
        this.inviteTicketMatchDialogInputListener = listener;
        return this;
    }

    public EventsBrokerV2 init(String webAuthToken) throws FacebookTokenRequiredException, UserAuthTokenRequiredException {
        // An empty config, since it holds no listeners.
        return init(webAuthToken, new EventsBrokerListenersConfig());
    }

    /**
     * Starts the broker on this screen. A web auth token is required; the Facebook token is
     * optional (the presence service then knows no Facebook friends), so no listener of this
     * version's config throws FacebookTokenRequiredException.
     */
    public EventsBrokerV2 init(String webAuthToken, EventsBrokerListenersConfig listenersConfig)
            throws FacebookTokenRequiredException, UserAuthTokenRequiredException {
        // The check runs before the singleton is touched, so a rejected init leaves the previous
        // screen's setup in place.
        if (TextUtils.isEmpty(webAuthToken)) {
            throw new UserAuthTokenRequiredException();
        }
        // Every builder configures the same broker. The last init replaces the screen, bundle and
        // listeners of earlier ones, and builder fields left unset become null there.
        EventsBrokerV2 eventsBroker = EventsBrokerV2.getInstance();
        eventsBroker.configure(contextLoader, challengeBundle, inviteTicketMatchDialogListener,
                inviteTicketMatchDialogInputListener, webAuthToken);
        // The broker keeps only the application context of this screen's context.
        eventsBroker.init(contextLoader.loadContext());
        return eventsBroker;
    }
}
