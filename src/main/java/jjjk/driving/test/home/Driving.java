/*
 * Builds the driving-test tab: a two-page ViewPager with one ContentFragment per subject, a tab
 * strip bound to it, a banner and an unlock button. onCreateView assembles a PagerState for
 * subject 1 and one for subject 4 from collections held in appData. The same index order, 0 then
 * 1, is used for the page fragments, the titles and appData.titleTypes. Each time the tab is
 * shown, onHiddenChanged records it as HomeFragment's selected tab, makes every child page refresh
 * its counters and sets the unlock button from the current VIP status.
 */
package jjjk.driving.test.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import jjjk.driving.test.AppData;
import jjjk.driving.test.BaseFragment;
import jjjk.driving.test.R;
import jjjk.driving.test.login.Agreement;
import jjjk.driving.test.pay.PayInfo;
import jjjk.driving.test.test_pager.PagerState;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class Driving extends BaseFragment {

    /**
     * Kept as a field because onHiddenChanged changes its visibility and listener after creation.
     */
    private View unlockButton;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // This is recorded so HomeFragment.onLazyInitView reopens this tab the next time selectedTab is
            // read.
            HomeFragment.selectedTab = HomeFragment.TAB_DRIVING;//记录标记
            // Each child fragment, which means each subject page the adapter has added, is told it
            // is visible. This covers the page that is off screen as well, so both pages' counters
            // stay current.
            List<Fragment> fragmentList = getChildFragmentManager().getFragments();//取所有子fragment
            for (Fragment fragment : fragmentList) {
                fragment.onHiddenChanged(false);//这的val需要是false
            }
            // Visibility follows isVip on every show, so a change in VIP status since creation
            // appears when the tab is shown again. INVISIBLE keeps the button's space in the
            // layout.
            if (appData.userHistory.isVip()) {
                unlockButton.setVisibility(View.INVISIBLE);
            } else {
                unlockButton.setVisibility(View.VISIBLE);
                // The listener is set again on every show; setOnClickListener replaces the
                // previous one.
                unlockButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseFragment baseFragment = (BaseFragment) getParentFragment();
                        baseFragment.startFragment(new PayInfo());
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.driving_test, container, false);

        unlockButton = rootView.findViewById(R.id.jiesuojiqiao);
        // At creation a non-VIP user only gets the listener. Visibility stays as the layout
        // defines it until onHiddenChanged sets VISIBLE.
        if (appData.userHistory.isVip()) {
            unlockButton.setVisibility(View.INVISIBLE);
        } else {
            unlockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseFragment baseFragment = (BaseFragment) getParentFragment();
                    baseFragment.startFragment(new PayInfo());
                }
            });
        }
        rootView.findViewById(R.id.banner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseFragment baseFragment = (BaseFragment) getParentFragment();
                // Opens Agreement on a page bundled in the app's assets.
                baseFragment.startFragment(Agreement.newInstance("file:///android_asset/xy.html"));
            }
        });

        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        List<Fragment> contentFragments = new ArrayList<>();
        // Each PagerState bundles one subject's collections from appData. ContentFragment derives
        // its counters from these; for example, the not-done count is the size of subject1Tests
        // minus the size of subject1Done.
        PagerState subject1State = new PagerState();
        subject1State.setSubjectType(AppData.SUBJECT_TYPE1);
        subject1State.setAllQuestions(appData.subject1Tests);
        // titleTypes index 0 belongs to subject 1 and index 1 to subject 4. This must stay aligned
        // with the order of the page fragments and the titles.
        subject1State.setTitleType(appData.titleTypes.get(0));
        subject1State.setDoneQuestions(appData.subject1Done);
        subject1State.setWrongQuestions(appData.subject1RedTests);
        subject1State.setCorrectQuestions(appData.subject1GreenTests);
        subject1State.setCollectedQuestions(appData.subject1Collected);
        subject1State.setHistoryResults(appData.subject1History);

        PagerState subject4State = new PagerState();
        subject4State.setSubjectType(AppData.SUBJECT_TYPE4);
        subject4State.setAllQuestions(appData.subject4Tests);
        subject4State.setTitleType(appData.titleTypes.get(1));
        subject4State.setDoneQuestions(appData.subject4Done);
        subject4State.setWrongQuestions(appData.subject4RedTests);
        subject4State.setCorrectQuestions(appData.subject4GreenTests);
        subject4State.setCollectedQuestions(appData.subject4Collected);
        subject4State.setHistoryResults(appData.subject4History);

        // The order added sets the ViewPager positions: 0 is subject 1 and 1 is subject 4,
        // matching the titles added below.
        contentFragments.add(ContentFragment.newInstance(subject1State));
        contentFragments.add(ContentFragment.newInstance(subject4State));

        // The child fragment manager makes the pages children of this fragment. onHiddenChanged's
        // getFragments loop and ContentFragment's getParentFragment calls both depend on that.
        viewPager.setAdapter(new MyFragmentAdapter(getChildFragmentManager(), contentFragments));
        List<String> titles = new ArrayList<>();
        titles.add("科目一");
        titles.add("科目四");

        MagicIndicator magicIndicator = (MagicIndicator) rootView.findViewById(R.id.magic_indicator);
        magicIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        CommonNavigator commonNavigator = new CommonNavigator(activity);
        commonNavigator.setScrollPivotX(0.65f);
        // Adjust mode spreads the two titles across the full width instead of letting the strip
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator
                .setAdapter(new CommonNavigatorAdapter() {
                                @Override
                                public int getCount() {
                                    return titles == null ? 0 : titles.size();
                                }

                                @Override
                                public IPagerTitleView getTitleView(Context context, final int index) {
                                    // Clicking a title moves the pager to the page at the same
                                    // index as the title.
                                    ColorTransitionTitleView colorTransitionTitleView = new ColorTransitionTitleView(context);
                                    colorTransitionTitleView.setText(titles.get(index));
                                    colorTransitionTitleView.setNormalColor(Driving.this.getResources().getColor(R.color.color_7c7c7c));
                                    colorTransitionTitleView.setSelectedColor(Driving.this.getResources().getColor(R.color.colorPrimaryDark));
                                    colorTransitionTitleView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            viewPager.setCurrentItem(index);
                                        }
                                    });
                                    return colorTransitionTitleView;
                                }

                                @Override
                                public IPagerIndicator getIndicator(Context context) {
                                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                                    // MODE_EXACTLY draws the line at the fixed 40dp width set
                                    // below rather than at the title's width. dip2px converts dp
                                    // to pixels for the device.
                                    indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                                    indicator.setLineHeight(UIUtil.dip2px(context, 3.0D));
                                    indicator.setLineWidth(UIUtil.dip2px(context, 40.0D));
                                    indicator.setRoundRadius(UIUtil.dip2px(context, 3.0D));
                                    indicator.setStartInterpolator(new AccelerateInterpolator());
                                    indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                                    indicator.setColors(Driving.this.getResources().getColor(R.color.colorPrimaryDark));
                                    return indicator;
                                }
                            }
                );
        magicIndicator.setNavigator(commonNavigator);
        // bind forwards the ViewPager's scroll and selection events to the indicator, so the line
        // and titles follow swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);

        return rootView;
    }

    /**
     * Returns the prebuilt fragments by position. FragmentPagerAdapter calls getItem only when it
     * has no fragment for that position yet, so these list instances are the ones that get added.
     */
    public class MyFragmentAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();

        public MyFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
