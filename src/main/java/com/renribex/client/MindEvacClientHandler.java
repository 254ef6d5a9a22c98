package com.renribex.client;

import com.renribex.entity.SmilingProfessorEntity;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side steering for the mind-evac lift-off.
 *
 * <p>While the professor's mind-evac (or ferry) is active, this handler steers
 * the local player's motion every tick toward the evac target (horizontal +
 * vertical, gravity canceled), so client physics reports a climbing position.
 * It only runs on the client.
 */
@EventBusSubscriber(modid = "renribex", value = Dist.CLIENT)
public final class MindEvacClientHandler {

  /**
   * Entity id of the last professor found, or -1 when none is cached; -1 makes the next lookup
   * scan the rendered entities.
   */
  private static int professorId = -1;

  /** Safety net so no lift-off can run forever client-side. */
  private static final int CLIENT_SAFETY_TICKS = 300;
  /**
   * 20 * 150 = 3000 ticks, which is 150 seconds at 20 ticks per second.
   */
  private static final int CLIENT_SAFETY_FERRY_TICKS = 20 * 150;
  /**
   * Counts ticks while an evac is active. It resets to 0 only when no professor is found or the
   * evac is inactive.
   */
  private static int liftedTicks = 0;

  @SubscribeEvent
  public static void onClientTick(ClientTickEvent.Post event) {
    Minecraft mc = Minecraft.getInstance();
    LocalPlayer player = mc.player;
    if (player == null || mc.level == null) {
      return;
    }
    SmilingProfessorEntity prof = findProfessor(mc);
    if (prof == null || !prof.isMindEvacActive()) {
      liftedTicks = 0;
      return;
    }

    // Ferry mode uses its own (longer) safety cap.
    boolean ferry = prof.isMindFerry();
    // The counter goes up before the target and reach checks, so ticks spent out of reach or
    // without a target also count. Once past the cap, steering stays off until the evac ends.
    if (++liftedTicks > (ferry ? CLIENT_SAFETY_FERRY_TICKS : CLIENT_SAFETY_TICKS)) {
      return; // stop steering; client physics takes over
    }

    Optional<BlockPos> opt = prof.mindEvacTarget();
    if (opt.isEmpty()) {
      return;
    }
    double reach = ferry ? SmilingProfessorEntity.travelReach() : SmilingProfessorEntity.mindEvacReach();
    // Squared distances are compared, so reach is squared too and no square root is taken.
    if (prof.distanceToSqr(player) > reach * reach) {
      // Only steer while the player is within reach of the professor.
      return;
    }

    BlockPos t = opt.get();
    // Aims at the horizontal center of the target block and at its bottom face.
    Vec3 dest = new Vec3(t.getX() + 0.5, t.getY(), t.getZ() + 0.5);
    Vec3 d = dest.subtract(player.position());

    double arrive = ferry ? SmilingProfessorEntity.travelArrive() : SmilingProfessorEntity.mindEvacArrive();
    if (d.lengthSqr() <= arrive * arrive) {
      return; // close enough; let gravity settle the player on the ground
    }

    // Steer horizontally toward the target and vertically toward its altitude,
    // canceling gravity, so client physics climbs correctly.
    Vec3 horiz = new Vec3(d.x, 0, d.z);
    double mx, mz;
    double speed = ferry ? SmilingProfessorEntity.travelSpeed() : SmilingProfessorEntity.mindEvacSpeed();
    // lengthSqr above 1.0E-4 means more than 0.01 blocks away horizontally. Closer than that,
    // horizontal motion is zeroed instead of normalizing a near-zero vector.
    if (horiz.lengthSqr() > 1.0E-4) {
      Vec3 h = horiz.normalize().scale(speed);
      mx = h.x;
      mz = h.z;
    } else {
      mx = 0;
      mz = 0;
    }
    double rise = ferry ? SmilingProfessorEntity.travelRise() : SmilingProfessorEntity.mindEvacRise();
    double my;
    // A 0.5 block band each way counts as at altitude, which keeps the player from bobbing. When
    // descending, speed is 15% of the remaining drop, capped at rise. For example, 2 blocks above
    // the target gives 0.3 per tick.
    if (d.y > 0.5) {
      my = rise;
    } else if (d.y < -0.5) {
      my = -Math.min(rise, -d.y * 0.15);
    } else {
      my = 0; // hold altitude once at the target
    }
    // Replacing the whole motion each tick overrides gravity and player input on all three axes.
    player.setDeltaMovement(mx, my, mz);
    // Resetting fall distance every steered tick means a later landing is not counted as a fall
    // from the peak.
    player.fallDistance = 0;
  }

  /**
   * Returns the first professor found, so with several loaded only one is steered toward.
   */
  private static SmilingProfessorEntity findProfessor(Minecraft mc) {
    if (mc.level == null) {
      return null;
    }
    if (professorId >= 0) {
      Entity e = mc.level.getEntity(professorId);
      if (e instanceof SmilingProfessorEntity prof) {
        return prof;
      }
      // The cached id no longer resolves to a professor, so drop it and rescan below.
      professorId = -1;
    }
    for (Entity e : mc.level.entitiesForRendering()) {
      if (e instanceof SmilingProfessorEntity prof) {
        professorId = prof.getId();
        return prof;
      }
    }
    return null;
  }
}
