// Stand-in for PlayerRevive's IBleeding.
package team.creative.playerrevive.api;

public interface IBleeding {
    boolean isBleeding();

    int timeLeft();
}
