/*
 * Handles returned by ceateAviFile and openreadavifile are keys into one static concurrent map of
 * open files, handed out from a counter that starts at 1, and the close calls take them out again.
 * While writing, each video or audio chunk is appended at the current end of the file and its
 * position, flags and timestamp are kept in memory. closeWriteAviFile then appends the index and
 * timestamp chunks and rewrites the fixed-length header and the movi size in place. Reading parses
 * the headers and index once, and later calls look up the in-memory lists by index.
 */
package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for libRecorder.so, the native half of com.beldevo.network.RecorderInterface: the app's
 * older recordings, RIFF AVI files, read and written in Java. Writer: stream 0 video ("00dc", fourcc
 * H264 or HEVC from the first frame's NAL units, key frames found from the NAL units), stream 1
 * 16-bit mono PCM audio ("01wb") at the rate given to ceateAviFile, an idx1 index, and after it an
 * "idxt" chunk with the µs timestamp of each index entry. Reader: any AVI with idx1 (offsets from
 * "movi" or from the file start) or without (the movi list is walked); frame timestamps in µs come
 * from idxt when present, else from the frame rate and the audio byte rate. Handles are > 0; 0 when
 * a file cannot be opened or created.
 */
@Implements(className = "com.beldevo.network.RecorderInterface")
public class ShadowRecorderInterface {
    private static final int KEY = 0x10; // AVIIF_KEYFRAME

    /** One chunk of the movi list. */
    static final class Entry {
        final int id, flags;
        final long pos; // of the data
        final int size;
        long time;

        Entry(int id, int flags, long pos, int size, long time) {
            this.id = id;
            this.flags = flags;
            this.pos = pos;
            this.size = size;
            this.time = time;
        }
    }

    /** An open file: the one being written or read behind a handle. */
    static final class Avi {
        RandomAccessFile file;
        boolean writing;
        int width, height, rate = 25, codec = -1, audioRate = 8000, audioBytesPerSec;
        long moviFourcc; // position of "movi", which idx1 offsets count from
        final List<Entry> video = new ArrayList<>(), audio = new ArrayList<>();
        int position;
    }

    private static final Map<Long, Avi> files = new ConcurrentHashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong(1);

    @Implementation
    protected static int initInterface() {
        return 0;
    }

    /** bitCount is what RecorderInterface passes as the audio rate; cb has no use here. */
    @Implementation
    protected static long ceateAviFile(String filename, int w, int h, int frameRate, int bitCount, Object cb) {
        Avi a = new Avi();
        a.writing = true;
        a.width = w;
        a.height = h;
        a.rate = frameRate > 0 ? frameRate : 25;
        a.audioRate = bitCount > 0 ? bitCount : 8000;
        try {
            a.file = new RandomAccessFile(ShadowH264Decode.cPath(filename), "rw");
            a.file.setLength(0);
            a.file.write(header(a));
            a.file.write(fourcc("LIST"));
            a.file.writeInt(0);
            a.moviFourcc = a.file.getFilePointer();
            a.file.write(fourcc("movi"));
        } catch (IOException e) {
            e.printStackTrace();
            close(a);
            return 0;
        }
        return put(a);
    }

    /** RecorderInterface passes the frame's timestamp as the last argument. */
    @Implementation
    protected static int writeAviFile(long fp, byte[] data, int offset, int len, long timestamp) {
        Avi a = files.get(fp);
        if (a == null || !a.writing || data == null) {
            return -1;
        }
        synchronized (a) {
            if (a.codec < 0) {
                a.codec = codecOf(data, offset, len);
            }
            return chunk(a, a.video, "00dc", isKey(a.codec, data, offset, len) ? KEY : 0, data, offset, len, timestamp);
        }
    }

    @Implementation
    protected static int writeAudioFile(long fp, byte[] data, int len, long timestamp) {
        Avi a = files.get(fp);
        if (a == null || !a.writing || data == null) {
            return -1;
        }
        synchronized (a) {
            return chunk(a, a.audio, "01wb", KEY, data, 0, len, timestamp);
        }
    }

    /** Writes idx1 and idxt, then the header again with the counts; returns the frame count. */
    @Implementation
    protected static long closeWriteAviFile(long fp) {
        Avi a = files.remove(fp);
        if (a == null || !a.writing) {
            return -1;
        }
        synchronized (a) {
            try {
                RandomAccessFile f = a.file;
                long moviEnd = f.length();
                List<Entry> all = new ArrayList<>(a.video);
                all.addAll(a.audio);
                all.sort((x, y) -> Long.compare(x.pos, y.pos));
                ByteBuffer idx = le(8 + 16 * all.size());
                ByteBuffer times = le(8 + 8 * all.size());
                idx.put(fourcc("idx1")).putInt(16 * all.size());
                times.put(fourcc("idxt")).putInt(8 * all.size());
                for (Entry e : all) {
                    idx.putInt(e.id).putInt(e.flags).putInt((int) (e.pos - 8 - a.moviFourcc)).putInt(e.size);
                    times.putLong(e.time);
                }
                f.seek(moviEnd);
                f.write(idx.array());
                f.write(times.array());
                f.seek(0);
                f.write(header(a));
                f.seek(a.moviFourcc - 4);
                f.writeInt(Integer.reverseBytes((int) (moviEnd - a.moviFourcc))); // movi LIST size
                return a.video.size();
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            } finally {
                close(a);
            }
        }
    }

    @Implementation
    protected static long openreadavifile(String filename) {
        Avi a = new Avi();
        try {
            a.file = new RandomAccessFile(ShadowH264Decode.cPath(filename), "r");
            if (!read(a)) {
                close(a);
                return 0;
            }
        } catch (IOException | RuntimeException e) {
            close(a);
            return 0;
        }
        return put(a);
    }

    @Implementation
    protected static void closereadfile(long fp) {
        Avi a = files.remove(fp);
        if (a != null) {
            close(a);
        }
    }

    @Implementation
    protected static int getframerate(long fp) {
        Avi a = files.get(fp);
        return a == null ? 0 : a.rate;
    }

    @Implementation
    protected static int getvideowidth(long fp) {
        Avi a = files.get(fp);
        return a == null ? 0 : a.width;
    }

    @Implementation
    protected static int getvideoheight(long fp) {
        Avi a = files.get(fp);
        return a == null ? 0 : a.height;
    }

    @Implementation
    protected static int getframecounts(long fp) {
        Avi a = files.get(fp);
        return a == null ? 0 : a.video.size();
    }

    @Implementation
    protected static int getAudioCount(long fp) {
        Avi a = files.get(fp);
        return a == null ? 0 : a.audio.size();
    }

    /** The video codec: 0 H.264, 1 H.265 (the callers hand it to H264Decode.initialize). */
    @Implementation
    protected static int readFrameType(long fp) {
        Avi a = files.get(fp);
        return a == null || a.codec < 0 ? 0 : a.codec;
    }

    @Implementation
    protected static void setframeposition(long fp, int index) {
        Avi a = files.get(fp);
        if (a != null) {
            a.position = index;
        }
    }

    @Implementation
    protected static byte[] readframe(long fp, int index) {
        return data(files.get(fp), false, index);
    }

    @Implementation
    protected static int readframelength(long fp, int index) {
        Entry e = entry(files.get(fp), false, index);
        return e == null ? 0 : e.size;
    }

    @Implementation
    protected static int readframekey(long fp, int index) {
        Entry e = entry(files.get(fp), false, index);
        return e != null && (e.flags & KEY) != 0 ? 1 : 0;
    }

    @Implementation
    protected static long readframetimestamp(long fp, int index) {
        Entry e = entry(files.get(fp), false, index);
        return e == null ? 0 : e.time;
    }

    @Implementation
    protected static byte[] readAduio(long fp, int index) {
        return data(files.get(fp), true, index);
    }

    @Implementation
    protected static int readAudiolength(long fp, int index) {
        Entry e = entry(files.get(fp), true, index);
        return e == null ? 0 : e.size;
    }

    @Implementation
    protected static long readAudiotimestamp(long fp, int index) {
        Entry e = entry(files.get(fp), true, index);
        return e == null ? 0 : e.time;
    }

    private static long put(Avi a) {
        long handle = nextHandle.getAndIncrement();
        files.put(handle, a);
        return handle;
    }

    private static void close(Avi a) {
        try {
            if (a.file != null) {
                a.file.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static Entry entry(Avi a, boolean audio, int index) {
        if (a == null) {
            return null;
        }
        List<Entry> list = audio ? a.audio : a.video;
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    private static byte[] data(Avi a, boolean audio, int index) {
        Entry e = entry(a, audio, index);
        if (e == null) {
            return null;
        }
        synchronized (a) {
            try {
                byte[] b = new byte[e.size];
                a.file.seek(e.pos);
                a.file.readFully(b);
                return b;
            } catch (IOException ex) {
                return null;
            }
        }
    }

    private static int chunk(Avi a, List<Entry> list, String id, int flags, byte[] data, int offset, int len,
            long timestamp) {
        if (offset < 0 || len < 0 || offset + len > data.length) {
            return -1;
        }
        try {
            RandomAccessFile f = a.file;
            long at = f.length();
            f.seek(at);
            f.write(fourcc(id));
            f.writeInt(Integer.reverseBytes(len));
            f.write(data, offset, len);
            if ((len & 1) != 0) {
                f.write(0);
            }
            list.add(new Entry(ByteBuffer.wrap(fourcc(id)).order(ByteOrder.LITTLE_ENDIAN).getInt(), flags, at + 8, len,
                    timestamp));
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** RIFF header, hdrl with avih and the two stream headers; the same length every time. */
    private static byte[] header(Avi a) throws IOException {
        int frames = a.video.size(), audioBytes = 0;
        for (Entry e : a.audio) {
            audioBytes += e.size;
        }
        byte[] handler = fourcc(a.codec == 1 ? "HEVC" : "H264");
        ByteBuffer b = le(12 + 8 + 294);
        b.put(fourcc("RIFF")).putInt((int) Math.max(0, a.file.length() - 8)).put(fourcc("AVI "));
        b.put(fourcc("LIST")).putInt(294).put(fourcc("hdrl"));
        b.put(fourcc("avih")).putInt(56).putInt(1000000 / a.rate).putInt(0).putInt(0).putInt(0x10).putInt(frames)
                .putInt(0).putInt(2).putInt(0).putInt(a.width).putInt(a.height).putInt(0).putInt(0).putInt(0).putInt(0);
        b.put(fourcc("LIST")).putInt(116).put(fourcc("strl"));
        b.put(fourcc("strh")).putInt(56).put(fourcc("vids")).put(handler).putInt(0).putInt(0).putInt(0).putInt(1)
                .putInt(a.rate).putInt(0).putInt(frames).putInt(0).putInt(-1).putInt(0).putShort((short) 0)
                .putShort((short) 0).putShort((short) a.width).putShort((short) a.height);
        b.put(fourcc("strf")).putInt(40).putInt(40).putInt(a.width).putInt(a.height).putShort((short) 1)
                .putShort((short) 24).put(handler).putInt(a.width * a.height * 3).putInt(0).putInt(0).putInt(0)
                .putInt(0);
        b.put(fourcc("LIST")).putInt(94).put(fourcc("strl"));
        b.put(fourcc("strh")).putInt(56).put(fourcc("auds")).putInt(0).putInt(0).putInt(0).putInt(0).putInt(2)
                .putInt(a.audioRate * 2).putInt(0).putInt(audioBytes / 2).putInt(0).putInt(-1).putInt(2).putLong(0);
        b.put(fourcc("strf")).putInt(18).putShort((short) 1).putShort((short) 1).putInt(a.audioRate)
                .putInt(a.audioRate * 2).putShort((short) 2).putShort((short) 16).putShort((short) 0);
        return b.array();
    }

    /** Reads the headers and the index of an AVI file; false when it is none. */
    private static boolean read(Avi a) throws IOException {
        RandomAccessFile f = a.file;
        if (f.length() < 12 || f.readInt() != fourccInt("RIFF")) {
            return false;
        }
        f.readInt();
        if (f.readInt() != fourccInt("AVI ")) {
            return false;
        }
        long moviEnd = -1, idx1 = -1, idx1Size = 0, idxt = -1, idxtSize = 0, end = f.length();
        for (long pos = 12; pos + 8 <= end; ) {
            f.seek(pos);
            int id = f.readInt(), size = Integer.reverseBytes(f.readInt());
            if (id == fourccInt("LIST")) {
                int type = f.readInt();
                if (type == fourccInt("hdrl")) {
                    byte[] h = new byte[size - 4];
                    f.readFully(h);
                    readHeaders(a, le(h));
                } else if (type == fourccInt("movi")) {
                    a.moviFourcc = pos + 8;
                    moviEnd = pos + 8 + size;
                }
            } else if (id == fourccInt("idx1")) {
                idx1 = pos + 8;
                idx1Size = size;
            } else if (id == fourccInt("idxt")) {
                idxt = pos + 8;
                idxtSize = size;
            }
            pos += 8 + size + (size & 1);
        }
        if (moviEnd < 0) {
            return false;
        }
        List<Entry> all = new ArrayList<>();
        if (idx1 >= 0) {
            byte[] raw = new byte[(int) idx1Size];
            f.seek(idx1);
            f.readFully(raw);
            ByteBuffer b = le(raw);
            long base = -1;
            while (b.remaining() >= 16) {
                int id = b.getInt(), flags = b.getInt(), off = b.getInt(), size = b.getInt();
                if (base < 0) {
                    // offsets count from "movi" in most files, from the file start in some
                    f.seek(a.moviFourcc + off);
                    base = Integer.reverseBytes(f.readInt()) == id ? a.moviFourcc : 0;
                }
                all.add(new Entry(id, flags, base + off + 8, size, -1));
            }
        } else {
            walk(f, a.moviFourcc + 4, moviEnd, all);
        }
        if (idxtSize != 8L * all.size()) {
            idxt = -1;
        }
        if (idxt >= 0) {
            f.seek(idxt);
            for (Entry e : all) {
                e.time = Long.reverseBytes(f.readLong());
            }
        }
        for (Entry e : all) {
            int kind = (e.id >>> 16) & 0xffff; // the two letters after the stream number
            if (kind == ('d' | 'c' << 8) || kind == ('d' | 'b' << 8)) {
                a.video.add(e);
            } else if (kind == ('w' | 'b' << 8)) {
                a.audio.add(e);
            }
        }
        long audioBytes = 0;
        for (int i = 0; i < a.video.size(); i++) {
            Entry e = a.video.get(i);
            if (a.codec < 0 && e.size > 0) {
                byte[] d = data(a, false, i);
                a.codec = codecOf(d, 0, d.length);
            }
            if (idx1 < 0 && e.size > 0) {
                byte[] d = data(a, false, i);
                a.video.set(i, e = new Entry(e.id, isKey(a.codec, d, 0, d.length) ? KEY : 0, e.pos, e.size, e.time));
            }
            if (idxt < 0) {
                e.time = i * 1000000L / a.rate;
            }
        }
        for (Entry e : a.audio) {
            if (idxt < 0) {
                e.time = a.audioBytesPerSec > 0 ? audioBytes * 1000000L / a.audioBytesPerSec : 0;
            }
            audioBytes += e.size;
        }
        return true;
    }

    private static void walk(RandomAccessFile f, long pos, long end, List<Entry> out) throws IOException {
        while (pos + 8 <= end) {
            f.seek(pos);
            int id = f.readInt(), size = Integer.reverseBytes(f.readInt());
            if (id == fourccInt("LIST")) {
                walk(f, pos + 12, pos + 8 + size, out);
            } else {
                out.add(new Entry(Integer.reverseBytes(id), 0, pos + 8, size, -1));
            }
            pos += 8 + size + (size & 1);
        }
    }

    /** avih, and per strl the strh/strf of the video and audio streams. */
    private static void readHeaders(Avi a, ByteBuffer b) {
        String streamType = "";
        while (b.remaining() >= 8) {
            String id = fourccString(b.getInt());
            int size = b.getInt(), start = b.position(), next = start + size + (size & 1);
            if (id.equals("LIST")) {
                b.getInt(); // "strl"
                next = start + 4;
            } else if (id.equals("avih")) {
                int usPerFrame = b.getInt(start);
                if (usPerFrame > 0) {
                    a.rate = Math.max(1, Math.round(1000000f / usPerFrame));
                }
                a.width = b.getInt(start + 32);
                a.height = b.getInt(start + 36);
            } else if (id.equals("strh")) {
                streamType = fourccString(b.getInt(start));
                int handler = b.getInt(start + 4), scale = b.getInt(start + 20), rate = b.getInt(start + 24);
                if (streamType.equals("vids")) {
                    if (scale > 0 && rate > 0) {
                        a.rate = Math.max(1, Math.round((float) rate / scale));
                    }
                    a.codec = codecOf(fourccString(handler));
                }
            } else if (id.equals("strf")) {
                if (streamType.equals("vids")) {
                    a.width = b.getInt(start + 4);
                    a.height = Math.abs(b.getInt(start + 8));
                    if (a.codec < 0) {
                        a.codec = codecOf(fourccString(b.getInt(start + 16)));
                    }
                } else if (streamType.equals("auds")) {
                    a.audioRate = b.getInt(start + 4);
                    a.audioBytesPerSec = b.getInt(start + 8);
                }
            }
            if (next > b.limit()) {
                break;
            }
            b.position(next);
        }
    }

    private static int codecOf(String fourcc) {
        String f = fourcc.toUpperCase();
        return f.equals("H264") || f.equals("AVC1") || f.equals("X264") ? 0
                : f.equals("H265") || f.equals("HEVC") || f.equals("HVC1") ? 1 : -1;
    }

    /** From the NAL units: an H.264 SPS (7) or IDR (5), or an H.265 VPS (32); -1 when none says. */
    private static int codecOf(byte[] d, int offset, int len) {
        for (int i = nal(d, offset, offset + len); i >= 0; i = nal(d, i, offset + len)) {
            if ((d[i] & 0x1f) == 7 || (d[i] & 0x1f) == 5) {
                return 0;
            }
            if (((d[i] >> 1) & 0x3f) == 32) {
                return 1;
            }
        }
        return -1;
    }

    /** An IDR picture or parameter sets make a key frame. */
    private static boolean isKey(int codec, byte[] d, int offset, int len) {
        for (int i = nal(d, offset, offset + len); i >= 0; i = nal(d, i, offset + len)) {
            int t = codec == 1 ? (d[i] >> 1) & 0x3f : d[i] & 0x1f;
            if (codec == 1 ? t >= 16 && t <= 23 || t >= 32 && t <= 34 : t == 5 || t == 7 || t == 8) {
                return true;
            }
        }
        return false;
    }

    /** The index of the first byte of the next NAL unit after a 00 00 01 start code, or -1. */
    private static int nal(byte[] d, int from, int end) {
        for (int i = from; i + 3 < end; i++) {
            if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1) {
                return i + 3;
            }
        }
        return -1;
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static ByteBuffer le(byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] fourcc(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    /** A fourcc as RandomAccessFile.readInt (big-endian) reads it. */
    private static int fourccInt(String s) {
        return ByteBuffer.wrap(fourcc(s)).getInt();
    }

    private static String fourccString(int littleEndian) {
        return new String(le(4).putInt(littleEndian).array(), java.nio.charset.StandardCharsets.US_ASCII);
    }
}
