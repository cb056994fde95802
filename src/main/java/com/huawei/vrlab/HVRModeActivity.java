package com.huawei.vrlab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class HVRModeActivity extends Activity {
    private static final String EXIT_SHOW_TOAST_FLAG = "EXIT_SHOW_TOAST";
    private ImageButton mKeyBackButton;
    private TextView mVRGlassTextView;
    private String TAG = "HVRModeActivity";
    private Thread mCheckModeThread = null;
    private boolean mThreadFlag = false;
    private long mExitTime = 0;
    private boolean isSystemChinese = false;
    private final String mVRGlassText_zh = "若要运行该应用，请将手机连接至华为VR";
    private final String mVRGlassText_en = "To open this application, please connect your cell phone to Huawei VR ";
    private final String mExitText_zh = "再按一次退出程序";
    private final String mExitText_en = "Press again to exit the program";
    private boolean mExitShowToast = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            this.mExitShowToast = intent.getBooleanExtra(EXIT_SHOW_TOAST_FLAG, true);
        }
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        getWindow().addFlags(128);
        setContentView(R.layout.hvrmode);
        layoutInit();
    }

    private void layoutInit() {
        boolean isChinese;
        if (Locale.getDefault().getLanguage().contains("zh")) {
            isChinese = true;
        } else {
            isChinese = false;
        }
        this.isSystemChinese = isChinese;
        this.mKeyBackButton = (ImageButton) findViewById(R.id.imagebutton_keyback);
        if (this.mKeyBackButton != null) {
            this.mKeyBackButton.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == 0) {
                        HVRModeActivity.this.mKeyBackButton.setBackgroundResource(R.drawable.ic_back_pressed);
                    } else if (event.getAction() == 1) {
                        HVRModeActivity.this.mKeyBackButton.setBackgroundResource(R.drawable.ic_back);
                    }
                    return false;
                }
            });
            this.mKeyBackButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    HVRModeActivity.this.finish();
                }
            });
        }
        this.mVRGlassTextView = (TextView) findViewById(R.id.textView_vrglass);
        if (this.mVRGlassTextView != null) {
            if (this.isSystemChinese) {
                this.mVRGlassTextView.setText("若要运行该应用，请将手机连接至华为VR");
            } else {
                this.mVRGlassTextView.setText("To open this application, please connect your cell phone to Huawei VR ");
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            if (this.mExitShowToast) {
                if (System.currentTimeMillis() - this.mExitTime > 2000) {
                    if (this.isSystemChinese) {
                        Toast.makeText(getApplicationContext(), "再按一次退出程序", 0).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Press again to exit the program", 0).show();
                    }
                    this.mExitTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
        return false;
    }
}
