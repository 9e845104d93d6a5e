/*
 * Shares a photo or video file to social apps from an Activity. One static instance is reused:
 * each getInstance call overwrites its activity, file path, URI and MIME type. share then checks
 * connectivity, runs the routine for the platform code and logs a share_event analytics event.
 * Only the exact type "video/mp4" selects video handling; any other value, including the default
 * "def", is treated as an image.
 */
package com.cydelor.share.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.melnetor.analytics.AnalyticsHub;
import com.cydelor.share.R;
import com.cydelor.share.module.platform.FacebookShare;
import com.cydelor.share.module.platform.SharePlatforms;
import com.cydelor.share.module.platform.WeChatShare;
import com.melnetor.util.StreamUtil;

import java.util.HashMap;

public class ShareHelper2
{

	/**
	 * Shared by all callers, it keeps the last Activity passed in until the next getInstance call
	 * replaces it.
	 */
	private static ShareHelper2 instance = null;
	private Activity activity = null;
	private String filePath = null;
	private Uri uri = null;
	private String mimeType = "def";
	private SharePlatforms target = null;
	
	/**
	 * Leaves mimeType at "def", so this instance shares as an image.
	 */
	private ShareHelper2(Activity activity, String filePath, Uri uri)
	{
		this.activity = activity;
		this.filePath = filePath;
		this.uri = uri;
	}
	
	/**
	 * Used by getInstanceWithType, where the caller's type decides video or image handling.
	 */
	private ShareHelper2(Activity activity, String filePath, Uri uri, String mimeType)
	{
		this.activity = activity;
		this.filePath = filePath;
		this.uri = uri;
		this.mimeType = mimeType;
	}
	
	private void setActivity(Activity activity)
	{
		this.activity = activity;
	}
	
