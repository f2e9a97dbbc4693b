package sw.tytandroid.Activities;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Window;

import java.util.ArrayList;

/**
 * Base of the tab groups: stacks the tab's screens as child activities, the top one shown. Back
 * drops the top screen and shows the one below; with one screen left it leaves the group.
 */
public class TabGroupActivity extends ActivityGroup {

	/** Ids of the stacked screens, the shown one last. */
	private ArrayList<String> mIdList = new ArrayList<String>();

	/**
	 * Returns the live list, not a copy; changing it changes what back does.
	 */
	public ArrayList<String> getmIdList() {
		return mIdList;
	}

	/**
	 * Starts a screen on top of the stack and shows it.
	 */
	public void startChildActivity(String id, Intent intent) {
		// With CLEAR_TOP, a screen whose id is already started is created again instead of
		// resumed.
		Window window = getLocalActivityManager().startActivity(id,
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		// A null window leaves the stack unchanged.
		if (window != null) {
			mIdList.add(id);
			setContentView(window.getDecorView());
		}
	}

	/**
	 * Destroys every screen above the first one and shows it.
	 */
	public void backToFirstScreen() {
		// Needs at least one stacked screen; with none, keepScreens reads index -1 and throws.
		keepScreens(1);
	}

	@Override
	public void onBackPressed() {
		// Example: 3 screens gives keepScreens(2), which drops the third and shows the second.
		if (mIdList.size() > 1)
			keepScreens(mIdList.size() - 1);
		else
			finish();
	}

	/** A child that finishes itself is dropped like a back press. */
	@Override
	public void finishFromChild(Activity child) {
		onBackPressed();
	}

	/** The back key goes to the group even when a view of the child holds the focus. */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() != KeyEvent.KEYCODE_BACK)
			return super.dispatchKeyEvent(event);
		// Acts only on key release, so one press goes back once; the down event is consumed as
		// well.
		if (event.getAction() == KeyEvent.ACTION_UP)
			onBackPressed();
		return true;
	}

	/**
	 * Destroys the screens above the first count ones and shows the last one left.
	 */
	private void keepScreens(int count) {
		LocalActivityManager manager = getLocalActivityManager();
		// Top screen first; finishing each one ends it for good.
		while (mIdList.size() > count)
			manager.destroyActivity(mIdList.remove(mIdList.size() - 1), true);
		String id = mIdList.get(count - 1);
		// Without FLAG_ACTIVITY_CLEAR_TOP the manager resumes the screen as it was instead of
		// creating it again.
		Intent intent = manager.getActivity(id).getIntent();
		intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_CLEAR_TOP);
		setContentView(manager.startActivity(id, intent).getDecorView());
	}
}
