/*
 * Builds a full-screen portrait page that hosts a WebView for the URL passed in the launching
 * Activity's "h" extra, with an optional title bar above it. The constructor reconfigures the
 * Activity window, then initView builds the views, initListener wires the page clients and the
 * JavaScript bridge, and load starts navigation. That order matters because the listeners and load
 * use the views initView creates. Links on the starting host stay inside the WebView while other
 * http links open elsewhere, and page scripts reach the Activity through the object registered as
 * "client".
 */
package com.calvivio.shuowan.sdk.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivio.shuowan.sdk.ShuoWanSDK;
import com.calvivio.shuowan.sdk.config.SdkTextConfig;
import com.calvivio.shuowan.sdk.patch.DialogActionListener;
import com.calvivio.shuowan.sdk.patch.utils.DeviceUtils;
import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;
import com.calvivio.shuowan.sdk.patch.view.DialogActionBar;
import com.calvivio.shuowan.sdk.res.ResUtil;
import com.calvivio.shuowan.sdk.widget.ShuoWanProgressDialog;

public class SWebView extends LinearLayout implements View.OnClickListener{
	
	WebView wv;
	private ImageView back;
	private TextView tv_title;
	private FrameLayout title_bar;
	private JavaScriptCallBack jsCallback;
	/**
	 * Progress dialog for the current page load; it is replaced on every page start and dismissed
	 * on finish or error.
	 */
	ShuoWanProgressDialog dialog;
	/**
	 * Host of the starting URL; shouldOverrideUrlLoading compares every http link against it to
	 * decide whether it stays in the WebView.
	 */
	private String host;

	
	public SWebView(final Activity activity) {
		super(activity);
		
		// Sizes the window to match the parent in both directions before any content is attached.
		activity.getWindow().setAttributes( new WindowManager.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0, 0 ) );
		activity.getWindow().setBackgroundDrawable(ShuoWanUtils.createSolidDrawable(Color.WHITE));
		activity.setTheme(android.R.style.Theme_Black_NoTitleBar);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		String url = activity.getIntent().getStringExtra("h");
		// With no "h" URL the Activity is finished and no views are built, so wv, title_bar, back
		// and tv_title stay null.
		if(TextUtils.isEmpty(url)){
			activity.finish();
		}else{
			host = Uri.parse(url).getHost();
			initView();
			initListener();
			load(url);
		}
	}
	
    @SuppressLint("SetJavaScriptEnabled")
	private void initView() {
    	
    	setOrientation(LinearLayout.VERTICAL);
    	setBackgroundColor(Color.WHITE);
    	Context context = getContext();
    	
    	title_bar = new FrameLayout(context);
    	// The title bar has a fixed 45dp height; the WebView box below takes the remaining space.
    	LinearLayout.LayoutParams linlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ShuoWanUtils.dpToPx(context, 45));
    	title_bar.setBackgroundColor(0xff1f991d);
    	addView(title_bar,linlp);
    	
    	tv_title = new TextView(context);
    	tv_title.setGravity(Gravity.CENTER);
    	tv_title.setTextColor(Color.WHITE);
    	tv_title.setTextSize(SdkTextConfig.textSize);
    	FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	title_bar.addView(tv_title,fllp);
    	
    	back = new ImageView(context);
    	back.setImageBitmap(ResUtil.getBitmap("bt_back.png"));
    	back.setPadding(ShuoWanUtils.dpToPx(context, 5), ShuoWanUtils.dpToPx(context, 10), ShuoWanUtils.dpToPx(context, 5), ShuoWanUtils.dpToPx(context, 10));
    	fllp = new FrameLayout.LayoutParams(ShuoWanUtils.dpToPx(context, 23), ShuoWanUtils.dpToPx(context, 40));
    	fllp.topMargin = ShuoWanUtils.dpToPx(context, 2.5f);
    	fllp.leftMargin = ShuoWanUtils.dpToPx(context, 5);
    	title_bar.addView(back, fllp);
    	
    	LinearLayout webview_Box = new LinearLayout(context);
    	webview_Box.setBackgroundColor(Color.WHITE);
        linlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(webview_Box,linlp);
    	
    	
        wv = new WebView(context);
        WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
	    settings.setLoadWithOverviewMode(true);
	    settings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		// Rendering uses a software layer instead of hardware acceleration.
		wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		wv.setBackgroundColor(Color.WHITE);
		// Passing true clears the disk cache files as well as the in-memory cache each time the
		// view is built.
		wv.clearCache(true);
		wv.setVerticalScrollBarEnabled(false);
		linlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webview_Box.addView(wv,linlp);
        // The title bar starts hidden; hideTitleBar(false) is needed to show it.
        title_bar.setVisibility(View.GONE);
    }

    @SuppressWarnings("deprecation")
    private void initListener(){
    	wv.setWebViewClient(new WebViewClient() {

    		@Override
    		public void onPageFinished(WebView view, String url) {
    			// Dismiss can throw if the window has already gone, so the error is swallowed to
    			// keep page callbacks going.
    			try {
    				if (dialog != null && dialog.isShowing()) {
    					dialog.dismiss();
    				}
    			} catch (Exception e) {
    			}
    			super.onPageFinished(view, url);
    		}

    		@Override
    		public void onPageStarted(WebView view, String url, Bitmap favicon) {
    			try {
    				// Any earlier dialog is closed first, so redirects and nested page starts
    				// never stack several spinners.
    				if (dialog != null && dialog.isShowing()) {
    					dialog.dismiss();
    				}
    				dialog = ShuoWanUtils.showProgressDialog(getContext());
    				dialog.setCancelable(true);
    			} catch (Exception e) {
    			}
    			super.onPageStarted(view, url, favicon);
    		}

    		@Override
    		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
    			if (dialog != null && dialog.isShowing()) {
    				dialog.dismiss();
    			}
    			super.onReceivedError(view, errorCode, description, failingUrl);
    		}

    		@Override
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			// The "http" prefix also matches https; other schemes return false so the WebView
    			// handles them itself.
    			if (url.startsWith("http")) {
    				if (TextUtils.equals(Uri.parse(url).getHost(), host)) {
    					// Same-host links are reloaded in this WebView and true cancels the
    					// original navigation; different hosts go to an external ACTION_VIEW
    					// handler.
    					wv.loadUrl(url);
    				} else {
    					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    				}
    				return true;
    			}
    			return false;
    		}
    	});
    	
    	wv.setWebChromeClient(new WebChromeClient() {
    		@Override
    		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
    			
    			// This local dialog shadows the progress-dialog field, which stays untouched by
    			// alerts.
    			final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
    			
    			DialogActionBar alertView = new DialogActionBar(dialog, getContext());
    			alertView.setSingleButtonText("确定");
    			alertView.setMessage(message);
    			alertView.setListener(new DialogActionListener() {
					@Override
					public void onAction() {
						dialog.dismiss();
						if (result != null) {
	    					result.confirm();
	    				}
					}
				});
    			
    			// The dialog cannot be cancelled, so the button is the only way out and it always
    			// confirms the result the page is waiting on.
    			dialog.setCancelable(false);
    			dialog.show();
    			// The content is set after show() so the dialog's own layout, installed when it is
    			// shown, does not replace alertView.
    			dialog.setContentView(alertView);
    			return true;
    		}
    	});
    	
     	// Page scripts call these methods on a WebView background thread, so work that touches the
     	// WebView is posted to the UI thread.
     	jsCallback = new JavaScriptCallBack() {
            @Override
            @JavascriptInterface
            public void back() {
                ((Activity)getContext()).runOnUiThread(new Runnable() {
					public void run() {
						// Walks back through page history first and finishes the Activity only
						// when none is left.
						if(wv.canGoBack()){
			                wv.goBack();
			            }else{
			            	((Activity)getContext()).finish();
			            }
					}
				});
            }
            
			@Override
            @JavascriptInterface
            public void close() {
                 ((Activity)getContext()).finish();
            }
            
            @Override
            @JavascriptInterface
            public void getGift(final boolean closeAfter,final String gift) {
            	// Copies the gift text to the clipboard as plain text and then shows a toast.
            	ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("simple text",gift);
				clipboard.setPrimaryClip(clip);
            	ShuoWanUtils.showToast(getContext(), "复制成功，请尽快使用");
            	if(closeAfter){
            		((Activity)getContext()).finish();
            	}
            }
          
			@Override
			@JavascriptInterface
			public void openUrl(String url) {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				getContext().startActivity(it);
			}

			@Override
			@JavascriptInterface
			public void download(String url, String multiUrl) {
				Uri uri = null;
				// The fallback URL is chosen when multiUrl is empty; otherwise url is opened, and
				// multiUrl itself is never opened.
				if (TextUtils.isEmpty(multiUrl)) {
					uri = Uri.parse("http://m.portal.example");
				} else {
					uri = Uri.parse(url);
				}
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				getContext().startActivity(it);
			}

			@JavascriptInterface
			@Override
			public void onLogout() {
				((Activity) getContext()).runOnUiThread(new Runnable() {
					public void run() {
						// Logout is posted to the UI thread while finish is requested right away,
						// without waiting for logout to run.
						ShuoWanSDK.defaultSDK().logout();
					}
				});
				((Activity) getContext()).finish();
			}

			@JavascriptInterface
			@Override
			public void fastDownload(String url, String[] info) {
				
				final Intent intent;
				// Open the download page if the client app is missing, otherwise launch it directly
				if (!DeviceUtils.isPackageInstalled(getContext(), "com.calvivio.shuowan")) {
					Uri uri = null;
					if (TextUtils.isEmpty(url)) {
						uri = Uri.parse("http://m.portal.example");
					} else {
						uri = Uri.parse(url);
					}
					intent = new Intent(Intent.ACTION_VIEW, uri);
					getContext().startActivity(intent);
				} else {
					// At least five entries are required; info[0], info[1] and info[2] become
					// "id", "pkg" and "url", and the rest go into "extra".
					if (info.length < 5) {
						ShuoWanUtils.showToast(getContext(), "参数不完整");
						return;
					}
					intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					ComponentName component = new ComponentName("com.calvivio.shuowan", "com.calvivio.shuowan.activities.WelcomeActivity");
					intent.setComponent(component);

					intent.putExtra("id", info[0]);
					intent.putExtra("pkg", info[1]);
					intent.putExtra("url", info[2]);
					intent.putExtra("from", 1);
					if (info.length > 3) {
						try {
							// For example, with six entries extra holds info[3], info[4] and
							// info[5]; with five it holds info[3] and info[4].
							String[] extra = new String[info.length - 3];
							for (int i = 3; i < info.length; i++) {
								extra[i - 3] = info[i];
							}
							intent.putExtra("extra", extra);
							
						} catch (Exception e) {
							Log.e("ShuowanSDK", "extra param error");
						}
					}
					((Activity) getContext()).runOnUiThread(new Runnable() {
						public void run() {
							try {
								getContext().startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}

			}
        };
        // Scripts reach the bridge as window.client, for example client.close().
        wv.addJavascriptInterface(jsCallback, "client");
        back.setOnClickListener(this);
    }
    
    public void load(String url){
    	wv.loadUrl(url);
    }
    
    public void setTitle(String title){
    	tv_title.setText(title);
    }
    
    public void hideTitleBar(boolean hide) {
    	title_bar.setVisibility(hide ? View.GONE : View.VISIBLE);
    }
    
    /**
     * Returns true when a history entry was consumed; false lets the caller handle back itself,
     * for example by closing the Activity.
     */
    public boolean pressBack(){
    	if(wv.canGoBack()){
            wv.goBack();
            return true;
        }
    	return false;
    }
    
    @Override
    public boolean performClick(){
    	// A click runs back navigation through the WebView history instead of the usual click
    	// handling.
    	return pressBack();
    }

	@Override
	public void onClick(View v) {
		// The title-bar back icon always closes the Activity and ignores the WebView history.
		if(v == back){
			((Activity)getContext()).finish();
		}
	}
}
