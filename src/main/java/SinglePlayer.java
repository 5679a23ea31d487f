/*
 * An endless side-scrolling plane game for Processing that keeps coins and high scores in a MySQL
 * table. setup loads the images, builds random scenery, coins, missiles and the player, then reads
 * the logged-in account. Each draw frame scales to the screen, speeds up, adds to the score, and
 * draws every layer; each draw method also moves its objects and tests them against the player
 * box. The shared fields speed, gravity and GameScreen tie it together: 0 shows the start prompt,
 * 1 is play, 2 follows a crash, and key or mouse input calls Start to move on.
 */
import de.bezier.data.sql.MySQL;

import processing.core.PApplet;
import processing.core.PImage;

public class SinglePlayer extends PApplet {

  final float GameSpeed = 10;
  final float GameGravity = 5;

  /**
   * Per-frame scroll step shared by scenery, coins and missile spawns; it is 0 before the first
   * Start and after Crash, so the world stands still then.
   */
  float speed;
  float gravity;
  int GameScreen = 0;
  /**
   * Grows by ceil(speed/10) per frame: at speed 10 that is 1 a frame, about 30 a second at 30 fps.
   */
  int score = 0;
  int coinAdd = 0;

  /**
   * Scales the 1366-wide layout used by every hard-coded coordinate; 1366 * 1.405 is about 1919,
   * filling a 1920-wide screen.
   */
  float ratio = 1;

  public void setup() {
    if(width > 1900)
      ratio = 1.405f;
    else
      ratio = 1;

    frameRate(30);
    rectMode(CENTER);
    loadStuffs();
    initBackground();
    initBuildings();
    initCoins();
    // plane still holds its default 1 here because connectSQL runs later; Start calls initPlayer
    // again once the stored plane is loaded.
    initPlayer();
    initMissiles();
    connectSQL();
  }

  public void draw() {
    scale(ratio);

    // Compounds each frame: after 300 frames (10 s) speed 10 becomes about 10 * 1.349 = 13.5.
    speed *= 1.001f;
    score += ceil(speed / 10);

    drawBackground();
    drawBuildings();
    drawCoins();

    drawTexts();

    drawMissiles();
    drawPlayer();

    if (GameScreen == 0) {
      fill(255, 150, 0);
      textAlign(CENTER, CENTER);
      textSize(55);
      text("START", 683, 256);
    }

  }

  public void drawTexts(){
      textAlign(CENTER, CENTER);
      fill(100, 255, 100);
      textSize(50);
      text(score, 683, 100);

      //highscore
      fill(100, 150, 250);
      textSize(30);
      text("HighScore:" + HighScore, 683, 50);

      //coins
      fill(0xFFEDDA2D);
      text("Coins:" + coinAdd, 80, 50);
  }

  /**
   * speed must be set before initMissiles, because each missile takes its own speed as a multiple
   * of speed. Clearing coinflag lets the next crash bank coins again.
   */
  public void Start() {
    score = 0;
    coinAdd = 0;
    coinflag = false;

    speed = GameSpeed;
    gravity = GameGravity;
    GameScreen = 1;

    initCoins();
    initPlayer();
    initMissiles();
  }

  //background variables
  Cloud clouds[];
  Mountain mountains[];
  /**
   * Set by Crash so coinAdd is banked once, since Crash runs again every frame the player still
   * overlaps the obstacle.
   */
  boolean coinflag = false;

  //back mountains
  float MountX;

  //buildings
  Building building[];
  /**
   * x of the last building placed by initBuildings; buildings scrolling off the left jump back to
   * it.
   */
  float bX;
  float bY;
  float bW;
  float bH;

  //coins
  Coin coins[];

  //missiles
  PImage Missile01;
  PImage Missile02;
  PImage Missile03;
  PImage Missile04;
  Missile missiles[];

  //player and images
  PImage plane1;
  PImage plane2;
  PImage plane3;
  PImage plane4;
  PImage planeImg;

  //movement keys
  boolean up;
  boolean down;
  boolean left;
  boolean right;

