// Stand-in for SmartRefreshLayout 1.x (not served for the support library): the handle a footer gets at start.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}
