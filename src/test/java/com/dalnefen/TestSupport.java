package com.dalnefen;

import com.dalnefen.stub.ApiServer;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Shared by the tests: the API stand-in as a rule, and waiting for answers from other threads. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds or the time is up; answers whether it held. */
	public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.call())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(20);
		}
	}

	/** The API stand-in on its port for the length of a test: {@code @Rule public Api api = new Api();} */
	public static class Api extends ExternalResource {
		private ApiServer server;

		@Override
		protected void before() throws Throwable {
			server = ApiServer.start();
		}

		@Override
		protected void after() {
			stop();
		}

		/** Stops it early, for the paths where nothing answers. */
		public void stop() {
			if (server != null)
				server.stop();
			server = null;
		}
	}
}
