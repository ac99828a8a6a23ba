/*
 * Runs the playing screen of a four-lane side-scroller. The constructor loads sounds and atlas
 * regions, sets the starting speeds and seeds one obstacle and one bonus item. While the game is
 * neither paused nor over, each render call spawns objects, raises difficulty, scrolls the
 * parallax background, maps touches to lanes, moves everything and tests collisions; it then draws
 * the frame. Speeds are in pixels per frame, while the frame delta drives only the animation and
 * the game-over timer. A collision sets gameOver, which freezes the world and switches to
 * GameoverScreen about three seconds later.
 */
package com.fenlelix.birdadventure;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class GameScreen implements Screen {

	public final BirdGame game;
	/**
	 * Static, so the value can be read without this instance; the constructor resets it to 0 for
	 * each new game.
	 */
	public static int score;

    private OrthographicCamera camera;
    private TextureRegion currentFrame;
    private Vector3 touchPos;
    
    private Sound fly_sound;
    private Sound failure_sound;
    private Sound bonuscollected_sound;
    
    private TextureRegion bird_001;
    private TextureRegion bird_002;
    private TextureRegion bird_003;
    private TextureRegion bird_004;
    private Bird bird;
    private Animation<TextureRegion> flying_bird;    
    private TextureRegion obstacle;
    private TextureRegion background_far;
    private TextureRegion background_near;
    private float background_far_width, background_near_width;
    
    private TextureRegion item_1, item_2;
    
    private TextureRegion position_button;
    private TextureRegion paused_picture;
    private TextureRegion collision_image;
    
    private float stateTime;
    private float bird_speed;
    private float background_far_x, background_near_x;
    private float gameSpeed;
    private boolean gameOver;
    private float gameover_counter;
    
    private boolean paused;

    private float max_gameSpeed;
    private float near_speed;
    private float far_speed;
    private float obstacle_speed;
    /**
     * Horizontal gap that triggers the next obstacle spawn; it shrinks from 800 to 500 as play
     * goes on.
     */
    private float obstacle_distance;
    private float bonus_distance;
    private float min_distance;
    
    /**
     * Counts obstacles spawned since the last difficulty step, not obstacles the bird has actually
     * cleared.
     */
    private int obstacles_passed;

    private ArrayList <Obstacle> obstacleArray;
    private ArrayList <BonusItem> bonusItems;
	
    public GameScreen(final BirdGame gam) {
    	game = gam;
    	
    	// Turns ads off through the platform handler while the game is being played.
    	BirdGame.myRequestHandler.showAds(false);

        camera = new OrthographicCamera();
        camera.setToOrtho(false, Constants.VIEWPORT_WIDTH, Constants.VIEWPORT_HEIGHT);
        touchPos = new Vector3();
        
        fly_sound = Gdx.audio.newSound(Gdx.files.internal("sounds/fly.wav"));
        failure_sound = Gdx.audio.newSound(Gdx.files.internal("sounds/failure.wav"));
        bonuscollected_sound = Gdx.audio.newSound(Gdx.files.internal("sounds/bonus-collected.wav"));
        
        bird_001 = BirdGame.atlas.findRegion("red-bird-001");
        bird_002 = BirdGame.atlas.findRegion("red-bird-002");
        bird_003 = BirdGame.atlas.findRegion("red-bird-003");
        bird_004 = BirdGame.atlas.findRegion("red-bird-004");       
        bird = new Bird(bird_001);
        flying_bird = new Animation<TextureRegion>(0.1f, bird_001, bird_002, bird_003, bird_004);
        obstacle = BirdGame.atlas.findRegion("obstacle");
        
        background_far = BirdGame.atlas.findRegion("background-far");
        background_near = BirdGame.atlas.findRegion("background-near");
        background_far_width = background_far.getRegionWidth();
        background_near_width = background_near.getRegionWidth();
        
        item_1 = BirdGame.atlas.findRegion("item-1");
        item_2 = BirdGame.atlas.findRegion("item-2");
        
        position_button = BirdGame.atlas.findRegion("position-button");
        paused_picture = BirdGame.atlas.findRegion("paused");
        collision_image = BirdGame.atlas.findRegion("game-over");
        
        
        stateTime = 0f;
        bird_speed = 20f;
        background_far_x = 0f;
        background_near_x = 0f;
        
        gameSpeed = 5f;
        gameOver = false;
        
        paused = false;
        
        max_gameSpeed = 15f;
        near_speed = gameSpeed;
        far_speed = gameSpeed / 3;
        obstacle_speed = gameSpeed;
        obstacle_distance = 800;
        bonus_distance = 800;
        min_distance = 500;
    	score = 0;
    	
    	obstacleArray = new ArrayList<Obstacle>();
    	obstacleArray.add(new Obstacle(obstacle));

    	bonusItems = new ArrayList<BonusItem>();
    	bonusItems.add(new BonusItem(item_1));
    	Random rnd = new Random();
    	// The first bonus starts at x = 1100, 300 units past the right edge.
    	bonusItems.get(bonusItems.size() - 1).x += 300;
    	bonusItems.get(bonusItems.size() - 1).setPosition(rnd.nextInt(4));
    }

	@Override
	public void render(float deltaTime) {
		Gdx.gl.glClearColor(1, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		camera.update();

        game.batch.setProjectionMatrix(camera.combined);
        
        // These speeds are refreshed every frame because gameSpeed can rise during play; the far
        // layer moves at a third of that speed for parallax.
        near_speed = gameSpeed;
        far_speed = gameSpeed / 3;
        obstacle_speed = gameSpeed;
        // Captured before any spawn, so the collision push below acts on the bonus that was newest
        // at the start of the frame.
        Obstacle lastObstacle = obstacleArray.get(obstacleArray.size() - 1);
        BonusItem lastBonus = bonusItems.get(bonusItems.size() - 1);
        TextureRegion rgn;

        float delta = Gdx.graphics.getDeltaTime();

        if (!gameOver && !paused) {
	        stateTime += delta;
	        currentFrame = flying_bird.getKeyFrame(stateTime, true);

	        // create new obstacle
	        if (lastObstacle.x < Constants.VIEWPORT_WIDTH - obstacle_distance) {
	        	// With obstacle_distance at 800, this fires once the newest obstacle's x drops
	        	// below 0; the new obstacle starts at x = 800, and each spawn adds 10 to the
	        	// score.
	        	obstacles_passed++;
	        	score += 10;
	        	obstacleArray.add(new Obstacle(obstacle));
	        }

	        // Every 11th spawn cuts the spacing by 20 (from 800 down to exactly 500 after 15
	        // steps) and raises gameSpeed by 0.5 (from 5 up to exactly 15 after 20 steps).
	        if (obstacles_passed > 10) {
	        	if (obstacle_distance > min_distance) obstacle_distance -= 20;
	        	if (gameSpeed < max_gameSpeed) gameSpeed += 0.5f;
	        	obstacles_passed = 0;
	        }

	        // create new bonus item
	        if (lastBonus.x < Constants.VIEWPORT_WIDTH - bonus_distance) {
	        	// Fires once the newest bonus passes x < 0; nextInt(2) == 1 picks item_1,
	        	// otherwise item_2, and the lane is a random 0 to 3.
	        	Random rnd = new Random();
	        	if (rnd.nextInt(2) == 1) { rgn = item_1; } else { rgn = item_2; }
	        	bonusItems.add(new BonusItem(rgn));
	        	BonusItem lastItem = bonusItems.get(bonusItems.size() - 1);
	        	lastItem.setPosition(rnd.nextInt(4));
	        }
	        
	        // make background move
	        if (background_far_x <= -background_far_width + far_speed) background_far_x = -far_speed; else background_far_x -= far_speed;
        	// Each layer is drawn twice, at x and at x + width, so once a full width has scrolled
        	// off, x can jump back near 0 and the tiling stays seamless.
        	if (background_near_x <= -background_near_width) background_near_x = -near_speed; else background_near_x -= near_speed;
	        
	        // check for user touch
	        if (Gdx.input.justTouched()) {
	        	// Unprojecting turns screen pixels, with y pointing down, into world units with y
	        	// pointing up, so lane i spans y from i*120 to i*120+120.
	        	touchPos.set(Gdx.input.getX(), Gdx.input.getY(), 0);
		        camera.unproject(touchPos);

	        	fly_sound.play();
		        
		        for (int i = 0; i < 4; i++) {
		        	// The bounds are strict, so a touch exactly on a lane border such as y = 120
		        	// matches no lane and the bird keeps its current target.
		        	if (touchPos.y > i * Constants.QUARTER && touchPos.y < i * Constants.QUARTER + Constants.QUARTER) {
		        		bird.setPosition(i);
		        	}
		        }		       
	        }
	       
	        // update characters and check for collisions
	        bird.update(bird_speed);
	        
	        // Iterator.remove lets obstacles that are off screen (x < -150) be dropped while the
	        // loop is still running.
	        Iterator<Obstacle> obst_it = obstacleArray.iterator();
	        while (obst_it.hasNext()) {
	        	Obstacle obst = obst_it.next();
	        	obst.update(obstacle_speed);
	        	
	        	for (int i=0; i < obst.rect.size(); i++) {
	        		// Only solid tiles (value > 0) count; a hit ends play and plays the failure
	        		// sound.
	        		if (bird.rect.overlaps(obst.rect.get(i)) && obst.obstacleTiles[i] > 0) { gameOver = true; failure_sound.play(); }
	        		// A bonus that overlaps a solid tile is pushed 250 units to the right, moving
	        		// it clear of that tile.
	        		if (obst.rect.get(i).overlaps(lastBonus.rect) && obst.obstacleTiles[i] > 0) lastBonus.x += 250;
	        	}
	        	
	        	if (obst.x < -150) obst_it.remove();
	        }
	        
	        Iterator<BonusItem> it = bonusItems.iterator();
	        while (it.hasNext()) {
	        	BonusItem bonus = it.next();
	        	bonus.update(gameSpeed);
	        	if (bonus.x < -100) it.remove();
	        	
	        	if (bonus.rect.overlaps(bird.rect)) {
	        		bonuscollected_sound.play();
	        		score += bonus.bonus_score;
	        		// Collected items are moved below the screen instead of being removed, so they
	        		// keep sliding left and still count for the bonus spawn check.
	        		bonus.y = -100;
	        	}
	        }
        }

        if (paused) {
        	// While paused, the update block above is skipped, and any touch resumes play.
        	if (Gdx.input.justTouched()) paused = false;
        }
        // begin a new batch
        game.batch.begin();
        
        // background
        game.batch.draw(background_far, background_far_x, 0);
        // The second copy, one width to the right, fills the gap left as the first copy scrolls
        // off.
        game.batch.draw(background_far, background_far_x + background_far_width, 0);
        game.batch.draw(background_near, background_near_x, 0);
        game.batch.draw(background_near, background_near_x + background_near_width, 0);
        
        // bird
        game.batch.draw(currentFrame, bird.x, bird.y);
        
        // obstacles
        for (Obstacle obst: obstacleArray) {
	        for (int i = 0; i < obst.obstacleTiles.length; i++) {
	        	if (obst.obstacleTiles[i] > 0) {
	        		game.batch.draw(obstacle, obst.x, i * Constants.QUARTER);
	        	}
	        }
        }
        
        // bonus items
        for (BonusItem bonus: bonusItems) {
        	game.batch.draw(bonus.rgn, bonus.x, bonus.y);
        }

        for (int i = 0; i < 4; i++) {
        	// Draws one lane button per lane at the right edge, vertically centered in its lane.
        	game.batch.draw(position_button, Constants.VIEWPORT_WIDTH - position_button.getRegionWidth(),
        					i * Constants.QUARTER + (Constants.QUARTER - position_button.getRegionHeight()) / 2);
        }
        
        // score
        game.font.draw(game.batch, "SCORE: " + score, 10, Constants.VIEWPORT_HEIGHT - 20);
        
        // paused sign
        if (paused) {
        	game.batch.draw(paused_picture, Constants.VIEWPORT_WIDTH / 2 - paused_picture.getRegionWidth() / 2, 
					Constants.VIEWPORT_HEIGHT / 2 - paused_picture.getRegionHeight() / 2);
        }
        
        if (gameOver) {
        	// gameover_counter adds up real frame time, so the crash image stays over the bird for
        	// just over 3 seconds before the screen switches.
        	game.batch.draw(collision_image, bird.x, bird.y);
        	gameover_counter += delta;
        	if (gameover_counter > 3) game.setScreen(new GameoverScreen(game));
        }
        
        game.batch.end();
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
		// When the app resumes, play stays paused until the next touch.
		paused = true;
	}

	@Override
	public void dispose() {
		// Disposes the shared atlas along with this screen's sounds.
		BirdGame.atlas.dispose();
        fly_sound.dispose();
        failure_sound.dispose();
        bonuscollected_sound.dispose();
	}
}
