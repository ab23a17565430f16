/*
 * Checks the media helpers without any activity. Duration marks are read through
 * MediaMetadataRetriever, and time labels and percentages come from TimeFormatter. The video list
 * is built from a cursor and sorted newest first, and the cursor is closed afterwards.
 */
package com.ralmeria.popupvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void durationMarksPadMinutesAndSecondsAndFallBackWhenTheDurationIsMissingOrBad() {
		// 610000 ms is 10 min 10 s. A missing or empty duration gives "00:00", while a value that
		// is not whole milliseconds gives "?:??".
		assertEquals("10:10", mark("a.mp4", "610000"));
		assertEquals("00:00", mark("b.mp4", null));
		assertEquals("00:00", mark("c.mp4", ""));
		assertEquals("?:??", mark("d.mp4", "12.5"));
	}

	@Test
	public void timeLabelsLeaveMinutesUnpaddedAndPercentagesWorkInWholeSeconds() {
		TimeFormatter formatter = new TimeFormatter();
		// 59999 ms truncates to 59 s, and the minute is not padded.
		assertEquals("0:59", formatter.formatDuration(59999));
		// Both values drop to whole seconds first: 30 of 61 is 49.18 percent, truncated to 49. A
		// zero total gives 0 instead of dividing by zero.
		assertEquals(49, formatter.computePercent(30500, 61000));
		assertEquals(0, formatter.computePercent(0, 0));
		// 61500 ms drops to 61 s. Half of that truncates to 30 s, which is returned as 30000 ms.
		assertEquals(30000, formatter.applyPercent(50, 61500));
	}

	@Test
	public void videosAreDatedByTheirFileAndSortNewestFirstWithUnreadableFilesLast() throws Exception {
		File older = dir.newFile("older.mp4");
		older.setLastModified(1000);
		File newer = dir.newFile("newer.mp4");
		newer.setLastModified(2000);
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "_data" });
		// gone.mp4 is never created, so it has no modification time and sorts after both real
		// files.
		cursor.addRow(new Object[] { 1, new File(dir.getRoot(), "gone.mp4").getPath() });
		cursor.addRow(new Object[] { 2, older.getPath() });
		cursor.addRow(new Object[] { 3, newer.getPath() });

		List<MediaItem> videos = MediaUtils.loadMediaList(cursor, MediaType.VIDEO);
		Collections.sort(videos);
		List<String> names = new ArrayList<>();
		for (MediaItem video : videos) {
			names.add(new File(video.getPath()).getName() + " " + video.id + " " + video.getType());
		}
		assertEquals("[newer.mp4 3 VIDEO, older.mp4 2 VIDEO, gone.mp4 1 VIDEO]", names.toString());
		// loadMediaList closes the cursor it was given, and it does so even when the cursor has no
		// rows.
		assertTrue(cursor.isClosed());

		MatrixCursor empty = new MatrixCursor(new String[] { "_id", "_data" });
		assertTrue(MediaUtils.loadMediaList(empty, MediaType.VIDEO).isEmpty());
		assertTrue(empty.isClosed());
	}

	private static String mark(String path, String millis) {
		// A null duration registers nothing, so the retriever has no duration key for that path.
		if (millis != null) {
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
		}
		return MediaUtils.getDurationMark(path, new MediaMetadataRetriever());
	}
}
