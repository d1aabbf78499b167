/*
 * Lays out one player's melds inside a rotated rectangle on the table, handles touches on them,
 * and saves or loads their cards. The static settings are copied into each new MeldSprite when it
 * is created. The static DIRECTION picks the layout: wrapping rows (1) or overlapping columns side
 * by side (otherwise). When melds do not fit, the layout first switches meldType and then shrinks
 * the shared scale. setOnTouchCallBack must run before the enable-touch methods, since they need
 * touchArea. createFrame must run before addFrameText, which attaches text to the frame.
 */
package com.galrelio.library.cards.melds;

import android.util.Log;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Line;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;

public class MeldsOnTable {
	public static final int SORT_NONE = 0;
	public static final int SORT_RANK_ASC = 1;
	public static final int SORT_RANK_DEC = 2;

	/**
	 * Static settings shared by every instance. The creation methods read them when they build a
	 * meld, so later changes reach only melds built afterwards. DIRECTION and SORT_MELDS are the
	 * exception: they are read again on every update and sort.
	 */
	public static int RULES;
	public static int SORT_TYPE;
	public static int SORT_MELDS;
	/**
	 * Each meld is given this same set object by assignment, so changes to it are seen by every
	 * meld holding it.
	 */
	public static HashSet<Integer> WILD_RANKS = new HashSet<Integer>(2);
	public static int DIRECTION = 1;
	public static int MIN_NUM_HIGHLIGHT = -1;
	public static boolean CHECK_HALF_CLEAN = false;
	public static int CHANGE_TYPE_WHEN_HIGHLIGHT = 4;
	public static int HIGHLIGHT_COLOR_CLEAN = 2;
	public static int HIGHLIGHT_COLOR_500 = 2;
	public static int HIGHLIGHT_COLOR_1000 = 2;
	public static int HIGHLIGHT_COLOR_DIRTY = 4;
	public static int HIGHLIGHT_COLOR_HALFDIRTY = 4;
	public static String cleanLegend = "Limpa"; //$NON-NLS-1$
	public static String dirtyLegend = "Suja"; //$NON-NLS-1$
	/**
	 * A shared scratch meld used only by canCreateMeld. Each constructor and updateRules replace
	 * it, for all instances.
	 */
	public static Meld meldBase;

	public ArrayList<MeldSprite> melds;
	public float startX = 0;
	public float startY = 0;
	public float rotation = 0;
	public float width = 1;
	public float height = 1;
	public float fullHeight = 1;
	public float marginX = 0;
	public float marginY = 0;
	public float marginEndX = 50;
	public float marginEndY = 50;
	public float cardWidth = 0;
	public float cardHeight = 0;
	public float originalScale = 1;
	/**
	 * The constructors overwrite this with originalScale - 2 * stepScale (1 - 0.06 = 0.94), and
	 * reset() sets it back to originalScale.
	 */
	public float actualScale = 0.97f;
	public float stepScale = 0.03f;
	/**
	 * Type passed to every sprite on layout; reduceMeldScale switches it from 1 to 2 before it
	 * starts shrinking.
	 */
	public int meldType = 1;
	public IMeldAreaSelectCallBack areaCallBack = null;
	public IMeldSelectCallBack meldCallBack = null;
	/**
	 * Master switch checked first by the touch handler; it defaults to false, so every touch only
	 * clears state until setTouchEnabled(true).
	 */
	private boolean touchEnabled;
	public Rectangle touchArea = null;
	/**
	 * numEvts counts move events since the last processed touch, and maxEvts is the count at which
	 * a move is acted on.
	 */
	public int numEvts = 0;
	public int maxEvts = 5;
	public MeldSprite selectedMeld = null;
	public boolean isAreaTouchEnabled = false;
	public boolean isMeldTouchEnabled = false;
	/**
	 * Cached cosine and sine of rotation, used to turn local layout offsets into scene
	 * coordinates. They are refreshed by the constructors and both update methods.
	 */
	public float rotCos = 1;
	public float rotSin = 1;
	private CardsAnimation cardsAnimation = new CardsAnimation(null);

	public static final int FRAME_TEXT_CENTER = 1;
	public static final int FRAME_TEXT_LEFT = 2;
	public static final int FRAME_TEXT_RIGHT = 3;
	public static final int MELD_SPACING = 2;
	public IEntity frame;
	public ChangeableText frameText = null;
	public boolean isFrameTextInverted = false;
	public int frameTextPlacement = FRAME_TEXT_CENTER;
	public Line frameLine1;
	public Line frameLine2;
	public Line frameLine3;
	public Line frameLine4;

