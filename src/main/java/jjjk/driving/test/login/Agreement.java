/*
 * Fragment that shows a local HTML page in a WebView below a title bar that has a back button. The
 * page comes from the "url" argument that newInstance stores.
 */
package jjjk.driving.test.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import jjjk.driving.test.BaseFragment;
import jjjk.driving.test.R;

public class Agreement extends BaseFragment {
    private String indexUrl = "file:///android_asset/index.html";


    private String url;
    private View rootView;

    /**
     * Create this fragment through this factory. The url is kept in the arguments Bundle, so a
     * fragment that the system recreates loads the same page.
     */
    public static Agreement newInstance(String url) {
        Agreement agreement = new Agreement();
        Bundle args = new Bundle();
        args.putString("url", url);
        agreement.setArguments(args);
        return agreement;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.agreement, container, false);

        TextView title = rootView.findViewById(R.id.top_title);
        title.setText("协议");
        rootView.findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });

        WebView webView = rootView.findViewById(R.id.webview);
        // getArguments() returns null if the fragment was made without newInstance, and this line
        // would then throw.
        url = getArguments().getString("url");
        webView.loadUrl(url);

        return rootView;
    }
}
