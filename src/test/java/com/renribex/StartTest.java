package com.renribex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.item.exoskeleton.OrcExoskeletonItem;

import launcher.Launcher;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;

import org.junit.jupiter.api.Test;

/** J01: the host finds the mod, constructs it and joins all of it; the world starts with the player. */
class StartTest {

    private static long count(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(RenriBexMod.MODID)).count();
    }

    @Test
    void theModStartsAsTheHostStartsIt() throws Exception {
        Launcher l = Launcher.get();
        l.tick(5);

        assertEquals(RenriBexMod.MODID, l.modId);
        // The 74 items of the first commit and the orc spore's block item.
        assertEquals(75, count(BuiltInRegistries.ITEM));
        assertEquals(99, count(BuiltInRegistries.ENTITY_TYPE));
        assertEquals(14, count(BuiltInRegistries.MOB_EFFECT));
        assertTrue(count(BuiltInRegistries.BLOCK) >= 6);
        assertFalse(ModItems.ORC_INVASION_TAB.get().getDisplayItems().isEmpty());

        // ModEvents gives every living entity type of the mod its attributes.
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (!BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals(RenriBexMod.MODID)) continue;
            Entity e = type.create(l.server.overworld());
            if (e instanceof LivingEntity) {
                assertTrue(DefaultAttributes.SUPPLIERS.containsKey(type), "no attributes for " + type);
            }
        }

        // Every @EventBusSubscriber class is joined; client layers and renderers are created.
        assertFalse(l.subscribers.isEmpty());
        l.subscribers.forEach((c, n) -> assertTrue(n > 0, c + " got no listener"));
        assertTrue(l.renderers.size() >= 99);
        assertFalse(l.guiLayers.isEmpty());

        // First login: the starter exoskeleton and the professor.
        assertTrue(l.player().getInventory().items.stream().anyMatch(s -> s.getItem() instanceof OrcExoskeletonItem)
                || l.player().getItemBySlot(net.minecraft.world.entity.EquipmentSlot.CHEST).getItem() instanceof OrcExoskeletonItem);
        assertEquals(1, l.server.overworld().getEntitiesOfClass(SmilingProfessorEntity.class,
                l.player().getBoundingBox().inflate(64)).size());
    }
}
