/*
 * Runs one of the numbered modes 0 to 4 chosen through setMode, and each mode has its own buffers
 * and per-frame routine. setMode frees what the old mode held, allocates for the new one, then
 * applies the mode parameter, while reset and setPhase prepare a run. Modes 0 and 1 share a
 * Mersenne Twister and a list of level sections cut from 25 layouts: seedRandom keys the
 * generator, pickNextEntry draws sections with a difficulty that rises with each pick, and
 * processQueue spawns their rows as wait times run out. Mode 2 moves a target toward the focus
 * point and sends waves along a five-point path from updateTarget. Mode 3 builds a smoothed
 * four-point path, and mode 4 steps through stages in advanceStage.
 */
import java.util.Vector;

public final class GameScene2
{
    /**
     * Current mode. The constructor sets 5, which no case handles, so the first setMode frees
     * nothing.
     */
    int state;
    int phase;
    int bufferLimit;
    /**
     * Mode 3 control points stored as x, y, time triples. packVertices fills the first four
     * triples, which is 12 of the 18 slots.
     */
    int[] vertexBuffer;
    int[] indexBuffer;
    private Rect bounds;
    int bufferSize;
    RingBuffer path;
    int[] pathBuffer;
    int firstOffset;
    int secondOffset;
    int idleTicks;
    int currentLevel;
    int scaleFactor;
    int auxCounter;
    int auxIndex;
    int auxLimit;
    int timer;
    int repeatCounter;
    int dataIndex;
    int delay;
    private int lastParam;
    private int pickCount;
    private int timeBonus;
    private int bonusValue;
    private int spawnCooldown;
    private int angle;
    private int angleStep;
    private int moveTimer;
    private int pattern;
    private int targetX;
    private int targetY;
    private int stageIndex;
    private int maxStage;
    /**
     * Level sections, each an int[4] of layout id, first row, last row and a used flag that is set
     * to 1 once the section is picked.
     */
    private Vector entries;
    /**
     * Generator state: [0] holds 624 words, [1] the two-entry table chosen by a word's low bit,
     * and [2][0] the index of the next word to temper.
     */
    private int[][] mtState;
    private int[] seedArray;
    private int levelNameIndex;
    private int levelBonus;
    /**
     * Rank thresholds copied from levelTable columns 2 to 4 by setMode in mode 1.
     */
    int rankScoreLow;
    int rankScoreMid;
    int rankScoreHigh;
    public int levelId;
    public int lastLevelId;
    private int entryStart;
    private int entryEnd;
    private int currentIndex;
    private int waitTicks;
    private int stepDir;
    private int stepCount;
    private boolean flipped;
    /**
     * Mode 2 wave path: five points of x, y and a time value, handed to GameScene.makeWavePath.
     */
    int[] pointBuffer;
    
    public GameScene2() {
        this.state = 5;
        this.lastParam = 0;
    }
    
