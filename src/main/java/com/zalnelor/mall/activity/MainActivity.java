/*
 * Runs the app's main screen: a pager of web-page fragments with a footer bar, a splash overlay
 * and handlers for push notifications and deep links. At startup, initProcess fires a batch of
 * server requests (version info, category menu, search guide, push settings, cart count, account
 * link). Their results go into MallSharedPreference or out as broadcasts. A receiver registered in
 * setReceiver turns app-wide events into fragment changes or more requests. Both onCreate and
 * onNewIntent read the same intent extras, so a push tap or a URL opens the right page whether the
 * activity is new or already running.
 */
package com.zalnelor.mall.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.activity.BaseActivity;
import com.cj.baseframeworks.constants.LocaleResource;
import com.cj.baseframeworks.fragment.BaseFragment;
import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.cj.baseframeworks.fragment.HomeFragment;
import com.cj.baseframeworks.fragment.SubFragment;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.model.AppInfoData;
import com.cj.baseframeworks.model.GuideSearchData;
import com.cj.baseframeworks.model.MenuCategoryData;
import com.cj.baseframeworks.util.AES256Util;
import com.cj.baseframeworks.util.CommonUtil;
import com.cj.baseframeworks.util.SystemUtil;
import com.cj.baseframeworks.util.WebUtil;
import com.zalnelor.mall.GlobalApplication;
import com.zalnelor.mall.MyFirebaseInstanceIDService;
import com.zalnelor.mall.R;
import com.zalnelor.mall.RegistrationIntentService;
import com.zalnelor.mall.activity.push.PushPopupWebviewActivity;
import com.zalnelor.mall.view.footer.listener.OnFooterItemClickListener;
import com.zalnelor.mall.view.footer.view.FooterView;
import com.zalnelor.mall.view.footer.constants.FooterConstants;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.notifications.NotificationsManager;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Also listens to the pager itself, so that mCurrentFragment follows whichever page is scrolled
 * into view.
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Log tag; also passed as the request tag to requestGet and requestPost in most of the net*
	 * calls.
	 */
	static private final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Holds the stack of fragments; index 0 is treated as the home page in onNewIntent and in the
	 * logout branch of the receiver.
	 */
	BaseFragmentViewPager	mViewPager;
	FooterView				mFooterView;
	/**
	 * Created on the main thread and passed to CommonUtil.setHandler when a push-info or
	 * account-link request fails.
	 */
	Handler					mHandler = new Handler();
	/**
	 * Updated by onPageScrolled; the footer's home button reads it to choose between reloading and
	 * going home.
	 */
	BaseFragment			mCurrentFragment;

	/**
	 * App-event receiver built once by setReceiver and unregistered in onDestroy.
	 */
	private BroadcastReceiver	mReceiver;
	/**
	 * Local receiver for the token-registration result; stays null until setGCM runs, which is why
	 * onDestroy checks it first.
	 */
	BroadcastReceiver 			mRegistrationBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with GlobalApplication.removeActivity in onDestroy.
		GlobalApplication.addActivity(this);

		// FACEBOOK
		FacebookSdk.sdkInitialize(getApplicationContext());
		// A "push" bundle on the launching intent is reported to the Facebook event logger as a
		// notification open, together with the intent's action.
		Intent startingIntent = getIntent();
	    Bundle pushBundle = startingIntent.getBundleExtra("push");
	    if (pushBundle != null) {
	        AppEventsLogger.newLogger(this).logPushNotificationOpen(pushBundle, startingIntent.getAction());
	    }

	    new MyFirebaseInstanceIDService();
		//init
		LocaleResource.create(getApplication(),null);

		// The layout must be set before initProcess and setReceiver run, because their callbacks
		// later use views such as the footer and the pager.
		setContentView(R.layout.activity_main);


		// Requests are only queued here; their responses arrive later through listeners, after the
		// pager and footer below have been set up.
		initProcess();
		setReceiver();

		mViewPager = (BaseFragmentViewPager)findViewById(R.id.container);
		mViewPager.addOnPageChangeListener(this);
		// Lets BaseActivity's showFragment and dismissAllFragment work on this pager.
		setFragmentViewPager(mViewPager);

		BaseFragment fragment = new HomeFragment();
		Bundle homeBundle = new Bundle();
		// The first fragment always loads the base web URL; push and deep-link targets are pushed
		// on top of it further down.
		homeBundle.putString("url", URLManager.getWebUrl(this, URLManager.BASE_URL));
		fragment.setArguments(homeBundle);
		mCurrentFragment = fragment;
		mViewPager.showFragment(fragment);

		//footer
		mFooterView = ((FooterView) findViewById(R.id.layout_footer));
		((HomeFragment)fragment).setFooterView(mFooterView);
		// Footer taps go to BaseActivity navigation helpers. The home button reloads only when the
		// current page is already a HomeFragment; otherwise goHome is called.
		mFooterView.setOnFooterItemClickListener(new OnFooterItemClickListener()
		{
			@Override
			public void onClick(int nItemId, String strUrl) {

				switch (nItemId)
				{
					case FooterConstants.FOOTER_ID_HOME:
						if( mCurrentFragment instanceof HomeFragment )
							mCurrentFragment.getWebView().reload();
						else
							goHome();
						break;
					case FooterConstants.FOOTER_ID_MENU:
						goMenu();

						break;
					case FooterConstants.FOOTER_ID_SEARCH:
						goSearch();
						break;
					case FooterConstants.FOOTER_ID_WISH:
						goWish();
						break;
					case FooterConstants.FOOTER_ID_MYZONE:
						goMyZone();
						break;
				}

			}
		});


		//push click
		Intent intent = getIntent();
		// A non-empty push id marks the message as read on the server before any page is opened.
		String pid = intent.getStringExtra("extra_push_pid");
		if( pid != null && pid.length() > 0 )
		{
			netPushRead(pid);
		}
		// Type 2 opens the target URL in a separate popup activity, and its result comes back in
		// onActivityResult. Any other type pushes a SubFragment, but only when the URL is not the
		// main page, because the home fragment already shows that page.
		if( intent.hasExtra("extra_push_type"))
		{
			int type = intent.getIntExtra("extra_push_type", 0);
			if( 2 == type) //Popup WebView
			{
				String pushUrl = intent.getStringExtra("extra_push_target_url");
				// An empty URL starts no popup at all.
				if (!TextUtils.isEmpty(pushUrl))
				{
					Intent actIntent = new Intent(this, PushPopupWebviewActivity.class);
					actIntent.putExtra("extra_push_target_url", pushUrl);
					startActivityForResult(actIntent, PushPopupWebviewActivity.REQUEST_CODE);
				}
			}
			else
			{
				String pushUrl = intent.getStringExtra("extra_push_target_url");
				// Unlike the type-2 branch, there is no empty check here; the URL goes straight to
				// WebUtil.isMainPage.
				if( !WebUtil.isMainPage(this, pushUrl) )
				{
					BaseFragment addFragment = new SubFragment();

					Bundle bundle = new Bundle();
					bundle.putString("url", pushUrl);
					addFragment.setArguments(bundle);

					showFragment(addFragment);
				}
			}
		}

		// Runs after the push handling, so a deep-link URL ends up on top of any push page added
		// above.
		showWebUrl(intent);

		// remove the splash view after a delay
		Handler splashHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				View splashView = MainActivity.this.findViewById(R.id.splash);
				if( null != splashView )
				{
					((ViewGroup)splashView.getParent()).removeView(splashView);
				}
			}
		};
		// The delay is 10000 ms, so the splash stays for ten seconds whatever the page loading
		// does.
		splashHandler.sendEmptyMessageDelayed(0, 10000);

		// Spins the splash progress indicator with the rotate_splash animation until the splash is
		// removed.
		View progressBar = findViewById(R.id.progress_bar);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_splash);
		progressBar.startAnimation(animation);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replaces the stored intent so later getIntent calls see the newest push or link, not the
		// one that first created the activity.
		setIntent(intent);
		NotificationsManager.presentCardFromNotification(this);
		// Here the deep-link URL is handled before the push extras, which is the reverse of the
		// order in onCreate.
		showWebUrl(intent);

		String pid = intent.getStringExtra("extra_push_pid");
		if( pid != null && pid.length() > 0 )
		{
			netPushRead(pid);
		}

		//push click
		if( intent.hasExtra("extra_push_type"))
		{
			int type = intent.getIntExtra("extra_push_type", 0);
			if( 2 == type) //Popup WebView
			{
				String pushUrl = intent.getStringExtra("extra_push_target_url");
				if (!TextUtils.isEmpty(pushUrl))
				{
					Intent actIntent = new Intent(this, PushPopupWebviewActivity.class);
					actIntent.putExtra("extra_push_target_url", pushUrl);
					startActivityForResult(actIntent, PushPopupWebviewActivity.REQUEST_CODE);
				}
			}
			else
			{
				String pushUrl = intent.getStringExtra("extra_push_target_url");
				if( !WebUtil.isMainPage(this, pushUrl) )
				{
					BaseFragment addFragment = new SubFragment();

					Bundle bundle = new Bundle();
					bundle.putString("url", pushUrl);
					addFragment.setArguments(bundle);

					showFragment(addFragment);
				}
				else
				{
					// When the push target is the main page, every pushed fragment is cleared and
					// the home page at index 0 is reloaded instead of a duplicate being added. The
					// null checks cover an empty pager and a fragment with no WebView yet.
					mViewPager.dismissAllFragment();

					BaseFragment hfragment = mViewPager.getFragment(0); // home fragment
					if( null != hfragment && null != hfragment.getWebView() )
						hfragment.getWebView().reload();
				}
			}
		}
	}

	// a page asked for by a deep link (SchemeActivity) or NavigationUtil
	private void showWebUrl(Intent intent)
	{
		// Does nothing without the extra. A main-page URL goes home instead of stacking a
		// SubFragment, so the home page is never opened twice.
		String url = intent.getStringExtra("extra_webview_url");
		if( TextUtils.isEmpty(url) )
			return;
		if( WebUtil.isMainPage(this, url) )
		{
			goHome();
			return;
		}
		BaseFragment addFragment = new SubFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		addFragment.setArguments(bundle);
		showFragment(addFragment);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (mFooterView != null) {
			// The footer is rebuilt after a configuration change; the null check covers a change
			// that arrives before onCreate has found the view.
			mFooterView.reset();
		}
	}

	@Override
	public BaseFragment showFragment(BaseFragment fragment) {

		// Every Home or Sub fragment shown through this activity gets the shared footer before
		// BaseActivity adds it to the pager; other fragment types are passed through unchanged.
		if(fragment instanceof HomeFragment)
			((HomeFragment)fragment).setFooterView(mFooterView);
		else if(fragment instanceof SubFragment)
			((SubFragment)fragment).setFooterView(mFooterView);

		return super.showFragment(fragment);
	}

	@Override
	public void onBackPressed() {

		// Back first pops pages inside the pager; only when none are left does the activity handle
		// back as usual.
		if (mViewPager.canGoBack()) {
			mViewPager.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Cleanup order: leave the app's activity list, drop both receivers, then let the pager
		// release its fragments.
		super.onDestroy();
		GlobalApplication.removeActivity(this);

		unregisterReceiver(mReceiver);
		if( mRegistrationBroadcastReceiver != null )
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);

		if( mViewPager != null)
		{
			mViewPager.onDestroy();
		}
	}

	private void setGCM()
	{
		// The local receiver is registered before the service starts, so a token broadcast sent
		// right away is not missed.
		GCMRegistBroadcastReceiver();
		Intent i = new Intent(this, RegistrationIntentService.class);
		startService(i);
	}

	private void GCMRegistBroadcastReceiver()
	{
		// The null check keeps a repeated setGCM call from registering a second receiver.
		if( mRegistrationBroadcastReceiver == null )
		{
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("registrationComplete");

			mRegistrationBroadcastReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					if(intent.getAction().equals("registrationComplete")){
						String token = intent.getStringExtra("intent_extra_token");
						CJOGLog.d(TAG, "token received");
						// An empty token is ignored. A real one is saved first, because
						// netPushToken reads it back from preferences when it builds the request.
						if(!TextUtils.isEmpty(token)) {
							MallSharedPreference.setGCMToken(context, token);
							netPushToken();
						}
					}
				}
			};
			LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,intentFilter);
		}
	}

	@Override
	public void onReceive(JSONObject response) {
		//공통 Receive 사용하지 않기 위해 설정
	}

	/**
	 * The null check makes registration happen only once. Each action in the filter is matched
	 * below by startsWith in a fixed order. ACTION_POPUP, POINT, CART_COUNT, NOTI_COUNT,
	 * IMAGE_UPLOAD and ERROR fall through to the final branch and are only forwarded to the pager.
	 */
	private void setReceiver()
	{
		if( mReceiver == null )
		{
			IntentFilter intentFilter =  new IntentFilter();
			intentFilter.addAction("global.event.ACTION_LOGIN");
			intentFilter.addAction("global.event.ACTION_LOGOUT");
			intentFilter.addAction("global.event.ACTION_POPUP");
			intentFilter.addAction("global.event.ACTION_POINT");
			intentFilter.addAction("global.event.ACTION_CART_COUNT");
			intentFilter.addAction("global.event.ACTION_NOTI_COUNT");
			intentFilter.addAction("global.event.ACTION_IMAGE_UPLOAD");
			intentFilter.addAction("global.event.ACTION_ERROR");
			intentFilter.addAction("global.event.ACTION_SEARCH");
			intentFilter.addAction("global.event.ACTION_EVENT");
			intentFilter.addAction("global.event.ACTION_LOCALE_CHANGED");
			intentFilter.addAction("global.event.ACTION_REQUEST");

			//receiver
			mReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					CJOGLog.d(TAG, "BroadcastReceiver onReceive() action : " + intent.getAction() );

					if(intent.getAction().startsWith("global.event.ACTION_SEARCH"))
					{
						// Search and event pages replace the whole stack. They differ only in the
						// extra they read: "url" for search and "extra_webview_url" for events.
						dismissAllFragment();

						SubFragment fragment= new SubFragment();
						Bundle bundle = new Bundle();
						bundle.putString("url", intent.getStringExtra("url"));
						fragment.setArguments(bundle);
						showFragment(fragment);
					}
					else if(intent.getAction().startsWith("global.event.ACTION_EVENT"))
					{
						dismissAllFragment();

						SubFragment fragment= new SubFragment();
						Bundle bundle = new Bundle();
						bundle.putString("url", intent.getStringExtra("extra_webview_url"));
						fragment.setArguments(bundle);
						showFragment(fragment);
					}
					else if(intent.getAction().startsWith("global.event.ACTION_LOGOUT"))
					{
						// On logout the stack is cleared with the boolean variant of
						// dismissAllFragment, and only the home fragment at index 0 receives the
						// event.
						dismissAllFragment(true);

						BaseFragment hfragment = mViewPager.getFragment(0); // home fragment
						hfragment.onReceive(context, intent);
					}
					else if(intent.getAction().startsWith("global.event.ACTION_REQUEST"))
					{
						// A request event only reloads the push settings from the server; the
						// pager is not told.
						netPushInfo();
					}
					else
					{
						// Login first re-links the account on the server, and a locale change
						// first updates the footer labels. Both, like every action not matched
						// above, are then passed on to the pager's fragments.
						if(intent.getAction().startsWith("global.event.ACTION_LOGIN"))
						{
							netAccountLinkage();
						} else if(intent.getAction().startsWith("global.event.ACTION_LOCALE_CHANGED")) {
							mFooterView.onLocaleChanged();
						}
						mViewPager.onReceive(context,intent);
					}
				}
			};

			CJOGLog.d(TAG, "BroadcastReceiver registerReceiver() " );
			// Only senders holding the app's signature permission reach this receiver.
			registerReceiver(mReceiver, intentFilter, getPackageName() + ".permission.APP_EVENT", null);

		}
	}

	/**
	 * Fetches version info for the app. Only a resultCode of "0000" (checked after trimming), with
	 * resultData.android present, is used. That object is stored as JSON and then checked against
	 * the installed version. Parse errors and network errors are only logged.
	 */
	private void netAppInfo()
	{

		CJOGLog.d("URL : " + URLManager.getAPIUrl(getApplicationContext(), URLManager.APP_INFO_URL));
		requestGet(URLManager.getAPIUrl(getApplicationContext(), URLManager.APP_INFO_URL), null,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				CJOGLog.d("netAppInfo()onResponse() response : "+response);

				try {
					JSONObject jsonObject = new JSONObject(response);
					String resultCode = jsonObject.optString("resultCode").trim();
					if("0000".equals(resultCode))
					{
						JSONObject resultData = jsonObject.optJSONObject("resultData");
						if(resultData != null) {
							//android
							JSONObject android = resultData.optJSONObject("android");
							if(android != null) {
								Gson gson = new Gson();

								AppInfoData appInfoData = gson.fromJson(android.toString(), AppInfoData.class);
								if (appInfoData != null) {
									MallSharedPreference.setAppVersionData(MainActivity.this, gson.toJson(appInfoData));
									checkAppVersion(appInfoData.appMinVersion, appInfoData.appVersion);
								}
							}
						}
					}
				} catch (Exception e) {
					CJOGLog.e("neAppInfo() Exception e : "+ e.getMessage());
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CJOGLog.d("netAppInfo()onErrorResponse() error message : "+ error.getMessage());
			}
		});

	}

	/**
	 * The forced check wins: if the minimum version needs an update, the optional check is
	 * skipped. The optional dialog is shown once per advertised version. For example, if "2.1" was
	 * saved after an earlier dialog and the server still reports "2.1", nothing is shown; a new
	 * "2.2" shows the dialog again and saves "2.2".
	 */
	private void checkAppVersion(String minVersion, String appVersion) {
		if (CommonUtil.isUpdateVersion(this, minVersion)) {//강제 업데이트 버전 비교
			forcedUpdateDialog(minVersion);
		}
		else if (CommonUtil.isUpdateVersion(this, appVersion)) {//선택적 업데이트 버전 비교
			if (!checkOptionalUpdateVersion(appVersion)) {// not yet offered for this version
				optionalUpdateDialog(appVersion);
				// The version is saved when the dialog is shown, not when the user answers it, so
				// "No" also stops it from coming back for this version.
				saveOptionalUpdateVersion(appVersion);
			}
		}
	}

	/**
	 * Returns true only when a non-empty version equals the one saved earlier; an empty or null
	 * version always counts as not yet offered.
	 */
	private boolean checkOptionalUpdateVersion (String appVersion) {
		boolean result = false;
		if (!TextUtils.isEmpty(appVersion)) {
			String savedVersion = MallSharedPreference.getOptionalUpdateVersion(this);
			if (appVersion.equals(savedVersion)) {
				result = true;//같으면

			}
		}
		return result;
	}

	private void saveOptionalUpdateVersion (String appVersion) {
		MallSharedPreference.setOptionalUpdateVersion(this, appVersion);
	}

	/**
	 * The dialog can't be cancelled and has only one button, so the user must go to the store.
	 * moveToGooglePlay then finishes this activity.
	 */
	private void forcedUpdateDialog(String minVersion) {
		// Fills the forced_update string with the installed version and then the required minimum
		// version.
		String message = getResources().getString(R.string.forced_update,  SystemUtil.getAppVersion(this), minVersion);
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
										.setMessage(message)
										.setCancelable(false)
										.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												moveToGooglePlay();
											}
										});

		builder.show();
	}

	/**
	 * Also can't be dismissed by touching outside or pressing back. "Yes" goes to the store and
	 * finishes the activity, while "No" only closes the dialog.
	 */
	private void optionalUpdateDialog(String appVersion) {
		String message = getResources().getString(R.string.optional_update,  SystemUtil.getAppVersion(this), appVersion);
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
										.setMessage(message)
										.setCancelable(false)
										.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												moveToGooglePlay();
											}
										})
										.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});

		builder.show();
	}

	private void moveToGooglePlay() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the market details page for this app's own package name; finish follows at once,
		// so the main screen closes even though the store activity is opened.
		intent.setData(Uri.parse("market://details?id=" + getPackageName()));
		startActivity(intent);
		finish();
	}


	/**
	 * Caches the category menu as JSON with its channels field cleared. If there is at least one
	 * category, the URL of the first one becomes the root category in URLManager. Any exception,
	 * including a parse error, is logged and leaves the old cache in place.
	 */
	private void netCategoryMenu()
	{
		requestGet(URLManager.getAPIUrl(getApplicationContext(), URLManager.CATEGORY_LIST_URL),TAG,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				CJOGLog.d(TAG, "netCategoryMenu()onResponse() response : "+response);

				try {
					JSONObject jsonObject = new JSONObject(response);
					if(response != null)
					{
						String resultCode = jsonObject.optString("resultCode").trim();
						if("0000".equals(resultCode))
						{
							JSONObject resultData = jsonObject.optJSONObject("resultData");
							if(resultData != null){
								Gson gson = new Gson();

								MenuCategoryData menuCategoryData = gson.fromJson(resultData.toString(),MenuCategoryData.class);
								menuCategoryData.channels = null;
								if( menuCategoryData != null )
								{
									MallSharedPreference.setCategoryData(MainActivity.this, gson.toJson(menuCategoryData));
								}

								if( menuCategoryData.categories !=null && menuCategoryData.categories.size() > 0)
								{
									URLManager.setupRootCategory(menuCategoryData.categories.get(0).url);
								}
							}
						}
					}

				} catch (Exception e) {
					CJOGLog.e(TAG, "netCategoryMenu() Exception e : "+ e.getMessage());
				}finally{

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CJOGLog.d(TAG, "netCategoryMenu()onErrorResponse() error message : "+ error.getMessage());
				if( SystemUtil.isNetwork(getApplicationContext()) )
				{

				}
			}
		});

	}

	/**
	 * Stores the search-guide payload as JSON in preferences for later use; only a "0000" result
	 * with resultData is kept.
	 */
	private void netGuideSearchInfo()
	{
		requestGet(URLManager.getAPIUrl(getApplicationContext(), URLManager.SEARCH_API_URL),TAG,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				CJOGLog.d(TAG, "netGuideSearchInfo()onResponse() response : "+response);

				try {
					JSONObject jsonObject = new JSONObject(response);
					if(response != null)
					{
						String resultCode = jsonObject.optString("resultCode").trim();
						if("0000".equals(resultCode))
						{
							JSONObject	resultData = jsonObject.optJSONObject("resultData");
							if(resultData != null){
								Gson gson = new Gson();

								CJOGLog.d(">>>>> " +resultData.toString());
								GuideSearchData data = gson.fromJson(resultData.toString(),GuideSearchData.class);
								if( data != null )
								{
									MallSharedPreference.setGuideSearchData(MainActivity.this, gson.toJson(data));
								}
							}
						}
					}

				} catch (Exception e) {
					CJOGLog.e(TAG, "netGuideSearchInfo() Exception e : "+ e.getMessage());
				}finally{

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CJOGLog.d(TAG, "netCategoryMenu()onErrorResponse() error message : "+ error.getMessage());
				if( SystemUtil.isNetwork(getApplicationContext()) )
				{

				}
			}
		});
	}

	/**
	 * On a "0000" result the cached count is reset to "0" before reading cartCount, so a missing
	 * or blank value leaves "0" stored. The count is then broadcast as ACTION_CART_COUNT, which
	 * this activity's own receiver forwards to the pager. When resultData is missing, the cache is
	 * set to "0" and no broadcast is sent.
	 */
	private void netCartCount()
	{
		requestGet(URLManager.getAPIUrl(getApplicationContext(), URLManager.CART_LIST_URL),TAG,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				CJOGLog.d(TAG, "netCartCount() onResponse() response : "+response);

				try {
					JSONObject jsonObject = new JSONObject(response);
					String resultCode = jsonObject.optString("resultCode").trim();
					if("0000".equals(resultCode))
					{
						JSONObject resultData = jsonObject.optJSONObject("resultData");

						if(resultData != null)
						{
							//기본 값
							MallSharedPreference.setCartCount(MainActivity.this,"0");

							String cartCount = resultData.optString("cartCount");
							if(!TextUtils.isEmpty(cartCount))
							{
								// A count such as " 3 " is stored and broadcast as "3".
								cartCount = cartCount.trim();
								MallSharedPreference.setCartCount(MainActivity.this,cartCount);
							}
							else
							{
								// Only the broadcast value changes here; the cache already holds
								// "0" from the reset above.
								cartCount ="0";
							}

							Intent intent = new Intent("global.event.ACTION_CART_COUNT");
							intent.putExtra("extra_cart_count", cartCount);
							sendBroadcast(intent);
						}
						else
						{
							MallSharedPreference.setCartCount(MainActivity.this,"0");
						}

					}
				} catch (Exception e) {
					CJOGLog.e(TAG, "netCartCount() Exception e : "+ e.getMessage());
				}finally{

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CJOGLog.d(TAG, "netCategoryMenu()onErrorResponse() error message : "+ error.getMessage());

				if( SystemUtil.isNetwork(getApplicationContext()) )
				{

				}
			}
		});
	}

	/**
	 * Registers this device's push token. The fields are built into a JSON object, AES-encoded,
	 * and sent as the single form field "p". The success flag is true only for a "0000" result and
	 * false for any other code or a network error. If the encoding throws, nothing is sent and the
	 * flag stays as it was.
	 */
	private void netPushToken()
	{
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("deviceid", MallSharedPreference.getUDID(this));
		requestMap.put("devicetoken", MallSharedPreference.getGCMToken(this));
		requestMap.put("devicename", SystemUtil.getDeviceName(getApplicationContext()));
		requestMap.put("os", "android");
		requestMap.put("osversion", String.valueOf(Build.VERSION.SDK_INT));
		requestMap.put("package", getApplicationContext().getPackageName());
		requestMap.put("packageversion", SystemUtil.getAppVersion(getApplicationContext()));
		JSONObject requestParam = new JSONObject(requestMap);
		try {
			String encryptStringParams = AES256Util.AES_Encode(requestParam.toString());
			HashMap<String, String> encryptRequestParam = new HashMap<String, String>();
			encryptRequestParam.put("p",encryptStringParams);
			requestPost(URLManager.getAPIUrl(getApplicationContext(), URLManager.DEVICE_INFO_URL),TAG,
					encryptRequestParam,new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					CJOGLog.d(TAG, "netPushToken()onResponse() response : "+response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						String resultCode = jsonObject.optString("resultCode").trim();
						if("0000".equals(resultCode))
						{
							// A parse failure of the response only logs, so the flag keeps its
							// previous value in that case.
							MallSharedPreference.setSendGCMTokenSuccess(MainActivity.this, true);
						}
						else
						{
							MallSharedPreference.setSendGCMTokenSuccess(MainActivity.this, false);
						}

					} catch (Exception e) {
						CJOGLog.e(TAG, "netPushToken() Exception e : "+ e.getMessage());
					}finally{

					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					CJOGLog.d(TAG, "netPushToken()onErrorResponse() error message : "+ error.getMessage());
					MallSharedPreference.setSendGCMTokenSuccess(MainActivity.this, false);

					if( !SystemUtil.isNetwork(getApplicationContext()) )
					{

					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets notifications to on before asking the server, so they stay on when the request fails or
	 * the reply has no pushalert. A non-empty pushalert then decides: exactly "enabled" turns them
	 * on, and any other value turns them off.
	 */
	private void netPushInfo()
	{
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("deviceid", MallSharedPreference.getUDID(this));
		requestMap.put("os", "android");
		MallSharedPreference.setReceiveNotification(MainActivity.this, true);

		JSONObject requestParam = new JSONObject(requestMap);
		try {
			String encryptStringParams = AES256Util.AES_Encode(requestParam.toString());
			HashMap<String, String> encryptRequestParam = new HashMap<String, String>();
			CJOGLog.d(encryptStringParams);
			encryptRequestParam.put("p",encryptStringParams);
			requestPost(URLManager.getAPIUrl(getApplicationContext(), URLManager.NOTIFICATION_URL),TAG,
					encryptRequestParam,new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {

					CJOGLog.d(TAG, "netPushInfo()onResponse() response : "+response);

					try {
						JSONObject jsonObject = new JSONObject(response);
						String resultCode = jsonObject.optString("resultCode").trim();
						if("0000".equals(resultCode))
						{
							JSONObject resultData = jsonObject.optJSONObject("resultData");
							if(resultData != null){

								String pushalert = resultData.optString("pushalert");
								if(!TextUtils.isEmpty(pushalert))
								{
									if(pushalert.equals("enabled"))
									{
										MallSharedPreference.setReceiveNotification(MainActivity.this, true);
									}
									else
									{
										MallSharedPreference.setReceiveNotification(MainActivity.this, false);
									}
								}

							}
						}
					} catch (Exception e) {
						CJOGLog.e(TAG, "netPushInfo() Exception e : "+ e.getMessage());
					}finally{

					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					CJOGLog.d(TAG, "netPushInfo()onErrorResponse() error message : "+ error.getMessage());

					// Only this failure path, and the offline case of netAccountLinkage, sends
					// message 101 to mHandler.
					CommonUtil.setHandler(mHandler, 101);

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the device id and the stored cid (AES-encoded in "p") to link the account with this
	 * device. The reply is only logged, and message 101 is posted only when the failure happens
	 * while the device is offline.
	 */
	private void netAccountLinkage()
	{
		Map<String, String> requestMap = new HashMap<String, String>();

		requestMap.put("deviceid", MallSharedPreference.getUDID(this));
		requestMap.put("cid",  MallSharedPreference.getAppCid(this));
		requestMap.put("os", "android");

		JSONObject requestParam = new JSONObject(requestMap);
		try {
			String encryptStringParams = AES256Util.AES_Encode(requestParam.toString());
			HashMap<String, String> encryptRequestParam = new HashMap<String, String>();
			encryptRequestParam.put("p",encryptStringParams);
			requestPost(URLManager.getAPIUrl(getApplicationContext(), URLManager.USER_SETTING_URL),TAG,
					encryptRequestParam,new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					CJOGLog.d(TAG, "NetAccountLinkage()onResponse() response : "+response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					CJOGLog.d(TAG, "netAccountLinkage()onErrorResponse() error message : "+ error.getMessage());
					if( !SystemUtil.isNetwork(getApplicationContext()) )
					{
						CommonUtil.setHandler(mHandler, 101);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server to flip the notification setting. If notifications are on now, it sends
	 * alert "0"; if off, "1". The reply's alert value then sets the local flag: 0 means off, and
	 * any other number, including a missing value read as 0 by optInt, decides the same way.
	 */
	private void netSetPush()
	{
		boolean bNotificationR = MallSharedPreference.getReceiveNotification(this);
		String pushRequest = bNotificationR ? "0" : "1";

		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("deviceid", MallSharedPreference.getUDID(this));
		requestMap.put("os", "android");
		requestMap.put("alert", pushRequest);

		JSONObject requestParam = new JSONObject(requestMap);
		try {
			String encryptStringParams = AES256Util.AES_Encode(requestParam.toString());
			HashMap<String, String> encryptRequestParam = new HashMap<String, String>();
			encryptRequestParam.put("p",encryptStringParams);
			requestPost(URLManager.getAPIUrl(getApplicationContext(), URLManager.TAG_ALERT_URL),TAG,
					encryptRequestParam,new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					CJOGLog.d(TAG, "netSetPush())onResponse() response : "+response);
					try
					{
						JSONObject jsonObject = new JSONObject(response);
						String resultCode = jsonObject.optString("resultCode").trim();
						if("0000".equals(resultCode))
						{
							JSONObject resultData = jsonObject.optJSONObject("resultData");
							if(resultData != null){
								int isPush = resultData.optInt("alert");
								if(isPush == 0) //false
								{
									MallSharedPreference.setReceiveNotification(MainActivity.this, false);
								}
								else //true
								{
									MallSharedPreference.setReceiveNotification(MainActivity.this, true);
								}
							}
						}
					}
					catch (Exception e) {
						CJOGLog.d(TAG, "netSetPush() Exception e : "+ e.getMessage());
					}finally{

					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					CJOGLog.d(TAG, "netSetPush()onErrorResponse() error message : "+ error.getMessage());
					if( SystemUtil.isNetwork(getApplicationContext()) )
					{

					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports a push message as read. Unlike the other POSTs here, the map goes to requestPost as
	 * plain form fields without the AES "p" wrapper, and the reply is only logged.
	 */
	private void netPushRead(String pid)
	{
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("deviceid", MallSharedPreference.getUDID(this));
		requestMap.put("os", "android");
		requestMap.put("id", pid);

		requestPost(URLManager.getAPIUrl(getApplicationContext(), URLManager.UPDATE_READ_STATE),TAG,
				requestMap,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				CJOGLog.d(TAG, "netPushRead()onResponse() response : "+response);

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CJOGLog.d(TAG, "netPushRead()onErrorResponse() error message : "+ error.getMessage());
			}
		});

	}

	/**
	 * Starts push-token registration first, then queues the startup requests. The account link is
	 * only requested when preferences say the user is logged in.
	 */
	private void initProcess()
	{
		setGCM();
		//init api
		netAppInfo(); //get version
		netCategoryMenu();//get category menu
		netGuideSearchInfo();
		netPushInfo();
		netCartCount();

		if(MallSharedPreference.getIsLogin(this))
			netAccountLinkage();
	}

	@Override
	public void onPageScrolled(int position,float positionOffset,	int positionOffsetPixels) {
		// Tracks the page under scroll rather than the settled selection; onPageSelected and
		// onPageScrollStateChanged are left empty.
		mCurrentFragment = mViewPager.getFragment(position);
	}
	@Override
	public void onPageSelected(int position) {}
	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Handles only the popup's result: RESULT_OK opens the "url" it returned as a new
		// SubFragment, and a cancel does nothing. Other request codes go on to BaseActivity.
		if(requestCode == PushPopupWebviewActivity.REQUEST_CODE)
		{
			switch (resultCode)
			{
				case Activity.RESULT_OK:
					SubFragment fragment = new SubFragment();

					Bundle bundle = new Bundle();
					bundle.putString("url", data.getStringExtra("url"));
					fragment.setArguments(bundle);

					showFragment(fragment);
					break;
				case Activity.RESULT_CANCELED:
					break;
			}

		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
