package com.renribex.block;

import com.renribex.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Per-beacon settings: the display name, whether it fires on a redstone rising edge instead of on
 * approach, and the music to play. Set on the server by SetBeaconPacket, saved with the block and
 * sent to clients, where CinematicBeaconTrigger and the config screen read them.
 */
public class CinematicBeaconBlockEntity extends BlockEntity {

    private String name = "";
    private boolean redstoneMode = false;
    private String music = "";

    public CinematicBeaconBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.CINEMATIC_BEACON_ENTITY.get(), pos, state);
    }

    public String getName() { return name; }
    public boolean getRedstoneMode() { return redstoneMode; }
    public String getMusic() { return music; }

    public void setName(String name) {
        this.name = name;
        changed();
    }

    public void setRedstoneMode(boolean redstoneMode) {
        this.redstoneMode = redstoneMode;
        changed();
    }

    public void setMusic(String music) {
        this.music = music;
        changed();
    }

    /** Marks the chunk for saving and pushes the new values to clients. */
    private void changed() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("Name", name);
        tag.putBoolean("RedstoneMode", redstoneMode);
        tag.putString("Music", music);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing keys read as "" and false, the defaults of a new beacon.
        name = tag.getString("Name");
        redstoneMode = tag.getBoolean("RedstoneMode");
        music = tag.getString("Music");
    }

    /** Sent with the chunk, so a client loading the beacon gets its settings. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    /** Sent on sendBlockUpdated; the client loads it through loadAdditional. */
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
