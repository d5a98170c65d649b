// Stand-in for libGDX's Android backend (AndroidApplication), which needs Android's native GL and a GPU.
// An Activity that runs the game on the main looper: initialize() sets Gdx.*, calls create() and resize(),
// then runs a frame (posted runnables, then render()) every 16 ms of the looper's clock. Graphics report a
// 1080x1920 screen, input keeps the game's processor (the host delivers touches to it), files and audio are
// the headless backend's, and GL is a no-op that hands out handles and reports shaders compiled and framebuffers complete.
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.HeadlessNativesLoader;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Clipboard;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

public class AndroidApplication extends Activity implements Application {
	private static final long FRAME_MILLIS = 16;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Array<Runnable> runnables = new Array<Runnable>();
	private final Array<LifecycleListener> lifecycleListeners = new Array<LifecycleListener>();
	private ApplicationListener listener;
	private long lastFrame;
	private float deltaTime;
	private boolean paused;
	private int logLevel = LOG_INFO;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			deltaTime = (now - lastFrame) / 1000f;
			lastFrame = now;
			Array<Runnable> due;
			synchronized (runnables) {
				due = new Array<Runnable>(runnables);
				runnables.clear();
			}
			for (Runnable runnable : due) runnable.run();
			listener.render();
			handler.postDelayed(this, FRAME_MILLIS);
		}
	};

	public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
		this.listener = listener;
		HeadlessNativesLoader.load();
		Gdx.app = this;
		Gdx.files = new HeadlessFiles();
		Gdx.audio = new MockAudio();
		Gdx.graphics = new MockGraphics() {
			@Override
			public int getWidth() {
				return 1080;
			}

			@Override
			public int getHeight() {
				return 1920;
			}

			@Override
			public float getDeltaTime() {
				return deltaTime;
			}
		};
		Gdx.input = new MockInput() {
			private InputProcessor processor;

			@Override
			public void setInputProcessor(InputProcessor processor) {
				this.processor = processor;
			}

			@Override
			public InputProcessor getInputProcessor() {
				return processor;
			}
		};
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[] {GL20.class}, (proxy, method, args) -> {
			switch (method.getName()) {
				case "glCreateShader":
				case "glCreateProgram":
				case "glGenBuffer":
				case "glGenTexture":
				case "glGenFramebuffer":
				case "glGenRenderbuffer":
					return 1;
				case "glGetShaderiv":
				case "glGetProgramiv":
					if ((Integer) args[1] == GL20.GL_COMPILE_STATUS || (Integer) args[1] == GL20.GL_LINK_STATUS) ((IntBuffer) args[2]).put(0, 1);
					return null;
				case "glCheckFramebufferStatus":
					return GL20.GL_FRAMEBUFFER_COMPLETE;
			}
			Class<?> type = method.getReturnType();
			if (type == int.class) return 0;
			if (type == boolean.class) return false;
			if (type == float.class) return 0f;
			return type == String.class ? "" : null;
		});
		listener.create();
		listener.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		lastFrame = SystemClock.uptimeMillis();
		handler.postDelayed(frame, FRAME_MILLIS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (listener == null) return;
		paused = true;
		for (LifecycleListener lifecycleListener : lifecycleListeners) lifecycleListener.pause();
		listener.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!paused) return;
		paused = false;
		for (LifecycleListener lifecycleListener : lifecycleListeners) lifecycleListener.resume();
		listener.resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(frame);
		if (listener == null) return;
		for (LifecycleListener lifecycleListener : lifecycleListeners) lifecycleListener.dispose();
		listener.dispose();
	}

	@Override
	public ApplicationListener getApplicationListener() {
		return listener;
	}

	@Override
	public Graphics getGraphics() {
		return Gdx.graphics;
	}

	@Override
	public Audio getAudio() {
		return Gdx.audio;
	}

	@Override
	public Input getInput() {
		return Gdx.input;
	}

	@Override
	public Files getFiles() {
		return Gdx.files;
	}

	/**
	 * Gives null, where libGDX's Android backend returns its network module.
	 */
	@Override
	public Net getNet() {
		return null;
	}

	@Override
	public void log(String tag, String message) {
		if (logLevel >= LOG_INFO) Log.i(tag, message);
	}

	@Override
	public void log(String tag, String message, Throwable exception) {
		if (logLevel >= LOG_INFO) Log.i(tag, message, exception);
	}

	@Override
	public void error(String tag, String message) {
		if (logLevel >= LOG_ERROR) Log.e(tag, message);
	}

	@Override
	public void error(String tag, String message, Throwable exception) {
		if (logLevel >= LOG_ERROR) Log.e(tag, message, exception);
	}

	@Override
	public void debug(String tag, String message) {
		if (logLevel >= LOG_DEBUG) Log.d(tag, message);
	}

	@Override
	public void debug(String tag, String message, Throwable exception) {
		if (logLevel >= LOG_DEBUG) Log.d(tag, message, exception);
	}

	@Override
	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	@Override
	public int getLogLevel() {
		return logLevel;
	}

	/**
	 * The logger is ignored and getApplicationLogger gives null, where libGDX's Android backend
	 * keeps the logger it is given and logs through it.
	 */
	@Override
	public void setApplicationLogger(ApplicationLogger applicationLogger) {
	}

	@Override
	public ApplicationLogger getApplicationLogger() {
		return null;
	}

	@Override
	public ApplicationType getType() {
		return ApplicationType.Android;
	}

	@Override
	public int getVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	@Override
	public long getJavaHeap() {
		return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
	}

	/**
	 * Always 0, where libGDX's Android backend reports the native heap in use.
	 */
	@Override
	public long getNativeHeap() {
		return 0;
	}

	/**
	 * Gives null for every name, where libGDX's Android backend returns preferences stored on the
	 * device, so calling a method on the result throws a NullPointerException.
	 */
	@Override
	public Preferences getPreferences(String name) {
		return null;
	}

	/**
	 * Gives null, where libGDX's Android backend returns a clipboard.
	 */
	@Override
	public Clipboard getClipboard() {
		return null;
	}

	@Override
	public void postRunnable(Runnable runnable) {
		synchronized (runnables) {
			runnables.add(runnable);
		}
	}

	@Override
	public void exit() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	@Override
	public void addLifecycleListener(LifecycleListener listener) {
		synchronized (lifecycleListeners) {
			lifecycleListeners.add(listener);
		}
	}

	@Override
	public void removeLifecycleListener(LifecycleListener listener) {
		synchronized (lifecycleListeners) {
			lifecycleListeners.removeValue(listener, true);
		}
	}
}
