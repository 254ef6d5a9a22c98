// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import javax.annotation.Nullable;
import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** A player: inventory, abilities, food, cooldowns and the chat lines it was sent. */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    private boolean fallFlying;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    /** Every chat line sent to this player, in order (the launcher prints them). */
    public final List<Component> receivedMessages = new ArrayList<>();

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
        this.inventoryMenu = new InventoryMenu(inventory);
        this.containerMenu = inventoryMenu;
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0f);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.BLOCK_INTERACTION_RANGE)
                .add(Attributes.ENTITY_INTERACTION_RANGE);
    }

    public GameProfile getGameProfile() { return gameProfile; }

    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public FoodData getFoodData() { return foodData; }
    public ItemCooldowns getCooldowns() { return cooldowns; }

    /**
     * Reads the instabuild ability here, whereas in Minecraft Player leaves this to its
     * subclasses, which go by game mode.
     */
    public boolean isCreative() { return abilities.instabuild; }

    public void startFallFlying() { this.fallFlying = true; }

    /** Within the block interaction range (plus the margin) of the eyes. */
    public boolean canInteractWithBlock(BlockPos pos, double margin) {
        return withinReach(new AABB(pos), getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE) + margin);
    }

    /** The entity's box within the entity interaction range (plus the margin) of the eyes. */
    public boolean canInteractWithEntity(net.minecraft.world.entity.Entity entity, double margin) {
        return withinReach(entity.getBoundingBox(), getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE) + margin);
    }

    // From the eye point to the nearest point of the box.
    private boolean withinReach(AABB box, double reach) {
        double ey = getEyeY();
        double dx = Math.max(Math.max(box.minX - getX(), getX() - box.maxX), 0);
        double dy = Math.max(Math.max(box.minY - ey, ey - box.maxY), 0);
        double dz = Math.max(Math.max(box.minZ - getZ(), getZ() - box.maxZ), 0);
        return dx * dx + dy * dy + dz * dz < reach * reach;
    }

    /**
     * Minecraft's Player itself ignores system and client messages and leaves sending them to its
     * subclasses; this stub records them instead.
     */
    public void sendSystemMessage(Component message) { receivedMessages.add(message); }

    /** An action-bar line (overlay) or a chat line; both are kept. */
    public void displayClientMessage(Component message, boolean overlay) { receivedMessages.add(message); }

    public boolean addItem(ItemStack stack) { return inventory.add(stack); }

    /** Opens the provider's menu as this player's container menu. */
    /** Host: a right click on an entity: the event, then the held item's use on a living target. */
    public net.minecraft.world.InteractionResult interactOn(net.minecraft.world.entity.Entity target,
                                                            net.minecraft.world.InteractionHand hand) {
        // Unlike Minecraft, this never asks the target's own interact method first and makes no
        // spectator check before the item is used.
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract(this, hand, target))
                .isCanceled()) {
            return net.minecraft.world.InteractionResult.PASS;
        }
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && target instanceof LivingEntity living) {
            return stack.getItem().interactLivingEntity(stack, this, living, hand);
        }
        return net.minecraft.world.InteractionResult.PASS;
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        int id = containerMenu.containerId % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(id, inventory, this);
        if (menu == null) return OptionalInt.empty();
        this.containerMenu = menu;
        return OptionalInt.of(id);
    }

    @Override
    protected void eat(FoodProperties food) { foodData.eat(food.nutrition(), food.saturation()); }

    /** Throws the stack in front of the player. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        // The includeThrowerName flag is ignored and the throw has no random spread, while
        // Minecraft records the thrower when asked and scatters the motion slightly.
        item.setPickUpDelay(40);
        item.setDeltaMovement(getLookAngle().scale(0.3));
        level().addFreshEntity(item);
        return item;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET -> inventory.armor.get(0);
            case LEGS -> inventory.armor.get(1);
            case CHEST -> inventory.armor.get(2);
            case HEAD -> inventory.armor.get(3);
            case BODY -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET -> inventory.armor.set(0, stack);
            case LEGS -> inventory.armor.set(1, stack);
            case CHEST -> inventory.armor.set(2, stack);
            case HEAD -> inventory.armor.set(3, stack);
            case BODY -> { }
        }
    }

    @Override
    public Iterable<ItemStack> getArmorSlots() { return inventory.armor; }

    /** Each damageable armour piece loses max(1, damage / 4) durability. */
    @Override
    protected void hurtArmor(net.minecraft.world.damagesource.DamageSource source, float damage) {
        if (damage <= 0.0f) return;
        int wear = Math.max(1, (int) (damage / 4.0f));
        for (ItemStack stack : inventory.armor) {
            // Durability is raised directly, so a piece never breaks here and enchantments play no
            // part, unlike Minecraft's hurtAndBreak path.
            if (stack.isDamageableItem()) stack.setDamageValue(stack.getDamageValue() + wear);
        }
    }

    @Override
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
        if (fallFlying && onGround()) fallFlying = false;
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(this));
    }

    /** A dead player stays (the server respawns it); only the death time advances. */
    @Override
    protected void tickDeath() {
        deathTime++;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("SelectedItemSlot", inventory.selected);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.selected = tag.getInt("SelectedItemSlot");
    }
}
