/*
 * Stand-in for AndEngine (org.anddev.andengine, GLES1 API), which no registry serves: only the
 * members the game calls. It draws nothing; wraps a menu item: its hit test, scale and entity
 * modifiers are the wrapped item's; subclasses react to selection changes.
 */
package org.anddev.andengine.entity.scene.menu.item.decorator;

import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.scene.menu.item.IMenuItem;
import org.anddev.andengine.entity.shape.Shape;

public abstract class BaseMenuItemDecorator extends Shape implements IMenuItem {

	private final IMenuItem mMenuItem;

	public BaseMenuItemDecorator(final IMenuItem pMenuItem) {
		// Only the hit test, X scale and modifiers reach the wrapped item; AndEngine forwards
		// every call to it.
		super(pMenuItem.getX(), pMenuItem.getY());
		this.mMenuItem = pMenuItem;
	}

	public abstract void onMenuItemSelected(final IMenuItem pMenuItem);

	public abstract void onMenuItemUnselected(final IMenuItem pMenuItem);

	public abstract void onMenuItemReset(final IMenuItem pMenuItem);

	@Override
	public boolean contains(final float pX, final float pY) {
		return this.mMenuItem.contains(pX, pY);
	}

	@Override
	public float getScaleX() {
		return this.mMenuItem.getScaleX();
	}

	@Override
	public void registerEntityModifier(final IEntityModifier pEntityModifier) {
		this.mMenuItem.registerEntityModifier(pEntityModifier);
	}

	@Override
	public void clearEntityModifiers() {
		this.mMenuItem.clearEntityModifiers();
	}
}