    /**
     * Works in three steps that must stay in this order: tear down by the old mode, allocate for
     * the new mode, then apply the parameter. this.state changes only at the end, so both switches
     * can still see the old mode.
     */
    public final void setMode(final int state, final int lastParam) {
        if (state != this.state) {
            switch (this.state) {
                default: {
                    break;
                }
                case 3: {
                    this.releaseBuffers();
                    break;
                }
                case 2: {
                    this.pointBuffer = null;
                    break;
                }
                // Modes 0 and 1 share entries and mtState, so a switch between them keeps both.
                // Any other target frees them.
                case 0: {
                    if (state != 1) {
                        this.releaseRandom();
                        break;
                    }
                    break;
                }
                case 1: {
                    if (state != 0) {
                        this.releaseRandom();
                        break;
                    }
                    break;
                }
            }
            switch (state) {
                default: {
                    break;
                }
                case 3: {
                    this.vertexBuffer = new int[18];
                    this.path = new RingBuffer(17, 4);
                    this.pathBuffer = new int[152];
                    this.indexBuffer = new int[] { 14, 12, 13 };
                    this.bounds = new Rect(-8000, -8000, 16000, 16000);
                    break;
                }
                case 2: {
                    this.pointBuffer = new int[18];
                    break;
                }
                case 0: {
                    // this.state is still the old mode here, so coming from mode 1 reuses the
                    // sections already built.
                    if (this.state != 1) {
                        this.initRandom();
                        break;
                    }
                    break;
                }
                case 1: {
                    if (this.state != 0) {
                        this.initRandom();
                        break;
                    }
                    break;
                }
            }
        }
        // Runs only when the mode or the parameter changes, so repeating a call with the same
        // values does nothing.
        if (state != this.state || lastParam != this.lastParam) {
            switch (state) {
                default: {
                    break;
                }
                case 0: {
                    this.setBonus(lastParam);
                    break;
                }
                case 3: {
                    if (lastParam == 2) {
                        this.delay = 120000;
                        break;
                    }
                    if (lastParam == 1) {
                        this.delay = 60000;
                        break;
                    }
                    this.delay = 0;
                    break;
                }
                case 2: {
                    if (lastParam == 2) {
                        this.timeBonus = 120000;
                    }
                    else if (lastParam == 1) {
                        this.timeBonus = 60000;
                    }
                    else {
                        this.timeBonus = 0;
                    }
                    this.resetParams();
                    break;
                }
                case 1: {
                    // A negative level falls back to row 0 of levelTable.
                    if (lastParam >= 0) {
                        this.currentLevel = lastParam;
                    }
                    else {
                        this.currentLevel = 0;
                    }
                    // levelTable row: column 0 picks the name string, column 1 is the bonus level
                    // for setBonus, and columns 2 to 4 are the rank thresholds that classifyLevel
                    // also reads.
                    this.levelNameIndex = GameScene.levelTable[this.currentLevel][0];
                    this.levelBonus = GameScene.levelTable[this.currentLevel][1];
                    this.rankScoreLow = GameScene.levelTable[this.currentLevel][2];
                    this.rankScoreMid = GameScene.levelTable[this.currentLevel][3];
                    this.rankScoreHigh = GameScene.levelTable[this.currentLevel][4];
                    this.setBonus(this.levelBonus);
                    // The upper-cased level name becomes the generator key that seedRandom uses on
                    // the next reset, so the same level always gives the same sequence.
                    this.setSeed(AssetCache.loadString(AssetCache.stringIdFor(this.levelNameIndex)).toUpperCase().toCharArray());
                    break;
                }
                case 4: {
                    this.maxStage = 7;
                    break;
                }
            }
        }
        this.state = state;
        this.lastParam = lastParam;
    }
    
    /**
     * Prepares a fresh run of the current mode and then always returns to phase 0. In modes 0 and
     * 1 this needs entries, mtState and seedArray to exist already.
     */
    public final void reset() {
        switch (this.state) {
            default: {
                break;
            }
            case 0: {
                this.seedRandom();
                break;
            }
            case 1: {
                this.seedRandom();
                this.idleTicks = 0;
                break;
            }
            case 2: {
                this.resetParams();
                break;
            }
            case 3: {
                this.bufferSize = GameScene.sizeTable[13][0] * GameScene.sizeTable[13][2];
                this.bufferLimit = 224;
                // initPath must come before packVertices, which adds a fourth point and reads
                // points 0 to 3.
                this.initPath();
                this.packVertices();
                GameScene.setCursorPalette(2);
                GameScene.setCursor(5);
                GameScene.startStage(0, 666);
                this.dataIndex = 0;
                break;
            }
            case 4: {
                this.stageIndex = 0;
                GameScene.startStage(0, 666);
                break;
            }
        }
        this.setPhase(0);
    }
    
    /**
     * Only mode 3 with phase 3 does extra work: it rebuilds the path and restarts timer at 12000.
     * Every other case only stores the phase.
     */
    public final void setPhase(final int phase) {
        switch (this.state) {
            default: {
                break;
            }
            case 3: {
                switch (phase) {
                    default: {
                        this.phase = phase;
                        return;
                    }
                    case 3: {
                        this.repeatCounter = 0;
                        this.initPath();
                        this.packVertices();
                        this.timer = 12000;
                        this.phase = phase;
                        return;
                    }
                }
            }
        }
        this.phase = phase;
    }
    
