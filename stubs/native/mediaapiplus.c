/*
 * Stand-in for the native tag reader "mediaapiplus" (audio/Decoder.getTagInfo, getTagAPIC). The
 * real library can't be had; this one reads the tags and the attached picture through FFmpeg's
 * libavformat, in the layouts that audio/tag/TagParser and ApicParser read.
 */
#include <jni.h>
#include <string.h>

#include <libavformat/avformat.h>

#define RECORD_SIZE 92
#define MAX_TEXT 90

/* TagParser's order: TITLE, SINGER, ALBUM, ARTIST, DISC, TRACK */
static const char *const TAG_KEYS[] = { "title", "artist", "album", "album_artist", "disc", "track" };
#define TAG_COUNT (sizeof(TAG_KEYS) / sizeof(TAG_KEYS[0]))

static AVFormatContext *open_file(JNIEnv *env, jstring jpath)
{
    AVFormatContext *format = NULL;
    if (!jpath)
        return NULL;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    if (avformat_open_input(&format, path, NULL, NULL) < 0)
        format = NULL;
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return format;
}

static const char *find_tag(AVFormatContext *format, const char *key)
{
    AVDictionaryEntry *entry = av_dict_get(format->metadata, key, NULL, 0);
    for (unsigned i = 0; !entry && i < format->nb_streams; i++) {
        if (format->streams[i]->codecpar->codec_type == AVMEDIA_TYPE_AUDIO)
            entry = av_dict_get(format->streams[i]->metadata, key, NULL, 0);
    }
    return entry ? entry->value : NULL;
}

/*
 * Six records of 92 bytes: a flag byte (1: the text is UTF-8), a length byte of at most 90, then
 * the text; an absent tag has length 0.
 */
JNIEXPORT jbyteArray JNICALL
Java_com_selvanix_audio_Decoder_getTagInfo(JNIEnv *env, jclass clazz, jstring jpath)
{
    jbyte records[RECORD_SIZE * TAG_COUNT];
    memset(records, 0, sizeof(records));
    AVFormatContext *format = open_file(env, jpath);
    for (unsigned i = 0; format && i < TAG_COUNT; i++) {
        jbyte *record = records + i * RECORD_SIZE;
        const char *value = find_tag(format, TAG_KEYS[i]);
        size_t length = value ? strlen(value) : 0;
        if (length > MAX_TEXT) {
            length = MAX_TEXT;
            /* never cut a UTF-8 character in two */
            while (length > 0 && (value[length] & 0xC0) == 0x80)
                length--;
        }
        record[0] = 1;
        record[1] = (jbyte)length;
        memcpy(record + 2, value, length);
    }
    avformat_close_input(&format);
    jbyteArray result = (*env)->NewByteArray(env, sizeof(records));
    (*env)->SetByteArrayRegion(env, result, 0, sizeof(records), records);
    return result;
}

/* A 4-byte little-endian size and the attached picture, or an empty array without one */
JNIEXPORT jbyteArray JNICALL
Java_com_selvanix_audio_Decoder_getTagAPIC(JNIEnv *env, jclass clazz, jstring jpath)
{
    AVFormatContext *format = open_file(env, jpath);
    AVPacket *picture = NULL;
    for (unsigned i = 0; format && !picture && i < format->nb_streams; i++) {
        AVStream *st = format->streams[i];
        if ((st->disposition & AV_DISPOSITION_ATTACHED_PIC) && st->attached_pic.size > 0)
            picture = &st->attached_pic;
    }
    jbyteArray result;
    if (picture) {
        int size = picture->size;
        jbyte header[4] = { size & 0xff, (size >> 8) & 0xff, (size >> 16) & 0xff, (size >> 24) & 0xff };
        result = (*env)->NewByteArray(env, size + 4);
        (*env)->SetByteArrayRegion(env, result, 0, 4, header);
        (*env)->SetByteArrayRegion(env, result, 4, size, (jbyte *)picture->data);
    } else {
        result = (*env)->NewByteArray(env, 0);
    }
    avformat_close_input(&format);
    return result;
}
