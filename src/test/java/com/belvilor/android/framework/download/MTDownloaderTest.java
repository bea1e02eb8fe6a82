/*
 * Runs MTDownloader against an in-process HTTP server on a free local port and checks the bytes
 * written, the Range headers received and the splitter rows left in the database. The /video.mp4
 * handler records each Range header and counts plain requests, so a test can pick which plain
 * request stalls after 100 KB. That stall is the window in which the resume test cancels a
 * download and checks its saved progress.
 */
package com.belvilor.android.framework.download;

import com.belvilor.android.framework.TestApplication;
import com.belvilor.android.framework.download.dod.MTDownloader;
import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.store.dao.MTDownloadSplitterDao;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.store.model.MTDownloadSplitter;
import com.belvilor.android.framework.utils.FileHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * MTDownloader fetches a file from a local server; a download cancelled midway keeps its progress
 * and the next download resumes it with a Range request; a file of 100 KB or less, or an error
 * answer, is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class MTDownloaderTest {

	private static final int SIZE = 300 * 1024;

	/**
	 * Filled from a fixed seed, so every run serves the same bytes and the downloaded file can be
	 * compared with them.
	 */
	private final byte[] content = new byte[SIZE];
	/**
	 * A concurrent list, because the server's handler threads add to it while the test thread
	 * reads it.
	 */
	private final List<String> ranges = new CopyOnWriteArrayList<String>();
	private final AtomicInteger plainRequests = new AtomicInteger();
	/** Which plain (not ranged) request pauses for 3 s after 100 KB; 0 for none. */
	private volatile int slowRequest;
	private HttpServer server;
	private ExecutorService executor;
	private String url;

	@Before
	public void setUp() throws Exception {
		new Random(7).nextBytes(content);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/video.mp4", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			OutputStream out = exchange.getResponseBody();
			try {
				if (range == null) {
					// Numbering starts at 1 for each test, since the counter is a fresh instance
					// field.
					int number = plainRequests.incrementAndGet();
					exchange.sendResponseHeaders(200, SIZE);
					if (number == slowRequest) {
						out.write(content, 0, 100 * 1024);
						out.flush();
						// Bytes flushed before the sleep reach the client, which gives it a part
						// to save as progress before the rest arrives.
						Thread.sleep(3000);
						out.write(content, 100 * 1024, SIZE - 100 * 1024);
					} else {
						out.write(content);
					}
				} else {
					ranges.add(range);
					// Parses "bytes=start-end"; for example "bytes=102400-307199" gives start
					// 102400 and end 307199.
					String[] bounds = range.substring("bytes=".length()).split("-");
					int start = Integer.parseInt(bounds[0]);
					// An end past the file is clamped to the last byte, 307199 for a 300 KB file.
					int end = Math.min(Integer.parseInt(bounds[1]), SIZE - 1);
					exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + SIZE);
					exchange.sendResponseHeaders(206, end - start + 1);
					out.write(content, start, end - start + 1);
				}
				out.close();
			} catch (Exception e) {
				exchange.close();
			}
		});
		server.createContext("/small.mp4", exchange -> {
			// Exactly 100 KB, the largest size the downloader refuses.
			exchange.sendResponseHeaders(200, 100 * 1024);
			exchange.getResponseBody().write(content, 0, 100 * 1024);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/video.mp4";
	}

	@After
	public void tearDown() {
		server.stop(0);
		executor.shutdownNow();
	}

	private static DownloadableVideo video(String wid) {
		DownloadableVideo video = new DownloadableVideo();
		video.wid = wid;
		return video;
	}

	private static File downloaded(String wid) {
		// Downloads are expected under the real downloads directory as the wid followed by ".0".
		return new File(FileHelper.getRealDownloadsDir() + wid + ".0");
	}

	@Test
	public void downloadsWholeFile() throws Exception {
		assertTrue(new MTDownloader(video("v1"), new VideoResolu()).download(url));
		assertArrayEquals(content, Files.readAllBytes(downloaded("v1").toPath()));
		assertTrue(ranges.isEmpty());
		MTDownloadSplitterDao dao = (MTDownloadSplitterDao) DaoManager.getInstance().getDao(MTDownloadSplitter.class);
		// A finished download leaves no splitter rows behind.
		assertTrue(dao.getData("v1").isEmpty());
	}

	@Test
	public void refusesASmallFileOrAnErrorAnswer() throws Exception {
		String base = url.replace("video.mp4", "");
		// No context matches missing.mp4, so the server answers it with an error status.
		for (String path : new String[] {"small.mp4", "missing.mp4"}) {
			DownloadableVideo video = video(path);
			assertFalse(new MTDownloader(video, new VideoResolu()).download(base + path));
			assertEquals(4, video.downloadStatus);
			assertFalse(downloaded(path).exists());
		}
		DownloadableVideo retried = video("missing.mp4");
		// A known size must not let the retry get past the error answer.
		retried.fileSize = SIZE; // a retry of a video whose size was read before
		assertFalse(new MTDownloader(retried, new VideoResolu()).download(base + "missing.mp4"));
		assertEquals(4, retried.downloadStatus);
	}

	@Test
	public void resumesAnInterruptedDownload() throws Exception {
		slowRequest = 2; // request 1 asks for the size, request 2 carries the data
		final MTDownloader first = new MTDownloader(video("v2"), new VideoResolu());
		final boolean[] result = {true};
		// download blocks until it ends, so it runs on its own thread while this thread waits for
		// progress and cancels.
		Thread thread = new Thread(() -> result[0] = first.download(url));
		thread.start();
		MTDownloadSplitterDao dao = (MTDownloadSplitterDao) DaoManager.getInstance().getDao(MTDownloadSplitter.class);
		long end = System.currentTimeMillis() + 10000;
		while (dao.getData("v2").isEmpty() || dao.getData("v2").get(0).downloadLength == 0) {
			assertTrue("no progress saved", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
		first.cancel();
		thread.join(10000);
		assertFalse(result[0]);
		assertFalse(downloaded("v2").exists());
		List<MTDownloadSplitter> saved = dao.getData("v2");
		assertEquals(1, saved.size());
		long done = saved.get(0).downloadLength;
		// The server stalled after 100 KB = 102400 bytes, so that is the length saved when the
		// cancel came.
		assertEquals(100 * 1024, done);

		assertTrue(new MTDownloader(video("v2"), new VideoResolu()).download(url));
		assertEquals(1, ranges.size());
		// The resume asks for the rest from the saved length, "bytes=102400-307199".
		assertEquals("bytes=" + done + "-" + (SIZE - 1), ranges.get(0));
		assertArrayEquals(content, Files.readAllBytes(downloaded("v2").toPath()));
		assertTrue(dao.getData("v2").isEmpty());
	}
}
