package com.renribex.compat.curios;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;

/**
 * Curios 兼容的空实现(stub)。
 *
 * <ul>
 *   <li>{@link #init}:不注册任何东西(无操作)。</li>
 *   <li>{@link #findExoInCurios}:恒返回 {@link Optional#empty()}。</li>
 * </ul>
 */
public class CuriosCompat {

    /** no-op:不注册任何 Curios 事件。 */
    public static void init(IEventBus modEventBus) {
    }

    /**
     * stub:恒返回空,调用方拿到 empty 即视为没有 Curios 配件。
     */
    public static Optional<ItemStack> findExoInCurios(Player player) {
        // Always empty, so callers see no Curios item for any player.
        return Optional.empty();
    }
}
