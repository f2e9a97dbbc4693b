/*
 * Callback receiving an ObservableScrollView's new and previous scroll offsets.
 */
package sw.tytandroid.shared;

public interface ScrollViewListener {
	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int prex, int prey);
}
