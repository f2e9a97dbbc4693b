package sw.tytandroid.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shadows that replace Robolectric's fakes of the tab classes, so that the real TabHost,
 * TabActivity, ActivityGroup and LocalActivityManager code runs the app's tabs and their groups.
 */
public class HostShadows {

	/** Real TabHost. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/** Real TabSpec. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** An activity's parent is the real one its LocalActivityManager gave it. */
	@Implements(Activity.class)
	public static class RealParentActivity extends ShadowActivity {
		@Implementation
		@Override
		protected Activity getParent() {
			// Reads the framework's own field, which LocalActivityManager sets when it starts a
			// child, so a screen's parent is its group.
			return ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	/** Real ActivityGroup. */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealParentActivity {
	}

	/** Real TabActivity. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	/** No child activity is an SDK sandbox activity (else LocalActivityManager throws on SDK 35). */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
			isInAndroidSdk = false, minSdk = 34)
	public static class NoSdkSandbox {
		/**
		 * Only applied from SDK 34 up; below that the class is left alone.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// False for every intent keeps LocalActivityManager on its usual path for all
			// children.
			return false;
		}
	}
}
