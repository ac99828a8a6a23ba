/*
 * Moves the player sprite up and down between four horizontal lanes. setPosition picks a target
 * lane and a direction, and update, called each frame, steps y toward that target and refreshes
 * the collision box.
 */
package com.fenlelix.birdadventure;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

public class Bird {
	
	public enum State {
		FLYING_UP,
		FLYING_DOWN,
		FLYING
	}
	
	public float x, y;
	private State st;
	private TextureRegion rgn;
	public Rectangle rect;
	private float target_position;
	private float bird_height;
	
	public Bird(TextureRegion region) {
		x = 10;
		rgn = region;
		rect = new Rectangle();
		bird_height = rgn.getRegionHeight();
		setPosition(2);
	}
	
	public void setPosition(int pos) {
		// Centers the sprite in lane pos; for example, a 60 px tall bird in lane 2 gets 240 + (120
		// - 60) / 2 = 270.
		target_position = Constants.QUARTER * pos + (Constants.QUARTER - bird_height) / 2;
		
		// When y already equals the target, neither branch runs and st keeps its previous value.
		if (y < target_position) st = State.FLYING_UP;
		if (y > target_position) st = State.FLYING_DOWN;
	}
	
	public void update(float speed) {
		// once the target is reached, the state falls through to the next case
		switch (st) {
			case FLYING_UP:
				if (y < target_position) { y += speed; break; }
				st = State.FLYING;
			case FLYING_DOWN:
				if (y > target_position) { y -= speed; break; }
				st = State.FLYING;
			case FLYING:
				// Pins y exactly to the target, removing any leftover offset from the last step.
				y = target_position;
				break;
		}
		// The hitbox is 5 px narrower and shorter than the sprite and is anchored at its
		// bottom-left corner.
		rect.set(x, y, rgn.getRegionWidth() - 5, rgn.getRegionHeight() - 5);
	}

}
