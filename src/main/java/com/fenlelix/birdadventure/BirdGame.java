/*
 * Sets up the game: create builds the shared sprite batch and font, loads the atlas into a static
 * field that screens read, and opens the first GameScreen. dispose releases the current screen
 * before the batch and font.
 */
package com.fenlelix.birdadventure;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class BirdGame extends Game {

	public static TextureAtlas atlas;
	public static IActivityRequestHandler myRequestHandler;

	public SpriteBatch batch;
	public BitmapFont font;

	public BirdGame(IActivityRequestHandler handler) {
		myRequestHandler = handler;
	}

	@Override
	public void create() {
		batch = new SpriteBatch();
		font = new BitmapFont();
		// Loaded before the first screen is set, so that screen can read it through the static
		// field.
		atlas = new TextureAtlas(Gdx.files.internal("birdadventure.atlas"));
		setScreen(new GameScreen(this));
	}

	@Override
	public void dispose() {
		// GameScreen.dispose() releases the atlas and the sounds; nothing else calls it.
		getScreen().dispose();
		batch.dispose();
		font.dispose();
	}
}
