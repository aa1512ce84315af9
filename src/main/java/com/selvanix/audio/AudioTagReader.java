/*
 * Reads a file's tag text and cover art: the native Decoder returns raw bytes, which TagParser
 * turns into a map keyed by tag name and ApicParser decodes into a Bitmap, or null when the image
 * data is absent or invalid.
 */
package com.selvanix.audio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selvanix.audio.tag.ApicParser;
import com.selvanix.audio.tag.TagParser;

import java.util.Map;

public class AudioTagReader {
    public static Map<String, String> readFileTags(String path) {
        byte[] dataBuffer = Decoder.getTagInfo(path);

        TagParser tagParser = new TagParser(dataBuffer);

        return tagParser.parse();
    }

    public static Bitmap readAPIC(String path, BitmapFactory.Options options) {
        byte[] dataBuffer = Decoder.getTagAPIC(path);

        ApicParser apicParser = new ApicParser(dataBuffer);

        return apicParser.parse(options);
    }
}
