/*
 * Drives the Exoskeleton Mod Bench screen: the server applies module installs and drone upgrades
 * to the exoskeleton in the player's chest slot, paying for them from the player's inventory. Each
 * button id encodes either a part and module index or a drone-upgrade index. clickMenuButton
 * checks in a fixed order: worn exoskeleton, valid indices, ownership, materials, then energy on a
 * trial copy. Materials are taken only after every check passes. Two data slots carry the selected
 * UI part and the total installed module count to the client.
 */
package com.renribex.menu;

import com.renribex.ModMenuTypes;
import com.renribex.block.ExoskeletonModBenchBlockEntity;
import com.renribex.item.exoskeleton.ExoskeletonDroneUpgrades;
import com.renribex.item.exoskeleton.ExoskeletonModules;
import com.renribex.item.exoskeleton.OrcExoskeletonItem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Menu của Exoskeleton Mod Bench.
 * Đơn giản hoá: dùng dataSlots để sync installed count — KHÔNG dùng SimpleContainer slots.
 */
public class ExoskeletonModBenchMenu extends AbstractContainerMenu {

    /**
     * Null when built through the two-argument constructor; several methods branch on this.
     */
    private final ExoskeletonModBenchBlockEntity bench;
    private final ContainerLevelAccess access;
    private final Player player;

    /**
     * Written only on the server by setUiPart; the client reads the synced value through
     * getUiPart.
     */
    private final DataSlot uiPartSlot = DataSlot.standalone();
    /**
     * Sum of installedCount across every Part of the worn exoskeleton, or 0 when none is worn.
     */
    private final DataSlot totalInstalledSlot = DataSlot.standalone();

    /**
     * Constructor without a bench, so the menu never closes for distance.
     */
    public ExoskeletonModBenchMenu(int id, Inventory playerInventory) {
        this(id, playerInventory, null);
    }

    public ExoskeletonModBenchMenu(int id, Inventory playerInventory, ExoskeletonModBenchBlockEntity bench) {
        super(ModMenuTypes.EXO_MOD_BENCH.get(), id);
        this.player = playerInventory.player;
        this.bench = bench;
        this.access = bench != null
            ? ContainerLevelAccess.create(bench.getLevel(), bench.getBlockPos())
            : ContainerLevelAccess.NULL;

        // Registration order fixes the data slot indices, so both sides must add them in the same
        // order.
        addDataSlot(uiPartSlot);
        addDataSlot(totalInstalledSlot);
        // Filled at construction so the count is correct before any install happens.
        syncInstalledCount();
    }

    public ItemStack getWornExoskeleton() {
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        // Any other chest item, including an empty slot, yields EMPTY, and callers treat that as
        // no exoskeleton worn.
        if (chest.getItem() instanceof OrcExoskeletonItem) return chest;
        return ItemStack.EMPTY;
    }

    public int getUiPart() { return uiPartSlot.get(); }
    /**
     * On the client the call does nothing, so the part changes only after the server sets it and
     * the data slot syncs back.
     */
    public void setUiPart(int part) { if (!player.level().isClientSide) uiPartSlot.set(part); }
    public int getTotalInstalled() { return totalInstalledSlot.get(); }

