/*
 * Main GL layout of the preview. On inflate it picks the description and action button based on
 * whether the launcher is installed and supports themes: Apply or Download. It saves that choice
 * so a PreviewScrollEvent can swap the button into ad mode and later restore it. Applying
 * broadcasts the theme change, shows the ad layer with FullScreenAdLayerEvent 1, and after 3
 * seconds starts the launcher, hides the layer with event 2, and posts the exit event. It
 * registers with EventBus in the constructor and unregisters in doCleanup.
 */
package com.cs.dynamictheme;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;

import com.cs.dynamictheme.constants.ICustomAction;
import com.cs.dynamictheme.constants.MarketConstant;
import com.cs.dynamictheme.constants.ThemeEnv;
import com.cs.dynamictheme.event.FullScreenAdLayerEvent;
import com.cs.dynamictheme.event.PreviewScrollEvent;
import com.cs.dynamictheme.statistic.ThemeStatistic;
import com.cs.dynamictheme.utils.AppUtils;
import com.cs.dynamictheme_commerce_free.R;
import com.cs.gl.view.GLRelativeLayout;
import com.cs.gl.view.GLView;
import com.cs.gl.widget.GLButton;
import com.cs.gl.widget.GLTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GLMainLayout extends GLRelativeLayout {
	private GLTextView mTxtDesc;
	private GLButton mBtnAction;
	/**
	 * String resource id of the saved label, reapplied by PreviewScrollEvent 1.
	 */
	private int mCurrentActionText;

	/**
	 * The listener chosen in onFinishInflate, reapplied by PreviewScrollEvent 1.
	 */
	private OnClickListener mCurrentAction;
	private GLAdLayer mAdLayer;
	
	public GLMainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		EventBus.getDefault().register(this);
	}

	@Override
	@SuppressLint("WrongViewCast")
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mBtnAction = (GLButton) findViewById(R.id.btn_action);
		mTxtDesc = (GLTextView) findViewById(R.id.txt_desc);
		mAdLayer = (GLAdLayer)findViewById(R.id.ad_layer);
		
		// Three cases: installed and supported gives Apply, installed but unsupported gives
		// Download with the out-of-date text, and not installed gives Download.
		if (AppUtils.isAppExist(mContext, ThemeEnv.sLauncherPackage)) {
			if (AppUtils.isLauncherSupport(mContext)) {
				mTxtDesc.setText(String.format(getResources().getString(R.string.desc_theme_ok), ThemeEnv.sLauncherName));
				mBtnAction.setText(R.string.apply);
				mBtnAction.setOnClickListener(mApplyThemeAction);
				
				mCurrentAction = mApplyThemeAction;
				mCurrentActionText = R.string.apply;
			} else {
				mTxtDesc.setText(String.format(getResources().getString(R.string.desc_out_date_launcher), ThemeEnv.sLauncherName));
				mBtnAction.setText(R.string.download);
				mBtnAction.setOnClickListener(mDownloadAction);
				
				mCurrentAction = mDownloadAction;
				mCurrentActionText = R.string.download;
			}
		} else {
			mTxtDesc.setText(String.format(getResources().getString(R.string.desc_no_launcher), ThemeEnv.sLauncherName));
			mBtnAction.setText(R.string.download);
			mBtnAction.setOnClickListener(mDownloadAction);
			
			mCurrentAction = mDownloadAction;
			mCurrentActionText = R.string.download;
		}
	}

	/**
	 * Field initializers run before the constructor body finishes, so both listeners exist by the
	 * time onFinishInflate uses them.
	 */
	private OnClickListener mApplyThemeAction = new OnClickListener() {
		@Override
		public void onClick(GLView v) {
			applyTheme();
		}
	};
	
	private OnClickListener mDownloadAction = new OnClickListener() {
		@Override
		public void onClick(GLView v) {
			AppUtils.gotoBrowserIfFailtoMarket(GLView.getApplicationContext(),
					MarketConstant.APP_DETAIL + ThemeEnv.sLauncherPackage,
					MarketConstant.BROWSER_APP_DETAIL + ThemeEnv.sLauncherPackage);
		}
	};
	
	private OnClickListener mPlayAdAction = new OnClickListener() {
		@Override
		public void onClick(GLView v) {
		}
	};
	
	private void applyTheme() {
		// Event 1 makes DynamicThemeActivity show its ad layer and broadcast the exit ad request.
		EventBus.getDefault().post(new FullScreenAdLayerEvent(1));
		Intent postIntent = new Intent(ICustomAction.ACTION_THEME_PRE_BROADCAST);
        postIntent.putExtra(ICustomAction.PKGNAME_STRING, mContext.getPackageName());
        postIntent.putExtra(ICustomAction.LAUNCHER_PKGNAME_STRING, ThemeEnv.sLauncherPackage);
        postIntent.putExtra(ICustomAction.ACTION_TYPE_STRING, ICustomAction.CHANGE_THEME);
        postIntent.putExtra(ICustomAction.KEY_RELOAD_THEME, true);
        postIntent.putExtra(ICustomAction.KEY_SET_WALLPAPER, true);
        // The launcher is asked not to start itself; this class starts it after the delay below.
        postIntent.putExtra(ICustomAction.NEED_START_LAUNCHER, false);
        mContext.sendBroadcast(postIntent);
        
		// Give the launcher time to apply the theme before bringing it to front
		postDelayed(new Runnable() {
			@TargetApi(Build.VERSION_CODES.CUPCAKE)
			@Override
			public void run() {
				// Null when the launcher has no launch intent. The ad layer is still hidden and
				// the exit event still posted.
				Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(ThemeEnv.sLauncherPackage);
				if (intent != null) {
					mContext.startActivity(intent);
				}
				EventBus.getDefault().post(new FullScreenAdLayerEvent(2));
				DynamicThemeState.exit();
			}
		}, 3000);
		
		// Uploaded right away, without waiting for the delayed launch.
		ThemeStatistic.uploadThemeApplyStatistic(mContext.getPackageName());
	}

	/**
	 * Without a thread mode, this runs on the thread that posted the event and changes views
	 * there.
	 */
	@Subscribe
	public void onPreviewScrollEvent(PreviewScrollEvent event) {
		// Event 0 swaps in the ad button and hides the description. Event 1 restores the saved
		// action and label.
		switch (event.mEventId) {
		case 0:
			mTxtDesc.setVisibility(INVISIBLE);
			mBtnAction.setBackgroundDrawable(getResources().getDrawable(R.drawable.ad_button_selector));
			mBtnAction.setText(R.string.play_ad);
			mBtnAction.setOnClickListener(mPlayAdAction);
			break;
		case 1:
			mTxtDesc.setVisibility(VISIBLE);
			mBtnAction.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_button_selector));
			mBtnAction.setText(mCurrentActionText);
			mBtnAction.setOnClickListener(mCurrentAction);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void doCleanup() {
		super.doCleanup();
		EventBus.getDefault().unregister(this);
	}
}
