/*
 * Checks AudioCutter.cut and detectMime on files built by AudioFiles: the returned length in ms,
 * the exact bytes written, and the -1 refusals that leave no output file. MP3 cuts are counted in
 * whole frames of 1152 samples at 44100 Hz, and WAV cuts at 16 data bytes per ms.
 */
package comm.rpdev.musicplayerequlizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import comm.rpdev.musicplayerequlizer.host.AudioFiles;
import comm.rpdev.musicplayerequlizer.utils.AudioCutter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The cutter's rules (the ringtone editor's save): MP3 frames of the span, WAV header and sizes, refusals. */
public class AudioCutterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mp3KeepsWholeFramesStartingInTheSpanWithoutTagOrXingFrame() throws Exception {
        File in = AudioFiles.mp3(tmp.newFile("a.mp3"), "A", "B", "C", 4000);
        byte[] song = Files.readAllBytes(in.toPath());
        // Marks where the tag ends and the first sound frame begins, so the file can be split
        // there below.
        int audio = song.length - 153 * AudioFiles.MP3_FRAME_BYTES; // 153 frames of 26.12 ms after the ID3 tag
        // Frame 38 starts near 992.6 ms and frame 115 near 3003.8 ms, so both fall outside; the
        // expected return is 76 * 1152 * 1000 / 44100 = 1985 ms after integer division, not the
        // 2000 ms asked for.
        File out = new File(tmp.getRoot(), "out.mp3");
        // frames 39..114 start in [1000, 3000): 76 frames of 1152 samples
        assertEquals(76 * 1152 * 1000 / 44100, AudioCutter.cut(in, out, 1000, 3000));
        // Only frames are written, with no ID3 tag, so the output is exactly 76 frames and starts
        // with the frame sync byte 0xFF.
        assertEquals(76 * AudioFiles.MP3_FRAME_BYTES, out.length());
        assertEquals(0xFF, Files.readAllBytes(out.toPath())[0] & 0xFF);

        // a leading Xing frame carries no sound: the first 100 ms are still 4 sound frames
        byte[] xing = new byte[AudioFiles.MP3_FRAME_BYTES];
        // The fake frame reuses the first sound frame's 4-byte header and holds the Xing tag at
        // byte 36; it is placed between the tag and the first sound frame.
        System.arraycopy(song, audio, xing, 0, 4);
        System.arraycopy("Xing".getBytes(StandardCharsets.ISO_8859_1), 0, xing, 36, 4);
        File withXing = tmp.newFile("x.mp3");
        try (FileOutputStream os = new FileOutputStream(withXing)) {
            os.write(song, 0, audio);
            os.write(xing);
            os.write(song, audio, song.length - audio);
        }
        // Frames start every 26.12 ms, so those at 0, 26.1, 52.2 and 78.4 ms fall in [0, 100); the
        // Xing frame must take neither a place nor time, giving 4 * 1152 * 1000 / 44100 = 104 ms.
        assertEquals(4 * 1152 * 1000 / 44100, AudioCutter.cut(withXing, out, 0, 100));
        byte[] cut = Files.readAllBytes(out.toPath());
        assertEquals(4 * AudioFiles.MP3_FRAME_BYTES, cut.length);
        assertFalse(new String(cut, StandardCharsets.ISO_8859_1).contains("Xing"));
    }

    @Test
    public void wavCopiesTheSpanBehindANewHeaderClampedToTheData() throws Exception {
        File in = AudioFiles.wav(tmp.newFile("a.wav"), 1000);
        File out = new File(tmp.getRoot(), "out.wav");
        // The built WAV lasts 1000 ms; 500 ms of it is 8000 data bytes.
        assertEquals(500, AudioCutter.cut(in, out, 250, 750));
        ByteBuffer h = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte header; the size at byte 4 counts everything after the first 8 bytes, so it is
        // 36 plus the data.
        assertEquals(44 + 8000, h.capacity());
        assertEquals(36 + 8000, h.getInt(4));
        assertEquals(1, h.getShort(20));      // PCM
        assertEquals(1, h.getShort(22));      // mono
        assertEquals(8000, h.getInt(24));     // sample rate
        assertEquals(16000, h.getInt(28));    // byte rate
        assertEquals(8000, h.getInt(40));     // data size
        // an end past the song stops at its last sample
        assertEquals(400, AudioCutter.cut(in, out, 600, 5000));
        assertEquals(44 + 6400, out.length());
    }

    @Test
    public void unknownFileAndEmptySpanAreRefusedWithoutOutput() throws Exception {
        // The file is named .mp3 but holds text, so detection must go by content rather than by
        // name.
        File text = tmp.newFile("notes.mp3");
        Files.write(text.toPath(), "just some text, no audio".getBytes(StandardCharsets.US_ASCII));
        File out = new File(tmp.getRoot(), "out");
        assertNull(AudioCutter.detectMime(text));
        assertEquals(-1, AudioCutter.cut(text, out, 0, 1000));
        assertFalse(out.exists());
        File wav = AudioFiles.wav(tmp.newFile("a.wav"), 1000);
        // A start past the end (1500 of 1000 ms) is an empty span in both formats and is refused
        // before any output exists.
        assertEquals(-1, AudioCutter.cut(wav, out, 1500, 2000));
        assertFalse(out.exists());
        File mp3 = AudioFiles.mp3(tmp.newFile("a.mp3"), "A", "B", "C", 1000);
        assertEquals(-1, AudioCutter.cut(mp3, out, 2000, 3000));
        assertFalse(out.exists());
    }
}
