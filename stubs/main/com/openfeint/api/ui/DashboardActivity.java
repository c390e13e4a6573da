// Stand-in for the OpenFeint SDK's dashboard screen: shows which page was asked for until Back.
package com.openfeint.api.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class DashboardActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("OpenFeint " + getIntent().getStringExtra("page"));
        setContentView(text);
    }
}
