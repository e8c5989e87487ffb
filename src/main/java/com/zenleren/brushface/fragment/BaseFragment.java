/*
 * Base for the app's fragments: it inflates the layout a subclass names through getLayoutId, then,
 * once the view exists, calls initView and initData in that order, and reports each resume and
 * pause to AnalyticsUtil.
 */
package com.zenleren.brushface.fragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenleren.brushface.util.AnalyticsUtil;

public abstract class BaseFragment extends Fragment {


  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(getLayoutId(), container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // initView runs first because subclasses bind their views there and initData then uses them,
    // for example to attach adapters.
    initView(view);
    initData();
  }


  public abstract void initView(View view);

  public abstract void initData();

  /**
   * 获取布局ID
   *
   * @return int
   */
  @LayoutRes
  abstract public int getLayoutId();


  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();
    AnalyticsUtil.onResume(getContext());
  }

  @Override
  public void onPause() {
    super.onPause();
    AnalyticsUtil.onPause(getContext());
  }
}
