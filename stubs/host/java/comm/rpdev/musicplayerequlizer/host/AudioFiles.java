// Test/start helper (no app class): stands in for a device's music files by writing small valid audio
// files: a silent MP3 (MPEG-1 Layer III, 128 kbps, 44.1 kHz) with an ID3v2.3 tag, and a silent PCM WAV.
package comm.rpdev.musicplayerequlizer.host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class AudioFiles {
    /** One MP3 frame: 417 bytes, 1152 samples at 44.1 kHz = 26.12 ms. */
    public static final int MP3_FRAME_BYTES = 417;
    public static final double MP3_FRAME_MS = 1152 * 1000.0 / 44100;

    private AudioFiles() {}

    /** Writes a silent MP3 of about durationMs with TIT2/TPE1/TALB (a null one is left out). */
    public static File mp3(File file, String title, String artist, String album, long durationMs) throws IOException {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        frame(frames, "TIT2", title);
        frame(frames, "TPE1", artist);
        frame(frames, "TALB", album);
        int n = frames.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{'I', 'D', '3', 3, 0, 0,
                (byte) ((n >> 21) & 0x7f), (byte) ((n >> 14) & 0x7f), (byte) ((n >> 7) & 0x7f), (byte) (n & 0x7f)});
        frames.writeTo(out);
        long count = Math.max(1, Math.round(durationMs / MP3_FRAME_MS));
        byte[] frame = new byte[MP3_FRAME_BYTES];
        frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0x64;
        for (long i = 0; i < count; i++) out.write(frame);
        return write(file, out.toByteArray());
    }

    /** Writes a silent 16-bit mono 8 kHz PCM WAV of durationMs (no tags: the title is the file name). */
    public static File wav(File file, long durationMs) throws IOException {
        int rate = 8000, data = (int) (rate * durationMs / 1000) * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes(StandardCharsets.US_ASCII)); le(out, 36 + data, 4);
        out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)); le(out, 16, 4);
        le(out, 1, 2); le(out, 1, 2); le(out, rate, 4); le(out, rate * 2, 4); le(out, 2, 2); le(out, 16, 2);
        out.write("data".getBytes(StandardCharsets.US_ASCII)); le(out, data, 4);
        out.write(new byte[data]);
        return write(file, out.toByteArray());
    }

    private static void frame(ByteArrayOutputStream out, String id, String text) throws IOException {
        if (text == null) return;
        byte[] body = text.getBytes(StandardCharsets.UTF_16LE);
        int size = body.length + 3;  // encoding byte 1 (UTF-16) + BOM
        out.write(id.getBytes(StandardCharsets.US_ASCII));
        out.write(new byte[]{(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0, 1, (byte) 0xFF, (byte) 0xFE});
        out.write(body);
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((v >> (8 * i)) & 0xff);
    }

    private static File write(File file, byte[] bytes) throws IOException {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) { fos.write(bytes); }
        return file;
    }
}
