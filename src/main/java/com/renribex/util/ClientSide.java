package com.renribex.util;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Utility: run a lambda ONLY on the physical client — on a dedicated server the body is never
 * executed.
 *
 * <p><b>Usage:</b></p>
 * <pre>
 * {@code
 * if (level.isClientSide()) {
 *     ClientSide.run(() ->
 *         Minecraft.getInstance().getSoundManager().play(...));
 * }
 * }
 * </pre>
 */
public final class ClientSide {
    private ClientSide() {}

    /** Run {@code r} only on the physical client. No-op on a dedicated server. */
    public static void run(Runnable r) {
        if (FMLEnvironment.dist == Dist.CLIENT) r.run();
    }
}
