/*
 * Inflates a layout with a banner ad and loads one ad request into it. The goto button gets a
 * click listener with an empty body, so tapping it does nothing in this fragment.
 */
package com.ai.down.downloaderfb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ai.down.downloaderfb.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class GotoFacebookFragment extends BaseFragment {

    private View mView;
    private AdView mAdView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_goto_facebook, container, false);
        init();
        return mView;
    }

    private void init() {

        mAdView = mView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        mView.findViewById(R.id.action_goto_facebook).setOnClickListener(v->{
        });
    }
}