	public MeldsOnTable(float startX, float startY, float rotation, float width, float height, float marginX, float marginY, float cardWidth, float cardHeight) {
		this.startX = startX;
		this.startY = startY;
		this.rotation = rotation;

		// degrees to radians
		this.rotCos = (float) Math.cos(this.rotation * 0.017453292f);
		this.rotSin = (float) Math.sin(this.rotation * 0.017453292f);

		this.width = width;
		this.height = height;

		this.fullHeight = height;
		this.marginX = marginX;
		this.marginY = marginY;
		this.cardWidth = cardWidth;
		this.cardHeight = cardHeight;
		// Starts two steps below full size, at 0.94.
		this.actualScale = originalScale - 2 * stepScale;
		this.melds = new ArrayList<MeldSprite>();
		// Replaces the static meldBase, which also changes it for any other instance.
		meldBase = new Meld(WILD_RANKS, RULES);
	}

	/**
	 * The layout area excludes the end margins, while fullHeight keeps the whole visible height
	 * for placing frame text. For example, width 800 with marginEndX 50 leaves 750 for laying out
	 * melds.
	 */
	public MeldsOnTable(float startX, float startY, float rotation, float width, float visibleHeight, float marginX, float marginY, float marginEndX, float marginEndY, float cardWidth, float cardHeight) {
		this.startX = startX;
		this.startY = startY;
		this.rotation = rotation;
		this.rotCos = (float) Math.cos(this.rotation * 0.017453292f);
		this.rotSin = (float) Math.sin(this.rotation * 0.017453292f);
		this.width = width - marginEndX;
		this.height = visibleHeight - marginEndY;
		this.fullHeight = visibleHeight;
		this.marginX = marginX;
		this.marginY = marginY;
		this.marginEndX = marginEndX;
		this.marginEndY = marginEndY;
		this.cardWidth = cardWidth;
		this.cardHeight = cardHeight;
		this.actualScale = originalScale - 2 * stepScale;
		this.melds = new ArrayList<MeldSprite>();
		meldBase = new Meld(WILD_RANKS, RULES);
	}

	/**
	 * Resets each sprite before dropping it, then returns to full scale and meld type 1.
	 */
	public void reset() {
		int i = 0;
		int size = melds.size();
		for (i = 0; i < size; i++) {
			melds.get(i).reset();
		}

		melds.clear();
		actualScale = originalScale;
		meldType = 1;
	}

	public MeldSprite createNewMeld(Deck cards) {
		return createNewMeld(cards, melds.size());
	}

	public MeldSprite createNewMeld(Deck cards, int pos) {
		// With DIRECTION 1 the horizontal variant is used, which also copies the 500, 1000 and
		// half-clean highlight colours. The other variant does not copy them.
		return DIRECTION == 1 ? this.createNewBuracoMeld(cards, pos) : this.createNewBurracoMeld(cards, pos);
	}

	private MeldSprite createNewBurracoMeld(Deck cards, int pos) {

		// Rejects an empty deck, and any pos outside 0..size. A pos equal to size appends the
		// meld.
		if (cards.numCards <= 0) {
			return null;
		}

		if (pos < 0 || pos > melds.size()) {
			return null;
		}

		MeldSprite tempMeldSprite = new MeldSprite(cardWidth, cardHeight, 0, 0, 0);
		tempMeldSprite.setScale(actualScale);
		tempMeldSprite.changeTypeWhenHightlight = CHANGE_TYPE_WHEN_HIGHLIGHT;
		tempMeldSprite.meld.setRules(RULES);
		tempMeldSprite.meld.sortBy(SORT_TYPE);
		tempMeldSprite.meld.wildRanks = WILD_RANKS;
		tempMeldSprite.setDirection(DIRECTION);
		tempMeldSprite.setType(meldType);
		tempMeldSprite.meld.testHalfClean = CHECK_HALF_CLEAN;

		tempMeldSprite.minNumCardsHighlight = MIN_NUM_HIGHLIGHT;
		tempMeldSprite.highlightColorClean = HIGHLIGHT_COLOR_CLEAN;
		tempMeldSprite.highlightColorDirty = HIGHLIGHT_COLOR_DIRTY;

		// If the cards cannot form a meld, the new sprite is discarded and the list is left
		// unchanged.
		if (!tempMeldSprite.add(cards)) {
			return null;
		} else {
			// The meld is inserted at pos, but sort() may move it elsewhere unless SORT_MELDS is
			// SORT_NONE.
			melds.add(pos, tempMeldSprite);
			tempMeldSprite.update();
			sort();
			return tempMeldSprite;
		}
	}

