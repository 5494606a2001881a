/*
 * Shows one item in a WebView that is built afresh on each onCreateView, either by loading the
 * item's link as a page or by rendering HTML composed from the title, date and description. The
 * arguments from newInstance are its only input, and they are kept across recreation of the
 * fragment. onCreate enables the options menu so that the refresh item reaches
 * onOptionsItemSelected.
 */
package com.mivorio.dev5592.app184106;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * One item page: its title, date and description, or with openLinkInApp the page at its link.
 * The refresh menu item reloads it.
 */
public class RSSContentFragment extends Fragment {
    private WebView webView;

    public static RSSContentFragment newInstance(String title, String link, String description, String pubDate, boolean openLinkInApp) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("link", link);
        args.putString("description", description);
        args.putString("pubDate", pubDate);
        args.putBoolean("openLinkInApp", openLinkInApp);
        RSSContentFragment fragment = new RSSContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String link = args.getString("link");
        webView = new WebView(getActivity());
        // With in-app opening off, or with a null or empty link, the composed page is shown
        // instead.
        if (args.getBoolean("openLinkInApp") && !TextUtils.isEmpty(link)) {
            // Links followed on the page open here too.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(link);
        } else {
            // Title and date are HTML-escaped, while the description goes in as markup;
            // String.valueOf turns a missing title into the text null.
            String html = "<h2>" + TextUtils.htmlEncode(String.valueOf(args.getString("title"))) + "</h2><p>"
                    + TextUtils.htmlEncode(args.getString("pubDate")) + "</p>" + args.getString("description");
            // The link as base URL resolves relative links and images in the description against
            // the item's page.
            webView.loadDataWithBaseURL(link, html, "text/html", "UTF-8", null);
        }
        return webView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            // Reloads whichever content the WebView holds, the link's page or the composed HTML.
            webView.reload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
