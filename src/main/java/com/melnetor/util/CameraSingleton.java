/*
 * Runs every call on one android.hardware.Camera on a single background HandlerThread.
 * CameraDevice methods post a message or Runnable to CameraHandler, and most of them close
 * openedCondition first and block until the handler opens it again, so the caller waits for the
 * camera call to finish. The fields camera, proxy, cameraParameters and pendingException pass
 * state and results between the handler thread and callers. openCamera must succeed first to set
 * camera and create the CameraDevice. Release, or any RuntimeException in the handler, sets camera
 * to null, after which every message only reopens the condition.
 */
package com.melnetor.util;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.AutoFocusMoveCallback;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.FaceDetectionListener;
import android.hardware.Camera.OnZoomChangeListener;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSingleton {

	private static final String TAG = "CameraSingleton";
	private class CameraHandler extends Handler {
		CameraHandler(Looper looper) {
			super(looper);
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		private void applyAutoFocusMoveCallback(Camera camera, Object callback) {
			camera.setAutoFocusMoveCallback((AutoFocusMoveCallback) callback);
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void setPreviewTexture(Object surfaceTexture) {
			try {
				camera.setPreviewTexture((SurfaceTexture) surfaceTexture);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		private void applyFaceDetectionListener(FaceDetectionListener listener) {
			camera.setFaceDetectionListener(listener);
		}

		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		private void startFaceDetection() {
			camera.startFaceDetection();
		}

		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		private void stopFaceDetection() {
			camera.stopFaceDetection();
		}
		
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		private void setShutterSoundEnabled(boolean enabled) {
			camera.enableShutterSound(enabled);
		}

		@Override
		public void handleMessage(Message msg) {
			if (camera == null) {
				// released: a caller blocked on this message is let go
				openedCondition.open();
				return;
			}

			// A RuntimeException from any case lands in the catch below, which also drops the
			// camera.
			try {
				switch (msg.what) {
				case MSG_RECONNECT:
					// Cleared first so reconnect() on the caller thread never rethrows an
					// exception left over from an earlier attempt.
					pendingException = null;
					try {
						camera.reconnect();
					} catch (IOException e) {
						pendingException = e;
					}
					break;

				case MSG_RELEASE:
					camera.release();
					// With camera null, every later message takes the early null branch at the
					// top.
					camera = null;
					proxy = null;
					break;

				case MSG_UNLOCK:
					camera.unlock();
					break;

				case MSG_LOCK:
					camera.lock();
					break;

				// This case and the other cases that return instead of break skip
				// openedCondition.open(). The senders shown for them, startPreview and
				// setPreviewDisplay, do not wait on the condition.
				case MSG_SET_PREVIEW_TEXTURE:
					setPreviewTexture(msg.obj);
					return;

				case MSG_START_PREVIEW:
					camera.startPreview();
					return;

				case MSG_STOP_PREVIEW:
					camera.stopPreview();
					break;

				case MSG_SET_PREVIEW_CALLBACK_WITH_BUFFER:
					camera.setPreviewCallbackWithBuffer((PreviewCallback) msg.obj);
					break;

				case MSG_ADD_CALLBACK_BUFFER:
					Log.d(TAG, "START2 ADD CALLBACK BUFFER");
					camera.addCallbackBuffer((byte[]) msg.obj);
					Log.d(TAG, "START3 ADD CALLBACK BUFFER");
					break;

				case MSG_AUTO_FOCUS:
					camera.autoFocus((AutoFocusCallback) msg.obj);
					break;

				case MSG_CANCEL_AUTO_FOCUS:
					camera.cancelAutoFocus();
					break;

				case MSG_SET_AUTO_FOCUS_MOVE_CALLBACK:
					applyAutoFocusMoveCallback(camera, msg.obj);
					break;

				case MSG_SET_DISPLAY_ORIENTATION:
					camera.setDisplayOrientation(msg.arg1);
					break;

				case MSG_SET_ZOOM_CHANGE_LISTENER:
					camera.setZoomChangeListener((OnZoomChangeListener) msg.obj);
					break;

				case MSG_SET_FACE_DETECTION_LISTENER:
					applyFaceDetectionListener((FaceDetectionListener) msg.obj);
					break;

				case MSG_START_FACE_DETECTION:
					startFaceDetection();
					break;

				case MSG_STOP_FACE_DETECTION:
					stopFaceDetection();
					break;

				case MSG_SET_ERROR_CALLBACK:
					camera.setErrorCallback((ErrorCallback) msg.obj);
					break;

				case MSG_SET_PARAMETERS:
					camera.setParameters((Parameters) msg.obj);
					break;

				case MSG_GET_PARAMETERS:
					// Handed back through a shared field: getParameters reads it after its block()
					// returns.
					cameraParameters = camera.getParameters();
					break;

		case MSG_SET_PARAMETERS_ASYNC:
			camera.setParameters((Parameters) msg.obj);
			return;
		// Does nothing, but still reaches open(), so a blocked sender wakes once every earlier
		// message has been handled.
		case MSG_WAIT_FOR_IDLE:
			break;

		case MSG_SET_PREVIEW_DISPLAY:
			try {
				camera.setPreviewDisplay((SurfaceHolder) msg.obj);
			} catch (IOException e) {
				LogUtil.logException(TAG, "", e);
			}
			return;

				case MSG_SET_PREVIEW_CALLBACK:
					camera.setPreviewCallback((PreviewCallback) msg.obj);
					break;
				case MSG_ENABLE_SHUTTERSOUND:
					// arg1 carries the flag, and 1 means enabled.
					setShutterSoundEnabled(msg.arg1 == 1);
					break;
				default:
					// Unknown codes are treated like a camera failure by the catch below.
					throw new RuntimeException("Invalid CameraProxy message=" + msg.what);
				}
			} catch (RuntimeException e) {
				// Releases the camera after a failure, except when the failing message was
				// MSG_RELEASE itself. Setting camera to null stops later messages from touching a
				// broken device.
				if (msg.what != MSG_RELEASE && camera != null) {
					try {
						camera.release();
					} catch (Exception ex) {
						Log.e(TAG, "Fail to release the camera.");
					}
					camera = null;
					proxy = null;
				}
				LogUtil.logException(TAG, "", e);
				Log.d(TAG, "DebugUtil.reportError :" + e);
			}
			Log.d(TAG, "SIG OPEN");
			// Wakes the caller blocked in the matching CameraDevice method.
			openedCondition.open();
		}
	}

	/**
	 * Message codes; each one is matched by a case in CameraHandler.handleMessage.
	 */
	private static final int MSG_RELEASE = 1;
	private static final int MSG_RECONNECT = 2;
	private static final int MSG_UNLOCK = 3;
	private static final int MSG_LOCK = 4;
	private static final int MSG_SET_PREVIEW_TEXTURE = 5;
	private static final int MSG_START_PREVIEW = 6;
	private static final int MSG_STOP_PREVIEW = 7;
	private static final int MSG_SET_PREVIEW_CALLBACK_WITH_BUFFER = 8;
	private static final int MSG_ADD_CALLBACK_BUFFER = 9;
	private static final int MSG_AUTO_FOCUS = 10;
	private static final int MSG_CANCEL_AUTO_FOCUS = 11;
	private static final int MSG_SET_AUTO_FOCUS_MOVE_CALLBACK = 12;
	private static final int MSG_SET_DISPLAY_ORIENTATION = 13;
	private static final int MSG_SET_ZOOM_CHANGE_LISTENER = 14;
	private static final int MSG_SET_FACE_DETECTION_LISTENER = 15;
	private static final int MSG_START_FACE_DETECTION = 16;
	private static final int MSG_STOP_FACE_DETECTION = 17;
	private static final int MSG_SET_ERROR_CALLBACK = 18;
	private static final int MSG_SET_PARAMETERS = 19;
	private static final int MSG_GET_PARAMETERS = 20;
	private static final int MSG_SET_PARAMETERS_ASYNC = 21;
	private static final int MSG_WAIT_FOR_IDLE = 22;
	private static final int MSG_SET_PREVIEW_DISPLAY = 23;
	private static final int MSG_SET_PREVIEW_CALLBACK = 24;
	private static final int MSG_ENABLE_SHUTTERSOUND = 25;
	/**
	 * Created eagerly, so the handler thread starts when the class is first loaded.
	 */
	private static CameraSingleton instance = new CameraSingleton();

	private Handler handler;
	private CameraDevice proxy;
	private Camera camera;
	/**
	 * Set by openCamera and MSG_GET_PARAMETERS; getParameters clears it after reading.
	 */
	private Camera.Parameters cameraParameters;
	/**
	 * Written on the handler thread when reconnect fails and rethrown by CameraDevice.reconnect on
	 * the caller's thread.
	 */
	private IOException pendingException;
	/**
	 * One condition shared by all blocking calls: close it, post the work, then block until the
	 * handler opens it.
	 */
	private ConditionVariable openedCondition = new ConditionVariable();

	/**
	 * Handle returned by openCamera; as an inner class it reaches the outer camera, handler and
	 * condition.
	 */
	public class CameraDevice {

		private CameraDevice() {
			// Throws AssertionError unless a camera is open, so a handle only exists after a
			// successful Camera.open.
			StreamUtil.ensure(camera != null);
		}

		public void release() {
			openedCondition.close();
			handler.sendEmptyMessage(MSG_RELEASE);
			openedCondition.block();
		}

		/**
		 * Waits for the handler, then rethrows any IOException it caught from Camera.reconnect.
		 */
		public void reconnect() throws IOException {
			openedCondition.close();
			handler.sendEmptyMessage(MSG_RECONNECT);
			openedCondition.block();
			if (pendingException != null) {
				throw pendingException;
			}
		}

		/**
		 * Does not wait, and an IOException from setPreviewDisplay is only logged on the handler
		 * thread.
		 */
		public void setPreviewDisplay(SurfaceHolder holder) {
			handler.obtainMessage(MSG_SET_PREVIEW_DISPLAY, holder).sendToTarget();
		}

		public void startPreview() {
			handler.sendEmptyMessage(MSG_START_PREVIEW);
		}

		public void stopPreview() {
			openedCondition.close();
			handler.sendEmptyMessage(MSG_STOP_PREVIEW);
			openedCondition.block();
		}

		public void setPreviewCallback(PreviewCallback cb) {
			openedCondition.close();
			handler.obtainMessage(MSG_SET_PREVIEW_CALLBACK, cb).sendToTarget();
			openedCondition.block();
		}

		public void setPreviewCallbackWithBuffer(PreviewCallback cb) {
			openedCondition.close();
			handler.obtainMessage(MSG_SET_PREVIEW_CALLBACK_WITH_BUFFER, cb).sendToTarget();
			openedCondition.block();
		}

		public void addCallbackBuffer(byte[] buffer) {
			openedCondition.close();
			Log.d(TAG, "START ADD CALLBACK BUFFER");
			handler.obtainMessage(MSG_ADD_CALLBACK_BUFFER, buffer).sendToTarget();
			openedCondition.block();
		}

		public void autoFocus(AutoFocusCallback cb) {
			openedCondition.close();
			handler.obtainMessage(MSG_AUTO_FOCUS, cb).sendToTarget();
			openedCondition.block();
		}

		public void cancelAutoFocus() {
			openedCondition.close();
			handler.sendEmptyMessage(MSG_CANCEL_AUTO_FOCUS);
			openedCondition.block();
		}

		/**
		 * Posts a Runnable rather than a message. Runnables bypass handleMessage, so this one
		 * opens the condition itself. A failure is logged only: it is not rethrown and does not
		 * release the camera.
		 */
		public void takePicture(final ShutterCallback shutter, final PictureCallback raw, final PictureCallback postview, final PictureCallback jpeg) {
			openedCondition.close();
			handler.post(new Runnable() {
				public void run() {
					try {
						camera.takePicture(shutter, raw, postview, jpeg);
					} catch (Exception e) {
						LogUtil.logError(TAG, "takePicture failed");
					}
					openedCondition.open();
				}
			});
			openedCondition.block();
		}

		public void setDisplayOrientation(int degrees) {
			openedCondition.close();
			// The rotation in degrees travels in arg1.
			handler.obtainMessage(MSG_SET_DISPLAY_ORIENTATION, degrees, 0).sendToTarget();
			openedCondition.block();
		}

		public void setParameters(Parameters params) {
			openedCondition.close();
			handler.obtainMessage(MSG_SET_PARAMETERS, params).sendToTarget();
			openedCondition.block();
		}

		public Parameters getParameters() {
			openedCondition.close();
			handler.sendEmptyMessage(MSG_GET_PARAMETERS);
			openedCondition.block();
			Parameters result = cameraParameters;
			// Cleared so a later call cannot return this same object if the handler never refills
			// the field.
			cameraParameters = null;
			return result;
		}
	}

	private CameraSingleton() {
		HandlerThread handlerThread = new HandlerThread("Camera Handler Thread");
		handlerThread.start();
		// getLooper waits until the started thread has prepared its looper, so the handler is
		// always valid here.
		handler = new CameraHandler(handlerThread.getLooper());
	}

	public static CameraSingleton getInstance() {
		return instance;
	}

	public void release() {
		// A no-op when no camera is open, because proxy is null.
		if (proxy != null) {
			proxy.release();
		}
	}

	/**
	 * Camera.open runs on the calling thread, not the handler thread. A RuntimeException is
	 * rethrown as CameraHardwareException, and null is returned when Camera.open yields null.
	 */
	CameraDevice openCamera(int cameraId) throws CameraHardwareException {
		try {
			camera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			throw new CameraHardwareException(e);
		}
		if (null != camera) {
			cameraParameters = camera.getParameters();
			proxy = new CameraDevice();
			return proxy;
		}
		return null;
	}

}
