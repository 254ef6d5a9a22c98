/*
 * Picks a random given name for a professor unit and builds its translation key. pick flips a coin
 * to choose one of the two fixed lists, draws an index within it and returns the raw name together
 * with the lowercased key from keyFor.
 */
package com.renribex.entity;

import java.util.Locale;

import net.minecraft.util.RandomSource;

public final class ProfessorUnitNames {

    /**
     * The private constructor keeps this static-only holder from being instantiated.
     */
    private ProfessorUnitNames() {}

    /**
     * Holds 50 names, the same count as FEMALE, so after the coin flip each of the 100 names is
     * drawn with probability 1/100.
     */
    private static final String[] MALE = {
        "Arthur", "Albert", "Alfred", "Archibald", "Barnaby", "Benjamin",
        "Cedric", "Charles", "Clarence", "Edmund", "Edward", "Edwin",
        "Ernest", "Felix", "Frederick", "Geoffrey", "Gerald", "Gilbert",
        "Gregory", "Harold", "Henry", "Herbert", "Hugh", "Humphrey",
        "Isaac", "Jasper", "Jonathan", "Julian", "Leonard", "Leopold",
        "Lionel", "Marcus", "Maximilian", "Nathaniel", "Oliver", "Oswald",
        "Percival", "Philip", "Quentin", "Reginald", "Richard", "Robert",
        "Roland", "Samuel", "Sebastian", "Simon", "Theodore", "Tobias",
        "Victor", "Walter",
    };

    private static final String[] FEMALE = {
        "Abigail", "Adelaide", "Agatha", "Agnes", "Alice", "Amelia",
        "Arabella", "Beatrice", "Bernadette", "Bridget", "Camilla", "Caroline",
        "Cecilia", "Charlotte", "Clara", "Constance", "Cordelia", "Diana",
        "Dorothy", "Edith", "Eleanor", "Elizabeth", "Emmeline", "Esther",
        "Evelyn", "Florence", "Frances", "Genevieve", "Gertrude", "Grace",
        "Harriet", "Helena", "Henrietta", "Hilda", "Imogen", "Irene",
        "Isabella", "Josephine", "Julia", "Katherine", "Lavinia", "Lillian",
        "Margaret", "Matilda", "Millicent", "Miriam", "Penelope", "Priscilla",
        "Rosalind", "Victoria",
    };

    public static final String KEY_PREFIX = "unit_name.renribex.";

    /**
     * Carries the chosen name and its key together, so callers get both from one pick.
     */
    public record Picked(String name, String key) {}

    /** The translation key for a given name. */
    public static String keyFor(String name) {
        // Locale.ROOT keeps the key the same under any default locale, e.g. "Archibald" ->
        // "unit_name.renribex.archibald".
        return KEY_PREFIX + name.toLowerCase(Locale.ROOT);
    }

    /** 50/50 male/female, then a uniform pick from that gender's list. */
    public static Picked pick(RandomSource random) {
        String[] pool = random.nextBoolean() ? MALE : FEMALE;
        // nextInt(pool.length) yields 0 to 49 here, always a valid index because neither list is
        // empty.
        String name = pool[random.nextInt(pool.length)];
        return new Picked(name, keyFor(name));
    }
}
