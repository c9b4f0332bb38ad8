/*
 * The VOD player kit's start-up: the cache and player libraries are loaded through the app's
 * loader, and the network stack is started afterwards.
 */
package com.kwai.video.ksvodplayerkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.kuaishou.aegon.Aegon;
import com.kwai.video.player.KsMediaPlayerInitConfig;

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
        // The player library loads once a process; a room entered by an earlier test may have loaded it.
        boolean playerLoaded = KsMediaPlayerInitConfig.isSoLibInited();
        KSVodPlayerInitConfig.setSoLoader(loaded::add);
        KSVodPlayerInitConfig.init(RuntimeEnvironment.getApplication());

        assertEquals(playerLoaded ? Arrays.asList("awesomecache") : Arrays.asList("awesomecache", "kwaiplayer"), loaded);
        assertTrue(KsMediaPlayerInitConfig.isSoLibInited());
        assertTrue(KSVodPlayerInitConfig.isSoLoadCompleted());
        assertNotNull(Aegon.getCronetEngine());
    }
}
