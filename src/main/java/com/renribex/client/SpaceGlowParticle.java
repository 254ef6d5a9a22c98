/*
 * A client particle whose gravity, friction, lifetime, size, colour ramp and fade curve all come
 * from a Mode fixed at construction; a Provider carries one mode and one sprite set into every
 * particle it creates. Each tick the sprite frame and colour are recomputed from age over
 * lifetime, moving from a start tint toward an end tint while alpha falls. Most modes draw in the
 * additive sheet, where colour only brightens what lies behind it; TRAIL and DARK use ordinary
 * translucent blending.
 */
package com.renribex.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

public class SpaceGlowParticle extends TextureSheetParticle {

  /**
   * BURST has no branch of its own: any mode without an explicit case takes the BURST settings and
   * the default alpha. ORBIT and SHELL also share BURST's white-to-cobalt colour ramp.
   */
  public enum Mode {
    BURST, ORBIT, SHELL, VEIL, TRAIL, DARK
  }

  // ADDITIVE 渲染层：depthMask(false) + blendFunc(SRC_ALPHA, ONE) —— 亮处叠亮、暗处藏。
  public static final ParticleRenderType ADDITIVE = new ParticleRenderType() {
    @Override
    public BufferBuilder begin(Tesselator tesselator, TextureManager textureManager) {
      // With depth writes off, one glowing quad does not clip particles drawn after it in the same
      // batch.
      RenderSystem.depthMask(false);
      RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);
      RenderSystem.enableBlend();
      RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
          GlStateManager.DestFactor.ONE);
      // Quads in the PARTICLE vertex format, the layout that TextureSheetParticle writes.
      return tesselator.begin(
          VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
    }