    final void releaseBuffers() {
        this.vertexBuffer = null;
        this.path = null;
        this.pathBuffer = null;
        this.indexBuffer = null;
    }
    
    /**
     * Resets the path to three points: the focus point, a copy of it, and a point about 7999 units
     * from it. Setting size to 0 makes nextObject hand out slots from the start again.
     */
    private void initPath() {
        this.path.size = 0;
        final Vector2 vector2 = (Vector2)this.path.nextObject();
        vector2.set(GameScene.focusPoint.x, GameScene.focusPoint.y);
        ((Vector2)this.path.nextObject()).setFrom(vector2);
        this.pickPointNear((Vector2)this.path.nextObject(), vector2);
    }
    
    /**
     * Adds a fourth point near the last one, packs the four points into vertexBuffer and smooths
     * them into pathBuffer. It expects exactly three points to be in the path beforehand.
     */
    final void packVertices() {
        this.pickPointNear((Vector2)this.path.nextObject(), this.path.getPoint(this.path.size - 1));
        // The time column becomes 0, 12, 28 and 40, the last one being firstOffset plus
        // secondOffset.
        this.firstOffset = 12;
        this.secondOffset = 28;
        final Vector2 point = this.path.getPoint(0);
        this.vertexBuffer[0] = (short)point.x;
        this.vertexBuffer[1] = (short)point.y;
        this.vertexBuffer[2] = 0;
        final Vector2 point2 = this.path.getPoint(1);
        this.vertexBuffer[3] = (short)point2.x;
        this.vertexBuffer[4] = (short)point2.y;
        this.vertexBuffer[5] = (short)this.firstOffset;
        final Vector2 point3 = this.path.getPoint(2);
        this.vertexBuffer[6] = (short)point3.x;
        this.vertexBuffer[7] = (short)point3.y;
        this.vertexBuffer[8] = (short)this.secondOffset;
        final Vector2 point4 = this.path.getPoint(3);
        this.vertexBuffer[9] = (short)point4.x;
        this.vertexBuffer[10] = (short)point4.y;
        this.vertexBuffer[11] = (short)(this.firstOffset + this.secondOffset);
        GameScene.curveSmoother.interpolate(this.vertexBuffer, 4, this.pathBuffer);
    }
    
    /**
     * Writes into point a spot about 7999 units from centre that lies inside bounds, trying up to
     * five angles. For example, with a start angle of 100 the tries are 100, 676, 1252, 1828 and
     * 2404, which are 100, 676, 228, 804 and 356 in a 1024-unit turn.
     */
    private void pickPointNear(final Vector2 point, final Vector2 centre) {
        int angle = MathUtil.nextRandom(1024);
        int x = centre.x;
        int y = centre.y;
        for (int i = 0; i < 5; ++i) {
            // Angles use 1024 units per turn, and sin and cos are scaled by 1024, so each
            // candidate lies about 7999 units from centre. Each retry turns 576 units, a little
            // over half a turn.
            x = centre.x + (MathUtil.cos(angle) * 7999 >> 10);
            y = centre.y + (MathUtil.sin(angle) * 7999 >> 10);
            angle += 576;
            if (this.bounds.contains(x, y)) {
                point.set(x, y);
                return;
            }
        }
        // When all five candidates miss, the last candidate is negated, which mirrors it through
        // the origin rather than through centre.
        point.set(-x, -y);
    }
    
