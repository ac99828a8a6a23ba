/*
 * Fixed world size for the camera, split into four horizontal lanes of 120 units each.
 */
package com.fenlelix.birdadventure;

public class Constants {
		public static final float VIEWPORT_WIDTH = 800;
		public static final float VIEWPORT_HEIGHT = 480;
		public static final float QUARTER = VIEWPORT_HEIGHT / 4;
}
