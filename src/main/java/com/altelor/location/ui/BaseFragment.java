/*
 * Fragment base that keeps its host activity as set by setBaseActivity, not taken from
 * getActivity().
 */
package com.altelor.location.ui;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    protected AbsListViewBaseActivity mBaseActivity;

    public void setBaseActivity(AbsListViewBaseActivity activity) {
        mBaseActivity = activity;
    }
}
