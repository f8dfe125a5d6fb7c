/*
 * Robolectric swaps these Java bodies in for AudioCodec's native methods: each input byte of G711
 * yields one 16-bit little-endian sample, and each ADPCM or G726 byte yields two, low nibble
 * first. The G711 calls share one decode and one encode path, and a flag picks the companding law,
 * so they hold no state between calls. The ADPCM calls share static predictor and step-index pairs
 * that carry over from call to call; ADPCM_Initialize and ADPCM_Destroy zero them. G726 decoding
 * goes through a single static decoder object, which G726_Initialize and G726_Destroy replace with
 * a fresh one.
 */
package standin;

import com.sdk.mediacodec.AudioCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for libAudioCodec.so, the native half of com.sdk.mediacodec.AudioCodec, in plain Java.
 * PCM is 16-bit little-endian mono; a frame is 320 samples (40 ms at 8 kHz), which the length
 * calls report (decode: PCM bytes of one frame; encode: coded bytes of one frame). G711 is A-law,
 * its DVR4 variant µ-law (the code does not say which law each name is). ADPCM is IMA/DVI 4-bit,
 * G726 is G.726 at 32 kbit/s (decode only, as the Java side); both pack the first sample in the low
 * nibble and keep their state from call to call until the next initialise. The arguments are taken
 * as AudioCodec passes them: (buffer, offset, length) to decode, (buffer, length) to encode, and
 * (buffer, offset) to the ADPCM and G726 decoders, which read to the end of the buffer.
 */