    /**
     * Casts a 60000-unit ray from (x, y) at angle and shortens it to stay within plus or minus
     * 20000 on both axes while keeping its direction. The result goes to out[index] and out[index +
     * 1]. For example, from (0, 0) at angle 0 the ray reaches (60000, 0) and is cut to (20000, 0).
     */
    static void computeEndpoint(final int x, final int y, final int angle, final int[] out, final int index) {
        final int cos = MathUtil.cos(angle);
        final int sin = MathUtil.sin(angle);
        final int reachX = cos * 60000 >> 10;
        int reachY = sin * 60000 >> 10;
        // clamp the horizontal reach to +-20000 and scale the vertical part alike
        int clampedX = reachX;
        if (x + reachX > 20000) {
            clampedX = 20000 - x;
        }
        else if (x + reachX < -20000) {
            clampedX = -20000 - x;
        }
        // This guard skips the rescale for a vertical ray, where reachX is 0.
        if (reachX != 0) {
            reachY = reachY * clampedX / reachX;
        }
        int dx = clampedX;
        // then clamp the vertical reach and scale the horizontal part alike
        int dy = reachY;
        if (y + reachY > 20000) {
            dy = 20000 - y;
        }
        else if (y + reachY < -20000) {
            dy = -20000 - y;
        }
        // This guard skips the rescale for a horizontal ray, where reachY is 0.
        if (reachY != 0) {
            dx = dx * dy / reachY;
        }
        // For example, from (0, 0) with cos and sin both near 724 (an eighth of a turn), both
        // reaches are near 42421. x is cut to 20000 and y is scaled to match, so the endpoint is
        // (20000, 20000).
        out[index] = x + dx;
        out[index + 1] = y + dy;
    }
    
    /**
     * Allocates the section list, with room for 75 and growth by 25, and the three generator
     * arrays, then fills the list at once.
     */
    private void initRandom() {
        this.entries = new Vector(75, 25);
        this.mtState = new int[][] { new int[624], new int[2], new int[1] };
        this.buildEntries();
    }
    
    final void releaseRandom() {
        if (this.entries != null) {
            this.entries = null;
        }
        this.mtState = null;
    }
    
    /**
     * Maps level 2 to 20 and level 1 to 10, and anything else to 0. pickNextEntry counts this as
     * picks already made, so 20 starts difficulty at 20 * 1024 / 30 = 682.
     */
    private void setBonus(final int bonus) {
        if (bonus == 2) {
            this.bonusValue = 20;
            return;
        }
        if (bonus == 1) {
            this.bonusValue = 10;
            return;
        }
        this.bonusValue = 0;
    }
    
    /**
     * Cuts each of the 25 layouts into sections. A row whose column 0 is 0, 11, 12, 13 or 14
     * closes the section before it and opens the next one. For example, rows whose column 0 reads
     * x, 3, 0, 5, 11 give sections 0 to 1, 2 to 3 and 4 to 4.
     */
    private void buildEntries() {
        if (GameScene.layoutTable == null) {
            GameScene.loadLevelData();
        }
        for (int i = 0; i < 25; ++i) {
            final int layoutId = GameScene.layoutTable[i][0];
            AssetCache.load("lev", AssetCache.ARCHIVE_LEV);
            GameScene.readLevelLayout(layoutId);
            final int rowCount = GameScene.levelRowCount;
            int j = 0;
            while (j < rowCount) {
                final int[] entry = new int[4];
                entry[0] = layoutId;
                entry[1] = j++;
                int sectionEnds = 0;
                // extend the entry until the next row that starts a new section
                while (sectionEnds == 0 && j < rowCount) {
                    switch (GameScene.levelLayout[j][0]) {
                        default: {
                            sectionEnds = 0;
                            ++j;
                            continue;
                        }
                        case 0:
                        case 11:
                        case 12:
                        case 13:
                        case 14: {
                            sectionEnds = 1;
                            continue;
                        }
                    }
                }
                entry[2] = j - 1;
                entry[3] = 0;
                this.entries.addElement(entry);
            }
        }
        // Dropping the shared layout makes processQueue load its level afresh on the next call.
        GameScene.levelLayout = null;
    }
    
