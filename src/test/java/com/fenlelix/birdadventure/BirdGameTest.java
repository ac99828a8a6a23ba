/*
 * Drives the game one frame at a time: start builds it with a sprite batch and font that record
 * their calls, and frame renders once and keeps this frame's atlas draws. click sets the lane and
 * touch that the next frame reads. columns and dodge read the recorded draws to steer the bird
 * around or into obstacles. plays counts calls on a sound, and field reads private GameScreen
 * state.
 */
package com.fenlelix.birdadventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.mockito.MockedConstruction;
import org.mockito.invocation.Invocation;

/**
 * Plays the game without a window: the real BirdGame, screens, atlas and rules, with the GL calls,
 * the sprite batch, the font, the sounds and the input mocked. Each frame lasts 0.05 seconds.
 */
public class BirdGameTest {

	/**
	 * One batch.draw(region, x, y) call from the last frame, named by its atlas region.
	 */
	record Draw(String name, float x, float y) {}

	/**
	 * Several tests loop until a sound plays, so this bounds each test at 60 seconds.
	 */
	@Rule
	public final Timeout timeout = Timeout.seconds(60);

	private final IActivityRequestHandler ads = mock(IActivityRequestHandler.class);
	/**
	 * One mock per sound file name, reused for repeated loads of the same name, so plays counts
	 * every call on it.
	 */
	private final Map<String, Sound> sounds = new HashMap<>();
	private final Input input = mock(Input.class);
	private BirdGame game;
	private SpriteBatch batch;
	private BitmapFont font;
	private List<Draw> draws = new ArrayList<>();
	/**
	 * The lane that the next touch reports; lane 2 holds the bird at the start.
	 */
	private int lane = 2;
	/**
	 * Read by justTouched and reset after every frame, so a click counts for one frame only.
	 */
	private boolean touched;

	@BeforeClass
	public static void natives() {
		// Native code is needed to decode the real atlas pages into textures.
		GdxNativesLoader.load();
	}

	@Before
	public void start() {
		Gdx.app = mock(Application.class);
		Gdx.files = new HeadlessFiles();
		Gdx.gl = Gdx.gl20 = mock(GL20.class);
		// Every texture gets handle 7, which quitDisposesTheScreenBatchAndFont expects to see
		// deleted.
		when(Gdx.gl.glGenTexture()).thenReturn(7);
		Gdx.graphics = mock(Graphics.class);
		when(Gdx.graphics.getDeltaTime()).thenReturn(0.05f);
		// A 800 by 480 screen, so a touch maps straight to world coordinates.
		when(Gdx.graphics.getWidth()).thenReturn(800);
		when(Gdx.graphics.getHeight()).thenReturn(480);
		Gdx.audio = mock(Audio.class);
		when(Gdx.audio.newSound(any())).thenAnswer(call -> sounds.computeIfAbsent(
				call.<FileHandle>getArgument(0).nameWithoutExtension(), name -> mock(Sound.class)));
		Gdx.input = input;
		when(input.justTouched()).thenAnswer(call -> touched);
		when(input.getX()).thenReturn(400);
		// Screen y counts from the top, so the centre of a lane is flipped: lane 0 gives 420,
		// which is world y 60.
		when(input.getY()).thenAnswer(call -> 480 - (lane * 120 + 60));
		// Only the batch and font built inside this block are replaced, and create builds one of
		// each.
		try (MockedConstruction<SpriteBatch> batches = mockConstruction(SpriteBatch.class);
				MockedConstruction<BitmapFont> fonts = mockConstruction(BitmapFont.class)) {
			game = new BirdGame(ads);
			game.create();
			batch = batches.constructed().get(0);
			font = fonts.constructed().get(0);
		}
	}

	private void frame() {
		// Clearing first keeps draws to this frame's calls.
		clearInvocations(batch, font);
		game.render();
		touched = false;
		draws = new ArrayList<>();
		for (Invocation call : mockingDetails(batch).getInvocations()) {
			// Only three-argument draws of an atlas region are kept, so sized draws and font text
			// are left out.
			if (call.getArguments().length == 3 && call.getArgument(0) instanceof AtlasRegion region) {
				draws.add(new Draw(region.name, call.getArgument(1), call.getArgument(2)));
			}
		}
	}

	private void click(int toLane) {
		lane = toLane;
		touched = true;
	}

	private Draw first(String prefix) {
		return draws.stream().filter(draw -> draw.name().startsWith(prefix)).findFirst().orElse(null);
	}

