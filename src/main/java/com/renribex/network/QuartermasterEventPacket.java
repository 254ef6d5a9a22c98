/*
 * Carries a quartermaster command from a player to the server as an entity id plus an event code,
 * and carries it out there. handle resolves the id to a quartermaster the sender can reach and
 * applies a shared ten-second per-player cooldown. It then dispatches the code to one of eight
 * actions, which spawn, teleport, buff or arm faction mobs around the quartermaster or the sender.
 * Several of these actions keep to mobs whose professor id matches the quartermaster's.
 * findGroundPos underpins every placement, and ProfessorFlagData holds the persistent flag state
 * that ironArmor and gatherArmy read or change.
 */
package com.renribex.network;

import com.renribex.ModEntities;
import com.renribex.ModItems;
import com.renribex.entity.ProfessorFactionMob;
import com.renribex.entity.ProfessorQuartermasterEntity;
import com.renribex.entity.SmilingProfessorEntity;
import com.renribex.world.FlagType;
import com.renribex.world.ProfessorFlagData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class QuartermasterEventPacket implements CustomPacketPayload {

    /**
     * Wall-clock cooldown in milliseconds between any two commands from the same player, whatever
     * quartermaster or event they target.
     */
    private static final long COOLDOWN_MS = 10_000L;

    private final int entityId;
    private final int event;

    /**
     * Last command time per player UUID; it is static, so it spans every quartermaster, and
     * entries are only ever overwritten, never removed.
     */
    private static final Map<UUID, Long> LAST_USE = new HashMap<>();
    /**
     * One full day in game ticks between supply claims, checked against the player's persistent
     * data rather than LAST_USE.
     */
    private static final long SUPPLY_INTERVAL_TICKS = 24_000L;
    private static final String TAG_SUPPLY_TIME = "renribex_last_supply";

    private static final long TICKS_PER_MINUTE = 20L * 60L;
    /**
     * Effect ticks granted per point of consumed food saturation in feedBuff.
     */
    private static final double SAT_TICKS_PER_POINT = 120;
    /**
     * Ticks cut from each feed buff when supplies are handed out; 2880 ticks is 144 seconds.
     */
    private static final int SUPPLY_RECOUP_TICKS = 2880;

    public static final Type<QuartermasterEventPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("renribex", "quartermaster_event"));
    /**
     * The event is sent as one byte and read back signed, so only codes from -128 to 127
     * round-trip; the dispatched codes are 0 to 7.
     */
    public static final StreamCodec<FriendlyByteBuf, QuartermasterEventPacket> STREAM_CODEC = StreamCodec.composite(
            StreamCodec.of((b, v) -> b.writeInt(v), FriendlyByteBuf::readInt), p -> p.entityId,
            StreamCodec.of((b, v) -> b.writeByte(v), b -> (int) b.readByte()), p -> p.event,
            QuartermasterEventPacket::new);

    @Override
    public Type<QuartermasterEventPacket> type() { return TYPE; }

    public QuartermasterEventPacket(int entityId, int event) {
        this.entityId = entityId;
        this.event = event;
    }

    /**
     * Runs only for a server-side sender; the lookup and every action are queued onto the server
     * thread so that entity and inventory access happen there.
     */
    public void handle(IPayloadContext ctx) {
        ServerPlayer sender = (ctx.player() instanceof ServerPlayer sp) ? sp : null;
        if (sender == null) return;
        ctx.enqueueWork(() -> {
            var e = sender.level().getEntity(this.entityId);
            if (!(e instanceof ProfessorQuartermasterEntity qm) || !(e.level() instanceof ServerLevel sl)) return;
            // Rejects commands from players beyond their entity interaction range plus 4 blocks of
            // slack.
            if (!sender.canInteractWithEntity(qm, 4.0)) return;

            long now = System.currentTimeMillis();
            Long last = LAST_USE.get(sender.getUUID());
            if (last != null && (now - last) < COOLDOWN_MS) {
                sender.sendSystemMessage(Component.translatable("message.renribex.quartermaster.cooldown"));
                return;
            }
            // The cooldown is stamped before dispatch, so a command that then does nothing (no
            // food, too little iron, supply not yet due, unknown code) still starts the ten-second
            // wait.
            LAST_USE.put(sender.getUUID(), now);

            // Codes outside 0 to 7 match no case and do nothing.
            switch (this.event) {
                case 0 -> reinforce(sl, qm, sender);
                // Supply has its own day-long limit on top of the cooldown; canClaimSupply stamps
                // it only when the claim succeeds.
                case 1 -> { if (canClaimSupply(sender)) supply(sl, qm, sender); }
                case 2 -> rally(sl, qm, sender);
                case 3 -> meetProfessor(sl, qm, sender);
                case 4 -> gatherArmy(sl, qm, sender);
                case 5 -> feedBuff(sl, qm, sender);
                case 6 -> ironArmor(sl, qm, sender);
                case 7 -> report(sl, qm, sender);
            }
        });
    }

    private static final int SUMMON_MIN_DIST = 3;
    private static final int SUMMON_MAX_DIST = 5;

    /**
     * Tries up to 20 random points on a ring around center and returns the first one with
     * standable ground, or null. With minDist 3 and maxDist 5, span is 2, so dist is 3, 4 or 5; an
     * angle of 0 with dist 4 tests center plus 4 on x. The max(1, …) keeps span positive when
     * maxDist is not above minDist.
     */
    private static BlockPos findSpotNear(ServerLevel sl, BlockPos center, int minDist, int maxDist) {
        int span = Math.max(1, maxDist - minDist);
        for (int i = 0; i < 20; i++) {
            double ang = sl.random.nextDouble() * Math.PI * 2.0;
            int dist = minDist + sl.random.nextInt(span + 1);
            int x = center.getX() + (int) Math.round(Math.cos(ang) * dist);
            int z = center.getZ() + (int) Math.round(Math.sin(ang) * dist);
            BlockPos ground = findGroundPos(sl, new BlockPos(x, center.getY(), z));
            if (ground != null) return ground;
        }
        return null;
    }

    /**
     * Spends half the player's food items, rounded up, and turns their summed saturation into an
     * equal stretch of regeneration, resistance and speed for the quartermaster's matching units
     * within 16 blocks.
     */
    private void feedBuff(ServerLevel sl, ProfessorQuartermasterEntity qm, ServerPlayer sender) {
        int total = countFood(sender);
        if (total <= 0) {
            sender.sendSystemMessage(Component.translatable("message.renribex.quartermaster.feed_none"));
            return;
        }
        // Half of the food count, rounded up: 5 items cost 3, and 1 item costs 1.
        int cost = Math.max(1, (total + 1) / 2);
        double saturation = consumeFood(sender, cost);
        // Saturation 6.0 gives 720 ticks (36 seconds); a low total still gives at least 60 ticks,
        // and the upper cap keeps the cast inside int range.
        int addTicks = (int) Math.min(2.147411647E9, Math.max(60, saturation * SAT_TICKS_PER_POINT));

        AABB area = new AABB(qm.blockPosition()).inflate(16);
        UUID profId = qm.getProfessorId();
        int applied = 0;
        for (Mob mob : sl.getEntitiesOfClass(Mob.class, area,
                ent -> ent instanceof ProfessorFactionMob && !(ent instanceof ProfessorQuartermasterEntity))) {
            // When the quartermaster has no professor id, every faction mob in range qualifies.
            if (profId != null && mob instanceof ProfessorFactionMob m
                    && !profId.equals(m.getProfessorId())) continue;
            stackEffect(mob, MobEffects.REGENERATION, addTicks);
            stackEffect(mob, MobEffects.DAMAGE_RESISTANCE, addTicks);
            stackEffect(mob, MobEffects.MOVEMENT_SPEED, addTicks);
            applied++;
        }
        sender.sendSystemMessage(Component.translatable("message.renribex.quartermaster.feed_ok",
                cost, addTicks / 20));
    }

    /**
     * Adds addTicks to whatever duration remains, so repeated feeding stacks time; the new
     * instance is always amplifier 0.
     */
    private void stackEffect(Mob mob, Holder<MobEffect> effect, int addTicks) {
        MobEffectInstance cur = mob.getEffect(effect);
        int base = (cur != null) ? cur.getDuration() : 0;
        mob.addEffect(new MobEffectInstance(effect, base + addTicks, 0));
    }

    /**
     * Counts item units, not stacks, and only in the main inventory list, so food in armor or
     * offhand slots is ignored.
     */
    private int countFood(ServerPlayer p) {
        int n = 0;
        for (ItemStack s : p.getInventory().items) {
            if (!s.isEmpty() && s.has(DataComponents.FOOD)) n += s.getCount();
        }
        return n;
    }

    /**
     * Removes up to amount food items in inventory order, shrinking stacks in place, and returns
     * saturation times items taken. For example, taking 2 items of saturation 1.2 and then 1 of
     * 6.0 yields 8.4.
     */
    private double consumeFood(ServerPlayer p, int amount) {
        double saturation = 0;
        for (ItemStack s : p.getInventory().items) {
            if (amount <= 0) break;
            if (s.isEmpty() || !s.has(DataComponents.FOOD)) continue;
            int take = Math.min(amount, s.getCount());
            var food = s.get(DataComponents.FOOD);
            if (food != null) saturation += food.saturation() * take;
            s.shrink(take);
            amount -= take;
        }
        return saturation;
    }

    /**
     * Raises the armor bonus by one level per 4 iron ingots, up to a cap of 20, then stamps the
     * new level on nearby units. The bonus raised is the flag's at the quartermaster's home
     * village, or the level-wide base bonus when no flag sits there.
     */
    private void ironArmor(ServerLevel sl, ProfessorQuartermasterEntity qm, ServerPlayer sender) {
        ProfessorFlagData data = ProfessorFlagData.get(sl);
        ProfessorFlagData.FlagEntry flag = null;
        BlockPos hq = qm.getHomeVillage();
        if (hq != null) {
            for (ProfessorFlagData.FlagEntry f : data.getFlags().values()) {
                if (f.pos.equals(hq)) { flag = f; break; }
            }
        }
        int current = (flag != null) ? flag.armorBonus : data.baseArmorBonus;
        if (current >= 20) {
            sender.sendSystemMessage(Component.translatable("message.renribex.quartermaster.iron_max"));
            return;
        }
        final int cost = 4;
        int have = sender.getInventory().countItem(Items.IRON_INGOT);
        if (have < cost) {
            sender.sendSystemMessage(Component.translatable("message.renribex.quartermaster.iron_none", cost - have));
            return;
        }
        int newLevel;
        // The level is raised and marked dirty so the saved data is written out; the ingots are
        // removed only after the units are stamped, all within this same tick.
        if (flag != null) { flag.armorBonus = current + 1; newLevel = flag.armorBonus; }
        else              { data.baseArmorBonus = current + 1; newLevel = data.baseArmorBonus; }
        data.setDirty();

        // Every faction mob within 24 blocks gets the new level in its persistent data, without
        // the professor-id filter that feedBuff uses.
        AABB area = new AABB(qm.blockPosition()).inflate(24);
        List<Mob> units = sl.getEntitiesOfClass(Mob.class, area,
                ent -> ent instanceof ProfessorFactionMob && !(ent instanceof ProfessorQuartermasterEntity));
        int synced = 0;
        for (Mob mob : units) {
            mob.getPersistentData().putInt("renribex_armor_bonus", newLevel);
            synced++;
        }
        // Removes exactly cost ingots, searching the crafting grid as well as the inventory.
        sender.getInventory().clearOrCountMatchingItems(
                s -> s.is(Items.IRON_INGOT), cost, sender.inventoryMenu.getCraftSlots());
        if (synced > 0) {
            sender.sendSystemMessage(Component.translatable("message.renribex.quartermaster.iron_ok", synced, newLevel));
        } else {
            sender.sendSystemMessage(Component.translatable("message.renribex.quartermaster.iron_stockpile", newLevel));
        }
    }

    /**
     * Counts faction mobs within 24 blocks and averages their stored armor bonus with integer
     * division. Untagged mobs read as 0, so bonuses of 3, 4 and 4 report 3.
     */
    private void report(ServerLevel sl, ProfessorQuartermasterEntity qm, ServerPlayer sender) {
        AABB area = new AABB(qm.blockPosition()).inflate(24);
        List<Mob> units = sl.getEntitiesOfClass(Mob.class, area,
                ent -> ent instanceof ProfessorFactionMob && !(ent instanceof ProfessorQuartermasterEntity));
        int total = 0, bonusSum = 0;
        for (Mob mob : units) {
            total++;
            bonusSum += mob.getPersistentData().getInt("renribex_armor_bonus");
        }
        int avg = units.isEmpty() ? 0 : bonusSum / units.size();
        sender.sendSystemMessage(Component.translatable("message.renribex.quartermaster.report", total, avg));
    }

    /**
     * Teleports every loaded matching unit in the level to a random spot within 12 blocks of the
     * sender, recording where each came from and when, then spawns reinforcements for
     * under-strength flags.
     */
    private void gatherArmy(ServerLevel sl, ProfessorQuartermasterEntity qm, ServerPlayer sender) {
        BlockPos center = sender.blockPosition();
        ProfessorFlagData flagData = ProfessorFlagData.get(sl);
        UUID profId = qm.getProfessorId();
        int gathered = 0;

        for (var e : sl.getAllEntities()) {
            if (!(e instanceof Mob mob) || !(e instanceof ProfessorFactionMob m)) continue;
            if (e instanceof ProfessorQuartermasterEntity) continue;
            if (profId != null && !profId.equals(m.getProfessorId())) continue;
            // Offsets run from -12 to 12 on x and z; when no ground is found near that column, the
            // unit lands on the sender's own block.
            BlockPos spot = findGroundPos(sl, center.offset(sl.random.nextInt(25) - 12, 0, sl.random.nextInt(25) - 12));
            if (spot == null) spot = center;
            // These keys are written before the teleport, so they hold the unit's previous
            // position and the game time of the gather.
            e.getPersistentData().putLong("renribex_gather", e.blockPosition().asLong());
            e.getPersistentData().putLong("renribex_gather_time", sl.getGameTime());
            mob.teleportTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
            gathered++;
        }

        // Top up each flag's patrol with at most two freshly spawned members.
        for (var flag : flagData.getFlags().values()) {
            // Loops over every flag in the level, not only this professor's; need can be zero or
            // negative, in which case nothing spawns.
            int need = flag.desiredCount() - countLoadedForFlag(sl, flag);
            for (int i = 0; i < need && i < 2; i++) {
                // EXTENDED flags get vindicators, and all others get pillager warriors.
                EntityType<?> type = flag.type == FlagType.EXTENDED
                        ? ModEntities.PROFESSOR_VINDICATOR.get() : ModEntities.PROFESSOR_PILLAGER_WARRIOR.get();
                var ent = type.create(sl);
                if (!(ent instanceof ProfessorFactionMob member) || !(ent instanceof Mob mob)) continue;
                member.setProfessorId(flag.professorId);
                member.setHomeVillage(flag.pos);
                // New members store the flag position under the gather key, since they have no
                // previous spot.
                mob.getPersistentData().putLong("renribex_gather", flag.pos.asLong());
                mob.getPersistentData().putLong("renribex_gather_time", sl.getGameTime());
                BlockPos spot = findGroundPos(sl, center.offset(sl.random.nextInt(25) - 12, 0, sl.random.nextInt(25) - 12));
                if (spot == null) spot = center;
                mob.setPos(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
                // The position is set before finalizeSpawn so difficulty is read at the landing
                // spot, and the entity joins the world only afterwards.
                mob.finalizeSpawn(sl, sl.getCurrentDifficultyAt(spot), MobSpawnType.MOB_SUMMONED, null);
                sl.addFreshEntity(ent);
                gathered++;
            }
        }

        sender.sendSystemMessage(Component.translatable("message.renribex.quartermaster.gather", gathered));
    }

    /**
     * Counts patrol UUIDs that resolve to a living mob loaded in this level. Members in unloaded
     * chunks count as missing, so gatherArmy may spawn extras for them.
     */
    private int countLoadedForFlag(ServerLevel sl, ProfessorFlagData.FlagEntry flag) {
        int n = 0;
        for (UUID u : flag.patrols) {
            var e = sl.getEntity(u);
            if (e instanceof Mob mob && mob.isAlive()) n++;
        }
        return n;
    }

    /**
     * Uses the professor's own summonMember while it is alive and otherwise spawns a random member
     * directly; the confirmation is sent either way.
     */
    private void reinforce(ServerLevel sl, ProfessorQuartermasterEntity qm, ServerPlayer sender) {
        SmilingProfessorEntity prof = findProfessor(sl, qm.getProfessorId());
        if (prof != null && prof.isAlive()) prof.summonMember(sl);
        else fallbackSpawn(sl, qm);
        sender.sendSystemMessage(Component.translatable("message.renribex.quartermaster.reinforce"));
    }

    /**
     * Allows one claim per 24000 game ticks per player, tracked in the player's persistent data.
     * After 20000 ticks, the remaining 4000 round up to 4 minutes, and any wait shows at least 1.
     */
    private boolean canClaimSupply(ServerPlayer player) {
        CompoundTag pd = player.getPersistentData();
        long now = player.serverLevel().getGameTime();
        if (pd.contains(TAG_SUPPLY_TIME)) {
            long last = pd.getLong(TAG_SUPPLY_TIME);
            long elapsed = now - last;
            if (elapsed < SUPPLY_INTERVAL_TICKS) {
                long remainMin = Math.max(1, (SUPPLY_INTERVAL_TICKS - elapsed + TICKS_PER_MINUTE - 1) / TICKS_PER_MINUTE);
                player.sendSystemMessage(Component.translatable(
                        "message.renribex.quartermaster.supply_wait", remainMin));
                return false;
            }
        }
        // A first claim, with no stored time, always succeeds and stores now.
        pd.putLong(TAG_SUPPLY_TIME, now);
        return true;
    }

    /**
     * Gives three healing needles, three painkillers and three iron ingots, then takes
     * SUPPLY_RECOUP_TICKS off the feed buffs of nearby units.
     */
    private void supply(ServerLevel sl, ProfessorQuartermasterEntity qm, ServerPlayer sender) {
        List<ItemStack> loot = new ArrayList<>();
        loot.add(new ItemStack(ModItems.HEALING_NEEDLE.get(), 3));
        loot.add(new ItemStack(ModItems.PAINKILLER.get(), 3));
        loot.add(new ItemStack(Items.IRON_INGOT, 3));
        for (ItemStack stack : loot) {
            // Whatever the inventory could not take stays in the stack and is dropped at the
            // player.
            if (!sender.getInventory().add(stack) || !stack.isEmpty()) sender.drop(stack, false);
        }
        reduceFeedBuff(sl, qm, SUPPLY_RECOUP_TICKS);
        sender.sendSystemMessage(Component.translatable("message.renribex.quartermaster.supply"));
    }

    /**
     * For the three feed-buff effects on matching units within 16 blocks, subtracts ticks from the
     * remaining duration and removes the effect when nothing is left. With 2880 ticks, 3000
     * remaining becomes 120 and 2000 is removed; the re-added instance keeps the old amplifier.
     */
    private void reduceFeedBuff(ServerLevel sl, ProfessorQuartermasterEntity qm, int ticks) {
        AABB area = new AABB(qm.blockPosition()).inflate(16);
        UUID profId = qm.getProfessorId();
        for (Mob mob : sl.getEntitiesOfClass(Mob.class, area,
                ent -> ent instanceof ProfessorFactionMob && !(ent instanceof ProfessorQuartermasterEntity))) {
            if (profId != null && mob instanceof ProfessorFactionMob m
                    && !profId.equals(m.getProfessorId())) continue;
            for (Holder<MobEffect> effect : List.of(
                    MobEffects.REGENERATION, MobEffects.DAMAGE_RESISTANCE, MobEffects.MOVEMENT_SPEED)) {
                MobEffectInstance cur = mob.getEffect(effect);
                if (cur == null) continue;
                int remain = cur.getDuration() - ticks;
                if (remain <= 0) mob.removeEffect(effect);
                else mob.addEffect(new MobEffectInstance(effect, remain, cur.getAmplifier()));
            }
        }
    }

    /**
     * Pulls matching units within 64 blocks of the home village (or of the quartermaster when it
     * has none) to spots within 4 blocks of the quartermaster. A unit whose spot has no ground
     * found is left where it is.
     */
    private void rally(ServerLevel sl, ProfessorQuartermasterEntity qm, ServerPlayer sender) {
        BlockPos home = qm.getHomeVillage();
        if (home == null) home = qm.blockPosition();
        AABB area = new AABB(home).inflate(64);
        UUID profId = qm.getProfessorId();
        for (Mob mob : sl.getEntitiesOfClass(Mob.class, area, ent -> {
            if (!(ent instanceof ProfessorFactionMob m) || ent instanceof ProfessorQuartermasterEntity) return false;
            return profId == null || profId.equals(m.getProfessorId());
        })) {
            BlockPos spot = findGroundPos(sl, qm.blockPosition().offset(sl.random.nextInt(9) - 4, 0, sl.random.nextInt(9) - 4));
            if (spot != null) mob.teleportTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
        }
        sender.sendSystemMessage(Component.translatable("message.renribex.quartermaster.rally"));
    }

    /**
     * Brings the living professor to 3–5 blocks from the sender, waking it and stopping its
     * navigation so it stays put; if no spot is found, it lands on the sender's block.
     */
    private void meetProfessor(ServerLevel sl, ProfessorQuartermasterEntity qm, ServerPlayer sender) {
        SmilingProfessorEntity prof = findProfessor(sl, qm.getProfessorId());
        if (prof == null || !prof.isAlive()) {
            sender.sendSystemMessage(Component.translatable("message.renribex.quartermaster.no_professor"));
            return;
        }
        BlockPos base = sender.blockPosition();
        BlockPos spot = findSpotNear(sl, base, SUMMON_MIN_DIST, SUMMON_MAX_DIST);
        prof.stopSleeping();
        prof.safeTeleportTo(sl, spot != null ? spot : base);
        prof.getNavigation().stop();
        sender.sendSystemMessage(Component.translatable("message.renribex.quartermaster.meet"));
    }

    /**
     * Returns null when the id is null or when the entity is not loaded in this level, is not a
     * SmilingProfessorEntity, or is dead.
     */
    private SmilingProfessorEntity findProfessor(ServerLevel sl, UUID id) {
        if (id == null) return null;
        var e = sl.getEntity(id);
        return (e instanceof SmilingProfessorEntity p && p.isAlive()) ? p : null;
    }

    /**
     * Creates one of five faction types at random, binds it to the quartermaster's professor and
     * home, and places it within 8 blocks of the home village or the quartermaster. A type whose
     * instance is not both a faction member and a Mob spawns nothing.
     */
    private void fallbackSpawn(ServerLevel sl, ProfessorQuartermasterEntity qm) {
        List<EntityType<?>> types = List.of(
                ModEntities.PROFESSOR_PILLAGER.get(), ModEntities.PROFESSOR_VINDICATOR.get(),
                ModEntities.PROFESSOR_WITCH.get(), ModEntities.PROFESSOR_PILLAGER_WARRIOR.get(),
                ModEntities.PROFESSOR_IRON_GOLEM.get());
        EntityType<?> type = types.get(sl.random.nextInt(types.size()));
        var ent = type.create(sl);
        if (!(ent instanceof ProfessorFactionMob member) || !(ent instanceof Mob mob)) return;
        member.setProfessorId(qm.getProfessorId());
        member.setHomeVillage(qm.getHomeVillage());
        BlockPos home = qm.getHomeVillage();
        BlockPos center = (home != null) ? home : qm.blockPosition();
        BlockPos spot = findGroundPos(sl, center.offset(sl.random.nextInt(17) - 8, 0, sl.random.nextInt(17) - 8));
        if (spot == null) spot = center;
        mob.setPos(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
        mob.finalizeSpawn(sl, sl.getCurrentDifficultyAt(spot), MobSpawnType.MOB_SUMMONED, null);
        sl.addFreshEntity(ent);
    }

    /**
     * Returns the block above the first non-air block that has air above it, trying center first
     * and then y offsets -3 to 3 upward, so the lowest match in that range wins; returns null if
     * there is none. Fluids count as non-air.
     */
    private static BlockPos findGroundPos(ServerLevel sl, BlockPos center) {
        BlockState state = sl.getBlockState(center);
        if (!state.isAir() && sl.getBlockState(center.above()).isAir()) return center.above();
        for (int y = -3; y <= 3; y++) {
            BlockPos p = center.offset(0, y, 0);
            BlockState s = sl.getBlockState(p);
            if (!s.isAir() && sl.getBlockState(p.above()).isAir()) return p.above();
        }
        return null;
    }
}
