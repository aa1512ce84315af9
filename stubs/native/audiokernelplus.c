/*
 * Stand-in for the native decoder library "audiokernelplus" (audio/Decoder). The real library
 * can't be had; this one hands the decoding to FFmpeg (libavformat, libavcodec, libswresample),
 * which reads local files and http URLs. One decoding context per Decoder object, so two players
 * can play at once. Output is interleaved signed 16-bit PCM, mono for mono input, else stereo.
 * Times: getDuration and seekTo in microseconds, getCurrentPosition in seconds.
 */
#include <jni.h>
#include <pthread.h>
#include <stdatomic.h>
#include <stdlib.h>
#include <string.h>

#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/channel_layout.h>
#include <libswresample/swresample.h>

typedef struct Context {
    struct Context *next;
    jweak owner;               /* the Decoder object */
    int refs;                  /* calls under way; guarded by contexts_lock */
    int closed;
    atomic_int opened;         /* reads of an open input may be stopped */
    atomic_int stop_now;       /* stopImmediately: reads return at once, and so does getAudioBuf */
    atomic_int stop_download;  /* stopDownloading: no further input is read */
    pthread_mutex_t lock;      /* guards everything below */
    AVFormatContext *format;
    AVCodecContext *codec;
    SwrContext *swr;
    AVPacket *packet;
    AVFrame *frame;
    int stream;
    int sample_rate;
    int channels;
    int input_done;            /* no packet left to read */
    int decode_done;           /* no sample left to convert */
    uint8_t *pcm;              /* converted PCM not handed out yet */
    int pcm_start, pcm_end, pcm_capacity;
    int64_t base_us;           /* where playback started or the last seek landed */
    int64_t delivered_bytes;   /* PCM handed out since then */
} Context;

static Context *contexts;
static pthread_mutex_t contexts_lock = PTHREAD_MUTEX_INITIALIZER;

static void free_media(Context *c)
{
    avcodec_free_context(&c->codec);
    avformat_close_input(&c->format);
    swr_free(&c->swr);
    av_packet_free(&c->packet);
    av_frame_free(&c->frame);
    av_freep(&c->pcm);
    c->pcm_start = c->pcm_end = c->pcm_capacity = 0;
}

static void free_context(JNIEnv *env, Context *c)
{
    free_media(c);
    (*env)->DeleteWeakGlobalRef(env, c->owner);
    pthread_mutex_destroy(&c->lock);
    free(c);
}

/* The context of this Decoder, held until release() */
static Context *acquire(JNIEnv *env, jobject obj)
{
    pthread_mutex_lock(&contexts_lock);
    Context *c = contexts;
    while (c && !(*env)->IsSameObject(env, c->owner, obj))
        c = c->next;
    if (c)
        c->refs++;
    pthread_mutex_unlock(&contexts_lock);
    return c;
}

static void release(JNIEnv *env, Context *c)
{
    pthread_mutex_lock(&contexts_lock);
    int gone = --c->refs == 0 && c->closed;
    pthread_mutex_unlock(&contexts_lock);
    if (gone)
        free_context(env, c);
}

/* Unlinks the context; it is freed once no call holds it */
static void close_context(Context *c)
{
    pthread_mutex_lock(&contexts_lock);
    for (Context **p = &contexts; *p; p = &(*p)->next) {
        if (*p == c) {
            *p = c->next;
            break;
        }
    }
    c->closed = 1;
    pthread_mutex_unlock(&contexts_lock);
}

static int interrupt_callback(void *opaque)
{
    Context *c = opaque;
    return atomic_load(&c->opened) && (atomic_load(&c->stop_now) || atomic_load(&c->stop_download));
}

JNIEXPORT void JNICALL
Java_com_selvanix_audio_Decoder_initNativeContext(JNIEnv *env, jclass clazz)
{
    av_log_set_level(AV_LOG_ERROR);
    avformat_network_init();
}

