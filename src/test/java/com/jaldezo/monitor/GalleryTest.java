/*
 * Robolectric tests that drive the gallery grid, the paging viewer and the local video player
 * through their views, against real files in MonitorApp.LOCAL_MEDIA_PATH. Before each test two
 * small pictures and one .mp4 file are written with chosen modification times; background scanning
 * and decoding are awaited with waitFor, which idles the main looper so posted callbacks run. Each
 * test checks displayed state and started intents, and the deletion tests also check the files on
 * disk.
 */
package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.activity.LocalVideoPlayActivity;
import com.jaldezo.monitor.activity.ViewPagerActivity;
import com.tonicartos.widget.langtao.GridItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import uk.co.senab.photoview.PhotoView;

/** Pictures are decoded for real, as on a phone: native graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
	private File old, pic, video;

	@Before
	public void files() throws Exception {
		old = picture("old.jpg", Bitmap.CompressFormat.JPEG);
		// Three days back puts this file on an earlier date than the other two.
		old.setLastModified(System.currentTimeMillis() - 3 * 86400000L);
		pic = picture("CAPTURE-1.png", Bitmap.CompressFormat.PNG);
		pic.setLastModified(System.currentTimeMillis() - 2000);
		video = new File(MonitorApp.LOCAL_MEDIA_PATH, "RECORD-1.mp4");
		FileOutputStream out = new FileOutputStream(video);
		// The .mp4 holds 64 zero bytes and, as the newest file, is expected first in the grid.
		out.write(new byte[64]);
		out.close();
	}

	private static File picture(String name, Bitmap.CompressFormat format) throws Exception {
		File f = new File(MonitorApp.LOCAL_MEDIA_PATH, name);
		FileOutputStream out = new FileOutputStream(f);
		// The 40x30 size is what showsThePicture looks for to tell a decoded file from the
		// placeholder.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(format, 90, out);
		out.close();
		return f;
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 300 rounds with 10 ms sleeps, about three seconds, each running queued main-thread
		// work such as posted scan and load callbacks; the final assert fails the test if the
		// condition never held.
		for (int i = 0; i < 300 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}

	/** The saved 40x30 picture is drawn, not the placeholder. */
	private static boolean showsThePicture(ImageView view) {
		if (!(view.getDrawable() instanceof BitmapDrawable)) return false;
		Bitmap drawn = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// In the grid the 100 dp target is larger than 40x30, so the picture decodes at full size
		// and keeps these dimensions.
		return drawn.getWidth() == 40 && drawn.getHeight() == 30;
	}

	private static GridView grid(MainActivity activity) throws Exception {
		final GridView grid = (GridView) activity.findViewById(R.id.asset_grid);
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 3);
		return grid;
	}

	@Test
	public void gridShowsTheFilesByDateNewestFirstAndOpensTheViewer() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("pos", 5)).setup().get();
		GridView grid = grid(activity);
		// Newest first: the video, then the picture from two seconds ago, then the three-day-old
		// file.
		assertEquals(video.getPath(), ((GridItem) grid.getAdapter().getItem(0)).getPath());
		assertEquals(pic.getPath(), ((GridItem) grid.getAdapter().getItem(1)).getPath());
		assertEquals(old.getPath(), ((GridItem) grid.getAdapter().getItem(2)).getPath());
		// The video and the recent picture share a date, so only the first cell of each date shows
		// its header.
		int[] headers = { View.VISIBLE, View.INVISIBLE, View.VISIBLE };
		for (int i = 0; i < 3; i++) {
			assertEquals(headers[i], grid.getChildAt(i).findViewById(R.id.header).getVisibility());
		}
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.grid_item_play).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.grid_item_play).getVisibility());
		// The video tile is not checked for a thumbnail; the two picture tiles must each end up
		// with the decoded 40x30 bitmap.
		for (int i = 1; i < 3; i++) {
			final ImageView tile = (ImageView) grid.getChildAt(i).findViewById(R.id.grid_item);
			waitFor(() -> showsThePicture(tile));
		}

		// Clicking outside edit mode opens the viewer at the clicked position with the whole list.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewPagerActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("position", -1));
		assertEquals(3, ((ArrayList<?>) open.getSerializableExtra("list")).size());
	}

	@Test
	public void editModeSelectsSharesAndDeletes() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("pos", 5)).setup().get();
		GridView grid = grid(activity);
		View edit = activity.getActionBar().getCustomView().findViewById(R.id.action_right_bto);
		// The action bar's right button switches edit mode on, which reveals the toolbar.
		edit.performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.image_view_toolbar_layout).getVisibility());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// Runs pending main-thread work so the selection overlays are current before they are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.grid_item_select).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.grid_item_select).getVisibility());

		activity.findViewById(R.id.image_view_share_btn).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		assertEquals("*/*", share.getType());
		ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The shared URIs follow grid order: the video at index 0, then the picture.
		assertEquals(Uri.fromFile(video), uris.get(0));
		assertEquals(Uri.fromFile(pic), uris.get(1));

		activity.findViewById(R.id.image_view_delete_btn).performClick();
		// Clicking the dialog's content view confirms the deletion.
		ShadowDialog.getLatestDialog().findViewById(R.id.content).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(video.exists() || pic.exists());
		// Only the three-day-old file stays in the grid.
		assertEquals(1, grid.getAdapter().getCount());

		// A second click on the edit button leaves edit mode and hides the toolbar again.
		edit.performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.image_view_toolbar_layout).getVisibility());
	}

	@Test
	public void viewerZoomsSwipesPlaysSharesAndDeletes() throws Exception {
		ArrayList<GridItem> list = new ArrayList<GridItem>();
		list.add(new GridItem(pic.getPath(), "d"));
		list.add(new GridItem(video.getPath(), "d"));
		ViewPagerActivity activity = Robolectric.buildActivity(ViewPagerActivity.class,
				new Intent().putExtra("list", list).putExtra("position", 0)).setup().get();
		TextView title = (TextView) activity.findViewById(R.id.image_view_title);
		// The title shows the one-based page number over the page count.
		assertEquals("1/2", title.getText().toString());
		final PhotoView photo = (PhotoView) activity.findViewById(R.id.view_pager).findViewWithTag(pic.getPath());
		waitFor(() -> showsThePicture(photo));
		// Picture pages allow zooming; the video page's PhotoView below does not.
		assertTrue(photo.canZoom());

		((android.support.v4.view.ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2/2", title.getText().toString());
		// On the video page, the view tagged with the video path sits in a container whose first
		// child is the PhotoView and whose second child starts playback.
		View page = (View) activity.findViewById(R.id.view_pager).findViewWithTag(video.getPath()).getParent();
		assertFalse(((PhotoView) ((ViewGroup) page).getChildAt(0)).canZoom());
		((ViewGroup) page).getChildAt(1).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(LocalVideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(video.getPath(), play.getStringExtra("path"));

		activity.findViewById(R.id.image_view_share_btn).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Sharing in the viewer sends only the current page's file.
		assertEquals(Uri.fromFile(video), share.getParcelableExtra(Intent.EXTRA_STREAM));

		activity.findViewById(R.id.image_view_delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.content).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(video.exists());
		assertTrue(pic.exists());
		// After the video is deleted the pager holds just the picture, so the title becomes 1/1.
		assertEquals("1/1", title.getText().toString());

		// the last one deleted, share and delete have nothing to act on
		activity.findViewById(R.id.image_view_delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.content).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pic.exists());
		activity.findViewById(R.id.image_view_share_btn).performClick();
		activity.findViewById(R.id.image_view_delete_btn).performClick();
		// getNextStartedActivity gives null because no intent was started after the last one was
		// taken.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void playerPlaysPausesMutesGoesFullScreenAndCaptures() throws Exception {
		ActivityController<LocalVideoPlayActivity> screen = Robolectric.buildActivity(LocalVideoPlayActivity.class,
				new Intent().putExtra("path", video.getPath())).setup();
		LocalVideoPlayActivity activity = screen.get();
		VideoView videoView = (VideoView) activity.findViewById(R.id.video_view);
		ShadowVideoView player = shadowOf(videoView);
		assertEquals(video.getPath(), player.getVideoURIString());
		// The test supplies the 10 s duration and fires onPrepared itself; the activity's prepared
		// listener is what starts playback.
		player.setDuration(10000);
		player.getOnPreparedListener().onPrepared(null);
		CheckBox playPause = (CheckBox) activity.findViewById(R.id.localplay_play_pause_btn);
		assertTrue(videoView.isPlaying() && playPause.isChecked());
		assertEquals(View.GONE, activity.findViewById(R.id.localplay_startplaybtn).getVisibility());
		videoView.seekTo(2500);
		// Idling 60 ms of looper time lets the periodic progress update run; 2500 of 10000 ms on a
		// 0 to 100 scale is 25.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		SeekBar bar = (SeekBar) activity.findViewById(R.id.localplay_progress_seekbar);
		assertEquals(25, bar.getProgress());

		// The frame is registered at 2,500,000 microseconds, the 2500 ms position in the unit
		// getFrameAtTime uses, so the capture click can save it as one VIDEO_CAPTURE- file.
		ShadowMediaMetadataRetriever.addFrame(activity, Uri.fromFile(video), 2500000L,
				Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		activity.findViewById(R.id.localplay_capture_btn).performClick();
		assertEquals(1, new File(MonitorApp.LOCAL_MEDIA_PATH).list((d, n) -> n.startsWith("VIDEO_CAPTURE-")).length);

		// Pausing unchecks the toggle and brings back the large start button.
		playPause.performClick();
		assertFalse(videoView.isPlaying() || playPause.isChecked());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.localplay_startplaybtn).getVisibility());

		// The sound button mutes the music stream; playback is then resumed so the activity is
		// left while playing and muted.
		activity.findViewById(R.id.localplay_sound_btn).performClick();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		playPause.performClick();

		// Tapping the video hides the player's toolbar.
		videoView.performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.localplay_toolbar_layout).getVisibility());
		activity.findViewById(R.id.localplay_back_btn).performClick();
		assertTrue(activity.isFinishing());
		// left while playing and muted: the sound comes back and the progress polling ends
		screen.pause().stop().destroy();
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		// The bar stays at 25 even though the position has moved to 5000 ms.
		videoView.seekTo(5000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		assertEquals(25, bar.getProgress());
	}
}
