/*
 * Gives every subclass the host activity, cast to BaseActivity, and a PreferencesManager instance
 * once the fragment attaches, so both fields are null before onAttach runs.
 */
package com.ai.down.downloaderfb.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.ai.down.downloaderfb.activities.BaseActivity;
import com.ai.down.downloaderfb.managers.PreferencesManager;

public class BaseFragment extends Fragment {
    protected BaseActivity mActivity;
    public PreferencesManager mPreferencesManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseActivity) context;
        mPreferencesManager = PreferencesManager.getInstance(mActivity);
    }

}
