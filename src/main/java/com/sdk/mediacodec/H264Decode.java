/*
 * Passes video work to a native library through two opaque handles. The decoder handle comes from
 * Initialize or InitGraphics and is passed to every decode, save, encode, render and fish-eye
 * call. The recorder handle comes from Mp4RecorderStartReord and is used by the frame writers and
 * stop. A handle must be obtained before the calls that use it. Only initialize and destroy take
 * the lock.
 */
package com.sdk.mediacodec;

import android.content.Context;

import unnamed.LogFacade;

/**
 * 与native层通讯，操作H264解码或编码，以及完成视频录像功能
 */
public class H264Decode {
	/**
	 * Guards the decoder handle while it is created and destroyed.
	 */
	private final Object lock = new Object(); // 同步常量
	/**
	 * Zero means no decoder exists.
	 */
	private long decoderHandle = 0; // 编解码操作指针
	/**
	 * Set by startRecording; a value above zero means the native recorder started.
	 */
	private long recorderHandle = 0; // 录像操作指针

	static {
		System.loadLibrary("H264Decode"); // 加载H264Decode.so
	}

	/**
	 * FFmpeg logging is turned off for each new instance.
	 */
	public H264Decode() {
		setFFMpegLog(false);
	}

	public int getTextureWidth() {
		return GetTextureWidth();
	}

	/**
	 * 初始化解码器
	 * 
	 * @param nWidth
	 * @param nHeight
	 * @param nUseGPUDecode
	 * @param context
	 * @return 成功返回1，失败返回0
	 */
	public int initialize(int nWidth, int nHeight, int nUseGPUDecode,
			Context context) {
		synchronized (lock) {
			// The current handle is passed in, and whatever Initialize returns replaces the field,
			// including 0 on failure.
			decoderHandle = Initialize(decoderHandle, nWidth, nHeight,
					nUseGPUDecode);
		}
		if (decoderHandle == 0) {
			LogFacade.info("初始化解码器失败");
			return 0;
		} else {
			LogFacade.info("初始化解码器成功");
			return 1;
		}
	}

	/**
	 * 销毁解码器
	 */
	public void destroy() {
		synchronized (lock) {
			Destroy(decoderHandle);
		}
	}

	// 解码一帧视频
	public int decodeOneFrame(byte[] pData, int bytesize, int nWidth,
			int nHeight, String strSavePath) {
		// Works only on a handle from initialize or initGraphics; strSavePath is passed through
		// unchanged.
		return DecodeOneFrame(decoderHandle, pData, bytesize, nWidth, nHeight,
				strSavePath);
	}

	public int saveImage(byte[] pData, int bytesize, int nWidth, int nHeight,
			String strSavePath) {
		return SaveImage(decoderHandle, pData, bytesize, nWidth, nHeight,
				strSavePath);
	}

	/**
	 * The field takes the returned handle, and the method returns 0 whatever the native call gives
	 * back.
	 */
	public int initGraphics(int nWidth, int nHeight) {
		decoderHandle = InitGraphics(decoderHandle, nWidth, nHeight);
		return 0;
	}

	public int initEncode(int nWdith, int nHeight, int nBitrate, int nFrameRate) {
		return InitEncode(decoderHandle, nWdith, nHeight, nBitrate, nFrameRate);
	}

	/**
	 * nWdith goes into the native parameter named pData, and the YUV bytes go in as captureData.
	 */
	public int encodeOneFrame(int nWdith, byte[] bytYuvData) {
		return EncodeOneFrame(decoderHandle, nWdith, bytYuvData);
	}

	public int destroyEncoder() {
		return DestroyEncoder(decoderHandle);
	}

	public int getMaxTextureWidth() {
		return GetMaxTextureWidth();
	}

	public int onDrawFrame() {
		return OnDrawFrame(decoderHandle);
	}

	/**
	 * These rendering calls all need a live decoder handle and return the native result unchanged.
	 */
	public int surfaceMove(float fOffsetX, float fOffsetY, float fScale) {
		return SurfaceMove(decoderHandle, fOffsetX, fOffsetY, fScale);
	}

