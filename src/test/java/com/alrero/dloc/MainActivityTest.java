package com.alrero.dloc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartsTheRegisterScreenWithLogInHidden() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.alrero.dloc");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSubmit).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnReport).getVisibility());
        for (int id : new int[]{R.id.edit_domain, R.id.edit_userName, R.id.edit_password, R.id.txtCurrentTime, R.id.txtFooter, R.id.networkImageView})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
    }
}