    private void syncInstalledCount() {
        ItemStack exo = getWornExoskeleton();
        if (exo.isEmpty()) {
            totalInstalledSlot.set(0);
        } else {
            int total = 0;
            // Example: with 2 modules on one part and 1 on another, the slot is set to 3.
            for (ExoskeletonModules.Part p : ExoskeletonModules.Part.values()) {
                total += ExoskeletonModules.installedCount(exo, p);
            }
            totalInstalledSlot.set(total);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The bench has no item slots, so shift-clicking never moves anything.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // With no bench the menu stays open regardless of where the player is.
        if (bench == null) return true;
        // Compares the squared distance to the block centre with 64, so the player must stay
        // within 8 blocks.
        return player.distanceToSqr(bench.getBlockPos().getX() + 0.5,
                                      bench.getBlockPos().getY() + 0.5,
                                      bench.getBlockPos().getZ() + 0.5) < 64;
    }

    // ===== BUTTON ACTIONS =====

    public boolean clickMenuButton(Player player, int buttonId) {
        // SERVER-SIDE only: modify EXO + check inventory
        if (player.level().isClientSide) return false;

        // Checked before the part decoding, because 99000 and above would otherwise read as part
        // ordinal 99 or more; for example, 99003 selects drone upgrade 3.
        if (buttonId >= 99000) {
            return handleDroneUpgrade(player, buttonId - 99000);
        }

        // Button id is part ordinal × 1000 + module index; for example, 2005 gives part 2 and
        // module 5.
        int partOrdinal = buttonId / 1000;
        int moduleIndex = buttonId % 1000;

        if (partOrdinal < 0 || partOrdinal >= ExoskeletonModules.Part.values().length) return false;
        ExoskeletonModules.Part part = ExoskeletonModules.Part.values()[partOrdinal];

        ItemStack exo = getWornExoskeleton();
        if (exo.isEmpty()) {
            player.sendSystemMessage(Component.translatable("message.renribex.exo.need_exo").withStyle(ChatFormatting.RED));
            return false;
        }

        List<ExoskeletonModules.Module> pool = ExoskeletonModules.byPart(part);
        // The index points into the byPart list, so the screen must build its buttons in the same
        // list order.
        if (moduleIndex < 0 || moduleIndex >= pool.size()) return false;
        ExoskeletonModules.Module mod = pool.get(moduleIndex);

        // Already installed?
        if (ExoskeletonModules.hasModule(exo, part, mod)) {
            player.sendSystemMessage(Component.translatable("message.renribex.exo.mod_installed", mod.name()).withStyle(ChatFormatting.YELLOW));
            return false;
        }

        // Check materials — 1 lần duy nhất
        if (!hasEnough(player, mod.costItem(), mod.costCount())) {
            // Reports the shortfall; for example, a cost of 8 with 3 held sends 5.
            int held = countItem(player.getInventory(), mod.costItem());
            player.sendSystemMessage(Component.translatable("message.renribex.exo.not_enough_mat", mod.costCount() - held, mod.costItem().getDescription().getString()).withStyle(ChatFormatting.RED));
            return false;
        }
        // The second cost is optional and checked only when an item is set.
        if (mod.costItem2() != null && !hasEnough(player, mod.costItem2(), mod.costCount2())) {
            int held2 = countItem(player.getInventory(), mod.costItem2());
            player.sendSystemMessage(Component.translatable("message.renribex.exo.not_enough_mat", mod.costCount2() - held2, mod.costItem2().getDescription().getString()).withStyle(ChatFormatting.RED));
            return false;
        }

        // Exclusive category check (Armor / Reactor / Power — chỉ cho cài 1)
        boolean exclusive = mod.category() == ExoskeletonModules.Category.ARMOR
            || mod.category() == ExoskeletonModules.Category.REACTOR
            || mod.category() == ExoskeletonModules.Category.POWER;

        // === VALIDATE FIRST: thử trên bản copy, chỉ commit nếu không âm năng lượng ===
        // Modules tiêu thụ năng lượng (energyConsume > 0) bị chặn lắp nếu tổng âm.
        boolean energyOk = true;
        // Only modules that consume energy get the trial install, so non-consuming modules always
        // pass this step.
        if (ExoskeletonModules.energyConsume(mod) > 0) {
            ItemStack test = exo.copy();
            if (exclusive) {
                ExoskeletonModules.addModuleExclusive(test, part, mod);
            } else {
                ExoskeletonModules.addModule(test, part, mod);
            }
            // Example: if the trial copy provides 10 and consumes 12, net is -2 and the install is
            // refused with no materials taken.
            int netRaw = ExoskeletonModules.getEnergyProvided(test)
                       - ExoskeletonModules.getEnergyConsumed(test);
            if (netRaw < 0) {
                energyOk = false;
            }
        }

        if (!energyOk) {
            player.sendSystemMessage(Component.translatable("message.renribex.exo.energy_negative", mod.name()).withStyle(ChatFormatting.RED));
            return false; // Hoàn nguyên: không add module
        }

        // Consume materials
        consume(player, mod.costItem(), mod.costCount());
        // Safe to call unconditionally, because consume returns at once for a null item or a count
        // of zero or less.
        consume(player, mod.costItem2(), mod.costCount2());

        // === COMMIT ===
        if (exclusive) ExoskeletonModules.addModuleExclusive(exo, part, mod);
        else ExoskeletonModules.addModule(exo, part, mod);

        // Re-set item slot so the change is synced to the client
        ItemStack updated = exo.copy();
        // The worn stack was changed in place above; a fresh copy goes back into the slot.
        player.setItemSlot(EquipmentSlot.CHEST, updated);

        // Sync UI
        syncInstalledCount();

        // Sent only after both costs are paid and the module is added.
        player.sendSystemMessage(Component.translatable("message.renribex.exo.installed_to", mod.name(), Component.translatable(part.nameKey).getString()).withStyle(ChatFormatting.GREEN));
        return true;
    }

    /**
     * Applies drone upgrade number upgradeIndex. It requires a worn exoskeleton, the chest drone
     * module that matches the upgrade's drone type, that the upgrade is not already owned, and
     * enough of its single cost item. Then it pays the cost, adds the upgrade and puts a copy of
     * the stack back in the chest slot.
     */
    private boolean handleDroneUpgrade(Player player, int upgradeIndex) {
        ItemStack exo = getWornExoskeleton();
        if (exo.isEmpty()) {
            player.sendSystemMessage(Component.translatable("message.renribex.exo.need_exo").withStyle(ChatFormatting.RED));
            return false;
        }

        ExoskeletonDroneUpgrades.Upgrade[] ups = ExoskeletonDroneUpgrades.Upgrade.values();
        if (upgradeIndex < 0 || upgradeIndex >= ups.length) return false;
        ExoskeletonDroneUpgrades.Upgrade up = ups[upgradeIndex];

        // Check corresponding drone module installed
        boolean moduleInstalled;
        // PHANTOM, SONAR and SHIELD each map to their own chest module; any other drone type needs
        // chest_dart.
        if (up.droneType == ExoskeletonDroneUpgrades.DroneType.PHANTOM) {
            moduleInstalled = ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.CHEST, ExoskeletonModules.byId("chest_phantom"));
        } else if (up.droneType == ExoskeletonDroneUpgrades.DroneType.SONAR) {
            moduleInstalled = ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.CHEST, ExoskeletonModules.byId("chest_dart_sonar"));
        } else if (up.droneType == ExoskeletonDroneUpgrades.DroneType.SHIELD) {
            moduleInstalled = ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.CHEST, ExoskeletonModules.byId("chest_shield"));
        } else {
            moduleInstalled = ExoskeletonModules.hasModule(exo, ExoskeletonModules.Part.CHEST, ExoskeletonModules.byId("chest_dart"));
        }
        if (!moduleInstalled) {
            player.sendSystemMessage(Component.translatable("gui.renribex.exo_mod_bench.upgrade_missing_drone"));
            return false;
        }

        if (ExoskeletonDroneUpgrades.hasUpgrade(exo, up)) {
            player.sendSystemMessage(Component.translatable("gui.renribex.exo_mod_bench.upgrade_owned", Component.translatable(up.nameKey).getString()));
            return false;
        }

        // Check material
        int need = up.costCount;
        int held = countItem(player.getInventory(), up.costItem);
        // Example: a cost of 4 with 1 held fails and reports 3 missing.
        if (held < need) {
            player.sendSystemMessage(Component.translatable("message.renribex.exo.not_enough_mat", need - held, up.costItem.getDescription().getString()).withStyle(ChatFormatting.RED));
            return false;
        }
        // Consume
        int remaining = need;
        // Takes from slots in index order until the cost is paid; the count check above means the
        // loop ends with nothing left to take.
        for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++) {
            ItemStack slot = player.getInventory().getItem(i);
            if (slot.isEmpty() || !slot.is(up.costItem)) continue;
            int take = Math.min(remaining, slot.getCount());
            slot.shrink(take);
            remaining -= take;
            if (slot.isEmpty()) player.getInventory().setItem(i, ItemStack.EMPTY);
        }

        // Add upgrade
        ExoskeletonDroneUpgrades.addUpgrade(exo, up);
        ItemStack updated = exo.copy();
        player.setItemSlot(EquipmentSlot.CHEST, updated);

        player.sendSystemMessage(Component.translatable("gui.renribex.exo_mod_bench.upgraded", Component.translatable(up.nameKey).getString()));
        return true;
    }

    /**
     * Sums the stack sizes of every slot holding the item; returns 0 for an empty container or
     * when none is found.
     */
    public static int countItem(Container container, Item item) {
        int count = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack s = container.getItem(i);
            if (!s.isEmpty() && s.is(item)) count += s.getCount();
        }
        return count;
    }

    private static boolean hasEnough(Player player, Item item, int count) {
        // A null item or a count of zero or less counts as always affordable, which is how
        // optional second costs pass.
        if (item == null || count <= 0) return true;
        return countItem(player.getInventory(), item) >= count;
    }

    /**
     * Removes count items, emptying earlier slots first. For example, taking 10 from stacks of 6
     * and 7 clears the first slot and leaves 3 in the second. Emptied slots are reset to
     * ItemStack.EMPTY.
     */
    private static void consume(Player player, Item item, int count) {
        if (item == null || count <= 0) return;
        int remaining = count;
        for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++) {
            ItemStack slot = player.getInventory().getItem(i);
            if (slot.isEmpty() || !slot.is(item)) continue;
            int take = Math.min(remaining, slot.getCount());
            slot.shrink(take);
            remaining -= take;
            if (slot.isEmpty()) player.getInventory().setItem(i, ItemStack.EMPTY);
        }
    }
}