  //player variables
  float playerX;
  float playerY;
  float playerW;
  float playerH;
  float playerSpeed;

  //mySql object
  MySQL db;

  public void Crash(){
    up = false;
    down = false;
    left = false;
    right = false;

    GameScreen = 2;
    speed = 0;
    gravity = 0;
    // Freezes missiles so the wreck stays in place; missiles only advance on screen 1 in any case.
    for(int i = 0; i < missiles.length; i++){
        missiles[i].mSpeed = 0;
        missiles[i].Homing = 0;
    }

    if(!coinflag){
      coin+=coinAdd;
      coinAdd = 0;
      coinflag = true;
    }

    fill(255, 100, 150);
    textAlign(CENTER, CENTER);
    textSize(50);
    // Drawn here rather than in draw, so the text shows because Crash keeps running each frame
    // while the overlap lasts.
    text("RESTART", 683, 384);

    fill(255, 255, 100);
    textSize(25);
    text("Coins : " + coin, 683, 153);

    // Writes the banked total to the row whose name connectSQL chose.
    db.query("UPDATE loginreg SET u_coins = " + coin + " WHERE u_username = '" + escapeSql(username) + "'");

    // HighScore is the best over every row, so a run is stored only if it beats all accounts.
    if(score > HighScore){
      HighScore = score;
      db.query("UPDATE loginreg SET u_highscore = " + HighScore + " WHERE u_username = '" + escapeSql(username) + "'");
    }
  }

  // escapes a value for use inside a single-quoted SQL string literal
  String escapeSql(String value) {
    return value.replace("\\", "\\\\").replace("'", "''");
  }

  public void devMode() {
    fill(200, 50, 50);
    textSize(12);
    textAlign(CENTER, CENTER);
    text("X:" + mouseX + " Y:" + mouseY + " FR:" + frameRate, 683, 10);
    textAlign(LEFT, CENTER);
    text("Speed:" + speed, 10, 300);
  }

  /**
   * Must run before initPlayer and initMissiles, which assign these images.
   */
  public void loadStuffs() {

    plane1 = loadImage("plane01.png");
    plane2 = loadImage("plane02.png");
    plane3 = loadImage("plane03.png");
    plane4 = loadImage("plane04.png");

    Missile01 = loadImage("missile01.png");
    Missile02 = loadImage("missile02.png");
    Missile03 = loadImage("missile03.png");
    Missile04 = loadImage("missile04.png");
  }

  public void drawBackground() {
    //sky
    background(0xFF8AC3D8);

    for (int i = 0; i < mountains.length; i++) {
      mountains[i].Draw();
    }

    noStroke();
    fill(0xFF6F4817);
    // With CENTER mode this spans y 680 to 840; the dark band at 695 covers 680 to 710, where
    // building bases sit.
    rect(683, 760, 1366, 160);

    fill(0xFF4F2800);
    rect(683, 695, 1366, 30);

    for (int i = 0; i < clouds.length; i++) {
      clouds[i].move();
    }
  }
  public void initBackground() {

    clouds = new Cloud[5];
    for (int i = 0; i < clouds.length; i++)
      clouds[i] = new Cloud();

    MountX = -500;
    float y = 700;
    mountains = new Mountain[40];
    for (int i = 0; i < mountains.length; i++) {
      float w = random(400, 800);
      float h = random(250, 300);
      mountains[i] = new Mountain(MountX, y, w, h);
      // Each mountain advances by its width minus 1/3 to 1/7 of it, so neighbours overlap: w 600
      // with divisor 4 steps 450.
      MountX += (w - w / random(3, 7));
    }
  }

  class Cloud {
    float x, y;
    float size;

    Cloud() {
      x = random(0, 1400);
      y = random(50, 250);
      size = random(50, 90);
    }

    public void resetCoords() {
      x = random(1400, 1800);
      y = random(0, 300);
      size = random(50, 90);
    }