    @Override
    public String toString() {
      return "PARTICLE_SHEET_ADDITIVE";
    }
  };

  private final SpriteSet sprites;
  /**
   * Brightness factor for this particle, fixed at birth.
   */
  private final float jitter;
  private final Mode mode;

  protected SpaceGlowParticle(ClientLevel level, double x, double y, double z,
      double vx, double vy, double vz, SpriteSet sprites, Mode mode) {
    super(level, x, y, z);
    this.sprites = sprites;
    this.mode = mode;
    this.xd = vx;
    this.yd = vy;
    this.zd = vz;

    // 按模式选取重力、摩擦、寿命与尺寸。
    float g;
    float f;
    int life;
    float size;
    // The lifetime is MIN + nextInt(RANGE), so it spans MIN to MIN+RANGE-1 ticks: SHELL lives 16
    // to 25 ticks, and its size runs from 0.85 up to just under 1.40.
    if (mode == Mode.SHELL) {
      g = SHELL_GRAVITY;
      f = SHELL_FRICTION;
      life = SHELL_MIN_LIFE + random.nextInt(SHELL_LIFE_RANGE);
      size = SHELL_MIN_SIZE + random.nextFloat() * SHELL_SIZE_RANGE;
    } else if (mode == Mode.VEIL) {
      g = VEIL_GRAVITY;
      f = VEIL_FRICTION;
      life = VEIL_MIN_LIFE + random.nextInt(VEIL_LIFE_RANGE);
      size = VEIL_MIN_SIZE + random.nextFloat() * VEIL_SIZE_RANGE;
    } else if (mode == Mode.ORBIT) {
      g = ORBIT_GRAVITY;
      f = ORBIT_FRICTION;
      life = ORBIT_MIN_LIFE + random.nextInt(ORBIT_LIFE_RANGE);
      size = ORBIT_MIN_SIZE + random.nextFloat() * ORBIT_SIZE_RANGE;
    } else if (mode == Mode.TRAIL) {
      // 顶点尾焰：短命粒子带少量初速并逐帧刹车，停在空中。
      g = TRAIL_GRAVITY;
      f = TRAIL_FRICTION;
      life = TRAIL_MIN_LIFE + random.nextInt(TRAIL_LIFE_RANGE);
      size = TRAIL_MIN_SIZE + random.nextFloat() * TRAIL_SIZE_RANGE;
    } else if (mode == Mode.DARK) {
      // 零件吸入期间的黑暗元素。
      g = DARK_GRAVITY;
      f = DARK_FRICTION;
      life = DARK_MIN_LIFE + random.nextInt(DARK_LIFE_RANGE);
      size = DARK_MIN_SIZE + random.nextFloat() * DARK_SIZE_RANGE;
    } else {
      // Every other mode, BURST included, lives 22 to 37 ticks and falls under strong gravity.
      g = BURST_GRAVITY;
      f = BURST_FRICTION;
      life = BURST_MIN_LIFE + random.nextInt(BURST_LIFE_RANGE);
      size = BURST_MIN_SIZE + random.nextFloat() * BURST_SIZE_RANGE;
    }
    this.gravity = g;
    this.friction = f;
    // With physics off, the particle ignores block collision and passes through walls.
    this.hasPhysics = false;
    this.lifetime = life;
    this.quadSize = size;
    // random.nextFloat() lies in [0, 1), so jitter lies in (0.8, 1]; for example, 0.5 gives 0.9.
    this.jitter = 1f - this.random.nextFloat() * TINT_JITTER;
    // Frame and colour are set here once, so the first frame is not drawn with defaults before the
    // first tick runs.
    setSpriteFromAge(sprites);
    applyGradientColor();
  }

  @Override
  public void tick() {
    // super.tick advances age, applies gravity and friction and removes the particle once it
    // reaches its lifetime; the frame and colour are then refreshed from the new age.
    super.tick();
    setSpriteFromAge(sprites);
    applyGradientColor();
  }

  private void applyGradientColor() {
    // t is the fraction of life used, clamped to 0..1 so the lerps never overshoot their end
    // colours.
    float t = Mth.clamp((float) this.age / (float) this.lifetime, 0.0f, 1.0f);
    // 颜色主线：热芯白，前段转为亮青蓝，后半段降到深钴蓝。
    float r, g, b;
    if (mode == Mode.VEIL) {
      r = Mth.lerp(t, VEIL_R, VEIL_END_R);
      g = Mth.lerp(t, VEIL_G, VEIL_END_G);
      b = Mth.lerp(t, VEIL_B, VEIL_END_B);
    } else if (mode == Mode.TRAIL) {
      r = Mth.lerp(t, TRAIL_R, TRAIL_END_R);
      g = Mth.lerp(t, TRAIL_G, TRAIL_END_G);
      b = Mth.lerp(t, TRAIL_B, TRAIL_END_B);
    } else if (mode == Mode.DARK) {
      r = Mth.lerp(t, DARK_R, DARK_END_R);
      g = Mth.lerp(t, DARK_G, DARK_END_G);
      b = Mth.lerp(t, DARK_B, DARK_END_B);
    } else if (t < HEAT_PHASE) {
      float k = t / HEAT_PHASE;
      r = Mth.lerp(k, HOT_R, MID_R);
      g = Mth.lerp(k, HOT_G, MID_G);
      b = Mth.lerp(k, HOT_B, MID_B);
    } else {
      float k = (t - HEAT_PHASE) / (1.0f - HEAT_PHASE);
      r = Mth.lerp(k, MID_R, END_R);
      g = Mth.lerp(k, MID_G, END_G);
      b = Mth.lerp(k, MID_B, END_B);
    }
    // Jitter scales all three channels by the same factor, so the hue stays the same and only the
    // brightness varies.
    this.setColor(r * jitter, g * jitter, b * jitter);
    // 各模式的透明度随年龄衰减曲线。
    switch (this.mode) {
      case ORBIT:
        this.alpha = 1.0f - t * t * t * 0.9f;
        break;
      case SHELL:
        this.alpha = (1.0f - t * t * 0.8f) * SHELL_ALPHA;
        break;
      case VEIL:
        this.alpha = (1.0f - t * t * 0.7f) * VEIL_ALPHA;
        break;
      case TRAIL:
        this.alpha = (1.0f - t * t * 0.9f) * TRAIL_ALPHA;
        break;
      case DARK:
        this.alpha = (1.0f - t * t * t * 0.85f) * DARK_ALPHA;
        break;
      default:
        this.alpha = 1.0f - t * t * 0.85f;
        break;
    }
  }

  @Override
  public ParticleRenderType getRenderType() {
    // TRAIL/DARK 使用普通透明 sprite 叠加。
    // 暗色要是“盖住背景的实体”，不能用 ADDITIVE：否则接近黑色的颗粒会什么都不变。
    return this.mode == Mode.TRAIL || this.mode == Mode.DARK
        ? ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT
        : ADDITIVE;
  }

  /**
   * Gravity is scaled by Particle.tick into a per-tick downward pull on yd, and friction
   * multiplies the velocity each tick.
   */
  private static final float BURST_GRAVITY = 0.9f;
  private static final float BURST_FRICTION = 0.985f;
  private static final int BURST_MIN_LIFE = 22;
  private static final int BURST_LIFE_RANGE = 16;
  private static final float BURST_MIN_SIZE = 0.14f;
  private static final float BURST_SIZE_RANGE = 0.14f;

  private static final float ORBIT_GRAVITY = 0.02f;
  private static final float ORBIT_FRICTION = 0.972f;
  private static final int ORBIT_MIN_LIFE = 45;
  private static final int ORBIT_LIFE_RANGE = 26;
  private static final float ORBIT_MIN_SIZE = 0.10f;
  private static final float ORBIT_SIZE_RANGE = 0.12f;

  private static final float SHELL_GRAVITY = 0.0f;
  /**
   * SHELL and VEIL float with zero gravity, and their large quads are capped at low alpha.
   */
  private static final float SHELL_FRICTION = 0.88f;
  private static final int SHELL_MIN_LIFE = 16;
  private static final int SHELL_LIFE_RANGE = 10;
  private static final float SHELL_MIN_SIZE = 0.85f;
  private static final float SHELL_SIZE_RANGE = 0.55f;
  private static final float SHELL_ALPHA = 0.45f;

  private static final float VEIL_GRAVITY = 0.0f;
  private static final float VEIL_FRICTION = 0.92f;
  private static final int VEIL_MIN_LIFE = 20;
  private static final int VEIL_LIFE_RANGE = 12;
  private static final float VEIL_MIN_SIZE = 1.10f;
  private static final float VEIL_SIZE_RANGE = 0.70f;
  private static final float VEIL_ALPHA = 0.34f;

  private static final float TRAIL_GRAVITY = 0.0f;
  /**
   * 0.90 friction leaves about 0.9^9 ≈ 0.39 of the starting speed by TRAIL's shortest lifetime of
   * 9 ticks.
   */
  private static final float TRAIL_FRICTION = 0.90f;
  private static final int TRAIL_MIN_LIFE = 9;
  private static final int TRAIL_LIFE_RANGE = 8;
  private static final float TRAIL_MIN_SIZE = 0.10f;
  private static final float TRAIL_SIZE_RANGE = 0.12f;
  private static final float TRAIL_ALPHA = 0.85f;

  private static final float TRAIL_R = 0.30f;
  private static final float TRAIL_G = 0.70f;
  private static final float TRAIL_B = 1.00f;
  private static final float TRAIL_END_R = 0.08f;
  private static final float TRAIL_END_G = 0.24f;
  private static final float TRAIL_END_B = 0.75f;

  /**
   * DARK falls slightly faster than BURST and starts fully opaque.
   */
  private static final float DARK_GRAVITY = 1.05f;
  private static final float DARK_FRICTION = 0.97f;
  private static final int DARK_MIN_LIFE = 26;
  private static final int DARK_LIFE_RANGE = 18;
  private static final float DARK_MIN_SIZE = 0.22f;
  private static final float DARK_SIZE_RANGE = 0.24f;
  private static final float DARK_ALPHA = 1.0f;

  private static final float DARK_R = 0.10f;
  private static final float DARK_G = 0.24f;
  private static final float DARK_B = 0.62f;
  private static final float DARK_END_R = 0.03f;
  private static final float DARK_END_G = 0.08f;
  private static final float DARK_END_B = 0.30f;

  private static final float VEIL_R = 0.16f;
  private static final float VEIL_G = 0.38f;
  private static final float VEIL_B = 0.95f;
  private static final float VEIL_END_R = 0.04f;
  private static final float VEIL_END_G = 0.10f;
  private static final float VEIL_END_B = 0.55f;

  // 蓝色主线：热芯更白更亮，主体在亮蓝/钴蓝之间，不进入紫红区间。
  private static final float HOT_R = 1.0f;
  private static final float HOT_G = 1.0f;
  private static final float HOT_B = 1.0f;
  private static final float MID_R = 0.35f;
  private static final float MID_G = 0.85f;
  private static final float MID_B = 1.0f;
  private static final float END_R = 0.1f;
  private static final float END_G = 0.28f;
  private static final float END_B = 0.85f;
  /**
   * The share of life spent in the white-to-MID stage; it must stay strictly between 0 and 1,
   * because the ramp divides by it and by 1 minus it.
   */
  private static final float HEAT_PHASE = 0.3f;
  /**
   * The largest share of brightness that jitter can remove.
   */
  private static final float TINT_JITTER = 0.2f;

  /**
   * The particle engine calls this factory for each spawn. It ignores the type argument and stamps
   * its own mode and sprites on every particle, so each mode needs its own provider.
   */
  public static class Provider implements ParticleProvider<SimpleParticleType> {
    private final SpriteSet sprites;
    private final Mode mode;

    public Provider(SpriteSet sprites, Mode mode) {
      this.sprites = sprites;
      this.mode = mode;
    }

    @Override
    public Particle createParticle(SimpleParticleType type, ClientLevel level,
        double x, double y, double z, double vx, double vy, double vz) {
      return new SpaceGlowParticle(level, x, y, z, vx, vy, vz, this.sprites, this.mode);
    }
  }
}
