/*
 * Settings screen with six rows: save original image, watermark, feedback, update check, rating
 * and model search. Each row gets a touch listener that highlights on press and acts on release.
 * The two toggle rows flip boolean preferences through AppConfig and swap their on/off icon. The
 * other rows open feedback, check for an update, show a rating dialog or start a search activity.
 * Each release is reported as an analytics event. On creation the screen also hides rows by
 * distribution channel, shows the update and developer-reply dots, builds the update dialog, and
 * loads a native ad into a view sized from the screen width.
 */
package com.torlanor.photoeditor;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import camerapro.jdk.ads.SdkAds;

import com.melnetor.ads.NativeAdManager;
import com.melnetor.ads.NativeAdsView;
import com.melnetor.util.AppUsageUtil;
import com.melnetor.util.ChannelUtil;
import com.melnetor.util.ToastUtil;
import com.melnetor.util.VersionUtil;
import com.camera360.selfieplus.R;
import com.cydelor.activities.modelsearch.GlobalModelSearchActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;
import java.util.List;

public class SettingActivity extends BaseActivity {
    private View rootView;

    private final String logTag = "SettingActivity";
    /**
     * Position i in these three arrays matches position i of titleIds, layoutIds and iconIds, and
     * that index selects the row's action in createItemTouchListener. Adding a row means changing
     * all six arrays together.
     */
    private RelativeLayout[] itemLayouts = new RelativeLayout[6];
    private ImageView[] itemIcons = new ImageView[6];
    private TextView[] itemTitles = new TextView[6];
    private int[] titleIds = {
            R.id.save_image_txt, R.id.watermark_txt,
            R.id.feed_back_txt, R.id.check_version_txt,
            R.id.love_me_txt,R.id.model_search_txt
    };
    private int[] layoutIds = {
            R.id.save_image_rl, R.id.watermark_rl,
            R.id.feed_back_rl, R.id.check_version_rl,
            R.id.love_me_rl,R.id.model_search_rl
    };
    private int[] iconIds = {
            R.id.save_image, R.id.watermark_image,
            R.id.feed_back_image, R.id.check_image,
            R.id.love_me_image,R.id.model_search_image
    };

    private Dialog updateDialog;

    private ImageView newCheckImage;
    private ImageView feedbackNewCheckImage;

    private ImageView watermarkNextIcon;
    private ImageView saveOriginNextIcon;

    private FeedbackAgent feedbackAgent;

    private SharedPreferences feedbackPrefs;
    private SharedPreferences.Editor feedbackPrefsEditor;

