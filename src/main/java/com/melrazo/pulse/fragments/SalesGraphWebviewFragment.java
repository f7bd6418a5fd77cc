/*
 * Renders a sales chart by loading a remote chart page into a WebView, sized to the screen and
 * authorized with a fresh id token. onViewCreated sizes and configures the WebView and installs a
 * client that toggles the progress bar, the retry text and the two state flags. It also registers
 * a JavaScript bridge named "ehapp". It then shows HTML passed in the "html" argument or fetches
 * the page through loadUrlInWebView. When a page finishes without error, injected script sends the
 * page's HTML back through the bridge to the listener set with setOnWebViewLoadComplete, together
 * with the graph type.
 */
package com.melrazo.pulse.fragments;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class SalesGraphWebviewFragment extends  Fragment {
    WebView webview;
    ProgressBar progressBar;
    TextView graphLoadFailed;
    /**
     * Set by a load error or a token failure, and cleared when the next load starts. It decides
     * whether onPageFinished shows the page or the retry text.
     */
    boolean isWebViewLoadingError;
    boolean isGraphLoaded;
    long startTime;
    long endTime;
    String eventId;
    int width;
    int height;
    String type;
    String loadedHtml;
    /**
     * Receives the captured HTML and the graph type. It may stay null, and then the HTML is
     * dropped.
     */
    OnWebViewLoadComplete mListener;

    public interface OnWebViewLoadComplete{
        void onWebviewLoadComplete(String loadedHTML, String graphType);
    }

    public void setOnWebViewLoadComplete(OnWebViewLoadComplete listener){
        this.mListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // start_time and end_time read as 0 when absent. A non-null html argument replaces the
        // network load in onViewCreated.
        type = getArguments().getString("type");
        startTime = getArguments().getLong("start_time");
        endTime = getArguments().getLong("end_time");
        eventId = getArguments().getString("event_id");
        loadedHtml = getArguments().getString("html");
    }

    public static SalesGraphWebviewFragment newInstance(Bundle data){
        SalesGraphWebviewFragment salesGraphWebviewFragment = new SalesGraphWebviewFragment();
        salesGraphWebviewFragment.setArguments(data);
        return salesGraphWebviewFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sales_graph_webview_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    class LoadListener
    {
        public void processHTML(String html) {
            Log.e("result", html);
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        graphLoadFailed = (TextView) view.findViewById(R.id.graph_load_failed);
        progressBar = (ProgressBar) view.findViewById(R.id.webview_loading);
        webview = (WebView) view.findViewById(R.id.graph_webview);
        isGraphLoaded = false;
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Width is the screen width minus 8dp on each side: 1080px at density 3 gives 1080 - 2*24
        // = 1032px. Height is 200dp in pixels, which is 600px at density 3.
        width = metrics.widthPixels-(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics)*2;
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, metrics);
        setUpWebView(webview);


        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A failed request hides the WebView and shows the retry text, which calls
                // loadUrlInWebView when tapped.
                isWebViewLoadingError = true;
                graphLoadFailed.setVisibility(View.VISIBLE);
                webview.setVisibility(View.GONE);
                isGraphLoaded = false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                // Starting a new load after an error clears the error state, so onPageFinished
                // judges only this load.
                if (isWebViewLoadingError){
                    graphLoadFailed.setVisibility(View.GONE);
                    isWebViewLoadingError = false;
                    isGraphLoaded = false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                if (isWebViewLoadingError){
                    isGraphLoaded = false;
                    graphLoadFailed.setVisibility(View.VISIBLE);
                } else {
                    graphLoadFailed.setVisibility(View.GONE);
                    webview.setVisibility(View.VISIBLE);
                    isGraphLoaded = true;
                    // Reads the page's markup back through the "ehapp" bridge. The innerHTML of
                    // the html element is wrapped in html tags again before it is passed to
                    // loadedHtml.
                    webview.loadUrl("javascript:window.ehapp.loadedHtml('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");

                }
            }
        });

        WebViewJavaScriptInterface webViewJavaScriptInterface = new WebViewJavaScriptInterface(getActivity());
        // The name "ehapp" must match window.ehapp in the script injected by onPageFinished.
        webview.addJavascriptInterface(webViewJavaScriptInterface, "ehapp");

        graphLoadFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrlInWebView();
            }
        });
        // isGraphLoaded was just set false, so one of these loads runs: either the HTML from the
        // arguments with no base URL, or the remote page.
        if (!isGraphLoaded){
            if (loadedHtml == null) {
                loadUrlInWebView();
            } else {
                webview.loadDataWithBaseURL(null, loadedHtml, "text/html", "utf-8", null);
            }
        }
    }

    /**
     * Changes the date range and reloads. The range is only sent when eventId is null. The view
     * must exist, because loadUrlInWebView touches the progress bar.
     */
    public void updateWebViewData(long start, long endDay){
        startTime = start;
        endTime = endDay;
        loadUrlInWebView();
    }

    /**
     * Shows progress, then waits for a fresh id token before building the URL. The load is
     * therefore asynchronous, and the callback does nothing once the fragment is detached. A token
     * failure shows the retry text instead.
     */
    public void loadUrlInWebView() {
        progressBar.setVisibility(View.VISIBLE);
        if (isWebViewLoadingError){
            graphLoadFailed.setVisibility(View.GONE);
            isWebViewLoadingError = false;
        }
        ((OrganizerApplication)getActivity().getApplication()).getToken(new RefreshIdTokenCallback() {
                @Override
                public void onSuccess(String idToken, final String tokenType, int expiresIn) {
                    if (isAdded()) {
                        Uri uri = null;
                        // With an event id, the chart is for that event and the height is sent as
                        // the fixed value 200. Without one, the chart covers startTime to endTime
                        // and the pixel height is sent.
                        if (eventId != null){
                            uri = Uri.parse("https://charts.organizer.example/charts/draw.jsp").buildUpon().appendQueryParameter("eid", eventId).appendQueryParameter("token", idToken).appendQueryParameter("w", ""+width).appendQueryParameter("h", "200").appendQueryParameter("type", type).build();
                        }else {
                            // Adds 24*60*60*1000 = 86,400,000 ms, one day, to endTime: an endTime
                            // at midnight sends the following midnight as the end.
                            uri = Uri.parse("https://charts.organizer.example/charts/draw.jsp").buildUpon().appendQueryParameter("token", idToken).appendQueryParameter("start", ""+startTime).appendQueryParameter("end", ""+(endTime+24*60*60*1000)).appendQueryParameter("w", ""+width).appendQueryParameter("h", "" + height).appendQueryParameter("type", type).build();
                        }
                       URL url = null;
                        try {
                            // On a MalformedURLException the stack trace is printed and nothing is
                            // loaded.
                            url = new URL(uri.toString());
                            webview.loadUrl(url.toString());
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    if (isAdded()) {
                        isGraphLoaded = false;
                        progressBar.setVisibility(View.GONE);
                        graphLoadFailed.setVisibility(View.VISIBLE);
                        isWebViewLoadingError = true;
                    }
                }
            }
        );
    }

    public void setUpWebView(WebView webview) {
        WebSettings webSettings = webview.getSettings();
        webSettings.setDefaultFontSize(14);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        //hides the "zoom" buttons
        webSettings.setBuiltInZoomControls(false);
        //enable webview debugging in debuggable builds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Fixing the text zoom at 100 keeps the chart text from scaling with the system font size.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // only use if the API version is > 14
            webSettings.setTextZoom(100);
        }
        // The cache directory is created if it does not exist, before it is handed to the WebView
        // as the app cache path.
        File cacheDir = getActivity().getCacheDir();
        if(!cacheDir.exists()){
            cacheDir.mkdirs();
        }
        webSettings.setAppCachePath(cacheDir.getPath());
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, and goes to the
        // network only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webview.setWebChromeClient(new WebChromeClient());
        webSettings.setPluginState(WebSettings.PluginState.ON);
    }

    /**
     * Forwards HTML from the bridge together with this page's type. Without a listener the HTML is
     * ignored.
     */
    public void notifyFragemntOfLoadedHtml(String html){
        if (mListener != null){
            mListener.onWebviewLoadComplete(html, type);
        }
    }


    public class WebViewJavaScriptInterface{

        private Context context;

        public WebViewJavaScriptInterface(Context context){
            this.context = context;
        }

        @JavascriptInterface
        public void loadedHtml(String html){
            notifyFragemntOfLoadedHtml(html);
        }

    }
}
