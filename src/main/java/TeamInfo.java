public class TeamInfo {
    byte[] name;
    int homeKit;
    int awayKit;

    // A kit packs the palette indices of its six parts, four bits a part, part 0 lowest.
    static int colorIndex(int kit, int part) {
        return kit >> (part * 4) & 0xF;
    }
}
