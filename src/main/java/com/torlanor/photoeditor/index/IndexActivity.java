/*
 * Builds the launch screen. Four tiles open the camera, gallery, video recorder or settings after
 * permission checks, and each tap is logged as an analytics event. Two gift-box icons spin on a
 * self-reposting handler loop and open a gift-box ad panel; a native ad replaces the top image
 * once shown, and an interstitial is preloaded. The back key is handled in stages: close the
 * gift-box panel, show the interstitial once, maybe show a rating dialog, and only then finish. On
 * resume outside Google Play builds, an update response is cached in appConfig and offered through
 * a dialog with a download button.
 */
package com.torlanor.photoeditor.index;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import camerapro.jdk.ads.SdkAds;

import com.torlanor.photoeditor.BaseActivity;
import com.torlanor.photoeditor.SettingActivity;
import com.torlanor.photoeditor.animation.Rotate3dAnimation;
import com.torlanor.photoeditor.camera.CamcorderActivity;
import com.torlanor.photoeditor.camera.CameraActivity;
import com.melnetor.ads.NativeAdsView;
import com.melnetor.ads.InterstitialAdManager;
import com.melnetor.ads.GiftBoxAds;
import com.melnetor.ads.NativeAdManager;
import com.melnetor.analytics.AnalyticsHub;
import com.melnetor.gallery.GalleryActivity;
import com.melnetor.util.ChannelUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.PermissionUtil;
import com.melnetor.util.StreamUtil;
import com.melnetor.util.ToastUtil;
import com.melnetor.util.AppUsageUtil;
import com.camera360.selfieplus.R;
import com.facebook.appevents.AppEventsLogger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;

/**
 * 启动页
 * 
 */
public class IndexActivity extends BaseActivity implements OnClickListener {

	private final String logTag = "IndexActivity";

	private View rootView;
	/**APP图标图片，包括相机，编辑，设置*/
	private ImageView cameraImage = null, editorImage = null, settingImage = null;

	private Dialog updateDialog;

	private NativeAdsView nativeAdsView;
	private GiftBoxAds boxAdHelper;
	private ImageView topAdImage;
	/** 插入广告是否准备就绪 */
	private boolean interstitialReady = false;
	/** 插入广告是否已展示 */
	private boolean interstitialShown = false;

