package com.fenlelix.birdadventure.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.fenlelix.birdadventure.BirdGame;
import com.fenlelix.birdadventure.Constants;
import com.fenlelix.birdadventure.IActivityRequestHandler;

/**
 * The desktop start, and the ad stand-in: the desktop has no ad service, so each request to show
 * or hide the ads is only logged.
 */
public class DesktopLauncher implements IActivityRequestHandler {

	public static void main(String[] arg) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Bird Adventure");
		// The window matches the viewport, so one world unit is one pixel.
		config.setWindowedMode((int) Constants.VIEWPORT_WIDTH, (int) Constants.VIEWPORT_HEIGHT);
		// The game moves a fixed step each frame, so it is held at 60 frames a second.
		config.setForegroundFPS(60);
		// This launcher is also the ad handler the game calls.
		new Lwjgl3Application(new BirdGame(new DesktopLauncher()), config);
	}

	@Override
	public void showAds(boolean show) {
		Gdx.app.log("Ads", show ? "shown" : "hidden");
	}
}
