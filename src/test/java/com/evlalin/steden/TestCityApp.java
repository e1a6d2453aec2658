package com.evlalin.steden;

import android.provider.Settings;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;

/**
 * The host's part on the JVM, which a device does not need: every test starts as a new process would
 * (CityApp's statics cleared), the device has an id, and Fresco runs without its native code.
 */
public class TestCityApp extends CityApp {

    @Override
    public void onCreate() {
        // Cleared before super.onCreate so each test builds these anew; renaming one of these
        // fields in CityApp makes this throw.
        for (String name : new String[]{"daoSession", "config", "radioPlayer", "radioStream"}) {
            try {
                Field field = CityApp.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // A fixed device id, the same in every test.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "test-device-1");
        // Test mode and disabled native code let Fresco start on the JVM.
        SoLoader.setInTestMode();
        // Fresco stays initialized between tests in one JVM, so it is shut down before
        // initializing again.
        if (Fresco.hasBeenInitialized()) {
            Fresco.shutDown();
        }
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
        super.onCreate();
    }
}
