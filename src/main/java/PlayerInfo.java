/**
 * A player's shirt number and name, as encoded text bytes.
 */
public class PlayerInfo {
    byte[] name;
    int number;
}
