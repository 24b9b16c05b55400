/**
 * Lifecycle, tick, key and drawing callbacks that each game scene implements.
 */
public interface GameScene {
    void enter();

    void leave();

    void hide();

    void show();

    void tick();

    void onKeyReleased(int keyCode);

    void onKeyPressed(int keyCode);

    void render(SpriteSheet renderer);
}
