package com.selvanix.audio;

import android.graphics.Bitmap;

import com.selvanix.AudioFiles;
import com.selvanix.sdk.XiamiSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TagsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final XiamiSDK sdk = new XiamiSDK(RuntimeEnvironment.getApplication(), "demo-key", "demo-secret");

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void readsTheTagsOfAFile() throws Exception {
        File file = AudioFiles.tagged(folder.getRoot(), "tagged.wav", null,
                "TIT2", "山间信", "TPE1", "青木谣", "TALB", "Night Circuit",
                "TPE2", "Various", "TPOS", "1/2", "TRCK", "3");
        Map<String, String> tags = sdk.readFileTags(file.getPath());
        assertEquals("山间信", tags.get("TITLE"));
        assertEquals("青木谣", tags.get("SINGER"));
        assertEquals("Night Circuit", tags.get("ALBUM"));
        assertEquals("Various", tags.get("ARTIST"));
        assertEquals("1/2", tags.get("DISC"));
        assertEquals("3", tags.get("TRACK"));
    }

    @Test
    public void absentTagsAndFiles() throws Exception {
        File file = AudioFiles.tagged(folder.getRoot(), "title-only.wav", null, "TIT2", "Bloom");
        Map<String, String> tags = sdk.readFileTags(file.getPath());
        assertEquals("Bloom", tags.get("TITLE"));
        assertNull(tags.get("SINGER"));
        assertEquals(6, tags.size());
        assertNull(sdk.readFileTags(new File(folder.getRoot(), "missing.mp3").getPath()));
        assertNull(sdk.readAPIC(file.getPath(), null));
    }

    @Test
    public void readsTheCoverPicture() throws Exception {
        File file = AudioFiles.tagged(folder.getRoot(), "cover.wav", png(3, 2), "TIT2", "Bloom");
        Bitmap cover = sdk.readAPIC(file.getPath(), null);
        assertEquals(3, cover.getWidth());
        assertEquals(2, cover.getHeight());
    }
}