    public void move() {
      fill(255);
      noStroke();
      ellipseMode(CENTER);

      ellipse(x, y, size, size);
      ellipse(x + size/2, y + size/3, size * 0.9f, size * 0.9f);
      ellipse(x, y + size/1.5f, size * 0.85f, size * 0.85f);
      ellipse(x - size/1.5f, y + size/4, size * 0.9f, size * 0.9f);
      ellipse(x - size/1.4f, y + size/1.5f, size * 1.1f, size * 0.7f);
      ellipse(x - size * 1.25f, y + size/2, size * 0.75f, size * 0.75f);

      // Lower clouds drift faster for parallax: at y 225 and speed 10 the step is 5.5; the 0.5
      // keeps them drifting when speed is 0.
      x -= speed * (y / 450) + 0.5f;
      if (x < -150)
        resetCoords();
    }
  }

  class Mountain {
    float x, y;
    float w, h;

    Mountain(float _x, float _y, float _w, float _h) {
      x = _x;
      y = _y;
      w = _w;
      h = _h;
    }

    public void Draw() {
      noStroke();
      fill(0xFF85D1B2);
      triangle(x, y, x + w/2, y - h, x + w, y);
      x -= speed / 2;
      // Wraps far right, keeping the chain of 40 mountains circulating.
      if (x <= -1100) x = 1400;
    }
  }

  public void initBuildings() {
    building = new Building[25];
    bX = 0;

    float bw = 0;
    for (int i = 0; i < building.length; i++) {
      bW = random(60, 120);
      bH = random(40, 230);
      // Adds bw/2 + bW/2 so edges touch: previous 100 and new 80 move the center by 90; the first
      // building gets bW/2, so its left edge is at 0.
      bX += bw - (bw / 2 - bW / 2);
      building[i] = new Building(bX, bW, bH);
      bw = bW;
    }
  }

  public void drawBuildings() {
    for (int i = 0; i < building.length; i++) {
      building[i].Draw();
      building[i].move();
    }
  }

  class Building {
    float x, y;
    float w, h;
    int r, g, b;
    int sr, sg, sb;

    Building(float _x, float _w, float _h) {
      x = _x;
      w = _w;
      h = _h;
      // Places every bottom at 680, the top of the ground.
      y = 680 - h/2;
      r = (int) random(0, 155);
      g = (int) random(0, 155);
      b = (int) random(0, 155);

      sr = (int) random(0, 100);
      sg = (int) random(0, 100);
      sb = (int) random(0, 100);
    }

    public void Draw() {
      fill(r, g, b);

      strokeWeight(4);
      stroke(sr, sg, sb);
      rect(x, y, w, h);

      strokeWeight(2);
      stroke(r-10, g-10, b-10);
      fill(0xFFDBF56A);
      // Four windows at quarter offsets from the center, in CENTER rect mode.
      rect(x - w/4, y - h/4, w/4, h/5);
      rect(x - w/4, y + h/4, w/4, h/5);
      rect(x + w/4, y + h/4, w/4, h/5);
      rect(x + w/4, y - h/4, w/4, h/5);
    }

    public void move() {
      x -= speed;
      if (x < (0 - w/2)) {
        x = bX;
        y = 680 - h/2;
      }

      // Only the roof is tested, with 10 px slack, since buildings reach the ground; player
      // coordinates are the image's top-left corner while building ones are centers.
      if ((playerY + playerH) > (y - h/2) + 10) {
        if (((playerX + (playerW)) > (x - w/2)+10) && ((playerX) < (x + w/2) - 10)) {
          Crash();
        }
      }
    }
  }

  public void initCoins() {
    coins = new Coin[20];
    for (int i = 0; i < coins.length; i++)
      coins[i] = new Coin();
  }

  public void drawCoins() {
    for (int i = 0; i < coins.length; i++)
      coins[i].Draw();
  }

  class Coin {

    float x, y, w, h;
    int paid = 0;
    boolean hit = false;

    Coin() {
      // A wide spawn range spreads arrivals over time instead of sending the coins in a row.
      x = random(1300, 10000);
      y = random(30, 400);
      w = 20;
      h = 20;
    }

