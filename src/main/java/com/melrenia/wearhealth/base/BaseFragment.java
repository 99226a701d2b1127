package com.melrenia.wearhealth.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Parent of the app's fragments. A subclass builds its view in initView (storing it in view) and
 * fills it in initData; context is the host activity, set before either runs.
 */
public abstract class BaseFragment extends Fragment {

    public View view;
    public Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        view = initView();
        initData();
        return view;
    }

    /**
     * Inflates the fragment's layout, looks up its views and returns the root.
     */
    public abstract View initView();

    /**
     * Loads the data shown in the views made by initView.
     */
    public abstract void initData();
}
