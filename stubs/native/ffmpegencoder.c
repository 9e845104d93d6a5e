/* Stand-in for the app's libffmpegencoder.so (outside code), which MpegEncoder loads before
 * libffmpeg-jni.so: the work is done in ffmpeg-jni.c, so this library only has to exist. */
