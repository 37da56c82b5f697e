/*
 * Builds the about page: it inflates its layout, titles the top bar 关于, and makes the top bar's
 * back button leave the page through BaseFragment.handleBackPressed.
 */
package jjjk.driving.test.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jjjk.driving.test.BaseFragment;
import jjjk.driving.test.R;

/**
 * The about page opened from 我的.
 */
public class About extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.about, container, false);
        TextView title = rootView.findViewById(R.id.top_title);
        title.setText("关于");
        rootView.findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });
        return rootView;
    }
}
