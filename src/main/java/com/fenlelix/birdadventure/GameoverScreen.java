package com.fenlelix.birdadventure;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;

/**
 * Shows the final score and starts a new game on touch.
 */
public class GameoverScreen extends ScreenAdapter {

	public final BirdGame game;

	private OrthographicCamera camera;

	public GameoverScreen(final BirdGame gam) {
		game = gam;

		// Ads are hidden only during play.
		BirdGame.myRequestHandler.showAds(true);

		camera = new OrthographicCamera();
		camera.setToOrtho(false, Constants.VIEWPORT_WIDTH, Constants.VIEWPORT_HEIGHT);
	}

	@Override
	public void render(float deltaTime) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		camera.update();

		game.batch.setProjectionMatrix(camera.combined);

		game.batch.begin();
		// The score is read from the static GameScreen.score. With a 480-high viewport, the lines
		// sit at y 260 and 220.
		game.font.draw(game.batch, "GAME OVER - SCORE: " + GameScreen.score, 320, Constants.VIEWPORT_HEIGHT / 2 + 20);
		game.font.draw(game.batch, "Touch to play again", 320, Constants.VIEWPORT_HEIGHT / 2 - 20);
		game.batch.end();

		// The old game screen is not disposed: that would release the atlas the new one needs.
		if (Gdx.input.justTouched()) game.setScreen(new GameScreen(game));
	}
}
