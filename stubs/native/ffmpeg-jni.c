/* Stand-in for the app's native video library (libffmpeg-jni.so, outside code): encodes NV21
 * frames (ms time stamps) and 16-bit mono 44.1 kHz PCM into an MP4 (MPEG-4 video, AAC sound), and
 * decodes an MP4's frames back to NV21 one after another, through Debian's FFmpeg libraries. */
// link: -lavformat -lavcodec -lavutil
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>

#define MAX_ENCODERS 8

typedef struct {
	char path[1024];
	AVCodecContext *codec[2]; /* video, audio (opened by the first sound) */
	AVFrame *frame[2];
	AVPacket **packets;       /* encoded, muxed in the end once the streams are known */
	int count, capacity;
	int64_t lastPts, audioPts;
} Encoder;

static Encoder *encoders[MAX_ENCODERS + 1];

static struct {
	char path[1024];
	AVFormatContext *format;
	AVCodecContext *codec;
	AVPacket *packet;
	AVFrame *frame;
	int stream;
} decoder;

static AVCodecContext *openEncoder(int audio, int width, int height) {
	const AVCodec *codec = avcodec_find_encoder(audio ? AV_CODEC_ID_AAC : AV_CODEC_ID_MPEG4);
	AVCodecContext *c = avcodec_alloc_context3(codec);
	c->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
	if (audio) {
		c->sample_rate = 44100;
		c->sample_fmt = AV_SAMPLE_FMT_FLTP;
		av_channel_layout_default(&c->ch_layout, 1);
		c->bit_rate = 64000;
		c->time_base = (AVRational) {1, 44100};
	} else {
		c->width = width;
		c->height = height;
		c->pix_fmt = AV_PIX_FMT_YUV420P;
		c->time_base = (AVRational) {1, 1000};
		c->gop_size = 12;
		c->flags |= AV_CODEC_FLAG_QSCALE;
		c->global_quality = FF_QP2LAMBDA * 2;
	}
	if (avcodec_open2(c, codec, NULL) < 0)
		avcodec_free_context(&c);
	return c;
}

static AVFrame *newFrame(AVCodecContext *c) {
	AVFrame *f = av_frame_alloc();
	if (c->width) {
		f->format = c->pix_fmt;
		f->width = c->width;
		f->height = c->height;
	} else {
		f->format = c->sample_fmt;
		f->nb_samples = c->frame_size;
		av_channel_layout_copy(&f->ch_layout, &c->ch_layout);
	}
	av_frame_get_buffer(f, 0);
	return f;
}

/* Sends a frame (NULL flushes) and keeps the packets that come out. */
static void encode(Encoder *e, int stream, AVFrame *f) {
	if (avcodec_send_frame(e->codec[stream], f) < 0) return;
	AVPacket *p = av_packet_alloc();
	while (avcodec_receive_packet(e->codec[stream], p) == 0) {
		if (e->count == e->capacity) {
			e->capacity = e->capacity ? 2 * e->capacity : 64;
			e->packets = realloc(e->packets, e->capacity * sizeof(AVPacket *));
		}
		p->stream_index = stream;
		e->packets[e->count++] = p;
		p = av_packet_alloc();
	}
	av_packet_free(&p);
}

static Encoder *encoderOf(jint handle) {
	return handle > 0 && handle <= MAX_ENCODERS ? encoders[handle] : NULL;
}

JNIEXPORT jint JNICALL Java_com_cydelor_mpeg_MpegEncoder_nativeBegin(JNIEnv *env, jobject self, jstring name, jint width, jint height) {
	int handle = 1;
	while (handle <= MAX_ENCODERS && encoders[handle]) handle++;
	if (handle > MAX_ENCODERS || !name) return 0;
	Encoder *e = calloc(1, sizeof(Encoder));
	e->codec[0] = openEncoder(0, width, height);
	if (!e->codec[0]) { free(e); return 0; }
	e->frame[0] = newFrame(e->codec[0]);
	e->lastPts = -1;
	const char *path = (*env)->GetStringUTFChars(env, name, NULL);
	snprintf(e->path, sizeof e->path, "%s", path);
	(*env)->ReleaseStringUTFChars(env, name, path);
	encoders[handle] = e;
	return handle;
}