	private MeldSprite createNewBuracoMeld(Deck cards, int pos) {

		if (cards.numCards <= 0) {
			return null;
		}

		if (pos < 0 || pos > melds.size()) {
			return null;
		}

		MeldSprite tempMeldSprite = new MeldSprite(cardWidth, cardHeight, 0, 0, 0);
		tempMeldSprite.setScale(actualScale);
		tempMeldSprite.changeTypeWhenHightlight = CHANGE_TYPE_WHEN_HIGHLIGHT;
		tempMeldSprite.meld.setRules(RULES);
		tempMeldSprite.meld.sortBy(SORT_TYPE);
		tempMeldSprite.meld.wildRanks = WILD_RANKS;
		tempMeldSprite.setDirection(DIRECTION);
		tempMeldSprite.setType(meldType);
		tempMeldSprite.meld.testHalfClean = CHECK_HALF_CLEAN;
		tempMeldSprite.minNumCardsHighlight = MIN_NUM_HIGHLIGHT;
		tempMeldSprite.highlightColorClean = HIGHLIGHT_COLOR_CLEAN;
		tempMeldSprite.highlightColor500 = HIGHLIGHT_COLOR_500;
		tempMeldSprite.highlightColor1000 = HIGHLIGHT_COLOR_1000;
		tempMeldSprite.highlightColorDirty = HIGHLIGHT_COLOR_DIRTY;
		tempMeldSprite.highlightColorHalfClean = HIGHLIGHT_COLOR_HALFDIRTY;

		if (!tempMeldSprite.add(cards)) {
			return null;
		} else {
			melds.add(pos, tempMeldSprite);
			tempMeldSprite.update();
			sort();
			return tempMeldSprite;
		}
	}

	/**
	 * Builds a meld with rules value 4, the bit that save() uses to skip the meld. No highlight
	 * settings are copied onto it.
	 */
	public MeldSprite createNewRedThreeMeld(Deck cards, int pos) {

		if (cards.numCards <= 0) {
			return null;
		}

		if (pos < 0 || pos > melds.size()) {
			return null;
		}

		MeldSprite tempMeldSprite = new MeldSprite(cardWidth, cardHeight, 0, 0, 0);
		tempMeldSprite.meld.setRules(4);
		tempMeldSprite.setScale(actualScale);
		tempMeldSprite.meld.sortBy(SORT_TYPE);
		tempMeldSprite.meld.wildRanks = WILD_RANKS;
		tempMeldSprite.setDirection(DIRECTION);
		tempMeldSprite.setType(meldType);

		if (!tempMeldSprite.add(cards)) {
			return null;
		} else {
			melds.add(pos, tempMeldSprite);
			tempMeldSprite.update();
			sort();
			return tempMeldSprite;
		}
	}

	/**
	 * Returns false for a sprite not held by this table. Positions of the remaining melds are not
	 * recomputed here; update() does that.
	 */
	public boolean removeMeld(MeldSprite meld) {
		int pos = melds.indexOf(meld);
		if (pos < 0) {
			return false;
		} else {
			meld.reset();
			melds.remove(pos);
			sort();
			return true;
		}

	}

	/**
	 * Only sprites held by this table accept cards. No re-sort or re-layout follows.
	 */
	public boolean addToMeld(MeldSprite tempMeldSprite, Card card) {

		int pos = melds.indexOf(tempMeldSprite);
		if (pos < 0) {
			return false;
		} else {
			return tempMeldSprite.add(card);
		}
	}

	public boolean addToMeld(MeldSprite tempMeldSprite, Deck cards) {
		int pos = melds.indexOf(tempMeldSprite);
		if (pos < 0) {
			return false;
		} else {
			return tempMeldSprite.add(cards);
		}
	}

	/**
	 * The scratch meld is reset first, so cards tested on an earlier call do not affect this
	 * check.
	 */
	public boolean canCreateMeld(Deck cards) {
		meldBase.reset();
		return meldBase.canBeAdded(cards);
	}

	public void update() {
		rotCos = (float) Math.cos(rotation * 0.017453292f);
		rotSin = (float) Math.sin(rotation * 0.017453292f);
		if(DIRECTION == 1)
			updateHor();
		else
			updateVer();
		updateFrame();
	}

