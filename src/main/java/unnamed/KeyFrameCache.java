/*
 * Turns pushed keyframes into small JPEG thumbnails, groups them into time ranges and answers time
 * queries over those ranges. pushFrame queues accepted keyframes, at most one per 120,000,000
 * timestamp units (120 s at the microsecond scale the range code uses). A worker scheduled through
 * TcpSender drains that queue in order and hands each packet to decodeAndCacheFrame. That method
 * decodes the packet with H264Decode to a temporary bitmap file, compresses the file to JPEG and
 * appends it to frameList. The query methods take and return whole seconds, and release stops the
 * worker before emptying the queue, the cache and the decoder.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.Log;

import com.sdk.mediacodec.H264Decode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import video.dvc.connect.R;

/**
 * KeyFrameCache = 关键帧缓存管理器 (Keyframe Cache Manager)
 *
 * 功能：缓存和管理视频帧数据，特别是关键帧。负责解码后的帧存储、
 * 缩略图生成、按时间查询关键帧以及查找关键帧区间之间的缺口。
 */
public class KeyFrameCache {
	/**
	 * H264Decode = H.264解码器 (H.264 Decoder)
	 * 来自SDK层，用于将H.264视频帧解码为位图文件
	 */
	H264Decode decoder=null;
	/** frameList = 已解码帧数据列表 (Decoded Frame Data List) */
	private ArrayList<PlaybackView2.FrameData> frameList = new ArrayList<PlaybackView2.FrameData>();
	/**
	 * Seconds of a gallery request still waiting; while nonzero, every newly cached frame retries
	 * selectKeyFrames with it, and it drops to 0 once a listener has been notified.
	 */
	private long galleryUpdateTime=0;
	/** listener = 帧事件监听回调 (Frame Event Callback) */
	private PlaybackCallback listener=null;
	private int lastDecodedFlag=0;
	private boolean decoderReady=false;
	/**
	 * Width, height and stream type the decoder was last initialized with; a keyframe differing in
	 * any of them makes decodeAndCacheFrame destroy and reinitialize the decoder.
	 */
	private int decodeWidth=0;
	private int decodeHeight=0;
	public int decodeMode=0;
	/**
	 * pushLock serializes pushFrame callers; frameLock serializes decoding so the single decoder
	 * is used by one frame at a time.
	 */
	private final Object pushLock = new Object();
	private final Object frameLock = new Object();
	/**
	 * Queue between pushFrame and the worker, created on the first keyframe push; adds and removes
	 * go through pendingLock.
	 */
	private ArrayList<PendingPacket> pendingPackets=null;
	private ReentrantLock pendingLock=new ReentrantLock();
	/**
	 * Held by clearCache and selectKeyFrames while they clear or walk frameList.
	 */
	private ReentrantLock frameListLock=new ReentrantLock();
	/**
	 * draining is true while the worker loop should run; stopRequested asks the loop to exit, and
	 * the worker clears it on the way out so stopWorker can tell it has stopped.
	 */
	private boolean draining=false;
	private boolean stopRequested=false;
	private Context context=null;
	private ServerClient callback=null;
	private PendingPacket currentPacket=null;
	private PendingPacket nextPacket=null;
	/**
	 * Timestamp of the last accepted packet, 0 until the first one after construction or
	 * clearPending.
	 */
	private long lastPushTime=0;
	/**
	 * Ranges in creation order, each a run of consecutive frameList indices; sortedRanges is a
	 * copy ordered by start time, rebuilt by sortRanges.
	 */
	private ArrayList<KeyFrameRange> keyFrameRanges =new ArrayList<KeyFrameRange>();
	private ArrayList<KeyFrameRange> sortedRanges =new ArrayList<KeyFrameRange>();
	private boolean keyFrameSeen =false;
	private int targetIndex=-1;
	private int scaleMode=0;
	private int rotation=0;
	private int offset=0;
	/**
	 * Reused result list handed to the listener; the next selectKeyFrames call clears and refills
	 * this same list.
	 */
	private ArrayList<PlaybackView2.FrameData> selectedFrames =null;
	/**
	 * frameList indices of the last two selected frames, reset to -1 by clearPending.
	 */
	private int lastKeyIndex=-1;
	private int prevKeyIndex=-1;
	/**
	 * Timestamp of the first packet accepted after a reset; when the frame with that time is
	 * cached it opens a new range, and lastRangeStart keeps that start so later frames extend only
	 * that range.
	 */
	private long pendingRangeStart=0;
	private long lastRangeStart=0;
	private boolean recycled=false;
	// the thumbnail stream: its id (0 while none is open) and the requested span in epoch seconds
	private int streamId=0;
	private int startTime=0;
	private int endTime=0;

