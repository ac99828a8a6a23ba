/*
 * Platform callback interface through which shared game code turns ad display on or off;
 * GameScreen uses it to hide ads.
 */
package com.fenlelix.birdadventure;

public interface IActivityRequestHandler {
	public void showAds(boolean show);
}
