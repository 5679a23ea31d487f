-- The database and table that SinglePlayer reads and writes.
CREATE DATABASE IF NOT EXISTS game;
USE game;
CREATE TABLE IF NOT EXISTS loginreg (
  u_username VARCHAR(100) NOT NULL,
  u_coins INT NOT NULL DEFAULT 0,
  u_highscore INT NOT NULL DEFAULT 0,
  loged INT NOT NULL DEFAULT 0,
  plane INT NOT NULL DEFAULT 1
);
