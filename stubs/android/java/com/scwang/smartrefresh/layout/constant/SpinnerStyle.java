// Stand-in for SmartRefreshLayout 1.x (not served for the support library): how a footer moves (it translates with the content).
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
