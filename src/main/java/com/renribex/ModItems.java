/*
 * Registers the mod's items and its single creative tab in the renribex namespace. Each public
 * holder comes from ITEMS.register with a supplier, and that supplier runs only when the item
 * registry event fires, so no Item is built when this class loads. The tab is registered the same
 * way through CREATIVE_MODE_TABS. Neither DeferredRegister does anything until its register method
 * is called with the mod event bus, and get() on a holder that was never bound throws. Spawn eggs
 * come first, then the other items and block items, and last the tab, whose displayItems callback
 * reads the holders back with get() after registration.
 */
package com.renribex;

import com.renribex.entity.DoomGrenadeEntity;
import com.renribex.entity.GrenadeEntity;
import com.renribex.entity.HighExplosiveGrenadeEntity;
import com.renribex.entity.HolyGrenadeEntity;
import com.renribex.item.BlindingSmokeBombItem;
import com.renribex.item.BulletproofGlassItem;
import com.renribex.item.CustomSpawnEggItem;
import com.renribex.item.DustSmokeBombItem;
import com.renribex.item.FakeBubblePearlItem;
import com.renribex.item.GrenadeItem;
import com.renribex.item.HealingNeedleItem;
import com.renribex.item.OrcScrapItem;
import com.renribex.item.PainkillerItem;
import com.renribex.item.RecruitmentVoucherItem;
import com.renribex.item.SimpleCoverItem;
import com.renribex.item.SpatialEnergyAxeItem;
import com.renribex.item.SpatialEnergySwordItem;
import com.renribex.item.StationVoucherItem;
import com.renribex.item.exoskeleton.ExoBoomerangShieldItem;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static fields. Loading the class creates every DeferredHolder at once, which costs
 * little because each Item is built later, inside its supplier.
 */
public class ModItems {

