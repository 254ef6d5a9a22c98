// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.level.Level;

/** A kind of entity: how to make one, its category and size. */
public class EntityType<T extends Entity> {
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB =
            Builder.<ExperienceOrb>of(ExperienceOrb::new, MobCategory.MISC).sized(0.5f, 0.5f).build("experience_orb");
    public static final EntityType<ItemEntity> ITEM =
            Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25f, 0.25f).build("item");
    public static final EntityType<Arrow> ARROW =
            Builder.<Arrow>of(Arrow::new, MobCategory.MISC).sized(0.5f, 0.5f).build("arrow");
    public static final EntityType<ThrownPotion> POTION =
            Builder.<ThrownPotion>of(ThrownPotion::new, MobCategory.MISC).sized(0.25f, 0.25f).build("potion");
    public static final EntityType<Pig> PIG =
            Builder.of(Pig::new, MobCategory.CREATURE).sized(0.9f, 0.9f).build("pig");
    public static final EntityType<Zombie> ZOMBIE =
            Builder.of(Zombie::new, MobCategory.MONSTER).sized(0.6f, 1.95f).build("zombie");
    /** Players are made by the server, never by the type. */
    public static final EntityType<Player> PLAYER =
            Builder.<Player>of((type, level) -> null, MobCategory.MISC).sized(0.6f, 1.8f).build("player");

    static {
        for (EntityType<?> type : java.util.List.of(EXPERIENCE_ORB, ITEM, ARROW, POTION, PIG, ZOMBIE, PLAYER)) {
            BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(type.name), type);
        }
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final String name;

    private EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune,
                       String name) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.name = name;
    }

    @Nullable
    public T create(Level level) {
        return factory.create(this, level);
    }

    public EntityDimensions getDimensions() { return dimensions; }
    public MobCategory getCategory() { return category; }
    public boolean fireImmune() { return fireImmune; }

    public Component getDescription() {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        String id = key == null ? "minecraft." + name : key.getNamespace() + "." + key.getPath();
        return Component.translatable("entity." + id);
    }

    @SuppressWarnings("unchecked")
    public Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        Holder<EntityType<?>> holder = BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this);
        if (holder instanceof Holder.Reference<?> ref) return (Holder.Reference<EntityType<?>>) ref;
        throw new IllegalStateException("Entity type is not registered: " + name);
    }

    public boolean is(TagKey<EntityType<?>> tag) {
        return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this).is(tag);
    }

    /** The id's path, e.g. "pig". */
    public String toShortString() {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return key == null ? name : key.getPath();
    }

    @Override
    public String toString() { return "EntityType[" + name + "]"; }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.fixed(0.6f, 1.8f);
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.fixed(width, height);
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        /**
         * Both settings are dropped here, whereas Minecraft's builder stores them on the type,
         * which uses them to decide how far away and how often the entity is sent to clients.
         */
        public Builder<T> clientTrackingRange(int range) { return this; }
        public Builder<T> updateInterval(int interval) { return this; }

        public EntityType<T> build(String name) {
            return new EntityType<>(factory, category, dimensions, fireImmune, name);
        }
    }

    /** Makes an entity of the type. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
