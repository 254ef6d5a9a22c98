/*
 * Declares the mod's blocks and their block entity types as deferred registry entries, which are
 * built only when the block and block-entity-type registries fire during startup, not when this
 * class loads. Each block-entity supplier calls get() on its block holders, so it relies on blocks
 * being registered before block entity types, and the holders are readable only after that. Two of
 * the block entity types each serve a pair of blocks that differ only by a constructor argument,
 * so one entity class backs both variants.
 */
package com.renribex;

import com.renribex.block.CinematicBeaconBlock;
import com.renribex.block.CinematicBeaconBlockEntity;
import com.renribex.block.ExoskeletonModBenchBlock;
import com.renribex.block.ExoskeletonModBenchBlockEntity;
import com.renribex.block.OrcOutpostBlock;
import com.renribex.block.OrcOutpostBlockEntity;
import com.renribex.block.OrcSporeBlock;
import com.renribex.block.OrcSporeBlockEntity;
import com.renribex.block.ProfessorFlagBlock;
import com.renribex.block.ProfessorFlagBlockEntity;
import com.renribex.world.FlagType;
import com.renribex.world.OrcOutpostType;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {
    /**
     * Both registers use the mod id as namespace, so entries become renribex:<name>. The same path
     * may appear once in each register without clashing, as cinematic_beacon does.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(BuiltInRegistries.BLOCK, RenriBexMod.MODID);

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, RenriBexMod.MODID);

    public static final DeferredHolder<Block, Block> CINEMATIC_BEACON = BLOCKS.register(
            "cinematic_beacon",
            CinematicBeaconBlock::new
    );

    /**
     * Calling get() on the block holder works only inside this supplier, which runs at
     * registration time. Moving it into a plain field initializer would fail, because the block
     * does not exist yet when the class loads. build(null) attaches no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CinematicBeaconBlockEntity>> CINEMATIC_BEACON_ENTITY =
            BLOCK_ENTITY_TYPES.register(
                    "cinematic_beacon",
                    () -> BlockEntityType.Builder.of(
                            CinematicBeaconBlockEntity::new,
                            CINEMATIC_BEACON.get()
                    ).build(null)
            );

    public static final DeferredHolder<Block, Block> EXO_MOD_BENCH = BLOCKS.register(
            "exo_mod_bench",
            ExoskeletonModBenchBlock::new
    );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ExoskeletonModBenchBlockEntity>> EXO_MOD_BENCH_ENTITY =
            BLOCK_ENTITY_TYPES.register(
                    "exo_mod_bench",
                    () -> BlockEntityType.Builder.of(
                            ExoskeletonModBenchBlockEntity::new,
                            EXO_MOD_BENCH.get()
                    ).build(null)
            );

    public static final DeferredHolder<Block, Block> PROFESSOR_OUTPOST_CORE = BLOCKS.register(
            "professor_outpost_core",
            () -> new ProfessorFlagBlock(FlagType.OUTPOST)
    );

    public static final DeferredHolder<Block, Block> PROFESSOR_EXTENDED_CORE = BLOCKS.register(
            "professor_extended_core",
            () -> new ProfessorFlagBlock(FlagType.EXTENDED)
    );

    /**
     * One type is shared by both core blocks, so placing either one creates a
     * ProfessorFlagBlockEntity. A further core variant must also have its holder listed here, or
     * this entity type will not accept that block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ProfessorFlagBlockEntity>> PROFESSOR_CORE_ENTITY =
            BLOCK_ENTITY_TYPES.register(
                    "professor_core",
                    () -> BlockEntityType.Builder.of(
                            ProfessorFlagBlockEntity::new,
                            PROFESSOR_OUTPOST_CORE.get(),
                            PROFESSOR_EXTENDED_CORE.get()
                    ).build(null)
            );

    /**
     * Uses the same block class as ORC_STRONGHOLD and is told apart only by the OrcOutpostType
     * passed in.
     */
    public static final DeferredHolder<Block, Block> ORC_OUTPOST = BLOCKS.register(
            "orc_outpost",
            () -> new OrcOutpostBlock(OrcOutpostType.OUTPOST)
    );

    public static final DeferredHolder<Block, Block> ORC_STRONGHOLD = BLOCKS.register(
            "orc_stronghold",
            () -> new OrcOutpostBlock(OrcOutpostType.STRONGHOLD)
    );

    /**
     * Valid for both the outpost and stronghold blocks, the same pairing as the professor core
     * type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OrcOutpostBlockEntity>> ORC_OUTPOST_ENTITY =
            BLOCK_ENTITY_TYPES.register(
                    "orc_outpost",
                    () -> BlockEntityType.Builder.of(
                            OrcOutpostBlockEntity::new,
                            ORC_OUTPOST.get(),
                            ORC_STRONGHOLD.get()
                    ).build(null)
            );

    public static final DeferredHolder<Block, Block> ORC_SPORE = BLOCKS.register(
            "orc_spore",
            OrcSporeBlock::new
    );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OrcSporeBlockEntity>> ORC_SPORE_ENTITY =
            BLOCK_ENTITY_TYPES.register(
                    "orc_spore",
                    () -> BlockEntityType.Builder.of(
                            OrcSporeBlockEntity::new,
                            ORC_SPORE.get()
                    ).build(null)
            );
}