JNIEXPORT jint JNICALL
Java_com_selvanix_audio_Decoder_initAudioPlayer(JNIEnv *env, jobject obj)
{
    Context *c = acquire(env, obj);
    if (c) {
        release(env, c);
        return 0;
    }
    c = calloc(1, sizeof(Context));
    if (!c)
        return -1;
    c->owner = (*env)->NewWeakGlobalRef(env, obj);
    pthread_mutex_init(&c->lock, NULL);
    pthread_mutex_lock(&contexts_lock);
    /* drop the contexts of Decoders that were collected without being closed */
    for (Context **p = &contexts; *p;) {
        Context *old = *p;
        if (old->refs == 0 && (*env)->IsSameObject(env, old->owner, NULL)) {
            *p = old->next;
            free_context(env, old);
        } else {
            p = &old->next;
        }
    }
    c->next = contexts;
    contexts = c;
    pthread_mutex_unlock(&contexts_lock);
    return 0;
}

static int open_media(Context *c, const char *path)
{
    const AVCodec *decoder = NULL;
    c->format = avformat_alloc_context();
    if (!c->format)
        return -1;
    c->format->interrupt_callback.callback = interrupt_callback;
    c->format->interrupt_callback.opaque = c;
    if (avformat_open_input(&c->format, path, NULL, NULL) < 0)
        return -1;
    if (avformat_find_stream_info(c->format, NULL) < 0)
        return -1;
    c->stream = av_find_best_stream(c->format, AVMEDIA_TYPE_AUDIO, -1, -1, &decoder, 0);
    if (c->stream < 0)
        return -1;
    c->codec = avcodec_alloc_context3(decoder);
    if (!c->codec
            || avcodec_parameters_to_context(c->codec, c->format->streams[c->stream]->codecpar) < 0
            || avcodec_open2(c->codec, decoder, NULL) < 0)
        return -1;

    AVChannelLayout in_layout, out_layout;
    if (c->codec->ch_layout.order == AV_CHANNEL_ORDER_UNSPEC)
        av_channel_layout_default(&in_layout, c->codec->ch_layout.nb_channels);
    else if (av_channel_layout_copy(&in_layout, &c->codec->ch_layout) < 0)
        return -1;
    c->sample_rate = c->codec->sample_rate;
    c->channels = in_layout.nb_channels == 1 ? 1 : 2;
    av_channel_layout_default(&out_layout, c->channels);
    int ret = swr_alloc_set_opts2(&c->swr, &out_layout, AV_SAMPLE_FMT_S16, c->sample_rate,
            &in_layout, c->codec->sample_fmt, c->codec->sample_rate, 0, NULL);
    av_channel_layout_uninit(&in_layout);
    if (ret < 0 || swr_init(c->swr) < 0)
        return -1;
    c->packet = av_packet_alloc();
    c->frame = av_frame_alloc();
    return c->packet && c->frame ? 0 : -1;
}

JNIEXPORT jint JNICALL
Java_com_selvanix_audio_Decoder_openInput(JNIEnv *env, jobject obj, jstring jpath,
        jstring cache_path, jboolean force_refresh_cache)
{
    Context *c = acquire(env, obj);
    if (!c || !jpath) {
        if (c)
            release(env, c);
        return -1;
    }
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    pthread_mutex_lock(&c->lock);
    free_media(c);
    c->input_done = c->decode_done = 0;
    c->base_us = c->delivered_bytes = 0;
    int ret = open_media(c, path);
    if (ret < 0)
        free_media(c);
    atomic_store(&c->opened, ret == 0);
    pthread_mutex_unlock(&c->lock);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    release(env, c);
    return ret;
}

/* Appends converted samples to the PCM buffer */
static int convert(Context *c, const uint8_t **in, int in_samples)
{
    int out_samples = swr_get_out_samples(c->swr, in_samples);
    if (out_samples <= 0)
        return 0;
    int frame_bytes = c->channels * 2;
    if (c->pcm_start > 0) {
        memmove(c->pcm, c->pcm + c->pcm_start, c->pcm_end - c->pcm_start);
        c->pcm_end -= c->pcm_start;
        c->pcm_start = 0;
    }
    int needed = c->pcm_end + out_samples * frame_bytes;
    if (needed > c->pcm_capacity) {
        uint8_t *grown = av_realloc(c->pcm, needed);
        if (!grown)
            return -1;
        c->pcm = grown;
        c->pcm_capacity = needed;
    }
    uint8_t *out = c->pcm + c->pcm_end;
    int converted = swr_convert(c->swr, &out, out_samples, in, in_samples);
    if (converted < 0)
        return -1;
    c->pcm_end += converted * frame_bytes;
    return converted;
}

