/**
 * One side of the match: its kit choice, opponent, players, shirt numbers and goals.
 */
public class Team {
    TeamInfo info = new TeamInfo();
    int kitChoice;
    TeamStats stats = new TeamStats();
    int side;
    Team opponent;
    Player[] players;
    int playerCount;
    int[] shirtNumbers;
}
