// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The player's own menu; only its 2x2 crafting grid is kept here. */
public class InventoryMenu extends AbstractContainerMenu {
    private final CraftingContainer craftSlots = new CraftingContainer() {
        private final NonNullList<ItemStack> items = NonNullList.withSize(4, ItemStack.EMPTY);

        @Override
        public int getContainerSize() { return items.size(); }

        @Override
        public ItemStack getItem(int slot) { return items.get(slot); }

        @Override
        public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }
    };

    public InventoryMenu(Inventory inventory) {
        super(null, 0);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player player) { return true; }

    public CraftingContainer getCraftSlots() { return craftSlots; }
}