    /**
     * Clears every used flag and keys the Mersenne Twister with seedArray, then draws the first
     * section and the stage values. seedArray must have been set by setSeed, and an empty key
     * throws IllegalArgumentException.
     */
    private void seedRandom() {
        this.currentIndex = 1;
        this.entryEnd = 0;
        this.pickCount = 0;
        for (int n2 = this.entries.size() - 1; n2 >= 0; --n2) {
            ((int[])this.entries.elementAt(n2))[3] = 0;
        }
        this.waitTicks = 0;
        final int[] seedArray = this.seedArray;
        final int[][] mtState = this.mtState;
        final int[] array2 = seedArray;
        if (seedArray.length == 0) {
            throw new IllegalArgumentException("Array length must be greater than zero");
        }
        // Mersenne Twister initialisation by key array
        initMt(mtState);
        final int[] array3 = mtState[0];
        int n3 = 1;
        int n2 = 0;
        // Runs max(624, key length) times and cycles through the key, so every key word is used at
        // least once.
        for (int n4 = (624 > array2.length) ? 624 : array2.length; n4 != 0; --n4) {
            array3[n3] = (array3[n3] ^ (array3[n3 - 1] ^ array3[n3 - 1] >>> 30) * 1664525) + array2[n2] + n2;
            ++n3;
            ++n2;
            if (n3 >= 624) {
                array3[0] = array3[623];
                n3 = 1;
            }
            if (n2 >= array2.length) {
                n2 = 0;
            }
        }
        for (int n8 = 623; n8 != 0; --n8) {
            array3[n3] = (array3[n3] ^ (array3[n3 - 1] ^ array3[n3 - 1] >>> 30) * 1566083941) - n3;
            if (++n3 >= 624) {
                array3[0] = array3[623];
                n3 = 1;
            }
        }
        // Sets word 0 to the top bit alone, which keeps the state from being all zero.
        array3[0] = Integer.MIN_VALUE;
        // Seeds MathUtil with a value from 0 to 2147483646, so MathUtil's draws also follow from
        // the level name.
        MathUtil.setSeed(nextBounded(Integer.MAX_VALUE, this.mtState));
        this.pickNextEntry();
        GameScene.startStage(nextBounded(16777215, this.mtState), nextBounded(255, this.mtState));
    }
    
    /**
     * Each character's code becomes one key word. For example, "AB" gives {65, 66}.
     */
    public final void setSeed(final char[] array) {
        this.seedArray = new int[array.length];
        for (int i = 0; i < array.length; ++i) {
            this.seedArray[i] = array[i];
        }
    }
    
    /**
     * Spawns every row of the current section whose wait has passed, reading the layout of
     * levelId. When levelId has changed since the last call, the old layout is dropped and
     * reloaded first.
     */
    final void processQueue() {
        if (this.lastLevelId != this.levelId) {
            GameScene.levelLayout = null;
            this.lastLevelId = this.levelId;
        }
        int spawnsLeft = 20;
        if (GameScene.levelLayout == null) {
            GameScene.loadLevel(this.levelId);
        }
        // Each spawned row's column 0 sets the wait before the next row. Because spawnsLeft is
        // post-decremented, at most 21 rows spawn per call.
        while (GameScene.hasWaited(this.waitTicks)) {
            GameScene.spawnTile(this.currentIndex, GameScene.levelLayout[this.currentIndex][6], this.stepCount, this.stepDir, this.flipped);
            GameScene.elapsedTicks = 0;
            ++this.currentIndex;
            // When an entry is finished, the next one is picked at once and waitTicks restarts at
            // 0 for its first row.
            if (this.currentIndex > this.entryEnd) {
                this.pickNextEntry();
                this.waitTicks = 0;
                // The loop stops when a section ends because the new section may use another
                // layout, which is loaded on the next call.
                break;
            }
            this.waitTicks = GameScene.levelLayout[this.currentIndex][0];
            if (spawnsLeft-- <= 0) {
                break;
            }
        }
    }
    
