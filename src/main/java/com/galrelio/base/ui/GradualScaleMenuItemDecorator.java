package com.galrelio.base.ui;

import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.scene.menu.item.IMenuItem;
import org.anddev.andengine.entity.scene.menu.item.decorator.BaseMenuItemDecorator;

/**
 * A diferenca entre essa classe e a ScaleOneToOnePlusMenuItemDecorator do AndEngine eh que essa usa 2 escalas
 * diferentes, e tbm tem a duracao das animacoes de transicao configuravel
 */
public class GradualScaleMenuItemDecorator extends BaseMenuItemDecorator {

	private final float mSelectedScale;
	private final float mUnselectedScale;
	private final float mDuration;

	/**
	 * @param pMenuItem
	 *            item decorado
	 * @param pSelectedScale
	 *            escala quando o item esta selecionado
	 * @param pUnselectedScale
	 *            escala quando nao esta selecionado
	 * @param pDuration
	 *            o tempo da animacao de transicao entre atingir a nova escala
	 */
	public GradualScaleMenuItemDecorator(final IMenuItem pMenuItem, final float pSelectedScale, final float pUnselectedScale, final float pDuration) {
		super(pMenuItem);
		this.mSelectedScale = pSelectedScale;
		this.mUnselectedScale = pUnselectedScale;
		this.mDuration = pDuration;

		// Starts the item at rest size so the first selection animates up from the unselected
		// scale.
		pMenuItem.setScale(pUnselectedScale);
	}

	@Override
	public void onMenuItemSelected(final IMenuItem pMenuItem) {
		// Clearing first stops a half-finished transition from competing with the new one. Each
		// new modifier starts from the current scale, so an interrupted animation reverses without
		// a jump.
		this.clearEntityModifiers();
		this.registerEntityModifier(new ScaleModifier(this.mDuration, this.getScaleX(), this.mSelectedScale));
	}

	@Override
	public void onMenuItemUnselected(final IMenuItem pMenuItem) {
		this.clearEntityModifiers();
		this.registerEntityModifier(new ScaleModifier(this.mDuration, this.getScaleX(), this.mUnselectedScale));
	}

	@Override
	public void onMenuItemReset(final IMenuItem pMenuItem) {
		this.clearEntityModifiers();
		// Registers a modifier only when the item is not already at the unselected scale.
		if (this.getScaleX() != this.mUnselectedScale) {
			this.registerEntityModifier(new ScaleModifier(this.mDuration, this.getScaleX(), this.mUnselectedScale));
		}
	}
}
