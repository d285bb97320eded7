/*
 * Shows a user agreement screen whose heading and body come from the title and content extras,
 * under a fixed toolbar title with a visible back button.
 */
package com.privitia.expresstrade.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.base.MobClickAgentActivity;

// 进入界面后，取加载的标题--title
// 取加载的内容-- content
public class ProtocolActivity extends MobClickAgentActivity {

    protected TextView tvActivityProtocolTitle, tvActivityProtocolContent;


    protected TextView tvToolbarTitle;

    protected ImageButton imgbtnToolbarLeft;


    // 取加载的标题--title
    protected String title;
    // 取加载的内容-- content
    protected String content;


    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_protocol);
        Bundle extras = getIntent().getExtras();
        // Without extras, both title and content stay null.
        if (extras != null) {
            title = extras.getString("title");
            content = extras.getString("content");
        }
    }

    @Override
    protected void findViews() {
        tvActivityProtocolTitle = (TextView) findViewById(R.id.tv_activity_protocol_title);
        tvActivityProtocolContent = (TextView) findViewById(R.id.tv_activity_protocol_content);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        imgbtnToolbarLeft = (ImageButton) findViewById(R.id.imgbtn_toolbar_left);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        tvToolbarTitle.setText("用户协议");
        imgbtnToolbarLeft.setVisibility(View.VISIBLE);
        // A null title or content leaves the layout's own text in that view instead of clearing
        // it.
        if (title != null) {
            tvActivityProtocolTitle.setText(title);
        }
        if (content != null) {
            tvActivityProtocolContent.setText(content);
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void fetchData() {
    }


    /**
     * Takes a View so it can serve as a click method. It only defers to onBackPressed.
     */
    public void goBack(View view) {
        onBackPressed();
    }

}