	/** The columns drawn in the last frame: x to the lanes of its tiles. */
	private TreeMap<Float, Set<Integer>> columns() {
		TreeMap<Float, Set<Integer>> columns = new TreeMap<>();
		for (Draw draw : draws) {
			// A tile's y divided by 120 gives its lane, so a tile at y 240 is in lane 2.
			if (draw.name().equals("obstacle")) columns.computeIfAbsent(draw.x(), x -> new HashSet<>()).add((int) (draw.y() / 120));
		}
		return columns;
	}

	/** Plays a frame as a player: clicks an open lane of the nearest column not yet passed, or a filled one to crash. */
	private void dodge(boolean crash) {
		// The first column whose x is at least -90, taken as the one still ahead.
		Map.Entry<Float, Set<Integer>> next = columns().ceilingEntry(-90f);
		// Clicks only when the bird's lane is wrong for the goal; when several lanes fit, the last
		// one clicked wins.
		if (next != null && next.getValue().contains(lane) != crash) {
			for (int i = 0; i < 4; i++) if (next.getValue().contains(i) == crash) click(i);
		}
		frame();
	}

	private int plays(String sound) {
		return mockingDetails(sounds.get(sound)).getInvocations().size();
	}

	@SuppressWarnings("unchecked")
	private <T> T field(String name) throws Exception {
		// Reads a private field of whichever GameScreen is current.
		Field field = GameScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(game.getScreen());
	}

	@Test
	public void startShowsTheScrollingGameScreen() {
		assertTrue(game.getScreen() instanceof GameScreen);
		verify(ads).showAds(false);
		frame();
		Draw far = first("background-far"), near = first("background-near");
		Set<String> birdFrames = new HashSet<>();
		for (int i = 0; i < 10; i++) {
			frame();
			birdFrames.add(first("red-bird").name());
		}
		// The far layer moves 5/3 per frame and the near layer 5, so 10 frames shift them by about
		// 16.67 and by 50.
		assertEquals(far.x() - 10 * 5 / 3f, first("background-far").x(), 0.01f);
		assertEquals(near.x() - 10 * 5, first("background-near").x(), 0.01f);
		// Ten frames step through all four frames of the bird animation.
		assertEquals(4, birdFrames.size());
		assertEquals(4, draws.stream().filter(draw -> draw.name().equals("position-button") && draw.x() == 740).count());
		verify(font).draw(batch, "SCORE: 0", 10, 460);
	}

	@Test
	public void clickInALaneMovesTheBirdThere() {
		for (int i = 0; i < 14; i++) frame();
		// Lane 2 puts the bird at y 280, which is lane times 120 plus 40.
		assertEquals(280, first("red-bird").y(), 0);
		click(0);
		frame();
		assertEquals(1, plays("fly"));
		// The bird moves 20 per frame, so reaching lane 0 at y 40 takes 12 frames of the 21
		// played.
		assertEquals(260, first("red-bird").y(), 0);
		for (int i = 0; i < 20; i++) frame();
		assertEquals(40, first("red-bird").y(), 0);
	}

	@Test
	public void columnsScoreAndSpeedUpEvery11ColumnsToTheirCaps() {
		Map<Integer, Float> gaps = new HashMap<>(), speeds = new HashMap<>();
		int spawned = 0;
		frame();
		float newest = columns().lastKey();
		// A frame in which the largest x grows has spawned a column; in any other frame, the drop
		// in the newest x is the scroll speed.
		while (spawned < 230) {
			dodge(false);
			TreeMap<Float, Set<Integer>> columns = columns();
			for (Set<Integer> tiles : columns.values()) assertTrue(tiles.size() == 2 || tiles.size() == 3);
			assertTrue(columns.firstKey() >= -150);
			if (columns.lastKey() > newest) {
				spawned++;
				gaps.put(spawned, columns.lastKey() - columns.lowerKey(columns.lastKey()));
				// Each spawned column adds 10 and each collected item adds 100.
				assertEquals(10 * spawned + 100 * plays("bonus-collected"), GameScreen.score);
			} else {
				speeds.put(spawned, newest - columns.lastKey());
			}
			newest = columns.lastKey();
		}
		assertEquals(0, plays("failure"));
		// The speed rises by 0.5 after every 11 columns and stops at 15.
		assertEquals(5, speeds.get(10), 0);
		assertEquals(5.5f, speeds.get(11), 0);
		assertEquals(15, speeds.get(229), 0);
		// Each window is as wide as the speed at that point, 5.5 and then 15, so the gap is
		// measured at most one frame's scroll after the spawn.
		assertTrue(gaps.get(11) > 800 && gaps.get(12) > 780 && gaps.get(12) <= 785.5f);
		assertTrue(gaps.get(230) > 500 && gaps.get(230) <= 515);
	}

