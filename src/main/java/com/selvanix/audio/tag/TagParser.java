/*
 * Decodes a fixed-layout tag block of 92-byte records, one per TagKey in declaration order, into a
 * map from key name to text. Each record holds an encoding flag byte, a length byte and then the
 * text. The map always has all six keys, with null for records that are empty or fail to decode.
 */
package com.selvanix.audio.tag;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class TagParser {
    private enum TagKey {
        TITLE,  //歌曲名称
        SINGER,//艺人名称
        ALBUM,  //专辑名称
        ARTIST,//专辑艺人名称
        DISC,   //第几碟
        TRACK;//第几首
    }

    private byte[] data;

    public TagParser(byte[] data) {
        this.data = data;
    }

    private byte readFlag(TagKey key) {
        return this.data[key.ordinal() * 92];
    }

    private String readString(TagKey key) {
        String result = null;
        // ALBUM has ordinal 2, so its record starts at byte 184, its length is at 185 and its text
        // starts at 186. The length byte is signed, so values above 127 read as negative and give
        // null.
        int offset = key.ordinal() * 92;
        byte length = this.data[offset + 1];

        do {
            if (length <= 0) break;

            byte[] dataBuffer = new byte[length];

            System.arraycopy(this.data, offset + 2, dataBuffer, 0, length);
            try {
                if (dataBuffer.length == 0) break;
                // Flag 0 selects GBK; any other flag uses the platform default charset.
                if (readFlag(key) == 0) {
                    result = new String(dataBuffer, "GBK");
                } else {
                    result = new String(dataBuffer);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                break;
            }
        } while (false);
        return result;
    }

    public Map<String, String> parse() {
        Map<String, String> map = new HashMap<String, String>();
        map.put(TagKey.TITLE.name(), readString(TagKey.TITLE));
        map.put(TagKey.SINGER.name(), readString(TagKey.SINGER));
        map.put(TagKey.ALBUM.name(), readString(TagKey.ALBUM));
        map.put(TagKey.ARTIST.name(), readString(TagKey.ARTIST));
        map.put(TagKey.DISC.name(), readString(TagKey.DISC));
        map.put(TagKey.TRACK.name(), readString(TagKey.TRACK));

        return map;
    }
}
