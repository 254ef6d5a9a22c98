/*
 * Defines a chest-slot armor item whose attribute modifiers are computed from the modules stored
 * on each stack, along with its tooltip and an invisible client armor model. buildModifiers and
 * buildAllModifiers both fill an ItemAttributeModifiers builder with three fixed base modifiers,
 * then call applyPartModifiers once per part. applyPartModifiers reads that part's module ids
 * through ExoskeletonModules and turns each known id into modifiers, tagging them with a slot
 * group from grp. getDefaultAttributeModifiers goes through buildModifiers with CHEST, so on that
 * path every module modifier is tagged CHEST. The tooltip reads the same module lists, and
 * initializeClient supplies a lazily built model with every part hidden.
 */
package com.renribex.item.exoskeleton;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.common.NeoForgeMod;

/**
 * Orc Exoskeleton — a curio-worn armor item.
 *
 * Base stats (given on CHEST slot):
 *   Armor +3.5, Toughness +4, KnockbackResist +0.3, fully invisible (all parts hidden).
 *
 * Each body part can hold installable modules.  Module effects are registered as
 * AttributeModifiers under the corresponding EquipmentSlotGroup so they only apply
 * when the exoskeleton is equipped.
 */
public class OrcExoskeletonItem extends ArmorItem {

    // ── Base modifier ids ──
    private static final ResourceLocation ARMOR_UUID     = ResourceLocation.fromNamespaceAndPath("renribex", "exo_base_armor");
    /**
     * Fixed ids for the three base modifiers, shared by buildModifiers and buildAllModifiers, so
     * both methods emit base modifiers with identical ids and values.
     */
    private static final ResourceLocation TOUGHNESS_UUID = ResourceLocation.fromNamespaceAndPath("renribex", "exo_base_toughness");
    private static final ResourceLocation KB_UUID        = ResourceLocation.fromNamespaceAndPath("renribex", "exo_base_kb");
    // ── Constructor ───────────────────────────────────────────────────────────

    public OrcExoskeletonItem() {
        // CHESTPLATE ties the item to the chest equipment slot; the stack size is 1, and the stack
        // can take 64 points of damage before breaking.
        super(
            ExoskeletonMaterial.INSTANCE,
            ArmorItem.Type.CHESTPLATE,
            new Properties()
                .rarity(Rarity.RARE)
                .stacksTo(1)
                .durability(64)
        );
    }

    // ── Attribute modifier builders ───────────────────────────────────────────