@Implements(AudioCodec.class)
public class ShadowAudioCodec {
    private static final int FRAME = 320;
    private static final int[] INDEX = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
    private static final int[] STEP = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
            50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408,
            449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499,
            2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635,
            13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};

    /** IMA ADPCM predictor and step index; one for decoding, one for encoding. */
    private static final int[] adpcmDecode = new int[2], adpcmEncode = new int[2];
    private static G726 g726 = new G726();

    @Implementation
    protected static boolean G711_Initialize() {
        return true;
    }

    @Implementation
    protected static byte[] G711_DecodeOneAudio(byte[] buffer, int offset, int length) {
        return g711Decode(buffer, offset, length, false);
    }

    @Implementation
    protected static byte[] G711_EncodeOneAudio(byte[] buffer, int length) {
        return g711Encode(buffer, length, false);
    }

    @Implementation
    protected static byte[] G711_DVR4DecodeOneAudio(byte[] buffer, int offset, int length) {
        return g711Decode(buffer, offset, length, true);
    }

    @Implementation
    protected static byte[] G711_DVR4EncodeOneAudio(byte[] buffer, int length) {
        return g711Encode(buffer, length, true);
    }

    @Implementation
    protected static int G711_GetDecodeLength() {
        return FRAME * 2;
    }

    @Implementation
    protected static int G711_GetEncodeLength() {
        return FRAME;
    }

    @Implementation
    protected static boolean ADPCM_Initialize() {
        adpcmDecode[0] = adpcmDecode[1] = adpcmEncode[0] = adpcmEncode[1] = 0;
        return true;
    }

    @Implementation
    protected static byte[] ADPCM_DecodeOneAudio(byte[] buffer, int offset) {
        if (buffer == null || offset < 0 || offset > buffer.length) {
            return null;
        }
        byte[] out = new byte[(buffer.length - offset) * 4];
        for (int i = 0; i < out.length / 2; i++) {
            int code = (buffer[offset + i / 2] >> ((i & 1) * 4)) & 0xf;
            put(out, i, adpcmStep(adpcmDecode, code));
        }
        return out;
    }

    @Implementation
    protected static byte[] ADPCM_EncodeOneAudio(byte[] buffer, int length) {
        if (buffer == null) {
            return null;
        }
        int samples = Math.min(length, buffer.length) / 2;
        byte[] out = new byte[(samples + 1) / 2];
        for (int i = 0; i < samples; i++) {
            int diff = sample(buffer, i) - adpcmEncode[0], step = STEP[adpcmEncode[1]], code = 0;
            if (diff < 0) {
                code = 8;
                diff = -diff;
            }
            for (int bit = 4; bit > 0; bit >>= 1, step >>= 1) {
                if (diff >= step) {
                    code |= bit;
                    diff -= step;
                }
            }
            adpcmStep(adpcmEncode, code);
            out[i / 2] |= code << ((i & 1) * 4);
        }
        return out;
    }

    @Implementation
    protected static int ADPCM_GetDecodeLength() {
        return FRAME * 2;
    }

    @Implementation
    protected static int ADPCM_GetEncodeLength() {
        return FRAME / 2;
    }

    @Implementation
    protected static void ADPCM_Destroy() {
        ADPCM_Initialize();
    }

    @Implementation
    protected static boolean G726_Initialize() {
        g726 = new G726();
        return true;
    }

    @Implementation
    protected static byte[] G726_DecodeOneAudio(byte[] buffer, int offset) {
        if (buffer == null || offset < 0 || offset > buffer.length) {
            return null;
        }
        byte[] out = new byte[(buffer.length - offset) * 4];
        for (int i = 0; i < out.length / 2; i++) {
            put(out, i, g726.decode((buffer[offset + i / 2] >> ((i & 1) * 4)) & 0xf));
        }
        return out;
    }

    @Implementation
    protected static int G726_GetDecodeLength() {
        return FRAME * 2;
    }

    @Implementation
    protected static void G726_Destroy() {
        g726 = new G726();
    }

    private static int sample(byte[] pcm, int i) {
        return (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
    }

    private static void put(byte[] pcm, int i, int v) {
        pcm[2 * i] = (byte) v;
        pcm[2 * i + 1] = (byte) (v >> 8);
    }

    /** Decodes one IMA ADPCM code against state {predictor, index}; returns the sample. */
    private static int adpcmStep(int[] state, int code) {
        int step = STEP[state[1]], diff = step >> 3;
        if ((code & 4) != 0) diff += step;
        if ((code & 2) != 0) diff += step >> 1;
        if ((code & 1) != 0) diff += step >> 2;
        state[0] = Math.max(-32768, Math.min(32767, (code & 8) != 0 ? state[0] - diff : state[0] + diff));
        state[1] = Math.max(0, Math.min(88, state[1] + INDEX[code]));
        return state[0];
    }

    private static byte[] g711Decode(byte[] buffer, int offset, int length, boolean ulaw) {
        if (buffer == null || offset < 0 || offset > buffer.length) {
            return null;
        }
        int n = Math.max(0, Math.min(length, buffer.length - offset));
        byte[] out = new byte[n * 2];
        for (int i = 0; i < n; i++) {
            int c = buffer[offset + i] & 0xff;
            put(out, i, ulaw ? ulaw2linear(c) : alaw2linear(c));
        }
        return out;
    }

    private static byte[] g711Encode(byte[] buffer, int length, boolean ulaw) {
        if (buffer == null) {
            return null;
        }
        byte[] out = new byte[Math.min(length, buffer.length) / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (ulaw ? linear2ulaw(sample(buffer, i)) : linear2alaw(sample(buffer, i)));
        }
        return out;
    }

    /** The segment of a magnitude: how many times it exceeds the first end, doubling. */
    private static int segment(int value, int firstEnd) {
        int seg = 0;
        while (seg < 8 && value > (firstEnd << seg | ((1 << seg) - 1))) {
            seg++;
        }
        return seg;
    }

    private static int linear2alaw(int pcm) {
        int v = pcm >> 3, mask = 0xD5;
        if (v < 0) {
            mask = 0x55;
            v = -v - 1;
        }
        int seg = segment(v, 0x1F);
        if (seg >= 8) {
            return 0x7F ^ mask;
        }
        int a = seg << 4 | (seg < 2 ? v >> 1 : v >> seg) & 0xF;
        return a ^ mask;
    }

    private static int alaw2linear(int a) {
        a ^= 0x55;
        int t = (a & 0xF) << 4, seg = (a & 0x70) >> 4;
        t = seg == 0 ? t + 8 : (t + 0x108) << (seg - 1);
        return (a & 0x80) != 0 ? t : -t;
    }

    private static int linear2ulaw(int pcm) {
        int v = pcm >> 2, mask = 0xFF;
        if (v < 0) {
            v = -v;
            mask = 0x7F;
        }
        v = Math.min(v, 8159) + (0x84 >> 2);
        int seg = segment(v, 0x3F);
        if (seg >= 8) {
            return 0x7F ^ mask;
        }
        return (seg << 4 | (v >> (seg + 1)) & 0xF) ^ mask;
    }

    private static int ulaw2linear(int u) {
        u = ~u;
        int t = (((u & 0xF) << 3) + 0x84) << ((u & 0x70) >> 4);
        return (u & 0x80) != 0 ? 0x84 - t : t - 0x84;
    }

    /** G.726 at 32 kbit/s (4-bit codes), decoder side of the ITU-T algorithm. */
    static final class G726 {
        private static final int[] DQLN = {-2048, 4, 135, 213, 273, 323, 373, 425, 425, 373, 323, 273, 213, 135, 4,
                -2048};
        private static final int[] WI = {-12, 18, 41, 64, 112, 198, 355, 1122, 1122, 355, 198, 112, 64, 41, 18, -12};
        private static final int[] FI = {0, 0, 0, 0x200, 0x200, 0x200, 0x600, 0xE00, 0xE00, 0x600, 0x200, 0x200, 0x200,
                0, 0, 0};
        private long yl = 34816;
        private int yu = 544, dms, dml, ap, td;
        private final int[] a = new int[2], pk = new int[2], sr = {32, 32}, b = new int[6], dq = {32, 32, 32, 32, 32, 32};

        /** The number of entries of 1, 2, 4 … 0x4000 that val reaches. */
        private static int quan(int val) {
            int i = 0;
            while (i < 15 && val >= 1 << i) {
                i++;
            }
            return i;
        }

        private static int fmult(int an, int srn) {
            int anmag = an > 0 ? an : (-an) & 0x1FFF;
            int anexp = quan(anmag) - 6;
            int anmant = anmag == 0 ? 32 : anexp >= 0 ? anmag >> anexp : anmag << -anexp;
            int wanexp = anexp + ((srn >> 6) & 0xF) - 13;
            int wanmant = (anmant * (srn & 077) + 0x30) >> 4;
            int retval = wanexp >= 0 ? (wanmant << wanexp) & 0x7FFF : wanmant >> -wanexp;
            return (an ^ srn) < 0 ? -retval : retval;
        }

        /** A 4-bit code to a 16-bit sample. */
        int decode(int code) {
            int sezi = 0;
            for (int i = 0; i < 6; i++) {
                sezi += fmult(b[i] >> 2, dq[i]);
            }
            int sez = sezi >> 1;
            int se = (sezi + fmult(a[1] >> 2, sr[1]) + fmult(a[0] >> 2, sr[0])) >> 1;
            int y = stepSize();
            int dqv = reconstruct((code & 8) != 0, DQLN[code], y);
            int srv = dqv < 0 ? se - (dqv & 0x3FFF) : se + dqv;
            update(y, WI[code] << 5, FI[code], dqv, srv, srv - se + sez);
            return Math.max(-32768, Math.min(32767, srv << 2));
        }

        private int stepSize() {
            if (ap >= 256) {
                return yu;
            }
            int y = (int) (yl >> 6), dif = yu - y, al = ap >> 2;
            if (dif > 0) {
                y += (dif * al) >> 6;
            } else if (dif < 0) {
                y += (dif * al + 0x3F) >> 6;
            }
            return y;
        }

        private static int reconstruct(boolean sign, int dqln, int y) {
            int dql = dqln + (y >> 2);
            if (dql < 0) {
                return sign ? -0x8000 : 0;
            }
            int dex = (dql >> 7) & 15, dqt = 128 + (dql & 127), v = (dqt << 7) >> (14 - dex);
            return sign ? v - 0x8000 : v;
        }

        private static int floatOf(int mag, boolean negative) {
            int exp = quan(mag);
            return (exp << 6) + ((mag << 6) >> exp) - (negative ? 0x400 : 0);
        }

        private void update(int y, int wi, int fi, int dqv, int srv, int dqsez) {
            int pk0 = dqsez < 0 ? 1 : 0, mag = dqv & 0x7FFF;
            int ylint = (int) (yl >> 15), ylfrac = (int) (yl >> 10) & 0x1F, thr1 = (32 + ylfrac) << ylint;
            int thr2 = ylint > 9 ? 31 << 10 : thr1, dqthr = (thr2 + (thr2 >> 1)) >> 1;
            boolean tr = td != 0 && mag > dqthr;
            yu = Math.max(544, Math.min(5120, y + ((wi - y) >> 5)));
            yl += yu + ((-yl) >> 6);
            int a2p = 0;
            if (tr) {
                a[0] = a[1] = 0;
                java.util.Arrays.fill(b, 0);
            } else {
                int pks1 = pk0 ^ pk[0];
                a2p = a[1] - (a[1] >> 7);
                if (dqsez != 0) {
                    int fa1 = pks1 != 0 ? a[0] : -a[0];
                    a2p += fa1 < -8191 ? -0x100 : fa1 > 8191 ? 0xFF : fa1 >> 5;
                    if ((pk0 ^ pk[1]) != 0) {
                        a2p = a2p <= -12160 ? -12288 : a2p >= 12416 ? 12288 : a2p - 0x80;
                    } else {
                        a2p = a2p <= -12416 ? -12288 : a2p >= 12160 ? 12288 : a2p + 0x80;
                    }
                }
                a[1] = a2p;
                a[0] -= a[0] >> 8;
                if (dqsez != 0) {
                    a[0] += pks1 == 0 ? 192 : -192;
                }
                int a1ul = 15360 - a2p;
                a[0] = Math.max(-a1ul, Math.min(a1ul, a[0]));
                for (int i = 0; i < 6; i++) {
                    b[i] -= b[i] >> 8;
                    if ((dqv & 0x7FFF) != 0) {
                        b[i] += (dqv ^ dq[i]) >= 0 ? 128 : -128;
                    }
                }
            }
            System.arraycopy(dq, 0, dq, 1, 5);
            dq[0] = mag == 0 ? (dqv >= 0 ? 0x20 : (short) 0xFC20) : floatOf(mag, dqv < 0);
            sr[1] = sr[0];
            sr[0] = srv == 0 ? 0x20 : srv > 0 ? floatOf(srv, false) : srv > -32768 ? floatOf(-srv, true) : (short) 0xFC20;
            pk[1] = pk[0];
            pk[0] = pk0;
            td = tr ? 0 : a2p < -11776 ? 1 : 0;
            dms += (fi - dms) >> 5;
            dml += ((fi << 2) - dml) >> 7;
            if (tr) {
                ap = 256;
            } else if (y < 1536 || td == 1 || Math.abs((dms << 2) - dml) >= (dml >> 3)) {
                ap += (0x200 - ap) >> 4;
            } else {
                ap += (-ap) >> 4;
            }
        }
    }
}
