package com.renribex.entity;

/**
 * Talk event types with a numeric id, a name and the number of player choices.
 */
public enum ProfessorTalkEvent {
    /** Greeting: 2 choices. Also the fallback for unknown ids. */
    GREET(0, "greet", 2),
    /** Invitation: 2 choices. */
    INVITE(1, "invite", 2),
    /** Care: 3 choices. */
    CARE(2, "care", 3),
    /** Crusade: 2 choices. */
    CRUSADE(3, "crusade", 2);

    /**
     * Ids should be unique, because fromId() returns the first match.
     */
    public final int id;
    public final String name;
    /** How many player choices this event offers. */
    public final int choiceCount;

    ProfessorTalkEvent(int id, String name, int choiceCount) {
        this.id = id;
        this.name = name;
        this.choiceCount = choiceCount;
    }

    public static ProfessorTalkEvent fromId(int id) {
        for (ProfessorTalkEvent e : values()) if (e.id == id) return e;
        // Any unknown id, including negative ones, maps to GREET instead of throwing.
        return GREET;
    }
}
