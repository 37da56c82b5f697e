/*
 * Hosts two tabs, Driving and MyInfo, in R.id.home_content and switches between them with
 * showHideFragment. The static selectedTab decides which tab is shown first, both when the view is
 * built and in onLazyInitView; Driving writes it each time it is shown. onHiddenChanged passes a
 * show event down to the visible child.
 */
package jjjk.driving.test.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import jjjk.driving.test.BaseFragment;
import jjjk.driving.test.R;

public class HomeFragment extends BaseFragment {

    /**
     * Static, so the value is shared by all HomeFragment instances and outlives any one view.
     */
    public static int selectedTab = 0;
    public static int TAB_DRIVING = 0;
    public static int TAB_MY_INFO = 1;

    private Driving drivingFragment;
    private MyInfo myInfoFragment;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // False is passed to the shown child fragment; the hidden one stays as it is, so it
            // does not record itself as the selected tab.
            List<Fragment> fragmentList = getChildFragmentManager().getFragments();//取所有子fragment
            for (Fragment fragment : fragmentList) {
                if (!fragment.isHidden()) fragment.onHiddenChanged(false);//这的val需要是false
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        final TextView jiakaoText = (TextView) view.findViewById(R.id.jiakao_text);
        final TextView wodeText = (TextView) view.findViewById(R.id.wode_text);
        // Each tab button colors its own label colorPrimaryDark and the other label color_393b42,
        // then shows its fragment.
        view.findViewById(R.id.wode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wodeText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                jiakaoText.setTextColor(getResources().getColor(R.color.color_393b42));
                showHideFragment(myInfoFragment);
            }
        });
        view.findViewById(R.id.jiakao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jiakaoText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                wodeText.setTextColor(getResources().getColor(R.color.color_393b42));
                showHideFragment(drivingFragment);
            }
        });

        drivingFragment = new Driving();
        myInfoFragment = new MyInfo();
        // selectedTab indexes the fragments listed after it, so 0 (TAB_DRIVING) shows
        // drivingFragment first and 1 (TAB_MY_INFO) shows myInfoFragment.
        loadMultipleRootFragments(R.id.home_content, selectedTab, drivingFragment, myInfoFragment);

        return view;
    }


    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Any other value of selectedTab leaves the fragment that loadMultipleRootFragments chose
        // as the visible one.
        if (selectedTab == TAB_DRIVING) {//起始页
            showHideFragment(drivingFragment);
        } else if (selectedTab == TAB_MY_INFO) {
            showHideFragment(myInfoFragment);
        }
    }

}
