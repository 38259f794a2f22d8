/*
 * Loads an image through LoadImageRequest from a file URL in a per-test temporary folder, then
 * checks the returned URL and bytes. A file that does not exist must end in the error callback
 * with no result.
 */
package com.alvatec.map.search.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alvatec.map.search.TestListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoadImageRequestTest {

	/**
	 * Gives each test a fresh folder, which is deleted afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static class Listener extends TestListener implements LoadImageListener {
		LoadImageInformation info;

		public void onLoadImage(LoadImageInformation information, LoadImageRequest request) {
			info = information;
			events.add("result");
		}
	}

	/**
	 * Returns only after idling the main looper, so the listener already holds every callback.
	 */
	private static Listener load(String url) {
		Listener l = new Listener();
		new LoadImageRequest(TestListener.context(), url, l).startRequest();
		ShadowLooper.idleMainLooper();
		return l;
	}

	@Test
	public void loadsTheImageBytesFromItsUrl() throws Exception {
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 };
		File file = folder.newFile("coupon.png");
		Files.write(file.toPath(), png);
		String url = file.toURI().toURL().toString();
		Listener l = load(url);
		assertEquals(Arrays.asList("start", "result", "complete"), l.events);
		assertEquals(url, l.info.getImage().getUrl());
		assertArrayEquals(png, l.info.getImage().getBytes());
	}

	@Test
	public void unreadableUrlReachesTheErrorCallback() throws Exception {
		// The file is never created, so reading this URL fails.
		Listener l = load(new File(folder.getRoot(), "missing.png").toURI().toURL().toString());
		// An error ends the request, and neither a result nor a complete event follows it.
		assertEquals(Arrays.asList("start", "error"), l.events);
		assertNull(l.info);
	}
}