	public int sizeChanged(int newWidth, int newHeight) {
		return SizeChanged(decoderHandle, newWidth, newHeight);
	}

	public int setRenderMode2(int mode) {
		return setRenderMode(decoderHandle, mode);
	}

	/**
	 * Each fish-eye call passes the screen width along with its own offset, angle or scale.
	 */
	public int fishEyeMove(int nScreenWidth, float fOffsetX, float fOffsetY) {
		return FishEyeMove(decoderHandle, nScreenWidth, fOffsetX, fOffsetY);
	}

	public int fishEyeRotate(int nScreenWidth, float fOffsetAngle) {
		return FishEyeRotate(decoderHandle, nScreenWidth, fOffsetAngle);
	}

	public int fishEyeScale(int nScreenWidth, float fScale) {
		return FishEyeScale(decoderHandle, nScreenWidth, fScale);
	}

	public int fishEyeVR(float[] fVRFactor) {
		return FishEyeVR(decoderHandle, fVRFactor);
	}

	public boolean startRecording(String strSavePath, int nWidth, int nHeight,
			int nFPS, long duration, int videoBitrate) {
		// duration fills the native parameter named pSample.
		recorderHandle = Mp4RecorderStartReord(strSavePath, nWidth, nHeight,
				nFPS, duration, videoBitrate);
		// A result of 0 or below fails, and recorderHandle keeps that value.
		if (recorderHandle > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Pass the same handle that startRecording stored; the writers below use it too.
	 */
	public void stopRecording() {
		Mp4RecorderStopReord(recorderHandle);
	}

	public void writeVideoFrame(byte[] pData, int length, boolean iskeyFrame) {
		Mp4RecorderWriteVideoFrame(recorderHandle, pData, length, iskeyFrame);
	}

	public void writeAudioFrame(byte[] pData, int length) {
		Mp4RecorderWriteAudioFrame(recorderHandle, pData, length);
	}

	/**
	 * The decoder natives are static and take the handle explicitly. setFFMpegLog and the recorder
	 * natives are instance methods.
	 */
	private static native int GetTextureWidth();

	private static native long Initialize(long nHandle, int nWidth,
			int nHeight, int nUseGPUDecode);

	private static native void Destroy(long hDecoder);

	private static native int DecodeOneFrame(long hDecoder, byte[] pData,
			int bytesize, int nWidth, int nHeight, String strSavePath);

	private static native int SaveImage(long hDecoder, byte[] pData,
			int bytesize, int nWidth, int nHeight, String strSavePath);

	private static native long InitGraphics(long hDecoder, int nWidth,
			int nHeight);

	private static native int InitEncode(long hDecoder, int nWdith,
			int nHeight, int nBitrate, int nFrameRate);

	private static native int EncodeOneFrame(long hDecoder, int pData,
			byte[] captureData);

	private static native int DestroyEncoder(long hDecoder);

	private static native int GetMaxTextureWidth();

	private static native int OnDrawFrame(long hDecoder);

	private static native int SurfaceMove(long hDecoder, float fOffsetX,
			float fOffsetY, float fScale);

	private static native int SizeChanged(long hDecoder, int newWidth,
			int newHeight);

	private static native int setRenderMode(long hDecoder, int mode);

	private static native int FishEyeMove(long hDecoder, int nScreenWidth,
			float fOffsetX, float fOffsetY);

	private static native int FishEyeRotate(long hDecoder, int nScreenWidth,
			float fOffsetAngle);

	private static native int FishEyeScale(long hDecoder, int nScreenWidth,
			float fScale);

	private static native int FishEyeVR(long hDecoder, float[] fVRFactor);

	private native void setFFMpegLog(boolean isLog);

	private native long Mp4RecorderStartReord(String path, int width,
			int height, int framRate, long pSample, int videoBitrate);

	private native boolean Mp4RecorderWriteVideoFrame(long recorderHandle,
			byte[] data, int length, boolean iskeyFrame);

	private native boolean Mp4RecorderWriteAudioFrame(long recorderHandle,
			byte[] data, int length);

	private native boolean Mp4RecorderStopReord(long recorderHandle);
}
