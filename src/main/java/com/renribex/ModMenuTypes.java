/*
 * Registers two menu types whose factories build the bench and trade menus from only a container
 * id and the player inventory.
 */
package com.renribex;

import com.renribex.menu.ExoskeletonModBenchMenu;
import com.renribex.menu.OrcTradeMenu;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(BuiltInRegistries.MENU, RenriBexMod.MODID);

    /**
     * The client uses this factory to rebuild the menu when the server opens it, so nothing beyond
     * the id and inventory reaches the client through it. DEFAULT_FLAGS keeps the type enabled
     * without any experimental feature flag.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ExoskeletonModBenchMenu>> EXO_MOD_BENCH =
            MENUS.register("exo_mod_bench",
                    () -> new MenuType<>(
                            (id, inv) -> new ExoskeletonModBenchMenu(id, inv),
                            FeatureFlags.DEFAULT_FLAGS
                    )
            );

    public static final DeferredHolder<MenuType<?>, MenuType<OrcTradeMenu>> ORC_TRADE =
            MENUS.register("orc_trade",
                    () -> new MenuType<>(
                            (id, inv) -> new OrcTradeMenu(id, inv),
                            FeatureFlags.DEFAULT_FLAGS
                    )
            );
}
