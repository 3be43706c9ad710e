/*
 * Shows one web page under a title bar. onCreate reads the url and title arguments before any view
 * exists, so onViewCreated can build the WebView with JavaScript on and load that url. The title
 * bar takes its text from getTitleTxt. Back presses step back through the page history, and
 * onDestroyView releases the WebView.
 */
package cn.lorlemex.xwatch.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.ui.base.BaseTitleFragment;

/**
 * 网页：参数 url 为地址，title 为标题。返回键先在网页里后退。
 */
public class WebViewFragment extends BaseTitleFragment {

    private WebView mWebView;
    private String mUrl;
    private String mTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web_view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments bundle, both mUrl and mTitle stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUrl = bundle.getString("url");
            mTitle = bundle.getString("title");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 页面里的链接仍在本页打开
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected String getTitleTxt() {
        return mTitle;
    }

    @Override
    protected String getLeftTxt() {
        return "返回";
    }

    @Override
    public boolean interceptOnBackPressed() {
        // mWebView is null before onViewCreated and after onDestroyView, so a back press then is
        // not taken here. It returns true only when it stepped back a page.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
