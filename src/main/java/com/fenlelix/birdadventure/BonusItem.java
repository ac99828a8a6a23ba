/*
 * A collectible that starts at the right edge of the viewport, is centered in a chosen lane and
 * slides left each frame with its hitbox following.
 */
package com.fenlelix.birdadventure;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

public class BonusItem {

	public float x, y;
	public TextureRegion rgn;
	public Rectangle rect;
	public int bonus_score = 100;
	
	public BonusItem(TextureRegion region) {
		rgn = region;
		rect = new Rectangle();
		x = Constants.VIEWPORT_WIDTH;
	}
	
	public void setPosition(int position) {
		// Uses the same lane-centering formula as Bird.setPosition, with this item's height.
		y = (position * Constants.QUARTER) + (Constants.QUARTER - rgn.getRegionHeight()) / 2;
	}
	
	public void update(float speed) {
		x -= speed;
		rect.set(x, y, rgn.getRegionWidth(), rgn.getRegionHeight());
	}
}