    public void Draw() {
      if(hit){
        // A collected coin is drawn fully transparent but keeps moving until it respawns.
        fill(0, 0);
        noStroke();
      }else{
        fill(0xFFEDDA2D);
        stroke(0xFF9D8A0D);
      }

      ellipse(x, y, w, h);
      x -= speed;
      if (x < (0 - w)) {
        x = random(1300, 10000);
        y = random(30, 400);
        paid = 0;
        hit = false;
      }

      if ((playerX + playerW) > x && playerX < x+w) {
        if ((playerY + playerH) > y && playerY < y+h) {
          // The paid marker makes each coin pay only once per pass, even though overlap lasts
          // several frames. It is cleared when the coin respawns.
          if (paid == 0){
            // Plane 2 earns double coins.
            if(plane == 2)
              coinAdd += 2;
            else
              coinAdd ++;
            paid = 1;
          }
          hit = true;
        }
      }
    }
  }


  public void keyPressed() {
    if (GameScreen == 0) {
      if (key == ' ')
        Start();
    } else if (GameScreen == 1) {
      if (key == 'w' || keyCode == UP)
        up = true;
      if (key == 's' || keyCode == DOWN)
        down = true;
      if (key == 'a' || keyCode == LEFT)
        left = true;
      if (key == 'd' || keyCode == RIGHT)
        right = true;
    } else if(GameScreen == 2){
      if (key == ' '){
        Start();
        // Start does not rebuild buildings, so a restart after a crash builds them anew; the first
        // start uses those from setup.
        initBuildings();
      }
    }
  }
  /**
   * Only screen 1 clears flags; Crash and initPlayer clear them on other screens.
   */
  public void keyReleased() {
    if (GameScreen == 1) {
      if (key == 'w' || keyCode == UP)
        up = false;
      if (key == 's' || keyCode == DOWN)
        down = false;
      if (key == 'a' || keyCode == LEFT)
        left = false;
      if (key == 'd' || keyCode == RIGHT)
        right = false;
    }
  }

  public void mousePressed(){
    if(GameScreen == 0){
      Start();
    }
    // Tested after the first branch, but Start sets GameScreen to 1, so one click never runs both.
    if(GameScreen == 2){
      Start();
      initBuildings();
    }
  }

  public void initMissiles() {
    // The first missile enters at 1400, each next one 1000 to 2000 further right, staggering
    // arrivals.
    float x = 1400;
    missiles = new Missile[3];
    for (int i = 0; i < missiles.length; i++) {
      missiles[i] = new Missile();
      missiles[i].missile(x);
      x += random(1000, 2000);
    }
  }

  public void drawMissiles() {
    for (int i = 0; i < missiles.length; i++)
      missiles[i].Draw();
  }

  class Missile {

    float x, y;
    float w, h;
    float minSpeedFactor, maxSpeedFactor;
    float mSpeed;
    float Homing;
    PImage Missile;

    public void missile(float _x) {
      x = _x;
      y = random(0, 500);
      // The int cast gives 0 to 10: type 1 has 4/11 odds, types 2 and 3 3/11 each, the large type
      // 4 1/11.
      switch ((int) random(0, 11)) {
        case 0:
        case 1:
        case 2:
        case 3:
          w = 110;
          h = 30;
          Missile = Missile01;
          minSpeedFactor = 1.7f;
          maxSpeedFactor = 2.7f;
          Homing = 2;
          break;
        case 4:
        case 5:
        case 6:
          w = 90;
          h = 30;
          Missile = Missile02;
          minSpeedFactor = 2.5f;
          maxSpeedFactor = 3.5f;
          Homing = 1.2f;
          break;
        case 7:
        case 8:
        case 9:
          w = 90;
          h = 30;
          Missile = Missile03;
          minSpeedFactor = 1.2f;
          maxSpeedFactor = 2.0f;
          Homing = 3.0f;
          break;
        case 10:
          w = 300;
          h = 80;
          Missile = Missile04;
          minSpeedFactor = 1.0f;
          maxSpeedFactor = 1.2f;
          Homing = 0.1f;
          break;
      }

      // Uses speed at spawn time, so respawns grow faster: at speed 10 a type 2 missile moves 25
      // to 35 px per frame.
      mSpeed = speed * random(minSpeedFactor, maxSpeedFactor);
    }

