/*
 * Keeps an illusioner on the professor's side and out of raids. Raid joining is switched off in
 * the constructor and again through canJoinRaid. setTarget refuses players, faction mobs and the
 * professor, and isAlliedTo treats those same three as friends while rejecting other
 * illager-tagged mobs. registerGoals strips the vanilla raid and stroll goals and clears all
 * targeting, then adds faction goals that read professorId and homeVillage through method
 * references, so later changes to either field take effect. Each tick forces a bow and retries
 * mounting until it succeeds, and save is refused while the marching flag is set.
 */
package com.renribex.entity;

import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.monster.Illusioner;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Profesör hizbine bağlı illusioner. Raid'e katılmaz, lider olamaz, elinde hep yay taşır;
 * profesörü takip eder ve köyünde devriye gezer.
 */
public class ProfessorIllusionerEntity extends Illusioner implements ProfessorFactionMob {

    // Sınıf adıyla goalSelector'dan kaldırılan vanilla raid hedefleri (iç sınıflar dahil).
    private static final Set<String> RAID_GOALS = Set.of(
        "net.minecraft.world.entity.raid.Raider$ObtainRaidLeaderBannerGoal",
        "net.minecraft.world.entity.raid.Raider$RaiderMoveThroughVillageGoal",
        "net.minecraft.world.entity.raid.Raider$RaiderCelebration",
        "net.minecraft.world.entity.ai.goal.PathfindToRaidGoal");

    /**
     * Null until a professor is assigned. The follow goal reads this field through getProfessorId,
     * and it is only written to NBT when it is non-null.
     */
    private UUID professorId = null;
    /**
     * Holds an immutable copy made by setHomeVillage, so a mutable BlockPos that the caller later
     * moves cannot change it.
     */
    private BlockPos homeVillage = null;

    public ProfessorIllusionerEntity(EntityType<? extends ProfessorIllusionerEntity> type, Level level) {
        super(type, level);
        this.setPersistenceRequired();
        // Pairs with the canJoinRaid override, which always returns false regardless of this
        // stored flag.
        this.setCanJoinRaid(false);
    }

    /** Profesör hizmetkarları asla raid'e katılmaz. */
    public boolean canJoinRaid() {
        return false;
    }

    /** Oyunculara, hizip üyelerine ve profesöre hedef almaz. */
    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // A null target matches none of these types, so it still reaches super and clears the
        // current target as normal.
        if (!(target instanceof Player) && !(target instanceof ProfessorFactionMob)
                && !(target instanceof SmilingProfessorEntity)) {
            super.setTarget(target);
        }
    }

    public boolean canBeLeader() {
        return false;
    }

    /** Oyuncunun uyumasını engellemez. */
    public boolean isPreventingPlayerRest(Player player) {
        return false;
    }

    /** Hizip üyeleri, profesör ve oyuncular dosttur; diğer illager'lar dost değildir. */
    @Override
    public boolean isAlliedTo(Entity entity) {
        // Players, faction mobs and the professor return true immediately. Of the rest, only
        // illager-tagged living entities are forced to false, and anything else falls back to the
        // vanilla illusioner rule.
        if (!(entity instanceof ProfessorFactionMob) && !(entity instanceof SmilingProfessorEntity)
                && !(entity instanceof Player)) {
            if (entity instanceof LivingEntity living && living.getType().is(EntityTypeTags.ILLAGER)) {
                return false;
            }
            return super.isAlliedTo(entity);
        }
        return true;
    }

    @Override
    public UUID getProfessorId() {
        return professorId;
    }

    @Override
    public void setProfessorId(UUID id) {
        this.professorId = id;
    }

    @Override
    public BlockPos getHomeVillage() {
        return homeVillage;
    }

    @Override
    public void setHomeVillage(BlockPos pos) {
        // Null is stored as is, and any other position is copied as an immutable value.
        this.homeVillage = pos == null ? null : pos.immutable();
    }

    @Override
    protected void registerGoals() {
        // super runs first so the vanilla bow and raid goals exist before the filter removes them.
        // Goals are matched by their exact class name, so a subclass of one of these goals with a
        // different name would stay.
        super.registerGoals();
        // Vanilla yay AI'ı kalır; raid hedefleri ve rastgele gezinti kaldırılır, tüm hedef seçiciler silinir.
        goalSelector.removeAllGoals(g -> RAID_GOALS.contains(g.getClass().getName())
            || g instanceof RandomStrollGoal);
        // Every vanilla targeting goal is dropped, so only the two targeting goals added below can
        // pick a target.
        targetSelector.removeAllGoals(g -> true);

        // Lower priority numbers run first, so mounting at 1 comes before following at 8 and
        // patrolling at 9.
        goalSelector.addGoal(1, new ProfessorMountGoal(this));
        goalSelector.addGoal(8, ProfessorFactionGoals.follow(this, this::getProfessorId, this::getHomeVillage,
            1.0, 6.0F, 24.0F));
        goalSelector.addGoal(9, ProfessorFactionGoals.patrolHome(this, this::getHomeVillage,
            1.0, 64.0));

        targetSelector.addGoal(3, new ProfessorFactionHurtByTargetGoal(this));
        targetSelector.addGoal(4, ProfessorFactionGoals.clearHostiles(this));
    }

    @Override
    public void tick() {
        // Elinde her zaman yay bulunsun
        if (!level().isClientSide && !getMainHandItem().is(Items.BOW)) {
            // Runs only on the server and before super.tick. Any other held item, including an
            // empty hand, is replaced with a fresh bow every tick.
            setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        }

        // Binek bir kez çözülene kadar her tick denenir
        if (!this.getPersistentData().getBoolean("renribex_mount_resolved")
                && ProfessorMountGoal.mountOrSummon(this)) {
            // The flag lives in the entity's persistent data, so once mountOrSummon returns true
            // it is never called again. Until then the call repeats on every tick, and this check
            // is not limited to the server.
            this.getPersistentData().putBoolean("renribex_mount_resolved", true);
        }

        super.tick();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (professorId != null) {
            tag.putUUID("ProfessorId", professorId);
        }
        if (homeVillage != null) {
            tag.putInt("HomeVillageX", homeVillage.getX());
            tag.putInt("HomeVillageY", homeVillage.getY());
            tag.putInt("HomeVillageZ", homeVillage.getZ());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Each field is restored only when its key exists, so an older tag without the keys leaves
        // the fields null.
        if (tag.hasUUID("ProfessorId")) {
            professorId = tag.getUUID("ProfessorId");
        }
        if (tag.contains("HomeVillageX")) {
            // Only the X key is checked. A missing Y or Z reads as 0 through getInt.
            homeVillage = new BlockPos(tag.getInt("HomeVillageX"),
                tag.getInt("HomeVillageY"), tag.getInt("HomeVillageZ"));
        }
    }

    /** Yürüyüşteyken kaydedilmez. */
    @Override
    public boolean save(CompoundTag tag) {
        // Returning false leaves the entity out of the saved data while the marching flag is set.
        if (getPersistentData().getBoolean("renribex_marching")) {
            return false;
        }
        return super.save(tag);
    }

    /**
     * Uses the vanilla illusioner attributes unchanged.
     */
    public static AttributeSupplier.Builder createProfessorAttributes() {
        return Illusioner.createAttributes();
    }
}