    /**
     * Marks one section as used and makes it current, together with its flip, stepCount (0 to 5)
     * and stepDir. pickCount rises by one, so later picks move toward harder entries.
     */
    private void pickNextEntry() {
        final int n = this.entries.size() - 1;
        // Difficulty d runs from 0 to 1024 over 30 picks, and bonusValue counts as picks already
        // made. The window [first, last] of entry indices slides from [0, n/2] at d = 0 to [3n/8,
        // n] at d = 1024. At d = 512 it is [n/8, 3n/4]. stepDir stays 0 until d passes 512, then
        // climbs to 75.
        int difficulty = (this.pickCount + this.bonusValue << 10) / 30;
        if (difficulty > 1024) {
            difficulty = 1024;
        }
        final int ease = 1024 - difficulty;
        final int firstShare = difficulty * 384 + ease * -128 >> 10;
        final int lastShare = (difficulty << 10) + (ease << 9) >> 10;
        final int lowIndex = n * firstShare >> 10;
        final int last = n * lastShare >> 10;
        final int first = (lowIndex < 0) ? 0 : lowIndex;
        final int turn = difficulty * 75 + ease * -75 >> 10;
        final int stepTurn = (turn < 0) ? 0 : turn;
        // range must be at least 1, since nextBounded throws for 0. The window therefore needs
        // last above first.
        final int range = last - first;
        final int offset = nextBounded(range, this.mtState);
        int picked = -1;
        // look for an unused entry in the window, starting at a random offset
        for (int i = 0; i < range; ++i) {
            int index = i + first + offset;
            if (index > last) {
                index -= range;
            }
            if (((int[])this.entries.elementAt(index))[3] == 0) {
                picked = index;
                break;
            }
        }
        // When every tested entry is used, the whole window is cleared and the entry at first +
        // offset is taken.
        if (picked == -1) {
            for (int i = first; i <= last; ++i) {
                ((int[])this.entries.elementAt(i))[3] = 0;
            }
            picked = first + offset;
        }
        final int[] entry = (int[])this.entries.elementAt(picked);
        entry[3] = 1;
        this.entryStart = entry[1];
        this.entryEnd = entry[2];
        this.levelId = entry[0];
        // With n = 1 this takes the top bit of one output, so flipped is true about half the time.
        this.flipped = nextRandomBits(1, this.mtState) != 0;
        // The result is discarded. The call only uses up one generator output.
        nextRandomBits(1024, this.mtState);
        this.currentIndex = this.entryStart;
        this.stepDir = stepTurn;
        this.stepCount = nextBounded(6, this.mtState);
        ++this.pickCount;
    }
    
    static int classifyLevel(final int level, final int score) {
        // Column 4 is checked first, so the highest threshold reached wins. The result is 5 to 8,
        // with 8 when score is below column 2.
        if (score >= GameScene.levelTable[level][4]) {
            return 5;
        }
        if (score >= GameScene.levelTable[level][3]) {
            return 6;
        }
        if (score >= GameScene.levelTable[level][2]) {
            return 7;
        }
        return 8;
    }
    
    /**
     * Restarts mode 2: the target goes to (0, 5000), the first wave waits 60 units, the angle is
     * drawn from 640 to 896 turning by plus or minus 16 with even odds, and moveTimer is set from
     * 80 to 120 ticks times 60.
     */
    private void resetParams() {
        GameScene.startStage(0, 666);
        this.spawnCooldown = 60;
        this.targetX = 0;
        this.targetY = 5000;
        this.angle = MathUtil.nextInRange(640, 896);
        if (MathUtil.nextRandom(1024) < 512) {
            this.angleStep = 16;
        }
        else {
            this.angleStep = -16;
        }
        this.moveTimer = 60 * MathUtil.nextInRange(80, 120);
        this.pattern = MathUtil.nextRandom(3);
    }
    