	/** 礼盒图标数组 */
	private int[] giftBoxDrawables = new int[] { R.drawable.ic_giftbox_t0,
			R.drawable.ic_giftbox_t1, R.drawable.ic_giftbox_t2 };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The ad managers are initialised before super.onCreate, so they are ready by the time
		// initViews loads ads further down.
		NativeAdManager.init(this);
		InterstitialAdManager.init(this);
		super.onCreate(savedInstanceState);
		SdkAds sdkAds = new SdkAds();
		sdkAds.init(getApplicationContext());
		rootView = getLayoutInflater().inflate(
				R.layout.index_activity, null);
		setContentView(rootView);
		initViews();
	}

	private void initViews() {
		cameraImage = (ImageView) findViewById(R.id.index_camera_image);
		cameraImage.setOnClickListener(this);
		editorImage = (ImageView) findViewById(R.id.index_editor_image);
		editorImage.setOnClickListener(this);
		settingImage = (ImageView) findViewById(R.id.index_setting_image);
		settingImage.setOnClickListener(this);

		
		findViewById(R.id.index_camera_video).setOnClickListener(this);

		// initGiftBox creates boxAdHelper, which onBackPressed dereferences without a null check,
		// so this call must stay in the onCreate path.
		initGiftBox();
		initNativeAd();
		initInterstitialAd();
	}

	@Override
	public void onClick(View v) {
		// A fresh map is built per tap; an id that matches no case still logs the event, with an
		// empty map.
		HashMap<String, String> mHashMap = new HashMap<String, String>();
		switch (v.getId()) {
		case R.id.index_camera_image:
			mHashMap.put("camera", "on");
			// When the check returns false, nothing starts, but the tap is still logged below.
			if (PermissionUtil.checkCameraPermission(this)) {
				startActivity(new Intent(this, CameraActivity.class));
			}
			break;
		case R.id.index_editor_image:
			mHashMap.put("gallery", "on");
			if (PermissionUtil.checkStoragePermission(this)) {
				startActivity(new Intent(this, GalleryActivity.class));
			}
			break;
		case R.id.index_camera_video:
			mHashMap.put("camcorder", "on");
			// Video needs both permissions; camera is only checked once audio passes.
			if(PermissionUtil.checkAudioPermission(this)) {
				if(PermissionUtil.checkCameraPermission(this)) {
					startActivity(new Intent(this, CamcorderActivity.class));
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			}
			break;
		case R.id.index_setting_image:
			mHashMap.put("setting", "on");
			startActivity(new Intent(this, SettingActivity.class));
			overridePendingTransition(
					R.anim.slide_in,
					R.anim.slide_out);
			break;
		default:
			break;
		}
		AnalyticsHub.logEventWithParams(this, "main_page_event", mHashMap);
	}

	@Override
	public void onBackPressed() {
		// When hide() returns true, the back press is consumed and nothing else runs.
		if (this.boxAdHelper.hide())
			return;
		// The interstitial is shown at most once per activity instance; the next back press falls
		// through to the rating logic.
		if (this.interstitialReady && !this.interstitialShown) {
			InterstitialAdManager.showAd(180);
			this.interstitialShown = true;
			return;
		}
		
		// The rating prompt is gated by the remote config parameter "ShowLikeApp" being exactly
		// "on"; null or any other value skips straight to finishing.
		String show = MobclickAgent.getConfigParams(
				this, "ShowLikeApp");
		if (null != show && show.equals("on")) {
			SharedPreferences prefs = getSharedPreferences(
					"likeapp20151130", Context.MODE_PRIVATE);
			
			// When saveVersionIfChanged returns true, the whole preference file is cleared, so the
			// counters below restart from their defaults.
			if(appConfig.saveVersionIfChanged("likeapp20151130")){
				Editor editor = prefs.edit();
				editor.clear();
				editor.commit();
			}
			
			// With nothing stored, times is 1 and the limit is 2, so 1 < 2 and no dialog is shown.
			int times = prefs.getInt("launchCountIn7days", 1);
			int limitLaunchLength = prefs.getInt("limitlaunchlength", 2);
			
			boolean restrained = AppUsageUtil
					.isTodayMarked(prefs);

			// The empty branch means a restrained day or too few launches falls through to
			// super.onBackPressed.
			if (restrained || times < limitLaunchLength) {
			} else {
				boolean online = StreamUtil.isNetworkConnected(this);
				boolean likeappOk = prefs.getBoolean("likeappOk", false);
				// The dialog needs a network connection and no stored likeappOk flag; today is
				// marked first, so isTodayMarked can hold back later presses, and returning keeps
				// the activity open.
				if (online && !likeappOk) {
					//记录每天第一个让用户评分的时间
					AppUsageUtil.markToday(prefs);
					AppUsageUtil.showRatingDialog(this, false);
					return;
				}
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		// The update check runs before super.onResume, on each resume in non-Google-Play builds.
		if (ChannelUtil.isNotGooglePlay(this)) {
			checkUpdate();
		}
		super.onResume();
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onDestroy() {
		updateDialog = null;
		// The gift boxes' rotations repost themselves; they end with the screen.
		animationHandler.removeCallbacksAndMessages(null);
		// Ads
		NativeAdManager.releaseAll();
		InterstitialAdManager.releaseAll();
		// Ads -- END
		super.onDestroy();
	}

	private void checkUpdate() {
		Log.d("checkUpdate", "start");
		boolean connect = StreamUtil.isNetworkConnected(appConfig.context);
		if (connect) {
			// A cached response is reused, so the network query only repeats until one succeeds;
			// because updateDialog is never reset to null on dismiss, the dialog appears at most
			// once per activity instance.
			if (appConfig.updateResponse != null) {
				if (updateDialog == null && appConfig.updateResponse.hasUpdate) {
					showUpdateDialog();
				}
			} else {
				UmengUpdateAgent.update(this);
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent
						.setUpdateListener(new UmengUpdateListener() {
							@Override
							public void onUpdateReturned(int status,
									UpdateResponse response) {
								// Only status 0 with a non-null response is cached; any other
								// result leaves the cache empty, so the next resume queries again.
								if (status == 0 && response != null) {
									appConfig.updateResponse = response;
									if (appConfig.updateResponse != null) {
										if (updateDialog == null
												&& appConfig.updateResponse.hasUpdate) {
											showUpdateDialog();
										}
									}
								}
							}
						});
			}
		}

	}

	private void downloadUpdate() {
		// Connectivity is checked again at tap time; without it, a toast is shown and no download
		// starts.
		boolean isConnected = StreamUtil.isNetworkConnected(appConfig.context);
		if (!isConnected) {
			ToastUtil.showResource(this, R.string.no_network);
		} else {
			UmengUpdateAgent.startDownload(this, appConfig.updateResponse);
		}
	}

	private void showUpdateDialog() {
		updateDialog = new Dialog(this, R.style.Theme_dialog);
		updateDialog.setContentView(R.layout.update_dialog);
		TextView tv = null;
		tv = (TextView) updateDialog.findViewById(R.id.update_version);
		// Version and update log come from the cached response, so this must only run after
		// appConfig.updateResponse is set.
		tv.setText(appConfig.updateResponse.version);
		tv = (TextView) updateDialog.findViewById(R.id.update_exitor);
		tv.setText(appConfig.updateResponse.updateLog);

		updateDialog.findViewById(R.id.cancel_image).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog(updateDialog);
			}
		});

		updateDialog.findViewById(
				R.id.dialog_rightbutton).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog(updateDialog);
				downloadUpdate();
			}
		});
		// Outside touches do not close the dialog; only the cancel image or the download button
		// dismisses it.
		updateDialog.setCanceledOnTouchOutside(false);
		// Skipped when the activity is finishing, since the update callback can arrive after the
		// screen has started to close.
		if (!isFinishing()) {
			updateDialog.show();
		}
	}

	private void dismissDialog(Dialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}
	
	/** 顶部礼盒 */
	private ImageView topGiftBox;
	/** 底部礼盒 */
	private ImageView bottomGiftBox;

	/**
	 * 以顶部礼盒中心为中点旋转
	 * 
	 * @param fromDegrees
	 *            开始角度
	 * @param toDegrees
	 *            结束角度
	 */
	private void rotateTopGiftBox(float fromDegrees, float toDegrees) {
		// Width and height are 0 before layout, so early messages skip the spin, while the handler
		// keeps reposting and later cycles retry.
		float centerX = topGiftBox.getWidth() / 2.0f;
		float centerY = topGiftBox.getHeight() / 2.0f;
		if (centerX != 0 && centerY != 0) {
			Rotate3dAnimation rotation = new Rotate3dAnimation(
					fromDegrees, toDegrees, centerX, centerY, 0.0f, true);
			// android View动画播放时长
			rotation.setDuration(1500);
			// 不停留在结束的位置
			rotation.setFillAfter(false);
			// 设置平均速度的渐变设置
			rotation.setInterpolator(new LinearInterpolator());
			// 开始动画
			topGiftBox.startAnimation(rotation);
		}
	}

	/**
	 * 以底部礼盒中心为中点旋转
	 * 
	 * @param fromDegrees
	 *            开始角度
	 * @param toDegrees
	 *            结束角度
	 */
	private void rotateBottomGiftBox(float fromDegrees, float toDegrees) {
		// Same rule as the top box: a zero size means this cycle starts no animation.
		float centerX = bottomGiftBox.getWidth() / 2.0f;
		float centerY = bottomGiftBox.getHeight() / 2.0f;
		if (centerX != 0 && centerY != 0) {
			Rotate3dAnimation rotation = new Rotate3dAnimation(
					fromDegrees, toDegrees, centerX, centerY, 0.0f, true);
			// android View动画播放时长
			rotation.setDuration(1500);
			// 不停留在结束的位置
			rotation.setFillAfter(false);
			// 设置平均速度的渐变设置
			rotation.setInterpolator(new LinearInterpolator());
			// 开始动画
			bottomGiftBox.startAnimation(rotation);
		}
	}

	/** 旋转顶部礼盒图标 */
	private final static int MSG_ROTATE_TOP_GIFT_BOX = 0x1001;
	/** 旋转底部礼盒图标 */
	private final static int MSG_ROTATE_BOTTOM_GIFT_BOX = 0x1002;

	/** 礼盒旋转动画的定时处理 */
	private Handler animationHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_ROTATE_TOP_GIFT_BOX:
				// Each spin lasts 1500 ms and the next is posted 2500 ms later, which leaves a
				// 1000 ms pause between turns.
				rotateTopGiftBox(0, -360);
				animationHandler.sendEmptyMessageDelayed(
						MSG_ROTATE_TOP_GIFT_BOX, 2500);
				break;
			case MSG_ROTATE_BOTTOM_GIFT_BOX:
				rotateBottomGiftBox(0, -360);
				animationHandler.sendEmptyMessageDelayed(
						MSG_ROTATE_BOTTOM_GIFT_BOX, 2500);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	/** 初始化礼盒插屏 */
	private void initGiftBox() {
		boxAdHelper = new GiftBoxAds(
				this, (ViewGroup) findViewById(R.id.boxad_native));

		topGiftBox = (ImageView) findViewById(R.id.iv_giftbox_top);
		topGiftBox
				.setImageResource(giftBoxDrawables[boxAdHelper.nextFrame(giftBoxDrawables.length,"main_top")
		]);

		animationHandler.sendEmptyMessage(MSG_ROTATE_TOP_GIFT_BOX);

		// Only the top icon's image is chosen here; the bottom one keeps whatever the layout gives
		// it.
		bottomGiftBox = (ImageView) findViewById(R.id.iv_giftbox_bottom);
		animationHandler.sendEmptyMessage(MSG_ROTATE_BOTTOM_GIFT_BOX);

		// One listener is shared by both gift boxes and the recommend button, so all three open
		// the same ad panel.
		OnClickListener l = new OnClickListener() {
			@Override
			public void onClick(View v) {
				boxAdHelper.show();
			}
		};
		topGiftBox.setOnClickListener(l);
		bottomGiftBox.setOnClickListener(l);
		findViewById(R.id.index_btn_recommend).setOnClickListener(l);
	}

	/** 初始化原生广告 */
	private void initNativeAd() {
		topAdImage = (ImageView) findViewById(R.id.top_iv_ad);
		topAdImage.setOnClickListener(new OpenAppClickListener());
		nativeAdsView = (NativeAdsView) findViewById(R.id.index_nativeadsview);

		// The ad box is the screen width minus 20 dp, with height = width / 1.9; at 1080 px and
		// density 3, that is 1080 − 60 = 1020, and 1020 / 1.9 gives 536 px after truncation.
		int w = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay().getWidth()
				- DensityUtil.dpToPx(getApplicationContext(), 20.0f);
		nativeAdsView.getLayoutParams().height = (int)(w/1.9);
		
		NativeAdManager.load(174,
				nativeAdsView.getViewBinder(), new NativeAdManager.AdShownListener() {
					@Override
					public void onShown() {
						// The top image turns INVISIBLE rather than GONE, so its layout space is
						// kept.
						nativeAdsView.setVisibility(View.VISIBLE);
						topAdImage.setVisibility(View.INVISIBLE);
					}
				});
	}

	/** 初始化插入插屏(仅预加载) */
	private void initInterstitialAd() {
		InterstitialAdManager.setListener(180, new InterstitialAdManager.AdListener() {

					@Override
					public void onReady() {
						// Only readiness is recorded; on failure the flag stays false and back
						// presses skip the interstitial.
						interstitialReady = true;
					}

					@Override
					public void onAdFailed() {
					}
				});
	}
	
	/** 打开推荐应用，未安装时跳转到应用商店 */
	private class OpenAppClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				// When the package is installed, its camera activity is launched directly instead
				// of opening a store page.
				if (StreamUtil.isPackageInstalled(
						IndexActivity.this, "com.torlanor.photoeditor")) {
					// 已安装
					StreamUtil.launchApp(IndexActivity.this,
							"com.torlanor.photoeditor",
							"com.torlanor.photoeditor.camera.CameraActivity");
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					boolean hasPlay = StreamUtil.isPackageInstalled(
							IndexActivity.this, "com.android.vending");
					// When the store app is installed, it is targeted with an explicit component
					// so the market link opens there and not in a chooser.
					if (hasPlay) {
						intent.setData(Uri
								.parse("market://details?id=com.deepcamera.selfieplus"));
						intent.setComponent(new ComponentName(
								"com.android.vending",
								"com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
						startActivity(intent);
					} else {
						// 没有Google Play，使用网页打开
						intent.setData(Uri
								.parse("https://play.google.com/store/apps/details?id=com.deepcamera.selfieplus"));
						// resolveActivity guards against a device with no handler for the web
						// link, in which case nothing happens.
						if (intent.resolveActivity(getPackageManager()) != null) {
							startActivity(intent);
						}
					}
				}
			} catch (Exception e) {
				// Any exception from the checks or launches falls back to the same web store page,
				// with the same resolve guard.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse("https://play.google.com/store/apps/details?id=com.deepcamera.selfieplus"));
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				}
			}
		}
	}
}
