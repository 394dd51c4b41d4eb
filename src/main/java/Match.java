import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The match: its view, ball and two teams, built from the teams data.
public class Match {
    Scene scene = new Scene();
    Ball ball = new Ball();
    Team[] teams = new Team[2];
    int mode;
    Controller control = new Controller();
    int minute;

    // The teams data: for each team a line "name homeKit awayKit" (kits in hex), then a line
    // "number name" a player, and an empty line after the team.
    Match() {
        Vector lines = Panel.readLines("/teams.txt");
        Vector players = new Vector();
        Team team = null;
        int side = 0;
        for (int i = 0; i < lines.size(); i++) {
            String line = (String)lines.elementAt(i);
            int space = line.indexOf(' ');
            if (line.length() == 0) {
                if (team != null) {
                    team.playerCount = players.size();
                    team.players = new Player[team.playerCount];
                    players.copyInto(team.players);
                    team.shirtNumbers = new int[team.playerCount];
                    for (int p = 0; p < team.playerCount; p++) {
                        team.shirtNumbers[p] = team.players[p].info.number;
                    }
                    players.removeAllElements();
                    team = null;
                }
            } else if (team == null) {
                team = teams[side] = new Team();
                team.side = side;
                // The side listed second plays in its away kit.
                team.kitChoice = side++;
                team.info.name = Panel.encode(line.substring(0, space));
                int kits = line.indexOf(' ', space + 1);
                team.info.homeKit = Integer.parseInt(line.substring(space + 1, kits), 16);
                team.info.awayKit = Integer.parseInt(line.substring(kits + 1), 16);
            } else {
                Player player = new Player();
                player.index = players.size();
                player.team = team;
                player.info.number = Integer.parseInt(line.substring(0, space));
                player.info.name = Panel.encode(line.substring(space + 1));
                players.addElement(player);
            }
        }
        teams[0].opponent = teams[1];
        teams[1].opponent = teams[0];
        control.squad = teams[0];
    }

    static void drawNumber(int value, int x, int y, Graphics g) {
        Panel.textFont.draw(Panel.encode(String.valueOf(value)), x, y, Graphics.TOP | Graphics.LEFT, true, g);
    }
}
