/*
 * Keeps one per-level persistent record of the Professor's state (mode, affection, trust, dialogue
 * and death flags, entity UUID and last position) together with the orc faction's phase, target,
 * occupied villages, sleep spot, daily march budget and a free-form extra compound. get obtains
 * the shared instance from the level's data storage, either building it through load or creating
 * an empty one. Setters change a field and call setDirty so that save writes it back. save and
 * load use the same flat keys, and optional positions and the UUID are written only when set, so a
 * null value survives a save and reload.
 */
package com.renribex.world;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Единая мировая память Профессора: его состояние (mode, affection, flags) +
 * глобальная память фракции орков. Сохраняется как один SavedData.
 */
public class ProfessorGlobalData extends SavedData {

    /**
     * Storage key passed to computeIfAbsent; existing worlds look their record up by this string,
     * so renaming it makes them start from a new empty instance.
     */
    public static final String ID = "renribex_professor_global";
    public static final String DEFAULT_MODE = "default";

    // ── Состояние Профессора ──────────────────────────────────────
    private boolean spawned = false;
    private String mode = DEFAULT_MODE;
    private float affection = 0f;
    private float trust = 0f;
    private boolean firstDialogueDone = false;
    private boolean farewellDone = false;
    private boolean dead = false;

    // ── Персональная привязка Профессора ──
    /** UUID ключевого Профессора. null = ещё не спавнен. */
    private UUID professorId = null;
    /** Последняя известная позиция. null = неизвестна. */
    private BlockPos professorPos = null;

    public UUID getProfessorId() { return professorId; }
    public void setProfessorId(UUID id) { this.professorId = id; setDirty(); }

    public BlockPos getProfessorPos() { return professorPos; }
    public void setProfessorPos(BlockPos pos) {
        // An immutable copy is stored so a mutable position the caller keeps moving cannot change
        // the saved value later; null clears it, and save then omits the professor_pos keys.
        this.professorPos = pos == null ? null : pos.immutable();
        setDirty();
    }

    /** Безопасно парсит UUID из строки; null если строка пустая/битая (не роняет load). */
    private static UUID parseUuid(String s) {
        if (s == null || s.isEmpty()) return null;
        try { return UUID.fromString(s); } catch (IllegalArgumentException e) { return null; }
    }

    // ── Глобальная фракция орков ──────────────────────────────────
    private int factionPhase = 0;
    private BlockPos factionTarget = null;
    private final List<BlockPos> occupiedVillages = new ArrayList<>();
    /** Место сна (null = не задано). */
    private BlockPos sleepPos = null;
    /** Id блока кровати (ResourceLocation как String). */
    private String sleepBlockId = null;
    /** Бюджет продвижения Профессора на текущий день: день последнего сброса и счёт ходов. */
    private long marchDay = -1;
    private int marchCount = 0;
    /** День последней записи похода. */
    private long outpostDay = -1;

    /** Произвольная глобальная память фракции орков. */
    private final CompoundTag extra = new CompoundTag();

    public static final float MAX_STAT = 100f;
     /** Потолок для текущего состава (ниже полного {@link #MAX_STAT}). */
     public static final float MAX_STAT_CURRENT = 25f;
    public static final float AFFECTION_MAX = 100f;

    /**
     * Rebuilds an instance from a saved tag by assigning fields directly, so stored affection and
     * trust are not clamped and the result is not marked dirty. Absent keys give the defaults
     * noted below. Positions are restored only when their x key exists, and a missing y or z then
     * reads as 0.
     */
    public static ProfessorGlobalData load(CompoundTag tag, HolderLookup.Provider provider) {
        ProfessorGlobalData d = new ProfessorGlobalData();
        d.spawned = tag.getBoolean("spawned");
        // Дефолты — как у чистого листа (для частичного тега).
        d.mode = tag.contains("mode") ? tag.getString("mode") : DEFAULT_MODE;
        d.affection = tag.contains("affection") ? tag.getFloat("affection") : 0f;
        d.trust = tag.contains("trust") ? tag.getFloat("trust") : 0f;
        d.firstDialogueDone = tag.getBoolean("first_dialogue_done");
        d.farewellDone = tag.getBoolean("farewell_done");
        d.dead = tag.getBoolean("professor_dead");
        // A malformed stored UUID becomes null through parseUuid instead of throwing during world
        // load.
        d.professorId = tag.contains("professor_id") ? parseUuid(tag.getString("professor_id")) : null;
        if (tag.contains("professor_pos_x"))
            d.professorPos = new BlockPos(tag.getInt("professor_pos_x"), tag.getInt("professor_pos_y"), tag.getInt("professor_pos_z"));

        d.factionPhase = tag.getInt("faction_phase"); // 0 если ключа нет
        if (tag.contains("faction_target_x"))
            d.factionTarget = new BlockPos(tag.getInt("faction_target_x"),
                    tag.getInt("faction_target_y"), tag.getInt("faction_target_z"));
        d.occupiedVillages.clear();
        if (tag.contains("occupied_villages")) {
            // getList returns an empty list when the stored list does not hold compounds, so a
            // mismatched element type yields no villages rather than an error.
            ListTag list = tag.getList("occupied_villages", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag t = list.getCompound(i);
                d.occupiedVillages.add(new BlockPos(t.getInt("x"), t.getInt("y"), t.getInt("z")));
            }
        }
        if (tag.contains("sleep_pos_x"))
            d.sleepPos = new BlockPos(tag.getInt("sleep_pos_x"), tag.getInt("sleep_pos_y"), tag.getInt("sleep_pos_z"));
        d.sleepBlockId = tag.contains("sleep_block") ? tag.getString("sleep_block") : null;

        d.marchDay = tag.getLong("march_day");   // нет ключа → 0
        d.marchCount = tag.getInt("march_count");
        // A missing outpost_day restores -1, the same value a new instance starts with.
        d.outpostDay = tag.contains("outpost_day") ? tag.getLong("outpost_day") : -1;

        // extra is final, so saved keys are merged into the existing empty compound instead of
        // replacing it.
        if (tag.contains("extra")) d.extra.merge(tag.getCompound("extra"));
        return d;
    }

