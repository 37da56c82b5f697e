/*
 * Shows the payment success screen. Its finish button finds the PayInfo fragment among the child
 * fragments, takes the fragment before it, and starts that one for a result with request code 2.
 * If there is no previous fragment nothing happens, and any exception during the lookup or start
 * is only printed.
 */
package jjjk.driving.test.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jjjk.driving.test.BaseFragment;
import jjjk.driving.test.R;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportHelper;

public class PaySucceed extends BaseFragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pay_succeed, container, false);
        rootView.findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ISupportFragment previous = SupportHelper.getPreFragment(findChildFragment(PayInfo.class));
                    if (previous != null)
                        startForResult(previous, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return rootView;
    }

}
