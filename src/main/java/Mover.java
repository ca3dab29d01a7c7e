/**
 * Tracks an object's position, a 16-step facing direction and a heading angle where 1024 units
 * make a full turn. updateDirection picks the direction sector from the slope of the offset to a
 * point and then moves to that point. steerToward turns the angle 17 units toward a target, steps
 * x and y along it, and derives direction as (angle >> 6) + 4 modulo 16. initAngle applies the
 * reverse mapping, so direction 4 gives angle 0, and it also sets lastState. The static Vector2
 * scratch is shared by every instance.
 */
public final class Mover {
	public int x;
	public int y;
	public static int defaultState = 2;
	public static int startState = 1;
	public int lastState = 0;
	public int direction;
	public int angle;
	public int velocityX;
	public int velocityY;
	public int[] path;
	public int frameIndex;
	public int pendingCount;
	public int spareValue;

	public final void updateDirection(int xpos, int ypos) {
		if(x == xpos && y == ypos) return;
		xpos -= x;
		ypos -= y;
		int dir;
		if(xpos == 0) dir = ypos < 0 ? 0 : 8;
		else {
			int sector;
			int slope = (ypos << 10) / xpos;
			if(slope < -204) {
				if(slope < -1533) {
					if(slope < -5148) sector = 0; else sector = 1;
				} else {
					if(slope < -684) sector = 2; else sector = 3;
				}
			} else if(slope < 684) {
				 if(slope < 204) sector = 4; else sector = 5;
			} else {
				if(slope < 5148) {
					if(slope < 1533) sector = 6; else sector = 7;
				} else sector = 8;
			}
			if(xpos < 0) sector += 8;
			if(sector > 15) sector = 0;
			dir = sector;
		}
		direction = dir;
		x = xpos + x;
		y = ypos + y;
	}

	public final void steerToward(int targetX, int targetY) {
		int dx = targetX - x;
		int dy = targetY - y;
		v2Temp.set(dx, dy);
		v2Temp.rotate90();
		int side = v2Temp.dotXY(MathUtil.cos(angle), MathUtil.sin(angle));
		if(side < -5) {
			angle -= 17;
			if(angle < 0) angle += 1024;
		} else if(side > 5) {
			angle += 17;
			if(angle > 1024) angle -= 1024;
		} else if(dx * dx + dy * dy > 25000000) {
			v2Temp.rotate90();
			if(v2Temp.dotXY(MathUtil.cos(angle), MathUtil.sin(angle)) > 0) {
				angle += 17;
				if(angle > 1024) angle -= 1024;
			}
		}
		x += MathUtil.cos(angle) * 450000 >> 10 >> 10;
		y += MathUtil.sin(angle) * 450000 >> 10 >> 10;
		direction = angle >> 6;
		direction += 4;
		if(direction > 15) direction -= 16;
	}

	public final void initAngle() {
		angle = direction << 6;
		angle -= 256;
		if(angle < 0) angle += 1024;
		lastState = startState;
	}

	private static Vector2 v2Temp = new Vector2();

} // end class-body
