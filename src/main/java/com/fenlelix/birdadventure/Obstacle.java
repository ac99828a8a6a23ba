package com.fenlelix.birdadventure;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

import java.util.ArrayList;
import java.util.Random;

public class Obstacle {
	
	public float x;
	public ArrayList<Rectangle> rect;
	private TextureRegion rgn;
	public int[] obstacleTiles;

	public Obstacle(TextureRegion region) {
		rgn = region;
		rect = new ArrayList<Rectangle>();
		// One rectangle per lane, indexed the same as obstacleTiles.
		for (int i = 0; i < 4; i ++) rect.add(new Rectangle());
		x = Constants.VIEWPORT_WIDTH;
		obstacleTiles = new int[4];
		// Redraws random layouts until one is accepted; with 4 tiles, 10 of the 16 layouts pass.
		do {
			generateObstacles();
		} while (!validateObstacles());				
	}
	
	public void update(float speed) {
		x -= speed;
		// The rectangles are moved by the same amount as x so they stay aligned with the drawing.
		for (int i = 0; i < rect.size(); i++) rect.get(i).x -= speed;
	}
	
	private boolean validateObstacles() {
		// Besides checking the layout, this also places the rectangles of filled tiles at the
		// current x.
		int holeCount = 0;		// number of holes in the line of obstacles - must be more than 0
		int obstacleCount = 0;	// number of obstacles in the line - must be 2 or more
		
        for (int i = 0; i < obstacleTiles.length; i++) {
            if (obstacleTiles[i] == 0) holeCount++;
            if (obstacleTiles[i] > 0) {
            	obstacleCount++;
                rect.get(i).set(x, i * Constants.QUARTER, rgn.getRegionWidth(), rgn.getRegionHeight());
            }
        }	
       
        // Needs at least one gap to fly through and at least two filled tiles.
        if (holeCount > 0 && obstacleCount >= 2) return true;
        return false;
	}
	
	public void generateObstacles() {
		Random r = new Random();
        for (int i = 0; i < obstacleTiles.length; i++) {
        	// Each tile is 0 for a hole or 1 for filled, each with equal chance.
        	obstacleTiles[i] = r.nextInt(2);
        }
	}
}
