/**
 * Every screen receives the same lifecycle, input and draw calls through this interface.
 */
public abstract interface GameScene {
    public abstract void update();

    public abstract void show();

    public abstract void hide();

    public abstract void reset();

    public abstract void pause();

    public abstract void onKeyReleased(int action);

    public abstract void onKeyPressed(int action);

    public abstract void render(SpriteSheet renderer);
}
