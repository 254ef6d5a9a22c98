package com.renribex.entity;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Alev mermisi. OrcBulletEntity altyapısını yeniden kullanır; yalnızca hasar türü, vurma
 * görselleri, mesafe sınırı ve uçuş iziyle farklılaşır.
 * <ul>
 *   <li>Varlıkları deler geçer.</li>
 *   <li>Vurduğu hedefi {@value #FIRE_SECONDS} sn ateşe verir.</li>
 *   <li>Atış noktasından {@value #MAX_RANGE} bloktan uzaklaşınca kaybolur.</li>
 * </ul>
 */
public class ProfessorFlameBulletEntity extends OrcBulletEntity {

    /**
     * Velocity is overwritten in shoot, so every flame bullet travels 1.5 blocks per tick whatever
     * speed the parent uses.
     */
    private static final double FLAME_SPEED = 1.5;
    private static final double MAX_RANGE = 20.0;
    /**
     * Compared against squared distance to avoid a square root: 20 blocks gives 400.
     */
    private static final double MAX_RANGE_SQR = MAX_RANGE * MAX_RANGE;

    private static final int FIRE_SECONDS = 3;       // vurulan hedefin yanma süresi (sn)

    // Uçuş izi: önceki konumdan şimdiki konuma alev parçacıkları
    private static final double TRAIL_STEP = 0.75;   // bu kadar hareket başına 1 kıvılcım kümesi
    /**
     * At 1.5 blocks per tick and 0.75 per step, a normal tick draws 2 clusters. The cap keeps a
     * long jump to 4.
     */
    private static final int    TRAIL_MAX_STEPS = 4; // tick başına en çok kıvılcım kümesi
    private static final int    TRAIL_FLAME_PER_STEP = 3;
    private static final double TRAIL_SPREAD = 0.10;
    /**
     * Smoke is emitted only on ticks where tickCount is a multiple of 4.
     */
    private static final int    TRAIL_SMOKE_INTERVAL = 4; // duman hafif, seyrek
    private static final int    TRAIL_SMOKE_COUNT = 3;

    private static final int HIT_FLAME_COUNT = 12;   // çarpma patlaması
    private static final int HIT_SMOKE_COUNT = 5;
    // Mavi alevde çarpmaya eklenen ruh parçacıkları
    private static final int HIT_SOUL_COUNT = 6;

    // Mavi alev: hasar çarpanı ve düşük zırhlı hedeflere ek hasar
    private static final float BLUE_DAMAGE_MULTIPLIER = 2.0f;
    private static final double BLUE_LOW_ARMOR_THRESHOLD = 10.0;
    private static final float BLUE_LOW_ARMOR_BONUS = 12.0f;

    private boolean blueFlame = false;
    /** Mavi enerjili görünüm + yüksek hasar için. */
    public void setBlueFlame(boolean blue) { this.blueFlame = blue; }
    public boolean isBlueFlame() { return blueFlame; }
    /** Alev parçacığı; mavi enerjide ruh alevi. */
    private ParticleOptions flameParticle() {
        return blueFlame ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.FLAME;
    }

    /**
     * Until shoot sets it, range is measured from the world origin.
     */
    private Vec3 spawnPos = Vec3.ZERO;
    /** Kıvılcım izinin bir önceki konumu; ilk adım atış noktasından başlar. */
    private Vec3 trailPrev = null;

    public ProfessorFlameBulletEntity(EntityType<? extends Projectile> entityType, Level level) {
        super(entityType, level);
    }

    /** Sabit alev hızıyla fırlatır. */
    @Override
    public void shoot(Entity owner, Vec3 from, Vec3 dir, double dmg) {
        super.shoot(owner, from, dir, dmg);
        // Runs after super.shoot, so this speed replaces the parent's. dir is normalized, so its
        // length does not matter.
        setDeltaMovement(dir.normalize().scale(FLAME_SPEED));
        this.spawnPos = from;
        this.trailPrev = from;    // iz, ilk adımda atış noktasından başlar
    }

    /** Ateş hasar türünü kullanır. */
    @Override
    protected DamageSource damageSourceFor(LivingEntity victim, LivingEntity owner) {
        return new DamageSource(level().damageSources().onFire().typeHolder(), this, owner);
    }

    @Override
    protected boolean piercesEntities() { return true; }

    /** Vurulan hedefi ateşe verir. */
    @Override
    protected void onImpact(Vec3 impactPos, LivingEntity hitEntity) {
        if (hitEntity != null) {
            hitEntity.igniteForSeconds(FIRE_SECONDS);
        }
    }

    /**
     * Mavi enerjide vuruş ağırlaşır: hasar çarpılır, düşük zırhlı hedeflere ek hasar eklenir.
     */
    @Override
    protected float computeDamage(LivingEntity victim) {
        float dmg = super.computeDamage(victim);
        if (!blueFlame) return dmg;
        // The multiplier comes before the bonus, so the bonus is not doubled: base 5 becomes 10,
        // then 22 if armor is at most 10 (the threshold is inclusive).
        dmg *= BLUE_DAMAGE_MULTIPLIER;
        if (victim.getAttributeValue(Attributes.ARMOR) <= BLUE_LOW_ARMOR_THRESHOLD) {
            dmg += BLUE_LOW_ARMOR_BONUS;
        }
        return dmg;
    }

    /** Çarpma patlaması — alev/duman (mavi enerjide ruh) karışımı. */
    @Override
    protected void spawnHitEffect(Vec3 pos) {
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(flameParticle(), pos.x, pos.y, pos.z,
                HIT_FLAME_COUNT, 0.35, 0.35, 0.35, 0.03);
            sl.sendParticles(ParticleTypes.SMOKE, pos.x, pos.y, pos.z,
                HIT_SMOKE_COUNT, 0.25, 0.25, 0.25, 0.02);
            if (blueFlame) {
                sl.sendParticles(ParticleTypes.SOUL, pos.x, pos.y, pos.z,
                    HIT_SOUL_COUNT, 0.3, 0.3, 0.3, 0.01);
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        // super.tick may remove the bullet, so nothing runs after that. Range and trail are
        // server-only.
        if (level().isClientSide || isRemoved()) return;
        // The range check precedes the trail, so a bullet past 20 blocks ends in a small smoke
        // puff and draws no more flame.
        if (position().distanceToSqr(spawnPos) > MAX_RANGE_SQR) {
            if (level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.SMOKE, getX(), getY(), getZ(),
                    6, 0.12, 0.12, 0.12, 0.01);
            }
            discard();
            return;
        }
        if (level() instanceof ServerLevel sl) {
            spawnFlameTrail(sl);
        }
    }

    /**
     * Önceki konumdan şimdiki konuma {@link #TRAIL_STEP} aralıklarla alev izi çizer; adım sayısı
     * {@link #TRAIL_MAX_STEPS} ile sınırlıdır.
     */
    private void spawnFlameTrail(ServerLevel sl) {
        Vec3 to = position();
        // Falls back to the spawn point if no previous position has been recorded.
        Vec3 from = trailPrev != null ? trailPrev : spawnPos;
        // Stored before drawing so the next tick continues from this position.
        trailPrev = to;
        // A distance of 1.5 gives 1.5 / 0.75 = 2 steps. A bullet that has not moved still gets 1
        // cluster, and a 5-block jump is capped at 4.
        int steps = Mth.clamp((int) Math.ceil(from.distanceTo(to) / TRAIL_STEP), 1, TRAIL_MAX_STEPS);
        // i starts at 1, so the start point, drawn on the previous tick, is skipped; t = 1 lands
        // exactly on the current position.
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            double x = Mth.lerp(t, from.x, to.x);
            double y = Mth.lerp(t, from.y, to.y);
            double z = Mth.lerp(t, from.z, to.z);
            sl.sendParticles(flameParticle(), x, y, z,
                TRAIL_FLAME_PER_STEP, TRAIL_SPREAD, TRAIL_SPREAD, TRAIL_SPREAD, 0.01);
        }
        if (tickCount % TRAIL_SMOKE_INTERVAL == 0) {
            sl.sendParticles(ParticleTypes.SMOKE, to.x, to.y, to.z,
                TRAIL_SMOKE_COUNT, TRAIL_SPREAD, TRAIL_SPREAD, TRAIL_SPREAD, 0.01);
        }
    }

    /** Boyut, güncelleme aralığı ve izleme menziliyle varlık türü oluşturucusu. */
    public static EntityType.Builder<ProfessorFlameBulletEntity> flameBulletTypeBuilder() {
        // updateInterval(1) sends the position every tick. The tracking range is counted in
        // chunks.
        return EntityType.Builder.<ProfessorFlameBulletEntity>of(
                ProfessorFlameBulletEntity::new, MobCategory.MISC)
            .sized(0.25f, 0.25f)
            .updateInterval(1)
            .clientTrackingRange(10);
    }
}