    /**
     * The namespace "renribex" becomes the first half of every item id, so "goblin_spawn_egg"
     * is stored as "renribex:goblin_spawn_egg". These ids are written into saved worlds,
     * recipes, loot tables, models and lang files. Renaming one orphans every stack already saved
     * under the old id. Registering the same path twice makes the register throw at startup.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, "renribex");

    /**
     * Uses the same namespace as the items, so the tab below gets the id "renribex:tab".
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "renribex");

    /**
     * Every egg follows the same pattern: a path ending in _spawn_egg, a CustomSpawnEggItem built
     * from a ModEntities field passed as is (not through get()), two int arguments in hex, and
     * fresh default Item.Properties. ModEntities is read only when this supplier runs. The stored
     * id comes from the path, not the Java field name, and here the two differ: the path has the
     * primitive_orc_ prefix and the field does not.
     */
    public static final DeferredHolder<Item, Item> PSIONIC_ORC_SPAWN_EGG   = ITEMS.register(
            "primitive_orc_psionic_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.PSIONIC_ORC,
                    0x4C8A2F, 0x7CFF6F,   // grĶn primitiv
                    new Item.Properties())
    );
    /**
     * Passes the same first value, 0x4C8A2F, as the psionic egg and differs only in the second.
     * The path again carries the primitive_orc_ prefix that the field name lacks.
     */
    public static final DeferredHolder<Item, Item> TACTICAL_ORC_SPAWN_EGG   = ITEMS.register(
            "primitive_orc_tactical_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.TACTICAL_ORC,
                    0x4C8A2F, 0xC9A227,   // grĶn primitiv
                    new Item.Properties())
    );


    /**
     * First of four goblin eggs (this one, thrower, assault and riot) that share 0xA6C24C as the
     * first value, so only the second value sets them apart. The captain, bazooka and bomber eggs
     * use other first values.
     */
    public static final DeferredHolder<Item, Item> GOBLIN_SPAWN_EGG = ITEMS.register(
            "goblin_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.GOBLIN,
                    0xA6C24C, 0x6B5237,   // grþn/marrġn piel
                    new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> GOBLIN_THROWER_SPAWN_EGG = ITEMS.register(
            "goblin_thrower_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.GOBLIN_THROWER,
                    0xA6C24C, 0xC0C0C0,
                    new Item.Properties())
    );

    /**
     * Registered before riot, but the tab lists riot first. What the tab shows follows the accept
     * calls, not the order of registration.
     */
    public static final DeferredHolder<Item, Item> GOBLIN_ASSAULT_SPAWN_EGG = ITEMS.register(
            "goblin_assault_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.GOBLIN_ASSAULT,
                    0xA6C24C, 0x3A3A3A,
                    new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> GOBLIN_RIOT_SPAWN_EGG = ITEMS.register(
            "goblin_riot_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.GOBLIN_RIOT,
                    0xA6C24C, 0x2E3A4A,
                    new Item.Properties())
    );

    /**
     * Uses 0xB8860B instead of the shared goblin first value. In the tab it sits in the coastal
     * group, away from the other goblins.
     */
    public static final DeferredHolder<Item, Item> GOBLIN_CAPTAIN_SPAWN_EGG = ITEMS.register(
            "goblin_captain_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.GOBLIN_CAPTAIN,
                    0xB8860B, 0x1F4E78,
                    new Item.Properties())
    );

    /**
     * Gets exactly the same pair, 0x2E4A1F and 0x6B4226, as PRIMITIVE_ORC_SPAWN_EGG further down,
     * so the two eggs differ only in their entity. 0x2E4A1F is the first value of eight eggs: this
     * one, wavebreaker, scimitar, butcher, primitive orc, shooter, shaman and troll.
     */
    public static final DeferredHolder<Item, Item> PRIMITIVE_ORC_CANNONEER_SPAWN_EGG = ITEMS.register(
            "primitive_orc_cannoneer_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.PRIMITIVE_ORC_CANNONEER,
                    0x2E4A1F, 0x6B4226,
                    new Item.Properties())
    );

    /**
     * Its path has no primitive_ segment, unlike the cannoneer and scimitar paths that share its
     * first value.
     */
    public static final DeferredHolder<Item, Item> ORC_WAVEBREAKER_SPAWN_EGG  = ITEMS.register(
            "orc_wavebreaker_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.ORC_WAVEBREAKER,
                    0x2E4A1F, 0xC46A1F,      // base primitiva + piel acento
                    new Item.Properties())
    );


    /**
     * Starts a run of ten professor eggs that all pass 0x7F77DD as the second value: pillager,
     * vindicator, witch, warrior, iron golem, quartermaster, evoker, illusioner, ravager and
     * rifleman. Laser carbine and the two engineers switch to other second values.
     */
    public static final DeferredHolder<Item, Item> PROFESSOR_PILLAGER_SPAWN_EGG = ITEMS.register(
            "professor_pillager_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.PROFESSOR_PILLAGER,
                    0x3C3C50, 0x7F77DD,   // gris/tŗctico
                    new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> PROFESSOR_VINDICATOR_SPAWN_EGG = ITEMS.register(
            "professor_vindicator_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.PROFESSOR_VINDICATOR,
                    0x6B2E2E, 0x7F77DD,   // rojo oscuro/tŗctico
                    new Item.Properties())
    );

    /**
     * Same pattern as its neighbours. Only the first value and the entity change.
     */
    public static final DeferredHolder<Item, Item> PROFESSOR_WITCH_SPAWN_EGG = ITEMS.register(
            "professor_witch_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.PROFESSOR_WITCH,
                    0x3B2F5C, 0x7F77DD,
                    new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> PROFESSOR_PILLAGER_WARRIOR_SPAWN_EGG = ITEMS.register(
            "professor_pillager_warrior_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.PROFESSOR_PILLAGER_WARRIOR,
                    0x9A8050, 0x7F77DD,   // marrón claro/tŗctico
                    new Item.Properties())
    );

    /**
     * The tab lists the golem and quartermaster together with the first four professor eggs, and
     * puts evoker, illusioner and ravager in the next group.
     */
    public static final DeferredHolder<Item, Item> PROFESSOR_IRON_GOLEM_SPAWN_EGG = ITEMS.register(
            "professor_iron_golem_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.PROFESSOR_IRON_GOLEM,
                    0xB8B8C0, 0x7F77DD,   // hierro/tŗctico
                    new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> PROFESSOR_QUARTERMASTER_SPAWN_EGG = ITEMS.register(
            "professor_quartermaster_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.PROFESSOR_QUARTERMASTER,
                    0x6B4F2E, 0x7F77DD,
                    new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> PROFESSOR_EVOKER_SPAWN_EGG = ITEMS.register(
            "professor_evoker_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.PROFESSOR_EVOKER,
                    0x4A4453, 0x7F77DD,   // pķrpura oscuro/tŗctico
                    new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> PROFESSOR_ILLUSIONER_SPAWN_EGG = ITEMS.register(
            "professor_illusioner_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.PROFESSOR_ILLUSIONER,
                    0x2D2A4A, 0x7F77DD,   // azul oscuro/tŗctico
                    new Item.Properties())
    );

    /**
     * The last egg in the shared-second-value run before the rifleman.
     */
    public static final DeferredHolder<Item, Item> PROFESSOR_RAVAGER_SPAWN_EGG = ITEMS.register(
            "professor_ravager_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.PROFESSOR_RAVAGER,
                    0x5C5147, 0x7F77DD,   // bestia/tŗctico
                    new Item.Properties())
    );


    /**
     * First of four eggs that share 0x3E4A42 as the first value: rifleman, laser carbine, assault
     * engineer and flame engineer. Of these, only the rifleman also keeps the professor second
     * value.
     */
    public static final DeferredHolder<Item, Item> PROFESSOR_PILLAGER_RIFLEMAN_SPAWN_EGG = ITEMS.register(
            "professor_pillager_rifleman_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.PROFESSOR_PILLAGER_RIFLEMAN,
                    0x3E4A42, 0x7F77DD,
                    new Item.Properties())
    );

    /**
     * Its path has no pillager segment, unlike the rifleman and engineer paths around it. The id
     * has to stay exactly as written for saved stacks, recipes and models to keep resolving.
     */
    public static final DeferredHolder<Item, Item> PROFESSOR_LASER_CARBINE_SPAWN_EGG = ITEMS.register(
            "professor_laser_carbine_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.PROFESSOR_LASER_CARBINE,
                    0x3E4A42, 0xE24B4A,
                    new Item.Properties())
    );

    /**
     * The two engineers share their first value with the rifleman and carbine. They are accepted
     * last among the eggs, in their own commented group.
     */
    public static final DeferredHolder<Item, Item> PROFESSOR_PILLAGER_ASSAULT_ENGINEER_SPAWN_EGG = ITEMS.register(
            "professor_pillager_assault_engineer_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.PROFESSOR_PILLAGER_ASSAULT_ENGINEER,
                    0x3E4A42, 0xE08A2E,
                    new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> PROFESSOR_PILLAGER_FLAME_ENGINEER_SPAWN_EGG = ITEMS.register(
            "professor_pillager_flame_engineer_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.PROFESSOR_PILLAGER_FLAME_ENGINEER,
                    0x3E4A42, 0xC0392B,
                    new Item.Properties())
    );

    /**
     * Its second value, 0xC8A24C, also appears as the second value of the gatling hermit crab
     * rider egg.
     */
    public static final DeferredHolder<Item, Item> PRIMITIVE_ORC_SCIMITAR_SPAWN_EGG = ITEMS.register(
            "primitive_orc_scimitar_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.PRIMITIVE_ORC_SCIMITAR,
                    0x2E4A1F, 0xC8A24C,
                    new Item.Properties())
    );

    /**
     * In the tab it sits between the scimitar and the wavebreaker, not with the coastal group.
     */
    public static final DeferredHolder<Item, Item> ORC_WATER_GHOST_SPAWN_EGG = ITEMS.register(
            "orc_water_ghost_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.ORC_WATER_GHOST,
                    0x1F4A5C, 0xE8F0F0, // azul profundo + blanco fantasmal
                    new Item.Properties())
    );

    /**
     * Sailor and first mate share 0x4F7C45 as the first value and differ only in the second.
     */
    public static final DeferredHolder<Item, Item> ORC_SAILOR_SPAWN_EGG  = ITEMS.register(
            "orc_sailor_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.ORC_SAILOR,
                    0x4F7C45, 0x8C6B3F,
                    new Item.Properties())
    );
    public static final DeferredHolder<Item, Item> ORC_FIRST_MATE_SPAWN_EGG = ITEMS.register(
            "orc_first_mate_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.ORC_FIRST_MATE,
                    0x4F7C45, 0x7A3B1E,
                    new Item.Properties())
    );


    /**
     * Shares 0xC8A24C with the scimitar egg. In the tab it is accepted after the first mate.
     */
    public static final DeferredHolder<Item, Item> GATLING_HERMIT_CRAB_RIDER_SPAWN_EGG = ITEMS.register(
            "gatling_hermit_crab_rider_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.GATLING_HERMIT_CRAB_RIDER,
                    0xA63A2B, 0xC8A24C,
                    new Item.Properties())
    );

    /**
     * Accepted right after the gatling egg, as the last entry of the coastal group.
     */
    public static final DeferredHolder<Item, Item> LAND_SHIP_SPAWN_EGG = ITEMS.register(
            "land_ship_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.LAND_SHIP,
                    0x4F5C3B, 0x6B6B6B,
                    new Item.Properties())
    );
    /**
     * Registered before the wooden boat, but the tab lists the submarine first, then this egg,
     * then the wooden boat.
     */
    public static final DeferredHolder<Item, Item> ORC_SPEEDBOAT_SPAWN_EGG    = ITEMS.register(
            "orc_speedboat_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.ORC_SPEEDBOAT,
                    0x3A5A6B, 0xE8C34A,   // casco oscuro + amarillo seþal
                    new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> ORC_WOODEN_BOAT_SPAWN_EGG  = ITEMS.register(
            "orc_wooden_boat_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.ORC_WOODEN_BOAT,
                    0x6B4A2B, 0x5B7A3F,
                    new Item.Properties())
    );

    /**
     * Accepted right after the goblin captain, not with the other goblins.
     */
    public static final DeferredHolder<Item, Item> GOBLIN_BAZOOKA_SPAWN_EGG = ITEMS.register(
            "goblin_bazooka_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.GOBLIN_BAZOOKA,
                    0x6B3A2B, 0xC8302A,
                    new Item.Properties())
    );


    /**
     * Accepted alone, after the wavebreaker and before the coastal group.
     */
    public static final DeferredHolder<Item, Item> GOBLIN_BOMBER_SPAWN_EGG = ITEMS.register(
            "goblin_bomber_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.GOBLIN_BOMBER,
                    0x4F5B2A, 0x8B2A1F,   // fušas oliva + marrón granada
                    new Item.Properties())
    );

    /**
     * Its second value, 0x4CFF6F, is shared with the raft egg. The two are accepted in different
     * groups of the tab.
     */
    public static final DeferredHolder<Item, Item> ORC_PORTAL_SPAWN_EGG  = ITEMS.register(
            "orc_portal_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.ORC_PORTAL,
                    0x2E2B24, 0x4CFF6F,   // gris oscuro + verde vivo
                    new Item.Properties())
    );

    /**
     * First value 0x3A3A3A is shared with the reaper egg. Second value 0xE24B4A is shared with the
     * laser carbine egg.
     */
    public static final DeferredHolder<Item, Item> ORB_POD_SPAWN_EGG   = ITEMS.register(
            "orb_pod_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.ORB_POD,
                    0x3A3A3A, 0xE24B4A,
                    new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> ORC_SUBMARINE_SPAWN_EGG = ITEMS.register(
            "orc_submarine_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.ORC_SUBMARINE,
                    0x2F3233, 0x2E5A88,
                    new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> ORC_RAFT_SPAWN_EGG = ITEMS.register(
            "orc_raft_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.ORC_RAFT,
                    0x8B5A2B, 0x4CFF6F,   // madera horneada + musgo
                    new Item.Properties())
    );

    /**
     * Shares 0x3C5117 as the first value with the sea invader egg, which the tab accepts right
     * after it.
     */
    public static final DeferredHolder<Item, Item> RAFT_GUNNER_SPAWN_EGG = ITEMS.register(
            "raft_gunner_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.RAFT_GUNNER,
                    0x3C5117, 0xC0C0C0,
                    new Item.Properties())
    );

    /**
     * The path is reaper_spawn_egg, without the orc_ prefix carried by the field and the entity.
     * The ghost, marauder and butcher paths follow the same short form. Lang keys and model files
     * go by the path, not the field name.
     */
    public static final DeferredHolder<Item, Item> ORC_REAPER_SPAWN_EGG   = ITEMS.register(
            "reaper_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.ORC_REAPER,
                    0x3A3A3A, 0x8B3A1F,
                    new Item.Properties())
    );

    /**
     * Same short-path pattern as the reaper. The entity is ModEntities.ORC_GHOST.
     */
    public static final DeferredHolder<Item, Item> ORC_GHOST_SPAWN_EGG  = ITEMS.register(
            "ghost_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.ORC_GHOST,
                    0x1F1F1F, 0x6E6E6E,
                    new Item.Properties())
    );

    /**
     * Here the field drops the ORC_ prefix while the entity keeps it. Wolfpelt and bloodline
     * hunter do the same.
     */
    public static final DeferredHolder<Item, Item> ZOMBIE_SLAYER_SPAWN_EGG  = ITEMS.register(
            "zombie_slayer_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.ORC_ZOMBIE_SLAYER,
                    0x27301A, 0xE6DBC8,
                    new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> WOLFPELT_SPAWN_EGG  = ITEMS.register(
            "wolfpelt_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.ORC_WOLFPELT,
                    0x3A3A3C, 0xD8D2C4,
                    new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> BLOODLINE_HUNTER_SPAWN_EGG  = ITEMS.register(
            "bloodline_hunter_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.ORC_BLOODLINE_HUNTER,
                    0x2B3220, 0xD8CBB4,
                    new Item.Properties())
    );

    /**
     * Its second value, 0x8B3A1F, is also the reaper's second value.
     */
    public static final DeferredHolder<Item, Item> ORC_MARAUDER_SPAWN_EGG    = ITEMS.register(
            "marauder_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.ORC_MARAUDER,
                    0x4A3A2A, 0x8B3A1F,   // rojo curtido
                    new Item.Properties())
    );

    /**
     * Short path like the reaper. It shares 0x2E4A1F with the other primitive-style eggs.
     */
    public static final DeferredHolder<Item, Item> ORC_BUTCHER_SPAWN_EGG   = ITEMS.register(
            "butcher_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.ORC_BUTCHER,
                    0x2E4A1F, 0xB03A2E,   // base primitiva + sangre
                    new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> SEA_INVADER_SPAWN_EGG = ITEMS.register(
            "sea_invader_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.SEA_INVADER,
                    0x3C5117, 0x8B5A2B,
                    new Item.Properties())
    );

    /**
     * The tab's icon supplier reads this holder, so removing or renaming it also breaks the tab's
     * icon. The tab accepts it first in the orc group, before the shooter.
     */
    public static final DeferredHolder<Item, Item> PRIMITIVE_ORC_SPAWN_EGG = ITEMS.register(
            "primitive_orc_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.PRIMITIVE_ORC,
                    0x2E4A1F, 0x6B4226,   // verde primitivo + cuero/madera
                    new Item.Properties())
    );

    public static final DeferredHolder<Item, Item> PRIMITIVE_ORC_SHOOTER_SPAWN_EGG  = ITEMS.register(
            "primitive_orc_shooter_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.PRIMITIVE_ORC_SHOOTER,
                    0x2E4A1F, 0x8B5A2B,   // verde primitivo + marrón desgastado
                    new Item.Properties())
    );

    /**
     * Shares 0x2E4A1F with the other primitive eggs. The tab lists it after the cannoneer.
     */
    public static final DeferredHolder<Item, Item> PRIMITIVE_ORC_SHAMAN_SPAWN_EGG  = ITEMS.register(
            "primitive_orc_shaman_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.PRIMITIVE_ORC_SHAMAN,
                    0x2E4A1F, 0xD9C9A3,
                    new Item.Properties())
    );

    /**
     * Last egg registered. Its first value is the shared 0x2E4A1F.
     */
    public static final DeferredHolder<Item, Item> TROLL_SPAWN_EGG  = ITEMS.register(
            "troll_spawn_egg",
            () -> new CustomSpawnEggItem(
                    ModEntities.TROLL,
                    0x2E4A1F, 0x6E6A5C,
                    new Item.Properties())
    );




    /**
     * Non-egg items start here. Some items are built without passing Properties: bulletproof
     * glass, simple cover, the exoskeleton, the boomerang shield, the sword and the axe. Item's
     * constructor requires Properties, so those classes supply their own, and their stack size and
     * similar settings cannot be changed from this file.
     */
    public static final DeferredHolder<Item, Item> ORC_SCRAP = ITEMS.register("orc_scrap",
            () -> new OrcScrapItem(new Item.Properties()));
    /**
     * Built with no arguments, so every setting comes from BulletproofGlassItem itself.
     */
    public static final DeferredHolder<Item, Item> BULLETPROOF_GLASS = ITEMS.register("bulletproof_glass",
            () -> new BulletproofGlassItem());
    public static final DeferredHolder<Item, Item> SIMPLE_COVER = ITEMS.register("simple_cover",
            () -> new SimpleCoverItem());
    /**
     * Both smoke bombs get plain default Properties. They are accepted together in the tab, dust
     * before blinding.
     */
    public static final DeferredHolder<Item, Item> DUST_SMOKE_BOMB = ITEMS.register("dust_smoke_bomb",
            () -> new DustSmokeBombItem(new Item.Properties()));
    public static final DeferredHolder<Item, Item> BLINDING_SMOKE_BOMB = ITEMS.register("blinding_smoke_bomb",
            () -> new BlindingSmokeBombItem(new Item.Properties()));

    /**
     * Capped at 16 per stack, a quarter of the usual 64. The station voucher below uses the same
     * cap.
     */
    public static final DeferredHolder<Item, Item> RECRUITMENT_VOUCHER = ITEMS.register("recruitment_voucher",
            () -> new RecruitmentVoucherItem(new Item.Properties().stacksTo(16)));

    public static final DeferredHolder<Item, Item> STATION_VOUCHER = ITEMS.register("station_voucher",
            () -> new StationVoucherItem(new Item.Properties().stacksTo(16)));

    /**
     * GrenadeItem receives the entity constructor as a method reference, not an entity, so
     * GrenadeItem decides when entities get created. The second argument is a translation key of
     * the form item.renribex.<path>.desc, which the lang files must define. The float is handed
     * straight to GrenadeItem.
     */
    public static final DeferredHolder<Item, Item> JUNK_GRENADE = ITEMS.register("junk_grenade",
            () -> new GrenadeItem(GrenadeEntity::new, "item.renribex.junk_grenade.desc", 0.7f));

    /**
     * Same three-argument shape as the junk grenade, with 0.6f where the junk grenade has 0.7f.
     */
    public static final DeferredHolder<Item, Item> HIGH_EXPLOSIVE_GRENADE = ITEMS.register(
            "high_explosive_grenade",
            () -> new GrenadeItem(HighExplosiveGrenadeEntity::new,
                    "item.renribex.high_explosive_grenade.desc", 0.6f));

    /**
     * Doom and holy use a four-argument GrenadeItem constructor that adds 30 as a last int. They
     * name the class by its full package path, which is the same class as the imported
     * GrenadeItem. Junk and high explosive leave that argument out, so GrenadeItem's own handling
     * of the shorter form applies to them.
     */
    public static final DeferredHolder<Item, Item> DOOM_GRENADE = ITEMS.register("doom_grenade",
            () -> new com.renribex.item.GrenadeItem(
                    DoomGrenadeEntity::new,
                    "item.renribex.doom_grenade.desc",
                    0.45f,
                    30));
    /**
     * Takes 0.4f and 30. The four grenades pass 0.7, 0.6, 0.45 and 0.4 in registration order.
     */
    public static final DeferredHolder<Item, Item> HOLY_GRENADE = ITEMS.register("holy_grenade",
            () -> new com.renribex.item.GrenadeItem(
                    HolyGrenadeEntity::new,
                    "item.renribex.holy_grenade.desc",
                    0.4f, 30));

    /**
     * The block holder is read with get() inside the supplier. Items are registered after blocks,
     * so the block is bound by then, while a get() at field initialization would throw on an
     * unbound holder.
     */
    public static final DeferredHolder<Item, Item> CINEMATIC_BEACON_ITEM = ITEMS.register(
            "cinematic_beacon",
            () -> new net.minecraft.world.item.BlockItem(
                    com.renribex.ModBlocks.CINEMATIC_BEACON.get(), new net.minecraft.world.item.Item.Properties()));

    /**
     * No Properties are passed. OrcExoskeletonItem builds its own.
     */
    public static final DeferredHolder<Item, Item> ORC_EXOSKELETON = ITEMS.register("orc_exoskeleton",
            () -> new com.renribex.item.exoskeleton.OrcExoskeletonItem());
    /**
     * Follows the same block-first rule as the beacon, but uses ExoskeletonModBenchItem rather
     * than a plain BlockItem, given the block and fresh Properties.
     */
    public static final DeferredHolder<Item, Item> EXO_MOD_BENCH_ITEM = ITEMS.register(
            "exo_mod_bench",
            () -> new com.renribex.item.ExoskeletonModBenchItem(
                    com.renribex.ModBlocks.EXO_MOD_BENCH.get(), new Item.Properties()));

    /**
     * The last argument repeats the item's own translation key: "item.renribex." followed by
     * the registry path. Keep it in step with the id if either one changes. The extended core does
     * the same with its own path.
     */
    public static final DeferredHolder<Item, Item> PROFESSOR_OUTPOST_CORE_ITEM = ITEMS.register(
            "professor_outpost_core",
            () -> new com.renribex.item.ProfessorFlagBlockItem(
                    com.renribex.ModBlocks.PROFESSOR_OUTPOST_CORE.get(), new Item.Properties(),
                    "item.renribex.professor_outpost_core"));
    /**
     * The tab accepts it right after the outpost core.
     */
    public static final DeferredHolder<Item, Item> PROFESSOR_EXTENDED_CORE_ITEM = ITEMS.register(
            "professor_extended_core",
            () -> new com.renribex.item.ProfessorFlagBlockItem(
                    com.renribex.ModBlocks.PROFESSOR_EXTENDED_CORE.get(), new Item.Properties(),
                    "item.renribex.professor_extended_core"));

    /**
     * A plain BlockItem with default properties. It is not among the accept calls below, so this
     * tab does not show it. The same holds for the stronghold, spore and boomerang shield items.
     */
    public static final DeferredHolder<Item, Item> ORC_OUTPOST_ITEM = ITEMS.register(
            "orc_outpost",
            () -> new net.minecraft.world.item.BlockItem(
                    com.renribex.ModBlocks.ORC_OUTPOST.get(), new net.minecraft.world.item.Item.Properties()));
    public static final DeferredHolder<Item, Item> ORC_STRONGHOLD_ITEM = ITEMS.register(
            "orc_stronghold",
            () -> new net.minecraft.world.item.BlockItem(
                    com.renribex.ModBlocks.ORC_STRONGHOLD.get(), new net.minecraft.world.item.Item.Properties()));
    /**
     * Uses OrcSporeBlockItem, again with get() on the block holder inside the supplier.
     */
    public static final DeferredHolder<Item, Item> ORC_SPORE_ITEM = ITEMS.register(
            "orc_spore",
            () -> new com.renribex.item.OrcSporeBlockItem(
                    com.renribex.ModBlocks.ORC_SPORE.get(), new Item.Properties()));

    /**
     * Built with no arguments. ExoBoomerangShieldItem supplies its own Properties.
     */
    public static final DeferredHolder<Item, Item> EXO_BOOMERANG_SHIELD = ITEMS.register("exo_boomerang_shield",
            () -> new ExoBoomerangShieldItem());

    /**
     * 64 is also the default stack size of Item.Properties, so this call and the healing needle's
     * state the default explicitly.
     */
    public static final DeferredHolder<Item, Item> FAKE_BUBBLE_PEARL = ITEMS.register("fake_bubble_pearl",
            () -> new FakeBubblePearlItem(new Item.Properties().stacksTo(64)));

    public static final DeferredHolder<Item, Item> HEALING_NEEDLE = ITEMS.register("healing_needle",
            () -> new HealingNeedleItem(new Item.Properties().stacksTo(64)));
    /**
     * Keeps plain default Properties, unlike the needle above it.
     */
    public static final DeferredHolder<Item, Item> PAINKILLER = ITEMS.register("painkiller",
            () -> new PainkillerItem(new Item.Properties()));

    /**
     * stacksTo(1) makes each chalice occupy a slot of its own.
     */
    public static final DeferredHolder<Item, Item> JOSEPHINE_BLOOD_CHALICE = ITEMS.register("josephine_blood_chalice",
            () -> new com.renribex.item.JosephineBloodChaliceItem(new Item.Properties().stacksTo(1)));

    /**
     * The sword and axe take no arguments, and the tab accepts them last, in registration order.
     */
    public static final DeferredHolder<Item, Item> SPATIAL_ENERGY_SWORD = ITEMS.register("spatial_energy_sword",
            () -> new SpatialEnergySwordItem());
    public static final DeferredHolder<Item, Item> SPATIAL_ENERGY_AXE = ITEMS.register("spatial_energy_axe",
            () -> new SpatialEnergyAxeItem());

    // ---------------- PESTAÒA (CREATIVE) ----------------
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ORC_INVASION_TAB = CREATIVE_MODE_TABS.register("tab", () ->
            CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.renribex"))
                    .withTabsBefore(CreativeModeTabs.COMBAT)
                    .icon(() -> new ItemStack(PRIMITIVE_ORC_SPAWN_EGG.get()))
                    .displayItems((p, o) -> {
                        // --- Entidades primero ---
                        o.accept(GOBLIN_SPAWN_EGG.get());
                        // The tab is titled through the "itemGroup.renribex" key and is placed
                        // after the vanilla combat tab. Items appear in exactly the order of these
                        // accept calls, and only the items accepted here show up in this tab.
                        // Accepting the same item twice makes vanilla throw an
                        // IllegalStateException when the tab contents are built, so an item moved
                        // between groups must be removed from its old spot.
                        o.accept(GOBLIN_THROWER_SPAWN_EGG.get());

                        // Starts the primitive orc group. Each of the 49 spawn eggs registered
                        // above is accepted exactly once somewhere in this callback. The callback
                        // runs when the game fills the tab, after registration, so each get() here
                        // finds a bound holder.
                        o.accept(PRIMITIVE_ORC_SPAWN_EGG.get());
                        o.accept(PRIMITIVE_ORC_SHOOTER_SPAWN_EGG.get());
                        o.accept(PRIMITIVE_ORC_CANNONEER_SPAWN_EGG.get());
                        o.accept(PRIMITIVE_ORC_SHAMAN_SPAWN_EGG.get());
                        // The troll closes the primitive group, even though it was registered last
                        // of all the eggs.
                        o.accept(TROLL_SPAWN_EGG.get());

                        // Psionic and tactical are registered first in this file but appear here,
                        // after the troll.
                        o.accept(PSIONIC_ORC_SPAWN_EGG.get());
                        o.accept(TACTICAL_ORC_SPAWN_EGG.get());

                        // Riot comes before assault here, the reverse of their registration order.
                        o.accept(GOBLIN_RIOT_SPAWN_EGG.get());
                        o.accept(GOBLIN_ASSAULT_SPAWN_EGG.get());

                        // These four are the eggs with short paths (reaper, ghost, marauder,
                        // butcher), accepted together.
                        o.accept(ORC_REAPER_SPAWN_EGG.get());
                        o.accept(ORC_GHOST_SPAWN_EGG.get());
                        o.accept(ORC_MARAUDER_SPAWN_EGG.get());
                        o.accept(ORC_BUTCHER_SPAWN_EGG.get());

                        // The three eggs whose field names lack the ORC_ prefix. The tab order is
                        // slayer, hunter, then wolfpelt.
                        o.accept(ZOMBIE_SLAYER_SPAWN_EGG.get());
                        o.accept(BLOODLINE_HUNTER_SPAWN_EGG.get());
                        o.accept(WOLFPELT_SPAWN_EGG.get());

                        // Portal and orb pod form a pair of their own.
                        o.accept(ORC_PORTAL_SPAWN_EGG.get());
                        o.accept(ORB_POD_SPAWN_EGG.get());

                        // Submarine first, then speedboat, wooden boat, raft, raft gunner and sea
                        // invader.
                        o.accept(ORC_SUBMARINE_SPAWN_EGG.get());
                        o.accept(ORC_SPEEDBOAT_SPAWN_EGG.get());
                        o.accept(ORC_WOODEN_BOAT_SPAWN_EGG.get());
                        o.accept(ORC_RAFT_SPAWN_EGG.get());
                        o.accept(RAFT_GUNNER_SPAWN_EGG.get());
                        o.accept(SEA_INVADER_SPAWN_EGG.get());

                        // Scimitar, water ghost and wavebreaker are grouped here, away from the
                        // other eggs that share their values.
                        o.accept(PRIMITIVE_ORC_SCIMITAR_SPAWN_EGG.get());
                        o.accept(ORC_WATER_GHOST_SPAWN_EGG.get());
                        o.accept(ORC_WAVEBREAKER_SPAWN_EGG.get());

                        // Accepted on its own, between the wavebreaker and the coastal group.
                        o.accept(GOBLIN_BOMBER_SPAWN_EGG.get());

                        // Operaciones Costeras
                        o.accept(GOBLIN_CAPTAIN_SPAWN_EGG.get());
                        // The bazooka follows the captain, and the sailor, first mate, gatling and
                        // land ship come after.
                        o.accept(GOBLIN_BAZOOKA_SPAWN_EGG.get());
                        o.accept(ORC_SAILOR_SPAWN_EGG.get());
                        o.accept(ORC_FIRST_MATE_SPAWN_EGG.get());
                        o.accept(GATLING_HERMIT_CRAB_RIDER_SPAWN_EGG.get());
                        o.accept(LAND_SHIP_SPAWN_EGG.get());

                        // The professor eggs begin. The first six keep their registration order.
                        o.accept(PROFESSOR_PILLAGER_SPAWN_EGG.get());
                        o.accept(PROFESSOR_VINDICATOR_SPAWN_EGG.get());
                        o.accept(PROFESSOR_WITCH_SPAWN_EGG.get());
                        o.accept(PROFESSOR_PILLAGER_WARRIOR_SPAWN_EGG.get());
                        o.accept(PROFESSOR_IRON_GOLEM_SPAWN_EGG.get());
                        o.accept(PROFESSOR_QUARTERMASTER_SPAWN_EGG.get());

                        // Evoker, illusioner and ravager, in registration order.
                        o.accept(PROFESSOR_EVOKER_SPAWN_EGG.get());
                        o.accept(PROFESSOR_ILLUSIONER_SPAWN_EGG.get());
                        o.accept(PROFESSOR_RAVAGER_SPAWN_EGG.get());

                        // The rifleman and carbine, then the engineers, close the egg section.
                        o.accept(PROFESSOR_PILLAGER_RIFLEMAN_SPAWN_EGG.get());
                        o.accept(PROFESSOR_LASER_CARBINE_SPAWN_EGG.get());

                        // Professor Pillager Engineers
                        o.accept(PROFESSOR_PILLAGER_ASSAULT_ENGINEER_SPAWN_EGG.get());
                        // Last spawn egg accepted. Non-egg items follow.
                        o.accept(PROFESSOR_PILLAGER_FLAME_ENGINEER_SPAWN_EGG.get());

                        // --- Objetos (curativos + cinemŠtica) ---
                        o.accept(FAKE_BUBBLE_PEARL.get());
                        // Needle and painkiller follow the pearl. The chalice and the beacon block
                        // item share this group.
                        o.accept(HEALING_NEEDLE.get());
                        o.accept(PAINKILLER.get());
                        o.accept(JOSEPHINE_BLOOD_CHALICE.get());
                        o.accept(CINEMATIC_BEACON_ITEM.get());
                        // Both professor cores sit in the same group as the healing items.
                        o.accept(PROFESSOR_OUTPOST_CORE_ITEM.get());
                        o.accept(PROFESSOR_EXTENDED_CORE_ITEM.get());

                        // Accepted apart from the exo mod bench, which comes later, after the
                        // grenades.
                        o.accept(ORC_EXOSKELETON.get());

                        // Scrap, glass, cover and both smoke bombs, in registration order.
                        o.accept(ORC_SCRAP.get());
                        o.accept(BULLETPROOF_GLASS.get());
                        o.accept(SIMPLE_COVER.get());
                        o.accept(DUST_SMOKE_BOMB.get());
                        o.accept(BLINDING_SMOKE_BOMB.get());

                        // Both 16-stack vouchers are accepted together.
                        o.accept(RECRUITMENT_VOUCHER.get());
                        o.accept(STATION_VOUCHER.get());

                        // The four grenades, in registration order.
                        o.accept(JUNK_GRENADE.get());
                        o.accept(HIGH_EXPLOSIVE_GRENADE.get());
                        o.accept(DOOM_GRENADE.get());
                        o.accept(HOLY_GRENADE.get());

                        // The only block item accepted after the grenades.
                        o.accept(EXO_MOD_BENCH_ITEM.get());

                        // --- Artefactos espaciales ---
                        o.accept(SPATIAL_ENERGY_SWORD.get());
                        // Last accepted item. After this the builder's build() produces the tab
                        // the register stores.
                        o.accept(SPATIAL_ENERGY_AXE.get());

                    }).build()
    );

}
