// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE, STOP
}
