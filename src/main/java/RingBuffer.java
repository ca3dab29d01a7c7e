// there is no item-type checking and no free memory on clear : element objects will be deleted just by the garbage collector
public final class RingBuffer {
	protected static final byte MOD_INT = 0;
	protected static final byte TYPE_POINT = 16;
	protected static final byte TYPE_RECT = 48;
	protected static final byte TYPE_MOVER = 32;
	protected static final byte SRC_BACK = 0;
	protected static final byte SRC_RANDOM = 0b100;
	int size;
	final int capacity;
	private final int maxIndex;
	int[] intItems;

	private Object[] objItems;
	private final int flags;
	private int kind;

	/**
	 * Flag bits 0-1 pick the kind (1 = fifo ring), bits 4-6 the item type, bit 2 random removal.
	 * Object items are created here once and then reused.
	 */
	public RingBuffer(int iFlags, int iCapacity) {
		capacity = iCapacity;
		maxIndex = iCapacity - 1;
		size = 0;
		kind = iFlags & 0b11;
		flags = iFlags & 0b1111111;
		switch(iFlags & 0b1110000) {
			case MOD_INT:
				intItems = new int[capacity];
			break;
			case TYPE_POINT:
				Vector2[] tPoints = new Vector2[capacity];
				for(int i = 0; i < capacity; i++) tPoints[i] = new Vector2();
				objItems = tPoints;
			break;
			case TYPE_MOVER:
				Mover[] tMovers = new Mover[capacity];
				for(int i = 0; i < capacity; i++) tMovers[i] = new Mover();
				objItems = tMovers;
			break;
			case TYPE_RECT:
				Rect[] tNodes = new Rect[capacity];
				for(int i = 0; i < capacity; i++) tNodes[i] = new Rect();
				objItems = tNodes;
			break;
		}
	}

	/**
	 * Drops both arrays, so later push, nextObject or get calls fail.
	 */
	public final void clear() {
		if(intItems != null) intItems = null;
		if(objItems != null) objItems = null;
		size = 0;
	}

	/**
	 * When full and not a ring the value is dropped and size stays at capacity; a ring drops the
	 * oldest value.
	 */
	public final int push(int value) {
		if(size < capacity) {
			// normal push
			intItems[size] = value;
			size++;
		} else if(kind == 1) { // fifo ring
			// if ring is full at least shift all items one place back to add the new item
			System.arraycopy(intItems, 1, intItems, 0, maxIndex);
			intItems[maxIndex] = value;
		}
		return size;
	}

	/**
	 * The returned object keeps its old field values; null when full and not a ring.
	 */
	final Object nextObject () {
		Object rObject = null;
		if(size < capacity) {
			// take the next unused item
			rObject = objItems[size];
			size++;
		} else if(kind == 1) { // fifo ring
			// if ring is full the oldest item is moved to the end and reused
			rObject = objItems[0];
			System.arraycopy(objItems, 1, objItems, 0, maxIndex);
			objItems[maxIndex] = rObject;
		}
		return rObject;
	}

	public final int removeAt(int index) {
		if(index < size) {
			// Kind bits are masked out, so only type and removal mode select the case.
			switch(flags & 0b1111100) {
				case SRC_BACK:
					System.arraycopy(intItems, index + 1, intItems, index, maxIndex - index);
				break;
				case SRC_RANDOM:
					intItems[index] = intItems[size - 1]; // in random-mode the last item takes the removed item's place
				break;

				// Keeps order at O(capacity) cost; the removed object moves to the last slot.
				case TYPE_POINT | SRC_BACK:
				case TYPE_MOVER | SRC_BACK:
				case TYPE_RECT | SRC_BACK:
					Object tNode = objItems[index];
					System.arraycopy(objItems, index + 1, objItems, index, maxIndex - index);
					objItems[maxIndex] = tNode;
				break;

				case TYPE_POINT | SRC_RANDOM:
				case TYPE_MOVER | SRC_RANDOM:
				case TYPE_RECT | SRC_RANDOM:
					// Swapping rather than overwriting keeps the removed object in the pool beyond
					// size for reuse.
					Object tObject = objItems[index];
					objItems[index] = objItems[size - 1];
					objItems[size - 1] = tObject;
				break;
			}
			size--;
		}
		return size;
	}

	public final int getSize() { return size; }

	public final int getLastIndex() { return size - 1; }

	public final int getInt(int index) { return intItems[index]; }

	public final Vector2 getPoint(int index) { return (Vector2)objItems[index]; }

	public final Mover getMover(int index) { return (Mover)objItems[index]; }

	public final Rect getNode(int index) { return (Rect)objItems[index]; }

} // end class
