package com.renribex;

import com.renribex.world.OrcTruceData;

import launcher.Launcher;

import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Truces start on day rollovers at random; the tests jump days freely, so before each test the
 * next truce is put past every day a test reaches (a test that needs a truce starts one itself).
 */
public class NoTruceExtension implements BeforeEachCallback {
    @Override
    public void beforeEach(ExtensionContext context) throws Exception {
        Launcher l = Launcher.get();
        ServerLevel level = l.server.overworld();
        OrcTruceData.get(level).endTruceForTesting(1_000_000L, level.getRandom(), l.server);
    }
}