	public KeyFrameCache(Context context) {
		this.context=context;
	}

	/**
	 * Runs on the worker thread and handles only keyframes, doing nothing until both context and
	 * the ServerClient are set. The decoder writes the frame to a temporary bitmap file, which
	 * becomes a JPEG thumbnail appended to frameList and folded into the current key-frame range.
	 */
	public void decodeAndCacheFrame(int channel, byte[] data, int dataSize, long time, boolean keyframe, int width, int height, long seqno, int type, int subType, int streamType) {
		synchronized (frameLock) {
			if (context == null || callback == null) {
				return;
			}
			if (!keyframe) {
				return;
			}
			String absolutePath = buildTempFilePath();
			if (decoder == null) {
				decoder = new H264Decode();
				decoder.initialize(streamType, width, height, context);
				decodeWidth = width;
				decodeHeight = height;
				decodeMode = streamType;
			} else if (decodeWidth != width || decodeHeight != height || decodeMode != streamType) {
				decoder.destroy();
				decoder.initialize(streamType, width, height, context);
				decodeWidth = width;
				decodeHeight = height;
				decodeMode = streamType;
				decoderReady = false;
			}
			int iReturn=decoder.decodeOneFrame(data, dataSize, width, height,absolutePath);
			if (iReturn < 0) {
				LogFacade.info("------2-------iReturn ="+iReturn);
			} else {
				int thumbWidth = AppConfig.screenWidth * 3 / 10;
				byte[] jpegData = encodeThumbnailJpeg(context, absolutePath, thumbWidth, AppConfig.screenWidth / 5);
				PlaybackView2.FrameData frameData;
				if (jpegData != null && frameList != null) {
					frameData = new PlaybackView2.FrameData();
					frameData.type = type;
					frameData.recordType = type;
					frameData.time = time;
					frameData.jpegData = jpegData;
					frameData.width = width;
					frameData.height = height;
					frameList.add(frameData);
					// Matches only the frame whose time equals the first packet accepted since
					// construction or the last clearPending, so each run of pushes after a reset
					// forms one new range starting at this index.
					if (pendingRangeStart == time) {
						KeyFrameRange range = new KeyFrameRange();
						range.startIndex =  (frameList.size() - 1);
						range.startTime = time;
						keyFrameRanges.add(range);
						pendingRangeStart = 0;
						lastRangeStart = time;
						LogFacade.info("-------------m_lAddKeyFrameIndexTime = true,lTime = "+time);
					}
					// Extends the newest range to the frame just appended, but only if that range
					// is the one opened at lastRangeStart; e.g. a range opened at index 3 becomes
					// 3..5 after two more frames.
					if ( keyFrameRanges.size() > 0) {
						KeyFrameRange range =  (keyFrameRanges.get( (keyFrameRanges.size() - 1)));
						if (range.startTime == lastRangeStart) {
							range.endIndex =  (frameList.size() - 1);
							range.endTime = time;
						}
					}
					// A gallery request that found no frame earlier is retried now that the cache
					// has grown.
					if (galleryUpdateTime > 0) {
						LogFacade.info("-----------m_UpdateGalleryTime > 0---------------"+" m_UpdateGalleryTime = "+galleryUpdateTime);
						selectKeyFrames( galleryUpdateTime);
					}
				}
			}
			// Reached on both the success and failure paths, so temporary bitmaps do not pile up.
			File file = new File(absolutePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/** 返回临时位图文件路径；目录无法创建时返回目录路径本身 */
	private String buildTempFilePath() {
		String dirPath = AppConfig.storageDir + "/" + AppConfig.DIR_TMP;
		File dir = new File(dirPath);
		if (!dir.exists() && !dir.mkdir()) {
			return dirPath;
		}
		return dirPath + "/" + AppConfig.getDateString("-") + "-" + AppConfig.getTimeString("-") + ".bmp";
	}

	/**
	 * Returns JPEG bytes: the bitmap at filePath compressed at quality 40, or the playback_error
	 * drawable when the file decodes to null, and that drawable at quality 20 if any exception is
	 * thrown.
	 */
	public static byte[] encodeThumbnailJpeg(Context ctx, String filePath, int maxWidth, int sampleSize) {
		Bitmap thumb=null;
		try {
			if (filePath.equals("")) {
				thumb=BitmapFactory.decodeResource(ctx.getResources(), R.drawable.playback_error);
			}
			File fl=new File(filePath);
			if (!fl.exists()) {
				thumb=BitmapFactory.decodeResource(ctx.getResources(), R.drawable.playback_error);
			}
			long startTime=System.currentTimeMillis();
			BitmapFactory.Options opts =new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// This first pass only fills the bounds in opts and returns no bitmap.
			BitmapFactory.decodeFile(filePath, opts);
			opts.inJustDecodeBounds = false;
			opts.inPurgeable=true;
			opts.inInputShareable=true;
			thumb=BitmapFactory.decodeFile(filePath, opts);
			if (thumb==null) {
				thumb=BitmapFactory.decodeResource(ctx.getResources(), R.drawable.playback_error);
			}
			ByteArrayOutputStream outStream=new ByteArrayOutputStream();
			thumb.compress(Bitmap.CompressFormat.JPEG, 40, outStream);
			byte[] data=outStream.toByteArray();
			// The bitmap is recycled right after compressing; only the byte array outlives this
			// call.
			thumb.recycle();
			return data;
		}catch (Exception e) {
			e.printStackTrace();
			thumb=BitmapFactory.decodeResource(ctx.getResources(), R.drawable.playback_error);
			ByteArrayOutputStream outStream=new ByteArrayOutputStream();
			thumb.compress(Bitmap.CompressFormat.JPEG, 20, outStream);
			byte[] data=outStream.toByteArray();
			thumb.recycle();
			return data;
		}
	}

	/**
	 * With needRecycle, each frame's JPEG bytes are dropped and its bitmap recycled before the
	 * list is cleared; without it the frames are only removed. Key-frame ranges are cleared either
	 * way, since their indices point into frameList.
	 */
	public void clearCache(boolean needRecycle) {
		frameListLock.lock();
		if (frameList != null && frameList.size() > 0) {
			if (needRecycle) {
				for (PlaybackView2.FrameData frame : frameList) {
					if (frame != null) {
						frame.jpegData = null;
						if (frame.bitmap != null) {
							frame.bitmap.recycle();
							frame.bitmap = null;
						}
					}
				}
			}
			frameList.clear();
		}
		if (keyFrameRanges != null) {
			keyFrameRanges.clear();
		}
		frameListLock.unlock();
	}

	public void setGalleryUpdateTime(long time) {
		galleryUpdateTime=time;
	}

	public void setListener(PlaybackCallback listener) {
		this.listener=listener;
	}

	/**
	 * decodeAndCacheFrame drops every frame while this client is unset.
	 */
	public void setServerClient(ServerClient callback) {
		this.callback = callback;
	}

	public ServerClient getServerClient() {
		return this.callback;
	}

	public int getStreamId() {
		return streamId;
	}

	public void setStreamId(int streamId) {
		this.streamId = streamId;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public void setTargetIndex(int index) {
		this.targetIndex = index;
	}

	public int getTargetIndex() {
		return targetIndex;
	}

	public int getScaleMode() {
		return scaleMode;
	}

	public void setScaleMode(int scaleMode) {
		this.scaleMode = scaleMode;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int pan) {
		this.offset = pan;
	}

	private void notifyDecodeSize(ServerClient client, int channel, int width, int height) {
        if (client == null) return;
        client.updateStreamType(channel, width, height);
        lastDecodedFlag = width;
    }

	/**
	 * Stops the worker first so it cannot take packets while the queue and cache are being
	 * emptied; the decoder is destroyed last.
	 */
	public void release() {
		stopWorker();
		clearPending();
		clearCache(true);
		if (decoder!=null) {
			decoder.destroy();
		}
	}

	/**
	 * Returns true only when the packet is queued. Zero-sized frames, non-keyframes and keyframes
	 * less than 120,000,000 units after the last accepted one return false. Example: after a
	 * packet at T, one at T+60,000,000 is dropped and one at T+120,000,000 is queued. The worker
	 * is started on every keyframe call, before the throttle check.
	 */
	public boolean pushFrame(int channel, byte[] data, int dataLen, long time, boolean keyframe, int width, int height, long seqno, int type, int subType, int headerSize, List<XmlUtils.RecordItem> recordInfo) {
        synchronized (pushLock) {
            if (width == 0 || height == 0) return false;
            if (keyframe) {
                // Passes type and subType as the width and height arguments of notifyDecodeSize.
                notifyDecodeSize(callback, channel, type, subType);
            } else {
                return false;
            }
            if (pendingPackets == null) pendingPackets = new ArrayList<PendingPacket>();
            startWorker();
            if (pendingPackets != null) {
                if ((lastPushTime != 0) && (time < (lastPushTime + 120000000))) {
                    if (time < (lastPushTime + 120000000)) return false;
                } else {
                    // Only the first packet after construction or clearPending marks where a new
                    // key-frame range will begin.
                    if (lastPushTime == 0) pendingRangeStart = time;
                    PendingPacket pkt = new PendingPacket();
                    pkt.init(channel, data, dataLen, time, keyframe, width, height, seqno, null, type, subType, headerSize);
                    lastPushTime = time;
                    pendingLock.lock();
                    pendingPackets.add(pkt);
                    pendingLock.unlock();
                }
            }
            return true;
        }
    }

	/**
	 * Does nothing while draining is set. Otherwise it schedules a loop through TcpSender that
	 * sleeps 1 ms when the queue is empty and takes packets from the head in arrival order. Each
	 * packet is decoded outside pendingLock, so pushFrame can keep queuing during a decode.
	 */
	private void startWorker() {
        if (draining) return;
        TcpSender.getInstance().scheduleCallback(0, 0, new TaskCallback() {
            @Override
            public void onTask(int taskId) {
                draining = true;
                while (draining) {
                    if (stopRequested) break;
                    if (pendingPackets == null) {
                        SystemClock.sleep(1L);
                        continue;
                    }
                    pendingLock.lock();
                    int count = pendingPackets.size();
                    pendingLock.unlock();
                    if (count <= 0) {
                        SystemClock.sleep(1L);
                        continue;
                    }
                    pendingLock.lock();
                    PendingPacket pkt = null;
                    if (pendingPackets != null && pendingPackets.size() > 0) {
                        pkt = pendingPackets.get(0);
                        pendingPackets.remove(0);
                    }
                    pendingLock.unlock();
                    if (pkt != null) {
                        decodeAndCacheFrame(pkt.type, pkt.data, pkt.size, pkt.timestamp, pkt.keyFrame, pkt.frameWidth, pkt.frameHeight, pkt.pts, pkt.channel, pkt.codecId, pkt.codecType);
                        pkt.release();
                    }
                }
                // Clearing the flag on exit is what stopWorker waits for.
                stopRequested = false;
            }
        });
    }

	/**
	 * Returns once the worker clears stopRequested or after 51 one-millisecond sleeps, whichever
	 * comes first, then clears the flag itself.
	 */
	void stopWorker() {
        if (!draining) return;
        draining = false;
        stopRequested = true;
        int timeout = 0;
        while (stopRequested) {
            try {
                Thread.sleep(1L);
            } catch (InterruptedException e) {
                Log.v(e.getStackTrace()[0].getMethodName(), e.toString());
            }
            timeout++;
            if (timeout > 50) break;
        }
        stopRequested = false;
    }

    /**
     * Releases and removes every queued packet. It then resets lastPushTime so the next keyframe
     * is accepted at once and opens a new range, and forgets the last selected indices.
     */
    public void clearPending() {
        try {
            if (pendingLock != null) {
                pendingLock.lock();
                if (pendingPackets != null) {
                    while (pendingPackets.size() > 0) {
                        PendingPacket pkt = pendingPackets.get(0);
                        if (pkt != null) pkt.release();
                        pendingPackets.remove(0);
                    }
                }
                pendingLock.unlock();
                lastPushTime = 0;
                lastKeyIndex = -1;
                prevKeyIndex = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * time is in seconds and is scaled by 1,000,000 to compare with the microsecond frame times.
	 * The candidates come from the first range whose span, widened by 120 s on each side, contains
	 * time. The first frame after time wins; otherwise the range's last frame is taken if it is at
	 * most 120 s earlier. Example: time 1000 s and a range 880..990 s picks the 990 s frame.
	 */
	public boolean selectKeyFrames(long time) {
		if ( keyFrameRanges.size() <= 0 || frameList.size() < 1) {
			return false;
		}
		frameListLock.lock();
		int startIdx = 0;
		int endIdx = 0;
		if (keyFrameRanges.size() > 0) {
            for (KeyFrameRange r :  keyFrameRanges) {
                if (r.startTime -  120000000 <= (time * 1000000) && r.endTime +  120000000 >= (time * 1000000)) {
                    startIdx = r.startIndex;
                    endIdx = r.endIndex;
                    break;
                }
            }
        }
		// Both indices 0 stands for no match, which also covers a range holding only frame 0.
		if (endIdx == 0 && startIdx == 0) {
			frameListLock.unlock();
			return false;
		}
		if (selectedFrames ==null) {
			selectedFrames =new ArrayList<PlaybackView2.FrameData>();
		} else {
			selectedFrames.clear();
		}
		boolean foundAfter=false;
		for (int i = startIdx; i <= endIdx; i++) {
			PlaybackView2.FrameData frame =  frameList.get(i);
			if (frame == null || frame.jpegData == null || frame.time <= time * 1000000) {
				continue;
			}
			foundAfter = true;
			prevKeyIndex = lastKeyIndex;
			lastKeyIndex = i;
			selectedFrames.add(frame);
			break;
		}
		if (!foundAfter) {
			PlaybackView2.FrameData frame =  frameList.get(endIdx);
			if (frame != null && frame.jpegData != null && (time * 1000000) - frame.time <=  120000000) {
				prevKeyIndex = lastKeyIndex;
				lastKeyIndex = endIdx;
				selectedFrames.add(frame);
			}
		}
		if ( selectedFrames == null || selectedFrames.size() < 1) {
			frameListLock.unlock();
			return false;
		}
		for (int j = 0; j <  selectedFrames.size(); j++) {
			PlaybackView2.FrameData frame =  selectedFrames.get(j);
			// Bitmaps are decoded once per frame and kept on the frame until clearCache(true)
			// recycles them.
			if ((frame.jpegData != null) && (frame.jpegData.length > 0) && (frame.bitmap == null)) {
				BitmapFactory.Options opts=new BitmapFactory.Options();
				opts.outWidth=frame.width;
				opts.outHeight=frame.height;
				opts.inSampleSize=calculateSampleSize(opts, 160, 90);
				frame.bitmap=decodeBitmap(frame.jpegData, opts);
			}
		}
		// galleryUpdateTime is cleared only when a listener took the result, so without one the
		// request stays pending and decodeAndCacheFrame retries it.
		if (listener != null) {
			listener.onFramesReady(selectedFrames, 0);
			galleryUpdateTime=0;
		}
		frameListLock.unlock();
		return true;
	}

	/**
	 * Doubles the sample size while both halved dimensions, divided by it, stay at or above the
	 * target. Example: 1920x1080 toward 160x90 halves to 960x540, passes at 1, 2 and 4, and stops
	 * at 8 (540/8 = 67), returning 8.
	 */
	private int calculateSampleSize(BitmapFactory.Options opts, int targetWidth, int targetHeight) {
		int sampleSize=1;
		int srcHeight=opts.outHeight;
		int srcWidth=opts.outWidth;
		if (srcHeight > targetHeight || srcWidth > targetWidth)
		{
			int halfHeight=srcHeight / 2;
			for (int halfWidth = srcWidth / 2; 
					halfHeight / sampleSize >= targetHeight && halfWidth / sampleSize >= targetWidth; 
					sampleSize *= 2);
		}
		return sampleSize;
	}

	/**
	 * Null data yields the playback_error drawable; null opts decodes at full size.
	 */
	public Bitmap decodeBitmap(byte[] data, BitmapFactory.Options opts) {
		if (data != null)
		{
			if (opts != null) {
				return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		
		Bitmap bm=BitmapFactory.decodeResource(context.getResources(), R.drawable.playback_error);
		return bm;
	}

	/**
	 * Takes seconds and returns seconds, with 0 meaning no answer. With one range, it returns that
	 * range's start if time lies before it. With more, it returns the start of the next range when
	 * time falls in the gap between two ranges adjacent by start; e.g. ranges 100..200 s and
	 * 500..600 s with time 300 give 500.
	 */
	public int getPrevKeyFrameSecond(long time) {
		if ( keyFrameRanges.size() == 0)
			return 0;
		if ( keyFrameRanges.size() == 1) {
			KeyFrameRange range = keyFrameRanges.get(0);
			if (time * 1000000 < range.startTime) {
				return (int) (range.startTime / 1000000);
			}
			return 0;
		}
		sortRanges();
		for (int i = 0; i <  sortedRanges.size() - 1; i++)
		{
			KeyFrameRange range1 =  sortedRanges.get(i);
			KeyFrameRange range2 =  sortedRanges.get(i + 1);
			if (time * 1000000 >= range1.endTime && time * 1000000 <= range2.startTime) {
				return (int) (range2.startTime / 1000000);
			}
		}
		return 0;
	}

	/**
	 * Returns the first gap in seconds as {start, end}, or null with fewer than two ranges or no
	 * gap. It checks, in order: more than 180 s from from to the first range, more than 240 s
	 * between consecutive ranges, and more than 180 s from the last range to to. Example: from
	 * 1000 and a first range starting at 1200 s give {1000, 1200}.
	 */
	public long[] findMissingSpan(long from, long to) {
		long[] rangeTimes = new long[2];
		if ( keyFrameRanges.size() <= 1)
			return null;
		logRanges(keyFrameRanges);
		sortRanges();
		logRanges(sortedRanges);
		KeyFrameRange firstRange =  sortedRanges.get(0);
		if (firstRange.startTime - from * 1000000 > 180000000) {
			rangeTimes[0] = from;
			rangeTimes[1] = firstRange.startTime / 1000000;
			return rangeTimes;
		}
		for (int i = 0; i <  sortedRanges.size() - 1; i++)
		{
			KeyFrameRange range1 =  sortedRanges.get(i);
			KeyFrameRange range2 =  sortedRanges.get(i + 1);
			if (range2.startTime - range1.endTime > 240000000) {
				rangeTimes[0] = range1.endTime / 1000000;
				rangeTimes[1] = range2.startTime / 1000000;
				return rangeTimes;
			}
		}
		KeyFrameRange lastRange =  sortedRanges.get( sortedRanges.size() - 1);
		if (to * 1000000 - lastRange.endTime > 180000000) {
			rangeTimes[0] = lastRange.endTime / 1000000;
			rangeTimes[1] = to;
			return rangeTimes;
		}
		return null;
	}

	/**
	 * With one range or none, sortedRanges keeps its previous contents; callers reach this only
	 * with at least two ranges.
	 */
	private void sortRanges() {
		if ( keyFrameRanges.size() <= 1)
			return;
		sortedRanges.clear();
		sortedRanges.addAll( keyFrameRanges);
		Collections.sort(sortedRanges);
	}

	public void logRanges(ArrayList<KeyFrameRange> ranges) {
		for (int i = 0; i < ranges.size(); i++) {
			KeyFrameRange range = ranges.get(i);
			// Range times are microseconds; dividing by 1000 gives the milliseconds Date expects.
			String s1=AppConfig.getDateFormat(
					"yyyy-MM-dd HH:mm:ss").format(new Date(range.startTime / 1000));
			String s2=AppConfig.getDateFormat(
					"yyyy-MM-dd HH:mm:ss").format(new Date(range.endTime / 1000));
			LogFacade.info("----print---"+"i = " + i+ ",starttime = "+ s1 +",endtime = "+s2);
		}
	}
	
	/**
	 * One run of consecutive frameList entries: its first and last index and their timestamps in
	 * microseconds, ordered by startTime.
	 */
	class KeyFrameRange implements Comparable
	{
		public long startTime=0;
		public long endTime=0;
		public int startIndex=0;
		public int endIndex=0;
		
		KeyFrameRange() {
			
		}
		
		/**
		 * Compares at millisecond resolution; the int cast keeps the sign only while the two
		 * starts differ by less than 2^31 ms.
		 */
		public int compareByStart(KeyFrameRange other) {
			return (int)(startTime / 1000 - other.startTime / 1000);
		}

		@Override
		public int compareTo(Object that) {
			return compareByStart((KeyFrameRange) that);
		}
	}
}
