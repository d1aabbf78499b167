package com.lormeren.social.v2.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lormeren.mvp.FragmentLoader;
import com.lormeren.social.v2.mvp.dataaccess.ticket_lobby.GameInfoDataAccess;
import com.lormeren.social.v2.mvp.dataaccess.ticket_lobby.ITicketLobbyDataAccess;
import com.lormeren.social.v2.mvp.dataaccess.ticket_lobby.TicketLobbyDataAccess;
import com.lormeren.social.v2.mvp.dataaccess.ticket_lobby.TicketRoomInfoDataAccess;
import com.lormeren.social.v2.mvp.game_server.GameServer;
import com.lormeren.social.v2.mvp.game_server.IGameServer;
import com.lormeren.social.v2.mvp.model.ITicketLobbyModel;
import com.lormeren.social.v2.mvp.model.TicketLobbyModel;
import com.lormeren.social.v2.mvp.model.pojo.MatchConfig;
import com.lormeren.social.v2.mvp.presenter.ticket_lobby.TicketLobbyPresenterV2;
import com.lormeren.social.v2.mvp.presenter.ticket_lobby.dependency_loader.ITicketLobbyLoader;
import com.lormeren.social.v2.mvp.view.ticket_lobby.ITicketLobbyViewV2;
import com.lormeren.social.v2.mvp.view.ticket_lobby.TicketLobbyViewV2;

/**
 * Runs either as match owner (no ticket ID) or as guest joining an existing ticket room.
 */
public class TicketLobbyFragment extends Fragment {

    private static final String FRAG_NAME_TICKET_LOBBY = "TicketLobbyFragment";

    private static final String ARG_MATCH_CONFIG = "argMatchConfig";
    /**
     * The key name does not match the constant, but it must stay unchanged so stored arguments
     * still read back.
     */
    private static final String ARG_TICKET_ID = "argTicketServiceUrl";
    private static final String ARG_HAS_FACEBOOK_LOGIN = "argHasFacebookLogin";

    private TicketLobbyPresenterV2 presenter;
    private ITicketLobbyViewV2 view;

    // lobby model and dependencies
    private ITicketLobbyDataAccess ticketLobbyDataAccess;
    private ITicketLobbyModel ticketLobbyModel;

    private MatchConfig matchConfig;
    private String ticketId;
    private boolean hasFacebookLogin;