JNIEXPORT jint JNICALL Java_com_cydelor_mpeg_MpegEncoder_nativeAddVideoFrame(JNIEnv *env, jobject self, jint handle, jbyteArray bytes, jint timeStamp) {
	Encoder *e = encoderOf(handle);
	if (!e || !bytes) return -1;
	AVFrame *f = e->frame[0];
	int w = f->width, h = f->height;
	if ((*env)->GetArrayLength(env, bytes) < w * h * 3 / 2) return -1;
	av_frame_make_writable(f);
	jbyte *nv21 = (*env)->GetByteArrayElements(env, bytes, NULL);
	for (int y = 0; y < h; y++)
		memcpy(f->data[0] + y * f->linesize[0], nv21 + y * w, w);
	const unsigned char *vu = (unsigned char *) nv21 + w * h;
	for (int y = 0; y < h / 2; y++)
		for (int x = 0; x < w / 2; x++) {
			f->data[2][y * f->linesize[2] + x] = vu[y * w + 2 * x];
			f->data[1][y * f->linesize[1] + x] = vu[y * w + 2 * x + 1];
		}
	(*env)->ReleaseByteArrayElements(env, bytes, nv21, JNI_ABORT);
	/* time stamps must rise: a repeated one moves on by a millisecond */
	f->pts = timeStamp > e->lastPts ? timeStamp : e->lastPts + 1;
	e->lastPts = f->pts;
	encode(e, 0, f);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_cydelor_mpeg_MpegEncoder_nativeAddAudioFrameBytes(JNIEnv *env, jobject self, jint handle, jbyteArray bytes, jint size) {
	Encoder *e = encoderOf(handle);
	if (!e || !bytes) return -1;
	if (!e->codec[1]) {
		if (!(e->codec[1] = openEncoder(1, 0, 0))) return -1;
		e->frame[1] = newFrame(e->codec[1]);
		e->frame[1]->nb_samples = 0;
	}
	AVFrame *f = e->frame[1];
	int frameSize = e->codec[1]->frame_size;
	int length = (*env)->GetArrayLength(env, bytes);
	if (size > length) size = length;
	jbyte *pcm = (*env)->GetByteArrayElements(env, bytes, NULL);
	for (int i = 0; i + 1 < size; i += 2) {
		if (f->nb_samples == 0) {
			f->nb_samples = frameSize;
			av_frame_make_writable(f);
			f->nb_samples = 0;
		}
		short sample = (short) (((unsigned char) pcm[i]) | (pcm[i + 1] << 8));
		((float *) f->data[0])[f->nb_samples++] = sample / 32768.0f;
		if (f->nb_samples == frameSize) {
			f->pts = e->audioPts;
			e->audioPts += frameSize;
			encode(e, 1, f);
			f->nb_samples = 0;
		}
	}
	(*env)->ReleaseByteArrayElements(env, bytes, pcm, JNI_ABORT);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_cydelor_mpeg_MpegEncoder_nativeEnd(JNIEnv *env, jobject self, jint handle) {
	Encoder *e = encoderOf(handle);
	if (!e) return -1;
	encoders[handle] = NULL;
	AVFrame *rest = e->frame[1];
	if (rest && rest->nb_samples > 0) {
		/* the last sound frame is filled up with silence */
		memset((float *) rest->data[0] + rest->nb_samples, 0, (e->codec[1]->frame_size - rest->nb_samples) * sizeof(float));
		rest->nb_samples = e->codec[1]->frame_size;
		rest->pts = e->audioPts;
		encode(e, 1, rest);
	}
	AVFormatContext *out = NULL;
	int result = avformat_alloc_output_context2(&out, NULL, "mp4", e->path);
	for (int s = 0; s < 2 && e->codec[s]; s++) {
		encode(e, s, NULL);
		if (result < 0) continue;
		AVStream *stream = avformat_new_stream(out, NULL);
		avcodec_parameters_from_context(stream->codecpar, e->codec[s]);
		stream->time_base = e->codec[s]->time_base;
	}
	/* each frame lasts until the next one (the last as long as the one before), so that no frame
	 * falls out of the track's time */
	AVPacket *last = NULL;
	int64_t duration = 33;
	for (int i = 0; i < e->count; i++)
		if (e->packets[i]->stream_index == 0) {
			if (last) last->duration = duration = e->packets[i]->pts - last->pts;
			last = e->packets[i];
		}
	if (last) last->duration = duration;
	if (result >= 0 && (result = avio_open(&out->pb, e->path, AVIO_FLAG_WRITE)) >= 0) {
		result = avformat_write_header(out, NULL);
		for (int i = 0; i < e->count && result >= 0; i++) {
			AVPacket *p = e->packets[i];
			av_packet_rescale_ts(p, e->codec[p->stream_index]->time_base, out->streams[p->stream_index]->time_base);
			result = av_interleaved_write_frame(out, p);
		}
		if (result >= 0) result = av_write_trailer(out);
		avio_closep(&out->pb);
	}
	avformat_free_context(out);
	for (int i = 0; i < e->count; i++) av_packet_free(&e->packets[i]);
	free(e->packets);
	for (int s = 0; s < 2; s++) {
		av_frame_free(&e->frame[s]);
		avcodec_free_context(&e->codec[s]);
	}
	free(e);
	return result < 0 ? result : 0;
}

static void closeDecoder(void) {
	avcodec_free_context(&decoder.codec);
	avformat_close_input(&decoder.format);
	av_packet_free(&decoder.packet);
	av_frame_free(&decoder.frame);
	decoder.path[0] = 0;
}

static int openDecoder(const char *path) {
	closeDecoder();
	if (avformat_open_input(&decoder.format, path, NULL, NULL) < 0 || avformat_find_stream_info(decoder.format, NULL) < 0)
		return -1;
	const AVCodec *codec = NULL;
	decoder.stream = av_find_best_stream(decoder.format, AVMEDIA_TYPE_VIDEO, -1, -1, &codec, 0);
	if (decoder.stream < 0) return -1;
	decoder.codec = avcodec_alloc_context3(codec);
	avcodec_parameters_to_context(decoder.codec, decoder.format->streams[decoder.stream]->codecpar);
	if (avcodec_open2(decoder.codec, codec, NULL) < 0) return -1;
	decoder.packet = av_packet_alloc();
	decoder.frame = av_frame_alloc();
	snprintf(decoder.path, sizeof decoder.path, "%s", path);
	return 0;
}

static int nextFrame(void) {
	for (;;) {
		int r = avcodec_receive_frame(decoder.codec, decoder.frame);
		if (r != AVERROR(EAGAIN)) return r;
		if (av_read_frame(decoder.format, decoder.packet) < 0) {
			avcodec_send_packet(decoder.codec, NULL);
			continue;
		}
		if (decoder.packet->stream_index == decoder.stream)
			avcodec_send_packet(decoder.codec, decoder.packet);
		av_packet_unref(decoder.packet);
	}
}

/* Decodes the next frame of the video at videoPath into frameBytes as NV21; after the last frame
 * it starts again from the first. Answers 0 on success. */
JNIEXPORT jint JNICALL Java_com_cydelor_mpeg_MpegEncoder_nativeDecodeVideoFrame(JNIEnv *env, jobject self, jstring videoPath, jbyteArray frameBytes) {
	if (!videoPath || !frameBytes) return -1;
	const char *path = (*env)->GetStringUTFChars(env, videoPath, NULL);
	int r = 0;
	if (!decoder.format || strcmp(path, decoder.path) != 0)
		r = openDecoder(path);
	if (r == 0 && nextFrame() < 0)
		r = openDecoder(path) == 0 ? nextFrame() : -1;
	(*env)->ReleaseStringUTFChars(env, videoPath, path);
	AVFrame *f = decoder.frame;
	if (r < 0 || f->format != AV_PIX_FMT_YUV420P) return -1;
	int w = f->width, h = f->height;
	if ((*env)->GetArrayLength(env, frameBytes) < w * h * 3 / 2) return -1;
	jbyte *nv21 = (*env)->GetByteArrayElements(env, frameBytes, NULL);
	for (int y = 0; y < h; y++)
		memcpy(nv21 + y * w, f->data[0] + y * f->linesize[0], w);
	unsigned char *vu = (unsigned char *) nv21 + w * h;
	for (int y = 0; y < h / 2; y++)
		for (int x = 0; x < w / 2; x++) {
			vu[y * w + 2 * x] = f->data[2][y * f->linesize[2] + x];
			vu[y * w + 2 * x + 1] = f->data[1][y * f->linesize[1] + x];
		}
	(*env)->ReleaseByteArrayElements(env, frameBytes, nv21, 0);
	return 0;
}

/* The next decode starts again from the first frame. */
JNIEXPORT void JNICALL Java_com_cydelor_mpeg_MpegEncoder_nativeSeek2VideoFirstFrame(JNIEnv *env, jobject self) {
	closeDecoder();
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	av_log_set_level(AV_LOG_ERROR);
	return JNI_VERSION_1_6;
}
