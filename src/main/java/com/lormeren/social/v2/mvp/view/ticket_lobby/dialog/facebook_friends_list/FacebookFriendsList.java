/*
 * Opened through show(activity, webToken, gameType, ticket), which stores those values as fragment
 * arguments that the challenge methods read back later. onCreateView builds an adapter over
 * FriendsListService's collections and then starts loading from FacebookFriendsRepo. A successful
 * load triggers the invitable-friends fetch and the online service friends update. Each row action
 * either records the friend in the repo and calls refresh, or shows a failure toast. refresh
 * reloads the repo's friends into the adapter's collections. Facebook results reach their
 * callbacks only because onActivityResult forwards them to the shared CallbackManager.
 */
package com.lormeren.social.v2.mvp.view.ticket_lobby.dialog.facebook_friends_list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.CallbackManager;
import com.lormeren.onlineservice.OnlineService;
import com.lormeren.onlineservice.model.OnlineServiceFriend;
import com.lormeren.onlineservice.model.PayloadItem;
import com.lormeren.onlineservice.rest.CallbackData;
import com.lormeren.onlineservice.rest.model.InstallBroadcast;
import com.lormeren.social.R;
import com.lormeren.social.android.AndroidUtil;
import com.lormeren.social.model.FbFriend;
import com.lormeren.social.model.FbFriends;
import com.lormeren.social.model.Friend;
import com.lormeren.social.notification.NotificationType;
import com.lormeren.social.repo.FacebookFriendsRepo;
import com.lormeren.social.service.FacebookFriendsService;
import com.lormeren.social.service.FriendsListService;
import com.lormeren.social.view.friends_list.FriendsListAdapterV2;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's Facebook friends, to bring them to the ticket room: friends online in the game are
 * challenged through the online service (they get the invitation at once), offline ones through
 * the offline challenge push, and friends who do not play yet are invited with a Facebook game
 * request.
 */
public class FacebookFriendsList extends DialogFragment {

    /**
     * Also the tag the dialog is added under in the fragment manager.
     */
    private static final String TAG = "FacebookFriendsList";
    /**
     * Bundle keys; challengeOnlineFriend and challengeOfflineFriend read them through
     * getArguments, so the dialog must be opened with the show method below.
     */
    private static final String ARG_WEB_TOKEN = "argWebToken";
    private static final String ARG_GAME_TYPE = "argGameType";
    private static final String ARG_TICKET = "argTicket";

    /**
     * Null until onCreateView runs, which is why refresh tests it.
     */
    private FriendsListAdapterV2 adapter;
    /**
     * Created anew for each view and handed to every Facebook call below.
     */
    private CallbackManager callbackManager;
    /**
     * Its getFriendsCollections result is what the adapter draws, and its invitable list and
     * online-friends update feed later refreshes.
     */
    private final FriendsListService friendsListService = new FriendsListService();
    private final FacebookFriendsRepo facebookFriendsRepo = new FacebookFriendsRepo();

    /**
     * Shows the list for the ticket room: the web token authenticates the offline challenges, the
     * game type and ticket are what the friends are challenged to.
     */
    public void show(AppCompatActivity activity, String webToken, String gameType, String ticket) {
        // The fragment manager keeps arguments when the activity is recreated, so the token, game
        // type and ticket are still found after a rotation. They must be set before show adds the
        // fragment.
        Bundle args = new Bundle();
        args.putString(ARG_WEB_TOKEN, webToken);
        args.putString(ARG_GAME_TYPE, gameType);
        args.putString(ARG_TICKET, ticket);
        setArguments(args);
        show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gs_dialog_facebook_friends_list, container, false);
        callbackManager = CallbackManager.Factory.create();

        // The adapter's click listener routes each row action to one of the three methods below.
        adapter = new FriendsListAdapterV2(getContext(), friendsListService.getFriendsCollections());
        adapter.setOnClickListener(new FriendsListAdapterV2.OnClickListener() {
            @Override
            public void onClickInviteFriend(Friend friend) {
                inviteFriend(friend);
            }

            @Override
            public void onClickChallengeFriend(Friend friend) {
                challengeOnlineFriend(friend);
            }

            @Override
            public void onClickChallengeOfflineFriend(Friend friend) {
                challengeOfflineFriend(friend);
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewFriendsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.buttonCloseFriendsList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss closes the dialog even when the tap comes after the
                // activity saved its state, where dismiss would throw.
                dismissAllowingStateLoss();
            }
        });