    /**
     * Called once per tick in mode 2. It moves the target, counts down both timers by 60 and, when
     * the cooldown has run out and fewer than 20 movers exist, sends one wave along a freshly
     * built path.
     */
    final void updateTarget() {
        final int dx = GameScene.focusPoint.x - this.targetX;
        final int dy = GameScene.focusPoint.y - this.targetY;
        if (dx * dx + dy * dy > 10000) {
            // The > 10000 test keeps the shifted square at 9 or more, so sqrt is never 0. sqrt
            // gives the root times 32, which is the distance here, so each step moves the target
            // 100 units toward focusPoint. For example, an offset of (3200, 0) gives sqrt 3200.
            final int sqrt = MathUtil.sqrt(dx * dx + dy * dy >> 10);
            this.targetX += dx * 100 / sqrt;
            this.targetY += dy * 100 / sqrt;
        }
        else {
            this.targetX = GameScene.focusPoint.x;
            this.targetY = GameScene.focusPoint.y;
        }
        final int targetX = this.targetX;
        final int targetY = this.targetY;
        this.moveTimer -= 60;
        this.spawnCooldown -= 60;
        if (this.spawnCooldown <= 0 && GameScene.movers.size < 20) {
            // Difficulty reaches 1024 at a score plus timeBonus of 180000. For example, 60000 +
            // 60000 gives 120000 * 1024 / 180000 = 682.
            int difficulty = (GameScene.getScore() + this.timeBonus << 10) / 180000;
            if (difficulty > 1024) {
                difficulty = 1024;
            }
            final int ease = 1024 - difficulty;
            // When moveTimer expires, the heading jumps by a third to two thirds of a turn, the
            // turn direction may flip, and pattern cycles through 0, 1, 2. The new span runs from
            // 80 to 120 ticks at d = 0 down to 20 to 30 at d = 1024.
            if (this.moveTimer <= 0) {
                this.angle += MathUtil.nextInRange(341, 684);
                this.angleStep *= ((MathUtil.nextRandom(1024) < 512) ? 1 : -1);
                this.moveTimer += 60 * MathUtil.nextInRange(difficulty * 20 + ease * 80 >> 10, difficulty * 30 + ease * 120 >> 10);
                this.pattern = (this.pattern + 1) % 3;
            }
            this.angle += this.angleStep;
            // Masking keeps the angle within one 1024-unit turn, so 1030 becomes 6.
            this.angle &= 0x3FF;
            final int angle = this.angle;
            // Wobble of at most 25 angle units, added to points 1 and 3 and subtracted from point
            // 2.
            final int n5 = MathUtil.sin(AssetCache.nextValue() * 10) * 25 >> 10;
            // Point 0 is a far point, a ray 16 units off the heading that is cut to the 20000 box.
            // Points 1 to 3 lie along the heading and point 4 lies behind the target.
            computeEndpoint(targetX, targetY, angle + 16, this.pointBuffer, 0);
            // For example, at d = 0: n6 = 3000 and n7 = 5000, so the radii are 19000, 12000, 4000
            // and 4000 behind, and the times are 12, 25, 37 and 50. At d = 1024 they are 11500,
            // 7500 and 2500, with times 4, 8, 12 and 16.
            final int n6 = difficulty * 1000 + ease * 3000 >> 10;
            final int n7 = difficulty * 2000 + ease * 5000 >> 10;
            final int n8 = (13000 + n7 * 5) / 2;
            this.pointBuffer[3] = targetX + (MathUtil.cos(angle + n5) * n8 >> 10);
            this.pointBuffer[4] = targetY + (MathUtil.sin(angle + n5) * n8 >> 10);
            this.pointBuffer[5] = n6 / 240;
            final int n9 = (9000 + n7 * 3) / 2;
            this.pointBuffer[6] = targetX + (MathUtil.cos(angle - n5) * n9 >> 10);
            this.pointBuffer[7] = targetY + (MathUtil.sin(angle - n5) * n9 >> 10);
            this.pointBuffer[8] = n6 / 120;
            final int n10 = (n7 + 3000) / 2;
            this.pointBuffer[9] = targetX + (MathUtil.cos(angle + n5) * n10 >> 10);
            this.pointBuffer[10] = targetY + (MathUtil.sin(angle + n5) * n10 >> 10);
            this.pointBuffer[11] = n6 * 3 / 240;
            this.pointBuffer[12] = targetX + (MathUtil.cos(angle) * -n10 >> 10);
            this.pointBuffer[13] = targetY + (MathUtil.sin(angle) * -n10 >> 10);
            this.pointBuffer[14] = n6 / 60;
            final int lastFrame = GameScene.makeWavePath(this.pointBuffer, 5);
            // Pattern 0 gives kind 2, pattern 1 gives kind 0 and pattern 2 gives kind 1.
            int kind = 2;
            if (this.pattern == 1) {
                kind = 0;
            }
            else if (this.pattern == 2) {
                kind = 1;
            }
            GameScene.sendWave(kind, 0, lastFrame, 0, 0);
            // n6 / 8 falls from 375 at d = 0 to 125 at d = 1024. The floor of 180 takes over once
            // d is above about 798.
            this.spawnCooldown += Math.max(180, n6 / 8);
        }
    }
    