    private NativeAdsView nativeAdsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new SdkAds().init(getApplicationContext());
        // Inflated without a parent and kept in rootView.
        rootView = getLayoutInflater().inflate(R.layout.setting_activity, null);
        setContentView(rootView);
        findViewById(R.id.setting_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
                // Closes with the reverse slide, mirroring the forward slide that
                // startActivityForResult in BaseActivity uses.
                SettingActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        newCheckImage = (ImageView) findViewById(R.id.new_check_image);
        // Stays hidden unless a stored or newly fetched update response reports an update.
        newCheckImage.setVisibility(View.GONE);

        TextView versionTextView = (TextView) findViewById(R.id.set_version_txt);

        final String version = VersionUtil.getVersionName(this);
        versionTextView.setText(getString(R.string.version_label) + "  " + version);
        saveOriginNextIcon = (ImageView) findViewById(R.id.save_image_next);
        // The icon shows the stored preference as it stands when the screen opens.
        saveOriginNextIcon.setImageResource(appConfig.isSaveOriginImage() ? R.drawable.setting_on : R.drawable.setting_off);

        // Restricted channels hide the save, watermark and update rows. The views still exist, so
        // the loop below still attaches listeners to them.
        if (ChannelUtil.isChannel2B(this)) {
            findViewById(R.id.save_image_rl).setVisibility(View.GONE);
            findViewById(R.id.watermark_rl).setVisibility(View.GONE);
            findViewById(R.id.check_version_rl).setVisibility(View.GONE);
        }
        // The update row is also hidden whenever isNotGooglePlay returns false.
        if (!ChannelUtil.isNotGooglePlay(this)) {
            findViewById(R.id.check_version_rl).setVisibility(View.GONE);
        }
        watermarkNextIcon = (ImageView) findViewById(R.id.watermark_image_next);
        watermarkNextIcon.setImageResource(appConfig.isWatermarkEnabled() ? R.drawable.setting_on : R.drawable.setting_off);

        // Each id must resolve to a view in setting_activity, otherwise setOnTouchListener throws
        // on null.
        for (int i = 0; i < itemLayouts.length; ++i) {
            itemLayouts[i] = (RelativeLayout) findViewById(layoutIds[i]);
            itemIcons[i] = (ImageView) findViewById(iconIds[i]);
            itemTitles[i] = (TextView) findViewById(titleIds[i]);
            itemLayouts[i].setOnTouchListener(createItemTouchListener(i, itemTitles[i], itemIcons[i]));
        }


        // Reuses an update response stored in AppConfig by an earlier check, so the dot can appear
        // without a new request.
        if (appConfig.updateResponse!= null) {
            if (appConfig.updateResponse.hasUpdate) {
                newCheckImage.setVisibility(View.VISIBLE);
            }
        }
        feedbackNewCheckImage = (ImageView) findViewById(R.id.feedback_new_check_image);

        // The dev_reply flag persists a seen developer reply until the feedback row is opened.
        // While the flag is set, no sync is made.
        feedbackPrefs = getSharedPreferences("umeng_fb", 0);
        feedbackPrefsEditor = feedbackPrefs.edit();
        if (feedbackPrefs.getBoolean("dev_reply", false)) {
            feedbackNewCheckImage.setVisibility(View.VISIBLE);
        } else {
            feedbackNewCheckImage.setVisibility(View.GONE);
            if (isNetworkConnected()) {
                feedbackAgent = new FeedbackAgent(this);
                Conversation conversation = feedbackAgent.getDefaultConversation();
                // The sync runs only when no reply is flagged and a network is connected. A
                // non-empty reply list shows the dot and stores the flag, so later visits skip the
                // sync.
                conversation.sync(new Conversation.SyncListener() {
                    @Override
                    public void onSendUserReply(List<Reply> replies) {
                    }

                    @Override
                    public void onReceiveDevReply(List<DevReply> devReplyList) {
                        if ((devReplyList != null) && !devReplyList.isEmpty()) {
                            feedbackNewCheckImage.setVisibility(View.VISIBLE);
                            feedbackPrefsEditor.putBoolean("dev_reply", true);
                            feedbackPrefsEditor.commit();
                        }
                    }
                });
            }
        }

        // Built up front so that showUpdateDialog's null check passes. The version and log text
        // are filled only when a response is already stored.
        buildUpdateDialog();

        nativeAdsView = (NativeAdsView) findViewById(R.id.setting_nativeadsview);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Gives the ad a 1.9:1 aspect. For example, a 1080-pixel-wide screen gives 1080 / 1.9 =
        // 568.4, truncated to 568.
        nativeAdsView.getLayoutParams().height = (int)(width / 1.9);

        loadNativeAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void onUpdateEntryClick() {

        // A visible dot means an update is already known, so the dialog opens without a request.
        // From the row handler the dot has just been hidden, so that path always reaches
        // checkForUpdate.
        if (newCheckImage.getVisibility() == View.VISIBLE) {
            showUpdateDialog();
        } else {
            checkForUpdate();
        }
    }

    public void checkForUpdate() {
        UmengUpdateAgent.update(this);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Only status 0 with non-null info stores the response in AppConfig, where later
                // screens and the dialog read it. Any other status, and a response without an
                // update, shows the same update_info_1 toast.
                if ((updateStatus == 0) && (updateInfo != null)) {
                    appConfig.updateResponse = updateInfo;
                    if (appConfig.updateResponse != null) {
                        if (appConfig.updateResponse.hasUpdate) {
                            newCheckImage.setVisibility(View.VISIBLE);
                            showUpdateDialog();
                        } else {
                            ToastUtil.showResource(appConfig.context, R.string.update_info_1);
                        }
                    } else {
                        ToastUtil.showResource(appConfig.context, R.string.update_info_1);
                    }
                } else {
                    ToastUtil.showResource(appConfig.context, R.string.update_info_1);
                }
            }
        });
    }

    private void buildUpdateDialog() {
        // Each call creates a new Dialog and replaces the field, so listeners and text come from
        // the response stored at that moment.
        updateDialog = new Dialog(this, R.style.Theme_dialog);
        updateDialog.setContentView(R.layout.update_dialog);

        if(appConfig.updateResponse != null ) {
            TextView updateTitle = (TextView)updateDialog.findViewById(R.id.update_version);
            updateTitle.setText(appConfig.updateResponse.version);

            TextView updateDetail = (TextView)updateDialog.findViewById(R.id.update_exitor);
            updateDetail.setText(appConfig.updateResponse.updateLog);
        }

        updateDialog.findViewById(R.id.cancel_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(updateDialog);
            }
        });

        updateDialog.findViewById(R.id.dialog_rightbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(updateDialog);
                startUpdateDownload();
            }
        });
        // Only the cancel image or the right button closes the dialog. A touch outside it does
        // nothing.
        updateDialog.setCanceledOnTouchOutside(false);
    }

    private void showUpdateDialog() {
        // Requires an existing dialog that is not showing. It rebuilds before showing, so a
        // response fetched after onCreate is displayed.
        if ((updateDialog != null) && !updateDialog.isShowing()) {
            buildUpdateDialog();
            updateDialog.show();
        }
    }

    private void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void startUpdateDownload() {
        if (!isNetworkConnected()) {
            ToastUtil.showResource(this, R.string.no_network);
        } else {
            // Downloads from the response stored in AppConfig, the same one the dialog displays.
            UmengUpdateAgent.startDownload(this, appConfig.updateResponse);
        }
    }

    /**
     * ACTION_DOWN sets the pressed text colour, and ACTION_UP or ACTION_CANCEL restores it. Only
     * rows with index above 1 swap their icon between pressed and normal arrows. Only ACTION_UP
     * runs the row's action. The listener returns true for every event, so the rows never produce
     * click events.
     */
    private View.OnTouchListener createItemTouchListener(final int index,
                                                         final TextView textView, final ImageView imageView) {
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    textView.setTextColor(getResources().getColor(R.color.setting_text_pressed));
                    if (index > 1) {
                        imageView.setImageResource(R.drawable.go_pressed);
                    }
                } else {
                    if ((action == MotionEvent.ACTION_CANCEL)
                            || (action == MotionEvent.ACTION_UP)) {
                        textView.setTextColor(getResources().getColor(R.color.setting_text));
                        if (index > 1) {
                            imageView.setImageResource(R.drawable.go_normal);
                        }

                        if (action == MotionEvent.ACTION_UP) {
                            boolean switchState;
                            HashMap<String, String> map = new HashMap<String, String>();

                            switch (index) {
                                case 0:
                                    // The new state is the negation of the value read, including
                                    // its default. Example: a watermark never set on a restricted
                                    // channel reads false, so this writes true.
                                    switchState = !appConfig.isSaveOriginImage();
                                    appConfig.putConfigBoolean("save_origin_image", switchState);
                                    saveOriginNextIcon.setImageResource(switchState ? R.drawable.setting_on : R.drawable.setting_off);
                                    map.put("save_origin_image", switchState ? "on" : "off");
                                    break;
                                case 1:
                                    switchState = !appConfig.isWatermarkEnabled();
                                    appConfig.putConfigBoolean("set_watermark", switchState);
                                    watermarkNextIcon.setImageResource(switchState ? R.drawable.setting_on : R.drawable.setting_off);
                                    // The analytics key set_water_marker differs from the
                                    // preference key set_watermark.
                                    map.put("set_water_marker", switchState ? "on" : "off");
                                    break;
                                case 2:
                                    if (isNetworkConnected()) {
                                        // Clears the stored reply flag and hides the dot before
                                        // opening feedback, so the dot returns only after a later
                                        // sync finds a reply.
                                        feedbackPrefsEditor.putBoolean("dev_reply", false);
                                        feedbackPrefsEditor.commit();
                                        com.umeng.fb.FeedbackAgent agent = new com.umeng.fb.FeedbackAgent(
                                                SettingActivity.this);
                                        agent.startFeedbackActivity();
                                        feedbackNewCheckImage.setVisibility(View.GONE);
                                    } else {
                                        ToastUtil.showResourceWithDuration(
                                                SettingActivity.this, 0, R.string.no_network);
                                    }
                                    break;
                                case 3:
                                    if (isNetworkConnected()) {
                                        // Hiding the dot here means onUpdateEntryClick always
                                        // takes its checkForUpdate branch.
                                        if (newCheckImage.getVisibility() == View.VISIBLE) {
                                            newCheckImage.setVisibility(View.GONE);
                                        }
                                        onUpdateEntryClick();
                                    } else {
                                        ToastUtil.showResourceWithDuration(
                                                SettingActivity.this, 0, R.string.no_network);
                                    }
                                    break;
                                case 4:
                                    // hasNetworkOrToast handles the offline case itself. A missing
                                    // store app surfaces as ActivityNotFoundException and becomes
                                    // a toast.
                                    if (AppUsageUtil.hasNetworkOrToast(SettingActivity.this)) {
                                        try {
                                            AppUsageUtil.showRatingDialog(SettingActivity.this, true);
                                        } catch (ActivityNotFoundException e) {
                                            ToastUtil.showResource(SettingActivity.this, R.string.no_app_store);
                                        }
                                    }
                                    break;
                                case 5:

                                    startActivity(new Intent(SettingActivity.this, GlobalModelSearchActivity.class));

                                    break;


                                default:
                                    break;
                            }

                            // Sent on every release, even when a row did nothing for lack of
                            // network. Rows 2 to 5 send an empty map.
                            MobclickAgent.onEvent(SettingActivity.this, "setting_event", map);
                        }
                    }
                }
                return true;
            }
        };

        return onTouchListener;
    }

    /**
     * Returns true as soon as any network reports CONNECTED. It returns false when the service or
     * the network list is null, or when no network is connected.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] netInfos = connectivityManager.getAllNetworkInfo();
            if (netInfos != null) {
                for (int i = 0; i < netInfos.length; i++) {
                    if (netInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        if (updateDialog != null) {
            // Only drops the reference. A dialog that is still showing is not dismissed here.
            updateDialog = null;
        }
        // Releases ad slot 179, the same id that loadNativeAd requests.
        NativeAdManager.clearTarget(179);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bKeyDown = false;
        // Back finishes with the same reverse slide as the back button and consumes the key. All
        // other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            bKeyDown = true;
        } else
            bKeyDown = super.onKeyDown(keyCode, event);

        return bKeyDown;
    }

    private void loadNativeAd() {
        // The ad view stays in its XML visibility until an ad is shown. At that point logo_top_rl
        // becomes invisible but keeps its layout space.
        NativeAdManager.load(179,nativeAdsView.getViewBinder(), new NativeAdManager.AdShownListener() {
            @Override
            public void onShown() {
                nativeAdsView.setVisibility(View.VISIBLE);
                findViewById(R.id.logo_top_rl).setVisibility(View.INVISIBLE);
            }
        });

    }
}
