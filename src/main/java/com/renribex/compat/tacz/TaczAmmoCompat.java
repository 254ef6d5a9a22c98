package com.renribex.compat.tacz;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * TaCZ 弹药层的【零硬依赖】反射桥。
 *
 * <p>只用 JVM 反射去摸 TaCZ 的 {@code com.tacz.guns.api.item.IGun}，编译期不 import TaCZ。
 * 没装 TaCZ 或 API 解析失败时 {@link #available()} 为 false，各入口静默降级。</p>
 *
 * <p>被反射的 {@code IGun} 方法：
 * <ul>
 *   <li>{@code getIGunOrNull(ItemStack)}            —— 拿 IGun</li>
 *   <li>{@code getCurrentAmmoCount(ItemStack)}      —— 当前弹量</li>
 *   <li>{@code setCurrentAmmoCount(ItemStack, int)} —— 直填弹量</li>
 *   <li>{@code getGunId(ItemStack)}                 —— 枪种</li>
 * </ul></p>
 */
public final class TaczAmmoCompat {

    public static final String MOD_ID = "tacz";

    private static final Logger LOGGER = LogUtils.getLogger();

    /** 首次取用才解析，结果缓存。 */
    private static volatile boolean probed = false;
    private static volatile boolean available = false;

    private static Method mGetGunOrNull;
    private static Method mGetCurrentAmmoCount;
    private static Method mSetCurrentAmmoCount;
    private static Method mGetGunId;

    private TaczAmmoCompat() { }

    /**
     * TaCZ 已加载且其 {@code IGun} API 可用（反射取到关键方法）。
     * 首次调用才解析，结果缓存。
     */
    public static boolean available() {
        // The unlocked check is a fast path. probe() checks again under the lock, so resolution
        // runs once.
        if (!probed) probe();
        return available;
    }

    /** 解析 `IGun` 关键方法。未加载 TaCZ 或取不到任何一个 → available=false，不影响其它路径。 */
    private static synchronized void probe() {
        if (probed) return;
        // probed is set only once resolution has finished, so a missing mod or a failed lookup is
        // never retried. Later calls just return false.
        if (!ModList.get().isLoaded(MOD_ID)) {
            probed = true;
            return;
        }
        try {
            Class<?> igun = Class.forName("com.tacz.guns.api.item.IGun");
            mGetGunOrNull = igun.getMethod("getIGunOrNull", ItemStack.class);
            mGetCurrentAmmoCount = igun.getMethod("getCurrentAmmoCount", ItemStack.class);
            mSetCurrentAmmoCount = igun.getMethod("setCurrentAmmoCount", ItemStack.class, int.class);
            mGetGunId = igun.getMethod("getGunId", ItemStack.class);
            // This is reached only after all four methods resolve, so a partial API leaves every
            // entry point degraded.
            available = true;
            LOGGER.info("[TaczCompat] TaCZ detected - ammo bridge ready (reflection, no compile-time dep)");
        } catch (Throwable t) {
            LOGGER.warn("[TaczCompat] TaCZ detected but its ammo API could not be resolved: {}",
                    t.toString());
            // available 保持 false：整条 TaCZ 弹药同步静默跳过。
        } finally {
            probed = true;
        }
    }

    /** `IGun.getIGunOrNull(stack)`；无 TaCZ / 非枪 → null（调用方视为「无枪」降级）。 */
    public static Object gunOf(ItemStack stack) {
        if (!available() || stack == null || stack.isEmpty()) return null;
        try {
            // getIGunOrNull is invoked statically, hence the null receiver.
            return mGetGunOrNull.invoke(null, stack);
        } catch (Throwable t) {
            return null;
        }
    }

    /** 当前弹量；-1 表「不可用」（无 TaCZ / 取不到）。 */
    public static int ammo(ItemStack stack) {
        try {
            // The result of gunOf is the receiver. When it is null, or the method was never
            // resolved, invoke throws and the catch yields -1.
            return (int) mGetCurrentAmmoCount.invoke(gunOf(stack), stack);
        } catch (Throwable t) {
            return -1;
        }
    }

    /** 按 stack 直填弹量。静默失败。 */
    public static void setAmmo(ItemStack stack, int count) {
        try {
            // The receiver rule is the same as in ammo(): with no gun the call throws and nothing
            // is written.
            mSetCurrentAmmoCount.invoke(gunOf(stack), stack, count);
        } catch (Throwable ignored) {
            // IGun 不可解（无 TaCZ 等）→ 静默降级
        }
    }

    /** 枪种 `ResourceLocation` 串；取不到返回 "?"。 */
    public static String gunKey(ItemStack stack) {
        try {
            Object id = mGetGunId.invoke(gunOf(stack), stack);
            // A ResourceLocation prints as "namespace:path". Any other result goes through
            // String.valueOf, so a null id becomes "null", not "?".
            return id instanceof ResourceLocation rl ? rl.toString() : String.valueOf(id);
        } catch (Throwable t) {
            return "?";
        }
    }

}
