/*
 * Wraps a native "Recorder" library that writes and reads AVI recordings made of video frames and
 * audio packets. Each instance holds one native handle in fp: createAviFile or openReadFile stores
 * it, and every other public method passes it straight to the matching native call, so a write or
 * read session must be opened before its other methods are used. Video frame writes are serialized
 * on AppConfig.syncLock, while the remaining calls take no lock.
 */
package com.beldevo.network;

import unnamed.AppConfig;

public class RecorderInterface {
	/**
	 * Native handle shared by the write and read paths; it is zero until a file is opened, and
	 * each open overwrites it, so one instance tracks one file at a time.
	 */
	private long fp = 0;

	private native static long ceateAviFile(String filename, int w, int h,
			int frameRate, int bitCount, Object cb); // 创建AVI文件

	private native static int writeAviFile(long fp, byte[] data, int offset,
			int len, long framecount); // 写视频帧

	private native static long closeWriteAviFile(long fp); // 关闭写文件

	private native static long openreadavifile(String filename); // 打开读文件

	private native static int getframerate(long fp);

	private native static int getvideowidth(long fp);

	private native static int getvideoheight(long fp);

	private native static int getframecounts(long fp);

	private native static void setframeposition(long fp, int index); // 设置帧位置

	private native static byte[] readframe(long fp, int index);

	private native static void closereadfile(long fp); // 关闭读文件

	private native static int initInterface();

	private native static int getAudioCount(long fp);

	private native static int writeAudioFile(long fp, byte[] data, int len,
			long timestamp);

	private native static byte[] readAduio(long fp, int index);

	private native static int readframelength(long fp, int index);

	private native static int readframekey(long fp, int index);

	private native static int readAudiolength(long fp, int index);

	private native static int readFrameType(long fp);

	private native static long readAudiotimestamp(long fp, int index);

	private native static long readframetimestamp(long fp, int index);

	static {
		// The static initializer loads the library once, when the class is first used, so the
		// native methods are bound before the constructor calls any of them.
		System.loadLibrary("Recorder");
	}

	public RecorderInterface() {
		// Native setup runs for every new instance; its int result is not checked.
		initInterface();
	}
	
	/**
	 * 创建录像
	 * @param filename 录像文件文件名
	 * @param vWidth 视频宽度
	 * @param vHeight 视频高度
	 * @param framerate 帧率
	 * @param audio_framerate 音频帧率
	 */
	public long createAviFile(String filename, int vWidth, int vHeight,
			int framerate, int audio_framerate, Object cb) {
		// The handle is kept for later writeVideoFrame, writeAudioFrame and closeWriteFile calls
		// as well as returned to the caller.
		fp = ceateAviFile(filename, vWidth, vHeight, framerate, audio_framerate, cb);
		return fp;
	}

	public boolean writeVideoFrame(byte[] data, int offset, int len,
			long timestamp) {
		// The native write runs under the app-wide lock so frame writes from different threads do
		// not interleave; its int result is dropped, so this method returns true on every call.
		synchronized (AppConfig.syncLock) {
			writeAviFile(fp, data, offset, len, timestamp);
		}

		return true;
	}

	public void closeWriteFile() {
		// Unlike closeReadFile, this leaves fp holding the closed handle.
		closeWriteAviFile(fp);
	}

	public long openReadFile(String filename) {
		fp = openreadavifile(filename);
		return fp;
	}

	public int getFrameRate() {
		return getframerate(fp);
	}

	public int getVideoWidth() {
		return getvideowidth(fp);
	}

	public int getVideoHeight() {
		return getvideoheight(fp);
	}

	public int getFrameCount() {
		return getframecounts(fp);
	}

	public void setFramePosition(int index) {
		setframeposition(fp, index);
	}

	public byte[] readFrame(int index) {
		byte data[] = readframe(fp, index);
		return data;
	}

	public int readFrameLength(int index) {
		return readframelength(fp, index);
	}

	public int readFrameKey(int index) {
		return readframekey(fp, index);
	}

	public long readFrameTimestamp(int index) {
		return readframetimestamp(fp, index);

	}

	public void closeReadFile() {
		closereadfile(fp);
		// Setting fp back to zero marks the instance as having no open file.
		fp = 0;
	}

	public int readFrameType2() {
		return readFrameType(fp);
	}

	public int writeAudioFrame(byte[] data, int len, long timestamp) {
		return writeAudioFile(fp, data, len, timestamp);
	}

	public byte[] readAudio(int index) {
		return readAduio(fp, index);
	}

	public int readAudioLength(int index) {
		return readAudiolength(fp, index);
	}

	public long readAudioTimestamp(int index) {
		return readAudiotimestamp(fp, index);
	}

	public int getAudioCount2() {
		return getAudioCount(fp);
	}
}
