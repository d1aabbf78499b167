/*
 * Fills each list row from one EndRoundScoreItem, with its label, rival points and player points;
 * row shading depends on the row's position, and text colors depend on the one match result given
 * to the adapter.
 */
package com.galrelio.buraco.endgame.model;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galrelio.buraco.R;

import java.util.List;

public class EndRoundScoreAdapter extends ArrayAdapter<EndRoundScoreItem> {

    private Activity activity;
    private List<EndRoundScoreItem> items;
    private MatchResult matchResult;
    private long animDuration = 500l;
    private long animationColorDelay = 100l;
    public EndRoundScoreAdapter(Activity pActivity, List<EndRoundScoreItem> pItems, MatchResult pMatchResult) {
        // The -1 resource id is never used, because getView inflates its own row layout.
        super(pActivity, -1, pItems);
        activity = pActivity;
        items = pItems;
        matchResult = pMatchResult;
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        View convertView = pConvertView;

        // Recycled rows are reused as they are, so every text, visibility and color is set again
        // on each call and nothing from an earlier row remains.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.list_view_dialog_end_round_item, null);
        }

        EndRoundScoreItem item = items.get(pPosition);
        TextView pointsLabelView = (TextView) convertView.findViewById(R.id.textViewPoints);
        TextView rivalPointsView = (TextView) convertView.findViewById(R.id.rivalPoints);
        TextView playerPointsView = (TextView) convertView.findViewById(R.id.playerPoints);

        pointsLabelView.setText(item.getPointsLabel());
        rivalPointsView.setText(String.valueOf(item.getRivalPoints()));
        playerPointsView.setText(String.valueOf(item.getPlayerPoints()));

        setColoredLine(pPosition, convertView);
        setTextResultColor(convertView);

        return convertView;
    }

    private void setColoredLine(int pPosition, View pConvertView) {
        // Odd positions show the dark line and even ones hide it: rows 1 and 3 are shaded, rows 0
        // and 2 are not. Both branches are needed because rows are recycled.
        if (pPosition % 2 != 0) {
            pConvertView.findViewById(R.id.viewEndRoundDarkLine).setVisibility(View.VISIBLE);
        } else {
            pConvertView.findViewById(R.id.viewEndRoundDarkLine).setVisibility(View.GONE);
        }
    }

    private void setTextResultColor(View pConvertView) {
        TextView playerPointsView = (TextView) pConvertView.findViewById(R.id.playerPoints);
        TextView rivalPointsView = (TextView) pConvertView.findViewById(R.id.rivalPoints);

        // The winner's column is white and the loser's black; a tie shows both in black.
        if (matchResult == MatchResult.VICTORY) {
            playerPointsView.setTextColor(Color.WHITE); 
            rivalPointsView.setTextColor(Color.BLACK);
        } else if(matchResult == MatchResult.DEFEAT) {
            playerPointsView.setTextColor(Color.BLACK);
            rivalPointsView.setTextColor(Color.WHITE);
        }else {
            playerPointsView.setTextColor(Color.BLACK);
            rivalPointsView.setTextColor(Color.BLACK);
        }
    }
}
