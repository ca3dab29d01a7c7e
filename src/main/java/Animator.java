/*
 * Plays one animation sequence of a FrameTable. advance counts ticks against each frame's delay
 * and wraps at the sequence's frame count, while draw renders the current frame at the origin plus
 * per-frame offsets. Positions are kept shifted left by 10, and a sequenceIndex of -1 disables
 * both advance and draw.
 */
import javax.microedition.lcdui.Graphics;

final class Animator {

	private int originY;
	private int originX;
	private FrameTable sheet;
	private int frameTicks;
	int sequenceIndex = -1;
	private int elapsed;
	private int frameIndex;

	Animator() {}

	Animator(FrameTable iSheet) { sheet = iSheet; }

	final void advance() {
		if(sheet == null || sequenceIndex == -1) return;
		int delay = sheet.frameDelays[sequenceIndex][frameIndex];
		// A zero delay holds the current frame for as long as it stays zero.
		if(delay == 0) { elapsed = 0; return; }
		elapsed++;
		frameTicks++;
		if(frameTicks >= delay) {
			frameTicks = 0;
			frameIndex++;
			// Passing the last frame wraps back to frame 0, so sequences loop.
			if(frameIndex >= sheet.frameCounts[sequenceIndex]) {
				elapsed = 0;
				frameTicks = frameIndex = 0;
			}
		}
	}

	final void draw(Graphics g) {
		if(sheet == null || sequenceIndex == -1) return;
		// The shift by 10 undoes setPosition's scaling: setPosition(5, 0) stores 5120, which draws
		// at x = 5 plus the frame's offset.
		sheet.drawFrame(g, sheet.frameIds[sequenceIndex][frameIndex],
						(originX >> 10) + sheet.offsetX[sequenceIndex][frameIndex],
						(originY >> 10) + sheet.offsetY[sequenceIndex][frameIndex],
						sheet.flips[sequenceIndex][frameIndex]);
	}

	final void setSequence(short iSeqIndex) {
		// Selecting the already active sequence leaves it playing rather than restarting it.
		if(iSeqIndex == sequenceIndex) return;
		sequenceIndex = iSeqIndex;
		reset();
	}

	final void reset() { elapsed = frameTicks = frameIndex = 0; }

	final void setPosition(int lx, int ly) {
		originX = lx << 10;
		originY = ly << 10;
	}

	final void setMode(int mode) { sheet.mode = mode; }

	final int getFrameCount() { return sheet.frameCounts[sequenceIndex]; }

} // end class-body
