package com.solnevik.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solnevik.core.utils.UiUtil;

/**
 * Once its view exists, a screen finds its views (initVariable), fills them (initView) and
 * listens to them (initListener).
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initVariable();
        initView();
        initListener();
    }

    protected abstract void initVariable();

    protected abstract void initView();

    protected abstract void initListener();

    @Override
    public void onClick(View v) {
        UiUtil.onClick(getActivity(), v);
    }
}
