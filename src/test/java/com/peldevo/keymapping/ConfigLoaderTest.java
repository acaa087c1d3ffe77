/*
 * Checks ConfigLoader.loadConfig on files under use/cfg. From the first file only two lines become
 * TouchPoint entries, and its settings lines set sensitivity, axis scale and arrow keys. A file
 * with a non-number where a number is expected, or no file at all, makes it return false, leave no
 * entries and keep sensitivity at 0.
 */
package com.peldevo.keymapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.motionelf.AppTest;
import com.game.motionelf.TouchPoint;

import org.junit.Test;

public class ConfigLoaderTest extends AppTest {

    @Test
    public void keepsValidEntriesSkipsOthersAndStopsAtABadNumber() throws Exception {
        ConfigLoader loader = new ConfigLoader(app);
        write("use/cfg/g.cfg", "3,0.5,0.25,1,2\n56,0.5,0.5,1,0\n2,0.5,0.5,33,0\n1,2,3,4,5,6,7\n9,9\n255,9\n"
                + "253,3,20\n20,0.1,0.1,1,0\n\n4,0.5,0.5,1,0\n");
        assertTrue(loader.loadConfig("g"));
        assertEquals(2, loader.entries.size());
        TouchPoint key = (TouchPoint) loader.entries.get(0);
        assertEquals(3, key.keyCode);
        assertEquals(1, key.type);
        assertEquals(2, key.variant);
        assertEquals((int) (0.5f * KeyMappingConfig.referenceWidth), key.x);
        assertEquals((int) (0.25f * KeyMappingConfig.screenHeight), key.y);
        assertEquals(0, KeyMappingConfig.sensitivityLevel);
        assertEquals(16, KeyMappingConfig.axisScales[0]);
        assertTrue(KeyMappingConfig.arrowKeysActive);

        write("use/cfg/bad.cfg", "255,2\n1,x,0.5,1,0\n");
        assertFalse(loader.loadConfig("bad"));
        assertFalse(loader.loadConfig("missing"));
        assertEquals(0, loader.entries.size());
        assertEquals(0, KeyMappingConfig.sensitivityLevel);
    }
}
