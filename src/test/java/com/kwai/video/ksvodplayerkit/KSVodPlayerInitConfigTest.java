/*
 * The VOD player kit's start-up: the cache and player libraries are loaded through the app's
 * loader, and the network stack is started afterwards.
 */
package com.kwai.video.ksvodplayerkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.kuaishou.aegon.Aegon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KSVodPlayerInitConfigTest {

    @Test
    public void initLoadsLibrariesThroughTheAppLoaderThenStartsNetwork() {
        final List<String> loaded = new ArrayList<>();
        KSVodPlayerInitConfig.setSoLoader(loaded::add);
        KSVodPlayerInitConfig.init(RuntimeEnvironment.getApplication());

        assertEquals(Arrays.asList("awesomecache", "kwaiplayer"), loaded);
        assertTrue(KSVodPlayerInitConfig.isSoLoadCompleted());
        assertNotNull(Aegon.getCronetEngine());
    }
}
