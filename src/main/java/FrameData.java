/**
 * Packed tables for a Sprite; a copy made with new Sprite(sprite) shares this same object.
 */
public final class FrameData {
	// index in parts of each frame's first part, and one entry more that ends the last frame
	public int[] frameStarts = null;
	// a part: bits 23-31 region index; bit 22 x offset positive, bits 13-21 its size; bit 12 y offset positive, bits 3-11 its size; bits 0-2 transform
	public int[] parts = null;
	// a region: bits 23-31 x in the sheet, 14-22 y, 7-13 width, 0-6 height
	public int[] regions = null;
	// a sequence: first frame in the high 16 bits, last frame in the low 16
	public int[] sequences = null;
}
