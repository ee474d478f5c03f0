package fr.telsania.valocraft.spike;

/**
 * Flow is IDLE, HELD, PLANTING, PLANTED, DEFUSING, then DEFUSED or EXPLODED. An aborted plant or
 * defuse steps back one state.
 */
public enum SpikeState {
    IDLE,        // pas encore tenu (avant début de round ou entre les rounds)
    HELD,        // tenu par un attaquant
    PLANTING,    // en cours de plant
    PLANTED,     // planté, en attente de défuse
    DEFUSING,    // en cours de défuse
    DEFUSED,     // défusé -> défenseurs gagnent le round
    EXPLODED     // explosé -> attaquants gagnent le round
}
