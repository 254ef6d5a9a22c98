/*
 * Builds a fixed list of TOTAL artifacts once, at class load. The first slot holds a real id and
 * item supplier, and every later slot holds a null placeholder. Artifact.nameKey yields an item
 * translation key for implemented entries and a shared unknown key otherwise.
 */
package com.renribex.world;

import com.renribex.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 * 教授的神器列表：共 TOTAL 件，第一件已实装，其余为 id/icon 均为 null 的占位条目。
 */
public final class ProfessorArtifacts {

    public static final int TOTAL = 13;

    /** id 与 icon 都非 null 时视为已实装，名称键为 item.renribex.{id}。 */
    public record Artifact(@Nullable String id, @Nullable Supplier<Item> icon) {
        public boolean implemented() { return id != null && icon != null; }
        public String nameKey() { return implemented() ? "item.renribex." + id : "gui.renribex.artifact.unknown"; }
    }

    private static final List<Artifact> ALL = build();

    private static List<Artifact> build() {
        List<Artifact> list = new ArrayList<>(TOTAL);
        list.add(new Artifact("josephine_blood_chalice", ModItems.JOSEPHINE_BLOOD_CHALICE));
        // Starting at 1 fills indices 1 to 12, so the list size equals TOTAL.
        for (int i = 1; i < TOTAL; i++) list.add(new Artifact(null, null));
        // List.copyOf returns an unmodifiable list, so all() callers cannot change it.
        return List.copyOf(list);
    }

    public static List<Artifact> all() { return ALL; }

    private ProfessorArtifacts() {}
}
