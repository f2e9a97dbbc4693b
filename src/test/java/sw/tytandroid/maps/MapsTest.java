package sw.tytandroid.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sw.tytandroid.Activities.CoastDetailsActivity;
import sw.tytandroid.Activities.CoastListActivity;
import sw.tytandroid.Activities.MapDetailsActivity;
import sw.tytandroid.Activities.MapsActivity;
import sw.tytandroid.R;
import sw.tytandroid.host.AppTestRunner;
import sw.tytandroid.host.Ui;
import sw.tytandroid.smartImage.SmartImageView;

/** The maps tab: regions and their frames by type, the coasts and theirs. */
@RunWith(AppTestRunner.class)
public class MapsTest {

	/** Frames the service gives each map or coast (WeatherService.frames). */
	private static final int FRAMES = 6;

	@Test
	public void regionPlaysItsFramesWithOnlyItsTypes() {
		MapsActivity maps = mapsList(Ui.openTab(1));
		ListView list = maps.findViewById(R.id.mapTypeList);
		// maps.txt's regions in its order, then the coasts row.
		assertEquals(List.of("España", "Península", "Baleares", "Canarias", "Ver costas"), rows(list));

		MapDetailsActivity region = open(maps, list, 0, MapDetailsActivity.class);
		assertEquals("España", text(region, R.id.mapTitleTv));
		waitForFrames(region, "lluvia");
		SeekBar seek = region.findViewById(R.id.prgressMapBar);
		// Progress runs 0 to 5, one value for each of the 6 frames.
		assertEquals(FRAMES - 1, seek.getMax());
		// Map frames are 3 hours apart.
		String first = label(seek, 0);
		// Frame 2 is 2 × 3 = 6 hours after frame 0; hourPlus wraps past midnight, so 21:00 gives
		// 03:00.
		assertTrue(label(seek, 2).endsWith(hourPlus(first, 6)));
		// It plays once loaded: the button pauses, then plays again.
		View play = region.findViewById(R.id.playBtn);
		play.performClick();
		// It was playing, so the first tap pauses it and the button shows play.
		assertEquals(R.drawable.play_btn, imageRes(play));
		play.performClick();
		assertEquals(R.drawable.pause, imageRes(play));
		play.performClick();

		// Baleares has clouds and satellite only.
		MapDetailsActivity baleares = open(maps, list, 2, MapDetailsActivity.class);
		int[] toggles = { R.id.rainToggleButton, R.id.cloudToggleButton, R.id.pressureToggleButton,
				R.id.satelliteToggleButton, R.id.tempToggleButton };
		// Visibility expected for each toggle, in the same order as toggles.
		boolean[] shown = { false, true, false, true, false };
		for (int i = 0; i < toggles.length; i++)
			assertEquals(shown[i], baleares.findViewById(toggles[i]).getVisibility() == View.VISIBLE);
		// It opens on rain, which it lacks: no frames until one of its types is picked.
		Ui.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// An empty container means no frames.
		assertEquals(0, ((ViewGroup) baleares.findViewById(R.id.imageContainer)).getChildCount());
		// Play has nothing to play yet.
		baleares.findViewById(R.id.playBtn).performClick();
		baleares.findViewById(R.id.satelliteToggleButton).performClick();
		waitForFrames(baleares, "satelite");
		// Play now has frames to run.
		baleares.findViewById(R.id.playBtn).performClick();
	}

	@Test
	public void coastShowsWavesThenWind() {
		TabActivity tabs = Ui.openTab(1);
		ListView list = mapsList(tabs).findViewById(R.id.mapTypeList);
		// Position 4 is "Ver costas", after the four regions.
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
		CoastListActivity coasts = (CoastListActivity) Ui.currentScreen(tabs);
		ListView coastList = coasts.findViewById(R.id.coastsList);
		Ui.waitFor(() -> coastList.getAdapter() != null);
		assertEquals(List.of("Cantábrico", "Mediterráneo", "Baleares", "Canarias"), rows(coastList));

		CoastDetailsActivity coast = open(coasts, coastList, 3, CoastDetailsActivity.class);
		assertEquals("Canarias", text(coast, R.id.coasTitleTv));
		waitForFrames(coast, "olas");
		SeekBar seek = coast.findViewById(R.id.seekBar);
		// Coast frames are 6 hours apart.
		String first = label(seek, 0);
		// Frame 1 is one step, 6 hours, after frame 0.
		assertTrue(label(seek, 1).endsWith(hourPlus(first, 6)));
		ToggleButton wind = coast.findViewById(R.id.windToggleButton);
		wind.performClick();
		assertTrue(wind.isChecked());
		waitForFrames(coast, "viento");
		coast.findViewById(R.id.tempToggleButton).performClick();
		waitForFrames(coast, "temperatura-del-agua");
		coast.findViewById(R.id.playBtn).performClick();
	}

