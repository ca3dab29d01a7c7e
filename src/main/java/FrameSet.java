/*
 * Parses one frame-set record from a byte array and builds an Image for each frame. Format 32
 * keeps one 8-bit index bitmap and gives each frame its own ARGB palette. Format 0 keeps encoded
 * image bytes and patches a per-frame alpha-mask row in at byte 33 before decoding. A single-frame
 * set is decoded at once and its source bytes are dropped. Multi-frame sets keep their data so
 * that loadFrame can decode frames on demand and cache them in images.
 */
import javax.microedition.lcdui.Image;

final class FrameSet {

	private int dataLength;
	private int frameCount;
	byte format;
	private int paletteSize;
	int[][] palettes;
	int imageWidth;
	int imageHeight;
	private byte[] data; //data or bitmap
	private byte[][] alphaMasks;
	Image[] images;
	private int rowBytes;
	int currentFrame = -1;

	final void load(byte[] rsrc, int offset, boolean alpha) {
		int pos = offset;
		// Example: a lead byte of 0x23 gives frameCount 3 and format 32.
		frameCount = (byte)(rsrc[pos] & 0b1111); // last two flag-bits are not used
		format = (byte)(rsrc[pos] & 0b110000);
		pos++;

		if(format == 32) { // indexed bitmap with palettes
			paletteSize = rsrc[pos] & 0xFF;
			// A size byte of 0 stands for 256 entries.
			if(paletteSize == 0) paletteSize = 256;
			pos++;
			palettes = new int[frameCount][paletteSize];
			for(int i = 0; i < frameCount; i++) {
				for(int j = 0; j < paletteSize; j++) {
					// Palette entries are little-endian, so the first byte is the lowest 8 bits.
					palettes[i][j] = (rsrc[pos] & 0xFF) | (rsrc[pos + 1] & 0xFF) << 8 | (rsrc[pos + 2] & 0xFF) << 16 | (rsrc[pos + 3] & 0xFF) << 24;
					pos += 4;
				}
			}
			imageWidth = (rsrc[pos] & 0xFF) | (rsrc[pos + 1] & 0xFF) << 8;
			imageHeight = (rsrc[pos + 2] & 0xFF) | (rsrc[pos + 3] & 0xFF) << 8;
			pos += 4;

			int size = imageWidth * imageHeight;
			data = new byte[size];
			for(int j = 0; j < size; j++) { data[j] = rsrc[pos]; pos++; }
		}
		images = new Image[frameCount];
		if(format == 0) { // encoded image data
			dataLength = (rsrc[pos] & 0xFF) | (rsrc[pos + 1] & 0xFF) << 8 | (rsrc[pos + 2] & 0xFF) << 16 | (rsrc[pos + 3] & 0xFF) << 24;
			rowBytes = (rsrc[pos + 4] & 0xFF) | (rsrc[pos + 5] & 0xFF) << 8;
			// Skips the lead byte, the four length bytes and the two row-byte count bytes, so data
			// starts right after them.
			offset += 7;
			data = new byte[dataLength];
			for(int j = 0; j < dataLength; j++) { data[j] = rsrc[offset]; offset++; }
			// width and height are read big-endian from the image header
			imageWidth = ((data[18] & 0xFF) << 8) | (data[19] & 0xFF);
			imageHeight = ((data[22] & 0xFF) << 8) | (data[23] & 0xFF);
			if(frameCount > 1) { //animated
				// Frame 0's mask is already inside data; the masks for later frames follow the
				// data in rsrc.
				alphaMasks = new byte[frameCount][rowBytes];
				for(int j = 0; j < rowBytes; j++) alphaMasks[0][j] = data[j + 33];
				for(int i = 1; i < frameCount; i++)
					for(int j = 0; j < rowBytes; j++) {
						alphaMasks[i][j] = rsrc[offset];
						offset++;
					}
			} else if(alpha) {
				alphaMasks = new byte[1][rowBytes];
				for(int j = 0; j < rowBytes; j++) alphaMasks[0][j] = data[j + 33];
			}
		}
		if(frameCount == 1) { // non-animated images are loaded instantly
			loadFrame(0);
			// With alpha requested, the palettes and masks are kept after the image is built.
			if(!alpha) { palettes = null; alphaMasks = null; }
			data = null;
			System.gc();
		}
	} // end init-load from byte-array

	final void loadFrame(int index) {
		// An out-of-range index is ignored and currentFrame stays unchanged.
		if(index >= frameCount) return;
		// A frame that is already built only becomes current again.
		if(images[index] != null) { currentFrame = index; return; }
		if(format == 32) {
			if(images[index] == null) {
				int[] tRGB = new int[imageWidth * imageHeight];
				int[] tPal = palettes[index];
				// i is the row start in data, k the output index; & 0xFF makes index bytes 128 to
				// 255 read as positive.
				for(int i = 0, k = 0, j = 0; j < imageHeight; j++, i += imageWidth)
					for(int p = 0; p < imageWidth; k++, p++) tRGB[k] = tPal[data[i + p] & 0xFF];
				images[index] = Image.createRGBImage(tRGB, imageWidth, imageHeight, true);
				System.gc();
			}
		} else {
			if(frameCount > 1) { //animated
				// Writes this frame's mask into the shared buffer at 33, so the same bytes decode
				// as this frame; this relies on data being kept for animated sets.
				for(int i = 0; i < rowBytes; i++) data[i + 33] = alphaMasks[index][i];
			}
			images[index] = Image.createImage(data, 0, dataLength);
		}
		currentFrame = index;
	}

} // end declare FrameSet
