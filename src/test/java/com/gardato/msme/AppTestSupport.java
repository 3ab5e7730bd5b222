package com.gardato.msme;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import com.taltevel.frame.manager.DataModel;
import com.taltevel.frame.manager.ProjDbAdapter;
import com.taltevel.frame.manager.SharedPreferenceSetting;

import magazineserver.MagazineServer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * One replacement server per JVM, pointed at before Const is first used, and the waits the
 * app's background requests need.
 */
public class AppTestSupport {
	/**
	 * Shared by all tests in the JVM, so the app's server address stays the same.
	 */
	private static MagazineServer server;
	static int port;

	/**
	 * Synchronised, so concurrent first calls still start only one server.
	 */
	public static synchronized MagazineServer server() throws Exception {
		if (server == null) {
			server = new MagazineServer(new File("stubs/server/data"));
			// Port 0 picks a free port. It is kept so a stopped server can restart at the same
			// address.
			port = server.start(0);
			// Set once. Tests that restart the server reuse this URL.
			System.setProperty("msme.server.url", "http://127.0.0.1:" + port);
		}
		return server;
	}

	/**
	 * Starts a test from a returning user's state: the app's static state (DataModel, the
	 * database handle, the cached preferences) outlives a test, so it is set back first.
	 */
	public static Context freshApp() throws Exception {
		server();
		Context context = RuntimeEnvironment.getApplication();
		// Cleared, or download rows from an earlier test would carry into this one.
		DataModel.moMagazineDownloadObjectList.clear();
		DataModel.moMagazineList = null;
		DataModel.moUniversalAd = null;
		// Closing the open PDF releases its file handle, which openHandles counts.
		if (DataModel.mCore != null) {
			DataModel.mCore.onDestroy();
			DataModel.mCore = null;
		}
		// The next getInstance opens the database again for this test.
		ProjDbAdapter.close();
		// A returning user starts without a device login. The first-start test sets the flag
		// itself.
		SharedPreferenceSetting.setFirstTimeDeviceLogin(context, false);
		SharedPreferenceSetting.setSelectPagePostion(context, 0);
		return context;
	}

	/** Idles the main looper until the condition holds, for at most 20 seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 20000 ms from now.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Replies from the worker threads are posted to the main looper and handled only when
			// it idles.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// A short sleep gives the background threads time between idles.
			Thread.sleep(20);
		}
	}

	/** How many of this process's open files are the given one (Linux). */
	public static int openHandles(File file) throws Exception {
		int count = 0;
		// Each entry is a link to an open file. Canonicalising resolves it so it compares equal to
		// the file.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (fd.getCanonicalFile().equals(file.getCanonicalFile())) {
				count++;
			}
		}
		return count;
	}

	/** Plays the download service: fetches the enqueued URL into its destination and reports it done. */
	public static void completeDownload(Context context, long id) throws Exception {
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
		File destination = new File(request.getDestination().getPath());
		destination.getParentFile().mkdirs();
		// The file is fetched straight from the enqueued URL, the stub server in the tests.
		try (InputStream in = new URL(request.getUri().toString()).openStream()) {
			Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The status is set before the broadcast, so a receiver querying the request sees success.
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
	}
}