	/**
	 * Unlike update(), this also re-syncs the touch rectangle when force is set, but does not
	 * touch the frame.
	 */
	public void update(boolean force) {
		if(force && touchArea != null) {
			touchArea.setPosition(startX, startY);
			touchArea.setRotation(rotation);
			touchArea.setWidth(width);
			touchArea.setHeight(height);
		}
		rotCos = (float) Math.cos(rotation * 0.017453292f);
		rotSin = (float) Math.sin(rotation * 0.017453292f);
		if(DIRECTION == 1)
			updateHor();
		else
			updateVer();
	}

	private void updateHor() {
		int i = 0;
		int k = 0;
		float x = 0;
		float y = 0;
		int size = melds.size();

		if(size > 0) {
			// The first meld sits at the origin moved marginX along the rotated x axis and marginY
			// along the rotated y axis (-sin, cos). At rotation 90 this gives (startX - marginY,
			// startY + marginX).
			melds.get(0).startX = startX + this.marginX * rotCos;
			melds.get(0).startY = startY + this.marginX * rotSin;
			melds.get(0).startX += marginY * (-rotSin);
			melds.get(0).startY += marginY * rotCos;
			melds.get(0).rotation = rotation;
			melds.get(0).setDirection(DIRECTION);
			melds.get(0).setType(meldType);
			melds.get(0).update();
		}

		boolean posOk = false;
		int currentY = 0;
		int rowY = 0;
		for (i = 1; i < size; i++) {
			melds.get(i).setDirection(DIRECTION);
			melds.get(i).setType(meldType);
			melds.get(i).update();

			// The row-0 offset is the sum of the widths plus spacing of earlier melds whose
			// targetY is 0.
			x = this.marginX;
			y = 0;
			posOk = false;
			for (k = 0; k < i; k++) {
				if (melds.get(k).targetY == 0) {
					x += melds.get(k).width + MELD_SPACING;
				}
			}

			// The meld stays in the first row if its right edge is within width.
			if ( (x + melds.get(i).width) <= width) {
				posOk = true;
			} else {
				// look for a lower row with room for this meld
				currentY = 1;
				while (posOk == false && currentY < 50) {
					// Row n lies n * (scaled card height + spacing) down. With cardHeight 100 and
					// scale 0.94, row 1 is at 96 and row 2 at 192. A row is used only if a full
					// scaled card still fits above height, and at most 49 lower rows are tried.
					y = currentY * (cardHeight * actualScale + MELD_SPACING);
					rowY = (int) y;
					if ( (height - y) >= cardHeight * actualScale) {
						x = this.marginX;
						for (k = 0; k < i; k++) {
							// Row membership compares truncated ints, because targetY is a float
							// holding the same row offset.
							if ((int) melds.get(k).targetY != rowY) {
								continue;
							}
							x += melds.get(k).width + MELD_SPACING;
						}
						if ( (x + melds.get(i).width) <= width) {
							posOk = true;
						} else {
							currentY++;
						}
					} else {
						break;
					}
				}

				// No row has room, so the layout shrinks one step and the whole layout is rerun
				// recursively.
				if (posOk == false) {
					reduceMeldScale();
					updateHor();
				}
			}

			if (posOk == true) {
				// targetY stores the row offset without marginY, and marginY is added only for the
				// scene position.
				melds.get(i).targetY = y;
				y += marginY;
				// Rotates the local offset (x, y) into the scene: X = startX + cos*x - sin*y and Y
				// = startY + sin*x + cos*y.
				melds.get(i).startX = startX + rotCos * x;
				melds.get(i).startY = startY + rotSin * x;
				melds.get(i).startX += (-rotSin) * y;
				melds.get(i).startY += rotCos * y;
				melds.get(i).rotation = rotation;
				melds.get(i).update();
			}
		}
	}

	/**
	 * The first call with more than two melds only switches to type 2. Later calls lower the scale
	 * by 0.03 (for example 0.94 to 0.91), never below stepScale. At stepScale they do nothing.
	 */
	private void reduceMeldScale() {
		if (meldType == 1 && melds.size() > 2) {
			meldType = 2;
			return;
		}

		// An exact float comparison works here because the clamp below assigns stepScale itself.
		if (actualScale == stepScale) {
			return;
		}
		actualScale -= stepScale;
		if (actualScale < stepScale) {
			actualScale = stepScale;
		}

		int i = 0;
		int size = melds.size();
		for (i = 0; i < size; i++) {
			melds.get(i).setScale(actualScale);
			melds.get(i).update();
		}
	}