	@Test
	public void touchedItemScoresOnce() {
		while (plays("bonus-collected") == 0) {
			int score = GameScreen.score;
			Map.Entry<Float, Set<Integer>> column = columns().ceilingEntry(-90f);
			// Looks for an item still ahead of the bird and shown on screen; a collected item sits
			// at y -100.
			Draw item = draws.stream().filter(draw -> draw.name().startsWith("item") && draw.x() > -30 && draw.y() >= 0)
					.findFirst().orElse(null);
			if (item != null && (column == null || item.x() < column.getKey())) {
				// Items sit at lane times 120 plus 40, the same height as the bird in that lane.
				assertEquals(40, item.y() % 120, 0);
				if (lane != (int) (item.y() / 120)) click((int) (item.y() / 120));
				frame();
			} else {
				dodge(false);
			}
			if (plays("bonus-collected") > 0) assertEquals(score + 100, GameScreen.score);
		}
		// A collected item is moved below the screen, so it cannot be touched again.
		assertEquals(-100, first("item").y(), 0);
		int score = GameScreen.score;
		for (int i = 0; i < 20; i++) frame();
		assertEquals(score, GameScreen.score);
		assertEquals(1, plays("bonus-collected"));
	}

	@Test
	public void itemOnAFilledTileIsPushedRight() throws Exception {
		Obstacle column = this.<List<Obstacle>>field("obstacleArray").get(0);
		List<BonusItem> items = field("bonusItems");
		BonusItem item = items.get(items.size() - 1);
		for (int i = 0; i < 4; i++) {
			// A hole keeps the rectangle of an earlier, rejected layout.
			column.rect.get(i).set(column.x, i * 120, 100, 120);
			item.x = column.x;
			item.setPosition(i);
			frame();
			frame();
			// Both x values are read after the frames, so the push of 250 is measured relative to
			// the column.
			assertEquals(column.obstacleTiles[i] > 0 ? column.x + 250 : column.x, item.x, 0);
		}
	}

	@Test
	public void crashLeadsToTheGameoverScreenAndANewGame() {
		while (GameScreen.score == 0) dodge(false);
		while (plays("failure") == 0) dodge(true);
		int score = GameScreen.score;
		TreeMap<Float, Set<Integer>> columns = columns();
		Draw bird = first("red-bird");
		// For 55 frames the game-over image sits where the bird crashed, and the columns stay
		// still.
		for (int i = 0; i < 55; i++) {
			assertEquals(new Draw("game-over", bird.x(), bird.y()), first("game-over"));
			frame();
			assertEquals(columns, columns());
		}
		for (int i = 0; i < 10; i++) frame();
		assertTrue(game.getScreen() instanceof GameoverScreen);
		verify(ads).showAds(true);
		frame();
		// The text is drawn at y 260, which is half of the 480 height plus 20.
		verify(font).draw(batch, "GAME OVER - SCORE: " + score, 320, 260);
		click(1);
		frame();
		assertTrue(game.getScreen() instanceof GameScreen);
		assertEquals(0, GameScreen.score);
		// Once by the first GameScreen and once by the new one.
		verify(ads, times(2)).showAds(false);
	}

	@Test
	public void resumePausesUntilAClickThatDoesNotMoveTheBird() {
		for (int i = 0; i < 20; i++) frame();
		game.resume();
		frame();
		TreeMap<Float, Set<Integer>> columns = columns();
		frame();
		// While paused, the columns do not move.
		assertEquals(columns, columns());
		assertEquals("paused", first("paused").name());
		click(0);
		frame();
		assertEquals(null, first("paused"));
		for (int i = 0; i < 3; i++) frame();
		// The click that ends the pause is used up, so the bird stays in lane 2 at y 280.
		assertEquals(280, first("red-bird").y(), 0);
		assertFalse(columns.equals(columns()));
	}

	@Test
	public void quitDisposesTheScreenBatchAndFont() {
		game.dispose();
		verify(Gdx.gl).glDeleteTexture(7);
		for (Sound sound : sounds.values()) verify(sound).dispose();
		verify(batch).dispose();
		verify(font).dispose();
	}

	@Test
	public void obstacleColumnsHaveAHoleAndTwoTilesWithTheirRectangles() {
		// The layout is random, so 100 columns are checked.
		for (int n = 0; n < 100; n++) {
			Obstacle column = new Obstacle(BirdGame.atlas.findRegion("obstacle"));
			int tiles = 0;
			for (int i = 0; i < 4; i++) {
				if (column.obstacleTiles[i] > 0) {
					tiles++;
					// Each filled tile starts at x 800, is 100 wide, and spans its lane of 120.
					assertEquals(new Rectangle(800, i * 120, 100, 120), column.rect.get(i));
				}
			}
			assertTrue(tiles == 2 || tiles == 3);
		}
	}
}
