import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// example MIDlet: a sprite of two frames, a red and a blue square, animated on a canvas
public final class SpriteExample extends MIDlet implements Runnable {
	public Sprite sprite = null;
	public Canvas canvas = null;
	public boolean running = false;

	protected void startApp() {
		// Built only once; a later startApp after pauseApp reuses the canvas and just starts a new
		// thread.
		if (canvas == null) {
			// sprite sheet drawn at run time: two 40x40 squares side by side
			Image sheet = Image.createImage(80, 40);
			Graphics g = sheet.getGraphics();
			g.setColor(0xff0000);
			g.fillRect(0, 0, 40, 40);
			g.setColor(0x0000ff);
			g.fillRect(40, 0, 40, 40);

			FrameData data = new FrameData();
			data.frameStarts = new int[] { 0, 1, 2 };
			// frame 0 draws region 0, frame 1 region 1, both at offset 0
			data.parts = new int[] { 0 << 23, 1 << 23 };
			// Region 1 is x 40 in bits 23-31, y 0, width 40 and height 40.
			data.regions = new int[] { (0 << 23) | (40 << 7) | 40, (40 << 23) | (40 << 7) | 40 };
			// Sequence 0 runs from frame 0 to frame 1.
			data.sequences = new int[] { (0 << 16) | 1 };

			sprite = new Sprite(data);
			sprite.image = sheet;
			sprite.setSequence(0);
			sprite.animDelay = 1;
			// Frames change only once this interval has passed, not on every repaint.
			sprite.frameInterval = 500;
			canvas = new Canvas() {
				protected void paint(Graphics g) {
					g.setColor(0xffffff);
					g.fillRect(0, 0, getWidth(), getHeight());
					// Set on every paint so the 40x40 square stays centred if the canvas size
					// changes.
					sprite.setOrigin(getWidth() / 2 - 20, getHeight() / 2 - 20);
					sprite.paint(g);
				}
			};
		}
		Display.getDisplay(this).setCurrent(canvas);
		running = true;
		// The previous thread ends once pauseApp or destroyApp clears running.
		new Thread(this).start();
	}

	protected void pauseApp() {
		running = false;
	}

	protected void destroyApp(boolean unconditional) {
		running = false;
	}

	public void run() {
		// keep repainting so the sprite steps its frames
		while (running) {
			canvas.repaint();
			try {
				Thread.sleep(50);
			}
			catch (InterruptedException e) {
				return;
			}
		}
	}
}
