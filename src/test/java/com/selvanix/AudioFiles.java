package com.selvanix;

import com.selvanix.stubs.ApiServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Audio files that the tests write: WAV tones, with an ID3v2.4 tag in front where asked. */
public class AudioFiles {

    public static File wav(File dir, String name, double seconds) throws IOException {
        return write(new File(dir, name), ApiServer.wav(seconds, 440));
    }

    /** A one-second tone behind an ID3v2.4 tag of UTF-8 text frames (id, text...) and a PNG cover. */
    public static File tagged(File dir, String name, byte[] png, String... frames) throws IOException {
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        for (int i = 0; i < frames.length; i += 2) {
            byte[] text = frames[i + 1].getBytes(StandardCharsets.UTF_8);
            frame(tag, frames[i], 3, text);
        }
        if (png != null) {
            ByteArrayOutputStream apic = new ByteArrayOutputStream();
            apic.write(0);
            apic.writeBytes("image/png\0".getBytes(StandardCharsets.US_ASCII));
            apic.write(3);
            apic.write(0);
            apic.writeBytes(png);
            frame(tag, "APIC", -1, apic.toByteArray());
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.writeBytes(new byte[] {'I', 'D', '3', 4, 0, 0});
        file.writeBytes(synchsafe(tag.size()));
        file.writeBytes(tag.toByteArray());
        file.writeBytes(ApiServer.wav(1, 440));
        return write(new File(dir, name), file.toByteArray());
    }

    private static void frame(ByteArrayOutputStream tag, String id, int encoding, byte[] body) {
        int size = body.length + (encoding >= 0 ? 1 : 0);
        tag.writeBytes(id.getBytes(StandardCharsets.US_ASCII));
        tag.writeBytes(synchsafe(size));
        tag.writeBytes(new byte[] {0, 0});
        if (encoding >= 0) {
            tag.write(encoding);
        }
        tag.writeBytes(body);
    }

    private static byte[] synchsafe(int size) {
        return new byte[] {(byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f),
                (byte) (size >> 7 & 0x7f), (byte) (size & 0x7f)};
    }

    private static File write(File file, byte[] data) throws IOException {
        Files.write(file.toPath(), data);
        return file;
    }
}