    /**
     * Builds attribute modifiers for the given exoskeleton ItemStack.
     * Base stats are only added for the CHEST slot.
     * Module effects are added for every slot.
     */
    public static ItemAttributeModifiers buildModifiers(ItemStack stack, EquipmentSlot slot) {
        // For any slot other than CHEST the result holds only module modifiers, under the group
        // of the slot passed in.
        ItemAttributeModifiers.Builder b = ItemAttributeModifiers.builder();

        // Base stats — CHEST only (avoid triple-counting across slots)
        if (slot == EquipmentSlot.CHEST) {
            // Base armor, toughness and knockback resistance are flat ADD_VALUE amounts tagged
            // CHEST. A call with HEAD, LEGS or FEET skips them, so when results are summed over
            // several slots the base is counted once.
            b.add(Attributes.ARMOR,
                new AttributeModifier(ARMOR_UUID,
                    3.5, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.CHEST);
            b.add(Attributes.ARMOR_TOUGHNESS,
                new AttributeModifier(TOUGHNESS_UUID,
                    4.0, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.CHEST);
            b.add(Attributes.KNOCKBACK_RESISTANCE,
                new AttributeModifier(KB_UUID,
                    0.3, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.CHEST);
        }

        // Module effects — applied regardless of which slot the item sits in
        applyPartModifiers(b, stack, ExoskeletonModules.Part.HEAD,  slot);
        // part selects which stored module list is read, while slot only sets the group tag, so
        // all four parts land under grp(slot); on the default-modifier path that group is CHEST.
        applyPartModifiers(b, stack, ExoskeletonModules.Part.CHEST, slot);
        applyPartModifiers(b, stack, ExoskeletonModules.Part.LEGS,  slot);
        applyPartModifiers(b, stack, ExoskeletonModules.Part.FEET,  slot);

        // Modules with unknown ids, or with no case in applyPartModifiers, contribute nothing. A
        // stack with no modules therefore yields only the base entries for CHEST and an empty
        // result for any other slot.
        return b.build();
    }

    /**
     * Builds all attribute modifiers: base stats unconditionally plus every module effect.
     */
    public static ItemAttributeModifiers buildAllModifiers(ItemStack stack) {
        // Unlike buildModifiers, the base stats are added without a slot check. Each part's
        // modules are tagged with the group of the matching slot, so head modules go under HEAD,
        // leg modules under LEGS, and so on.
        ItemAttributeModifiers.Builder b = ItemAttributeModifiers.builder();

        // Base stats
        b.add(Attributes.ARMOR,
            new AttributeModifier(ARMOR_UUID, 3.5, AttributeModifier.Operation.ADD_VALUE),
            EquipmentSlotGroup.CHEST);
        b.add(Attributes.ARMOR_TOUGHNESS,
            new AttributeModifier(TOUGHNESS_UUID, 4.0, AttributeModifier.Operation.ADD_VALUE),
            EquipmentSlotGroup.CHEST);
        b.add(Attributes.KNOCKBACK_RESISTANCE,
            new AttributeModifier(KB_UUID, 0.3, AttributeModifier.Operation.ADD_VALUE),
            EquipmentSlotGroup.CHEST);

        applyPartModifiers(b, stack, ExoskeletonModules.Part.HEAD,  EquipmentSlot.HEAD);
        applyPartModifiers(b, stack, ExoskeletonModules.Part.CHEST, EquipmentSlot.CHEST);
        applyPartModifiers(b, stack, ExoskeletonModules.Part.LEGS,  EquipmentSlot.LEGS);
        applyPartModifiers(b, stack, ExoskeletonModules.Part.FEET,  EquipmentSlot.FEET);

        return b.build();
    }

    /**
     * Maps the four armor slots to their same-named groups; any other slot, such as a hand or body
     * slot, falls back to MAINHAND.
     */
    private static EquipmentSlotGroup grp(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD  -> EquipmentSlotGroup.HEAD;
            case CHEST -> EquipmentSlotGroup.CHEST;
            case LEGS  -> EquipmentSlotGroup.LEGS;
            case FEET  -> EquipmentSlotGroup.FEET;
            default    -> EquipmentSlotGroup.MAINHAND;
        };
    }

    /**
     * Adds the attribute modifiers for every module stored in one part of the stack, tagged with
     * the group of targetSlot. Ids are fixed per module, so two copies of the same module in one
     * part produce modifiers with equal ids.
     */
    private static void applyPartModifiers(
            ItemAttributeModifiers.Builder builder,
            ItemStack stack,
            ExoskeletonModules.Part part,
            EquipmentSlot targetSlot) {

        // Computed once per call, so every modifier produced from this part shares one group.
        var g = grp(targetSlot);

        // Modules are visited in stored list order, and a repeated id in the list is processed
        // once per occurrence.
        for (String moduleId : ExoskeletonModules.getModules(stack, part)) {
            ExoskeletonModules.Module m = ExoskeletonModules.byId(moduleId);
            // Ids that ExoskeletonModules does not recognize are skipped before the switch, even
            // if a case below would match the string.
            if (m == null) continue;

            // The switch keys on the module id, not on part. Except for the hydraulic drive, a
            // module gives the same modifiers whichever part's list holds it.
            switch (moduleId) {
                // Each plating module adds flat armor and toughness plus a negative
                // ADD_MULTIPLIED_TOTAL speed penalty, and each netherite variant has exactly
                // double the steel armor and toughness at a larger speed cost.
                // ADD_MULTIPLIED_TOTAL multiplies the final value by (1 + amount) for each
                // modifier, so a base speed of 0.1 with -0.05 becomes 0.095.
                case "head_armor_steel" -> {
                    builder.add(Attributes.ARMOR,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_head_armor_steel"),
                            4.0, AttributeModifier.Operation.ADD_VALUE), g);
                    builder.add(Attributes.ARMOR_TOUGHNESS,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_head_armor_steel_tough"),
                            2.0, AttributeModifier.Operation.ADD_VALUE), g);
                    builder.add(Attributes.MOVEMENT_SPEED,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_head_armor_steel_spd"),
                            -0.05, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), g);
                }
                case "head_armor_netherite" -> {
                    builder.add(Attributes.ARMOR,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_head_armor_netherite"),
                            8.0, AttributeModifier.Operation.ADD_VALUE), g);
                    builder.add(Attributes.ARMOR_TOUGHNESS,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_head_armor_netherite_tough"),
                            4.0, AttributeModifier.Operation.ADD_VALUE), g);
                    builder.add(Attributes.MOVEMENT_SPEED,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_head_armor_netherite_spd"),
                            -0.12, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), g);
                }
                case "chest_armor_steel" -> {
                    builder.add(Attributes.ARMOR,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_chest_armor_steel"),
                            5.0, AttributeModifier.Operation.ADD_VALUE), g);
                    builder.add(Attributes.ARMOR_TOUGHNESS,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_chest_armor_steel_tough"),
                            2.0, AttributeModifier.Operation.ADD_VALUE), g);
                    builder.add(Attributes.MOVEMENT_SPEED,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_chest_armor_steel_spd"),
                            -0.06, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), g);
                }
                case "chest_armor_netherite" -> {
                    builder.add(Attributes.ARMOR,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_chest_armor_netherite"),
                            10.0, AttributeModifier.Operation.ADD_VALUE), g);
                    builder.add(Attributes.ARMOR_TOUGHNESS,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_chest_armor_netherite_tough"),
                            4.0, AttributeModifier.Operation.ADD_VALUE), g);
                    builder.add(Attributes.MOVEMENT_SPEED,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_chest_armor_netherite_spd"),
                            -0.14, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), g);
                }
                case "legs_armor_steel" -> {
                    builder.add(Attributes.ARMOR,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_legs_armor_steel"),
                            4.0, AttributeModifier.Operation.ADD_VALUE), g);
                    builder.add(Attributes.ARMOR_TOUGHNESS,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_legs_armor_steel_tough"),
                            2.0, AttributeModifier.Operation.ADD_VALUE), g);
                    builder.add(Attributes.MOVEMENT_SPEED,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_legs_armor_steel_spd"),
                            -0.05, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), g);
                }
                case "legs_armor_netherite" -> {
                    builder.add(Attributes.ARMOR,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_legs_armor_netherite"),
                            8.0, AttributeModifier.Operation.ADD_VALUE), g);
                    builder.add(Attributes.ARMOR_TOUGHNESS,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_legs_armor_netherite_tough"),
                            4.0, AttributeModifier.Operation.ADD_VALUE), g);
                    builder.add(Attributes.MOVEMENT_SPEED,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_legs_armor_netherite_spd"),
                            -0.11, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), g);
                }
                case "feet_armor_steel" -> {
                    builder.add(Attributes.ARMOR,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_feet_armor_steel"),
                            3.0, AttributeModifier.Operation.ADD_VALUE), g);
                    builder.add(Attributes.ARMOR_TOUGHNESS,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_feet_armor_steel_tough"),
                            2.0, AttributeModifier.Operation.ADD_VALUE), g);
                    builder.add(Attributes.MOVEMENT_SPEED,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_feet_armor_steel_spd"),
                            -0.04, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), g);
                }
                case "feet_armor_netherite" -> {
                    builder.add(Attributes.ARMOR,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_feet_armor_netherite"),
                            6.0, AttributeModifier.Operation.ADD_VALUE), g);
                    builder.add(Attributes.ARMOR_TOUGHNESS,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_feet_armor_netherite_tough"),
                            4.0, AttributeModifier.Operation.ADD_VALUE), g);
                    builder.add(Attributes.MOVEMENT_SPEED,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_feet_armor_netherite_spd"),
                            -0.09, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), g);
                }
                // Adds one block of reach to both block and entity interaction range, as flat
                // ADD_VALUE amounts.
                case "head_reach_boost" -> {
                    builder.add(Attributes.BLOCK_INTERACTION_RANGE,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_head_reach"),
                            1.0, AttributeModifier.Operation.ADD_VALUE), g);
                    builder.add(Attributes.ENTITY_INTERACTION_RANGE,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_head_reach_ent"),
                            1.0, AttributeModifier.Operation.ADD_VALUE), g);
                }
                // Worked example: a base movement speed of 0.1 becomes 0.1 × 1.75 = 0.175.
                // Combined with a steel chest plate's -0.06 it becomes 0.1 × 0.94 × 1.75 = 0.1645,
                // because each ADD_MULTIPLIED_TOTAL modifier multiplies the running total.
                case "power_servo" -> {
                    // ADD_MULTIPLIED_TOTAL +0.75 = speed * (1+0.75)
                    builder.add(Attributes.MOVEMENT_SPEED,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_power_servo"),
                            0.75, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), g);
                }
                // Flat +5 attack damage plus a multiplicative 25% attack speed gain; for example,
                // an attack speed of 4.0 becomes 5.0.
                case "hydraulic_arm" -> {
                    builder.add(Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_hydraulic_arm"),
                            5.0, AttributeModifier.Operation.ADD_VALUE), g);
                    // ADD_MULTIPLIED_TOTAL +0.25 on attack speed
                    builder.add(Attributes.ATTACK_SPEED,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_hydraulic_arm_spd"),
                            0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), g);
                }
                // Example: a base movement speed of 0.1 becomes 0.108. This stacks
                // multiplicatively with any power_servo or drive modifiers also present.
                case "leg_dash" -> {
                    // ADD_MULTIPLIED_TOTAL +0.08: modest speed boost (8% faster movement)
                    builder.add(Attributes.MOVEMENT_SPEED,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_leg_dash"),
                            0.08, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), g);
                }
                // Only NeoForge's swim speed attribute changes; a swim speed of 1.0 becomes 1.3.
                case "leg_glide" -> {
                    // SWIM_SPEED holder: ADD_MULTIPLIED_TOTAL +0.3 = 30% faster swimming
                    builder.add(NeoForgeMod.SWIM_SPEED,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_leg_glide"),
                            0.3, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), g);
                }
                // With the base 0.3 from CHEST the sum reaches 1.3. The vanilla knockback
                // resistance attribute is clamped to its 0 to 1 range, so the result is full
                // resistance.
                case "feet_magnet" -> {
                    // ADD_VALUE +1 is the cap for knockback resistance (1.0 = immune)
                    builder.add(Attributes.KNOCKBACK_RESISTANCE,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_feet_magnet_kb"),
                            1.0, AttributeModifier.Operation.ADD_VALUE), g);
                }
                // All three drive ids share one case, and the amount comes from part rather than
                // from the id. For example, a chest_hyd_drive stored in the LEGS list yields
                // 0.1236.
                case "chest_hyd_drive", "legs_hyd_drive", "feet_hyd_drive" -> {
                    // Hydraulic Drive: movement boost whose size depends on the part it is installed in.
                    double baseLevel = 0.0;
                    // HEAD, or any other part, leaves baseLevel at 0, which the check below turns
                    // into no modifier at all.
                    switch (part) {
                        case CHEST -> baseLevel = 0.1628;
                        case LEGS  -> baseLevel = 0.1236;
                        case FEET  -> baseLevel = 0.0989;
                        default    -> {}
                    }
                    double spd = baseLevel;
                    // Example: drives in CHEST and LEGS give ids ending in _chest and _legs and
                    // multiply speed by 1.1628 × 1.1236 ≈ 1.3065. Locale.ROOT keeps the lowercased
                    // part name independent of the default locale, because resource location paths
                    // accept only lowercase characters.
                    if (spd > 0) {
                        // The modifier id carries the part name, so drives in different parts
                        // stack instead of replacing each other.
                        builder.add(Attributes.MOVEMENT_SPEED,
                            new AttributeModifier(ResourceLocation.fromNamespaceAndPath("renribex", "exo_hydraulic_drive_spd_" + part.name().toLowerCase(Locale.ROOT)),
                                spd, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), g);
                    }
                }
                // Other modules add no attribute modifiers
                default -> {}
            }
        }
    }

    // ── Default attribute modifiers ───────────────────────────────────────────

    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        // Only the CHEST variant is exposed here, so base stats are always included and every
        // module modifier is tagged CHEST, whichever part holds it.
        return buildModifiers(stack, EquipmentSlot.CHEST);
    }

    // ── Tooltip ───────────────────────────────────────────────────────────────

    @Override
    public void appendHoverText(ItemStack pStack, TooltipContext pContext, List<Component> pTooltip, TooltipFlag pTooltipFlag) {
        // The gold header line is added first, whether or not any modules are installed.
        pTooltip.add(Component.translatable("item.renribex.orc_exoskeleton.curio")
            .withStyle(ChatFormatting.GOLD));

        // Set as soon as any part has a non-empty list, even if every id in it is unknown; in that
        // case neither module lines nor the empty-state line appear.
        boolean anyModules = false;
        // Parts are visited in enum declaration order, so module lines are grouped by part in that
        // order.
        for (ExoskeletonModules.Part part : ExoskeletonModules.Part.values()) {
            List<String> modules = ExoskeletonModules.getModules(pStack, part);
            if (!modules.isEmpty()) {
                anyModules = true;
                for (String modId : modules) {
                    ExoskeletonModules.Module m = ExoskeletonModules.byId(modId);
                    if (m == null) continue;
                    // Each line shows an indented module name in aqua, a dark gray full-width
                    // colon separator, then the description in dark green; name and description
                    // are looked up as translation keys.
                    pTooltip.add(Component.literal("  ")
                        .append(Component.translatable(m.nameKey()).withStyle(ChatFormatting.AQUA))
                        .append(Component.literal("：").withStyle(ChatFormatting.DARK_GRAY))
                        .append(Component.translatable(m.descKey()).withStyle(ChatFormatting.DARK_GREEN)));
                }
            }
        }
        // Reached with anyModules false only when every part's list was empty.
        if (!anyModules) {
            pTooltip.add(Component.translatable("item.renribex.orc_exoskeleton.no_modules")
                .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    // ── Client-side invisible armor (hides all body parts) ───────────────────

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The cached model below lives in this single anonymous instance, so it is shared by every
        // armor model request made through it.
        consumer.accept(new IClientItemExtensions() {

            // Null until the first armor model request, then reused, so the player layer is baked
            // only once.
            private HumanoidModel<LivingEntity> invisibleModel;

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(
                    LivingEntity livingEntity, ItemStack itemStack,
                    EquipmentSlot equipmentSlot, HumanoidModel<?> original) {

                // Entity, stack, slot and original model are all ignored; every request gets the
                // same model, baked from the vanilla player layer, with its parts hidden by the
                // instance initializer.
                if (invisibleModel == null) {
                    // Create a player model and hide every part.
                    invisibleModel = new HumanoidModel<>(
                        Minecraft.getInstance()
                            .getEntityModels()
                            .bakeLayer(ModelLayers.PLAYER)
                    ) {
                        {
                            // All seven parts are hidden; any part left visible would still render
                            // for the wearer.
                            head.visible      = false;
                            hat.visible       = false;
                            body.visible      = false;
                            rightArm.visible  = false;
                            leftArm.visible   = false;
                            rightLeg.visible  = false;
                            leftLeg.visible   = false;
                        }
                    };
                }
                // Return the invisible model for all slots.
                return invisibleModel;
            }
        });
    }
}
