/*
 * Robolectric tests that run HttpManager, DataProcessor, the image and PDF caches, file helpers
 * and ScreenManager against the server AppTestSupport provides. Requests finish on other threads,
 * so each test passes a Calls recorder as the listener, polls with AppTestSupport.waitFor until a
 * callback arrives, then checks the recorded type, position, object and refKey and what landed in
 * the cache directories. The image test stops the shared server and restarts it in a finally block
 * on the port in Const.getImageUrl(), so later tests still reach it.
 */
package com.taltevel.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.artifex.mupdflib.MuPDFCore;
import com.gardato.msme.AppTestSupport;
import com.gardato.msme.ImageViewActivity;
import com.gardato.msme.R;
import com.gardato.msme.data.mo.MoMagazineTocCategoryList;
import com.gardato.msme.data.mo.MoParam;
import com.taltevel.frame.data.DataProcessor;
import com.taltevel.frame.data.ImageCache;
import com.taltevel.frame.data.PdfCache;
import com.taltevel.frame.data.mo.EnumConstant;
import com.taltevel.frame.data.net.CallbackListener;
import com.taltevel.frame.manager.Const;
import com.taltevel.frame.manager.HttpManager;
import com.taltevel.frame.manager.ScreenManager;
import com.taltevel.frame.ui.widget.TaltevelImageView;
import com.taltevel.frame.ui.widget.TouchTaltevelPageImageView;
import com.taltevel.frame.util.FileUtils;
import com.taltevel.frame.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import magazineserver.MagazineServer;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The framework requests the screens rely on, run through the real code against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

	/**
	 * The server's data folder; downloaded bytes are compared with the files here.
	 */
	private static final String DATA = "stubs/server/data/";

	private Context context;

	@Before
	public void setUp() throws Exception {
		// Obtains the shared server before each test; the image test uses the same call to stop
		// and restart it.
		AppTestSupport.server();
		context = RuntimeEnvironment.getApplication();
	}

	/** Records every callback as {type, position, obj, refKey}. */
	static class Calls implements CallbackListener {
		/**
		 * A CopyOnWriteArrayList, because callbacks are added from worker threads while the test
		 * thread polls the list.
		 */
		final List<Object[]> list = new CopyOnWriteArrayList<Object[]>();

		@Override
		public boolean callback(String type, int position, Object obj, boolean bolTimeout, String refKey) {
			list.add(new Object[] { type, position, obj, refKey });
			return false;
		}

		Object[] first() {
			// Throws if no callback has arrived yet, so call it only after waitFor.
			return list.get(0);
		}
	}

	@Test
	public void requestPdfSavesTheIssueUnderItsKeyWithProgress() throws Exception {
		final List<Integer> progress = new CopyOnWriteArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only messages with what 7 are recorded; their arg1 is the progress value, which
				// the test expects to reach 100.
				if (msg.what == 7) {
					progress.add(msg.arg1);
				}
			}
		};
		final Calls calls = new Calls();
		// Position 2 and type "pdf" come back unchanged in the callback; the last argument "101"
		// becomes the saved name 101.pdf.
		HttpManager.requestPdf(context, handler, "101/issue.pdf", 2, "pdf", calls, "101");
		// Waits for both the callback and the final progress of 100, since the two arrive on
		// different paths.
		AppTestSupport.waitFor(() -> calls.list.size() > 0 && progress.contains(100));

		File saved = new File(PdfCache.getCacheDirectory(context), "101.pdf");
		// The callback's object is the absolute path of the saved file.
		assertEquals(saved.getAbsolutePath(), calls.first()[2]);
		assertEquals("pdf", calls.first()[0]);
		assertEquals(2, calls.first()[1]);
		assertArrayEquals(Files.readAllBytes(Paths.get(DATA + "101/issue.pdf")), Files.readAllBytes(saved.toPath()));
		assertEquals(100, (int) progress.get(progress.size() - 1));

		// The server's error page for a missing issue is not saved as one.
		final Calls missing = new Calls();
		// Key 199 with a missing path: the callback gets a null object and no 199.pdf is written.
		HttpManager.requestPdf(context, handler, "101/missing.pdf", 3, "pdf", missing, "199");
		AppTestSupport.waitFor(() -> missing.list.size() > 0);
		assertNull(missing.first()[2]);
		assertFalse(new File(PdfCache.getCacheDirectory(context), "199.pdf").exists());
	}

	@Test
	public void imageFetchedOnceIsShownFromTheCacheWhenTheServerIsDown() throws Exception {
		String url = Const.getImageUrl() + "/fileFeed.action?service=magazineService&action=viewFile&type=JPG&path=101/cover.jpg";
		final TaltevelImageView first = new TaltevelImageView(context);
		first.setImageUrl(url);
		AppTestSupport.waitFor(() -> first.getDrawable() != null);
		// The image is cached under the key that ImageCache derives from the full URL.
		File cached = new File(ImageCache.getCacheDirectory(context), ImageCache.getCacheKeyForUrl(url));
		assertArrayEquals(Files.readAllBytes(Paths.get(DATA + "101/cover.jpg")), Files.readAllBytes(cached.toPath()));

		MagazineServer server = AppTestSupport.server();
		// With the server stopped, the second view can only get its drawable from the cache.
		server.stop();
		try {
			final TaltevelImageView second = new TaltevelImageView(context);
			second.setImageUrl(url);
			AppTestSupport.waitFor(() -> second.getDrawable() != null);
		} finally {
			// Restarts on the same port in finally, even if the wait fails.
			server.start(URI.create(Const.getImageUrl()).getPort());
		}
	}

	@Test
	public void errorPagesAndImagesCutOffMidwayStayOutOfTheCache() throws Exception {
		String missing = Const.getImageUrl() + "/fileFeed.action?service=magazineService&action=viewFile&type=JPG&path=101/missing.jpg";
		// A missing path gets the server's error reply, which must not be cached as an image.
		assertImageNotFetched(missing);

		// A reply that promises 1000 bytes and ends after 10.
		try (ServerSocket cutting = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// A one-shot server on any free loopback port (port 0, backlog 1) that accepts a
			// single connection.
			new Thread(() -> {
				try (Socket socket = cutting.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					// Reads the request headers up to the blank line before replying.
					while (!request.readLine().isEmpty()) {
					}
					// Promises 1000 bytes but sends 10; the socket then closes when
					// try-with-resources ends, cutting off the body.
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n0123456789".getBytes());
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}).start();
			assertImageNotFetched("http://127.0.0.1:" + cutting.getLocalPort() + "/cut.jpg");
		}
	}

	private void assertImageNotFetched(String url) throws Exception {
		final Calls calls = new Calls();
		// imageProc must report a null object and leave no file under the URL's cache key.
		DataProcessor.getInstance().imageProc(context, url, "jpg", "image", calls, 0);
		AppTestSupport.waitFor(() -> calls.list.size() > 0);
		assertNull(calls.first()[2]);
		assertFalse(new File(ImageCache.getCacheDirectory(context), ImageCache.getCacheKeyForUrl(url)).exists());
	}

	@Test
	public void fileHelpersReportNoNetworkAndAFailedSave() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, downloadFile returns -2 without trying a request.
		shadowOf(cm).setActiveNetworkInfo(null);
		// The result is compared as a double with zero tolerance.
		assertEquals(-2, Utils.downloadFile(context, 5, "frame.png"), 0);

		// A file where the folder should be: the picture cannot be saved, and the caller hears so.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "blocked").createNewFile());
		// A 4 x 4 bitmap is enough; the save fails on the path, not on the content.
		Bitmap page = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// The "/blocked/" folder is taken under external storage, where a plain file with that
		// name already exists, so saveBitmapFile must throw IOException.
		assertThrows(IOException.class, () -> FileUtils.saveBitmapFile(page, "/blocked/", "page.jpg"));
	}

	@Test
	public void reqGetHandsTheServersJsonToTheListener() throws Exception {
		final Calls calls = new Calls();
		// A bare GET to the request URL; reqGet passes the parsed reply to the listener.
		DataProcessor.getInstance().reqGet(context, Const.getRequestServerUrl(), "get", calls);
		AppTestSupport.waitFor(() -> calls.list.size() > 0);

		assertEquals("get", calls.first()[0]);
		Object reply = calls.first()[2];
		assertTrue("listener got " + reply, reply instanceof JSONObject);
		// A GET carries no service message, so the server replies with an Error bean.
		JSONObject error = ((JSONObject) reply).getJSONArray("parameters").getJSONObject(0);
		// The Error bean is the first element of the reply's "parameters" array.
		assertEquals("Error", error.getString("clazz"));
		assertEquals("Bad request", error.getString("title"));
	}

	@Test
	public void pdfExtractWritesAJpegPreviewOfThePage() throws Exception {
		File pdf = new File(context.getCacheDir(), "101.pdf");
		// A fresh copy of issue 101's PDF in the app cache, opened below by a MuPDFCore.
		Files.copy(Paths.get(DATA + "101/issue.pdf"), pdf.toPath());
		MuPDFCore core = new MuPDFCore(context, pdf.getAbsolutePath());
		final Calls calls = new Calls();
		// Renders page 1 with type "page" and refKey "101" using the given core.
		DataProcessor.getInstance().pdfExtract(context, pdf.getAbsolutePath(), 1, "page", calls, "101", core);

		// OK comes once the whole JPEG is written (it ends with EOI).
		AppTestSupport.waitFor(() -> calls.list.size() > 0);
		// The preview is written next to the PDF, at its path with the page number appended:
		// ".../101.pdf1".
		assertTrue(isJpeg(new File(pdf.getAbsolutePath() + 1)));
		assertEquals(EnumConstant.MessageCode.OK, calls.first()[2]);
		assertEquals(1, calls.first()[1]);
		assertEquals("101", calls.first()[3]);
	}

	private static boolean isJpeg(File file) throws Exception {
		// Fewer than 4 bytes cannot hold both a start and an end marker.
		if (file.length() < 4) {
			return false;
		}
		byte[] b = Files.readAllBytes(file.toPath());
		// Checks the JPEG start marker FF D8 at the front and the end marker FF D9 at the back, so
		// a file cut off mid-write fails.
		return (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[b.length - 2] & 0xff) == 0xff && (b[b.length - 1] & 0xff) == 0xd9;
	}

	@Test
	public void requestCancelledBeforeItRunsNeverCallsBack() throws Exception {
		MoParam param = new MoParam();
		param.setRefKey("101");
		final Calls cancelled = new Calls();
		final Calls second = new Calls();
		HttpManager.requestPost(context, param, "getMagazineCategoryList", "cancelled", cancelled, "");
		// Clearing the handler between the two posts must drop the first request's callback.
		DataProcessor.clearHandler();
		HttpManager.requestPost(context, param, "getMagazineCategoryList", "second", second, "");

		AppTestSupport.waitFor(() -> second.list.size() > 0);
		// The second reply is parsed into a MoMagazineTocCategoryList.
		assertTrue(second.first()[2] instanceof MoMagazineTocCategoryList);
		// An extra 500 ms gives the cancelled request time to call back if it were going to.
		final long until = System.currentTimeMillis() + 500;
		AppTestSupport.waitFor(() -> System.currentTimeMillis() > until);
		assertEquals(0, cancelled.list.size());
	}

	@Test
	public void pdfViewOpensThePageInImageViewActivity() throws Exception {
		File pdf = new File(context.getCacheDir(), "102.pdf");
		Files.copy(Paths.get(DATA + "102/issue.pdf"), pdf.toPath());
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// Asks ScreenManager to show page 1 of the copied PDF.
		ScreenManager.pdfView(caller, pdf, 1);

		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(ImageViewActivity.class.getName(), intent.getComponent().getClassName());
		// The intent carries the file URI as its data and the page as the GotoPage extra.
		assertEquals(Uri.fromFile(pdf), intent.getData());
		assertEquals(1, intent.getIntExtra("GotoPage", -1));

		ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
		final TouchTaltevelPageImageView page = (TouchTaltevelPageImageView) activity.findViewById(R.id.ivImageView);
		AppTestSupport.waitFor(() -> page.getDrawable() != null);
		// The page view ends up showing a BitmapDrawable that holds a bitmap.
		assertNotNull(((BitmapDrawable) page.getDrawable()).getBitmap());
	}
}
