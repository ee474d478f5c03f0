/*
 * Lists the match phases, with two checks that group the started phases and the buy or round
 * phases.
 */
package fr.telsania.valocraft.game;

public enum GameState {
    IDLE,
    WAITING,
    BUY_PHASE,
    ROUND,
    ROUND_END,
    HALF_TIME,
    GAME_OVER;

    /**
     * WAITING counts as inactive because agent selection happens before the match starts.
     */
    public boolean isActive() {
        return this != IDLE && this != WAITING;
    }

    public boolean isPlayable() {
        return this == ROUND || this == BUY_PHASE;
    }
}
