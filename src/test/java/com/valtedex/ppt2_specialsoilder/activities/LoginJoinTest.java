package com.valtedex.ppt2_specialsoilder.activities;

import static com.valtedex.ppt2_specialsoilder.TestSupport.idleUntil;
import static com.valtedex.ppt2_specialsoilder.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.valtedex.ppt2_specialsoilder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginJoinTest {

    @Test
    public void launcherOpensTheLoginScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(IntroActivity.class.getName(), info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.login_btn));
        assertEquals("", ((EditText) activity.findViewById(R.id.login_id)).getText().toString());
    }
}
