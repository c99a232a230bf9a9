/*
 * Tests Sprite against the three-frame FrameData built in setUp. Recorder stands in for Graphics
 * and writes each draw call as text, so a test can compare exact positions, region bounds and
 * transforms with an expected string. The part helper packs a region, signed offsets and a
 * transform the way FrameData lays out a part. Tests drive Sprite through setFrame, setRange,
 * setSequence and paint, and read its public fields directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class SpriteTest {
	// records what paint draws
	static final class Recorder extends Graphics {
		/**
		 * Calls pile up across paints within one test and are never cleared here, so a test that
		 * draws twice empties it with setLength(0).
		 */
		StringBuilder calls = new StringBuilder();

		/**
		 * A fixed 240x320 clip at 0,0 holds every position the tests expect drawn.
		 */
		public int getClipX() {
			return 0;
		}

		public int getClipY() {
			return 0;
		}

		public int getClipWidth() {
			return 240;
		}

		public int getClipHeight() {
			return 320;
		}

		public void drawImage(Image img, int x, int y, int anchor) {
			calls.append("image at " + x + "," + y + ";");
		}

		public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {
			calls.append("region " + sx + "," + sy + " " + w + "x" + h + " t" + t + " at " + x + "," + y + ";");
		}
	}

	/**
	 * Only a positive offset sets its sign bit and the size is the absolute value, so part(0, -6,
	 * -3, 0) stores 6 and 3 with both sign bits clear, and a zero offset stores 0 with no sign.
	 */
	static int part(int region, int x, int y, int transform) {
		return (region << 23) | (x > 0 ? 1 << 22 : 0) | (Math.abs(x) << 13) | (y > 0 ? 1 << 12 : 0) | (Math.abs(y) << 3) | transform;
	}

	FrameData data;
	Sprite sprite;
	Recorder g = new Recorder();

	@Before
	public void setUp() {
		data = new FrameData();
		// Frame 0 is parts 0 and 1, frame 1 is parts 2 and 3, frame 2 is part 4.
		data.frameStarts = new int[] { 0, 2, 4, 5 };
		data.parts = new int[] {
				part(0, -6, -3, 0), part(1, 10, 1, 5), // frame 0, the second part rotated 90
				part(2, 3, 3, 0), part(1, 0, 0, 0), // frame 1, the first part's region empty
				part(0, 4, 2, 2) }; // frame 2, mirrored
		// Region 0 sits at 2,3 and is 10x4, region 1 at 0,0 is 6x8, and region 2 is all zero, the
		// empty region.
		data.regions = new int[] { (2 << 23) | (3 << 14) | (10 << 7) | 4, (6 << 7) | 8, 0 };
		data.sequences = new int[] { (1 << 16) | 2 };
		sprite = new Sprite(data);
		sprite.image = new Image();
		sprite.setOrigin(100, 50);
	}

	/**
	 * Animation is turned off so paint draws the chosen frame without first stepping it.
	 */
	String draw(int frame) {
		sprite.animated = false;
		sprite.setFrame(frame);
		sprite.paint(g);
		return g.calls.toString();
	}

	@Test
	public void makesSpriteMeasuringEachFrame() {
		assertSame(data, sprite.data);
		assertEquals(3, sprite.frameSizes.length);
		assertEquals((22 << 16) | 12, sprite.frameSizes[0]);
		assertEquals((-6 << 16) | 18, sprite.frameExtents[0]);
	}

	@Test
	public void sharesSprite() {
		sprite.setFrame(2);
		// The copy shares the data, image and measurement arrays and keeps the current frame.
		Sprite copy = new Sprite(sprite);
		assertSame(data, copy.data);
		assertSame(sprite.image, copy.image);
		assertSame(sprite.frameSizes, copy.frameSizes);
		assertSame(sprite.frameExtents, copy.frameExtents);
		assertEquals(2, copy.currentFrame);
	}

	@Test
	public void choosesAnimation() {
		sprite.setSequence(0);
		assertEquals(1, sprite.rangeStart);
		assertEquals(2, sprite.rangeEnd);
		assertEquals(1, sprite.currentFrame);
		sprite.setRange(0, 1);
		assertEquals(0, sprite.currentFrame);
	}

	@Test
	public void rejectsBadRangeAndSequence() {
		try {
			// End 4 lies past the three frames, and there is only sequence 0.
			sprite.setRange(0, 4);
			fail("range");
		}
		catch (IllegalArgumentException e) {
		}
		try {
			sprite.selectSequence(1);
			fail("sequence");
		}
		catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void movesThroughFrames() {
		// Out-of-range frames are clamped: -3 gives 0, 99 gives 3, the frame count.
		sprite.setFrame(-3);
		assertEquals(0, sprite.currentFrame);
		sprite.setFrame(99);
		assertEquals(3, sprite.currentFrame);
		sprite.setRange(1, 2);
		sprite.seekFrame(1);
		assertEquals(2, sprite.currentFrame);
		sprite.previousFrame();
		assertEquals(1, sprite.currentFrame);
		sprite.nextFrame();
		assertEquals(2, sprite.currentFrame);
	}

	@Test
	public void animatesAndDraws() {
		sprite.setRange(1, 2);
		sprite.paint(g);
		assertEquals(2, sprite.currentFrame);
		// Frame 2's one part uses region 0 at offset 4,2 from origin 100,50, giving 104,52 with
		// transform 2.
		assertEquals("region 2,3 10x4 t2 at 104,52;", g.calls.toString());
	}

	@Test
	public void stepsRoundOrStopsAtRangeEnds() {
		int[][] cases = { // forward, loopWrap, frame before paint, frame after
				{ 1, 1, 2, 0 }, { 1, 0, 2, 2 }, { 0, 1, 0, 2 }, { 0, 0, 0, 0 } };
		// first with no range chosen, which steps through all frames, then with those as the range
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < cases.length; i++) {
				sprite.forward = cases[i][0] == 1;
				sprite.loopWrap = cases[i][1] == 1;
				sprite.setFrame(cases[i][2]);
				sprite.paint(g);
				assertEquals("pass " + pass + " case " + i, cases[i][3], sprite.currentFrame);
			}
			sprite.setRange(0, 2);
		}
		// a range narrower than all frames wraps to its own start
		sprite.forward = true;
		sprite.loopWrap = true;
		sprite.setRange(1, 2);
		sprite.setFrame(2);
		sprite.paint(g);
		assertEquals(1, sprite.currentFrame);
	}

	@Test
	public void holdsFrameUntilIntervalPasses() {
		sprite.setRange(0, 2);
		sprite.animDelay = 1;
		sprite.frameInterval = 100000;
		sprite.paint(g);
		assertEquals(0, sprite.currentFrame);
		// The first paint, with the long interval, held frame 0; after lastTime is reset the next
		// paint steps to frame 1.
		sprite.lastTime = 0;
		sprite.paint(g);
		assertEquals(1, sprite.currentFrame);
	}

	@Test
	public void drawsEachPartAtOriginPlusOffset() {
		// signed offsets, the region decoded and the part's transform handed on
		assertEquals("region 0,0 6x8 t5 at 110,51;region 2,3 10x4 t0 at 94,47;", draw(0));
		// the empty region is skipped
		g.calls.setLength(0);
		// Frame 1's first part uses the empty region 2 and draws nothing; its second part sits at
		// the origin.
		assertEquals("region 0,0 6x8 t0 at 100,50;", draw(1));
	}

	@Test
	public void mirrorsFrameInMode2() {
		sprite.mode = 2;
		// Mirroring flips x about the origin less the drawn width: the rotated part at 10 with
		// width 8 lands at 100 - 10 - 8 = 82, the part at -6 with width 10 at 100 + 6 - 10 = 96;
		// transforms 5 and 0 become 4 and 2.
		assertEquals("region 0,0 6x8 t4 at 82,51;region 2,3 10x4 t2 at 96,47;", draw(0));
	}

	@Test
	public void drawsPerRegionImages() {
		sprite.image = null;
		sprite.images = new Image[] { new Image(), new Image(), new Image() };
		// With an image per region, region 0 is drawn whole by drawImage while region 1 still goes
		// through drawRegion.
		assertEquals("region 0,0 6x8 t5 at 110,51;image at 94,47;", draw(0));
	}

	@Test
	public void measuresFrames() {
		// from the measurements, then measured anew
		for (int pass = 0; pass < 2; pass++) {
			assertEquals(22, sprite.getFrameWidth(0));
			assertEquals(12, sprite.getFrameHeight(0));
			assertEquals(-6, sprite.getFrameMinX(0));
			// the rotated part counts its height, 8, as width
			assertEquals(18, sprite.getFrameMaxX(0));
			sprite.frameSizes = null;
			sprite.frameExtents = null;
		}
		// Frame 0's second part is decoded into fields: region 1, offsets 10 and 1, transform 5,
		// and its region's size 6x8.
		assertEquals(true, sprite.loadPart(0, 1));
		assertEquals(1, sprite.imageIndex);
		assertEquals(10, sprite.offsetX);
		assertEquals(1, sprite.offsetY);
		assertEquals(5, sprite.transform);
		assertEquals(6, sprite.regionWidth);
		assertEquals(8, sprite.regionHeight);
	}
}