    /**
     * Writes every field under the keys load reads; null UUID, position and sleep block keys are
     * left out so load sees them as unset.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putBoolean("spawned", spawned);
        tag.putString("mode", mode);
        tag.putFloat("affection", affection);
        tag.putFloat("trust", trust);
        tag.putBoolean("first_dialogue_done", firstDialogueDone);
        tag.putBoolean("farewell_done", farewellDone);
        tag.putBoolean("professor_dead", dead);
        if (professorId != null) tag.putString("professor_id", professorId.toString());
        if (professorPos != null) {
            tag.putInt("professor_pos_x", professorPos.getX());
            tag.putInt("professor_pos_y", professorPos.getY());
            tag.putInt("professor_pos_z", professorPos.getZ());
        }
        tag.putInt("faction_phase", factionPhase);
        if (factionTarget != null) {
            tag.putInt("faction_target_x", factionTarget.getX());
            tag.putInt("faction_target_y", factionTarget.getY());
            tag.putInt("faction_target_z", factionTarget.getZ());
        }
        ListTag vlist = new ListTag();
        for (BlockPos p : occupiedVillages) {
            CompoundTag t = new CompoundTag();
            t.putInt("x", p.getX());
            t.putInt("y", p.getY());
            t.putInt("z", p.getZ());
            vlist.add(t);
        }
        // The village list is written even when empty, so load's contains check always finds it
        // for data saved here.
        tag.put("occupied_villages", vlist);
        if (sleepPos != null) {
            tag.putInt("sleep_pos_x", sleepPos.getX());
            tag.putInt("sleep_pos_y", sleepPos.getY());
            tag.putInt("sleep_pos_z", sleepPos.getZ());
        }
        if (sleepBlockId != null) tag.putString("sleep_block", sleepBlockId);
        tag.putLong("march_day", marchDay);
        tag.putInt("march_count", marchCount);
        tag.putLong("outpost_day", outpostDay);
        tag.put("extra", extra);
        return tag;
    }

    // ── Доступ ────────────────────────────────────────────────────

    /** Берёт/создаёт мировую память Профессора в data storage данного уровня. */
    public static ProfessorGlobalData get(ServerLevel level) {
        // computeIfAbsent returns the instance already cached under ID; otherwise it builds one
        // with load from the saved tag, or with the no-arg constructor when nothing is saved.
        // DataFixTypes.LEVEL selects the data fixer applied to the saved tag.
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(ProfessorGlobalData::new, ProfessorGlobalData::load, DataFixTypes.LEVEL),
                ID);
    }

    // ── Геттеры / сеттеры ─────────────────────────────────────────
    public boolean isSpawned()             { return spawned; }
    public void setSpawned(boolean v)      { spawned = v; setDirty(); }

    public String getMode()                { return mode; }
    /**
     * Null or empty input resets to DEFAULT_MODE, so mode stays a non-empty string after any call
     * here.
     */
    public void setMode(String m)          { mode = (m == null || m.isEmpty()) ? DEFAULT_MODE : m; setDirty(); }

    public float getAffection()            { return affection; }
    /**
     * Clamps to 0..AFFECTION_MAX: setAffection(130) stores 100 and setAffection(-5) stores 0.
     */
    public void setAffection(float v)      { affection = Mth.clamp(v, 0f, AFFECTION_MAX); setDirty(); }

    public float getTrust()                { return trust; }
    /** Доверие, кап 25. */
    public void setTrust(float v)          { trust = Mth.clamp(v, 0f, 25f); setDirty(); }
    /**
     * The delta goes through setAffection, so the clamp applies: affection 95 plus 10 stores 100.
     */
    public void addAffection(float delta)  { setAffection(affection + delta); }
    /**
     * Passes through setTrust, so trust 20 plus 10 stores 25.
     */
    public void addTrust(float delta)      { setTrust(trust + delta); }

    public boolean isFirstDialogueDone()   { return firstDialogueDone; }
    public void setFirstDialogueDone(boolean v) { firstDialogueDone = v; setDirty(); }
    public boolean isFarewellDone()        { return farewellDone; }
    public void setFarewellDone(boolean v) { farewellDone = v; setDirty(); }
    public boolean isProfessorDead()       { return dead; }
    public void setProfessorDead(boolean v){ dead = v; setDirty(); }

    /**
     * Values meant for factionPhase; a new instance, or a tag without faction_phase, gives 0,
     * which matches none of them.
     */
    public static final int FACTION_RECRUITING = 1;
    public static final int FACTION_MARCHING = 2;
    public static final int FACTION_OCCUPYING = 3;
    public static final int FACTION_GUARDING = 4;
    public int getFactionPhase() { return factionPhase; }
    /**
     * Any int is accepted; nothing here restricts it to the FACTION_ constants.
     */
    public void setFactionPhase(int phase) { this.factionPhase = phase; setDirty(); }

    public BlockPos getFactionTarget() { return factionTarget; }
    public void setFactionTarget(BlockPos pos) { this.factionTarget = pos == null ? null : pos.immutable(); setDirty(); }

    /**
     * Returns the internal list itself; adding or removing through it does not call setDirty,
     * unlike addOccupiedVillage and clearOccupiedVillages.
     */
    public List<BlockPos> getOccupiedVillages() { return occupiedVillages; }

    public void addOccupiedVillage(BlockPos pos) {
        // Stored immutably so later changes to a mutable caller position do not move the saved
        // village; duplicates are not checked.
        occupiedVillages.add(pos.immutable());
        setDirty();
    }
    public void clearOccupiedVillages() { occupiedVillages.clear(); setDirty(); }

    public boolean isVillageOccupied(BlockPos pos) {
        for (BlockPos occ : occupiedVillages) {
            // distSqr compares the full 3D squared distance against 16². With an occupied village
            // at (0,64,0), (10,64,12) gives 244 and counts, while (12,64,12) gives 288 and does
            // not.
            if (occ.distSqr(pos) < 256) return true; // 16 блоков
        }
        return false;
    }

    public BlockPos getSleepPos() { return sleepPos; }
    public void setSleepPos(BlockPos pos) { this.sleepPos = pos == null ? null : pos.immutable(); setDirty(); }
    public String getSleepBlockId() { return sleepBlockId; }
    /**
     * Stored as given with no validation; null leaves the sleep_block key out of save.
     */
    public void setSleepBlockId(String id) { this.sleepBlockId = id; setDirty(); }

    /** Глобальная память фракции орков (произвольные ключи). */
    public CompoundTag getExtra() { return extra; }

    // ── Состав отрядов Профессора (ключи "roster_<key>") ──
    public int rosterOf(String key) { return extra.getInt("roster_" + key); }

    /** Сдвиг счётчика; результат не ниже 0. */
    public void rosterChange(String key, int delta) {
        // A missing key reads as 0 and the result is floored at 0: roster 3 with delta -5 stores
        // 0.
        extra.putInt("roster_" + key, Math.max(0, rosterOf(key) + delta));
        setDirty();
    }

    // ── Счётчик убийств для скилл-ранга Профессора ──
    public int getSkillKills() { return extra.getInt("skill_kills"); }
    /**
     * Negative values are stored as 0.
     */
    public void setSkillKills(int v) { extra.putInt("skill_kills", Math.max(0, v)); setDirty(); }
    /** Засчитать убийство; возвращает новый счётчик. */
    public int addSkillKill() { int v = getSkillKills() + 1; setSkillKills(v); return v; }

    /** Режим освобождения от расхода боеприпасов. */
    public boolean isAmmoExempt() { return extra.getBoolean("ammo_exempt"); }
    /**
     * An absent key reads as false, so the first toggleAmmoExempt returns true.
     */
    public void setAmmoExempt(boolean v) { extra.putBoolean("ammo_exempt", v); setDirty(); }
    /** Перевернуть; возвращает НОВОЕ состояние. */
    public boolean toggleAmmoExempt() { boolean v = !isAmmoExempt(); setAmmoExempt(v); return v; }

    // ── Бюджет продвижения Профессора (дневной счётчик) ──
    public long getMarchDay()        { return marchDay; }
    public int  getMarchCount()      { return marchCount; }
    /**
     * Day and count are written together in one call; nothing here resets the count when the day
     * changes.
     */
    public void setMarchBudget(long day, int count) { marchDay = day; marchCount = count; setDirty(); }

    public long getOutpostDay()              { return outpostDay; }
    public void setOutpostDay(long day)      { outpostDay = day; setDirty(); }
}
