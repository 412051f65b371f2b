package me.calnezo.taxi;

import java.net.Socket;

/**
 * The replacement server of stubs/ starts in its own JVM beside the test run; this waits until
 * its ports answer.
 */
public class StubServerWait {
	private static boolean up;

	public static synchronized void waitForServer() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 60000;
		while (!up && System.currentTimeMillis() < deadline) {
			try (Socket https = new Socket("127.0.0.1", 443); Socket http = new Socket("127.0.0.1", 80)) {
				up = true;
			} catch (Exception e) {
				Thread.sleep(250);
			}
		}
		if (!up) {
			throw new IllegalStateException("the stub server of stubs/server did not start");
		}
	}
}
