package com.soldetra.soldetra.ui;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.soldetra.soldetra.sharefiles.httpserver.FileTransferService;
import com.soldetra.soldetra.sharefiles.httpserver.HttpServerService;
import com.soldetra.soldetra.sharefiles.service.U9SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Robolectric hands a bound service's binder over only when told which service answers. */
    private static <T extends Service> void serve(Class<T> serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, serviceClass);
        T service = Robolectric.buildService(serviceClass, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, serviceClass), service.onBind(intent));
    }

    @Test
    public void mainScreenComesUp() {
        serve(HttpServerService.class);
        serve(FileTransferService.class);
        serve(U9SyncService.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.viewPager);
        assertTrue(activity.viewPager.isShown());
    }
}
