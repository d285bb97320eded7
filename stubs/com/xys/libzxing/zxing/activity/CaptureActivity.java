/*
 * Replaces the camera scan with a text field; confirming returns whatever was typed, even empty,
 * as the result.
 */
package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the libzxing camera scanner: the scanned text is typed in, and "确定" returns it
 * with RESULT_OK as the String extra "result".
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText etResult = new EditText(this);
        etResult.setHint("扫描内容");
        Button btnConfirm = new Button(this);
        btnConfirm.setText("确定");
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("result", etResult.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        layout.addView(etResult);
        layout.addView(btnConfirm);
        setContentView(layout);
    }
}