	/** The failure message shows only when a frame fails to load, as SmartImageView reports it. */
	@Test
	public void imageFailureMessageOnlyForAFailedFrame() {
		MapsActivity maps = mapsList(Ui.openTab(1));
		ListView list = maps.findViewById(R.id.mapTypeList);
		failOneFrame(open(maps, list, 1, MapDetailsActivity.class), "lluvia");
		// Built on its own with the extras the coast list would pass.
		failOneFrame(Robolectric.buildActivity(CoastDetailsActivity.class, new Intent()
				.putExtra("regionCode", "cantabrico").putExtra("regionName", "Cantábrico")).setup().get(), "olas");
	}

	/**
	 * Each screen keeps one player thread across types and a pause, and none once left; frames come back on resume,
	 * and an answer that comes while paused is kept.
	 */
	@Test
	public void onePlayerThreadAndFramesBackAfterPause() {
		MapsActivity maps = mapsList(Ui.openTab(1));
		ListView list = maps.findViewById(R.id.mapTypeList);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		switchPauseLeave(Robolectric.buildActivity(MapDetailsActivity.class, shadowOf(maps).getNextStartedActivity()),
				"lluvia", R.id.cloudToggleButton, "nubes");
		switchPauseLeave(Robolectric.buildActivity(CoastDetailsActivity.class, new Intent()
				.putExtra("regionCode", "cantabrico").putExtra("regionName", "Cantábrico")),
				"olas", R.id.windToggleButton, "viento");
	}

