/*
 * Extracts embedded cover art from a buffer laid out as a 4-byte little-endian length followed by
 * image bytes, and decodes those bytes into a Bitmap with the caller's options.
 */
package com.selvanix.audio.tag;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ApicParser {

    private byte[] data;

    private int imageSize;

    public ApicParser(byte[] data) {
        this.data = data;

        imageSize = readImageSize(data);
    }

    public Bitmap parse(BitmapFactory.Options options) {
        do {
            if(data == null || data.length == 0) break;
            if(imageSize <= 0) break;
            // The length must fit after the 4-byte header, so a 10-byte buffer allows at most 6;
            // any failed check returns null.
            if(imageSize > data.length - 4) break;

            byte[] imageBytes = new byte[imageSize];

            //前4个字节表示img size, 所以从第5个字节开始取值imagesize个字节
            System.arraycopy(data, 4, imageBytes, 0, imageSize);

            return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        } while (false);

        return null;
    }


    private int readImageSize(byte[] data) {
        int imageSize = 0;
        do {
            if (data == null || data.length < 4) {
                break;
            }

            // Bytes 10 00 00 00 give 16; a set top bit in the last byte yields a negative size,
            // which parse rejects.
            imageSize = (data[3] & 0xff) << 24 | (data[2] & 0xff) << 16 | (data[1] & 0xff) << 8 | (data[0] & 0xff);
        } while (false);

        return imageSize;
    }
}