	/**
	 * Places melds along the rotated x axis one after another, each sorted by type 6, overlapping
	 * them when they do not fit at full spacing.
	 */
	private void updateVer() {
		int i = 0;
		int size = melds.size();
		float cellWidth = width - marginX;
		// spacing between melds, compressed when they don't fit side by side
		float y = cardWidth * this.actualScale + MELD_SPACING;
		// How many melds fit side by side is floor(cellWidth / (scaled card width * 1.01)). For
		// example, cellWidth 500 and cardWidth 60 at scale 1 gives 8. With 10 melds the step
		// becomes (500 - 60) / 9.3, about 47.3. That is above the 21 minimum (60 * 0.35), so no
		// shrink is needed.
		if (size > (int) (cellWidth / (cardWidth * this.actualScale * 1.01))) {
			y = (cellWidth - cardWidth * this.actualScale) / (size - 0.7f);
			if (y < cardWidth * 0.35 * this.actualScale) {
				reduceMeldScale();
				updateVer();
				return;
			}
		}

		for (i = 0; i < size; i++) {
			melds.get(i).setDirection(DIRECTION);
			melds.get(i).setType(meldType);
			if(melds.get(i).meld.cardsSortType != 6) {
				melds.get(i).meld.sortBy(6);
			}
			melds.get(i).update();
			// A meld taller than the area shrinks everything and restarts the layout.
			if(melds.get(i).height > height) {
				reduceMeldScale();
				updateVer();
				return;
			}
		}

		for (i = 0; i < size; i++) {
			melds.get(i).startX = startX + (marginX + i * y) * rotCos;
			melds.get(i).startY = startY + (marginX + i * y) * rotSin;
			melds.get(i).startX += marginY * (-rotSin);
			melds.get(i).startY += marginY * rotCos;
			melds.get(i).rotation = rotation;
			melds.get(i).update();
		}
	}

	/**
	 * Call after changing RULES or WILD_RANKS so canCreateMeld tests with the new values.
	 */
	public void updateRules() {
		meldBase = new Meld(WILD_RANKS, RULES);
	}

	/**
	 * Orders by meld.mainRank. Collections.sort is stable, so melds of equal rank keep their
	 * current order.
	 */
	public void sort() {
		if (SORT_MELDS==SORT_NONE) return;
		
		switch (SORT_MELDS) {
			case SORT_RANK_ASC:
				Collections.sort(melds, new Comparator<MeldSprite>() {
					public int compare(MeldSprite arg0, MeldSprite arg1) {
						if (arg0.meld.mainRank < arg1.meld.mainRank) {
							return -1;
						} else if (arg0.meld.mainRank > arg1.meld.mainRank) {
							return 1;
						} else {
							return 0;
						}
					}
				});
				break;
			case SORT_RANK_DEC:
				Collections.sort(melds, new Comparator<MeldSprite>() {
					public int compare(MeldSprite arg0, MeldSprite arg1) {
						if (arg0.meld.mainRank < arg1.meld.mainRank) {
							return 1;
						} else if (arg0.meld.mainRank > arg1.meld.mainRank) {
							return -1;
						} else {
							return 0;
						}
					}
				});
				break;
		}
	}

	public void enableTouchAction() {
		enableTouchMelds();
		enableTouchTable();
	}

	public void disableTouchAction() {
		disableTouchMelds();
		disableTouchTable();
	}

	/**
	 * Area touch can only be enabled once setOnTouchCallBack has created touchArea and an area
	 * callback is set; otherwise the flag is forced off. The highlight rectangle starts hidden.
	 */
	public void enableTouchTable() {
		if (touchArea != null && areaCallBack != null) {
			isAreaTouchEnabled = true;
			touchArea.setVisible(false);
		} else {
			isAreaTouchEnabled = false;
		}
	}

	public void disableTouchTable() {
		isAreaTouchEnabled = false;
		if (touchArea != null) {
			touchArea.setVisible(false);
		}
	}

	/**
	 * Enabling also drops any current selection and returns that meld to table size.
	 */
	public void enableTouchMelds() {
		if (touchArea != null && meldCallBack != null) {
			isMeldTouchEnabled = true;

			if(selectedMeld !=null) {
				selectedMeld.onUnselected();
				restoreMeld(selectedMeld);
				this.selectedMeld = null;
			}
		} else {
			isMeldTouchEnabled = false;
		}
	}

	public void disableTouchMelds() {
		isMeldTouchEnabled = false;
		if(selectedMeld != null) {
			selectedMeld.onUnselected();
			restoreMeld(selectedMeld);
			selectedMeld = null;
		}
	}

