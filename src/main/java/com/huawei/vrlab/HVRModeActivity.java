/*
 * Shows a full-screen page that keeps the screen on and asks the user to connect the phone to a VR
 * device, in Chinese or English depending on the device language. onCreate reads the
 * EXIT_SHOW_TOAST extra, sets window flags and the layout, then layoutInit wires the back button
 * and the message text. onKeyDown uses the stored language flag and the last toast time to require
 * a second back press within two seconds before finishing.
 */
package com.huawei.vrlab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
    /**
     * Time of the last exit toast. Starting at 0 makes the first back press always show the toast.
     */
    private long mExitTime = 0;
    private boolean isSystemChinese = false;
    private final String mVRGlassText_zh = "若要运行该应用，请将手机连接至华为VR";
    private final String mVRGlassText_en = "To open this application, please connect your cell phone to Huawei VR ";
    private final String mExitText_zh = "再按一次退出程序";
    private final String mExitText_en = "Press again to exit the program";
    /**
     * Defaults to true and becomes false only when the launching intent sets the extra to false.
     */
    private boolean mExitShowToast = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            this.mExitShowToast = intent.getBooleanExtra(EXIT_SHOW_TOAST_FLAG, true);
        }
        // requestWindowFeature must be called before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.hvrmode);
        layoutInit();
    }

    private void layoutInit() {
        // Any language code containing "zh" counts here, so Traditional Chinese locales also get
        // the Chinese text. This differs from the zh_CN check used in HVRPlugin.
        this.isSystemChinese = Locale.getDefault().getLanguage().contains("zh");
        this.mKeyBackButton = (ImageButton) findViewById(R.id.imagebutton_keyback);
        if (this.mKeyBackButton != null) {
            this.mKeyBackButton.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mKeyBackButton.setBackgroundResource(R.drawable.ic_back_pressed);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        mKeyBackButton.setBackgroundResource(R.drawable.ic_back);
                    }
                    // Returning false leaves the touch unconsumed, so the click listener still
                    // fires after ACTION_UP.
                    return false;
                }
            });
            this.mKeyBackButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
        }
        this.mVRGlassTextView = (TextView) findViewById(R.id.textView_vrglass);
        if (this.mVRGlassTextView != null) {
            if (this.isSystemChinese) {
                this.mVRGlassTextView.setText(this.mVRGlassText_zh);
            } else {
                this.mVRGlassTextView.setText(this.mVRGlassText_en);
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.mExitShowToast) {
                // Trace: a press at time t shows the toast and sets mExitTime to t. Another press
                // at t+1500 finishes the activity, while one at t+2500 shows the toast again and
                // resets the timer.
                if (System.currentTimeMillis() - this.mExitTime > 2000) {
                    if (this.isSystemChinese) {
                        Toast.makeText(getApplicationContext(), this.mExitText_zh, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), this.mExitText_en, Toast.LENGTH_SHORT).show();
                    }
                    this.mExitTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
        // Returns false for every key, including a back press it has already handled.
        return false;
    }
}
