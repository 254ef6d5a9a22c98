package com.renribex.client;

/**
 * Client-side mirror of the exoskeleton ammo counts (pressure, spider, knife, shield).
 * Client-only static state, written from a server update.
 */
public final class ExoskeletonAmmoClient {
    /**
     * Static holder only; never instantiated.
     */
    private ExoskeletonAmmoClient() {}

    /**
     * All counts read 0 until the first server update arrives.
     */
    private static int pressure = 0;
    private static int spider = 0;
    private static int knife = 0;
    private static int shield = 0;

    /** Stores the four ammo totals received from the server. */
    public static void set(int pressure, int spider, int knife, int shield) {
        ExoskeletonAmmoClient.pressure = pressure;
        ExoskeletonAmmoClient.spider = spider;
        ExoskeletonAmmoClient.knife = knife;
        ExoskeletonAmmoClient.shield = shield;
    }

    public static int getPressure() { return pressure; }
    public static int getSpider()   { return spider; }
    public static int getKnife()    { return knife; }
    public static int getShield()   { return shield; }
}
