// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** Which screen opens for which menu type. */
public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory playerInventory, Component title);
    }

    public static void register(MenuType<?> type, ScreenConstructor<?, ?> constructor) {
        SCREENS.put(type, constructor);
    }

    /**
     * What the client does when the server opens a menu: the screen registered for the menu's type is
     * shown over that menu (the integrated client shares the server's menu object).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean open(MenuType<?> type, AbstractContainerMenu menu, Component title) {
        Minecraft mc = Minecraft.getInstance();
        ScreenConstructor constructor = SCREENS.get(type);
        if (constructor == null || mc.player == null) return false;
        mc.setScreen((Screen) constructor.create(menu, mc.player.getInventory(), title));
        return true;
    }
}
