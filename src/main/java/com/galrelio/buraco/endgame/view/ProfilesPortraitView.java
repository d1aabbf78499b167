/*
 * Shows one side of the end-of-round screen: up to two avatars with vote badges, a side title, a
 * points total and a winner ribbon with a crown. The child views are bound once inflation
 * finishes. Callers then configure the side with setNumPlayers, fill each slot with setProfile,
 * and update votes either by player id or by slot. Slot 1 is the entry player and slot 2 the
 * other. setProfile must run before the id-based updatePlayerVoteImage can match anyone. Most
 * methods first check the child views they use and do nothing when one is missing.
 */
package com.galrelio.buraco.endgame.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormeren.smartlayout.view.LinearLayoutAutoSize;
import com.lormeren.util.Logger;
import com.lormeren.util.Utilities;
import com.galrelio.avatar.AvatarManager;
import com.galrelio.buraco.R;
import com.galrelio.buraco.endgame.model.EndRoundProfile;
import com.loopj.android.image.SmartImageView;

public class ProfilesPortraitView extends LinearLayoutAutoSize {
	private SmartImageView player1ImageView;
	private SmartImageView player2ImageView;
	private ImageView playerVote1ImageView;
	private ImageView playerVote2ImageView;
	private TextView playerTitleTextView;
	private TextView playerPointsTextView;
	private View winnerTrackView;
	private ImageView winnerCrownImageView;
	
	/**
	 * Filled by setProfile and read only by the id-based updatePlayerVoteImage, which compares the
	 * ids of these two profiles.
	 */
	private EndRoundProfile profile1;
	private EndRoundProfile profile2;

	public ProfilesPortraitView(Context context) {
		super(context);
	}