/* Decodes until some PCM is buffered; below 0 at the end of the stream or on an error */
static int decode_more(Context *c)
{
    while (!c->decode_done) {
        int ret = avcodec_receive_frame(c->codec, c->frame);
        if (ret == 0) {
            int converted = convert(c, (const uint8_t **)c->frame->extended_data,
                    c->frame->nb_samples);
            av_frame_unref(c->frame);
            if (converted < 0)
                return -1;
            if (converted > 0)
                return 0;
        } else if (ret == AVERROR(EAGAIN) && !c->input_done) {
            ret = av_read_frame(c->format, c->packet);
            if (ret < 0) {
                c->input_done = 1;
                avcodec_send_packet(c->codec, NULL);
            } else {
                if (c->packet->stream_index == c->stream)
                    avcodec_send_packet(c->codec, c->packet);
                av_packet_unref(c->packet);
            }
        } else {
            /* drained: what the resampler still holds is the last of the stream */
            c->decode_done = 1;
            if (convert(c, NULL, 0) > 0)
                return 0;
        }
    }
    return -1;
}

JNIEXPORT jint JNICALL
Java_com_selvanix_audio_Decoder_getAudioBuf(JNIEnv *env, jobject obj, jbyteArray buffer,
        jint maxlen)
{
    Context *c = acquire(env, obj);
    if (!c)
        return -1;
    jint filled = 0;
    jsize length = (*env)->GetArrayLength(env, buffer);
    if (maxlen > length)
        maxlen = length;
    static const jbyte silence[4096];
    pthread_mutex_lock(&c->lock);
    while (c->format && filled < maxlen) {
        int available = c->pcm_end - c->pcm_start;
        if (available > 0) {
            int n = available < maxlen - filled ? available : maxlen - filled;
            (*env)->SetByteArrayRegion(env, buffer, filled, n, (jbyte *)c->pcm + c->pcm_start);
            c->pcm_start += n;
            filled += n;
        } else if (atomic_load(&c->stop_now)) {
            /* stopped, not ended: a short read would tell PlayerThread the stream is over */
            int n = maxlen - filled < (int)sizeof(silence) ? maxlen - filled : (int)sizeof(silence);
            (*env)->SetByteArrayRegion(env, buffer, filled, n, silence);
            filled += n;
        } else if (decode_more(c) < 0) {
            break;
        }
    }
    c->delivered_bytes += filled;
    pthread_mutex_unlock(&c->lock);
    release(env, c);
    return filled;
}

JNIEXPORT void JNICALL
Java_com_selvanix_audio_Decoder_seekTo(JNIEnv *env, jobject obj, jlong us)
{
    Context *c = acquire(env, obj);
    if (!c)
        return;
    pthread_mutex_lock(&c->lock);
    if (c->format && av_seek_frame(c->format, -1, us, AVSEEK_FLAG_BACKWARD) >= 0) {
        avcodec_flush_buffers(c->codec);
        swr_init(c->swr);
        c->pcm_start = c->pcm_end = 0;
        c->input_done = c->decode_done = 0;
        c->base_us = us;
        c->delivered_bytes = 0;
    }
    pthread_mutex_unlock(&c->lock);
    release(env, c);
}

JNIEXPORT jlong JNICALL
Java_com_selvanix_audio_Decoder_getDuration(JNIEnv *env, jobject obj)
{
    Context *c = acquire(env, obj);
    if (!c)
        return 0;
    jlong us = 0;
    pthread_mutex_lock(&c->lock);
    if (c->format) {
        AVStream *st = c->format->streams[c->stream];
        if (c->format->duration != AV_NOPTS_VALUE)
            us = c->format->duration;
        else if (st->duration != AV_NOPTS_VALUE)
            us = av_rescale_q(st->duration, st->time_base, AV_TIME_BASE_Q);
    }
    pthread_mutex_unlock(&c->lock);
    release(env, c);
    return us;
}

