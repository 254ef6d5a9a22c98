package com.renribex.client;

public final class NearDeathDialogueHandler {

  /** Player health threshold for the near-death dialogue. */
  public static final float LOW_HEALTH = 4.0F;

  public static boolean suppressed = false;

  /**
   * Holds only a constant and a flag; it is never instantiated.
   */
  private NearDeathDialogueHandler() {
  }

}
