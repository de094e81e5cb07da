package com.renravia.gfruser.base;

import androidx.fragment.app.Fragment;

/**
 * 首页、订单、我的等页面的公共基类
 */
public class BaseFragment extends Fragment {
}
