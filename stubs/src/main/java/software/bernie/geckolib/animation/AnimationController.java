// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** Runs its handler on each animation pass and keeps the animation the handler chose. */
public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    /** Where the controller stands; the stand-in plays an animation until it is stopped. */
    public enum State {
        RUNNING,
        STOPPED
    }

    protected final T animatable;
    protected final String name;
    protected final int transitionLength;
    protected final AnimationStateHandler<T> stateHandler;
    private RawAnimation currentAnimation;
    private double animationSpeed = 1;
    private boolean playing;
    private int resets;

    public AnimationController(T animatable, String name, AnimationStateHandler<T> handler) {
        this(animatable, name, 0, handler);
    }

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = handler;
    }

    public String getName() {
        return name;
    }

    public void setAnimation(RawAnimation animation) {
        if (animation == null || animation.getAnimationStages().isEmpty()) {
            stop();
            return;
        }
        this.currentAnimation = animation;
        this.playing = true;
    }

    public void forceAnimationReset() {
        resets++;
    }

    public void setAnimationSpeed(double speed) {
        this.animationSpeed = speed;
    }

    public double getAnimationSpeed() {
        return animationSpeed;
    }

    public void stop() {
        this.playing = false;
    }

    public RawAnimation getCurrentRawAnimation() {
        return currentAnimation;
    }

    public State getAnimationState() {
        return playing ? State.RUNNING : State.STOPPED;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** One animation pass: the handler decides; STOP stops the controller. */
    public PlayState process(AnimationState<T> state) {
        state.withController(this);
        PlayState result = stateHandler.handle(state);
        if (result == PlayState.STOP) stop();
        return result;
    }
}
