package com.renribex.entity;

import com.renribex.ModEntities;
import launcher.Launcher;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import java.util.*;

class ProbeJobsCTest {
    @Test
    void probe() throws Exception {
        Launcher l = Launcher.get();
        ServerLevel level = l.server.overworld();
        String[] names = System.getProperty("probe", "").split(",");
        List<EntityType<?>> types = new ArrayList<>();
        for (EntityType<?> t : BuiltInRegistries.ENTITY_TYPE) {
            var k = BuiltInRegistries.ENTITY_TYPE.getKey(t);
            if (k.getNamespace().equals("renribex") && Arrays.asList(names).contains(k.getPath())) types.add(t);
        }
        int i = 0;
        for (EntityType<?> t : types) {
            double x = 300000 + (i++) * 300;
            ServerPlayer p = l.player();
            p.teleportTo(level, x, 64, 0, 0, 0);
            p.setHealth(p.getMaxHealth());
            if (Boolean.getBoolean("probeWater")) for (int dx = -30; dx <= 40; dx++) for (int dz = -30; dz <= 30; dz++) for (int y = 58; y < 64; y++)
                level.setBlockAndUpdate(new net.minecraft.core.BlockPos((int) x + dx, y, dz), net.minecraft.world.level.block.Blocks.WATER.defaultBlockState());
            Entity e = t.create(level);
            e.moveTo(x + 6, Boolean.getBoolean("probeWater") ? 62 : 64, 0, 0, 0);
            if (e instanceof Mob mm) mm.finalizeSpawn(level, level.getCurrentDifficultyAt(e.blockPosition()), net.minecraft.world.entity.MobSpawnType.MOB_SUMMONED, null);
            level.addFreshEntity(e);
            StringBuilder sb = new StringBuilder("PROBE " + BuiltInRegistries.ENTITY_TYPE.getKey(t) + " " + e.getClass().getSimpleName());
            float lost = 0;
            Set<String> seen = new TreeSet<>();
            try {
                for (int k = 0; k < 200; k++) {
                    float h = p.getHealth();
                    l.tick();
                    lost += Math.max(0, h - l.player().getHealth());
                    l.player().setHealth(l.player().getMaxHealth());
                    for (Entity o : level.getEntities((Entity) null, new AABB(x - 64, 0, -64, x + 64, 320, 64), o -> true))
                        if (o != e && !(o instanceof ServerPlayer)) seen.add(o.getClass().getSimpleName());
                }
                sb.append(" lost=" + lost + " alive=" + e.isAlive() + " removed=" + e.isRemoved());
                if (e instanceof Mob m) sb.append(" target=" + (m.getTarget() == null ? null : m.getTarget().getClass().getSimpleName()));
                sb.append(" pos=" + (int) e.getX() + "," + (int) e.getY() + "," + (int) e.getZ());
                if (e instanceof LivingEntity le && e.isAlive()) {
                    le.hurt(level.damageSources().playerAttack(l.player()), 100000f);
                    l.tick(25);
                    sb.append(" afterKill removed=" + e.isRemoved() + " dead=" + le.isDeadOrDying());
                }
            } catch (Throwable th) {
                sb.append(" EXC " + th);
                StackTraceElement[] st = th.getStackTrace();
                for (int j = 0; j < Math.min(8, st.length); j++) sb.append("\n    at " + st[j]);
            }
            sb.append(" seen=" + seen);
            System.out.println(sb);
            for (Entity o : level.getEntities((Entity) null, new AABB(x - 64, 0, -64, x + 64, 320, 64), o -> !(o instanceof ServerPlayer))) o.discard();
        }
    }
}
