/* Stand-in for the app's native audio cache (libAudio_Jni.so, outside code): keeps the recorded
 * 16-bit PCM in a file under the name it is given. Where the name's folder does not exist on this
 * machine (/sdcard on a desktop), the file is kept under $TMPDIR (or /tmp) with the same name. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/stat.h>

static void resolve(JNIEnv *env, jstring jpath, char *out, size_t n) {
	const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
	char dir[1024];
	snprintf(dir, sizeof dir, "%s", path);
	char *slash = strrchr(dir, '/');
	if (slash) *slash = 0;
	if (!slash || dir[0] == 0 || access(dir, W_OK) == 0) {
		snprintf(out, n, "%s", path);
	} else {
		const char *tmp = getenv("TMPDIR");
		snprintf(out, n, "%s%s%s", tmp ? tmp : "/tmp", path[0] == '/' ? "" : "/", path);
		for (char *p = out + 1; (p = strchr(p, '/')) != NULL; p++) {
			*p = 0;
			mkdir(out, 0777);
			*p = '/';
		}
	}
	(*env)->ReleaseStringUTFChars(env, jpath, path);
}

/* Writes the samples at byte offset index (0 starts the file anew); answers the next offset. */
JNIEXPORT jint JNICALL Java_com_cydelor_audio_DataCache_audioWrite(JNIEnv *env, jobject self, jint index, jstring jpath, jshortArray data) {
	char path[1200];
	if (!jpath || !data) return index;
	resolve(env, jpath, path, sizeof path);
	FILE *f = fopen(path, index == 0 ? "wb" : "r+b");
	if (!f) return index;
	jsize count = (*env)->GetArrayLength(env, data);
	jshort *samples = (*env)->GetShortArrayElements(env, data, NULL);
	unsigned char *bytes = malloc(count * 2 + 1);
	for (jsize i = 0; i < count; i++) {
		bytes[2 * i] = samples[i] & 0xff;
		bytes[2 * i + 1] = (samples[i] >> 8) & 0xff;
	}
	fseek(f, index, SEEK_SET);
	size_t written = fwrite(bytes, 1, count * 2, f);
	fclose(f);
	free(bytes);
	(*env)->ReleaseShortArrayElements(env, data, samples, JNI_ABORT);
	return index + (jint) written;
}

JNIEXPORT jbyteArray JNICALL Java_com_cydelor_audio_DataCache_audioRead(JNIEnv *env, jobject self, jstring jpath) {
	char path[1200];
	if (!jpath) return NULL;
	resolve(env, jpath, path, sizeof path);
	FILE *f = fopen(path, "rb");
	if (!f) return NULL;
	fseek(f, 0, SEEK_END);
	long size = ftell(f);
	fseek(f, 0, SEEK_SET);
	char *bytes = malloc(size + 1);
	size = (long) fread(bytes, 1, size, f);
	fclose(f);
	jbyteArray result = (*env)->NewByteArray(env, (jsize) size);
	(*env)->SetByteArrayRegion(env, result, 0, (jsize) size, (jbyte *) bytes);
	free(bytes);
	return result;
}

/* Deletes the recorded data; answers the next write offset, 0. */
JNIEXPORT jint JNICALL Java_com_cydelor_audio_DataCache_audioDelete(JNIEnv *env, jobject self, jint index, jstring jpath) {
	char path[1200];
	if (!jpath) return 0;
	resolve(env, jpath, path, sizeof path);
	unlink(path);
	return 0;
}