JNIEXPORT jdouble JNICALL
Java_com_selvanix_audio_Decoder_getCurrentPosition(JNIEnv *env, jobject obj)
{
    Context *c = acquire(env, obj);
    if (!c)
        return 0;
    jdouble seconds = 0;
    pthread_mutex_lock(&c->lock);
    if (c->format)
        seconds = c->base_us / 1e6
                + (double)c->delivered_bytes / (c->channels * 2) / c->sample_rate;
    pthread_mutex_unlock(&c->lock);
    release(env, c);
    return seconds;
}

/* Percent of the input read so far */
static int read_percent(Context *c)
{
    if (!c->format || !c->format->pb)
        return 0;
    if (c->input_done)
        return 100;
    int64_t size = avio_size(c->format->pb);
    int64_t position = avio_tell(c->format->pb);
    if (size <= 0 || position <= 0)
        return 0;
    return position >= size ? 100 : (int)(position * 100 / size);
}

JNIEXPORT jint JNICALL
Java_com_selvanix_audio_Decoder_getCachePercent(JNIEnv *env, jobject obj)
{
    Context *c = acquire(env, obj);
    if (!c)
        return 0;
    pthread_mutex_lock(&c->lock);
    int percent = read_percent(c);
    pthread_mutex_unlock(&c->lock);
    release(env, c);
    return percent;
}

JNIEXPORT jint JNICALL
Java_com_selvanix_audio_Decoder_isDownloadOver(JNIEnv *env, jobject obj)
{
    return Java_com_selvanix_audio_Decoder_getCachePercent(env, obj) == 100;
}

static jint stream_property(JNIEnv *env, jobject obj, int channels)
{
    Context *c = acquire(env, obj);
    if (!c)
        return 0;
    pthread_mutex_lock(&c->lock);
    jint value = channels ? c->channels : c->sample_rate;
    pthread_mutex_unlock(&c->lock);
    release(env, c);
    return value;
}

JNIEXPORT jint JNICALL
Java_com_selvanix_audio_Decoder_getSamplerate(JNIEnv *env, jobject obj)
{
    return stream_property(env, obj, 0);
}

JNIEXPORT jint JNICALL
Java_com_selvanix_audio_Decoder_getChannel(JNIEnv *env, jobject obj)
{
    return stream_property(env, obj, 1);
}

JNIEXPORT jint JNICALL
Java_com_selvanix_audio_Decoder_getAudioFormat(JNIEnv *env, jobject obj)
{
    return 16;
}

/* Called from another thread, so it takes no lock that a blocking read holds */
static void set_flag(JNIEnv *env, jobject obj, int immediately)
{
    Context *c = acquire(env, obj);
    if (!c)
        return;
    atomic_store(immediately ? &c->stop_now : &c->stop_download, 1);
    release(env, c);
}

/* A blocking read returns, and getAudioBuf gives silence until the decoder is closed */
JNIEXPORT void JNICALL
Java_com_selvanix_audio_Decoder_stopImmediately(JNIEnv *env, jobject obj)
{
    set_flag(env, obj, 1);
}

/* No further input is read: the stream ends with what was read */
JNIEXPORT void JNICALL
Java_com_selvanix_audio_Decoder_stopDownloading(JNIEnv *env, jobject obj)
{
    set_flag(env, obj, 0);
}

JNIEXPORT void JNICALL
Java_com_selvanix_audio_Decoder_forceStopDownloading(JNIEnv *env, jobject obj)
{
    set_flag(env, obj, 0);
}

JNIEXPORT void JNICALL
Java_com_selvanix_audio_Decoder_closeAudioPlayer(JNIEnv *env, jobject obj)
{
    Context *c = acquire(env, obj);
    if (!c)
        return;
    close_context(c);
    release(env, c);
}