	private void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}
	
	private void setUri(Uri uri)
	{
		this.uri = uri;
	}
	
	private void setMimeType(String mimeType)
	{
		this.mimeType = mimeType;
	}

	/**
	 * if you do not have such instance, create a new one, if you have, then
	 * update it and return.
	 */
	public static ShareHelper2 getInstanceWithType(Activity activity, String filePath, Uri uri, String mimeType)
	{
		// Every field is overwritten, including mimeType, so nothing from an earlier share carries
		// into this one.
		if (instance != null)
		{
			instance.setActivity(activity);
			instance.setFilePath(filePath);
			instance.setUri(uri);
			instance.setMimeType(mimeType);
		} else
		{
			instance = new ShareHelper2(activity, filePath, uri, mimeType);
		}
		return instance;
	}
	
	/**
	 * Shares an image: a video type from an earlier getInstanceWithType call does not carry over.
	 */
	public static ShareHelper2 getInstance(Activity activity, String filePath, Uri uri)
	{
		if (instance != null)
		{
			instance.setActivity(activity);
			instance.setFilePath(filePath);
			instance.setUri(uri);
			instance.setMimeType("def");
		} else
		{
			instance = new ShareHelper2(activity, filePath, uri);
		}
		return instance;
	}
	
	public void share(int platform)
	{
		// Nothing is shared or logged without a network connection.
		if(StreamUtil.isNetworkConnected(activity))
		{
			// Each matched case puts one share_item label. An unmatched code leaves the map empty,
			// yet the event is still logged below.
			HashMap<String, String> sharedParams = new HashMap<String, String>();
			switch (platform)
			{
				// Each routine runs before its label is stored, so an exception thrown from one
				// skips both the label and the analytics event.
				case 65538:
					shareToWeChat();
					sharedParams.put("share_item", "WECHAT");
					break;
				case 65544:
					shareToFacebook();
					sharedParams.put("share_item", "FACEBOOK");
					break;
				case 65545:
					shareToTwitter();
					sharedParams.put("share_item", "TWITTER");
					break;
				case 65540:
					shareToSina();
					sharedParams.put("share_item", "SINA");
					break;
				case 65539:
					shareToWeChatGroup();
					sharedParams.put("share_item", "WECHATGP");
					break;
				case 65554:
					shareToInstagram();
					sharedParams.put("share_item", "INSTAGRAM");
					break;
				case 65542:
					shareToQZone();
					sharedParams.put("share_item", "QZONE");
					break;
				case 65536:
					shareToQQAvatar();
					sharedParams.put("share_item", "QQAvatar");
					break;
				case 65537:
					shareToQQ();
					sharedParams.put("share_item", "QQ");
					break;
				case 65552:
					shareToOther();
					sharedParams.put("share_item", "OTHER");
					break;
				default:
					break;
			}
			// Logged whenever the network check passed, even when the routine only showed a
			// not-installed alert.
			AnalyticsHub.logEventWithParams(activity, "share_event", sharedParams);
		}
	}

	private void shareToQQ()
	{
		if(!StreamUtil.isPackageInstalled(activity, "com.tencent.mobileqq"))
		{
			AlertHelper.show(activity, activity.getString(R.string.qq_notinstall_alert));
		}
	}
	
	private void shareToQZone()
	{
		if(!StreamUtil.isPackageInstalled(activity, "com.tencent.mobileqq"))
		{
			AlertHelper.show(activity, activity.getString(R.string.qq_notinstall_alert));
		}
	}
	
	private void shareToQQAvatar()
	{
		if(!StreamUtil.isPackageInstalled(activity, "com.tencent.mobileqq"))
		{
			AlertHelper.show(activity, activity.getString(R.string.qq_notinstall_alert));
		}
	}
	
	private void shareToSina()
	{
		
	}
	
	private void shareToFacebook()
	{
		if(StreamUtil.isPackageInstalled(activity, "com.facebook.katana"))
		{
			// Video goes by the content uri, while a photo is decoded from filePath into a Bitmap,
			// so the photo path needs filePath and the video path needs uri.
			// BitmapFactory.decodeFile returns null when the file can't be decoded.
			if(mimeType.equals("video/mp4"))
			{
				FacebookShare.shareVideo(uri, activity);
			}
			else
			{
				FacebookShare.sharePhoto(BitmapFactory.decodeFile(filePath), activity);
			}
		}
		else
		{
			AlertHelper.show(activity, activity.getString(R.string.facebook_notinstall_alert));
		}
	}

	/**
	 * 调用分享到Instagram函数
	 */
	private void shareToInstagram()
	{
		if (StreamUtil.isPackageInstalled(activity, "com.instagram.android"))
		{
			// Video opens a chooser limited by setPackage to Instagram, while an image starts the
			// Instagram activity directly. Both send uri as EXTRA_STREAM with a fixed hashtag
			// text.
			if (mimeType.equals("video/mp4"))
			{
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("video/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				shareIntent.putExtra(Intent.EXTRA_TEXT, "#Selfie360");
				shareIntent.setPackage("com.instagram.android");
				activity.startActivity(Intent.createChooser(shareIntent,
						"Share to"));
			} else
			{
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				shareIntent.putExtra(Intent.EXTRA_TEXT, "#Selfie360");
				shareIntent.setPackage("com.instagram.android");
				activity.startActivity(shareIntent);
			}
		} else
		{
			AlertHelper.show(activity, activity.getString(R.string.instagram_notinstall_alert));
		}
	}

	/**
	 * 弹出所有可分享的第三方
	 */
	private void shareToOther()
	{
		if (mimeType.equals("video/mp4"))
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("video/*");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.putExtra(Intent.EXTRA_TEXT, "#Selfie360");
			activity.startActivity(Intent.createChooser(intent, activity.getResources().getText(R.string.share_send_to)));
		} else
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.putExtra(Intent.EXTRA_TEXT, "#Selfie360");
			activity.startActivity(Intent.createChooser(intent, activity.getResources().getText(R.string.share_send_to)));
		}
	}
	
	/**
	 * 分享到Twitter App。
	 */
	private void shareToTwitter()
	{
		// Starting the activity can still fail after the install check, for example with
		// ActivityNotFoundException when no Twitter activity takes the intent. The catch turns
		// that into the same not-installed alert.
		if (StreamUtil.isPackageInstalled(activity, "com.twitter.android"))
		{
			if (mimeType.equals("video/mp4"))
			{
				try
				{
					Intent twitterIntent = new Intent(Intent.ACTION_SEND);
					twitterIntent.setType("video/*");
					twitterIntent.setData(uri);
					twitterIntent.putExtra(Intent.EXTRA_STREAM, uri);
					twitterIntent.putExtra(Intent.EXTRA_TEXT, "#Selfie360");
					twitterIntent.setPackage("com.twitter.android");
					activity.startActivity(twitterIntent);
				} catch (Exception e)
				{
					AlertHelper.show(activity, activity.getString(R.string.twitter_notinstall_alert));
				}
			} else
			{
				try
				{
					Intent twitterIntent = new Intent(Intent.ACTION_SEND);
					twitterIntent.setType("image/*");
					twitterIntent.putExtra(Intent.EXTRA_STREAM, uri);
					twitterIntent.putExtra(Intent.EXTRA_TEXT, "#Selfie360");
					twitterIntent.setPackage("com.twitter.android");
					activity.startActivity(twitterIntent);
				} catch (Exception e)
				{
					AlertHelper.show(activity, activity.getString(R.string.twitter_notinstall_alert));
				}
			}
		} else
		{
			AlertHelper.show(activity, activity.getString(R.string.twitter_notinstall_alert));
		}
	}

	/**
	 * 分享到微信
	 */
	private void shareToWeChat()
	{
		// Passes only filePath, so WeChat sharing ignores uri and mimeType.
		WeChatShare.getInstance(activity).share(filePath);
	}

	/**
	 * share to wechat group
	 */
	public void shareToWeChatGroup()
	{
		// Public unlike the other routines, so callers can reach it without going through share
		// and its network check or analytics log.
		WeChatShare.getInstance(activity).shareToGroup(filePath);
	}
}