    public void Draw() {
      image(Missile, x, y, w, h);
      // Steps y toward the player's top edge by Homing each frame, on any screen until Crash
      // zeroes Homing.
      if(y > playerY)
        y -= Homing;
      else if(y < playerY)
        y += Homing;

      if (GameScreen == 1)
        x -= mSpeed;
       if (x < (0-w)) {
         x = random(1400, 2200);
         // missile() overwrites x, y, type and speed, so the new x is its only input.
         missile(x);
       }

       // The player box is inset 10 px on each side, 10 px at top and 30 px at bottom.
       if ((playerX + playerW - 10) > x && (playerX + 10) < (x + w)) {
         if ((playerY + playerH - 30) > y && (playerY + 10) < (y + h)) {
           Crash();
         }
       }
    }
  }

  public void initPlayer(){
    playerX = 50;
    playerY = 256;
    // A value outside 1 to 4 leaves the image and size from before.
    switch(plane){
      case 1:
        planeImg = plane1;
        playerW = 130;
        playerH = 60;
        playerSpeed = 7;
        break;
      case 2:
        planeImg = plane2;
        playerW = 150;
        playerH = 60;
        playerSpeed = 9;
        break;
      case 3:
        planeImg = plane3;
        playerW = 150;
        playerH = 60;
        playerSpeed = 13;
        break;
      case 4:
        planeImg = plane4;
        playerW = 150;
        playerH = 40;
        playerSpeed = 13;
        break;

    }

    up = false;
    down = false;
    left = false;
    right = false;
  }

  public void drawPlayer(){
    if(plane == 3){
      tint(150, 100, 255);
    }
    image(planeImg, playerX, playerY, playerW, playerH);
    tint(255, 255);

    //borders
    if (playerX <= 0) playerX = 0;
    if (playerY <= 0) playerY = 0;
    if ((playerX + playerW) >= 1366) playerX = 1366 - playerW;

    //acceleration
    if (up) {
      // Climbing is 1.7 times faster to beat gravity: plane 1 climbs 11.9 - 5 = 6.9 a frame and
      // dives 7 + 5 = 12.
      playerY -= playerSpeed * 1.7f;
    }
    if (down) {
      playerY += playerSpeed;
    }
    if (left)
      playerX -= playerSpeed;
    if (right)
      playerX += playerSpeed;

    if (GameScreen == 1)
      playerY += gravity;
  }

  //sql
  final String user = "root";
  final String pass = "";
  final String database = "game";

  /**
   * Filled by connectSQL from the row it selects.
   */
  String username = "";
  int coin = 0;
  int status = 0;
  int HighScore = 0;
  int rowHighScore = 0;

  int plane = 1;

  /**
   * The first loop stops at a row with loged 1; if none has it, the last row's values remain. The
   * second loop takes the highest u_highscore over all rows. plane keeps its default when no row
   * matches.
   */
  public void connectSQL(){
    db = new MySQL( this, "localhost", database, user, pass );
    db.connect();

    db.query( "SELECT * FROM loginreg" );
    while ( db.next() ) {
      username = db.getString("u_username");
      coin = db.getInt("u_coins");
      status = db.getInt("loged");
      if(status == 1){
        break;
      }
    }

      //highscore
      db.query( "SELECT * FROM loginreg" );
      while ( db.next() ) {
        rowHighScore = db.getInt("u_highscore");
        if(rowHighScore > HighScore)
          HighScore = rowHighScore;
      }

      //plane
      db.query( "SELECT plane FROM loginreg WHERE u_username = '" + escapeSql(username) + "'");
      if ( db.next() )
        plane = db.getInt("plane");
  }

  public void settings() {
    // Processing needs fullScreen in settings, before setup; width is the display width from then
    // on.
    fullScreen(P2D);
  }

  public static void main(String[] passedArgs) {
    // PApplet.main launches the sketch class with this name, plus any passed arguments.
    String[] appletArgs = new String[] { "SinglePlayer" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