	public ProfilesPortraitView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProfilesPortraitView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ProfilesPortraitView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only after inflation finishes, so until this runs every setter finds
        // null views and does nothing.
        player1ImageView = Utilities.findViewById(this, R.id.player1ImageView);
        player2ImageView = Utilities.findViewById(this, R.id.player2ImageView);
        playerVote1ImageView = Utilities.findViewById(this, R.id.playerVote1ImageView);
        playerVote2ImageView = Utilities.findViewById(this, R.id.playerVote2ImageView);
        playerTitleTextView = Utilities.findViewById(this, R.id.playerTitleTextView);
        playerPointsTextView = Utilities.findViewById(this, R.id.playerPointsTextView);
        winnerTrackView = Utilities.findViewById(this, R.id.winnerTrackView);
        winnerCrownImageView = Utilities.findViewById(this, R.id.crownImageView);
        if (winnerTrackView != null) {
            // The ribbon starts hidden; setNumPlayers shows it only on victory.
            winnerTrackView.setVisibility(GONE);
        }
    }

	public void setNumPlayers(int numPlayers, boolean rival, boolean victory) {
		Logger.log(getClass(), "setNumPlayers: %d, %s, %s", numPlayers, rival, victory);
		// Unless all four of these views exist, the call changes nothing.
		if (player2ImageView != null && playerVote2ImageView != null && playerTitleTextView != null && winnerTrackView != null) {
            // Exactly 2 hides the second avatar and its vote badge and uses the single-player
            // titles. Any other count uses the team titles but does not re-show views hidden by an
            // earlier call with 2.
            if (numPlayers == 2) {
                // Update Player Profiles
                player2ImageView.setVisibility(View.GONE);
                playerVote2ImageView.setVisibility(View.GONE);

                // Update the title texts (Player, Rival)
                if (rival) {
                    playerTitleTextView.setText(R.string.dialog_rival);
                } else {
                    playerTitleTextView.setText(R.string.dialog_player);
                }
            } else {
                if (rival) {
                    playerTitleTextView.setText(R.string.dialog_rival_team);
                } else {
                    playerTitleTextView.setText(R.string.dialog_player_team);
                }
            }

            // Config Background colors
            if (rival) {
                winnerTrackView.setBackgroundResource(R.drawable.highlight_box_blue_player_end_game);
                findViewById(R.id.playerContainer).setBackgroundResource(R.drawable.box_blue_player_end_game);
            } else {
                winnerTrackView.setBackgroundResource(R.drawable.highlight_box_red_player_end_game);
                findViewById(R.id.playerContainer).setBackgroundResource(R.drawable.box_red_player_end_game);
            }

            // Enable/Disable WinnerTrackView
            winnerTrackView.setVisibility(victory ? VISIBLE : GONE);
            // Always keeping the crown inside the layout...
            winnerCrownImageView.setVisibility(victory ? VISIBLE : INVISIBLE);
        }
	}

	/**
	 * Writes slot 1 when isEntryPlayer, otherwise slot 2, and needs both image views present even
	 * though it writes only one.
	 */
	private void setPlayerImage(boolean isEntryPlayer, int resId) {
		if (player1ImageView != null && player2ImageView != null) {
			if (isEntryPlayer) {
				player1ImageView.setImageResource(resId);
			}
			else {
				player2ImageView.setImageResource(resId);
			}
		}
	}

	private void setPlayerImage(boolean isEntryPlayer, String url) {
		if (player1ImageView != null && player2ImageView != null) {
			if (isEntryPlayer) {
                // A null or empty url shows the placeholder. Otherwise the avatar comes from a
                // bundled resource unless the lookup returns -1, and then the url is loaded
                // remotely. Only -1 counts as no local avatar here.
                if (TextUtils.isEmpty(url)) {
                    player1ImageView.setImageResource(R.drawable.avatar_nophoto);
                }
                else {
                    int localAvatarResourceId = AvatarManager.INSTANCE.getLocalAvatarResourceId(url);
                    if (localAvatarResourceId != -1) {
                        player1ImageView.setImageResource(AvatarManager.INSTANCE.getLocalAvatarResourceId(url));
                    } else {
                        player1ImageView.setImageUrl(url);
                    }
                }
			}
			else {
                // Same rules as the entry-player branch, applied to slot 2.
                if (TextUtils.isEmpty(url)) {
                    player2ImageView.setImageResource(R.drawable.avatar_nophoto);
                }
                else {
                    int localAvatarResourceId = AvatarManager.INSTANCE.getLocalAvatarResourceId(url);
                    if (localAvatarResourceId != -1) {
                        player2ImageView.setImageResource(AvatarManager.INSTANCE.getLocalAvatarResourceId(url));
                    } else {
                        player2ImageView.setImageUrl(url);
                    }
                }
			}
		}
	}
	
	/**
	 * Checks profile1 first, then profile2, so if both share an id only slot 1 changes. A null
	 * playerId, or one matching neither stored profile, leaves both badges as they are. Slot 1
	 * uses the left drawables and slot 2 the right ones.
	 */
	public void updatePlayerVoteImage(String playerId, boolean accepted){
		if (playerVote1ImageView!=null&&playerVote2ImageView!=null){
			if(profile1!=null&&profile1.getPlayerId()!=null&&profile1.getPlayerId().equals(playerId)){
				playerVote1ImageView.setImageResource(accepted ? R.drawable.vote_yes_left : R.drawable.vote_no_left);
			}
			else if(profile2!=null&&profile2.getPlayerId()!=null&&profile2.getPlayerId().equals(playerId)){
				playerVote2ImageView.setImageResource(accepted ? R.drawable.vote_yes_right : R.drawable.vote_no_right);
			}
		}
	}
	
	/**
	 * Slot-based form: isEntryPlayer picks slot 1, otherwise slot 2, with no profile lookup.
	 */
	public void updatePlayerVoteImage(boolean isEntryPlayer, boolean accepted){
		if (playerVote1ImageView!=null&&playerVote2ImageView!=null){
			if (isEntryPlayer){
				playerVote1ImageView.setImageResource(accepted ? R.drawable.vote_yes_left: R.drawable.vote_no_left);
			} else{
				playerVote2ImageView.setImageResource(accepted ? R.drawable.vote_yes_right : R.drawable.vote_no_right);
			}
		}
	}

	public void setPlayerVotesHidden(boolean hidden){
		if (playerVote1ImageView!=null&&playerVote2ImageView!=null){
            // Hiding uses GONE, so the badges also give up their layout space.
            playerVote1ImageView.setVisibility(hidden ? GONE : VISIBLE);
            playerVote2ImageView.setVisibility(hidden ? GONE : VISIBLE);
		}
	}

	/**
	 * Writes the total as plain decimal text; with no points view the call does nothing.
	 */
	public void setPlayerPoints(int points){
		if (playerPointsTextView == null){
			return;
		}
		playerPointsTextView.setText(String.valueOf(points));
	}
	
	/**
	 * The profile is stored before it is read, so a null profile is stored and then throws at
	 * isBot; callers must pass non-null.
	 */
	public void setProfile(boolean isEntryPlayer, EndRoundProfile profile){
		if (isEntryPlayer){
			this.profile1 = profile;
		} else{
			this.profile2 = profile;
		}

        // Bots always get the robot drawable, whatever avatar their profile carries.
        if (profile.isBot()) {
            setPlayerImage(isEntryPlayer, R.drawable.avatar_robot);
        }
		else {
            setPlayerImage(isEntryPlayer, profile.getProfileAvatar());
        }
	}
}
