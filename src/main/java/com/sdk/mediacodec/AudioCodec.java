/*
 * Wraps a native audio library for G711, ADPCM and G726. The constructor picks one codec family by
 * its type code and initializes it once. Each method then calls that family's native function.
 * When initialization failed, or the family lacks an operation, methods return null or 0. G726
 * offers decoding and a decode length but no encoding, and the DVR4 variants exist only for G711.
 */
package com.sdk.mediacodec;

// 音频编解码类
public class AudioCodec {
	/**
	 * Type codes are compared with ==, so any other value leaves initialized false and every call
	 * returns null or 0.
	 */
	public static int G711Type = 0;// G711 编解码
	public static int ADPCMType = 1;// ADPCM 编解码
	public static int G726Type = 2;
	private boolean initialized = false; // 是否初始化改编解码类型
	private int codecType = 0; // 编解码类型

	static {
		// Runs when the class loads, so the library is present before any native method below is
		// called.
		System.loadLibrary("AudioCodec");
	}

	/**
	 * Only the matching family's Initialize is called, and its boolean result gates every later
	 * call.
	 */
	public AudioCodec(int codeNum) {
		codecType = codeNum;
		if (G711Type == codecType) {
			initialized = G711_Initialize();
		} else if (ADPCMType == codecType) {
			initialized = ADPCM_Initialize();
		} else if (G726Type == codecType) {
			initialized = G726_Initialize();
		}
	}

	/**
	 * 解码
	 * 
	 * @param bytAudio
	 * @param offset
	 * @param audioLen
	 * @return 解码后字节流数组，解码失败返回空
	 */
	public byte[] decodeAudio(byte[] bytAudio, int offset, int audioLen) {
		if (!initialized) {
			return null;
		}
		if (G711Type == codecType) {
			return G711_DecodeOneAudio(bytAudio, offset, audioLen);
		} else if (ADPCMType == codecType) {
			// ADPCM and G726 receive the buffer and offset only; audioLen is not forwarded.
			return ADPCM_DecodeOneAudio(bytAudio, offset);
		} else if (G726Type == codecType) {
			return G726_DecodeOneAudio(bytAudio, offset);
		}
		return null;
	}

	/**
	 * 编码
	 * 
	 * @param bytAudio
	 * @param audioLen
	 * @return 编码后字节流数组，编码失败返回空
	 */
	public byte[] encodeAudio(byte[] bytAudio, int audioLen) {
		byte[] bytRet = null;

		if (!initialized) {
			return null;
		}
		if (G711Type == codecType) {
			return G711_EncodeOneAudio(bytAudio, audioLen);
		} else if (ADPCMType == codecType) {
			return ADPCM_EncodeOneAudio(bytAudio, audioLen);
		}
		// bytRet is never assigned, so G726 or an unknown type gets null here.
		return bytRet;
	}

	/**
	 * Reports the native buffer length for the chosen family, or 0 when uninitialized or
	 * unsupported.
	 */
	public int getDecodeLength() {
		if (!initialized) {
			return 0;
		}
		if (G711Type == codecType) {
			return G711_GetDecodeLength();
		} else if (ADPCMType == codecType) {
			return ADPCM_GetDecodeLength();
		} else if (G726Type == codecType) {
			return G726_GetDecodeLength();
		}
		return 0;
	}

	public int getEncodeLength() {
		if (!initialized) {
			return 0;
		}
		if (G711Type == codecType) {
			return G711_GetEncodeLength();
		} else if (ADPCMType == codecType) {
			return ADPCM_GetEncodeLength();
		}
		return 0;
	}

	/**
	 * Only G711 has a DVR4 form; other types get null.
	 */
	public byte[] decodeDvr4Audio(byte[] bytAudio, int offset, int audioLen) {
		if (!initialized) {
			return null;
		}
		if (G711Type == codecType) {
			return G711_DVR4DecodeOneAudio(bytAudio, offset, audioLen);
		}
		return null;
	}

	public byte[] encodeDvr4Audio(byte[] bytAudio, int audioLen) {
		if (!initialized) {
			return null;
		}
		if (G711Type == codecType) {
			return G711_DVR4EncodeOneAudio(bytAudio, audioLen);
		}
		return null;
	}

	/**
	 * Only ADPCM and G726 have a native Destroy; this runs without checking initialized.
	 */
	public void destroy() {
		if (ADPCMType == codecType) {
			ADPCM_Destroy();
		}
		if (G726Type == codecType) {
			G726_Destroy();
		}
	}

	/**
	 * None of these static natives take an instance handle, so the native side cannot tell two
	 * AudioCodec objects of the same family apart.
	 */
	private static native boolean ADPCM_Initialize();

	private static native byte[] ADPCM_DecodeOneAudio(byte[] pBuffer,
			int nBufLength);

	private static native byte[] ADPCM_EncodeOneAudio(byte[] pBuffer,
			int nBufLength);

	private static native int ADPCM_GetDecodeLength();

	private static native int ADPCM_GetEncodeLength();

	private static native void ADPCM_Destroy();

	private static native boolean G711_Initialize();

	private static native byte[] G711_DecodeOneAudio(byte[] pBuffer,
			int nSamplePerSec, int nChannel);

	private static native byte[] G711_EncodeOneAudio(byte[] pBuffer,
			int nSamplePerSec);

	private static native int G711_GetDecodeLength();

	private static native int G711_GetEncodeLength();

	private static native byte[] G711_DVR4DecodeOneAudio(byte[] pBuffer,
			int nSamplePerSec, int nChannel);

	private static native byte[] G711_DVR4EncodeOneAudio(byte[] pBuffer,
			int nSamplePerSec);

	private static native byte[] G726_DecodeOneAudio(byte[] pg726Buf, int bitRate);

	private static native boolean G726_Initialize();

	private static native void G726_Destroy();

	private static native int G726_GetDecodeLength();
}
