/*
 * Adds no behaviour of its own; AbsActivity's onCreate builds the entry fragment from the launch
 * intent.
 */
package cn.m4399.ea.app;

import android.os.Bundle;

import cn.m4399.ea.support.app.AbsActivity;

public class HtmlActivity extends AbsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