    /**
     * Shows the next stage and returns false, or returns true after the last one. With maxStage 7
     * that is eight stages, 0 to 7, so stageTable needs rows up to maxStage. reset in mode 4 sets
     * stageIndex back to 0.
     */
    final boolean advanceStage() {
        if (this.stageIndex > this.maxStage) {
            AssetCache.playSound(24);
            if (GameScene.lives == 3) {
                AssetCache.playSound(25);
            }
            GameScene.setState(6);
            return true;
        }
        // The first stage starts silently, and every later one plays sound 23.
        if (this.stageIndex > 0) {
            AssetCache.playSound(23);
        }
        final int x = LevelRules.stageTable[this.stageIndex][0];
        final int y = LevelRules.stageTable[this.stageIndex][1];
        GameScene.hud.setOffset(x, y);
        GameScene.hud.refresh();
        ++this.stageIndex;
        GameScene.setState(4);
        return false;
    }
    
    // Mersenne Twister initialisation with the fixed seed 19650218
    private static void initMt(final int[][] array) {
        // Fills the 624 words from the fixed seed, each word derived from the one before it.
        final int[] array2 = array[0];
        final int[] array4;
        (array4 = array[1])[0] = 0;
        array4[1] = -1727483681;
        array2[0] = 19650218;
        int i;
        for (i = 1; i < 624; ++i) {
            array2[i] = 1812433253 * (array2[i - 1] ^ array2[i - 1] >>> 30) + i;
        }
        // i ends at 624, so the first nextRandomBits call regenerates the whole block before
        // reading it.
        array[2][0] = i;
    }
    
    // returns the top n bits of the next tempered Mersenne Twister output
    private static int nextRandomBits(final int n, final int[][] array) {
        // When the index reaches 624, it regenerates all 624 words and starts reading again from
        // 0. The split at 227 is 624 - 397: earlier words mix with the word 397 ahead, and later
        // words wrap to 227 behind.
        final int[] array2 = array[0];
        final int[] array3 = array[1];
        int n2;
        if ((n2 = array[2][0]) >= 624) {
            int n3;
            for (n3 = 0; n3 < 227; ++n3) {
                final int n5 = array2[n3] & 0x80000000 | array2[n3 + 1] & 0x7FFFFFFF;
                array2[n3] = array2[n3 + 397] ^ n5 >>> 1 ^ array3[n5 & 0x1];
            }
            for (; n3 < 623; ++n3) {
                final int n7 = array2[n3] & 0x80000000 | array2[n3 + 1] & 0x7FFFFFFF;
                array2[n3] = array2[n3 - 227] ^ n7 >>> 1 ^ array3[n7 & 0x1];
            }
            final int n9 = array2[623] & 0x80000000 | array2[0] & 0x7FFFFFFF;
            array2[623] = array2[396] ^ n9 >>> 1 ^ array3[n9 & 0x1];
            n2 = 0;
        }
        int y = array2[n2++];
        y ^= y >>> 11;
        y ^= y << 7 & 0x9D2C5680;
        y ^= y << 15 & 0xEFC60000;
        y ^= y >>> 18;
        array[2][0] = n2;
        // Java masks the shift to five bits. With n = 1 this gives the top bit, with n = 31 a
        // non-negative int, and with n = 1024 a shift of 0, so the whole word comes back.
        return y >>> 32 - n;
    }
    
    /**
     * Returns a value from 0 to n - 1 and throws for n of 0 or less. For a power of two it scales
     * 31 bits. For example, n = 8 keeps the top three of them.
     */
    private static int nextBounded(final int n, final int[][] array) {
        if (n <= 0) {
            throw new IllegalArgumentException("n must be > 0");
        }
        int result;
        // n & -n equals n only when n has a single set bit, meaning it is a power of two.
        if ((~n + 1 & n) == n) {
            result = (int)(n * (long)nextRandomBits(31, array) >> 31);
        }
        else {
            int bits;
            do {
                bits = nextRandomBits(31, array);
                result = bits % n;
            } while (bits - result + (n - 1) < 0);
        }
        return result;
    }
}
