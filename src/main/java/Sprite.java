/*
 * Sprite draws animated frames that are built from packed part entries. Each frame is a run of
 * ints in data.parts, delimited by data.frameStarts. Each part points at a region in data.regions,
 * which is cut from one sprite sheet or taken from a per-region image array. paint advances
 * currentFrame on a timer within a range chosen by setRange or setSequence, then decodes each part
 * of that frame into the shared public fields and draws it. The getters and loadPart overwrite the
 * same fields, so they act as scratch state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
	public Image image = null; // sprite sheet
	public Image[] images = null; // one image per region, used when there is no sprite sheet

	/**
	 * Indexes data.frameStarts; a frame's parts run from frameStarts[currentFrame] up to
	 * frameStarts[currentFrame + 1].
	 */
	public int currentFrame = 0;

	// decoded data of the current part
	public int imageIndex = 0;
	/**
	 * A zero flip bit makes the matching 9-bit offset negative, so flipX and flipY work as sign
	 * bits.
	 */
	public int flipX = 0;
	public int offsetX = 0;
	public int flipY = 0;
	public int offsetY = 0;

	/**
	 * Low 3 bits of a part, passed to drawRegion; values 4 to 7 are treated as swapping width and
	 * height.
	 */
	public int transform = 0;

	/**
	 * Region entries pack X and Y in 9 bits each and width and height in 7 bits each, so a region
	 * is at most 127 by 127.
	 */
	public int regionX = 0;
	public int regionY = 0;
	/**
	 * Screen anchor that is added to every part's offset.
	 */
	public int originX = 0;
	public int originY = 0;
	public int regionWidth = 0;
	public int regionHeight = 0;

	// holder of single packed int
	public int packed = 0;

	// animation
	public int animDelay = -1;

	/**
	 * Milliseconds between frame advances; it is only consulted when animDelay is not -1.
	 */
	public int frameInterval = -1;
	public long lastTime = -1;
	public long elapsed = 0l;

	/**
	 * A value of -1 means no range is set, and paint then cycles through every frame.
	 */
	public int rangeStart = -1;
	public int rangeEnd = -1;
	public boolean forward = true; // animation direction
	public boolean animated = true; // animation is enabled
	public boolean frameReady = false;

	/**
	 * Only mode 2, a horizontal mirror, changes drawing; other nonzero values draw unchanged.
	 */
	public int mode = 0; // transform mode

	// max and min values for getting frame width
	public int minX = 0;
	public int maxX = 0;
	public int minY = 0;
	public int maxY = 0;
	/**
	 * When false, stepping forward past the end holds on the last frame and stepping backward
	 * holds on the first.
	 */
	public boolean loopWrap = true; // if the range keeps looping around when at upper or lower limit

	// reference to frame data
	public FrameData data = null;

	/**
	 * Per frame, width in the high 16 bits and height in the low 16; frameExtents holds minX high
	 * and maxX low.
	 */
	public int[] frameSizes;
	public int[] frameExtents;

	/**
	 * Sizes are computed before extents, and both need a non-null frameData; lastTime is set so
	 * the first interval counts from construction.
	 */
	public Sprite(FrameData frameData) throws IllegalArgumentException {
		data = frameData;
		computeFrameSizes();
		computeFrameExtents();
		lastTime = System.currentTimeMillis();
	}

	/**
	 * Shares the base's images and tables and copies currentFrame; range, timing, origin and mode
	 * start at their defaults.
	 */
	public Sprite(Sprite base) {
		copyFrom(base);
		lastTime = System.currentTimeMillis();
	}

	public final void copyFrom(Sprite base) {
		data = base.data;
		image = base.image;
		images = base.images;
		frameSizes = base.frameSizes;
		frameExtents = base.frameExtents;
		currentFrame = base.currentFrame;
	}

	public final void setRange(int start, int end) {
		// Repeating the current range leaves currentFrame alone, so calling this every tick
		// doesn't restart the animation.
		if (start > -1 && end > -1 && end >= start && end <= data.frameStarts.length - 1) {
			if (start != rangeStart || end != rangeEnd) {
				rangeStart = start;
				rangeEnd = end;
				currentFrame = start;
			}
		}
		else {
			throw new IllegalArgumentException("Bad Range " + start + ", " + end + " ->" + (data.frameStarts.length - 1));
		}
	}

	public final void setSequence(int sequence) throws IllegalArgumentException {
		// a sequence packs its first frame in the high and its last frame in the low 16 bits
		int packed = 0;
		if (data != null && data.sequences != null && sequence < data.sequences.length) {
			packed = data.sequences[sequence];
			// Example: packed 0x00030007 sets the range to frames 3 through 7.
			setRange((packed & 0xffff0000) >>> 16, packed & 0xffff);
		}
		else {
			throw new IllegalArgumentException("Range is invalid, or data container is corrupt");
		}

	}

	public final void setFrame(int frame) throws IllegalArgumentException {
		if (frame < 0) {
			frame = 0;
		}
		// Clamps frame into 0 through frameStarts.length - 1.
		if (frame >= data.frameStarts.length - 1) {
			frame = data.frameStarts.length - 1;
		}
		this.currentFrame = frame;
	}

	/**
	 * No bounds check here; paint wraps or clamps currentFrame after stepping.
	 */
	public final void nextFrame() {
		this.currentFrame++;
	}

	public final void previousFrame() {
		this.currentFrame--;
	}

	public final void setOrigin(int x, int y) {
		originX = x;
		originY = y;
	}

	/**
	 * Updates the animation of the set range and renders the current frame
	 * 
	 * @param g graphics to draw on
	 * @throws IllegalArgumentException
	 */
	public final void paint(Graphics g) throws IllegalArgumentException {
		if (g == null || (this.image == null && images == null)) {
			return;
		}
		if (animated) {
			if (animDelay == -1) {
				frameReady = true;
			}
			else {
				// see if should make the next frame
				elapsed = System.currentTimeMillis() - lastTime;
				// A frame is due only once frameInterval milliseconds have passed since the last
				// advance.
				frameReady = elapsed >= frameInterval;
			}
			if (frameReady) {
				// lastTime is reset only when a frame advances, so time beyond the interval is
				// dropped rather than carried over.
				lastTime = System.currentTimeMillis();
				if (forward) {
					nextFrame();
				}
				else {
					previousFrame();
				}
				// with no range set, all frames are the range
				int first = rangeStart != -1 ? rangeStart : 0;
				// frameStarts holds one trailing end entry, so length - 2 is the last frame.
				// Example, range 2..5 with loopWrap: forward from 5 steps to 6, which wraps to 2.
				int last = rangeEnd != -1 ? rangeEnd : data.frameStarts.length - 2;
				if (currentFrame > last) {
					if (loopWrap) {
						currentFrame = forward ? first : last;
					}
					else {
						currentFrame = forward ? last : first;
					}
				}
				// This second check catches backward steps below the first frame.
				if (currentFrame < first) {
					if (loopWrap) {
						currentFrame = forward ? first : last;
					}
					else {
						currentFrame = forward ? last : first;
					}
				}
			}
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		int frameStart = data.frameStarts[currentFrame];
		int numParts = 0;
		// When currentFrame is the final frameStarts index, reading the next entry throws;
		// numParts then stays 0 and nothing is drawn.
		try {
			numParts = (data.frameStarts[currentFrame + 1] - frameStart);
		}
		catch (Throwable t) {
			// no following frame entry, nothing to draw
		}
		// Parts are drawn last to first, so part 0 is painted last and ends up on top.
		for (int i = numParts - 1; i >= 0; i--) {
			// decode the part
			packed = data.parts[frameStart + i];
			// Example: (3<<23)|(1<<22)|(5<<13)|(2<<3)|1 decodes to imageIndex 3, offsetX +5,
			// offsetY -2 (flipY 0) and transform 1.
			imageIndex = (packed & 0xff800000) >>> 23;
			flipX = (packed & 0x400000) >>> 22;
			offsetX = (packed & 0x3fe000) >>> 13;
			if (flipX == 0) {
				offsetX = -offsetX;
			}
			flipY = (packed & 0x001000) >>> 12;
			offsetY = (packed & 0x000ff8) >>> 3;
			if (flipY == 0) {
				offsetY = -offsetY;
			}
			transform = packed & 0x000007;
			// packed is reused to hold the region entry selected by imageIndex.
			packed = data.regions[imageIndex];
			regionX = (packed & 0xff800000) >>> 23;
			regionY = (packed & 0x7fc000) >>> 14;
			regionWidth = (packed & 0x003f80) >>> 7;
			regionHeight = packed & 0x00007f;

			// handle transformations if not mode 0
			if (mode != 0) {
				if (mode == 2) { // horizontal mirror
					if (transform < 4) {
						// The mirrored left edge is -(offsetX + drawn width), where the drawn
						// width is the region height for rotated transforms; for example offsetX
						// -10 and width 16 give -6.
						offsetX = -offsetX - regionWidth;
					}
					else {
						offsetX = -offsetX - regionHeight;
					}
					// The transforms are swapped in pairs 0/2, 1/3, 4/5 and 6/7.
					if (transform == 0) {
						transform = 2;
					}
					else if (transform == 5) {
						transform = 4;
					}
					else if (transform == 3) {
						transform = 1;
					}
					else if (transform == 6) {
						transform = 7;
					}
					else if (transform == 2) {
						transform = 0;
					}
					else if (transform == 7) {
						transform = 6;
					}
					else if (transform == 1) {
						transform = 3;
					}
					else if (transform == 4) {
						transform = 5;
					}
				}

			}
			if (regionWidth == 0 || regionHeight == 0) {
				// a part with no image doesn't need to be rendered
				continue;
			}
			if (image != null) {
				g.drawRegion(image, regionX, regionY, regionWidth, regionHeight, transform, originX + offsetX, originY + offsetY, Graphics.TOP | Graphics.LEFT);
			}
			else if (images != null && images[imageIndex] != null) {
				// if using one image per region selects the current active one
				Image activeImage = images[imageIndex];
				// if there is no transform, draw the image directly without drawregion
				if (transform == 0) {
					// drawImage draws the whole image, so each per-region image must already be
					// the region's size.
					g.drawImage(activeImage, originX + offsetX, originY + offsetY, Graphics.TOP | Graphics.LEFT);
				}
				else {
					g.drawRegion(activeImage, 0, 0, regionWidth, regionHeight, transform, originX + offsetX, originY + offsetY, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}

	/**
	 * Without frameSizes, the bounds start at 0 so the origin always lies inside. Example: parts
	 * at offsetX -4 (width 10) and 3 (width 8) give -4..11, a width of 15.
	 */
	public final int getFrameWidth(int frame) {
		if (frame >= data.frameStarts.length) {
			return 0;
		}
		minX = 0;
		maxX = 0;
		if (frameSizes == null) {
			int start = data.frameStarts[frame];
			int parts = data.frameStarts[frame + 1] - start;
			for (int p = parts - 1; p >= 0; p--) {
				loadPart(frame, p);
				if (offsetX < minX) {
					minX = offsetX;
				}
				if (offsetX + regionWidth > maxX) {
					maxX = offsetX + regionWidth;
				}
			}
		}
		else {
			if (frame >= frameSizes.length) {
				return 0;
			}
			maxX = (frameSizes[frame] & 0xffff0000) >>> 16;
		}
		return maxX - minX;
	}

	/**
	 * Works like getFrameWidth but vertically, reading the low 16 bits from frameSizes.
	 */
	public final int getFrameHeight(int frame) {
		if (frame >= data.frameStarts.length - 1) {
			return 0;
		}
		minY = 0;
		maxY = 0;
		if (frameSizes == null) {
			int start = data.frameStarts[frame];
			int parts = data.frameStarts[frame + 1] - start;
			for (int p = 0; p < parts; p++) {
				loadPart(frame, p);
				if (offsetY < minY) {
					minY = offsetY;
				}
				if (offsetY + regionHeight > maxY) {
					maxY = offsetY + regionHeight;
				}
			}

		}
		else {
			maxY = (frameSizes[frame] & 0x0000ffff);
		}

		return maxY - minY;
	}

	/**
	 * Returns false and leaves the fields untouched when data is missing or frame is out of range.
	 * A part index beyond the frame's count zeroes the offsets and region and returns true.
	 */
	public final boolean loadPart(int frame, int part) {
		if (data == null || data.parts == null || data.regions == null || frame >= data.frameStarts.length - 1) {
			return false;
		}
		int start = data.frameStarts[frame];
		if (part >= data.frameStarts[frame + 1] - start) {
			this.offsetX = 0;
			this.offsetY = 0;
			this.transform = 0;
			this.regionX = 0;
			this.regionY = 0;
			this.regionWidth = 0;
			this.regionHeight = 0;
			return true;
		}
		// decode the part
		packed = data.parts[start + part];
		this.imageIndex = (packed & 0xff800000) >>> 23;
		this.flipX = (packed & 0x400000) >>> 22;
		this.offsetX = (packed & 0x3fe000) >>> 13;
		if (flipX == 0) {
			this.offsetX = -offsetX;
		}
		this.flipY = (packed & 0x001000) >>> 12;
		this.offsetY = (packed & 0x000ff8) >>> 3;
		if (flipY == 0) {
			this.offsetY = -offsetY;
		}
		this.transform = packed & 0x000007;
		packed = data.regions[imageIndex];
		this.regionX = (packed & 0xff800000) >>> 23;
		this.regionY = (packed & 0x7fc000) >>> 14;
		this.regionWidth = (packed & 0x003f80) >>> 7;
		this.regionHeight = packed & 0x00007f;
		return true;
	}

	public final void selectSequence(int sequence) {
		setSequence(sequence);
	}

	/**
	 * The minimum starts at 0, so the result is never positive.
	 */
	public final int getFrameMinX(int frame) {
		minX = 0;
		if (frameExtents == null) {
			int parts = data.frameStarts[frame + 1] - data.frameStarts[frame];
			for (int p = 0; p < parts; p++) {
				loadPart(frame, p);
				if (offsetX < minX) {
					minX = offsetX;
				}
			}
		}
		else {
			// signed shift keeps a negative minimum
			minX = frameExtents[frame] >> 16;
		}
		return minX;
	}

	public final int getFrameMaxX(int frame) {
		maxX = 0;
		if (frameExtents == null) {
			int parts = data.frameStarts[frame + 1] - data.frameStarts[frame];
			for (int p = 0; p < parts; p++) {
				loadPart(frame, p);
				// rotated transforms swap width and height
				if (transform == 5 || transform == 6 || transform == 7 || transform == 4) {
					// This overwrites the shared regionWidth field with the drawn width.
					regionWidth = regionHeight;
				}
				if (offsetX + regionWidth > maxX) {
					maxX = offsetX + regionWidth;
				}
			}
		}
		else {
			maxX = frameExtents[frame] & 0x0000ffff;
		}
		return maxX;
	}

	public final void seekFrame(int frame) {
		// The frame is relative to rangeStart, so seekFrame(0) jumps to the start of the range,
		// with no bounds check.
		currentFrame = rangeStart + frame;
	}

	public final void computeFrameSizes() {
		// frameSizes is cleared first so getFrameWidth and getFrameHeight decode from the parts
		// instead of reading the old table. Example: width 15 and height 20 pack as 0x000F0014.
		int numFrames = data.frameStarts.length - 1;
		frameSizes = null;
		int[] newSizes = new int[numFrames];
		for (int i = 0; i < numFrames; i++) {
			newSizes[i] = (getFrameWidth(i) << 16) | (getFrameHeight(i));
		}
		this.frameSizes = newSizes;
	}

	public final void computeFrameExtents() {
		// Example: minX -4 and maxX 11 pack as 0xFFFC000B; getFrameMinX recovers -4 by a signed
		// shift, and the low half gives 11.
		int numFrames = data.frameStarts.length - 1;
		frameExtents = null;
		int[] newExtents = new int[numFrames];
		for (int i = 0; i < numFrames; i++) {
			newExtents[i] = (getFrameMinX(i) << 16) | (getFrameMaxX(i));
		}
		this.frameExtents = newExtents;
	}
}