	/** With the service out of reach the screens stay usable: no crash, no dialog left up. */
	@Test
	public void unreachableServiceLeavesScreensUsable() throws IOException {
		TabActivity tabs = Ui.openTab(1);
		ListView list = mapsList(tabs).findViewById(R.id.mapTypeList);
		Intent cantabrico = new Intent().putExtra("regionCode", "cantabrico").putExtra("regionName", "Cantábrico");
		CoastDetailsActivity coast = Robolectric.buildActivity(CoastDetailsActivity.class, cantabrico).setup().get();
		waitForFrames(coast, "olas");
		// The app's hosts are pointed at a closed port: every call fails from here on.
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 yields a free port; closing it leaves nothing listening there.
		ServerSocket free = new ServerSocket(0);
		free.close();
		System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
		try {
			list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
			ListView coastList = Ui.currentScreen(tabs).findViewById(R.id.coastsList);
			// Answers come in order: once wind's failure is in, so is the coast list's.
			coast.findViewById(R.id.windToggleButton).performClick();
			Ui.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			// The failed coast list answer leaves the list without an adapter.
			assertNull(coastList.getAdapter());
			// The seek bar, still set for the waves' frames, moves over an empty strip.
			((SeekBar) coast.findViewById(R.id.seekBar)).setProgress(2);

			// A coast whose first answer fails: a type and play can still be tapped.
			CoastDetailsActivity failed = Robolectric.buildActivity(CoastDetailsActivity.class, cantabrico).setup().get();
			Ui.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			failed.findViewById(R.id.windToggleButton).performClick();
			Ui.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			failed.findViewById(R.id.playBtn).performClick();
			// Still no frames after play.
			assertEquals(0, ((ViewGroup) failed.findViewById(R.id.imageContainer)).getChildCount());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void noConnectionShowsMessage() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		MapsActivity maps = (MapsActivity) Ui.currentScreen(Ui.openTab(1));
		assertEquals(View.VISIBLE, maps.findViewById(R.id.no_connection_msg).getVisibility());
		assertEquals(View.GONE, maps.findViewById(R.id.mapTypeList).getVisibility());
	}

	private static void failOneFrame(Activity screen, String image) {
		// Every frame must be loaded before one is pointed elsewhere, or an unfinished load could
		// still be in flight.
		waitForFrames(screen, image);
		// One frame pointed at an image the service doesn't have (404).
		((SmartImageView) ((ViewGroup) screen.findViewById(R.id.imageContainer)).getChildAt(1))
				.setImageUrl("http://maps-api.example/img/missing.png");
		View fail = screen.findViewById(R.id.imageFail);
		// The message appears only once the 404 is reported.
		Ui.waitFor(() -> fail.getVisibility() == View.VISIBLE);
		screen.findViewById(R.id.playBtn).performClick();
	}

	private static void switchPauseLeave(ActivityController<? extends Activity> screen, String image, int toggle,
			String next) {
		// Threads already alive are left out, so only this screen's player is counted.
		Set<Thread> before = players();
		// The screen's request is held until it has paused: its answer comes then, and still fills the strip.
		List<Runnable> held = new ArrayList<Runnable>();
		// Queued tasks are held, not run, so the first request stays pending through setup and
		// pause.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		Activity a = screen.setup().pause().get();
		// Later tasks run normally again.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The held request runs only after the screen has paused.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(held.get(0));
		ViewGroup frames = a.findViewById(R.id.imageContainer);
		// The answer that came while paused still fills the strip.
		Ui.waitFor(() -> frames.getChildCount() == FRAMES);
		screen.resume();
		waitForFrames(a, image);
		a.findViewById(toggle).performClick();
		waitForFrames(a, next);
		// Switching type reuses the one player thread.
		assertEquals(1, newPlayers(before));
		screen.pause().resume();
		waitForFrames(a, next);
		assertEquals(1, newPlayers(before));
		screen.pause().stop().destroy();
		// Destroying the screen ends its player thread.
		assertEquals(0, newPlayers(before));
	}

	/** The live threads that play frames. */
	private static Set<Thread> players() {
		Set<Thread> players = new HashSet<Thread>();
		// Threads are matched by the exact name "play" and must still be alive.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("play") && t.isAlive())
				players.add(t);
		return players;
	}

	private static int newPlayers(Set<Thread> before) {
		Set<Thread> now = players();
		now.removeAll(before);
		return now.size();
	}

	private static MapsActivity mapsList(TabActivity tabs) {
		MapsActivity maps = (MapsActivity) Ui.currentScreen(tabs);
		ListView list = maps.findViewById(R.id.mapTypeList);
		Ui.waitFor(() -> list.getAdapter() != null);
		return maps;
	}

	/** Taps a row that opens a screen with plain startActivity, and builds that screen. */
	private static <T extends Activity> T open(Activity from, ListView list, int pos, Class<T> cls) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		// Each call takes the next started intent off the queue.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// The screen is built standalone, outside the tab group.
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Waits until every frame shows the service's image, then checks the failure message is hidden. */
	private static void waitForFrames(Activity screen, String image) {
		// The image's first pixel tells which type a frame shows.
		int color = BitmapFactory.decodeStream(MapsTest.class.getResourceAsStream("/weatherdata/img/" + image + ".png"))
				.getPixel(0, 0);
		ViewGroup frames = screen.findViewById(R.id.imageContainer);
		Ui.waitFor(() -> {
			for (int i = 0; i < frames.getChildCount(); i++) {
				BitmapDrawable d = (BitmapDrawable) ((ImageView) frames.getChildAt(i)).getDrawable();
				// A null drawable means that frame has not loaded yet.
				if (d == null || d.getBitmap().getPixel(0, 0) != color)
					return false;
			}
			// The count is checked last, so an empty container never passes.
			return frames.getChildCount() == FRAMES;
		});
		assertEquals(View.GONE, screen.findViewById(R.id.imageFail).getVisibility());
	}

	private static List<String> rows(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView t = row.findViewById(R.id.mapTypeTv);
			titles.add((t != null ? t : (TextView) row.findViewById(R.id.coasTitleTv)).getText().toString());
		}
		return titles;
	}

	/** A frame's label, as the seek bar moved onto it shows it (the playing thread moves it too). */
	private static String label(SeekBar seek, int frame) {
		// It moves to another value first, since setting the current value again would not notify
		// the listener.
		seek.setProgress(frame == 0 ? 1 : 0);
		seek.setProgress(frame);
		return text((Activity) seek.getContext(), R.id.dateTv);
	}

	/** The hour of a "Día HH:mm" label plus hours, as "HH:00". */
	private static String hourPlus(String label, int hours) {
		// The last five characters are "HH:mm"; "Lunes 21:00" gives 21, and 21 + 6 wraps to
		// "03:00".
		int h = Integer.parseInt(label.substring(label.length() - 5, label.length() - 3));
		return String.format("%02d:00", (h + hours) % 24);
	}

	private static int imageRes(View v) {
		// Tells which drawable the button shows by the resource it was made from.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
