package sw.tytandroid.smartImage;

/**
 * Told by SmartImageView when its image has finished loading.
 */
public interface AsyncImageLoaderCaller {
	/**
	 * Called on the main thread. The value is false when the download or the decoding gave no
	 * bitmap.
	 */
	void notifyImageLoaded(boolean success);
}
