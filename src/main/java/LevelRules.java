/**
 * Mode 4's stages, indices 0 to maxStage 7: where the HUD stands in each, x and y in pixels.
 */
final class LevelRules {

    static final int[][] stageTable = {
        { 2, 2 }, { 90, 2 }, { 90, 100 }, { 2, 100 },
        { 2, 190 }, { 90, 190 }, { 46, 50 }, { 46, 150 }
    };
}
