// Stand-in for the TitleBar library's (com.hjq.bar, no served artifact) click listener: the members this project calls.
package com.hjq.bar;

import android.view.View;

public interface OnTitleBarListener {
    void onLeftClick(View v);

    void onTitleClick(View v);

    void onRightClick(View v);
}
