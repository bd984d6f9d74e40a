package comm.rpdev.musicplayerequlizer.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Cuts the part [startMs, endMs) out of an MP3 or WAV file without decoding it. MP3 keeps the
 * whole MPEG audio frames whose start time lies in the range; WAV copies the PCM samples of the
 * range behind a new 44-byte header.
 */
public class AudioCutter {

    public static final String MIME_MP3 = "audio/mpeg";
    public static final String MIME_WAV = "audio/x-wav";

    // kbit/s by [row][index]: MPEG1 L1, L2, L3, MPEG2/2.5 L1, MPEG2/2.5 L2+L3
    private static final int[][] BITRATES = {
            {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    /** "audio/mpeg" or "audio/x-wav" judged from the file's first bytes, null for anything else. */
    public static String detectMime(File in) throws IOException {
        byte[] b = new byte[12];
        try (RandomAccessFile f = new RandomAccessFile(in, "r")) {
            if (f.read(b) < 12) return null;
        }
        if (b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F' && b[8] == 'W' && b[9] == 'A' && b[10] == 'V' && b[11] == 'E')
            return MIME_WAV;
        if ((b[0] == 'I' && b[1] == 'D' && b[2] == '3') || frameInfo(b, 0) != null) return MIME_MP3;
        return null;
    }

    /** The file extension (with dot) for a mime from detectMime. */
    public static String extension(String mime) {
        return MIME_WAV.equals(mime) ? ".wav" : ".mp3";
    }

    /**
     * Writes the part [startMs, endMs) of in to out. Returns the length of the written part in ms,
     * or -1 (and no out file) when in is no MP3/WAV file that could be parsed or the part is empty.
     */
    public static long cut(File in, File out, long startMs, long endMs) throws IOException {
        String mime = detectMime(in);
        long written = -1;
        if (mime != null) {
            try (RandomAccessFile f = new RandomAccessFile(in, "r"); OutputStream os = new FileOutputStream(out)) {
                written = MIME_WAV.equals(mime) ? cutWav(f, os, startMs, endMs) : cutMp3(f, os, startMs, endMs);
            } catch (IOException e) {
                out.delete();
                throw e;
            }
        }
        if (written <= 0) {
            out.delete();
            return -1;
        }
        return written;
    }

    /** {frame length in bytes, samples per frame, sample rate} of the header at off, or null. */
    static int[] frameInfo(byte[] b, int off) {
        int b1 = b[off + 1] & 0xFF, b2 = b[off + 2] & 0xFF;
        if ((b[off] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0) return null;
        int version = (b1 >> 3) & 3, layer = (b1 >> 1) & 3; // version 3 = MPEG1, 2 = MPEG2, 0 = MPEG2.5
        int brIndex = (b2 >> 4) & 0xF, srIndex = (b2 >> 2) & 3, padding = (b2 >> 1) & 1;
        if (version == 1 || layer == 0 || brIndex == 0 || brIndex == 15 || srIndex == 3) return null;
        boolean mpeg1 = version == 3;
        int row = mpeg1 ? 3 - layer : (layer == 3 ? 3 : 4);
        int bitrate = BITRATES[row][brIndex] * 1000;
        int sampleRate = SAMPLE_RATES[srIndex] >> (mpeg1 ? 0 : (version == 2 ? 1 : 2));
        int samples = layer == 3 ? 384 : (layer == 2 || mpeg1 ? 1152 : 576);
        int length = layer == 3 ? (12 * bitrate / sampleRate + padding) * 4
                : samples / 8 * bitrate / sampleRate + padding;
        return new int[]{length, samples, sampleRate};
    }

    private static long cutMp3(RandomAccessFile f, OutputStream os, long startMs, long endMs) throws IOException {
        byte[] head = new byte[10];
        long pos = 0, len = f.length(), samples = 0, copied = 0;
        int rate = 0;
        f.readFully(head);
        if (head[0] == 'I' && head[1] == 'D' && head[2] == '3') { // ID3v2: syncsafe size, optional footer
            pos = 10 + ((head[6] & 0x7F) << 21 | (head[7] & 0x7F) << 14 | (head[8] & 0x7F) << 7 | (head[9] & 0x7F))
                    + ((head[5] & 0x10) != 0 ? 10 : 0);
        }
        boolean first = true;
        byte[] frame = new byte[8192];
        while (pos + 4 <= len) {
            f.seek(pos);
            f.readFully(frame, 0, 4);
            int[] info = frameInfo(frame, 0);
            if (info == null || pos + info[0] > len) { // not a frame header: resync one byte further
                pos++;
                continue;
            }
            f.readFully(frame, 4, info[0] - 4);
            pos += info[0];
            // a leading Xing/Info frame carries the whole song's frame count and no sound: leave it out
            if (first && (indexOf(frame, info[0], "Xing") >= 0 || indexOf(frame, info[0], "Info") >= 0)) {
                first = false;
                continue;
            }
            first = false;
            rate = info[2];
            long timeMs = samples * 1000 / rate;
            if (timeMs >= endMs) break;
            if (timeMs >= startMs) {
                os.write(frame, 0, info[0]);
                copied += info[1];
            }
            samples += info[1];
        }
        return rate == 0 ? -1 : copied * 1000 / rate;
    }

    private static int indexOf(byte[] b, int n, String s) {
        for (int i = 4; i + s.length() <= Math.min(n, 64); i++)
            if (new String(b, i, s.length(), StandardCharsets.ISO_8859_1).equals(s)) return i;
        return -1;
    }

    private static long cutWav(RandomAccessFile f, OutputStream os, long startMs, long endMs) throws IOException {
        int format = 0, channels = 0, sampleRate = 0, bits = 0, blockAlign = 0;
        long dataStart = -1, dataSize = 0, pos = 12, len = f.length();
        byte[] b = new byte[16];
        while (pos + 8 <= len) {
            f.seek(pos);
            f.readFully(b, 0, 8);
            String id = new String(b, 0, 4, StandardCharsets.ISO_8859_1);
            long size = le(b, 4, 4);
            if (id.equals("fmt ") && size >= 16) {
                f.readFully(b, 0, 16);
                format = (int) le(b, 0, 2);
                channels = (int) le(b, 2, 2);
                sampleRate = (int) le(b, 4, 4);
                blockAlign = (int) le(b, 12, 2);
                bits = (int) le(b, 14, 2);
            } else if (id.equals("data")) {
                dataStart = pos + 8;
                dataSize = Math.min(size, len - dataStart);
                break;
            }
            pos += 8 + size + (size & 1);
        }
        if (dataStart < 0 || sampleRate == 0 || blockAlign == 0) return -1;
        long from = Math.min(startMs * sampleRate / 1000 * blockAlign, dataSize / blockAlign * blockAlign);
        long to = Math.min(endMs * sampleRate / 1000 * blockAlign, dataSize / blockAlign * blockAlign);
        long n = to - from;
        if (n <= 0) return -1;
        byte[] h = new byte[44];
        put(h, 0, "RIFF", 36 + n);
        put(h, 8, "WAVE", -1);
        put(h, 12, "fmt ", 16);
        putLe(h, 20, format == 0xFFFE ? 1 : format, 2); // extensible becomes plain PCM in a 16-byte fmt
        putLe(h, 22, channels, 2);
        putLe(h, 24, sampleRate, 4);
        putLe(h, 28, (long) sampleRate * blockAlign, 4);
        putLe(h, 32, blockAlign, 2);
        putLe(h, 34, bits, 2);
        put(h, 36, "data", n);
        os.write(h);
        f.seek(dataStart + from);
        byte[] buf = new byte[65536];
        for (long left = n; left > 0; ) {
            int r = f.read(buf, 0, (int) Math.min(buf.length, left));
            if (r < 0) break;
            os.write(buf, 0, r);
            left -= r;
        }
        return n / blockAlign * 1000 / sampleRate;
    }

    private static long le(byte[] b, int off, int n) {
        long v = 0;
        for (int i = n - 1; i >= 0; i--) v = (v << 8) | (b[off + i] & 0xFF);
        return v;
    }

    private static void putLe(byte[] b, int off, long v, int n) {
        for (int i = 0; i < n; i++) b[off + i] = (byte) (v >> (8 * i));
    }

    private static void put(byte[] b, int off, String id, long size) {
        for (int i = 0; i < 4; i++) b[off + i] = (byte) id.charAt(i);
        if (size >= 0) putLe(b, off + 4, size, 4);
    }
}