	/**
	 * Passing null for a callback disables that kind of touch before storing it. Each call builds
	 * a new touch rectangle covering the layout area. Its visibility doubles as the highlight
	 * shown while a finger is over empty table.
	 */
	public void setOnTouchCallBack(IMeldAreaSelectCallBack callBackArea, IMeldSelectCallBack callBackMeld) {
		if (callBackArea == null) {
			this.disableTouchTable();
		}

		if (callBackMeld == null) {
			this.disableTouchMelds();
		}

		areaCallBack = callBackArea;
		meldCallBack = callBackMeld;
		touchArea = new Rectangle(startX, startY, width, height) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				int i = 0;
				boolean touchOnCard = false;
				int size = melds.size();
				// While the master switch is off, a touch only releases a selected meld or hides
				// the highlight, and the event is still consumed.
				if (!touchEnabled) {
					if (selectedMeld != null) {
						selectedMeld.onUnselected();
						restoreMeld(selectedMeld);
						selectedMeld = null;
					} else {
						touchArea.setVisible(false);
					}
					return true;
				}

				switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
					case TouchEvent.ACTION_MOVE:
						// move events only act on every maxEvts-th event
						if (TouchEvent.ACTION_MOVE == pSceneTouchEvent.getAction()) {
							if (!isMeldTouchEnabled) {
								return true;
							} else {
								numEvts++;
								if (numEvts < maxEvts) {
									return true;
								}
							}
						}

						// Scans from the end of the list and stops at the first meld containing
						// the point.
						for (i = size - 1; i >= 0 && !touchOnCard; i--) {
							if (melds.get(i).contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
								touchOnCard = true;
								if (selectedMeld != melds.get(i)) {
									if (selectedMeld != null) {
										selectedMeld.onUnselected();
										restoreMeld(selectedMeld);
									}

									// Melds still react visually when only area touch is enabled,
									// through the alternative selection call.
									if (isMeldTouchEnabled) {
										melds.get(i).onSelected();
									} else {
										melds.get(i).onSelectedAlternative();
									}

									// selectedMeld still refers to the previous meld here, before
									// the new one is expanded over it.
									if (selectedMeld != null) {
										selectedMeld.setTop(true);
									}
									expandMeld(melds.get(i));

									selectedMeld = melds.get(i);

									if (touchArea.isVisible()) {
										touchArea.setVisible(false);
									}
								}
							}
						}

						// A touch on empty table drops the selection and shows the highlight while
						// the point stays inside the area.
						if (!touchOnCard) {
							// return it if a meld is selected
							if (selectedMeld != null) {
								selectedMeld.onUnselected();
								restoreMeld(selectedMeld);
								selectedMeld = null;
							}

							if (isAreaTouchEnabled) {
								if (touchArea.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
									touchArea.setVisible(true);
								} else if (touchArea.isVisible()) {
									touchArea.setVisible(false);
								}
							}
						}
						numEvts = 0;
						break;
					// On release, a selected meld is restored and reported only if meld touch is
					// enabled. Otherwise the area callback fires if the release is inside the
					// rectangle.
					case TouchEvent.ACTION_UP:
						if (selectedMeld != null) {
							selectedMeld.onUnselected();
							restoreMeld(selectedMeld);
							if (isMeldTouchEnabled) {
								meldCallBack.onSelect(selectedMeld);
							}
							selectedMeld = null;
						} else {
							if (isAreaTouchEnabled && touchArea.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
								areaCallBack.onSelect();
							}
							touchArea.setVisible(false);
						}
						break;

				}
				return true;
			}
		};

		// Rotating about the top-left corner matches the layout, whose origin is (startX, startY).
		// The colour is RGBA, half transparent.
		touchArea.setRotationCenter(0, 0);
		touchArea.setRotation(rotation);
		touchArea.setVisible(false);
		touchArea.setColor(.83f, .75f, .43f, .5F);
	}

	/**
	 * Shows the meld expanded at scale 1, then shifts it back inside the table, for right-angle
	 * rotations only. At rotation 0 with startX 0, width 750, meld.startX 700 and meld.width 120,
	 * the overflow is -70, so the meld moves to 630. Any exception is logged with its stack trace
	 * and not rethrown.
	 */
	private void expandMeld(MeldSprite meld) {
		try {
			meld.expand();
			meld.setScale(1.0f);
			meld.setTop(false);
			meld.update();

			float overflow = 0f;
			if (DIRECTION == 1) {
				if (rotation == 0 || rotation == 360) {
					// verificar os limites
					overflow = ((float) startX + width) - ((float) meld.startX + meld.width);
					if (overflow < 0) {
						meld.startX += overflow;
						meld.update();
					}
				} else if (rotation == 90 || rotation == -270) {
					overflow = ((float) startY + width) - ((float) meld.startY + meld.width);
					if (overflow < 0) {
						meld.startY += overflow;
						meld.update();
					}
				} else if (rotation == 180 || rotation == -180) {
					// At 180 degrees the table extends toward negative x, so the signs flip and a
					// positive overflow shifts the meld.
					overflow = ( (float) startX - width) - ( (float) meld.startX - meld.width);
					if (overflow > 0) {
						meld.startX += overflow;
						meld.update();
					}
				} else if (rotation == 270 || rotation == -90) {
					overflow = ( (float) startY - width) - ( (float) meld.startY - meld.width);
					if (overflow > 0) {
						meld.startY += overflow;
						meld.update();
					}
				}
			} else {
				if (rotation == 0 || rotation == 360) {
					overflow = ((float) startY + height) - ((float) meld.startY + meld.height);
					if (overflow < 0 && meld.startY > meld.cardHeight) {
						meld.update();
					}
				} else if (rotation == 90 || rotation == -270) {
					overflow = ( (float) startX - height) - ( (float) meld.startX - meld.height);
					if (overflow > 0) {
						meld.startX += overflow;
						meld.update();
					}
				} else if (rotation == 180 || rotation == -180) {
					overflow = ((float) startY - height) - ((float) meld.startY - meld.height);
					if (overflow > 0) {
						meld.update();
					}
				} else if (rotation == 270 || rotation == -90) {
					overflow = ((float) startX + height) - ((float) meld.startX + meld.height);
					if (overflow < 0) {
						meld.startX += overflow;
						meld.update();
					}
				}
			}

			cardsAnimation.animate(meld, false, true, 0.10f, null);
		} catch (Exception e) {
			Log.e("Buraco", "Null Exception expanding meld on table");
			e.printStackTrace();
		}
	}

	/**
	 * Returns the meld to the table's type and scale, re-lays out the whole table, animates it,
	 * and notifies meldCallBack. Exceptions are logged and not rethrown.
	 */
	private void restoreMeld(MeldSprite meld) {
		try {
			if(meld.type != meldType) {
				meld.setType(meldType);
			}
			meld.setScale(this.actualScale);
			meld.update();
			this.update();
			cardsAnimation.animate(this, true, AnimationSpeed.CARD_MOVE[0], null);
			meldCallBack.onMeldCompressed();
		} catch (Exception e) {
			Log.e("Buraco", "Null Exception on restoring meld on table");
			e.printStackTrace();
		}
	}

	/**
	 * Salva os dados dos melds na mesa, no momento ignora os jogos de tres vermelhos
	 *
	 * @return Um array com a representacao em string das cartas de cada meld
	 */
	public String[] save() {
		// The array has one slot per meld in list order, so skipped melds leave null entries.
		String[] meldsSaved = new String[melds.size()];
		for (int i = 0; i < melds.size(); i++) {
			if (this.isNotRedThreeMeld(melds.get(i).meld)) {
				meldsSaved[i] = melds.get(i).meld.cards.save();
			}
		}
		return meldsSaved;
	}

	private boolean isNotRedThreeMeld(Meld meld) {
		return (meld.rules & 4) == 0;
	}

	/**
	 * Carrega a string cardList dentro das cartas do deck parametrizado, e cria os melds com estas cartas. O deck parametrizado eh
	 * usado para identificar os cards de acordo com suas referencias
	 *
	 * @param cardsList A lista das cartas
	 * @param deck      As referencias das cartas que deve ser usada
	 * @return sempre true
	 */
	public boolean load(String[] cardsList, Deck deck) {
		// One Deck is reused for every entry. Each meld is built with the variant chosen by
		// DIRECTION, so saved rule bits are not restored. Entries that fail to form a meld are
		// dropped without notice.
		Deck cards = new Deck();
		for (int i = 0; i < cardsList.length; i++) {
			cards.load(cardsList[i], deck);
			this.createNewMeld(cards);
		}
		return true;
	}

	/**
	 * The frame and its four lines are built only once; later calls only rescale and reposition
	 * them. The lines start as placeholders, and updateFrame sets their real ends.
	 */
	public IEntity createFrame(float scale) {
		if(frame == null) {
			frame = new Entity();

			frameLine1 = new Line(0, 0, 1, 1, 1);
			frameLine1.setAlpha(0.7f);

			frameLine2 = new Line(0, 0, 1, 1, 1);
			frameLine2.setAlpha(0.7f);

			frameLine3 = new Line(0, 0, 1, 1, 1);
			frameLine3.setAlpha(0.7f);

			frameLine4 = new Line(0, 0, 1, 1, 1);
			frameLine4.setAlpha(0.7f);

			frame.attachChild(frameLine1);
			frame.attachChild(frameLine2);
			frame.attachChild(frameLine3);
			frame.attachChild(frameLine4);
		}

		frame.setScale(scale);
		updateFrame();
		return frame;
	}

	/**
	 * Only the first text is kept, and later calls are ignored. frame must already exist.
	 */
	public void addFrameText(ChangeableText text) {
		if(frameText == null) {
			frameText = text;
			frameText.setPosition(3, fullHeight - frameText.getHeight() - 2);
			frame.attachChild(frameText);
		}
	}

	/**
	 * placement only takes effect in updateFrame. Here the text is always placed at the bottom
	 * right.
	 */
	public void addFrameText(ChangeableText text, int placement) {
		if(frameText == null) {
			frameTextPlacement = placement;
			frameText = text;
			frameText.setPosition(width - frameText.getWidth() - 3, fullHeight - frameText.getHeight() - 2);
			frame.attachChild(frameText);
		}
	}

	/**
	 * The inverted flag is stored even when a text is already attached. At rotation 90 the text is
	 * left upright.
	 */
	public void addFrameText(ChangeableText text, boolean isInvertible) {
		isFrameTextInverted = isInvertible;

		if (isInvertible) {
			if(frameText == null) {
				frameText = text;
				frameText.setRotationCenter(0, 0);
				if(rotation != 90) {
					frameText.setRotation(180);
					frameText.setPosition(width - frameText.getWidth() - 3, fullHeight - frameText.getHeight() - 2);
				} else {
					frameText.setRotation(0);
					frameText.setPosition(3, fullHeight - frameText.getHeight() - 2);
				}

				frame.attachChild(frameText);
			}
		} else {
			addFrameText(text);
		}
	}

	public void updateFrame() {
		if(frame == null) {
			return;
		}

		frame.setPosition(startX, startY);
		frame.setRotation(rotation);
		// Adding the end margins back outlines the full visible area, with each line inset by 1.
		frameLine1.setPosition(1, 1, width + marginEndX - 1, 1);
		frameLine2.setPosition(1, 1, 1, height + marginEndY - 1);
		frameLine3.setPosition(1, height + marginEndY - 1, width + marginEndX - 1, height + marginEndY - 1);
		frameLine4.setPosition(width + marginEndX - 1, 1, width + marginEndX - 1, height + marginEndY - 1);

		if(frameText != null) {
			// Side placements sit above height, which excludes marginEndY. Centred text uses the
			// full outline.
			if(frameTextPlacement != FRAME_TEXT_CENTER) {
				if(isFrameTextInverted && rotation != 90) {
					frameText.setRotation(180);
					frameText.setPosition(width - frameText.getWidth() - 3, height - frameText.getHeight() - 2);
				} else {
					frameText.setRotation(0);
					frameText.setPosition(3, height - frameText.getHeight() - 2);
				}
			} else {
				if(isFrameTextInverted && rotation != 90) {
					frameText.setRotation(180);
					frameText.setPosition((width + marginEndX - frameText.getWidth()) * 0.5f, height + marginEndY - frameText.getHeight() - 2);
				} else {
					frameText.setRotation(0);
					frameText.setPosition((width + marginEndX - frameText.getWidth()) * 0.5f, height + marginEndY - frameText.getHeight() - 2);
				}
			}
		}
	}
	
	/**
	 * Hides or shows only the lines; the text has its own switch.
	 */
	public void showFrame(boolean isVisible) {
		if(frame == null) {
			return;
		}
		frameLine1.setVisible(isVisible);
		frameLine2.setVisible(isVisible);
		frameLine3.setVisible(isVisible);
		frameLine4.setVisible(isVisible);
	}

	public void showFrameText(boolean isVisible) {
		if(frameText != null) {
			frameText.setVisible(isVisible);
		} 
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}
	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	public String getCleanLegend() {
		return cleanLegend;
	}

	/**
	 * These setters write static fields, so the legends change for every instance.
	 */
	public void setCleanLegend(String cleanLegend) {
		MeldsOnTable.cleanLegend = cleanLegend;
	}

	public String getDirtyLegend() {
		return dirtyLegend;
	}

	public void setDirtyLegend(String dirtyLegend) {
		MeldsOnTable.dirtyLegend = dirtyLegend;
	}
}
