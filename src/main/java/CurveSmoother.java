// Interpolates between points
public final class CurveSmoother {

    /**
     * x,y pairs; 80 ints cap a call at 40 points.
     */
    private int[] ctrlPoints;
    /**
     * Outgoing handle at each segment's start, as x,y pairs by segment.
     */
    private int[] handleOut;
    /**
     * Incoming handle at each segment's end, as x,y pairs by segment.
     */
    private int[] handleIn;
    /**
     * 27 ints per segment: nine x, y, cumulative-distance triples, the first being the start
     * point. The next segment's first distance slot holds this segment's total and ends
     * sampleSegment's scan.
     */
    private int[] curveSamples;
    private int[] segLengths;
    /**
     * Speed at each control point, as distance per time unit.
     */
    private int[] segTangents;
    private int pointCount;

    public CurveSmoother() {
        ctrlPoints = new int[80];
        handleOut = new int[80];
        handleIn = new int[80];
        curveSamples = new int[1080];
        segLengths = new int[40];
        segTangents = new int[40];
    }

    /**
     * orig holds x, y, time triples, and consecutive times must differ because their differences
     * are divisors. smoothed gets one x,y pair per time value, at index time * 2.
     */
    public final int interpolate(int orig[], int pointCount, int smoothed[]) {
        this.pointCount = pointCount;
        for(int i = 0; i < this.pointCount; i++) {
            int x = orig[i * 3 + 0];
            int y = orig[i * 3 + 1];
            ctrlPoints[i << 1] = x;
            ctrlPoints[(i << 1) + 1] = y;
            curveSamples[i * 27] = x;
            curveSamples[i * 27 + 1] = y;
        }
        int prevPrevx = ctrlPoints[0];
        int prevPrevy = ctrlPoints[1];
        int prevx = ctrlPoints[2];
        int prevy = ctrlPoints[3];
        // The first handle lies 350/1024 of the way towards the second point.
        handleOut[0] = prevPrevx + (((prevx - prevPrevx) * 350) >> 10);
        handleOut[1] = prevPrevy + (((prevy - prevPrevy) * 350) >> 10);
        int index = this.pointCount << 1;
        // Each pass takes ctrlPoints[i - 2] as the middle point and places its two handles along
        // the chord from its predecessor to its successor.
        for(int i = 4; i < index; i += 2) {
            int _prevPrevx = prevPrevx;
            int _prevPrevy = prevPrevy;
            prevPrevx = prevx;
            prevPrevy = prevy;
            prevx = ctrlPoints[i];
            prevy = ctrlPoints[i + 1];
            int dx = _prevPrevx - prevPrevx;
            int dy = _prevPrevy - prevPrevy;
            int leftLength = (int) MathUtil.sqrtLong(dx * dx + dy * dy);
            dx = prevx - prevPrevx;
            dy = prevy - prevPrevy;
            int rightLength = (int) MathUtil.sqrtLong(dx * dx + dy * dy);
            dx = prevx - _prevPrevx;
            dy = prevy - _prevPrevy;
            int straightLength = (int) MathUtil.sqrtLong(dx * dx + dy * dy);
            leftLength *= 350;
            rightLength *= 350;
            // Each handle length is the chord times 350/1024 times that side's share of the chord;
            // the scale of 32 from sqrtLong cancels. E.g. left 100 against chord 200 gives
            // 175/1024.
            if(straightLength > 0) {
                leftLength /= straightLength;
                rightLength /= straightLength;
            }
            int leftx = prevPrevx + (((_prevPrevx - prevx) * leftLength) >> 10);
            int lefty = prevPrevy + (((_prevPrevy - prevy) * leftLength) >> 10);
            // This handle ends segment (i - 4) / 2; the one below starts segment (i - 2) / 2.
            handleIn[i - 4] = leftx;
            handleIn[i - 4 + 1] = lefty;
            int rightx = prevPrevx + (((prevx - _prevPrevx) * rightLength) >> 10);
            int righty = prevPrevy + (((prevy - _prevPrevy) * rightLength) >> 10);
            handleOut[i - 2] = rightx;
            handleOut[i - 2 + 1] = righty;
        }

        // The last handle mirrors the first, lying 350/1024 of the way back towards the
        // predecessor.
        handleIn[2 * (this.pointCount - 2)] = prevx - (((prevx - prevPrevx) * 350) >> 10);
        handleIn[2 * (this.pointCount - 2) + 1] = prevy - (((prevy - prevPrevy) * 350) >> 10);

        for(int i = 0; i < this.pointCount - 1; i++) {
            int offset = i << 1;
            prevPrevx = ctrlPoints[offset];
            prevPrevy = ctrlPoints[offset + 1];
            prevx = ctrlPoints[offset + 2];
            prevy = ctrlPoints[offset + 3];
            // A repeated point gives a zero length and a zero end marker, so the walk holds the
            // start point.
            if(prevPrevx == prevx && prevPrevy == prevy) {
                segLengths[i] = 0;
                curveSamples[(i + 1) * 9 * 3 + 2] = 0;
            } else {
                int totalDistance = 0;
                int segPrevx = prevPrevx;
                int segPrevy = prevPrevy;
                for(int j = 1; j < 9; j++) {
                    int sampleOffset = (i * 9 + j) * 3;
                    // t is j/9 in 10-bit fixed point, e.g. 3072 / 9 = 341 for j = 3; shifting it
                    // by 4 gives the 14-bit scale.
                    int t = (j << 10) / 9;
                    int t2 = (t << 4) * (t << 4) >> 14;
                    int t3 = t2 * (t << 4) >> 14;
                    int nt = (1 << 14) - (t << 4);
                    int nt2 = nt * nt >> 14;
                    int nt3 = nt2 * nt >> 14;
                    int p0x = prevPrevx;
                    int p0y = prevPrevy;
                    int p1x = handleOut[offset];
                    int p1y = handleOut[offset + 1];
                    int p2x = handleIn[offset];
                    int p2y = handleIn[offset + 1];
                    int p3x = prevx;
                    int p3y = prevy;
                    // cubic Bezier in 14-bit fixed point, the whole sum is scaled down once
                    int nt3p0 = nt3 * p0x;
                    int nt2tp1 = ((t << 4) * 3 * nt2 >> 14) * p1x;
                    int nttp2 = (t2 * 3 * nt >> 14) * p2x;
                    int t3p3 = t3 * p3x;
                    int sx = nt3p0 + nt2tp1 + nttp2 + t3p3 >> 14;
                    int nt3p0y = nt3 * p0y;
                    int nt2tp1y = ((t << 4) * 3 * nt2 >> 14) * p1y;
                    int nttp2y = (t2 * 3 * nt >> 14) * p2y;
                    int t3p3y = t3 * p3y;
                    int sy = nt3p0y + nt2tp1y + nttp2y + t3p3y >> 14;
                    curveSamples[sampleOffset] = sx;
                    curveSamples[sampleOffset + 1] = sy;
                    sx = curveSamples[sampleOffset];
                    sy = curveSamples[sampleOffset + 1];
                    int dx = sx - segPrevx;
                    int dy = sy - segPrevy;
                    // MathUtil.sqrt returns the root times 32, so all distances carry that scale.
                    totalDistance += MathUtil.sqrt(dx * dx + dy * dy);
                    curveSamples[sampleOffset + 2] = totalDistance;
                    segPrevx = sx;
                    segPrevy = sy;
                }

                int dx = ctrlPoints[(i + 1) << 1] - segPrevx;
                int dy = ctrlPoints[((i + 1) << 1) + 1] - segPrevy;
                totalDistance += MathUtil.sqrt(dx * dx + dy * dy);
                segLengths[i] = totalDistance;
                // This becomes the end marker for sampleSegment, stored in the next segment's
                // first slot.
                curveSamples[(i + 1) * 9 * 3 + 2] = totalDistance;
            }
        }
        for(int i = 1; i < this.pointCount - 1; i++) {
            int distToPrev = segLengths[i - 1];
            int distToNext = segLengths[i];
            int timeToPrev = orig[i * 3 + 2] - orig[(i - 1) * 3 + 2];
            int timeToNext = orig[(i + 1) * 3 + 2] - orig[i * 3 + 2];
            // An interior speed is both neighbouring lengths over the time between the neighbours,
            // e.g. 3200 and 6400 over 10 and 20 give 320.
            int curveWeight = (distToPrev + distToNext) / (timeToPrev + timeToNext);
            segTangents[i] = curveWeight;
        }

        // End points use their one segment; orig[5] and orig[2] are the times of points 1 and 0.
        segTangents[0] = segLengths[0] / (orig[5] - orig[2]);
        segTangents[this.pointCount - 1] = segLengths[this.pointCount - 2] / (orig[(this.pointCount - 1) * 3 + 2] - orig[(this.pointCount - 2) * 3 + 2]);

        for(int i = 0; i < this.pointCount - 2; i++) {
            // Clears the marker left by segment i - 1, which has already been walked, so this
            // segment's first triple reads distance 0.
            curveSamples[i * 9 * 3 + 2] = 0;
            int timeAfterNext = orig[(i + 1) * 3 + 2];
            int timeNext =  orig[i * 3 + 2];
            prevPrevx = ctrlPoints[i << 1];
            prevPrevy = ctrlPoints[(i << 1) + 1];
            prevx = ctrlPoints[(i << 1) + 2];
            prevy = ctrlPoints[(i << 1) + 3];
            smoothed[timeNext << 1] = prevPrevx;
            smoothed[(timeNext << 1) + 1] = prevPrevy;
            smoothed[timeAfterNext << 1] = prevx;
            smoothed[(timeAfterNext << 1) + 1] = prevy;
            int timeNextNext = timeAfterNext - timeNext;
            int distToPrev = segLengths[i];
            int tangentNext = segTangents[i];
            int tangentAfterNext = segTangents[i + 1];
            int stepsLeft = timeNextNext;
            int distRemaining = distToPrev;
            int segLength = distToPrev;
            int forwardDist = 0;
            int backwardDist = 0;
            int halfSteps = timeNextNext / 2;
            int step = 1;
            int tangentSum = tangentNext + tangentAfterNext;
            // The two end speeds may sum to at most three times the average speed and are scaled
            // in proportion, e.g. 300 and 600 under a cap of 450 become 150 and 300.
            int maxTangentSum = segLength * 3 / timeNextNext;
            if(tangentSum > maxTangentSum) {
                tangentNext = (int) ((long) tangentNext * maxTangentSum / (long) tangentSum);
                tangentAfterNext = (int) ((long) tangentAfterNext * maxTangentSum / (long) tangentSum);
                tangentSum = tangentNext + tangentAfterNext;
            }
            // Without length or speed, every time from point i up to point i + 1 holds point i.
            if(segLength <= 0 || tangentSum <= 0) {
                for(int j = timeNext; j < timeAfterNext; j++) {
                    int idx = j << 1;
                    smoothed[idx] = prevPrevx;
                    smoothed[idx + 1] = prevPrevy;
                }
            } else {
                // walk inwards from both ends, blending the end speeds towards the average speed
                while(stepsLeft > 1) {
                    // Each pass fills one time at each end, so the average covers two steps, e.g.
                    // 1000 left over 10 steps gives 200.
                    int avgSpeed = distRemaining * 2 / stepsLeft;
                    int stepsBefore = step - 1;
                    int stepsAfter = timeNextNext - stepsBefore;
                    // The ramps move the speed from the end speeds at the ends to the average
                    // speed by the middle step.
                    int rampIn = (step << 10) / halfSteps;
                    int rampOut = (halfSteps - step << 10) / halfSteps;
                    int speed = (rampOut * tangentSum + rampIn * avgSpeed) >> 10;
                    // Each end takes its share of the speed, weighted from its own speed towards
                    // the other end's speed as the steps move inwards.
                    int forwardStep = (int) ((long) ((tangentNext * stepsAfter + tangentAfterNext * stepsBefore) / timeNextNext) * speed / (long) tangentSum);
                    int backwardStep = (int) ((long) ((tangentAfterNext * stepsAfter + tangentNext * stepsBefore) / timeNextNext) * speed / (long) tangentSum);
                    forwardDist += forwardStep;
                    // The clamps keep the backward position on the segment and the remaining
                    // distance non-negative.
                    if((backwardDist += backwardStep) > segLength)
                        backwardDist = segLength;
                    if((distRemaining -= forwardStep + backwardStep) < 0)
                        distRemaining = 0;
                    // With an even span both ends reach the middle time, which the backward write
                    // then sets, e.g. a span of 10 writes time + 5 twice.
                    sampleSegment(i, smoothed, timeNext + step << 1, forwardDist);
                    sampleSegment(i, smoothed, timeAfterNext - step << 1, segLength - backwardDist);
                    stepsLeft -= 2;
                    step++;
                }
            }
        }
        // (pointCount - 1) * 3 - 1 is the time slot of the second-to-last point.
        return orig[(pointCount - 1) * 3 - 1];
    }

    private void sampleSegment(int ctrlPointId, int[] values, int valueIndex, int dist) {
        int offset = ctrlPointId * 9 * 3 + 2;
        if(dist == 0) {
            int x = curveSamples[offset - 2];
            int y = curveSamples[offset - 1];
            values[valueIndex] = x;
            values[valueIndex + 1] = y;
        } else {
            // Stops at the first triple whose cumulative distance reaches dist, so dist must not
            // exceed the segment length.
            for(int i = 0; i < dist; i = curveSamples[offset]) {
                offset += 3;
            }
            int prevX = curveSamples[offset - 5];
            int prevY = curveSamples[offset - 4];
            int prevDist = curveSamples[offset - 3];
            int nextX = curveSamples[offset - 2];
            int nextY = curveSamples[offset - 1];
            // Uses a 10-bit fraction between the two triples, e.g. distances 100 and 200 with dist
            // 150 give 512, the midpoint.
            int frac = ((dist - prevDist) << 10) / (curveSamples[offset] - prevDist);
            int y = (prevY + (((nextY - prevY) * frac) >> 10));
            int x = (prevX + (((nextX - prevX) * frac) >> 10));
            values[valueIndex] = x;
            values[valueIndex + 1] = y;
        }
    }
}
