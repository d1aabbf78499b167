/*
 * Connects each @BindView field of GameSelectionView to its view in the layout by id and clears
 * them all on unbind. Eleven fields are set in the constructor and the same eleven are nulled in
 * unbind.
 */
package com.lormeren.v2.mvp.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrelio.buraco.R;

public class GameSelectionView_ViewBinding implements Unbinder {
  private GameSelectionView target;

  public GameSelectionView_ViewBinding(GameSelectionView target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws if the id is absent or the view has another
    // type; the quoted text names the field in that error.
    target.imageViewTwoPlayers = Utils.findRequiredViewAsType(source, R.id.imageViewTwoPlayers, "field 'imageViewTwoPlayers'", ImageView.class);
    target.imageViewFourPlayers = Utils.findRequiredViewAsType(source, R.id.imageViewFourPlayers, "field 'imageViewFourPlayers'", ImageView.class);
    target.imageViewGameModeAberto = Utils.findRequiredViewAsType(source, R.id.imageViewGameModeAberto, "field 'imageViewGameModeAberto'", ImageView.class);
    target.imageViewGameModeFechado = Utils.findRequiredViewAsType(source, R.id.imageViewGameModeFechado, "field 'imageViewGameModeFechado'", ImageView.class);
    target.imageViewGameModeSTBL = Utils.findRequiredViewAsType(source, R.id.imageViewGameModeSTBL, "field 'imageViewGameModeSTBL'", ImageView.class);
    target.textViewNumberOfPlayersSelection = Utils.findRequiredViewAsType(source, R.id.textViewNumberOfPlayersSelection, "field 'textViewNumberOfPlayersSelection'", TextView.class);
    target.textViewGameTypeSelection = Utils.findRequiredViewAsType(source, R.id.textViewGameTypeSelection, "field 'textViewGameTypeSelection'", TextView.class);
    target.textViewRule1 = Utils.findRequiredViewAsType(source, R.id.textViewRule1, "field 'textViewRule1'", TextView.class);
    target.textViewRule2 = Utils.findRequiredViewAsType(source, R.id.textViewRule2, "field 'textViewRule2'", TextView.class);
    target.textViewRule3 = Utils.findRequiredViewAsType(source, R.id.textViewRule3, "field 'textViewRule3'", TextView.class);
    // The dark background is bound as a plain View, so no type check is made.
    target.viewCoachMarkDarkBg = Utils.findRequiredView(source, R.id.viewCoachMarkDarkBg, "field 'viewCoachMarkDarkBg'");
  }

  @Override
  public void unbind() {
    GameSelectionView target = this.target;
    // A second call throws, so unbind can run only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are nulled; after this the view's
    // selection methods would read null fields.
    this.target = null;

    target.imageViewTwoPlayers = null;
    target.imageViewFourPlayers = null;
    target.imageViewGameModeAberto = null;
    target.imageViewGameModeFechado = null;
    target.imageViewGameModeSTBL = null;
    target.textViewNumberOfPlayersSelection = null;
    target.textViewGameTypeSelection = null;
    target.textViewRule1 = null;
    target.textViewRule2 = null;
    target.textViewRule3 = null;
    target.viewCoachMarkDarkBg = null;
  }
}
