package com.huawei.vrlab;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HVRModeActivityTest {
    @Test
    public void opensAndShowsEnglishText() {
        HVRModeActivity activity = Robolectric.setupActivity(HVRModeActivity.class);
        TextView text = activity.findViewById(R.id.textView_vrglass);
        assertEquals("To open this application, please connect your cell phone to Huawei VR ",
                text.getText().toString());
    }
}
