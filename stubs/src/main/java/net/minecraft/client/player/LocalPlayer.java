// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The client's own player, twin of the integrated server's player (same id and UUID). Each client
 * tick takes the server's state, as the game's sync packets would; moves made on the client go to
 * the server at once, as its movement packets would.
 */
public class LocalPlayer extends AbstractClientPlayer {
    private final Player serverPlayer;
    private boolean syncing;

    public LocalPlayer(ClientLevel level, Player serverPlayer) {
        super(level, serverPlayer.getGameProfile());
        this.serverPlayer = serverPlayer;
        setId(serverPlayer.getId());
        syncFromServer();
    }

    public void syncFromServer() {
        syncing = true;
        try {
            setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
            setYRot(serverPlayer.getYRot());
            setXRot(serverPlayer.getXRot());
            yHeadRot = serverPlayer.yHeadRot;
            yBodyRot = serverPlayer.yBodyRot;
            setDeltaMovement(serverPlayer.getDeltaMovement());
            setHealth(serverPlayer.getHealth());
            setOnGround(serverPlayer.onGround());
            setSprinting(serverPlayer.isSprinting());
            // The equipment the game syncs to the client, as copies.
            for (net.minecraft.world.entity.EquipmentSlot slot : net.minecraft.world.entity.EquipmentSlot.values()) {
                setItemSlot(slot, serverPlayer.getItemBySlot(slot).copy());
            }
        } finally {
            syncing = false;
        }
    }

    private boolean sends() {
        return serverPlayer != null && !syncing;
    }

    @Override
    public void setPos(double x, double y, double z) {
        super.setPos(x, y, z);
        if (sends()) serverPlayer.setPos(x, y, z);
    }

    @Override
    public void setYRot(float yRot) {
        super.setYRot(yRot);
        if (sends()) serverPlayer.setYRot(yRot);
    }

    @Override
    public void setXRot(float xRot) {
        super.setXRot(xRot);
        if (sends()) serverPlayer.setXRot(xRot);
    }

    @Override
    public void setDeltaMovement(Vec3 motion) {
        super.setDeltaMovement(motion);
        if (sends()) serverPlayer.setDeltaMovement(motion);
    }

    @Override
    public void setDeltaMovement(double dx, double dy, double dz) {
        setDeltaMovement(new Vec3(dx, dy, dz));
    }

    @Override
    public boolean isSpectator() {
        return serverPlayer != null && serverPlayer.isSpectator();
    }

    @Override
    public boolean isCreative() {
        return serverPlayer != null && serverPlayer.isCreative();
    }

    /** The vehicle the server has the player ride (the game syncs it with passenger packets). */
    @Override
    public net.minecraft.world.entity.Entity getVehicle() {
        return serverPlayer != null ? serverPlayer.getVehicle() : super.getVehicle();
    }
}
