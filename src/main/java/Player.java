/**
 * A team member: its index, team, shirt data and pitch position, with the shared kit colours.
 */
public class Player {
    // The kit colours; GameScreen reads palette[colorIndex + 1].
    static int[] palette = {
        0x000000, 0xFFFFFF, 0x181818, 0xD02020, 0x2040C0,
        0xF0D020, 0x20A040, 0xF08020, 0x80C0F0, 0x802060
    };

    int index;
    Team team;
    PlayerInfo info = new PlayerInfo();
    float posX;
    float posZ;
}