        // Loading starts only after the adapter exists, since every load callback ends in refresh.
        loadFriends(view.findViewById(R.id.progressBarFriendsList));
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, game request and permission dialogs started from this fragment
        // would never reach their callbacks.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The cached list shows first; the list from Facebook replaces it when it arrives.
     */
    private void loadFriends(final View loading) {
        // The callbacks may run after the dialog is detached, when getContext would return null;
        // the application context stays usable.
        final Context context = getContext().getApplicationContext();
        facebookFriendsRepo.getGameFriendsList(context, new FacebookFriendsRepo.FriendsData() {
            @Override
            public void onSuccess(List<Friend> friendsList) {
                loading.setVisibility(View.GONE);
                // Both follow-up loads run only after a successful load, and each redraws through
                // refresh when it finishes.
                loadInvitableFriends();
                OnlineService onlineService = OnlineService.getInstance(context);
                // The collections passed to the callback are ignored; refresh rebuilds from the
                // repo instead.
                friendsListService.onOnlineServiceFriendsUpdate(onlineService.getUserFriends(),
                        new FriendsListService.OnUpdateFriendsCallback() {
                            @Override
                            public void onUpdateFriends(com.lormeren.social.model.FriendsCollections friendsCollections) {
                                refresh();
                            }
                        });
            }

            @Override
            public void onError(int statusCode, String message) {
                loading.setVisibility(View.GONE);
                // No toast once the dialog is gone.
                if (isAdded()) {
                    Toast.makeText(context, R.string.ticket_lobby_share_facebook_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCachedDataLoad(List<Friend> friendsList) {
                // Only refreshes; the progress bar stays until onSuccess or onError.
                refresh();
            }
        });
    }

    /**
     * The friends who do not play yet (Graph's invitable friends, which need the user_friends
     * permission) are the ones to invite with a game request.
     */
    private void loadInvitableFriends() {
        new FacebookFriendsService().getInvitableFriendsList(this, new FacebookFriendsService.GetFriendsCallback<FbFriends>() {
            @Override
            public void onSuccess(FbFriends invitableFriends) {
                // Only the Graph ids are kept and handed to the service before the redraw.
                List<String> ids = new ArrayList<>();
                for (FbFriend friend : invitableFriends.getFbFriendsList()) {
                    ids.add(friend.getId());
                }
                friendsListService.saveInvitableFriendsList(ids);
                refresh();
            }

            @Override
            public void onExtendPermissionCancel(String permission) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String error, int errorCode) {
                // A failed fetch shows the same toast as a failed invite or challenge.
                showShareFailed();
            }
        }, callbackManager);
    }

    private void refresh() {
        if (adapter != null) {
            // The repo's game friends are read afresh on every call; setOnlineGameFriendsList
            // turns null into an empty list.
            adapter.getFriendsCollections().setOnlineGameFriendsList(facebookFriendsRepo.getGameFriendsList());
            adapter.updateGameFriendItem(null);
        }
    }

    private void inviteFriend(final Friend friend) {
        new FacebookFriendsService().inviteFriend(this, new FacebookFriendsService.Callback<String>() {
            @Override
            public void onSuccess(String success) {
                // Recorded only on success, so a cancelled or failed request leaves the friend as
                // it was.
                facebookFriendsRepo.saveAsInvitedFriend(friend);
                refresh();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String error, int errorCode) {
                showShareFailed();
            }
        }, callbackManager, friend);
    }

    /**
     * Sent to the friend's presence service channel; a friend no longer online is not reached.
     */
    private void challengeOnlineFriend(Friend friend) {
        OnlineService onlineService = OnlineService.getInstance(getContext().getApplicationContext());
        for (OnlineServiceFriend onlineServiceFriend : onlineService.getUserFriends()) {
            // Matched by Facebook id; the first match gets the invitation and the method returns,
            // so one tap sends at most one invitation.
            if (friend.getId().equals(onlineServiceFriend.getFacebookId())) {
                onlineService.inviteTicketMatch(onlineServiceFriend, getArguments().getString(ARG_GAME_TYPE),
                        getArguments().getString(ARG_TICKET));
                // Saved as challenged only after the invitation call, then redrawn.
                facebookFriendsRepo.saveAsChallengedFriend(friend.getId());
                refresh();
                return;
            }
        }
        // Reached when no online service friend has this id.
        showShareFailed();
    }

    private void challengeOfflineFriend(final Friend friend) {
        Context context = getContext().getApplicationContext();
        // The payload carries the game type and ticket from the arguments under the keys gameType
        // and ticket.
        List<PayloadItem> payload = new ArrayList<>(2);
        payload.add(new PayloadItem("gameType", getArguments().getString(ARG_GAME_TYPE)));
        payload.add(new PayloadItem("ticket", getArguments().getString(ARG_TICKET)));
        // Addressed by the app's name and the friend's Facebook id, tagged with the
        // CHALLENGE_MATCH_TICKET notification value.
        InstallBroadcast installBroadcast = new InstallBroadcast(AndroidUtil.getAppName(context), friend.getId(),
                NotificationType.CHALLENGE_MATCH_TICKET.getValue(), payload);

        // The channel id goes as a decimal string, for example 42 becomes "42", and the web token
        // from the arguments authenticates the call.
        OnlineService.getInstance(context).challengeOfflineFriendV2(String.valueOf(friend.getChannelId()),
                getArguments().getString(ARG_WEB_TOKEN), installBroadcast, new CallbackData<String>() {
                    // the answer comes on the request's thread; the list is drawn on the main one
                    private final Handler mainHandler = new Handler(Looper.getMainLooper());

                    @Override
                    public void onSuccess(String resultData) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The repo and adapter are touched only on the main thread, inside
                                // the posted runnable.
                                facebookFriendsRepo.saveAsChallengedFriend(friend.getId());
                                refresh();
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showShareFailed();
                            }
                        });
                    }
                });
    }

    private void showShareFailed() {
        // Error callbacks can arrive after the dialog closed, when getContext returns null.
        if (isAdded()) {
            Toast.makeText(getContext(), R.string.ticket_lobby_share_facebook_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
