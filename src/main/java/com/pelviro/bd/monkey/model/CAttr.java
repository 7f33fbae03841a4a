/*
 * Holds four whole-number attributes behind plain getters and setters. Nothing here checks ranges,
 * so a negative life or a critic above 100 is kept as given, and each field starts at 0.
 */
package com.pelviro.bd.monkey.model;

/**
 * Attributes: life, attack, defense and critic (a percentage).
 */
public class CAttr {
    private int life;
    private int attack;
    private int defense;
    private int critic;

    public int getLife() {
        return life;
    }

    public void setLife(int life) {
        this.life = life;
    }

    public int getAttack() {
        return attack;
    }

    public void setAttack(int attack) {
        this.attack = attack;
    }

    public int getDefense() {
        return defense;
    }

    public void setDefense(int defense) {
        this.defense = defense;
    }

    public int getCritic() {
        return critic;
    }

    public void setCritic(int critic) {
        this.critic = critic;
    }
}
