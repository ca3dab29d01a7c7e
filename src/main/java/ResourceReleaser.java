/**
 * Runnable whose run calls AssetCache.releaseAll, so the release can be scheduled elsewhere.
 */
final class ResourceReleaser implements Runnable {

    public ResourceReleaser() {
    }

    public final void run() {
        AssetCache.releaseAll();
    }
}
