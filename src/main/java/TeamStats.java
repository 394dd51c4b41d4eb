/**
 * Holds the goal count kept for one team.
 */
public class TeamStats {
    int goals;
}
