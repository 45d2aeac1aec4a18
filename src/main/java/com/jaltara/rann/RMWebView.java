/*
 * Hosts a web page in an overlay on RMFrameworkActivity, with an optional navigation bar holding
 * back, title and close controls, and reports its lifecycle to native code. Open stores the
 * settings and sets the state to OPENING. openView then builds a fresh WebView on the UI thread,
 * lays it out with setWindow and loads the URL, and the WebViewClient moves the state through
 * LOADING to LOADED. Close sets CLOSING and loads about:blank; when that page finishes, the
 * overlay is removed, the data last stored by the page's JavaScript goes to NativeCB and the state
 * becomes CLOSED. Every state change passes through SetState, which forwards it to native code.
 */
package com.jaltara.rann;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RMWebView
{
	/**
	 * Lifecycle states held in m_iState and sent to native code as these integer values, normally
	 * in the order OPENING, LOADING, LOADED, CLOSING, CLOSED.
	 */
	final int RMWEB_OPENING					= 0x00;							// オープン中
	final int RMWEB_LOADING					= 0x01;							// ローディング中
	final int RMWEB_LOADED					= 0x02;							// ロード完了
	final int RMWEB_CLOSING					= 0x03;							// クローズ中
	final int RMWEB_CLOSED					= 0x04;							// クローズ完了

	WebView									m_WebView									= null;		// ウェブビュー本体	
	private RelativeLayout 					m_WebViewLayout								= null;		// Webviewを整頓する
	private RelativeLayout					m_Navigator									= null;		// Webviewのナビゲーター
	private TextView						m_Title										= null;		// ナビゲーターのタイトル
	private TextView						m_PrevBtn									= null;		// ナビゲーターの「戻る」
	private TextView						m_CloseBtn									= null;		// ナビゲーターの「閉じる」	
	private ProgressBar						m_LoadingBar								= null;		// ローディングバー	
	private RelativeLayout					m_ExternalLayout							= null;		// 外部のView（WebViewLayoutの親）
	
	/**
	 * Set by the page through the bridge's SetData, reset to empty by Open, and handed to NativeCB
	 * when closing finishes.
	 */
	private String							m_sJSData									= "";		// JSとインタラクションする際のデータ
	private String							m_sURL										= "";		// ウェブビューのURL
	/**
	 * Reset by Open, so a timed-out page is reloaded at most once per opening.
	 */
	private boolean							m_bReloaded									= false;	// タイムアウトで再読み込みしたか
	
	private final int 						iOrangeColor								= 0xffffa000;
	private final int						iWhiteColor									= 0xffffffff;
	
	/**
	 * Starts as CLOSED, the only state in which Open is accepted.
	 */
	private int 							m_iState									= RMWEB_CLOSED;				// 現時点の状態			
	private int 							m_iNaviColor								= 0xff309eab;												// ナビゲーターの色
	private int								m_iBGColor									= 0x00000000;												// バックグラウンドの色　
	/**
	 * Set in createNavigator to 7% of the display height.
	 */
	private int 							m_iNavigatorH								= 0;															// ナビゲーターの高さ
	boolean									m_bCanScroll								= false;													// スクロールできるか
	boolean									m_bHasNavigator								= false;													// ナビゲーターを表示するか
	boolean									m_bHasBackButton							= true;														// 「戻る」ボタンを表示するか
	boolean									m_bCloseByBackKey							= true;												// 「戻る」ボタンを使って閉じるか
	/**
	 * Raised by Close so that the about:blank load which finishes closing also wipes the back
	 * history.
	 */
	boolean									m_bClearHistory								= false;													// ヒストリーをクリアするか		
	Rect  									m_rWindow									= new Rect();				// ウィンドウ座標とサイズ	
	/**
	 * Records whether the status bar was already showing when the view opened; closing hides it
	 * again only when it was not.
	 */
	private boolean							m_bIsShowStatusBar							= false;
	private RMFrameworkActivity 			m_MainActivity;
	
	/**
	 * Pending file-chooser callbacks: one for the older single-URI path and one for
	 * onShowFileChooser. The two request codes below tell the two paths apart when a chooser is
	 * started.
	 */
	public ValueCallback<Uri> 				m_FilePathCallbackOld;
	public ValueCallback<Uri[]> 			m_FilePathCallback;
	public String 							m_CameraPhotoPath;
	
	/**
	 * Implemented in native code: NativeCB receives the page's data when closing completes, and
	 * SetStateJNI receives every state change.
	 */
	public native void NativeCB(String sData);
	public native void SetStateJNI(int state);

	public final static int 				INPUT_FILE_REQUEST_CODE_LOLLIPOP			= 1;
	public final static int 				INPUT_FILE_REQUEST_CODE_OLD					= 2;
	
	private class _RMWebChromeClient extends WebChromeClient 
	{		
		/**
		 * Switches the bar from indeterminate to a 0-100 value, matching the maximum set in
		 * createNavigator.
		 */
		public void onProgressChanged(WebView WebviewParam, int iProgress) 
		{
			m_LoadingBar.setIndeterminate(false);
			m_LoadingBar.setProgress(iProgress);			
		}			
		
		// ファイル選択（旧API）
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
		{
			// Kept so the chosen image can be handed back to the page when the chooser activity
			// returns.
			m_FilePathCallbackOld = uploadMsg;		
			
			Intent chooserIntent;
							
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");	
			chooserIntent = Intent.createChooser(i, "Image Chooser");			
			m_MainActivity.startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE_OLD);
		}
		
		// ファイル選択（旧API、capture付き）
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
		{
			// Delegates to the two-argument form, which ignores the accept type and always asks
			// for images.
			openFileChooser(uploadMsg, "");
		}		
		
		// ファイル選択
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) 
		{			
			// Any earlier callback still waiting is answered with null first, so the page that
			// started it is not left waiting when a new chooser replaces it.
			if (m_FilePathCallback != null) 
			{
				m_FilePathCallback.onReceiveValue(null);
			}
			m_FilePathCallback = filePathCallback;
			
			Intent chooserIntent;
			
			Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
			contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
			contentSelectionIntent.setType("image/*");
			
			// Empty, so the chooser lists only apps that handle the image content request.
			Intent[] intentArray = new Intent[0];

			chooserIntent = new Intent(Intent.ACTION_CHOOSER);
			chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
			chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

			m_MainActivity.startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE_LOLLIPOP);
			// Returning true tells the WebView that this client took the request and will deliver
			// the result through m_FilePathCallback.
			return true;
		}
		

	}
	
	// ウェブクライアント
	private class _RMWebViewClient extends WebViewClient 
	{
		@Override
		public void onPageStarted(WebView viewParam, String sURL, Bitmap favicon) 
		{						
			// The about:blank page loaded by Close also starts here, and it must not pull the
			// state back to LOADING from CLOSING.
			if(m_iState != RMWEB_CLOSING && m_iState != RMWEB_CLOSED)			
				SetState(RMWEB_LOADING);			

			// While a history clear is pending, the back arrow's color waits for onPageFinished.
			// White means a back step exists; the bar color hides the arrow against its
			// background.
			if(!m_bClearHistory)
			{
				if (m_WebView.canGoBack())
					m_PrevBtn.setTextColor(iWhiteColor);
				else
					m_PrevBtn.setTextColor(m_iNaviColor);
			}
			
			super.onPageStarted(viewParam, sURL, favicon);
		}
		
		@Override
		public void onPageFinished( WebView viewParam, String sURL) 
		{
			// Lowering the flag right after clearing limits the clear to the one load started by
			// Close.
			if(m_bClearHistory)
			{
				m_WebView.clearHistory();
				m_bClearHistory = false;
			}
			
			if (m_WebView.canGoBack())
				m_PrevBtn.setTextColor(iWhiteColor);
			else
				m_PrevBtn.setTextColor(m_iNaviColor);
			
			// A load that finishes while LOADING completes the open. While CLOSING it is the
			// about:blank load from Close, and it finishes the close. In any other state only the
			// back arrow is updated.
			if(m_iState == RMWEB_LOADING)
			{	
				m_LoadingBar.setVisibility(View.INVISIBLE);
				m_Title.setText(m_WebView.getTitle());
				SetState(RMWEB_LOADED);
			}
			else if(m_iState == RMWEB_CLOSING)
			{	
				// ビューを削除する
				if (m_ExternalLayout != null)
				{		
					// Only an overlay that is still attached is removed, and the status bar is
					// hidden again only if openView had to show it.
					if (m_ExternalLayout.getParent() != null)
					{
						((ViewGroup)m_ExternalLayout.getParent()).removeView(m_ExternalLayout);

						if(m_bIsShowStatusBar == false)
							m_MainActivity.ShowStatusBar(false);
					}
					
				}
				
				// Native code receives the page data before the state turns CLOSED.
				NativeCB(m_sJSData);
				SetState(RMWEB_CLOSED);
			}

			super.onPageFinished(viewParam, sURL);		
		}
		
		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) 
		{
			super.doUpdateVisitedHistory(view, url, isReload);
		}
		
		@TargetApi(Build.VERSION_CODES.M)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) 
		{
			// Only main-frame failures are handled, so a failed subresource such as an image is
			// ignored. Main-frame failures go to the older overload, so both API levels share one
			// handler.
			if (!request.isForMainFrame())
				return;
			
			onReceivedError(
				view,
				error.getErrorCode(),
				error.getDescription().toString(),
				request.getUrl().toString());
		}
		
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			
			switch (errorCode) 
			{
		        // A timeout reloads once; m_bReloaded stays set until the next Open, so a second
		        // timeout gets no reload.
		        case ERROR_TIMEOUT:
		        	// タイムアウトの場合、もう一回
		        	if(!m_bReloaded)
		        	{
		        		m_bReloaded = true;
		        		Reload();
		        	}
		            break;
		        default:
		            break;
		    }	
		}
	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) 
		{
			// The base WebViewClient passes the request's URL on to the String overload below, so
			// both paths show the loading bar.
			return super.shouldOverrideUrlLoading(view, request);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String sURL) 
		{
			// Each in-page navigation shows the bar and a placeholder title until onPageFinished
			// sets the real title. Loading the URL here and returning true keeps links inside this
			// WebView.
			m_LoadingBar.setVisibility(View.VISIBLE);
			m_Title.setText("・・・");
			m_Title.measure(0, 0);
			
			webview.loadUrl(sURL);				
			
			return true;			
		}		
	}
	
	/**
	 * Exposed to page scripts as VSWebViewBridge; its methods are called on a WebView thread, not
	 * the UI thread.
	 */
	private class _RMJSBridge
	{
		@JavascriptInterface
		public void SetData(String data) 
		{
			// Only the last value set before closing reaches NativeCB.
			m_sJSData = data;
		}

		@JavascriptInterface
		public void CloseView() 
		{
			// Close touches views and the WebView, so it is posted to the UI thread.
			m_MainActivity.runOnUiThread(new Runnable() 
			{
				 public void run() 
				 {
					 Close();
				 }
			});
		}
		
		@JavascriptInterface
		public void OpenBrowser(String url) 
		{
             // Hands the URL to whichever app handles ACTION_VIEW; FLAG_ACTIVITY_NO_HISTORY keeps
             // that activity off the back stack once the user leaves it.
             Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
             i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
             m_MainActivity.startActivity(i);
		}
	}
	
	public RMWebView(Context context)
	{		
		// The context must be the RMFrameworkActivity; any other context fails this cast.
		m_MainActivity = (RMFrameworkActivity)context;			

		// Webviewを生成する
		createWebView();
		
		// ナビゲーターを生成する
		createNavigator();		

		RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] RMWebView has been created.");
	}
	
	/**
	 * Repeated states are ignored, so native code and the log see each change only once. Example:
	 * Reload while LOADING keeps LOADING and sends nothing.
	 */
	void SetState(int i_iState)		
	{					
		if(m_iState == i_iState)
			return;
		
		m_iState = i_iState;
		
		SetStateJNI(m_iState);
		
		String sMessage = "RMWEB_CLOSED";
		
		switch (m_iState) 
		{
		case RMWEB_OPENING:
			sMessage = "RMWEB_OPENING";			
			break;

		case RMWEB_LOADING:
			sMessage = "RMWEB_LOADING";
			break;
			
		case RMWEB_LOADED:
			sMessage = "RMWEB_LOADED";
			break;
			
		case RMWEB_CLOSING:
			sMessage = "RMWEB_CLOSING";
			break;
			
		case RMWEB_CLOSED:
			sMessage = "RMWEB_CLOSED";
			break;
			
		default:
			break;
		}
		
		RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_LOG, "[FWK] [WEB] State has been changed: " + sMessage);		
	}
				
		
	protected boolean IsOpened()
	{
		// CLOSING still counts as opened; only CLOSED does not.
		return (m_iState != RMWEB_CLOSED) ? true : false;
	}
	
	protected boolean IsClosed()
	{
		return (m_iState == RMWEB_CLOSED) ? true : false;
	}
	
	// ウェブビューの作成
	private void createWebView()
	{
		// ウェブビューの作成
		m_WebView                    = new WebView(m_MainActivity.getApplicationContext());	         
		// The generated id lets layout rules refer to this view.
		m_WebView.setId(RMUtilities.generateViewId());
		
		// ウェブクライアントのセット
		m_WebView.setWebViewClient(new _RMWebViewClient());        
		
		// ウェブクロムクライアントのセット
		m_WebView.setWebChromeClient(new _RMWebChromeClient());  
		
		// JSインタラクションのセット
		m_WebView.addJavascriptInterface(new _RMJSBridge(), "VSWebViewBridge");
		
		// パラメータの設定
		m_WebView.getSettings().setJavaScriptEnabled(true);
		m_WebView.getSettings().setDomStorageEnabled(true);
		m_WebView.getSettings().setAllowFileAccess(true);
		m_WebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		m_WebView.getSettings().setAppCacheEnabled(true);
		// The application cache is kept in the activity's cache directory.
		m_WebView.getSettings().setAppCachePath(m_MainActivity.getCacheDir().getAbsolutePath());	
		
		// 描画のスピードを高速化する
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
			m_WebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		else 
			m_WebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);		
		
		// サードパーティCookieを許可する
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// The call exists only from Lollipop onward, hence the version check.
			CookieManager.getInstance().setAcceptThirdPartyCookies(m_WebView, true);           	
		}
	}
	
	// ナビゲーターの作成
	private void createNavigator()
	{
		// ローディングバー		
		m_LoadingBar                = new ProgressBar(m_MainActivity, null, android.R.attr.progressBarStyleHorizontal);	          
		// Matches the 0-100 range that WebChromeClient reports to onProgressChanged.
		m_LoadingBar.setMax(100);
		
		// Example: a display 1920 pixels tall gives a navigator 134 pixels high.
		m_iNavigatorH = (int) (m_MainActivity.getDisplaySize().y * 0.07f);
		
		// タイトル
		m_Title                      = new TextView(m_MainActivity);	
        m_Title.setTextColor(iWhiteColor); 
        m_Title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);	        
        m_Title.setGravity(Gravity.CENTER);
        m_Title.setSingleLine(true);
        m_Title.setEllipsize(TextUtils.TruncateAt.MARQUEE); 
        // The marquee ellipsis scrolls a long title only while the view is selected.
        m_Title.setSelected(true);
	        
        // 戻るボタン
        m_PrevBtn 			         = new TextView(m_MainActivity);	
        m_PrevBtn.setTextColor(iWhiteColor); 
        m_PrevBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);	        
        m_PrevBtn.setGravity(Gravity.CENTER); 
        m_PrevBtn.setText("❮");
	        
        // 閉じるボタン
		m_CloseBtn                   = new TextView(m_MainActivity);	
        m_CloseBtn.setTextColor(iWhiteColor); 
        m_CloseBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);    
        m_CloseBtn.setGravity(Gravity.CENTER);	       
        m_CloseBtn.setText("✕");
	        
        // ナビゲーター
        m_Title.setText("・・・");
        // Measured with unspecified size so the placeholder title has a size before layout.
        m_Title.measure(0, 0);                
        
        // 25 dp in pixels, and half of it pads each side of the navigator. Example: density 3
        // gives 75, so the padding is 37.
        float fNaviW = m_MainActivity.getResources().getDisplayMetrics().density * 25;        
        
        int iPadding = (int) fNaviW / 2; 
        
        m_Navigator = new RelativeLayout(m_MainActivity);    
        m_Navigator.setPadding(iPadding, 0, iPadding, 0);
        m_Navigator.setId(RMUtilities.generateViewId()); 
        m_Navigator.setOnTouchListener
        (
    		new View.OnTouchListener() 
    		{
    			@Override
    			public boolean onTouch(View v, MotionEvent event)
    			{
    				switch(event.getAction())
    				{
    				case MotionEvent.ACTION_DOWN:
    					// Claiming ACTION_DOWN is what lets the navigator receive the matching
    					// ACTION_UP.
    					return true;    					
    				case MotionEvent.ACTION_UP:
    					// The left sixth of the width acts as back and the right sixth as close.
    					// Example: at width 600, x below 100 goes back and x above 500 closes.
    					// Back passes false, so it only steps through history and never closes.
    					if(m_bHasBackButton && event.getX() < m_Navigator.getWidth() / 6)
    					{
    						GoBack(false);	
    						return true;
    					}
    					else if(event.getX() > m_Navigator.getWidth() * 5 / 6)
    					{
    						Close();	
    						return true;
    					}
    					else
    					{			    					
        					v.performClick();	    						
    					}
    						
					default:
						break;
    				}
    				
    				return false;
    			}	
			}
        );
	        
        int iVertical = RelativeLayout.CENTER_VERTICAL;
	     
        // 戻る
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);	   
	    p1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    // Vertical centering is set against the navigator's own id.
	    p1.addRule(iVertical, m_Navigator.getId());
	    m_Navigator.addView(m_PrevBtn, p1);			
	    	        
	    // タイトル
	    RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);		    
	    p2.addRule(RelativeLayout.CENTER_IN_PARENT);	
	    m_Navigator.addView(m_Title, p2);
			
		// 閉じる
		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);		    
		p3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);    
	    p3.addRule(iVertical, m_Navigator.getId()); 
	    m_Navigator.addView(m_CloseBtn, p3);			
	}		

	// 表示できるようにする
	private void setWindow(Rect rRect, int iBGColor)
	{			
		// The buttons take the bar color as background, and the back arrow starts in that color
		// too, which hides it until a page has history.
		m_WebView.setBackgroundColor(iBGColor);	
		m_Navigator.setBackgroundColor(m_iNaviColor);
		m_PrevBtn.setTextColor(m_iNaviColor);
		m_PrevBtn.setBackgroundColor(m_iNaviColor);
		m_CloseBtn.setBackgroundColor(m_iNaviColor);
		
		// 戻るボタンを表示するか
		if(m_bHasBackButton)
			m_PrevBtn.setVisibility(View.VISIBLE);
		else
			m_PrevBtn.setVisibility(View.INVISIBLE);			
			
		// Without scrolling, touches still reach the page, but ACTION_MOVE is consumed so the
		// content cannot be dragged. Taps still work because only MOVE returns true.
		if(!m_bCanScroll)
		{		
			m_WebView.setVerticalScrollBarEnabled(false);  	
			m_WebView.setHorizontalScrollBarEnabled(false); 
			m_WebView.setOnTouchListener(
				new View.OnTouchListener() 
				{
					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						if(event.getAction() == MotionEvent.ACTION_UP)
							v.performClick();
						
						return event.getAction() == MotionEvent.ACTION_MOVE;
					}	
				});
		}
		else			
		{
			m_WebView.setVerticalScrollBarEnabled(true);  	
			m_WebView.setHorizontalScrollBarEnabled(true);
			m_WebView.setOnTouchListener(
					new View.OnTouchListener() 
					{
						@Override
						public boolean onTouch(View v, MotionEvent event) 
						{
							if(event.getAction() == MotionEvent.ACTION_UP)
								v.performClick();
							
							return false;
						}	
					});
		}
		
		// WebViewLayout
		if (m_WebViewLayout != null)		
			m_WebViewLayout.removeAllViews();    
		
		// The navigator and loading bar are reused across openings, so the old layout is emptied
		// first; a view that still has a parent cannot be added to a new one. The outer layout
		// below is emptied for the same reason.
		m_WebViewLayout = new RelativeLayout(m_MainActivity);
		
		// ナビゲーターを表示する場合		
		if(m_bHasNavigator)
		{			
			// With the navigator shown, the page sits below the bar at the window's size.
			RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, m_iNavigatorH);		    
	    	p1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);    
	    	p1.addRule(RelativeLayout.ALIGN_PARENT_TOP);    
	    	m_WebViewLayout.addView(m_Navigator, p1);
	    	
			RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(rRect.width(), rRect.height());	
			p2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);    
			p2.addRule(RelativeLayout.BELOW, m_Navigator.getId());  
			m_WebViewLayout.addView(m_WebView, p2);	
		}
		else
		{
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(rRect.width(), rRect.height());		    
	    	p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);    
	    	p.addRule(RelativeLayout.ALIGN_PARENT_TOP);    
	    	m_WebViewLayout.addView(m_WebView, p);
		}		
		
    	// ローディングバー
    	RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(rRect.width(), 10);	    
    	// The 10-pixel loading bar lies over the top edge and covers the navigator when one is
    	// shown.
    	p4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);    
    	p4.addRule(RelativeLayout.ALIGN_PARENT_TOP);    
    	m_WebViewLayout.addView(m_LoadingBar, p4);				
				
		// External Layout
    	if (m_ExternalLayout != null)
        	m_ExternalLayout.removeAllViews();    
    	
    	m_ExternalLayout = new RelativeLayout(m_MainActivity);
    	
		RelativeLayout.LayoutParams p5 = new RelativeLayout.LayoutParams(rRect.width(), rRect.height());	    
    	p5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);    
    	p5.addRule(RelativeLayout.ALIGN_PARENT_TOP);    
    	// The margins place the overlay at the window's left and top coordinates.
    	p5.setMargins(rRect.left, rRect.top, 0, 0);
    	m_ExternalLayout.addView(m_WebViewLayout, p5);
    	
        // The overlay is added on top of the activity's existing content rather than replacing it.
        m_MainActivity.addContentView(m_ExternalLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)); 
	}
	
	void openView()
	{			
		// All view work runs on the UI thread, since Open may be called from another thread.
		m_MainActivity.runOnUiThread(new Runnable() 
		{
			public void run()
			{
				try
				{				
					// Each opening gets a fresh WebView, with the clients and the bridge attached
					// again.
					createWebView();
					m_Title.setText("・・・");
					m_LoadingBar.setProgress(0);
					m_LoadingBar.setVisibility(View.VISIBLE);
					m_PrevBtn.setTextColor(m_iNaviColor);
					m_CloseBtn.setTextColor(iWhiteColor);
					
					// ステータスバーが表示されていない場合、表示させる
					m_bIsShowStatusBar = (m_MainActivity.getStatusBarHeight() == 0) ? false : true;
								
					if (m_bIsShowStatusBar == false)
						m_MainActivity.ShowStatusBar(true);
					
					setWindow(m_rWindow, m_iBGColor);
					
					// If Close ran before this runnable, the state is no longer OPENING and the
					// URL is not loaded.
					if(m_iState == RMWEB_OPENING)
					{						
						SetState(RMWEB_LOADING);
						m_WebView.loadUrl(m_sURL);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}					 
			}
		});
	}
	
	void closeKeyboard()
	{
		// キーボードを閉じる
		m_MainActivity.runOnUiThread(new Runnable() 
		{
			public void run()
			{				
				// Hides the keyboard for both the focused view and the WebView, skipping whichever
				// has no window token.
				InputMethodManager inputManager = (InputMethodManager)m_MainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputManager != null)
				{
					if (m_MainActivity != null)
					{
						View focus = m_MainActivity.getCurrentFocus();
						if (focus != null)
							inputManager.hideSoftInputFromWindow(m_MainActivity.getCurrentFocus().getWindowToken(), 0);
					}
					
					if (m_WebView != null)
					{
						IBinder binder = m_WebView.getWindowToken();
						if (binder != null)
							inputManager.hideSoftInputFromWindow(m_WebView.getWindowToken(), 0);
					}
				}			
			}
		});			
	}
	
	void Open(String sURL, Rect rWindow, int iBGColor, boolean bScroll, boolean bNavigator, boolean bHasBackButton, int iNaviColor, boolean bCloseByBackKey)
	{					
		// Only a fully closed view can be opened; calls in any other state are dropped.
		if(m_iState != RMWEB_CLOSED)
			return;
		
		// ステータスを変える
		SetState(RMWEB_OPENING);
		
		// 設定
		m_bCanScroll              = !bScroll;
		// The scroll, navigator and back-button flags are stored negated from their parameters.
		// Passing false for bScroll enables scrolling, and the same holds for bNavigator and
		// bHasBackButton. bCloseByBackKey keeps its sense.
		m_bHasNavigator           = !bNavigator;
		m_bHasBackButton		  = !bHasBackButton;
		m_sJSData                 = "";
		m_bReloaded               = false;
		m_sURL						= sURL;
		m_bCloseByBackKey			= bCloseByBackKey;
		
		m_iNaviColor				= iNaviColor;
		// The Rect is kept by reference, not copied.
		m_rWindow					= rWindow;
		m_iBGColor					= iBGColor;
		
		// 表示を開く
		openView();
	}
	
	void Close()
	{			
		// Once closing has begun, further Close calls from the bar, the bridge or GoBack are
		// ignored.
		if(m_iState == RMWEB_CLOSING || m_iState == RMWEB_CLOSED)
			return;
		
		// ステータスを変える
		SetState(RMWEB_CLOSING);
		
		// URL
		m_sURL = "about:blank";
		
		// キーボードを操作する
		closeKeyboard();

		// ヒストリーをクリアする
		m_bClearHistory = true;
		
		// 閉じる
		m_MainActivity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				try
				{									
					// 閉じるボタン
					m_CloseBtn.setTextColor(Color.LTGRAY);					
					// Loading about:blank completes the close, because its onPageFinished removes
					// the overlay and notifies native code. The keyboard runnable was posted
					// first, so the keyboard is hidden while the WebView is still attached.
					m_WebView.loadUrl("about:blank");
			 			
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}				
			}
		});	
	}
	
	void Reload()
	{			
		m_WebView.reload();
		
		// The state returns to LOADING so that onPageFinished moves it to LOADED again.
		SetState(RMWEB_LOADING);
	}
	
	void GoBack(boolean bReserved)
	{			
		// Back is ignored until the current page has loaded.
		if(m_iState != RMWEB_LOADED)
			return;
		
		// With history, any load in progress is stopped and the WebView steps back. With no
		// history, it closes only when the caller passed true and closing by back key is allowed.
		if (m_WebView.canGoBack())
		{
			m_WebView.stopLoading();
			m_WebView.goBack();
		}
		else if(m_bCloseByBackKey && bReserved)
		{
			Close();	
		}    			  
	}
}