    private FragmentLoader fragmentLoader;
    private IGameServer gameServer;

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @param activity           Activity where this fragment is being attached
     * @param containerViewId    Fragment will be added to activity inside of the container with this ID
     * @param savedInstanceState Bundle instance
     * @param matchConfig        Object containing information to Authenticate the player and for how many players the match will be
     */
    public static void initTicketLobbyFragment(final AppCompatActivity activity, final int containerViewId, final Bundle savedInstanceState, final MatchConfig matchConfig, final boolean hasFacebookLogin) {

        // An empty ticket ID makes the fragment start as match owner.
        initTicketLobbyFragment(activity, containerViewId, savedInstanceState, matchConfig, "", hasFacebookLogin);

    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @param activity           Activity where this fragment is being attached
     * @param containerViewId    Fragment will be added to activity inside of the container with this ID
     * @param savedInstanceState Bundle instance
     * @param matchConfig        Object containing information to Authenticate the player and for how many players the match will be
     * @param ticketId           Ticket ID used to recover the ticket service url.
     */
    public static void initTicketLobbyFragment(final AppCompatActivity activity, final int containerViewId, final Bundle savedInstanceState, final MatchConfig matchConfig, final String ticketId, final boolean hasFacebookLogin) {
        // After a restore the fragment manager already holds the fragment, so adding it again
        // would duplicate it.
        if (savedInstanceState == null) {
            final FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager()
                    .beginTransaction();
            // Values go into arguments rather than fields so they survive the fragment being
            // recreated.
            fragmentTransaction.add(containerViewId, newInstance(matchConfig, ticketId, hasFacebookLogin), FRAG_NAME_TICKET_LOBBY);
            fragmentTransaction.commit();
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param matchConfig Object containing information to Authenticate the player and for how many players the match will be created when started
     * @param ticketId    Ticket ID used to recover the ticket service url.
     * @return A new instance of fragment TicketLobbyFragment.
     */
    private static TicketLobbyFragment newInstance(final MatchConfig matchConfig, final String ticketId, final boolean hasFacebookLogin) {
        final TicketLobbyFragment fragment = new TicketLobbyFragment();
        final Bundle args = new Bundle();
        args.putSerializable(ARG_MATCH_CONFIG, matchConfig);
        args.putString(ARG_TICKET_ID, ticketId);
        args.putBoolean(ARG_HAS_FACEBOOK_LOGIN, hasFacebookLogin);
        fragment.setArguments(args);
        return fragment;
    }

    // Required empty public constructor
    public TicketLobbyFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, matchConfig stays null and ticketId stays null, which counts as owner
        // mode.
        if (getArguments() != null) {
            matchConfig = (MatchConfig) getArguments().getSerializable(ARG_MATCH_CONFIG);
            ticketId = getArguments().getString(ARG_TICKET_ID);
            hasFacebookLogin = getArguments().getBoolean(ARG_HAS_FACEBOOK_LOGIN);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Hands out the inflater and container from this exact onCreateView call, so the view is
        // built inside this container.
        fragmentLoader = new FragmentLoader() {
            @Override
            public Activity loadActivity() {
                return getActivity();
            }

            @Override
            public LayoutInflater loadInflater() {
                return inflater;
            }

            @Override
            public ViewGroup loadViewContainer() {
                return container;
            }
        };

        final ITicketLobbyLoader ticketLobbyLoader = getTicketLobbyLoader(fragmentLoader, matchConfig);

        // The same emptiness test drives onStart, so the data source picked here always matches
        // the owner or guest init path.
        if (TextUtils.isEmpty(ticketId)) {
            // it means that this class was created to handle the creation of the match.
            final GameInfoDataAccess gameDetailsDataAccess = new GameInfoDataAccess(getActivity().getApplicationContext());
            this.presenter = new TicketLobbyPresenterV2(ticketLobbyLoader, gameDetailsDataAccess, hasFacebookLogin);
        } else {
            // it means that this class was created to join into an existing match.
            final TicketRoomInfoDataAccess ticketRoomInfoDataAccess = new TicketRoomInfoDataAccess(getContext());
            this.presenter = new TicketLobbyPresenterV2(ticketLobbyLoader, ticketRoomInfoDataAccess, hasFacebookLogin);
        }

        // Comes back as the view cached by the loader, created on first access.
        view = ticketLobbyLoader.loadView();
        // The cast means loadView must return a TicketLobbyViewV2, or a ClassCastException is
        // thrown.
        return ((TicketLobbyViewV2) view).getRootView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter starts before its init, and init runs again on every onStart, not only the
        // first one.
        this.presenter.onStart();
        if (TextUtils.isEmpty(ticketId)) {
            this.presenter.initAsOwner(fragmentLoader, matchConfig);
        } else {
            this.presenter.initAsGuest(fragmentLoader, matchConfig, ticketId);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }

    private ITicketLobbyLoader getTicketLobbyLoader(final FragmentLoader fragmentLoader, final MatchConfig matchConfig) {
        // Each dependency is built lazily once and kept in a fragment field, so later calls get
        // the same instance.
        return new ITicketLobbyLoader() {
            @Override
            public ITicketLobbyViewV2 loadView() {
                if (view == null) {
                    view = new TicketLobbyViewV2(fragmentLoader);
                }
                return view;
            }

            @Override
            public IGameServer loadGameServer() {
                if (gameServer == null) {
                    // Needs a non-null matchConfig, or a NullPointerException is thrown here.
                    gameServer = new GameServer(fragmentLoader, matchConfig.getGalrelioPlayerId(), matchConfig.getWebAuthToken(), matchConfig.getGameDetails());
                }
                return gameServer;
            }

            @Override
            public ITicketLobbyDataAccess loadTicketLobbyDataAccess() {
                if (ticketLobbyDataAccess == null) {
                    ticketLobbyDataAccess = new TicketLobbyDataAccess(getContext());
                }
                return ticketLobbyDataAccess;
            }

            @Override
            public ITicketLobbyModel loadTicketLobbyModel() {
                if (ticketLobbyModel == null) {
                    // Calls loadTicketLobbyDataAccess so the model shares the cached data access.
                    ticketLobbyModel = new TicketLobbyModel(loadTicketLobbyDataAccess());
                }
                return ticketLobbyModel;
            }
        };
    }
}
