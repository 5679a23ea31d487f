/*
 * Drives the SinglePlayer sketch end to end in a live window while seeding and reading a MariaDB
 * table, checking the title, flying, coin, crash and restart behaviour. startGame opens the shared
 * connection, seeds the rows, launches the sketch and stops its loop, so a frame runs only when
 * frames() asks for one. Keys and clicks go in through postEvent, and field writes set up each
 * scene directly. Tests run in the given order and carry state over: the screen, score, coins and
 * plane position one test leaves are where the next begins.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/** Runs the real sketch against the project's MariaDB schema; the tests share one window, in order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SinglePlayerTest {

  /**
   * Opened once in startGame and used by every helper for the whole class.
   */
  static Connection connection;
  /**
   * The one running sketch; tests read and write its fields directly, which is why their order
   * matters.
   */
  static SinglePlayer game;

  @BeforeAll
  static void startGame() throws Exception {
    connection = DriverManager.getConnection("jdbc:mariadb://localhost/game", "root", "");
    players();
    game = new SinglePlayer();
    PApplet.runSketch(new String[] {"SinglePlayer"}, game);
    // Waits until setup is done and the window has drawn a few frames before the loop is stopped.
    while (game.frameCount < 3)
      Thread.sleep(20);
    // From here on each frame is drawn on request, and events are handled as they are posted.
    game.noLoop();
    Thread.sleep(500);
  }

  /** Three players, in this order; O'Brien is the first one logged in. */
  static void players() throws SQLException {
    // Emptying first makes every seeding start from the same rows.
    sql("DELETE FROM loginreg");
    // Values per row are name, coins, high score, a logged-in mark and plane; start-up takes coins
    // 7 and plane 2 from the first marked row.
    sql("INSERT INTO loginreg VALUES (?, ?, ?, ?, ?), (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)",
        "ann", 5, 300, 0, 1, "O'Brien", 7, 120, 1, 2, "zed", 1, 50, 1, 4);
  }

  /**
   * Binds the values to the ? marks in order, one-based, and returns rows only for a statement
   * that yields them, else null.
   */
  static ResultSet sql(String statement, Object... values) throws SQLException {
    PreparedStatement prepared = connection.prepareStatement(statement);
    for (int i = 0; i < values.length; i++)
      prepared.setObject(i + 1, values[i]);
    return prepared.execute() ? prepared.getResultSet() : null;
  }

  /** The row's coins and high score. */
  static int[] row(String name) throws SQLException {
    // The name is bound as a parameter, so its apostrophe travels as data.
    ResultSet rows = sql("SELECT u_coins, u_highscore FROM loginreg WHERE u_username = ?", name);
    // A missing row fails the test here instead of at the getters.
    assertTrue(rows.next());
    return new int[] {rows.getInt(1), rows.getInt(2)};
  }

  /**
   * Each step requests one frame and spins until frameCount moves, so the call returns only after
   * that many frames are drawn; with the loop stopped, nothing else advances the game.
   */
  static void frames(int count) throws InterruptedException {
    for (int i = 0; i < count; i++) {
      int before = game.frameCount;
      game.redraw();
      while (game.frameCount == before)
        Thread.sleep(2);
    }
  }

  static void key(int action, char key, int keyCode) {
    // No native event and no modifiers; for arrow keys the key is CODED and the keyCode tells
    // which arrow.
    game.postEvent(new KeyEvent(null, 0, action, 0, key, keyCode));
  }

  static void click() {
    // A left press at 683, half the 1366 width the tests clamp to.
    game.postEvent(new MouseEvent(null, 0, MouseEvent.PRESS, 0, 683, 384, PConstants.LEFT, 1));
  }

  /** Puts the missiles far to the right, so that only what a test sets up can hit the plane. */
  static void clearSky() {
    for (SinglePlayer.Missile missile : game.missiles)
      missile.x = 100000;
  }

  static void hitByMissile() throws InterruptedException {
    // The first missile placed exactly on the plane makes the next frame register a hit and switch
    // to screen 2.
    game.missiles[0].x = game.playerX;
    game.missiles[0].y = game.playerY;
    frames(1);
    assertEquals(2, game.GameScreen);
  }

  @Test
  @Order(1)
  void startUpReadsTheLoggedInPlayer() throws Exception {
    assertEquals("O'Brien", game.username);
    assertEquals(7, game.coin);
    assertEquals(2, game.plane);
    // The table-wide best, 300, not the player's own 120.
    assertEquals(300, game.HighScore);
    frames(3);
    assertEquals(0, game.GameScreen);
    assertEquals(0, game.score);
  }

  @Test
  @Order(2)
  void spaceAndClickOnTheTitleStartARun() throws Exception {
    // Space on the title switches screens at once, before any frame.
    key(KeyEvent.PRESS, ' ', ' ');
    assertEquals(1, game.GameScreen);
    float buildingX = game.building[0].x;
    // Far off the left edge, so the next frames must wrap it past 1300 on the right.
    game.mountains[0].x = -1099;
    frames(3);
    assertTrue(game.score > 0);
    assertTrue(game.building[0].x < buildingX);
    assertTrue(game.mountains[0].x > 1300, "a mountain past the left edge comes back on the right");

    hitByMissile();
    // Forcing the title back checks the click as a second way to start, which also resets speed to
    // GameSpeed.
    game.GameScreen = 0;
    click();
    assertEquals(1, game.GameScreen);
    assertEquals(game.GameSpeed, game.speed);
  }

  @Test
  @Order(3)
  void keysFlyThePlaneWhileHeld() throws Exception {
    clearSky();
    // Each row is key, keyCode and the x and y multiples of playerSpeed expected: up moves 1.7
    // speeds, down only 1.
    Object[][] keys = {
        {'w', 87, 0f, -1.7f}, {'s', 83, 0f, 1f}, {'a', 65, -1f, 0f}, {'d', 68, 1f, 0f},
        {(char) PConstants.CODED, PConstants.UP, 0f, -1.7f}, {(char) PConstants.CODED, PConstants.DOWN, 0f, 1f},
        {(char) PConstants.CODED, PConstants.LEFT, -1f, 0f}, {(char) PConstants.CODED, PConstants.RIGHT, 1f, 0f}};
    for (Object[] k : keys) {
      game.playerX = 500;
      game.playerY = 200;
      key(KeyEvent.PRESS, (char) k[0], (int) k[1]);
      frames(1);
      key(KeyEvent.RELEASE, (char) k[0], (int) k[1]);
      frames(1);
      float x = 500 + game.playerSpeed * (float) k[2];
      // Two frames run per key, one held and one released, and gravity is added in each; x moves
      // only in the held frame.
      float y = 200 + game.playerSpeed * (float) k[3] + 2 * game.gravity;
      assertArrayEquals(new float[] {x, y}, new float[] {game.playerX, game.playerY}, 0.01f, "key " + k[1]);
    }

    // Off the top left, x clamps to 0 and y ends at exactly gravity, so the clamp comes before
    // gravity in a frame.
    game.playerX = -50;
    game.playerY = -50;
    frames(1);
    assertEquals(0, game.playerX);
    assertEquals(game.gravity, game.playerY);
    game.playerX = 2000;
    frames(1);
    // The right edge keeps the whole plane on screen: x stops at 1366 minus its width.
    assertEquals(1366 - game.playerW, game.playerX);
  }

  @Test
  @Order(4)
  void aCoinPaysOnceWhileItOverlaps() throws Exception {
    clearSky();
    game.playerY = 200;
    for (SinglePlayer.Coin coin : game.coins)
      coin.x = 5000;
    int before = game.coinAdd;
    game.coins[0].x = game.playerX + 20;
    game.coins[0].y = game.playerY + 20;
    // Three overlapping frames, yet coinAdd rises once, by 2 for plane 2.
    frames(3);
    assertEquals(before + 2, game.coinAdd, "plane 2 earns two");

    game.plane = 1;
    game.coins[1].x = game.playerX + 20;
    game.coins[1].y = game.playerY + 20;
    frames(1);
    // Plane 1 pays one per coin: before + 2 + 1.
    assertEquals(before + 3, game.coinAdd);
    game.plane = 2;
  }

  @Test
  @Order(5)
  void aCrashBanksTheCoinsAndWritesThePlayersRow() throws Exception {
    players();
    clearSky();
    game.score = 0;
    // What the crash should bank into coin.
    int coins = game.coin + game.coinAdd;
    // With no key held and the sky clear the plane falls; up to 100 frames are allowed for it to
    // meet a building.
    for (int i = 0; i < 100 && game.GameScreen == 1; i++)
      frames(1);
    assertEquals(2, game.GameScreen, "the falling plane hits a building");
    assertEquals(0, game.speed);
    frames(3);
    assertEquals(coins, game.coin);
    assertEquals(0, game.coinAdd);
    assertArrayEquals(new int[] {coins, 120}, row("O'Brien"), "a high score not beaten stays");
    assertEquals(300, game.HighScore);

    key(KeyEvent.PRESS, ' ', ' ');
    // 1000 beats both 120 and 300, so the crash writes it to the player's row and HighScore, while
    // the other rows stay as seeded.
    game.score = 1000;
    hitByMissile();
    assertEquals(game.score, game.HighScore);
    assertArrayEquals(new int[] {coins, game.score}, row("O'Brien"));
    assertArrayEquals(new int[] {5, 300}, row("ann"));
    assertArrayEquals(new int[] {1, 50}, row("zed"));
  }

  @Test
  @Order(6)
  void spaceOrClickOnTheCrashScreenStartsANewRun() throws Exception {
    key(KeyEvent.PRESS, ' ', ' ');
    assertEquals(1, game.GameScreen);
    assertEquals(0, game.score);
    assertEquals(0, game.coinAdd);

    // A nonzero count shows the click path resets coinAdd too.
    game.coinAdd = 4;
    hitByMissile();
    click();
    assertEquals(1, game.GameScreen);
    assertEquals(0, game.score);
    assertEquals(0, game.coinAdd);
  }

  @Test
  @Order(7)
  void eachPlaneFliesWithItsOwnSizeAndSpeed() throws Exception {
    // Each row is width, height and the x step of one held 'd' frame from the run's start at x 50,
    // that is playerSpeed.
    float[][] planes = {{130, 60, 7}, {150, 60, 9}, {150, 60, 13}, {150, 40, 13}};
    for (int plane = 1; plane <= 4; plane++) {
      sql("UPDATE loginreg SET plane = ? WHERE u_username = ?", plane, "O'Brien");
      // Rereads the plane from the table; the crash and click then start a run with that plane's
      // size and speed.
      game.connectSQL();
      hitByMissile();
      click();
      key(KeyEvent.PRESS, 'd', 68);
      frames(1);
      key(KeyEvent.RELEASE, 'd', 68);
      float[] expected = planes[plane - 1];
      assertArrayEquals(expected, new float[] {game.playerW, game.playerH, game.playerX - 50}, "plane " + plane);
    }
  }

  @Test
  @Order(8)
  void startUpWithoutALoggedInPlayer() throws Exception {
    sql("DELETE FROM loginreg");
    // A sketch that is never run; only connectSQL is called, and an empty table leaves plane at 1.
    SinglePlayer empty = new SinglePlayer();
    empty.connectSQL();
    assertEquals("", empty.username);
    assertEquals(1, empty.plane);

    // With no row marked, the last row is read, coins 9 and plane 4, while HighScore is still the
    // table's best, 300.
    sql("INSERT INTO loginreg VALUES (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)", "ann", 5, 300, 0, 3, "bob", 9, 20, 0, 4);
    SinglePlayer nobody = new SinglePlayer();
    nobody.connectSQL();
    assertEquals("bob", nobody.username);
    assertEquals(9, nobody.coin);
    assertEquals(4, nobody.plane);
    assertEquals(300, nobody.HighScore);
  }

  @Test
  @Order(9)
  void keysTheScreenIgnores() throws Exception {
    clearSky();
    frames(2);
    key(KeyEvent.PRESS, ' ', ' ');
    // Space in play leaves the run going, so the score is not reset.
    assertTrue(game.score > 0, "space does not restart a run in play");

    hitByMissile();
    // Movement keys on the crash and title screens leave up unset.
    key(KeyEvent.PRESS, 'w', 87);
    assertFalse(game.up);

    game.GameScreen = 0;
    key(KeyEvent.PRESS, (char) PConstants.CODED, PConstants.UP);
    assertFalse(game.up);
  }
}
